/*
 * Tests the AMF encoder and decoder by building a nested object, writing it with getBytes and
 * reading it back through AmfDataFactory. Each result is checked both as an equal value and as
 * identical bytes. The test also pins two exact wire forms and checks that clone copies the nested
 * containers and that a string with a surrogate pair survives. It then checks the messages for an
 * unknown type, an empty stream and a negative array length.
 */
package com.allemex.core.media.format.flv.amf;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;

import static org.junit.Assert.*;

public class AmfDataTest {

    private static AmfData decode(byte[] bytes) throws IOException {
        // The factory reads from the type byte onward, so the bytes must start with the value's
        // type marker.
        return AmfDataFactory.getAmfData(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void everyTypeEncodesAndDecodesToAnEqualValue() throws Exception {
        AmfArray strict = new AmfArray();
        strict.addValue(new AmfNumber(-2.5));
        strict.addValue(new AmfString("two"));
        AmfMixedArray mixed = new AmfMixedArray();
        mixed.putValue("flag", new AmfBoolean(true));
        mixed.putValue("list", strict);
        AmfObject object = new AmfObject();
        object.putValue("number", new AmfNumber(3));
        object.putValue("string", new AmfString("Song"));
        object.putValue("null", new AmfNull());
        object.putValue("undefined", new AmfUndefined());
        object.putValue("mixed", mixed);

        AmfData decoded = decode(object.getBytes());
        assertEquals(object, decoded);
        // Writing the decoded value again must give the same bytes, so nothing that was read is
        // dropped or reordered when it is written back.
        assertArrayEquals(object.getBytes(), decoded.getBytes());

        // wire form: type 0x00 and a big-endian double; type 0x08, a count and the end marker
        assertArrayEquals(new byte[] {0, 0x40, 8, 0, 0, 0, 0, 0, 0}, new AmfNumber(3).getBytes());
        // Both forms follow from the AMF0 layout: 0x4008000000000000 is the IEEE 754 double 3.0
        // (exponent 0x400 gives 2^1, mantissa 1.5). The empty mixed array is a four-byte zero
        // count, then the empty name 0x0000 and the end type 9.
        assertArrayEquals(new byte[] {8, 0, 0, 0, 0, 0, 0, 9}, new AmfMixedArray().getBytes());

        // The list is changed three levels down in the copy; decoded must still equal object
        // afterwards, so the test requires clone to copy nested arrays rather than share them.
        AmfObject copy = (AmfObject) decoded.clone();
        ((AmfArray) ((AmfMixedArray) copy.getValue("mixed")).getValue("list")).addValue(new AmfNull());
        assertEquals(object, decoded);
        assertNotEquals(object, copy);
    }

    @Test
    public void aStringOutsideTheBasicPlaneReadsBackEqual() throws Exception {
        // U+00F3 and the surrogate pair for U+1F3B5 must both read back as the same string.
        AmfString title = new AmfString("Canci\u00f3n \uD83C\uDFB5");
        assertEquals(title, decode(title.getBytes()));
    }

    @Test
    public void rejectsUnsupportedTypesEndOfStreamAndNegativeArrayLength() throws Exception {
        try {
            decode(new byte[] {0x04});
            fail();
        } catch (InvalidObjectException e) {
            // Type 4 has no reader, and its number is shown in hex.
            assertEquals("Unsupported AMF data type 4", e.getMessage());
        }
        try {
            decode(new byte[0]);
            fail();
        } catch (InvalidObjectException e) {
            // On an empty stream the type read comes back as -1, which is printed as ffffffff: end
            // of input is reported as an unsupported type rather than as EOFException.
            assertEquals("Unsupported AMF data type ffffffff", e.getMessage());
        }
        try {
            // Type 0x0a is followed by the length bytes ff ff ff ff, which are read as the signed
            // int -1.
            decode(new byte[] {0x0a, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
            fail();
        } catch (IOException e) {
            assertEquals("Invalid AMF array length -1", e.getMessage());
        }
    }
}

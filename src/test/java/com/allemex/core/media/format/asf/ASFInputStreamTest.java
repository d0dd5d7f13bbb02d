/*
 * JUnit tests of ASFInputStream over a small ASF file that asf() builds in memory. The reader
 * returns the header objects as one frame, then cuts the data into packets of the maximum packet
 * size, timed by the bit rate.
 */
package com.allemex.core.media.format.asf;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.utils.HexDecoder;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.*;

public class ASFInputStreamTest {

    /**
     * An ASF header object holding one file properties object (max packet size 100, max bit rate
     * 8000 bit/s), the 50-byte data object header, then two data packets.
     */
    static byte[] asf() {
        // 134 bytes of header object, 50 of data object header and two 100-byte packets.
        ByteBuffer b = ByteBuffer.allocate(134 + 50 + 200).order(ByteOrder.LITTLE_ENDIAN);
        // The header object opens with its GUID, its total size of 134, one sub-object and two
        // reserved bytes, 30 bytes in all.
        b.put(HexDecoder.hexStringToByteArray("3026B2758E66CF11A6D900AA0062CE6C")).putLong(134).putInt(1).putShort((short) 0);
        // The file properties object starts at offset 30 and runs 104 bytes, ending the header
        // object at 134.
        b.put(HexDecoder.hexStringToByteArray("A1DCAB8C47A9CF118EE400C00C205365")).putLong(104);
        b.position(30 + 96);
        b.putInt(100).putInt(8000);
        // The data object header is left zeroed; packets start at offset 184.
        b.position(134 + 50);
        for (int i = 0; i < 200; i++) {
            // The first packet is filled with 1 and the second with 2, so the tests can tell them
            // apart.
            b.put((byte) (i / 100 + 1));
        }
        return b.array();
    }

    @Test
    public void readsHeaderFrameThenFixedSizePackets() throws Exception {
        ASFInputStream in = new ASFInputStream(new ByteArrayInputStream(asf()));
        MediaFrame frame = new MediaFrame();
        // The header frame is 184 bytes: the header object and the data object header together.
        assertEquals(184, in.readFrame(frame));
        assertEquals(0x30, frame.getBytes()[0]);
        // 100 bytes are 800 bits, which last 100 ms at 8000 bit/s.
        assertEquals(100f, in.getFrameMillis(), 0f);
        assertEquals(100, in.readFrame(frame));
        long first = frame.getTimestamp();
        assertEquals(1, frame.getBytes()[99]);
        assertEquals(100, in.readFrame(frame));
        assertEquals(2, frame.getBytes()[0]);
        assertEquals(100, frame.getTimestamp() - first);
        assertEquals(-1, in.readFrame(frame));
    }

    @Test
    public void streamWithoutAsfHeaderGivesNoFrame() throws Exception {
        byte[] data = asf();
        data[0] = 0;
        // With the first GUID byte changed, the stream is not taken for ASF and readFrame returns
        // 0.
        assertEquals(0, new ASFInputStream(new ByteArrayInputStream(data)).readFrame(new MediaFrame()));
    }

    @Test
    public void aHeaderArrivingInSmallReadsGivesTheHeaderFrame() throws Exception {
        ByteArrayInputStream chunked = new ByteArrayInputStream(asf()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read gives at most 20 bytes, so the 184-byte header arrives over 10 reads
                // that the reader has to gather.
                return super.read(b, off, Math.min(len, 20));
            }
        };
        assertEquals(184, new ASFInputStream(chunked).readFrame(new MediaFrame()));
    }
}

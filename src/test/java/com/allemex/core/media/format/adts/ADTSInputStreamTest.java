/*
 * JUnit tests of the ADTS reader and header, AudioSpecificConfig parsing, and the bit stream
 * writer and reader. Most of them are built on the one 11-byte frame in FRAME.
 */
package com.allemex.core.media.format.adts;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.aac.AudioSpecificConfig;
import com.allemex.core.media.format.bitstream.BitStreamReader;
import com.allemex.core.media.format.bitstream.BitStreamWriter;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.*;

public class ADTSInputStreamTest {

    /** AAC-LC, 44.1 kHz, stereo, frame length 11 (7-byte header and 4 payload bytes) */
    static final byte[] FRAME = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC, 1, 2, 3, 4};

    @Test
    public void readsFramesTimedByTheirSamplingRate() throws Exception {
        byte[] stream = new byte[3 * FRAME.length];
        // Three copies of the frame back to back form the stream.
        for (int i = 0; i < 3; i++) {
            System.arraycopy(FRAME, 0, stream, i * FRAME.length, FRAME.length);
        }
        ADTSInputStream in = new ADTSInputStream(new ByteArrayInputStream(stream));
        MediaFrame frame = new MediaFrame();
        // An AAC frame carries 1024 samples, about 23.2 ms at 44.1 kHz, so the three frames start
        // at 0, 23 and 46 ms.
        for (long timestamp : new long[] {0, 23, 46}) {
            // readFrame returns the whole frame length, header included, and the frame holds
            // exactly those 11 bytes.
            assertEquals(11, in.readFrame(frame));
            assertArrayEquals(FRAME, frame.getBytes());
            assertEquals(timestamp, frame.getTimestamp());
        }
        // At end of stream the reader returns -1.
        assertEquals(-1, in.readFrame(frame));
    }

    @Test
    public void headerParsesAndEncodesTheSameBytes() throws Exception {
        // The first 7 bytes are the header alone; with protection absent there is no CRC after it.
        byte[] headerBytes = java.util.Arrays.copyOf(FRAME, 7);
        ADTSHeader header = new ADTSHeader(headerBytes);
        assertEquals(1, header.getProfile());
        assertEquals(4, header.getSampling_freq_index());
        assertEquals(2, header.getChannel_config());
        assertEquals(1, header.getProtection_absent());
        assertEquals(11, header.getAac_frame_length());
        assertEquals(0x7FF, header.getAdts_buffer_fullness());
        // Encoding the parsed fields gives back the very bytes they came from.
        assertArrayEquals(headerBytes, header.getEncoded());
    }

    @Test
    public void audioSpecificConfigAndBitStreamRoundTrip() {
        AudioSpecificConfig config = new AudioSpecificConfig(new BitStreamReader(new byte[] {0x12, 0x10}));
        assertEquals(2, config.getAudioObjectType());
        assertEquals(4, config.getSampleFrequencyIndex());
        assertEquals(2, config.getChannelConfiguration());

        // 3 + 13 + 1 = 17 bits are written, which round up to 3 whole bytes.
        BitStreamWriter writer = new BitStreamWriter(4);
        writer.write(5, 3);
        writer.write(0x1ABC, 13);
        writer.write(1, 1);
        byte[] encoded = writer.getEncoded();
        assertEquals(3, encoded.length);
        BitStreamReader reader = new BitStreamReader(encoded);
        assertEquals(5, reader.readbits(3));
        assertEquals(0x1ABC, reader.readbits(13));
        assertEquals(1, reader.readbits(1));
        // Only 7 bits remain, so asking for 8 returns -1 and leaves the position at 17.
        assertEquals(-1, reader.readbits(8));
        assertEquals(17, reader.getPos());
    }

    @Test
    public void rejectsMissingSyncByteAndInvalidHeaders() throws Exception {
        try {
            // A stream whose first byte is not 0xFF fails with an IOException.
            new ADTSInputStream(new ByteArrayInputStream(new byte[] {0x7F, 1, 2, 3, 4, 5, 6})).readFrame();
            fail();
        } catch (IOException e) {
            assertEquals("Cannot find sync byte in header", e.getMessage());
        }
        // a bad sync word after the first byte skips the frame
        MediaFrame frame = new MediaFrame();
        assertEquals(0, new ADTSInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xFF, 0, 0, 0, 0, 0, 0})).readFrame(frame));
        // The skipped frame leaves nothing in the MediaFrame.
        assertEquals(0, frame.getSize());
        try {
            // Six zero bytes, short of the 7-byte header and without its sync word, are rejected.
            new ADTSHeader(new byte[6]);
            fail();
        } catch (InvalidADTSHeaderException expected) {
        }
    }
}

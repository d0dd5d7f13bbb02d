/*
 * Tests MP3InputStream unit by unit. A leading ID3v2 tag comes back whole as the first unit, each
 * MPEG frame comes back with the size its header gives and a timestamp built up from the frame
 * duration, and the trailing 128-byte ID3v1 tag comes last, followed by -1. The test also checks
 * MP3Header frame sizes and durations for three version and layer pairs, and that lost sync and
 * invalid headers raise IOException.
 */
package com.allemex.core.media.format.mp3;

import com.allemex.core.media.format.MediaFrame;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

public class MP3InputStreamTest {

    /** An MPEG-1 layer III frame, 128 kbit/s, 44.1 kHz: 417 bytes, or 418 with padding */
    static byte[] frame(boolean padding) {
        // The size is 144 × 128000 / 44100 = 417.96, truncated to 417; the padding bit adds one
        // byte.
        byte[] frame = new byte[padding ? 418 : 417];
        frame[0] = (byte) 0xFF;
        // 0xFB is the last three sync bits, version bits 11 (MPEG-1), layer bits 01 (layer III)
        // and a protection bit of 1 (no CRC).
        frame[1] = (byte) 0xFB;
        // In 0x90 the bitrate index 1001 means 128 kbit/s and the rate bits 00 mean 44.1 kHz; 0x92
        // also sets the padding bit.
        frame[2] = (byte) (padding ? 0x92 : 0x90);
        // The last header byte holds the channel mode and flags, none of which changes the frame
        // size.
        frame[3] = 0x64;
        return frame;
    }

    /** An ID3v2 tag with a 10-byte body, its size as four 7-bit bytes */
    static final byte[] ID3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    @Test
    public void readsId3TagFramesAndTrailingTagWithTimestamps() throws Exception {
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(ID3);
        mp3.write(frame(false));
        mp3.write(frame(true));
        mp3.write(frame(false));
        byte[] id3v1 = new byte[128];
        id3v1[0] = 'T';
        id3v1[1] = 'A';
        id3v1[2] = 'G';
        mp3.write(id3v1);

        MP3InputStream in = new MP3InputStream(new ByteArrayInputStream(mp3.toByteArray()));
        MediaFrame frame = new MediaFrame();
        // 20 is the 10-byte tag header plus the body size, which is 10 in the four 7-bit size
        // bytes 0,0,0,10.
        assertEquals(20, in.readFrame(frame));
        // The unit holds the tag itself: index 2 is the '3' of "ID3".
        assertEquals('3', frame.getBytes()[2]);
        int[] sizes = {417, 418, 417};
        // Each frame adds 26.122 ms, and the timestamps are in whole milliseconds: 0, 26.12 → 26,
        // 52.24 → 52.
        long[] timestamps = {0, 26, 52};
        for (int i = 0; i < 3; i++) {
            assertEquals(sizes[i], in.readFrame(frame));
            assertEquals(timestamps[i], frame.getTimestamp());
            assertEquals((byte) 0xFB, frame.getBytes()[1]);
        }
        // An MPEG-1 layer III frame holds 1152 samples: 1152 / 44100 Hz = 26.12245 ms.
        assertEquals(26.12245f, in.getFrameMillis(), 0.0001f);
        assertEquals(128, in.readFrame(frame));
        // 104 is four frame durations (4 × 26.122 = 104.49) in whole milliseconds.
        assertEquals(104, frame.getTimestamp());
        // End of input gives -1, as InputStream.read does.
        assertEquals(-1, in.readFrame(frame));
    }

    @Test
    public void headerGivesFrameSizeAndDurationOfEachVersionAndLayer() throws Exception {
        MP3Header header = new MP3Header();
        // In 0xF3 the version bits 10 mean MPEG-2 and the layer bits 01 mean layer III. In 0x94
        // the bitrate index 9 means 80 kbit/s and the rate bits 01 mean 24 kHz at this version.
        header.read_header(0xFFF394C4);    // MPEG-2 layer III, 80 kbit/s, 24 kHz
        // framesize leaves out the four header bytes: 72 × 80000 / 24000 = 240, and 240 − 4 = 236.
        assertEquals(72 * 80000 / 24000 - 4, header.framesize);
        // An MPEG-2 layer III frame holds 576 samples: 576 / 24000 Hz = 24 ms.
        assertEquals(24f, header.ms_per_frame(), 0.001f);
        header.read_header(0xFFFDA000);    // MPEG-1 layer II, 192 kbit/s, 44.1 kHz
        // 144 × 192000 / 44100 = 626.9, truncated to 626, minus 4 gives 622.
        assertEquals(144 * 192000 / 44100 - 4, header.framesize);
        header.read_header(0xFFFF9000);    // MPEG-1 layer I, 288 kbit/s, 44.1 kHz
        assertEquals((12 * 288000 / 44100) * 4 - 4, header.framesize);
        assertEquals(384000f / 44100, header.ms_per_frame(), 0.001f);
    }

    @Test
    public void rejectsLostSyncAndInvalidHeaders() throws Exception {
        // The three inputs are: no sync word at all; bitrate index 1111, which is not allowed; and
        // version bits 01 (byte 0xEB), which are reserved.
        for (byte[] data : new byte[][] {{'X', 'Y', 'Z', 'W'}, {(byte) 0xFF, (byte) 0xFB, (byte) 0xF0, 0}, {(byte) 0xFF, (byte) 0xEB, (byte) 0x90, 0}}) {
            try {
                new MP3InputStream(new ByteArrayInputStream(data)).readFrame();
                fail();
            } catch (IOException e) {
                // Bitstream errors reach the caller as IOException, and only the start of the
                // message is fixed.
                assertTrue(e.getMessage().startsWith("BitstreamException"));
            }
        }
    }
}

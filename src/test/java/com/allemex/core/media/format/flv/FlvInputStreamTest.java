/*
 * JUnit tests of FlvInputStream, with small helpers (tag, write, concat, bytes) that build FLV
 * bytes by hand and readAll, which collects every frame; FlvCuePointTest uses the same helpers.
 * The tests walk a stream of header, metadata, audio and video tags and a tag with an empty body.
 * They also round-trip the tag classes' own getBytes back to identical bytes and check the errors
 * for a bad signature, an empty stream and a cut-off tag.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.flv.amf.AmfBoolean;
import com.allemex.core.media.format.flv.amf.AmfMixedArray;
import com.allemex.core.media.format.flv.amf.AmfNumber;
import com.allemex.core.media.format.flv.amf.AmfString;
import com.allemex.core.media.format.flv.stwcue.STWCueMetaTag;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

public class FlvInputStreamTest {

    /** FLV header with audio and video flags plus PreviousTagSize0 */
    static final byte[] HEADER = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

    /** A raw tag: 11-byte header, body and the 4-byte size trailer */
    static byte[] tag(int type, int timestamp, byte[] body) {
        // Layout written: type byte, 3-byte body size, low 24 bits of the timestamp, its top byte,
        // a 3-byte stream id of 0, the body and the 4-byte trailer.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        write(out, body.length, 3);
        write(out, timestamp, 3);
        // The top timestamp byte comes after the low three bytes; 0x01000010 is written as 00 00
        // 10 then 01 and read back whole.
        out.write(timestamp >>> 24);
        write(out, 0, 3);
        out.write(body, 0, body.length);
        // The trailer counts the 11-byte header plus the body, e.g. 15 for a 4-byte body.
        write(out, 11 + body.length, 4);
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, int value, int len) {
        // Writes the low len bytes of value, most significant first; ByteArrayOutputStream.write
        // keeps only the low 8 bits, so write(out, 15, 4) gives 00 00 00 0F.
        for (int i = len - 1; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }

    /**
     * Joins the parts in order into one array.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Turns int literals into bytes, so values above 127 can be written without casts.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Reads every frame of an FLV stream up to its end, header frame included */
    static java.util.List<FlvMediaFrame> readAll(byte[] flv) throws IOException {
        FlvInputStream in = new FlvInputStream(new ByteArrayInputStream(flv));
        java.util.List<FlvMediaFrame> frames = new java.util.ArrayList<>();
        FlvMediaFrame frame = new FlvMediaFrame();
        // Reading stops on the first non-positive return, which is -1 at end of stream.
        while (in.readFrame(frame) > 0) {
            frames.add(frame);
            // A new frame object is made per read, since the list keeps references and a reused
            // frame would make every entry the last one.
            frame = new FlvMediaFrame();
        }
        return frames;
    }

    @Test
    public void readsHeaderMetadataAudioAndVideoTagsUntilEnd() throws Exception {
        AmfMixedArray metaData = new AmfMixedArray();
        metaData.putValue("duration", new AmfNumber(1.5));
        metaData.putValue("stereo", new AmfBoolean(true));
        // Tag types 18, 8 and 9 are FLV's script, audio and video tags.
        byte[] flv = concat(HEADER,
                tag(18, 0, concat(new AmfString("onMetaData").getBytes(), metaData.getBytes())),
                tag(8, 0x01000010, bytes(0xAF, 0x00, 0x12, 0x10)),
                tag(9, 40, bytes(0x17, 0x01, 0x00, 0x00, 0x21, 0x65, 0x88)));

        FlvInputStream in = new FlvInputStream(new ByteArrayInputStream(flv));
        FlvMediaFrame frame = new FlvMediaFrame();
        // The first read returns 9 for the header frame.
        assertEquals(9, in.readFrame(frame));
        assertTrue(frame.isHeader());
        assertTrue(in.getHeader().hasAudio() && in.getHeader().hasVideo());

        assertTrue(in.readFrame(frame) > 0);
        FlvMetaTag meta = (FlvMetaTag) frame.getFlvTag();
        assertEquals("onMetaData", meta.getMetaName());
        assertEquals(metaData, meta.getAmfData());

        // The returned 15 is the 11-byte header plus the 4-byte body; the 4-byte trailer is not
        // counted.
        assertEquals(15, in.readFrame(frame));
        FlvAudioTag audio = (FlvAudioTag) frame.getFlvTag();
        assertEquals(FlvAudioTag.SoundFormat.AAC, audio.getSoundFormat());
        assertEquals(FlvAudioTag.AacPacketType.SequenceHeader, audio.getAacPacketType());
        // The first two body bytes are the audio tag's own header, so only the last two remain as
        // the body.
        assertArrayEquals(bytes(0x12, 0x10), audio.getBody());
        assertEquals(0x01000010, frame.getTimestamp());
        // An AAC sequence header counts as a header frame, like the FLV header itself.
        assertTrue(frame.isHeader());
        // the frame is the tag plus a trailer holding the tag size
        assertArrayEquals(bytes(0, 0, 0, 15), Arrays.copyOfRange(frame.getBytes(), 15, 19));

        in.readFrame(frame);
        FlvVideoTag video = (FlvVideoTag) frame.getFlvTag();
        assertEquals(FlvVideoTag.Codec.AVC, video.getCodec());
        assertEquals(FlvVideoTag.AvcPacketType.NALU, video.getAvcPacketType());
        assertEquals(0x21, video.getAvcCompositionTime());
        // The 5-byte AVC tag header is stripped from the body, leaving two bytes.
        assertArrayEquals(bytes(0x65, 0x88), video.getBody());
        assertEquals(40, frame.getTimestamp());
        assertTrue(frame.isKeyFrame());
        assertFalse(frame.isHeader());

        // At end of stream readFrame returns -1; getTagsRead counts the three tags, not the FLV
        // header.
        assertEquals(-1, in.readFrame(frame));
        assertEquals(3, in.getTagsRead());
    }

    @Test
    public void readsATagWithAnEmptyBodyAndGoesOnToTheNext() throws Exception {
        // an AVC end-of-sequence tag: only the 5-byte variable header, no body
        java.util.List<FlvMediaFrame> frames = readAll(concat(HEADER,
                tag(9, 80, bytes(0x17, 0x02, 0x00, 0x00, 0x00)),
                tag(8, 100, bytes(0xAF, 0x01, 0x21))));
        // The header frame plus both tags come back: the empty body does not stop the reader.
        assertEquals(3, frames.size());
        FlvVideoTag endOfSequence = (FlvVideoTag) frames.get(1).getFlvTag();
        assertEquals(FlvVideoTag.AvcPacketType.EndOfSequence, endOfSequence.getAvcPacketType());
        assertEquals(0, endOfSequence.getBody().length);
        assertArrayEquals(bytes(0x21), frames.get(2).getFlvTag().getBody());
        // The following tag still reads correctly, so no bytes were lost after the empty body.
        assertEquals(100, frames.get(2).getTimestamp());
    }

    @Test
    public void writtenTagsReadBackAsTheSameBytes() throws Exception {
        FlvHeader header = new FlvHeader();
        header.setAudio(true);
        header.setVideo(true);

        FlvAudioTag audio = new FlvAudioTag();
        audio.setSoundFormat(FlvAudioTag.SoundFormat.Nellymoser);
        audio.setSoundRate(FlvAudioTag.SoundRate.R44KHz);
        audio.setSoundSize(FlvAudioTag.SoundSize.S16bit);
        audio.setSoundType(FlvAudioTag.SoundType.Mono);
        // One payload frame feeds both tags; its timestamp 20 becomes the tag timestamp.
        MediaFrame payload = new MediaFrame();
        payload.setBytes(bytes(1, 2, 3), 3);
        payload.setTimestamp(20);
        audio.setMediaFrame(payload);

        FlvVideoTag video = new FlvVideoTag();
        video.setCodec(FlvVideoTag.Codec.AVC);
        video.setFrameType(FlvVideoTag.FrameType.KeyFrame);
        video.setAvcPacketType(FlvVideoTag.AvcPacketType.NALU);
        video.setAvcCompositionTime(33);
        video.setMediaFrame(payload);

        STWCueMetaTag cue = new STWCueMetaTag(STWCueMetaTag.CUE_NAME_TRACK);
        cue.setCueTitle("Song");
        cue.setTimeStamp(1000);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header.getBytes());
        // Four zero bytes fill the size field before the first tag, which HEADER carries for the
        // other tests.
        file.write(new byte[4]);
        for (FlvTag tag : new FlvTag[] {audio, video, cue}) {
            byte[] tagBytes = tag.getBytes();
            file.write(tagBytes);
            write(file, tagBytes.length, 4);
        }

        ByteArrayOutputStream readBack = new ByteArrayOutputStream();
        java.util.List<FlvMediaFrame> frames = readAll(file.toByteArray());
        for (FlvMediaFrame frame : frames) {
            readBack.write(frame.getBytes());
        }
        // The frames' bytes laid end to end equal the file, so together they cover every byte
        // once, header and trailers included.
        assertArrayEquals(file.toByteArray(), readBack.toByteArray());
        assertEquals(4, frames.size());
        assertEquals(FlvAudioTag.SoundFormat.Nellymoser, ((FlvAudioTag) frames.get(1).getFlvTag()).getSoundFormat());
        // The video tag took its timestamp from the shared payload frame.
        assertEquals(20, frames.get(2).getTimestamp());
        assertEquals("Song", new STWCueMetaTag((FlvMetaTag) frames.get(3).getFlvTag()).getCueTitle());
        assertEquals(1000, frames.get(3).getTimestamp());
    }

    @Test
    public void rejectsBadSignatureEmptyStreamAndTruncatedTag() throws Exception {
        byte[] badSignature = HEADER.clone();
        // Changing the third signature byte breaks the signature.
        badSignature[2] = 'X';
        try {
            readAll(badSignature);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("Invalid FLV signature"));
        }
        try {
            // An empty stream is an error, unlike the -1 a stream gives when it ends between tags.
            readAll(new byte[0]);
            fail();
        } catch (IOException e) {
            assertEquals("EOF on FLV stream", e.getMessage());
        }
        // the stream ends after the audio tag's variable header, before its body
        byte[] audio = tag(8, 0, bytes(0x2F, 1, 2, 3, 4));
        try {
            // Twelve bytes are the 11-byte tag header and one byte more, so the body is cut short
            // and the reader throws EOFException rather than returning -1.
            readAll(concat(HEADER, Arrays.copyOf(audio, 12)));
            fail();
        } catch (EOFException expected) {
        }
    }
}

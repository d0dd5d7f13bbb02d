/*
 * main writes one FLV stream into memory tag by tag, then reads it back frame by frame with
 * FlvInputStream. It turns onCuePoint script tags into FlvCuePoint objects to list their
 * parameters. The MP3 and ADTS streams are built from raw headers and counted by printFrames,
 * which works on any MediaInputStream. Nothing touches disk; every stream is a byte array.
 */
package com.allemex.core.media.example;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.MediaInputStream;
import com.allemex.core.media.format.adts.ADTSHeader;
import com.allemex.core.media.format.adts.ADTSInputStream;
import com.allemex.core.media.format.flv.FlvAudioTag;
import com.allemex.core.media.format.flv.FlvCuePoint;
import com.allemex.core.media.format.flv.FlvHeader;
import com.allemex.core.media.format.flv.FlvInputStream;
import com.allemex.core.media.format.flv.FlvMediaFrame;
import com.allemex.core.media.format.flv.FlvMetaTag;
import com.allemex.core.media.format.flv.FlvTag;
import com.allemex.core.media.format.flv.stwcue.STWCueMetaTag;
import com.allemex.core.media.format.mp3.MP3InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Example of the media library: builds a small FLV with an AAC tag and a track cue point, an MP3
 * stream and an ADTS stream in memory, reads them back and prints what it finds.
 */
public class MediaExample {

    public static void main(String[] args) throws IOException {
        // FLV: header, an AAC sequence header tag and an onCuePoint tag
        FlvHeader header = new FlvHeader();
        header.setAudio(true);
        FlvAudioTag audio = new FlvAudioTag();
        audio.setSoundFormat(FlvAudioTag.SoundFormat.AAC);
        audio.setSoundRate(FlvAudioTag.SoundRate.R44KHz);
        audio.setSoundSize(FlvAudioTag.SoundSize.S16bit);
        audio.setSoundType(FlvAudioTag.SoundType.Stereo);
        audio.setAacPacketType(FlvAudioTag.AacPacketType.SequenceHeader);
        audio.setBody(new byte[] {0x12, 0x10});
        STWCueMetaTag cue = new STWCueMetaTag(STWCueMetaTag.CUE_NAME_TRACK);
        cue.setCueTitle("Song");
        cue.setStringParameter("track_artist_name", "Artist");
        cue.setCueTimeStart(new Date(0));
        cue.setCueDuration(215000);
        // The reader later reports this timestamp, 1000 ms, for the cue tag's frame.
        cue.setTimeStamp(1000);

        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(flv);
        out.write(header.getBytes());
        // Four zero bytes follow the header as the first previous-tag-size field of the FLV
        // layout.
        out.writeInt(0);
        for (FlvTag tag : new FlvTag[] {audio, cue}) {
            out.write(tag.getBytes());
            // Each tag is followed by its own length, which the reader takes as that tag's size
            // trailer.
            out.writeInt(tag.getBytes().length);
        }

        FlvInputStream flvIn = new FlvInputStream(new ByteArrayInputStream(flv.toByteArray()));
        FlvMediaFrame frame = new FlvMediaFrame();
        // String concatenation runs left to right, so the header frame is read before getHeader is
        // asked; this first call returns the header size.
        System.out.println("FLV header: " + flvIn.readFrame(frame) + " bytes, audio " + flvIn.getHeader().hasAudio());
        // Reading stops on the first non-positive return, which is -1 at end of stream.
        while (flvIn.readFrame(frame) > 0) {
            FlvTag tag = frame.getFlvTag();
            System.out.println("FLV tag type " + tag.getType() + " at " + frame.getTimestamp() + " ms, body " + tag.getBodySize() + " bytes");
            // Only script tags named onCuePoint are parsed as cue points; other tags are just
            // listed.
            if (tag instanceof FlvMetaTag && "onCuePoint".equals(((FlvMetaTag) tag).getMetaName())) {
                FlvCuePoint cuePoint = new FlvCuePoint((FlvMetaTag) tag);
                System.out.println("  cue point \"" + cuePoint.getCueName() + "\"");
                for (String name : cuePoint.getParameters().keySet()) {
                    System.out.println("    " + name + " = " + cuePoint.getStringParameter(name));
                }
            }
        }

        // MP3: three MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz
        byte[] mp3 = new byte[3 * 417];
        // 417 is the MPEG-1 layer III frame length for these rates, 144 × 128000 / 44100 rounded
        // down, so each header sits where the reader expects the next frame; the bytes after each
        // 4-byte header stay zero.
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = 0x64;
        }
        printFrames("MP3", new MP3InputStream(new ByteArrayInputStream(mp3)));

        // ADTS: four AAC-LC frames, 44.1 kHz stereo, 4 payload bytes each
        ADTSHeader adtsHeader = new ADTSHeader();
        // With protection absent the header has no CRC and takes 7 bytes, so a frame length of 11
        // covers it and the 4 payload bytes written below.
        adtsHeader.setProtection_absent(1);
        adtsHeader.setProfile(1);
        adtsHeader.setSampling_freq_index(4);
        adtsHeader.setChannel_config(2);
        adtsHeader.setAac_frame_length(11);
        adtsHeader.setAdts_buffer_fullness(0x7FF);
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (int i = 0; i < 4; i++) {
            // The same encoded header is written before every payload, since each frame repeats
            // it.
            adts.write(adtsHeader.getEncoded());
            adts.write(new byte[] {1, 2, 3, 4});
        }
        printFrames("ADTS", new ADTSInputStream(new ByteArrayInputStream(adts.toByteArray())));
    }

    /**
     * Counts frames until readFrame returns 0 or less and keeps the timestamp of the last one; one
     * MediaFrame is reused for every read.
     */
    private static void printFrames(String name, MediaInputStream in) throws IOException {
        MediaFrame frame = new MediaFrame();
        int count = 0;
        long last = 0;
        while (in.readFrame(frame) > 0) {
            count++;
            last = frame.getTimestamp();
        }
        System.out.println(name + ": " + count + " frames, last at " + last + " ms");
    }
}

/*
 * JUnit tests of the media format value classes. They check equality, hashing and clone on
 * VideoMediaFormat and AudioMediaFormat, then the lookup helpers on the codec, aspect ratio and
 * volume normalization enums.
 */
package com.allemex.core.media.format;

import org.junit.Test;

import static org.junit.Assert.*;

public class MediaFormatTest {

    /**
     * Only the width varies between formats built here; the aspect ratio is derived from it and
     * the fixed height of 720.
     */
    private static VideoMediaFormat video(int width) {
        VideoMediaFormat format = new VideoMediaFormat();
        format.setContainer(Container.FLV);
        format.setSize(1000);
        format.setVideoCodec(VideoCodec.H264);
        format.setWidth(width);
        format.setHeight(720);
        format.setVideoAspectRatio(VideoAspectRatio.getVideoAspectRatio(width, 720));
        return format;
    }

    @Test
    public void formatsAreEqualByTheirFieldsAndClass() {
        VideoMediaFormat format = video(1280);
        VideoMediaFormat clone = (VideoMediaFormat) format.clone();
        assertEquals(format, clone);
        // Equal formats must also hash alike to work as map keys.
        assertEquals(format.hashCode(), clone.hashCode());
        assertEquals(MediaFormat.MediaType.VIDEO, clone.getMediaType());
        assertEquals("application/flv", clone.getContentType());
        assertEquals("flv", clone.getFileExtension());
        // A width of 960 instead of 1280 is enough to make two formats unequal.
        assertNotEquals(format, video(960));

        AudioMediaFormat audio = new AudioMediaFormat();
        assertEquals(MediaFormat.MediaType.AUDIO, audio.getMediaType());
        assertNull(audio.getContentType());
        AudioMediaFormat mp3 = (AudioMediaFormat) audio.clone();
        assertEquals(audio, mp3);
        // Changing the clone leaves the original as it was, so the two then differ.
        mp3.setContainer(Container.MP3);
        assertNotEquals(audio, mp3);
        // Two fresh formats of different classes are unequal, so equals compares classes as well
        // as fields.
        assertNotEquals(audio, new VideoMediaFormat());
    }

    @Test
    public void enumsAreFoundByValueAndName() {
        assertEquals(VideoCodec.ON2_VP6, VideoCodec.fromValue("ON2_vp6"));
        // An unknown codec value maps to UNKNOWN, while fromName(null) gives null.
        assertEquals(VideoCodec.UNKNOWN, VideoCodec.fromValue("vp9"));
        assertNull(VideoCodec.fromName(null));
        assertEquals(VideoAspectRatio.ASPECT_16_9, VideoAspectRatio.fromValue("aspect_16_9"));
        // Aspect ratio values match only the lowercase form; the uppercase one falls back to
        // ASPECT_OTHER.
        assertEquals(VideoAspectRatio.ASPECT_OTHER, VideoAspectRatio.fromValue("ASPECT_16_9"));
        assertEquals(VideoAspectRatio.ASPECT_4_3, VideoAspectRatio.getVideoAspectRatio(640, 480));
        // A square 1000x1000 frame matches none of the named ratios.
        assertEquals(VideoAspectRatio.ASPECT_OTHER, VideoAspectRatio.getVideoAspectRatio(1000, 1000));
        assertEquals(VolumeNormalizationMethod.R128, VolumeNormalizationMethod.fromValue("r128"));
        assertEquals(VolumeNormalizationMethod.RG2, VolumeNormalizationMethod.fromName("rg2"));
        // Unlike VideoCodec, an unknown normalization value gives null rather than a fallback
        // constant.
        assertNull(VolumeNormalizationMethod.fromValue("loud"));
    }
}

/*
 * JUnit tests that build cue point tags of several kinds, write them as script tags into an FLV
 * stream and read them back through FlvInputStreamTest.readAll. Each parameter is then checked
 * through both the generic FlvCuePoint view and the typed tag classes. roundTrip shares
 * FlvInputStreamTest's header and helpers, so both tests depend on the same stream layout. The
 * second test changes a parsed tag and writes it again, which checks that the serialised size
 * follows the new content.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.flv.amf.AmfMixedArray;
import com.allemex.core.media.format.flv.amf.AmfString;
import com.allemex.core.media.format.flv.andoxml.AndoXmlBreakMetaTag;
import com.allemex.core.media.format.flv.stwcue.STWCueAdTag;
import com.allemex.core.media.format.flv.stwcue.STWCueMetaTag;
import com.allemex.core.media.format.flv.stwcue.STWCueRecordingTag;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

public class FlvCuePointTest {

    /** Writes the cue points into an FLV stream and reads them back as script tags */
    private static List<FlvMediaFrame> roundTrip(FlvCuePoint... cues) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // HEADER already includes the four-byte field before the first tag.
        file.write(FlvInputStreamTest.HEADER);
        for (FlvCuePoint cue : cues) {
            byte[] tagBytes = cue.getBytes();
            file.write(tagBytes);
            // Each tag is followed by its length as a 4-byte big-endian trailer, as the reader
            // expects.
            FlvInputStreamTest.write(file, tagBytes.length, 4);
        }
        List<FlvMediaFrame> frames = FlvInputStreamTest.readAll(file.toByteArray());
        // The header frame is dropped so that index 0 is the first cue point.
        frames.remove(0);
        return frames;
    }

    @Test
    public void cuePointsReadBackWithTheirParameters() throws Exception {
        STWCueMetaTag track = new STWCueMetaTag(STWCueMetaTag.CUE_NAME_TRACK);
        track.setCueTitle("Song");
        track.setStringParameter("track_artist_name", "Artist");
        // A fixed instant lets the Date read back be compared exactly.
        track.setCueTimeStart(new Date(1450000000000L));
        track.setCueDuration(215000);
        track.setCueDisplay(true);
        track.setCached(true);
        track.setTimeStamp(1000);

        STWCueAdTag ad = new STWCueAdTag();
        ad.setAdId("42");
        ad.setAdType(STWCueAdTag.AdType.Break);
        // Several ad URLs are kept in one string separated by a pipe; getAdUrls splits them again.
        ad.setAdUrl("http://a/1|http://a/2");
        ad.setAdReplace(true);

        STWCueRecordingTag recording = new STWCueRecordingTag();
        recording.setStringParameter(STWCueRecordingTag.STWCUE_ACTION_RECORD_ACTION, STWCueRecordingTag.STWCUE_RECORD_ACTION_START);

        AndoXmlBreakMetaTag adBreak = new AndoXmlBreakMetaTag(AndoXmlBreakMetaTag.BreakType.BreakStart);
        adBreak.setDuration(30000);
        adBreak.setImageUrl("http://a/break.png");
        adBreak.setAdReplaced(true);
        Properties properties = new Properties();
        properties.setProperty("ad-break.id", "7");
        adBreak.setProperties(properties);

        List<FlvMediaFrame> frames = roundTrip(track, ad, recording, adBreak);
        assertEquals(4, frames.size());

        FlvMetaTag trackTag = (FlvMetaTag) frames.get(0).getFlvTag();
        // The timestamp given with setTimeStamp is reported as the frame timestamp.
        assertEquals(1000, frames.get(0).getTimestamp());
        FlvCuePoint cue = new FlvCuePoint(trackTag);
        assertEquals("onCuePoint", cue.getMetaType());
        assertEquals("track", cue.getCueName());
        // Parameters are held as AMF values, so the expected value is an AmfString, not a plain
        // String.
        assertEquals(new AmfString("Artist"), cue.getParameters().get("track_artist_name"));
        // Typed tag classes can be built from a parsed FlvMetaTag to read their fields back.
        STWCueMetaTag trackCue = new STWCueMetaTag(trackTag);
        assertEquals("Song", trackCue.getCueTitle());
        assertEquals(new Date(1450000000000L), trackCue.getCueTimeStart());
        assertEquals(215000, trackCue.getCueDuration());
        assertTrue(trackCue.isCueDisplay());
        assertTrue(trackCue.isCached());

        STWCueAdTag adCue = new STWCueAdTag((FlvMetaTag) frames.get(1).getFlvTag());
        assertEquals(STWCueMetaTag.CUE_NAME_AD, adCue.getCueName());
        assertEquals("42", adCue.getAdId());
        assertEquals(STWCueAdTag.AdType.Break, adCue.getAdType());
        assertArrayEquals(new String[] {"http://a/1", "http://a/2"}, adCue.getAdUrls());
        assertTrue(adCue.isAdReplace());
        // Only adReplace was set; adReplaced stays false, so the two flags are kept apart.
        assertFalse(adCue.isAdReplaced());

        STWCueRecordingTag recordingCue = new STWCueRecordingTag((FlvMetaTag) frames.get(2).getFlvTag());
        assertTrue(recordingCue.isARecordingMetaAction(STWCueRecordingTag.STWCUE_RECORD_ACTION_START));
        assertFalse(recordingCue.isARecordingMetaAction(STWCueRecordingTag.STWCUE_RECORD_ACTION_STOP));
        // A track cue point is not a recording meta tag, even when read through
        // STWCueRecordingTag.
        assertFalse(new STWCueRecordingTag(trackTag).isARecordingMeta());

        FlvCuePoint breakCue = new FlvCuePoint((FlvMetaTag) frames.get(3).getFlvTag());
        // The break tag reads back as a plain cue point named Ads, whose setters map to the Type,
        // Time, IMGURL and BreakAdIsReplacement parameters.
        assertEquals("Ads", breakCue.getCueName());
        assertEquals("BREAK", breakCue.getStringParameter("Type"));
        assertEquals(30000, breakCue.getIntParameter("Time"));
        assertEquals("http://a/break.png", breakCue.getStringParameter("IMGURL"));
        assertTrue(breakCue.getBooleanParameter("BreakAdIsReplacement"));
        // stw_cached comes back true although the test never sets it on the break tag.
        assertTrue(breakCue.getBooleanParameter("stw_cached"));
        // The property key ad-break.id is read back as ad_break_id inside a mixed array.
        assertEquals(new AmfString("7"), ((AmfMixedArray) breakCue.getParameter("Properties")).getValue("ad_break_id"));
    }

    @Test
    public void aCuePointReadChangedAndWrittenReadsBackWithTheChange() throws Exception {
        STWCueMetaTag track = new STWCueMetaTag(STWCueMetaTag.CUE_NAME_TRACK);
        track.setCueTitle("Song");
        STWCueMetaTag parsed = new STWCueMetaTag((FlvMetaTag) roundTrip(track).get(0).getFlvTag());
        // The new title is longer than the old one, so the tag body grows.
        parsed.setCueTitle("A much longer song title");

        List<FlvMediaFrame> frames = roundTrip(parsed);
        // Still exactly one frame comes back, so the tag size and trailer were written for the
        // longer body.
        assertEquals(1, frames.size());
        assertEquals("A much longer song title", new STWCueMetaTag((FlvMetaTag) frames.get(0).getFlvTag()).getCueTitle());
    }
}

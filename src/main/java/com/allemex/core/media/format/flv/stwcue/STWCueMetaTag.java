/*
 * Base cue point for the STW cue family, which subclasses create by passing one of the CUE_NAME
 * constants. It names the shared parameter keys and gives typed accessors for them. The cached
 * flag is stored as an AMF boolean and the duration as a decimal string. Title, start time and
 * display flag go through the inherited string, timestamp and boolean parameter helpers.
 */
package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvCuePoint;
import com.allemex.core.media.format.flv.FlvMetaTag;
import com.allemex.core.media.format.flv.amf.AmfBoolean;

import java.util.Date;

public class STWCueMetaTag extends FlvCuePoint
{
    public static final String CUE_NAME_CUSTOM = "custom";

    public static final String CUE_NAME_AUDIO = "audio";
    public static final String CUE_NAME_RECORDING = "recording";
    public static final String CUE_NAME_SPEECH = "speech";
    public static final String CUE_NAME_TRACK = "track";
    public static final String CUE_NAME_SIDEKICK = "sidekick";
    public static final String CUE_NAME_AD = "ad";

    /**
     * This is the same literal key that AndoXmlBreakMetaTag uses for its cached flag.
     */
    public static final String PARAM_CACHED = "stw_cached";

    public static final String PARAM_CUE_TITLE         = "cue_title";
    public static final String PARAM_CUE_TIME_START    = "cue_time_start";
    public static final String PARAM_CUE_DURATION      = "cue_time_duration";
    public static final String PARAM_CUE_DISPLAY       = "cue_display";

    public STWCueMetaTag(String cueName)
    {
        super(cueName);
    }

    public STWCueMetaTag(FlvMetaTag other)
    {
        super(other);
    }

    public void setCached(boolean isCached)
    {
        setParameter(PARAM_CACHED, new AmfBoolean(isCached));
    }

    public boolean isCached()
    {
        // The cast expects the AmfBoolean that setCached writes; a missing parameter reads as
        // false.
        AmfBoolean param = (AmfBoolean) getParameter(PARAM_CACHED);

        if (param == null)
            return false;
        else
            return param.getValue();
    }

    public void setCueDuration(int duration)
    {
        // Stored as a decimal string, so 1500 is written as "1500".
        setStringParameter(PARAM_CUE_DURATION, Integer.toString(duration));
    }

    public int getCueDuration()
    {
        String val = getStringParameter(PARAM_CUE_DURATION);

        // A missing duration reads as 0; a non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        if (val == null)
            return 0;
        else
            return Integer.parseInt(val);
    }

    public String getCueTitle()
    {
        return getStringParameter(PARAM_CUE_TITLE);
    }

    public void setCueTitle(String title)
    {
        setStringParameter(PARAM_CUE_TITLE, title);
    }

    public void setCueTimeStart(Date date)
    {
        setTimestampParameter(PARAM_CUE_TIME_START, date);
    }

    public Date getCueTimeStart()
    {
        return getTimestampParameter(PARAM_CUE_TIME_START);
    }

    public void setCueDisplay(boolean display)
    {
        setBooleanParameter(PARAM_CUE_DISPLAY, display);
    }

    public boolean isCueDisplay()
    {
        return getBooleanParameter(PARAM_CUE_DISPLAY);
    }
}

/*
 * Builds the "recording" cue point. Its constants name the record_* parameter keys and the start,
 * stop and abort action values. Both predicates check that the meta type is "onCuePoint" and the
 * cue name is "recording". isARecordingMetaAction also compares the record_action parameter with a
 * given action.
 */
package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvMetaTag;
import com.allemex.core.media.format.flv.amf.AmfString;

public class STWCueRecordingTag extends STWCueMetaTag
{
    public static final String STWCUE_ACTION_RECORD_ACTION               = "record_action";
    public static final String STWCUE_ACTION_RECORD_DURATION             = "record_duration";
    public static final String STWCUE_ACTION_RECORD_SCHEDULE_TYPE        = "record_schedule_type";
    public static final String STWCUE_ACTION_RECORD_SCHEDULE_ID          = "record_schedule_id";
    public static final String STWCUE_ACTION_RECORD_FILE_NAME            = "record_file_name";
    public static final String STWCUE_ACTION_RECORD_CATEGORY             = "record_category";
    public static final String STWCUE_ACTION_RECORD_EXTRACT_AUDIO        = "record_extract_audio";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_LOCATION     = "record_publish_location";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_USERNAME     = "record_publish_username";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_PASSWORD     = "record_publish_password";
    public static final String STWCUE_ACTION_RECORD_REMOVE_ADS           = "record_remove_ads";

    public static final String STWCUE_RECORD_ACTION_START    = "start";
    public static final String STWCUE_RECORD_ACTION_STOP     = "stop";
    public static final String STWCUE_RECORD_ACTION_ABORT    = "abort";

    public STWCueRecordingTag()
    {
        super(CUE_NAME_RECORDING);
    }

    public STWCueRecordingTag(FlvMetaTag other)
    {
        super(other);
    }

    /**
     * Returns false as soon as anything it needs is missing; it never throws for a missing value.
     */
    public boolean isARecordingMetaAction(String action)
    {
        boolean result = false;

        String metatype = getMetaType();
        String cuename  = getCueName();

        // Checks for a missing parameter map before the lookup, so there is no
        // NullPointerException on get.
        if (null == getParameters())
        {
            return false;
        }

        Object actionParam = getParameters().get(STWCUE_ACTION_RECORD_ACTION);

        if (null == actionParam)
        {
            return false;
        }
        // The cast expects record_action to be an AmfString; any other AMF type throws
        // ClassCastException.
        String recordaction = ((AmfString)actionParam).getValue();

        if (null != metatype && null != cuename && null != recordaction)
        {
            // The comparison is exact and case-sensitive. With cue name "recording" and
            // record_action "stop", isARecordingMetaAction("start") is false and a null action
            // gives false.
            result = metatype.equals("onCuePoint") &&
                     cuename.equals(CUE_NAME_RECORDING) &&
                     recordaction.equals(action);
        }

        return result;
    }

    /**
     * Same check as isARecordingMetaAction without reading record_action, so it is true for any
     * recording cue point on onCuePoint.
     */
    public boolean isARecordingMeta()
    {
        boolean result = false;

        String metatype = getMetaType();
        String cuename  = getCueName();

        if (null != metatype && null != cuename)
        {
            result = metatype.equals("onCuePoint") &&
                     cuename.equals(CUE_NAME_RECORDING);
        }

        return result;
    }
}

/*
 * Builds an "Ads" cue point whose parameters describe the start or end of an ad break. The
 * parameters are held on the inherited FlvCuePoint, and each setter and getter pair reads and
 * writes the same parameter name. The constructor fills in Type, Time, IMGURL and stw_cached at
 * once, so a new tag carries all four from the start. Free-form properties travel as one
 * AmfMixedArray, with their keys rewritten so they hold only letters, digits and underscores.
 */
package com.allemex.core.media.format.flv.andoxml;

import com.allemex.core.media.format.flv.FlvCuePoint;
import com.allemex.core.media.format.flv.amf.AmfBoolean;
import com.allemex.core.media.format.flv.amf.AmfData;
import com.allemex.core.media.format.flv.amf.AmfMixedArray;
import com.allemex.core.media.format.flv.amf.AmfString;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AndoXmlBreakMetaTag extends FlvCuePoint
{
    /**
     * Starts with a duration of "0", an empty image URL and the cached flag set to true; a null
     * breakType throws NullPointerException from the switch in setBreakType.
     */
    public AndoXmlBreakMetaTag(BreakType breakType)
    {
        super("Ads");

        setBreakType(breakType);
        setDuration(0);
        setImageUrl(null);
        setCached(true);
    }

    protected void setBreakType(BreakType breakType)
    {
        switch (breakType)
        {
            case BreakStart:
                setStringParameter("Type", "BREAK");
                break;

            case BreakEnd:
                setStringParameter("Type", "ENDBREAK");
                break;
        }
    }

    public void setDuration(long dur)
    {
        // Stored as a decimal string, so a duration of 1500 is written as "1500".
        setStringParameter("Time", Long.toString(dur));
    }

    /**
     * Gets duration associated with the break.
     *
     * @return  Duration of break which is associated with current cuepoint.
     */
    public long getDuration()
    {
        long duration = 0;
        String val = getStringParameter("Time");

        // A missing Time parameter reads back as 0.
        if (val != null)
            duration = Integer.parseInt(val);

        return duration;
    }

    public void setImageUrl(String url)
    {
        String imgUrl = url;

        // Null is stored as an empty string, so after construction getImageUrl returns "" rather
        // than null.
        if (url == null)
            imgUrl = "";

        setStringParameter("IMGURL", imgUrl);
    }

    /**
     * Gets url for image associated with break.
     *
     * @return  Url to image download for break graphic.
     */
    public String getImageUrl()
    {
        return getStringParameter("IMGURL");
    }

    public void setCached(boolean cached)
    {
        setParameter("stw_cached", new AmfBoolean(cached));
    }

    public boolean isCached()
    {
        // The cast expects the AmfBoolean that setCached writes; a missing parameter reads as
        // false.
        AmfBoolean param = (AmfBoolean) getParameter("stw_cached");
        if (param == null)
            return false;
        else
            return param.getValue();
    }

    public void setAdId(String id)
    {
        // A null id leaves any earlier BreakAdId in place.
        if (id != null)
        {
            setStringParameter("BreakAdId", id);
        }
    }

    public String getAdId()
    {
        return getStringParameter("BreakAdId");
    }

    public void setAdReplaced(boolean isReplaced)
    {
        // isAdReplaced treats any value other than "1" as false, including a missing one.
        setStringParameter("BreakAdIsReplacement", isReplaced ? "1" : "0");
    }

    public boolean isAdReplaced()
    {
        return "1".equals(getStringParameter("BreakAdIsReplacement"));
    }

    public void setProperties(Properties p)
    {
        if (p != null)
        {
            AmfMixedArray properties = new AmfMixedArray();

            // remove special characters from keys
            for (Object key : p.keySet())
            {
                String keyValue = (String)key;
                String val = p.getProperty(keyValue);

                // Each character outside the allowed set becomes an underscore, so the key
                // "ad-id.1" is stored as "ad_id_1".
                properties.putValue(keyValue.replaceAll("[^a-zA-Z0-9_]", "_"), new AmfString(val));
            }

            setParameter("Properties", properties);
        }
    }

    public Properties getProperties()
    {
        // Returns null, not an empty Properties, when no Properties parameter has been set.
        Properties properties = null;

        AmfMixedArray props = (AmfMixedArray)getParameter("Properties");
        if (props != null)
        {
            properties = new Properties();

            Map<String, AmfData> values = props.getValues();
            Set<String> keys = values.keySet();

            for (String key : keys)
            {
                // The cast relies on each value being the AmfString that setProperties writes;
                // keys come back in their rewritten form.
                AmfString value = (AmfString)values.get(key);

                properties.setProperty(key, value.getValue());
            }
        }

        return properties;
    }

    public enum BreakType
    {
        BreakStart, BreakEnd
    }
}

/*
 * Builds and reads the "ad" cue point, which carries an ad id, an ad type, ad URLs and two
 * replacement flags. The ad type is stored as a lowercase string and mapped back to AdType when
 * read. URLs are kept in two forms: one pipe-separated string under ad_url, and numbered entries
 * ad_url_1, ad_url_2 and so on. setAdUrl splits the joined string into numbered entries, setAdUrls
 * joins an array into the string, and getAdUrls reads the numbered entries back.
 */
package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvMetaTag;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class STWCueAdTag extends STWCueMetaTag
{
    public enum AdType
    {
        Break, EndBreak, TargetSpot, Unknown
    }

    public static final String CUE_NAME = CUE_NAME_AD;

    public static final String PARAM_AD_ID = "ad_id";
    public static final String PARAM_AD_TYPE = "ad_type";
    public static final String PARAM_AD_URL = "ad_url";
    public static final String PARAM_AD_URLS_PREFIX = "ad_url_";
    public static final String PARAM_AD_REPLACE = "ad_replace";
    public static final String PARAM_AD_REPLACED = "ad_is_replacement";

    public STWCueAdTag()
    {
        super(CUE_NAME);
    }

    public STWCueAdTag(FlvMetaTag other)
    {
        super(other);
    }

    public void setAdId(String id)
    {
        setStringParameter(PARAM_AD_ID, id);
    }

    public String getAdId()
    {
        return getStringParameter(PARAM_AD_ID);
    }

    public void setAdType(AdType type)
    {
        String name = null;

        // A null type throws NullPointerException, and Unknown writes nothing, so any earlier
        // ad_type stays in place.
        switch (type)
        {
            case Break:
                name = "break";
                break;

            case EndBreak:
                name = "endbreak";
                break;

            case TargetSpot:
                name = "targetspot";
                break;

            case Unknown:
                break;
        }

        if (name != null)
        {
            setStringParameter(PARAM_AD_TYPE, name);
        }
    }

    public AdType getAdType()
    {
        // A missing or unrecognised ad_type string reads as Unknown.
        AdType type = AdType.Unknown;
        String typeStr = getStringParameter(PARAM_AD_TYPE);

        if ("break".equals(typeStr))
        {
            type = AdType.Break;
        }
        else if ("endbreak".equals(typeStr))
        {
            type = AdType.EndBreak;
        }
        else if ("targetspot".equals(typeStr))
        {
            type = AdType.TargetSpot;
        }

        return type;
    }

    public String getAdUrl()
    {
        return getStringParameter(PARAM_AD_URL);
    }

    public void setAdUrl(String adUrl)
    {
        // A null or empty URL changes neither ad_url nor the numbered entries.
        if (adUrl != null && adUrl.length() > 0)
        {
            setStringParameter(PARAM_AD_URL, adUrl);

            // Split out list
            StringTokenizer tokenizer = new StringTokenizer(adUrl, "|");
            int i = 1;
            while (tokenizer.hasMoreTokens())
            {
                String url = tokenizer.nextToken();
                setStringParameter(PARAM_AD_URLS_PREFIX + Integer.toString(i), url);
                i++;
            }
        }
    }

    public void setAdUrls(String[] adUrls)
    {
        StringBuilder sb = null;
        // Each number comes from the array index plus one, so {"a", null, "c"} writes ad_url_1 and
        // ad_url_3 and sets ad_url to "a|c". A null array throws NullPointerException.
        for (int i = 0; i < adUrls.length; ++i)
        {
            String url = adUrls[i];
            if (url != null)
            {
                if (sb == null)
                    sb = new StringBuilder();
                else
                    sb.append('|');

                setStringParameter(PARAM_AD_URLS_PREFIX + Integer.toString(i + 1), url);
                sb.append(url);
            }
        }

        // If the array is empty or holds only nulls, ad_url is left unchanged.
        if (sb != null)
        {
            setStringParameter(PARAM_AD_URL, sb.toString());
        }
    }

    public String[] getAdUrls()
    {
        List<String> urls = new ArrayList<String>();
        String next;

        int i = 1;
        // Counting starts at 1 and stops at the first missing number, so entries after a gap are
        // not returned.
        while ((next = getStringParameter(PARAM_AD_URLS_PREFIX + Integer.toString(i))) != null)
        {
            urls.add(next);
            i++;
        }

        String[] urlArray = new String[urls.size()];
        return urls.toArray(urlArray);
    }

    public boolean isAdReplace()
    {
        return getBooleanParameter(PARAM_AD_REPLACE);
    }

    public void setAdReplace(boolean adReplace)
    {
        setBooleanParameter(PARAM_AD_REPLACE, adReplace);
    }

    public boolean isAdReplaced()
    {
        return getBooleanParameter(PARAM_AD_REPLACED);
    }

    public void setAdReplaced(boolean isReplacement)
    {
        setBooleanParameter(PARAM_AD_REPLACED, isReplacement);
    }
}

/*
 * Static pass-throughs to the Android logger: d logs at debug level and e at error level, with tag
 * and message unchanged.
 */
package com.brivalor.net.streaming.proxy.utils;

/** Debug and error logging; hands each message on to android.util.Log under the given tag.
 */
public class Log
{
    public static void d(String a_tag, String a_message)
    {
        android.util.Log.d(a_tag, a_message);
    }


    public static void e(String a_tag, String a_message)
    {
        android.util.Log.e(a_tag, a_message);
    }
}

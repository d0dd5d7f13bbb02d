/*
 * Maps RTSP protocol versions to their wire text and back: toString gives the text, and getEnum
 * looks a value up by that exact text.
 */
package com.brivalor.net.streaming.proxy.server.rtsp;

/** Usage: RtspVersion.Version.RTSP_1_0.toString()
 */
class RtspVersion
{
    public enum Version
    {
        RTSP_1_0("RTSP/1.0");

        private final String m_stringValue;

        private Version(String a_stringValue)
        {
            m_stringValue = a_stringValue;
        }


        @Override
        public final String toString()
        {
            return m_stringValue;
        }


        public static Version getEnum(String a_stringValue)
        {
            Version[] values = Version.values();

            for (Version enumValue : values) {
                // Exact, case-sensitive match, so "rtsp/1.0" falls through to the exception; a
                // null argument throws NullPointerException from compareTo.
                if (enumValue.toString().compareTo(a_stringValue) == 0) {
                    return enumValue;
                }
            }

            throw new IllegalArgumentException("Invalid Version value: " + a_stringValue);
        }
    }
}

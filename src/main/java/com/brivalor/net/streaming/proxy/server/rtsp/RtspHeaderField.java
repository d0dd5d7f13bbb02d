/*
 * Names the RTSP header fields the proxy server uses. Each constant keeps its exact header
 * spelling and toString returns it, while name() still gives the Java constant name, such as CSEQ.
 */
package com.brivalor.net.streaming.proxy.server.rtsp;

/** Usage: RtspHeaderField.Field.CSEQ.toString() gives "CSeq"
 */
class RtspHeaderField
{
    public enum Field
    {
        ACCEPT("Accept"),
        CONTENT_LENGTH("Content-Length"),
        CONTENT_TYPE("Content-Type"),
        CSEQ("CSeq"),
        RANGE("Range"),
        SESSION("Session"),
        TRANSPORT("Transport"),
        USER_AGENT("User-Agent");

        private final String m_stringValue;

        private Field(String a_stringValue)
        {
            m_stringValue = a_stringValue;
        }


        @Override
        public final String toString()
        {
            return m_stringValue;
        }
    }
}

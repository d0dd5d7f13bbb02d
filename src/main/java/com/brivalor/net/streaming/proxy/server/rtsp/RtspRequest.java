/*
 * Holds an RTSP request's method, URI, version and headers; toString rebuilds the message text as
 * the request line, one CRLF-ended line per header, then an empty line.
 */
package com.brivalor.net.streaming.proxy.server.rtsp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Represents an RTSP request.
 *
 * Format : <Method><SP><RequestUri><SP><Version><CRLF><header_field_name>
 * <header_field_value><CRLF>*(<header_field_name><header_field_value><CRLF>)<CRLF>
 *
 * Example :
 *
 * DESCRIBE rtsp://server.example.com/fizzle/foo RTSP/1.0
 * CSeq: 2
 * Accept: application/sdp
 *
 */
class RtspRequest
{
    RtspMethod.Method method;
    String uri;
    RtspVersion.Version version;

    /**
     * Keeps insertion order, so headers are written out in the order they were added; a repeated
     * field keeps one entry holding its last value.
     */
    final LinkedHashMap<RtspHeaderField.Field, String> headers = new LinkedHashMap<RtspHeaderField.Field, String>();


    public RtspRequest()
    {
    }


    public final String getHeader(RtspHeaderField.Field a_field)
    {
        return headers.get(a_field);
    }


    /**
     * Tells an absent header apart from one stored with null, since getHeader returns null for
     * both.
     */
    public final boolean hasHeader(RtspHeaderField.Field a_field)
    {
        return headers.containsKey(a_field);
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(method + " " + uri + " " + version  + "\r\n");

        // Headers
        Set<Map.Entry<RtspHeaderField.Field,String>> headersEntrySet = headers.entrySet();

        for (Map.Entry<RtspHeaderField.Field, String> header : headersEntrySet) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }

        // Empty line : End of the message
        return sb.append("\r\n").toString();
    }
}

/*
 * Checks that RtspRequest.toString writes the request line and then each header as "Name: value"
 * with CRLF, ending in a blank line. It also checks that putting a header again replaces the value
 * but keeps its first position, that an unknown version string is rejected, and that the hex
 * helpers print two uppercase digits per byte.
 */
package com.brivalor.net.streaming.proxy.server.rtsp;

import com.brivalor.net.streaming.proxy.utils.StringUtils;

import org.junit.Test;

import static org.junit.Assert.*;

public class RtspRequestTest {

    @Test
    public void rendersRequestLineAndHeadersInInsertionOrder() {
        RtspRequest request = new RtspRequest();
        request.method = RtspMethod.Method.DESCRIBE;
        request.uri = "rtsp://server.example.com/fizzle/foo";
        request.version = RtspVersion.Version.getEnum("RTSP/1.0");
        request.headers.put(RtspHeaderField.Field.CSEQ, "1");
        request.headers.put(RtspHeaderField.Field.ACCEPT, "application/sdp");
        // The expected text shows CSeq still before Accept with value 2: a repeated put keeps the
        // key's first place.
        request.headers.put(RtspHeaderField.Field.CSEQ, "2");

        assertEquals("DESCRIBE rtsp://server.example.com/fizzle/foo RTSP/1.0\r\n"
                + "CSeq: 2\r\nAccept: application/sdp\r\n\r\n", request.toString());
        assertEquals("2", request.getHeader(RtspHeaderField.Field.CSEQ));
        assertFalse(request.hasHeader(RtspHeaderField.Field.SESSION));
        try {
            RtspVersion.Version.getEnum("RTSP/2.0");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void hexDumpsAreUppercaseTwoDigitsPerByte() {
        // Bytes are printed as unsigned: -1 gives FF and -128 gives 80.
        assertEquals("000AFF7F80", StringUtils.byteArrayToString(new byte[] {0, 10, -1, 127, -128}));
        // Values below 16 keep a leading zero.
        assertEquals("0F", StringUtils.getHexByte((byte) 15));
    }
}

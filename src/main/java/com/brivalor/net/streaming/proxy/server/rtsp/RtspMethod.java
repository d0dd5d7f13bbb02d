/*
 * Lists the RTSP request methods; as a plain enum, each constant's toString and name give its
 * declared spelling.
 */
package com.brivalor.net.streaming.proxy.server.rtsp;

/** Usage: RtspMethod.Method.DESCRIBE.toString() gives "DESCRIBE"
 */
class RtspMethod
{
    public enum Method
    {
        DESCRIBE,
        ANNOUNCE,
        GET_PARAMETER,
        OPTIONS,
        PAUSE,
        PLAY,
        RECORD,
        REDIRECT,
        SETUP,
        SET_PARAMETER,
        TEARDOWN
    }
}

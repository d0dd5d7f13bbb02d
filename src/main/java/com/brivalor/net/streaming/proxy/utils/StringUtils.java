/*
 * Formats bytes as uppercase two-digit hex text, with no separators between bytes.
 */
package com.brivalor.net.streaming.proxy.utils;

public class StringUtils
{
    public static String byteArrayToString(byte[] a_value)
    {
        StringBuilder sb = new StringBuilder();

        for (byte b : a_value) {
            sb.append(StringUtils.getHexByte(b));
        }

        return sb.toString();
    }


    public static String getHexByte(byte a_oneByte)
    {
        int intValue = a_oneByte;
        // Maps a signed byte to 0..255, so -1 becomes 255 and gives "FF"; 10 gives "A", which the
        // loop below pads to "0A".
        if (intValue < 0) {
            intValue += 256;
        }

        String hexByteData = Integer.toHexString(intValue).toUpperCase();

        while (hexByteData.length() < 2) {
            hexByteData = "0" + hexByteData;
        }

        return hexByteData;
    }
}

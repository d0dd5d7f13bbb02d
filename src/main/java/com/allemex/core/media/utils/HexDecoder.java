/*
 * Turns a hex string into a byte array, one byte per pair of digits.
 */
package com.allemex.core.media.utils;

/**
 * Decodes hex strings such as "3026B275" into bytes.
 */
public final class HexDecoder {

    private HexDecoder() {
    }

    /**
     * @param hex an even number of hex digits, upper or lower case
     * @return one byte per pair of digits
     */
    public static byte[] hexStringToByteArray(final String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 and the cast wraps, so "FF" becomes -1. A non-hex pair
            // throws NumberFormatException, and an odd last digit is skipped.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

/*
 * Packs and unpacks ints as 3 or 4 bytes in either byte order; the public methods only fix the
 * length and hand off to two private loops. A 24-bit read is unsigned, 0 to 16777215, while a
 * 32-bit read with the top bit set comes back negative.
 */
package com.allemex.core.media.utils;

/**
 * Conversions between ints and their 24- and 32-bit byte representations.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Reads an unsigned 24-bit value from 3 bytes at offset.
     */
    public static int bytesToInt24(final byte[] src, final int offset, final boolean bigEndian) {
        return bytesToInt(src, offset, 3, bigEndian);
    }

    /**
     * Reads a 32-bit value from 4 bytes at offset.
     */
    public static int bytesToInt32(final byte[] src, final int offset, final boolean bigEndian) {
        return bytesToInt(src, offset, 4, bigEndian);
    }

    /**
     * Writes the low 24 bits of value into 3 bytes at offset.
     */
    public static void intToBytes24(final int value, final byte[] dest, final int offset, final boolean bigEndian) {
        intToBytes(value, dest, offset, 3, bigEndian);
    }

    /**
     * Writes value into 4 bytes at offset.
     */
    public static void intToBytes32(final int value, final byte[] dest, final int offset, final boolean bigEndian) {
        intToBytes(value, dest, offset, 4, bigEndian);
    }

    private static int bytesToInt(final byte[] src, final int offset, final int len, final boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Each step shifts the earlier bytes up. Big-endian takes bytes from offset onwards in
            // order, and little-endian walks backwards, so {1,2,3} reads as 0x010203 or 0x030201;
            // the & 0xFF stops sign extension.
            value = (value << 8) | (src[offset + (bigEndian ? i : len - 1 - i)] & 0xFF);
        }
        return value;
    }

    private static void intToBytes(final int value, final byte[] dest, final int offset, final int len, final boolean bigEndian) {
        for (int i = 0; i < len; i++) {
            // Byte i holds bits 8i to 8i+7, and big-endian stores it from the end. A 24-bit write
            // therefore drops the bits above 23.
            dest[offset + (bigEndian ? len - 1 - i : i)] = (byte) (value >>> (8 * i));
        }
    }
}

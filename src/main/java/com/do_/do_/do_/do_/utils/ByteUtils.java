/*
 * Every numeric helper goes through one loop that emits the low byte first and then shifts right
 * eight bits per step.
 */
package com.do_.do_.do_.do_.utils;

import java.nio.charset.Charset;

/**
 * Fixed-width numbers as bytes, low byte first, for both packet headers and rows.
 */
public final class ByteUtils {

    public static byte[] shortToBytes(short value) {
        return toBytes(value, 2);
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value, 4);
    }

    public static byte[] longToBytes(long value) {
        return toBytes(value, 8);
    }

    /**
     * One raw byte.
     */
    public static byte[] byteToBytes(byte value) {
        // The byte is widened with its sign, but only the low byte is kept, so the value comes
        // back unchanged.
        return toBytes(value, 1);
    }

    /**
     * A "binary" column given as text: its UTF-8 bytes. Null stays null.
     */
    public static byte[] toBytes(String value) {
        return value == null ? null : value.getBytes(Charset.forName("UTF-8"));
    }

    private static byte[] toBytes(long value, int width) {
        byte[] bytes = new byte[width];
        for (int i = 0; i < width; i++) {
            // Example: intToBytes(258) gives {2, 1, 0, 0}; a negative value keeps its sign bits,
            // so shortToBytes(-1) gives {-1, -1}.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}

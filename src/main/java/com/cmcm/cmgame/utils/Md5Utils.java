/*
 * Computes MD5 digests of a string's bytes in the default charset, returned either as raw bytes or
 * as hex text.
 */
package com.cmcm.cmgame.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {
    public static byte[] getMd5Bytes(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            return messageDigest.digest();
        } catch (final Exception e) {
            // Any failure, including a null value, yields null.
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final String HEX = "0123456789abcdef";
        int len = bytes.length;
        StringBuilder hex = new StringBuilder(len * 2);
        for (byte b : bytes) {
            // Writes the high nibble and then the low nibble in lowercase: byte 0x0A gives "0a".
            // The output is therefore twice the input length.
            hex.append(HEX.charAt((b & 0xF0) >>> 4)).append(HEX.charAt(b & 0x0F));
        }
        return hex.toString();

    }

    public static String getMd5String(String value) {
        String retValue = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            BigInteger digestValue = new BigInteger(1,messageDigest.digest());
            // BigInteger drops leading zeros, so a digest starting with 0x0f gives text starting
            // with "f" that is shorter than bytesToHex output. Failure returns "".
            retValue = digestValue.toString(16);
        } catch (final Exception e) {
        }
        return retValue;
    }
}

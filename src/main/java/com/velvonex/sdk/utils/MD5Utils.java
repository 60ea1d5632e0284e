/*
 * Hashes text with MD5 and writes each digest byte as two hex digits, high nibble first, so the
 * output is always 32 characters.
 */
package com.velvonex.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex characters of the UTF-8 bytes (null is taken as "").
 */
public class MD5Utils {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // Masking after the shift drops the sign bits of a negative byte: byte -1 (0xff)
                // gives 15 and then 15, written as ff.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }

    /**
     * Digest of a piece of content (e.g. a device identifier); same form as md5.
     */
    public static String getContentMD5(String content) {
        return md5(content);
    }
}

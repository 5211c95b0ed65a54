/*
 * Turns bytes into the MD5 hex string.
 */
package com.lanmetro.common.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QCL_MD5 {
    /** The MD5 digest of data as 32 lower-case hex digits. */
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff".
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns "" if the platform has no MD5.
            return "";
        }
    }
}

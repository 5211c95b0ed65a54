/*
 * Produces the lowercase hexadecimal SHA-1 digest of a string's UTF-8 bytes: getSha1HashByString
 * hashes, and convertToHex writes two characters per byte, so a 20-byte digest becomes 40
 * characters.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class QCL_SecureHashAlgorithm {

	// ========================================================================================================
	// Constants
	// ========================================================================================================
	private static final String TAG_SHA            = "[SHA]---";
	private static final String ALGORITHM_SHA1      = "SHA1";

	// ========================================================================================================
	// Generate SHA Code
	// ========================================================================================================
	/**
	 * Generate SHA-1 hex string of the given text
	 */
	public static String generateSha1(String text) {
		return convertToHex(getSha1HashByString(text));
	}
	
	/**
	 * SHA-1 hash of the UTF-8 bytes of a string
	 */
	public static byte[] getSha1HashByString(String text) {
		
		try {
            // Any failure, including a null text, is logged and a zero-length array is returned,
            // from which convertToHex produces no characters.
            MessageDigest md = MessageDigest.getInstance(ALGORITHM_SHA1);
            md.reset();
            md.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] byteData = md.digest();
            return byteData;
        } catch (Exception e) {
        	DebugLog.log(TAG_SHA + e);		
        }
	
		return "".getBytes();
	}
	
	/**
	 * SHA Convert to Hex
	 */
    public static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder();
        for (byte b : data) { 
            // The do-while body runs exactly twice, first for the high nibble, masked so a
            // negative byte's sign extension is dropped, then for the low nibble; e.g. 0x3A gives
            // "3a".
            int  halfbyte = (b >>> 4) & 0x0F;
            int  two_halfs = 0;
            do { 
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        } 
        return buf.toString();
    } 	
	
}

/*
 * Turns a string into a lowercase hexadecimal digest, SHA-1 or SHA-256, by hashing the string's
 * bytes with MessageDigest and printing each digest byte as two hex digits through a Formatter.
 * Both methods follow the same steps and differ only in the algorithm name.
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class QCL_HashUtil
{
    public static String computeSha1HexString(String inputString)
    {
        String outputHexString = new String();

        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes() with no charset uses the platform default encoding, so non-ASCII input
            // hashes to whatever bytes that encoding produces.
            digest.update(inputString.getBytes());
            byte sha1OutputHashByteArray[] = digest.digest();

            Formatter sha1OutputHashFormatter = new Formatter();
            DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
            for(byte b : sha1OutputHashByteArray)
            {
                // %02x prints each byte's value in two hex digits, zero-padded. For
                // example, 0x0A gives "0a".
                sha1OutputHashFormatter.format("%02x", b);
            }
            outputHexString = sha1OutputHashFormatter.toString();
            sha1OutputHashFormatter.close();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // If the algorithm is not available, the empty string created at the start is returned
        // instead of a digest.
        return outputHexString;
    }
    public static String computeSha256HexString(String inputString)
    {
        String outputHexString = new String();

        try
        {
            // SHA-256 gives 32 bytes, so the result is 64 hex characters; the SHA-1 method gives
            // 20 bytes and 40 characters.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(inputString.getBytes());
            byte sha1OutputHashByteArray[] = digest.digest();

            Formatter sha1OutputHashFormatter = new Formatter();
            DebugLog.log("sha1OutputHashByteArray.length: " + sha1OutputHashByteArray.length);
            for(byte b : sha1OutputHashByteArray)
            {
                sha1OutputHashFormatter.format("%02x", b);
            }
            outputHexString = sha1OutputHashFormatter.toString();
            sha1OutputHashFormatter.close();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return outputHexString;
    }
}

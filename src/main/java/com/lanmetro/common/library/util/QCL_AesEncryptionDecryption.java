/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing ciphertext around
 * as Base64 text. selfEncode and selfDecode both stretch or trim the key through covertKey and
 * build the key and IV specs from UTF-8 bytes. Both return "" on any failure. getGenerateValue
 * reads the "generate_value" entry from an asset file and decrypts it with the app's package name
 * as the key. It caches the result in the static VALUE, so later calls skip the file.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QCL_AesEncryptionDecryption {
    private static final String ALGORITHM_AES = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String INITIALIZATION_VECTOR = "0000000000000000";
    private static final String TAG_AES = "[AES]---";
    public static String VALUE = "";

    // Repeats the key until it has at least 16 characters, then cuts it to 16.
    private static String covertKey(String key) {
        String result = key;
        if (!TextUtils.isEmpty(key)) {
            result = key;
            // For key "abc" the loop grows it to 18 characters and the cut keeps
            // "abcabcabcabcabca". A 20-character key skips the loop and loses its last 4
            // characters. Null or "" come back unchanged.
            if (key.length() != 16) {
                result = key;
                while (result.length() < 16) {
                    result = result + key;
                }
                result = result.substring(0, 16);
            }
        }
        return result;
    }

    public static AlgorithmParameterSpec generateAlgorithmParameterSpec(String iv) {
        // CBC needs a 16-byte IV, so iv must encode to exactly 16 UTF-8 bytes or cipher.init
        // throws. The 16-character constant meets this.
        return new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public static SecretKeySpec generateSecretKeySpec(String key) {
        // covertKey counts characters, but AES needs 16, 24 or 32 bytes, so a key with multi-byte
        // characters can make cipher.init throw and the caller return "".
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static String getGenerateValue(Context context) {
        if (TextUtils.isEmpty(VALUE)) {
            String packageName = context.getPackageName();
            try {
                InputStream stream = context.getAssets().open("Value.txt");
                if (stream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    String name;
                    String value;
                    do {
                        line = reader.readLine();
                        if (line == null) {
                            return VALUE;
                        }
                        // A line without ":" makes indexOf return -1 and substring throw. The
                        // generic catch below then returns VALUE, still empty, and a later call
                        // reads the file again.
                        name = line.substring(0, line.indexOf(":"));
                        value = line.substring(line.indexOf(":") + 1);
                    } while (!name.equalsIgnoreCase("generate_value"));
                    VALUE = selfDecode(packageName, "0000000000000000", value);
                    return VALUE;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return VALUE;
            } catch (Exception e) {
                e.printStackTrace();
                return VALUE;
            }
        }
        return VALUE;
    }

    public static String selfDecode(String key, String iv, String data) {
        try {
            key = covertKey(key);
            SecretKeySpec keySpec = generateSecretKeySpec(key);
            AlgorithmParameterSpec paramSpec = generateAlgorithmParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. Data is decoded with Base64 DEFAULT flags (0), and
            // the plaintext bytes map one-to-one to characters through ISO-8859-1.
            cipher.init(2, keySpec, paramSpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(data.getBytes("ISO8859-1"), 0));
            return new String(decrypted, "ISO8859-1");
        } catch (Exception e) {
            DebugLog.log("[AES]---" + e);
            return "";
        }
    }

    public static String selfEncode(String key, String iv, String data) {
        try {
            key = covertKey(key);
            SecretKeySpec keySpec = generateSecretKeySpec(key);
            AlgorithmParameterSpec paramSpec = generateAlgorithmParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. The Base64 DEFAULT output wraps long lines, which
            // Base64.decode in selfDecode accepts.
            cipher.init(1, keySpec, paramSpec);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), 0);
        } catch (Exception e) {
            DebugLog.log("[AES]---" + e);
            return "";
        }
    }
}

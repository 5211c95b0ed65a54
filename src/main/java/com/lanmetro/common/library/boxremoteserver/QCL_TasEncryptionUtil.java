package com.lanmetro.common.library.boxremoteserver;

/**
 * Stand-in: the box's password cipher is the maker's hidden secret and is not decoded here; an
 * enciphered password reads as "" (the box login then fails instead of guessing).
 */
public class QCL_TasEncryptionUtil {
    /**
     * Always returns "", whatever cipher is passed, null included.
     */
    public static String decrypt(String cipher) {
        return "";
    }
}

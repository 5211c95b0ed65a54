package com.lanmetro.common.library.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The transport form of a password (authLogin.cgi pwd, the stored passcode): Base64 of its UTF-8 bytes. */
public class QCL_PasswordEncode {
    public static String ezEncode(String value) {
        // null encodes to "", the same as an empty password.
        if (value == null) return "";
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String ezDecode(String value) {
        if (value == null || value.isEmpty()) return "";
        // Input that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}

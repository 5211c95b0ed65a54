/*
 * URL-encodes strings as UTF-8 with spaces written as "%20" instead of "+".
 */
package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;

public class QCL_EncodeStringHelper {

    /** Replaces every "+" with "%20". **/
    public static String replaceBlank(String str) {
        // After URLEncoder every "+" stands for a space, since a literal "+" becomes "%2B". So "a
        // b+c" encodes to "a+b%2Bc" and ends as "a%20b%2Bc".
        if (str.contains("+")) {
            str = str.replace("+", "%20");
        }

        return str;
    }

    /** URL-encodes as UTF-8 with spaces written as "%20"; returns "" on failure. **/
    public static String urlEncode(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF-8");
            result = replaceBlank(result);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }
}

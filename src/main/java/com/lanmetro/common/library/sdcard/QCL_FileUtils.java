package com.lanmetro.common.library.sdcard;

import java.util.List;

public class QCL_FileUtils {
    /** The longest leading text that all the strings share ("" for none or an empty list). */
    public static String findLongestCommonPrefix(List<String> strings) {
        // Compares character by character, not by path segment: "/a/bc" and "/a/bd" give "/a/b".
        // Any null entry gives "".
        if (strings == null || strings.isEmpty() || strings.get(0) == null) return "";
        String prefix = strings.get(0);
        for (String s : strings) {
            if (s == null) return "";
            int n = Math.min(prefix.length(), s.length());
            int i = 0;
            while (i < n && prefix.charAt(i) == s.charAt(i)) i++;
            prefix = prefix.substring(0, i);
            // Once nothing is shared, no later string can change the result.
            if (prefix.isEmpty()) break;
        }
        return prefix;
    }
}

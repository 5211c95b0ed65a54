package com.zendavel.mobile.qnotes3.editor;

import android.graphics.Color;

/**
 * Colours as the editor page reports them ("#rgb", "#rrggbb", "rgb(r, g, b)", "rgba(r, g, b, a)",
 * a colour name or "transparent") as Android colour ints; what can't be read is transparent.
 */
public class ColorParser {
    public static int parseWebColor(String color) {
        if (color == null) {
            return Color.TRANSPARENT;
        }
        String c = color.trim().toLowerCase();
        try {
            if (c.startsWith("rgb")) {
                // Example: "rgba(255, 0, 0, 0.5)" gives the parts "255", " 0", " 0", " 0.5" and an
                // alpha of round(0.5 * 255) = 128. A missing ')' makes substring throw, which
                // gives transparent.
                String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            // Color.parseColor has no three-digit form, so "#abc" is widened to "#aabbcc" first.
            if (c.matches("#[0-9a-f]{3}")) {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            }
            // Unknown names and malformed hex make parseColor throw IllegalArgumentException,
            // which the catch turns into transparent.
            return "transparent".equals(c) ? Color.TRANSPARENT : Color.parseColor(c);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return Color.TRANSPARENT;
        }
    }
}

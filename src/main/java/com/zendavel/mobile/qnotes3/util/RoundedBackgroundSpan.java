/*
 * Replaces a run of text with a chip: the text in the TEXT colour on a rounded BACKGROUND box,
 * with density-scaled padding on both sides. getSize reserves the text width plus both paddings,
 * and draw fills that same width from the line's top to its bottom before drawing the text.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws a tag name as a chip: the text on a rounded grey background.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private static final int BACKGROUND = 0xFFE0E0E0;
    private static final int TEXT = 0xFF424242;
    private final float padding;
    private final float radius;

    public RoundedBackgroundSpan(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and radius are given in dp. At density 2, padding is 12 px and radius is 16 px.
        padding = 6 * density;
        radius = 8 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Must match the box width in draw: text 100 px wide at density 2 takes 124 px.
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its colour is saved here and restored
        // after drawing.
        int color = paint.getColor();
        paint.setColor(BACKGROUND);
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom), radius, radius, paint);
        paint.setColor(TEXT);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(color);
    }
}

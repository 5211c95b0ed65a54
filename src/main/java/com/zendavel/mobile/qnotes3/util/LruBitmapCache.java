/*
 * Memory cache for Volley's ImageLoader. It measures each bitmap in bytes, so maxSize must also be
 * in bytes.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the Volley image loader, sized in bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    /** Three screens' worth of ARGB pixels. */
    public static int getCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Four bytes per ARGB_8888 pixel times three screens; a 1080×1920 screen gives
        // 1080×1920×4×3 = 24,883,200 bytes.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts the bitmap's real pixel storage in bytes, in the same unit as getCacheSize, so
        // eviction starts once the stored bitmaps exceed the byte budget.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        // The key is whatever cache key ImageLoader passes; a miss returns null and makes
        // ImageLoader fetch the image.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

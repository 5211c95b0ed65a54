/*
 * Receives the cache size in megabytes, rounded to two decimals.
 */
package com.zendavel.mobile.qnotes3.util;

public interface GetCacheSizeCallback {
    void finish(double size);
}

/*
 * Declares a single no-argument callback, onLoadMore, for implementers to supply.
 */
package com.zendavel.mobile.qnotes3.adapter;

public interface OnLoadMoreListener {
    public abstract void onLoadMore();
}

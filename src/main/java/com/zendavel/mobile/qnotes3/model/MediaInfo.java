/*
 * Carries a media file's URL and name and can be passed between Android components through a
 * Parcel. The fields are public, so they can be set directly after the no-argument constructor.
 */
package com.zendavel.mobile.qnotes3.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio or video file of a media entry: its URL and name.
 */
public class MediaInfo implements Parcelable {
    public String url;
    public String name;

    public MediaInfo() {
    }

    /**
     * The fields are read in the same order writeToParcel writes them (url, then name); changing
     * the order on one side only would swap the two values.
     */
    protected MediaInfo(Parcel in) {
        url = in.readString();
        name = in.readString();
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
    }
}

/*
 * A Parcelable bundle of a media kind code, a photo URL and title, and a nested MediaInfo, so it
 * can be passed between Android components.
 */
package com.zendavel.mobile.qnotes3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiMediaInfo implements Parcelable {

    /**
     * Values intended for type; nothing here checks that type is one of them.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_OTHER = 3;

    public int type;
    public String photoUrl;
    public String photoTitle;
    public MediaInfo media;

    public MultiMediaInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, two strings, then the
     * parcelable. Changing one order without the other misreads every later field.
     */
    protected MultiMediaInfo(Parcel in) {
        type = in.readInt();
        photoUrl = in.readString();
        photoTitle = in.readString();
        // MediaInfo's class loader is passed so the nested object can be rebuilt.
        media = in.readParcelable(MediaInfo.class.getClassLoader());
    }

    public static final Creator<MultiMediaInfo> CREATOR = new Creator<MultiMediaInfo>() {
        @Override
        public MultiMediaInfo createFromParcel(Parcel in) {
            return new MultiMediaInfo(in);
        }

        @Override
        public MultiMediaInfo[] newArray(int size) {
            return new MultiMediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(photoUrl);
        dest.writeString(photoTitle);
        dest.writeParcelable(media, flags);
    }
}

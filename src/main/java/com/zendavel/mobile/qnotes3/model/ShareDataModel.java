/*
 * One share entry that can be built three ways: by Gson from JSON, from a database row through
 * initFromCursor, or from a Parcel when it passes between Android components. The Parcel
 * constructor and writeToParcel must read and write the same five fields in the same order: type,
 * name, account, userSite, createTime.
 */
package com.zendavel.mobile.qnotes3.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the share list: a share with me (type 0), my share (1) or a public link (2), with its
 * name, account, user site and creation time.
 */
public class ShareDataModel implements Parcelable {
    /**
     * Has no SerializedName, so Gson fills it from a "type" key if the JSON has one;
     * initFromCursor sets it from share_type.
     */
    protected int type;
    @SerializedName("name")
    String name;
    @SerializedName("account")
    String account;
    @SerializedName("user_site")
    String userSite;
    @SerializedName("create_time")
    String createTime;

    public ShareDataModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    protected ShareDataModel(Parcel in) {
        type = in.readInt();
        name = in.readString();
        account = in.readString();
        userSite = in.readString();
        createTime = in.readString();
    }

    /**
     * Required by Parcelable so the Android framework can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ShareDataModel> CREATOR = new Creator<ShareDataModel>() {
        @Override
        public ShareDataModel createFromParcel(Parcel in) {
            return new ShareDataModel(in);
        }

        @Override
        public ShareDataModel[] newArray(int size) {
            return new ShareDataModel[size];
        }
    };

    /**
     * Reads the cursor's current row by column name. The cursor must already be positioned on a
     * row. Column names are used exactly as the table defines them, including "shar_account".
     */
    public void initFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("share_name"));
        account = cursor.getString(cursor.getColumnIndex("shar_account"));
        userSite = cursor.getString(cursor.getColumnIndex("share_user_site"));
        createTime = cursor.getString(cursor.getColumnIndex("share_create_time"));
        type = cursor.getInt(cursor.getColumnIndex("share_type"));
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(account);
        dest.writeString(userSite);
        dest.writeString(createTime);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserSite() {
        return userSite;
    }

    public void setUserSite(String userSite) {
        this.userSite = userSite;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

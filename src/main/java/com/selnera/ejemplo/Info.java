package com.selnera.ejemplo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text line of a group in the monument's expandable info list.
 */
public class Info implements Parcelable {
    private String text;

    public Info(String text) {
        this.text = text;
    }

    protected Info(Parcel in) {
        // Reads must follow the order of writeToParcel, which writes one string.
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}

/*
 * Carries a server message between screens as a Parcelable. writeToParcel writes title, content,
 * time and can_view, and the Parcel constructor reads them back in that same order. CREATOR
 * rebuilds messages through that constructor.
 */
package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice or message from the server. The title may hold HTML; only messages with can_view 1
 * open in full.
 */
public class AppMessage implements Parcelable {
    public String title;
    public String content;
    public String time;
    public int can_view;

    public AppMessage() {
    }

    /**
     * The reads must mirror writeToParcel exactly: a field added to one side only would shift
     * every later read.
     */
    protected AppMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        time = in.readString();
        can_view = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(can_view);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the message holds no file descriptors.
        return 0;
    }

    public static final Creator<AppMessage> CREATOR = new Creator<AppMessage>() {
        @Override
        public AppMessage createFromParcel(Parcel in) {
            return new AppMessage(in);
        }

        @Override
        public AppMessage[] newArray(int size) {
            return new AppMessage[size];
        }
    };
}

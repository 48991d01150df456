package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.wabei.util.JsonUtils;

import java.lang.reflect.Array;

/**
 * A model that travels in intents as its JSON.
 */
public abstract class JsonParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonUtils.toJson(this));
    }

    static <T> Creator<T> creator(Class<T> type) {
        return new Creator<T>() {
            public T createFromParcel(Parcel in) {
                return JsonUtils.fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}

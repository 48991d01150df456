package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mobad.feeds.d;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * An item of a news list: an article from the server, or an ad (item_type 2 Baidu, 9 GDT). The ad
 * objects stay out of JSON and the Parcel.
 */
public class Article implements Parcelable {
    public String id;
    public String title;
    public String url;
    public String thumb;
    public String description;
    public String account;
    /** The channel the article was opened from. */
    public String catid;
    /** Set for items that open nothing when tapped. */
    public String special_id;
    /** 0 and 2: opens in the article screen; others: a web page. */
    public int article_type;
    public int item_type;
    public int ad_id;
    public transient d nativeResponse;
    public transient NativeADDataRef tencentResponse;

    public Article() {
    }

    public Article(d ad) {
        item_type = 2;
        nativeResponse = ad;
    }

    public Article(NativeADDataRef ad) {
        item_type = 9;
        tencentResponse = ad;
        title = ad.getTitle();
        description = ad.getDesc();
        thumb = ad.getImgUrl();
    }

    protected Article(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        thumb = in.readString();
        description = in.readString();
        account = in.readString();
        catid = in.readString();
        special_id = in.readString();
        article_type = in.readInt();
        item_type = in.readInt();
        ad_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(description);
        dest.writeString(account);
        dest.writeString(catid);
        dest.writeString(special_id);
        dest.writeInt(article_type);
        dest.writeInt(item_type);
        dest.writeInt(ad_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}

package com.sina.wabei.ad;

import com.baidu.mobad.feeds.d;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.model.Article;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;

import rx.functions.Action1;
import rx.functions.Action2;

/** Where the ads go in a page of a news list, and whether an ad of a kind is already in a list. */
public class AdUtils {
    /** The kinds of ads that a server switch turns on or off. */
    public enum AdType {
        WALL
    }

    /** Fetches the server's ad switches: result gets an AdConfigNew, or null when they can't be had. */
    public static void loadAd(AdType type, Action1<Object> result) {
        RxHttp.callItem("ad_config", AdConfigNew.class, result::call, (flag, e) -> result.call(null));
    }

    /** Positions in a page of the Baidu and the GDT ads. */
    private static final int[] BAIDU_SLOTS = {2, 8};
    private static final int[] TENCENT_SLOTS = {5};

    /** Hands each Baidu ad slot of a page its position and the next ad, taken from ads. */
    public static void addBaiduItem(LinkedList<d> ads, String channel, Action2<Integer, d> add) {
        fill(ads, channel, BAIDU_SLOTS, add);
    }

    /** Hands each GDT ad slot of a page its position and the next ad, taken from ads. */
    public static void addTencentItem(LinkedList<NativeADDataRef> ads, String channel, Action2<Integer, NativeADDataRef> add) {
        fill(ads, channel, TENCENT_SLOTS, add);
    }

    private static <T> void fill(LinkedList<T> ads, String channel, int[] slots, Action2<Integer, T> add) {
        for (int i = 0; i < slots.length && ads != null && !ads.isEmpty(); i++) {
            Logger.d("channel " + channel + ": ad at " + slots[i]);
            add.call(slots[i], ads.poll());
        }
    }

    /** Tells whether items hold an ad of the kind: 1 Baidu, 2 GDT. */
    public static void isADExist(ArrayList<Article> items, int kind, Action1<Boolean> result) {
        int type = kind == 1 ? 2 : 9;
        boolean exist = false;
        for (Article article : items) {
            exist |= article.item_type == type;
        }
        result.call(exist);
    }
}

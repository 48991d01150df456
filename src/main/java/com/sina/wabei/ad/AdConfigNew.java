package com.sina.wabei.ad;

/** The ad switches the server sends (JSON {"wall": .., "high_price": ..}). */
public class AdConfigNew {
    private boolean wall;
    private boolean high_price;

    /** Whether the offer wall entry is shown. */
    public boolean showWall() {
        return wall;
    }

    /** Whether the high-price tasks entry is shown. */
    public boolean showHighPrice() {
        return high_price;
    }
}

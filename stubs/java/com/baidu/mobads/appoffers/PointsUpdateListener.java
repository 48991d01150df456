package com.baidu.mobads.appoffers;

/**
 * Stand-in for the Baidu offer-wall SDK's points listener (the SDK can't be had).
 */
public interface PointsUpdateListener {
    void onPointsUpdateFailed(String msg);

    void onPointsUpdateSuccess(int point);
}

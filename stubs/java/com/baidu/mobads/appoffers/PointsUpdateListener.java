/*
 * Stand-in for the Baidu offer-wall SDK's points listener (the SDK can't be had).
 */
package com.baidu.mobads.appoffers;

public interface PointsUpdateListener {
    void onPointsUpdateFailed(String msg);

    void onPointsUpdateSuccess(int point);
}

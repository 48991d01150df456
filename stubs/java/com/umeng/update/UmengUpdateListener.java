/*
 * Part of the stand-in for the Umeng update SDK (see UmengUpdateAgent): the answer of a check,
 * status 0 = a newer version (info), 1 = no update (info null).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse info);
}

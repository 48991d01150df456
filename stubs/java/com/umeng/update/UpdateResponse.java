package com.umeng.update;

/**
 * Part of the stand-in for the Umeng update SDK (see UmengUpdateAgent): a newer version found.
 */
public class UpdateResponse {
    public String version;
}

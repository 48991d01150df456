/*
 * Part of the stand-in for the Umeng update SDK (see UmengUpdateAgent): a newer version found.
 */
package com.umeng.update;

public class UpdateResponse {
    public String version;
}

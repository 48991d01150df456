package com.sina.wabei.model;

/**
 * A share setting offered by the server: an app key and a share URL.
 */
public class ShareConfig extends JsonParcelable {
    public String share_key;
    public String share_url;

    public static final Creator<ShareConfig> CREATOR = creator(ShareConfig.class);
}

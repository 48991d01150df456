package com.sina.wabei.model;

import java.util.ArrayList;

/**
 * A paid share task: a text (content_type 1) or an image URL (2) to share on the listed platforms.
 */
public class HighPriceTask extends JsonParcelable {
    public String id;
    public int content_type;
    public String content;
    public ShareInfo share;
    public ArrayList<SharePlatform> share_list;

    public static final Creator<HighPriceTask> CREATOR = creator(HighPriceTask.class);
}

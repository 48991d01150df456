package com.sina.wabei.model;

/**
 * What a share sends: the article (id, from) and its link, title, thumb and description.
 */
public class ShareInfo extends JsonParcelable implements Cloneable {
    public String id;
    public int from;
    public String url;
    public String title;
    /** Thumb image: a URL, or the path of a cached file. */
    public String thumb;
    public String description;

    public ShareInfo() {
    }

    public ShareInfo(String url, String title, String thumb, String description) {
        this.url = url;
        this.title = title;
        this.thumb = thumb;
        this.description = description;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static final Creator<ShareInfo> CREATOR = creator(ShareInfo.class);
}

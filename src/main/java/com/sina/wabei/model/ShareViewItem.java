package com.sina.wabei.model;

/**
 * One item of the share sheet: icon, label and the ShareEnum name it stands for.
 */
public class ShareViewItem {
    private int iconRes;
    private String shareItem;
    private String enumName;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getShareItem() {
        return shareItem;
    }

    public void setShareItem(String shareItem) {
        this.shareItem = shareItem;
    }

    public String getEnumName() {
        return enumName;
    }

    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }
}

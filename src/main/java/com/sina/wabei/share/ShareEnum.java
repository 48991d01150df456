/*
 * Lists the share targets offered to the user, each with its icon, its shown name and whether it
 * is a share platform; the four platform entries come first and the copy-link entry comes last.
 */
package com.sina.wabei.share;

import com.sina.wabei.R;

/**
 * The share targets: platforms, and the universal copy-link item.
 */
public enum ShareEnum {
    WEIXIN_CIRCLE(R.drawable.share_pzy_task_icon, "朋友圈", true),
    WEIXIN(R.drawable.share_weichat_task_icon, "微信好友", true),
    QZONE(R.drawable.share_qzone_task_icon, "QQ空间", true),
    QQ(R.drawable.share_qq_task_icon, "QQ", true),
    COPAY(R.drawable.share_copy_icon, "复制链接", false);

    private final int iconRes;
    private final String name;
    /**
     * False only for COPAY, which copies the link instead of sending to another app.
     */
    private final boolean platform;

    ShareEnum(int iconRes, String name, boolean platform) {
        this.iconRes = iconRes;
        this.name = name;
        this.platform = platform;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** The name shown, which hide lists name. */
    public String getName() {
        return name;
    }

    public boolean isPlatform() {
        return platform;
    }
}

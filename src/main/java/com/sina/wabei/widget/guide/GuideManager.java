package com.sina.wabei.widget.guide;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.preference.preference.Preference;

/** The first-use guide over the news list: shown once, a tap removes it. */
public class GuideManager {
    /** Preference key: the guide was shown. */
    private static final int SHOWN = 100;
    private static final GuideManager INSTANCE = new GuideManager();

    public static GuideManager get() {
        return INSTANCE;
    }

    /** Shows the guide over the activity if the fragment is still in it and the guide was never shown. */
    public void show(Fragment fragment, Activity activity) {
        if (activity == null || activity.isFinishing() || !fragment.isAdded() || Preference.getBoolean(SHOWN)) {
            return;
        }
        Preference.setBoolean(SHOWN, true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView guide = new TextView(activity);
        guide.setText(R.string.guide_news_list);
        guide.setGravity(Gravity.CENTER);
        guide.setTextColor(Color.WHITE);
        guide.setBackgroundColor(0xB0000000);
        guide.setOnClickListener(v -> content.removeView(guide));
        content.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

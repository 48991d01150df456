/*
 * Shows two pages in a view pager, the notices list and the messages list, each one a
 * MessageListFragment made for its type. Each page's tab title comes from the titles array at the
 * same index.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;

/**
 * 消息中心: notices and messages, one page each
 */
@TitleBarActivity.ToolBar(title = R.string.message_center)
public class MessageActivity extends TitleBarActivity {
    @Id(id = R.id.vp_message)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewHelper.init(this);

        // types and titles must keep the same length and order, because getCount uses types.length
        // while getPageTitle indexes titles with the same position.
        int[] types = {MessageListFragment.NOTIFY_ITEM, MessageListFragment.MESSAGE_ITEM};
        String[] titles = {App.a(R.string.notify_item), App.a(R.string.message_item)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position
                // yet, so a new instance on each call is what it expects.
                return MessageListFragment.newInstance(types[position]);
            }

            @Override
            public int getCount() {
                return types.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}

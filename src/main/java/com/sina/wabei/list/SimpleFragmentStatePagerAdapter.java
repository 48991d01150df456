package com.sina.wabei.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sina.wabei.model.ChannelItem;
import com.sina.wabei.ui.home.NewsListFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages of channel lists; they can be moved, inserted and dropped. A page that leaves the pager's
 * reach is removed from the fragment manager and added again when it comes back.
 */
public class SimpleFragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final ArrayList<Fragment> fragments;
    private FragmentTransaction transaction;

    public SimpleFragmentStatePagerAdapter(FragmentManager manager, NewsListFragment[] fragments) {
        this.manager = manager;
        this.fragments = new ArrayList<>(Arrays.asList(fragments));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** Moves the page at from to to. */
    public void move(int from, int to) {
        fragments.add(to, fragments.remove(from));
    }

    /** Inserts the channel's page at position. */
    public void add(int position, ChannelItem item) {
        fragments.add(position, NewsListFragment.newInstance(String.valueOf(item.id), item.name));
    }

    /** Drops the pages from index size on. */
    public void truncate(int size) {
        fragments.subList(size, fragments.size()).clear();
    }

    /** After a change every page is added anew, so the pager keeps its index and shows the page now there. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            transaction().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }
}

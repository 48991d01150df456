/*
 * Shows the news channels as a tab strip over a pager, with a pull-down panel for sorting,
 * removing and adding channels. Channels come from the local database sorted by `sort`; if none
 * are stored, they are fetched from the network, or read from a bundled JSON asset when the fetch
 * fails, then stored and handed to setChannelAdapter. setChannelAdapter splits the channels into
 * used and unused, builds one list fragment per used channel and wires the tab, pager and both
 * edit grids. toggleMenu opens or closes the panel through MenuPanel, and on closing, syncItems
 * brings the tab and pager adapters in line with the edited order and saves new sort values.
 */
package com.sina.wabei.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.db.DbHelper;
import com.sina.wabei.event.ListLoadEvent;
import com.sina.wabei.event.MenuStatusChangeEvent;
import com.sina.wabei.list.SimpleFragmentStatePagerAdapter;
import com.sina.wabei.list.ChannelGridAdapter;
import com.sina.wabei.list.ChannelTabAdapter;
import com.sina.wabei.list.ChannelSortAdapter;
import com.sina.wabei.model.ChannelItem;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.MyFragment;
import com.sina.wabei.ui.debug.ShareSetConfigActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.MenuPanel;
import com.sina.wabei.util.AssetUtil;
import com.sina.wabei.widget.DragGridView;
import com.sina.wabei.widget.FullyGridView;
import com.sina.wabei.widget.RecyclerTabLayout;
import com.sina.wabei.widget.OnItemDragListener;

import java.util.ArrayList;

/**
 * 
 * 新闻Fragment
 *
 */
public class NewsFragment extends MyFragment implements ViewPager.OnPageChangeListener {

    @Id(id = R.id.iv_debug)
	private TextView mDebugView;

	@Id(id = R.id.rl_tab_layout)
	private RecyclerTabLayout mTabLayout;
	
	@Id(id = R.id.ll_tab_container)
	private LinearLayout mTabContainer;

	@Id(id = R.id.vp_pager)
	private ViewPager mPager;
	
	@Id(id = R.id.iv_add_category)
	private ImageView mAddCategory;
	
	@Id(id = R.id.sv_edit_panel)
	ScrollView mEditPanel;
	
	@Id(id = R.id.view_block)
	View mViewBlock;
	
	private SimpleFragmentStatePagerAdapter mPagerAdapter;
	
	/**
	 * True while the edit grid is in sort/delete mode; the sort button flips it, and grid taps
	 * read it to decide between removing a channel and jumping to it.
	 */
	private boolean mSortStatus;
	
	// 频道Tab Adapter
	private ChannelTabAdapter mTabAdapter;
	
	// 频道排序：频道Adapter
	ChannelSortAdapter mChannelAdapter;
	
	// 频道排序：可添加Adapter
	private ChannelGridAdapter mAddAdapter;
	
	// 频道排序
	@Id(id = R.id.tv_channel_tip)
	private TextView mChannelTip;
	
	@Id(id = R.id.view_crouton)
	private FrameLayout mCrouton;
	
	// 频道排序：频道排序
	@Id(id = R.id.tv_sort_item)
	private TextView mSortView;
	
	// 频道排序：删除
	@Id(id = R.id.dv_sort_items)
	private DragGridView mEditGridView;
	
	// 频道排序：添加
	@Id(id = R.id.dv_add_items)
	private FullyGridView mAddGridView;
	
	/**
	 * 上一个页面
	 */
	private int lastPosition;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		// Fills every @Id field from the inflated view; the later lifecycle methods rely on these
		// fields being set.
		com.sina.wabei.annotation.util.ViewHelper.init(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The add-category icon opens or closes the edit panel; passing null means no page jump is
		// requested once the panel closes.
		view.findViewById(R.id.iv_add_category).setOnClickListener((v) -> toggleMenu(null));
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The panel's start position is set before channels load, so the panel is hidden even if
		// the channel data arrives late.
		setUpMenu();
		ArrayList<ChannelItem> channels = new ChannelItem().getLists(null, null, "sort ASC");
		if (null != channels && !channels.isEmpty()) {
			setChannelAdapter(channels);
		} else {
			// Success path: a recommended channel with id 0 is put first, then every item is
			// numbered by position and marked used, e.g. 5 fetched channels become 6 with sort 0
			// to 5.
			RxHttp.callItems("app_channel", ChannelItem.class, (o, front) -> {
				if (null != o) {
					o.add(0, new ChannelItem(0, "推荐", 0));
					int len = o.size();
					for (int i = 0; i < len; i++) {
						ChannelItem item = o.get(i);
						item.sort = i;
						item.is_use = 1;
					}
				}
				DbHelper.bindInsert(o);
				// If the response is null, setChannelAdapter returns at once and no tabs are
				// built.
				setChannelAdapter(o);
			}, (success, t) -> {
				// Failure path: channels are read from config/channel.json in the assets and
				// numbered the same way but without the extra recommended entry, stored, and then
				// shown from the callback.
				DbHelper.bindInsert(() -> {
					ArrayList<ChannelItem> channelsDefault = JsonUtils.fromJsonList(AssetUtil.read(App.getResources(), "config/channel.json"), ChannelItem.class);
					if (channelsDefault != null) {
						int len = channelsDefault.size();
						for (int i = 0; i < len; i++) {
							ChannelItem item = channelsDefault.get(i);
							item.sort = i;
							item.is_use = 1;
						}
					}
					return channelsDefault;
				}, (o) -> setChannelAdapter(o));
			});
		}
		mDebugView.setVisibility(App.isDebug() ? View.VISIBLE : View.GONE);
		mDebugView.setOnClickListener(v -> startActivity(new Intent(getActivity(), ShareSetConfigActivity.class)));
	}
	
	/**
	 * Rebuilds the pager, tabs and edit grids from scratch; a null list leaves everything as it
	 * was.
	 */
	private void setChannelAdapter(ArrayList<ChannelItem> channels) {
		if (null == channels) {
			return;
		}
		ArrayList<ChannelItem> tmp = new ArrayList<ChannelItem>(); 
		// 未使用的频道
		ArrayList<ChannelItem> sub = new ArrayList<ChannelItem>();
		final int count = channels.size();
		for (int i = 0; i < count; i++) {
			ChannelItem item = channels.get(i);
			// An is_use of 1 puts a channel on a tab; any other value puts it in the add grid.
			if (1 == item.is_use) {
				tmp.add(item);
			} else {
				sub.add(item);
			}
		}
		channels = tmp;
		// Fragment
		final int len = channels.size();
		NewsListFragment[] fragments = new NewsListFragment[len];
		for (int i = 0; i < len; i++) {
			ChannelItem item = channels.get(i);
			// Each page fragment is keyed by the channel id as a string plus the channel name.
			fragments[i] = NewsListFragment.newInstance(String.valueOf(item.id), item.name);
		}
		// Pager
		mPagerAdapter = new SimpleFragmentStatePagerAdapter(getChildFragmentManager(), fragments);
		mPager.setAdapter(mPagerAdapter);
		// Tab Title
		mTabAdapter = new ChannelTabAdapter(mPager, channels);
		mTabLayout.setUpWithAdapter(mTabAdapter);
		mTabLayout.setOnPageChangeListener(NewsFragment.this);
		// onPageSelected(0) is called directly after the delay so the first channel gets its load
		// event and the far pages get recycled.
		mTabLayout.postDelayed(() -> onPageSelected(0), DELAY_LOAD_TIME);
		// Edit 
		mEditGridView.setAdapter(mChannelAdapter = new ChannelSortAdapter(getActivity(), channels));
		mAddGridView.setAdapter(mAddAdapter = new ChannelGridAdapter(getActivity(), sub));
		mSortView.setOnClickListener(v -> {
			if (null != mChannelAdapter) {
				mSortStatus = !mSortStatus;
				mChannelAdapter.setSortMode(mSortStatus);
				mEditGridView.setDragEnable(mSortStatus);
				mSortView.setText(mSortStatus ? R.string.complete : R.string.channel_sort_delete);
				MenuPanel.showTip(mChannelTip, mSortStatus);
			}
		});
		mEditGridView.setOnItemClickListener((parent, view, position, id) -> {
			if (mSortStatus) {
				if (null != mAddAdapter) {
					// 至少保留4个频道
					if (4 < mChannelAdapter.getCount()) {
						ChannelItem item = mChannelAdapter.remove(position);
						item.is_use = 0;
						mAddAdapter.add(item);
					}
				} else {
					ToastUtil.show(R.string.data_init);
				}
			} else {
				// Outside sort mode, tapping a channel closes the panel and, through syncItems,
				// moves the pager to that channel.
				toggleMenu(mChannelAdapter.getItem(position));
			}
		});
		mEditGridView.setOnDragListener(new OnItemDragListener() {
			
			@Override
			public void onDrag(int oldPos, int newPos) {}
			
			@Override
			public void onComplete() {
				// A finished drag syncs right away, so the tabs reorder while the panel is still
				// open.
				syncItems(null);
			}
		});
		mAddGridView.setOnItemClickListener((parent, view, position, id) -> {
			// Moving a channel back from the add grid has no upper limit, unlike removal.
			ChannelItem item = mAddAdapter.remove(position);
			item.is_use = 1;
			mChannelAdapter.add(item);
		});
	}
	
	/**
	 * 设置菜单
	 */
	private void setUpMenu() {
		// 初始化位置
		MenuPanel.setUp(mEditPanel, (isOpen, previousMenuState) -> {
			// Puts the overlay and icon in their closed state. The isOpen flag picks the panel
			// style: when it is true the panel fades and starts hidden and transparent; otherwise
			// the panel slides and starts shifted up by its own height.
			ViewHelper.setAlpha(mViewBlock, 0f);
			mViewBlock.setVisibility(View.GONE);
			ViewHelper.setRotation(mAddCategory, 0f);
			if (isOpen) {
				mEditPanel.setVisibility(View.GONE);
				ViewHelper.setAlpha(mEditPanel, 0f);
			} else {
				ViewHelper.setTranslationY(mEditPanel, -mEditPanel.getHeight());
			}
		});
	}
	
	private void toggleMenu(ChannelItem item) {
		MenuPanel.toggle((isOpen, previousMenuState) -> {
			// A visible overlay means the panel is currently showing, so this call closes it.
			boolean open = (mViewBlock.getVisibility() == View.VISIBLE);
			// The icon turns to 180 degrees when opening and to 360 when closing.
			ViewPropertyAnimator.animate(mAddCategory).rotation(open ? 360f : 180f);
			BusProvider.post(new MenuStatusChangeEvent(!open));
			if (isOpen) {
				mViewBlock.setVisibility(View.VISIBLE);
				mEditPanel.setVisibility(View.VISIBLE);
				if (open) {
					ViewHelper.setAlpha(mViewBlock, 1f);
					ViewHelper.setAlpha(mEditPanel, 1f);
					ViewPropertyAnimator.animate(mViewBlock).alpha(0f).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mViewBlock.setVisibility(View.GONE);
						}
					});
					ViewHelper.setRotation(mAddCategory, 0f);
					ViewPropertyAnimator.animate(mEditPanel).alpha(0f).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Edits are applied only after the fade-out ends, so the tabs change
							// once the panel is hidden.
							mChannelAdapter.setSortMode(false);
							mEditPanel.setVisibility(View.GONE);
							syncItems(item);
						}
					});
				} else {
					ViewHelper.setAlpha(mViewBlock, 0f);
					ViewHelper.setAlpha(mEditPanel, 0f);
					ViewPropertyAnimator.animate(mViewBlock).alpha(1f).setListener(null);
					ViewPropertyAnimator.animate(mEditPanel).alpha(1f).setListener(null);
				}
			} else {
				mViewBlock.setVisibility(View.VISIBLE);
				if (open) {
					ViewHelper.setAlpha(mViewBlock, 1f);
					// Slide style: the panel moves up by its own height to close and back to 0 to
					// open.
					ViewPropertyAnimator.animate(mEditPanel).translationY(-mEditPanel.getHeight());
					ViewHelper.setRotation(mAddCategory, 0f);
					ViewPropertyAnimator.animate(mViewBlock).alpha(0f).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (null != mChannelAdapter) {
								mChannelAdapter.setSortMode(false);
								syncItems(item);
							}
							mViewBlock.setVisibility(View.GONE);
						}
					});
				} else {
					ViewHelper.setAlpha(mViewBlock, 0f);
					ViewPropertyAnimator.animate(mViewBlock).alpha(1f).setListener(null);
					ViewPropertyAnimator.animate(mEditPanel).translationY(0f).setListener(null);
				}
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	/**
	 * Holds the pending load notice so that switching pages quickly cancels the earlier one; only
	 * a page that stays selected for 300 ms posts a ListLoadEvent.
	 */
	private Runnable mNotifyAction;
	private static final int DELAY_LOAD_TIME = 300;
	
	@Override
	public void onPageSelected(int position) {
		if (null != mTabAdapter) {
			// 延迟通知列表加载
			if (!mTabAdapter.isEmpty()) {
				ChannelItem item = mTabAdapter.getItem(position);
				if (null != item) {
					if (null != mNotifyAction) {
						mTabLayout.removeCallbacks(mNotifyAction);
					}
					mTabLayout.postDelayed(mNotifyAction = () -> BusProvider.post(new ListLoadEvent(String.valueOf(item.id), item.name)), DELAY_LOAD_TIME);
				}
				lastPosition = position;
			}
		}
		if (null != mPagerAdapter) {
			// 释放不用的资源
			final int count = mPagerAdapter.getCount();
			for (int i = 0; i < count; i++) {
				NewsListFragment fragment = (NewsListFragment) mPagerAdapter.getItem(i);
				// Keeps the selected page and its two neighbours; at position 3, pages 2, 3 and 4
				// stay and every other fragment has recycler called.
				if (!(i + 1 == position || i == position || i - 1 == position)) {
					fragment.recycler();
				}
			}
			System.gc();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * 把变更的Item同步到各处
	 */
	public void syncItems(ChannelItem item) {
		// The sort grid's list is the edited order, and the tab adapter's list is what the pager
		// shows now.
		ArrayList<ChannelItem> channels = mChannelAdapter.getItems();
		ArrayList<ChannelItem> domTabItems = mTabAdapter.getItems();
		// With no change, the only work is jumping to the tapped channel, or to page 0 if it is
		// missing.
		if (!isChange(channels, domTabItems)) {
			// 没有变更
			if (null != item) {
				int index = channels.indexOf(item);
				mPager.setCurrentItem(index < 0 ? 0 : index);
			}
		} else {
			// 变更
			int curPage = mPager.getCurrentItem();
			// The current page's channel is looked up in the edited list; if it was removed, the
			// index is -1 and the pager falls back to page 0.
			ChannelItem curItem = mTabAdapter.getItem(curPage);
			// 当前页的item已被删除则跳到第一页
			int index = channels.indexOf(curItem);
			mPager.setCurrentItem(index < 0 ? 0 : index, false);
			ArrayList<ChannelItem> oldItems = mTabAdapter.getItems();
			// 重新排序
			final int len = channels.size();
			// Walks the edited list in order: a channel already present is moved from its old
			// position to i, and a new channel is inserted at i, in both adapters at once.
			for (int i = 0; i < len; i++) {
				ChannelItem obj = channels.get(i);
				int oldPos = oldItems.indexOf(obj);
				if (-1 != oldPos) {
					if (i != oldPos) {
						mTabAdapter.move(oldPos, i);
						mPagerAdapter.move(oldPos, i);
					}
				} else {
					mTabAdapter.add(i, obj);
					mPagerAdapter.add(i, obj);
				}
			}
			// 多的数据一律清空
			if (len < oldItems.size()) {
				mTabAdapter.truncate(len);
				mPagerAdapter.truncate(len);
			}
			// Item不存在则跳转到第一页
			if (null != item) {
				index = channels.indexOf(item);
			} else {
				index = channels.indexOf(curItem);
			}
			if (index < 0) {
				index = 0;
			}
			lastPosition = index;
			mTabAdapter.notifyChanged();
			mPagerAdapter.notifyDataSetChanged();
			// Called again so the new page gets its delayed load event and the far pages are
			// recycled.
			onPageSelected(index);
			
			// 保存到数据库中
			ArrayList<ChannelItem> subs = mAddAdapter.getItems();
			ArrayList<ChannelItem> addTabItem = new ArrayList<ChannelItem>();
			if (null != subs) {
				addTabItem.addAll(subs);
			}
			addTabItem.addAll(domTabItems);
			final int size = addTabItem.size();
			for (int i = 0; i < size; i++) {
				addTabItem.get(i).sort = i;
			}
			DbHelper.bindInsert(true, addTabItem);
		}
	}
	
	/**
	 * 比较前后两个List是否发生变更
	 */
	public boolean isChange(ArrayList<ChannelItem> oldList, ArrayList<ChannelItem> newList) {
		// Returns false if either list is null. A difference in size counts as a change; otherwise
		// items are compared pairwise with equals, so an order-only edit such as [A,B] against
		// [B,A] is caught at index 0.
		boolean isChange = false;
		if (null != oldList && null != newList) {
			// 如果有删除和添加的话，只要长度有变化就算
			final int len = oldList.size();
			if (len != newList.size()) {
				isChange = true;
			} else {
				// 如果只是修改顺序
				for (int i = 0; i < len; i++) {
					ChannelItem oldItem = oldList.get(i);
					ChannelItem item = newList.get(i);
					if (!oldItem.equals(item)) {
						isChange = true;
						break;
					}
				}
			}
		}
		return isChange;
	}
}

/*
 * Shows one column of articles in a pull-to-load-more list, fetched page by page from the
 * "article_list" request for the column id given to newInstance, with two native ad feeds mixed
 * in. Requests start only after a ListLoadEvent with a matching id sets isInit, because loadData
 * does nothing while isInit is false. Page 1 builds a new ArticleAdapter through setAdapter, and
 * later pages are appended and advance mLastPage. Ads from fetchAd and loadTencent are kept in
 * mNativeResponse and nativeItemADs. They are inserted when they arrive if the list already has
 * items, and again after each page loads.
 */
package com.sina.wabei.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mobad.feeds.a_2;
import com.baidu.mobad.feeds.d;
import com.baidu.mobad.feeds.g;
import com.baidu.mobad.feeds.h;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.ad.AdUtils;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.ListLoadEvent;
import com.sina.wabei.event.StartDownEvent;
import com.sina.wabei.list.ArticleAdapter;
import com.sina.wabei.model.Article;
import com.sina.wabei.preference.a.PageInfo;
import com.sina.wabei.preference.preference.ConfigManager;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.ArticleDetailActivity;
import com.sina.wabei.ui.ArticleDetailFragment;
import com.sina.wabei.ui.MyFragment;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.util.ListHttpAction;
import com.sina.wabei.util.Logger;
import com.sina.wabei.util.NoticeUtil;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.ShareUtil;
import com.sina.wabei.util.AdSize;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.guide.GuideManager;
import com.sina.wabei.widget.listview.PullToRefreshListView;
import com.sina.wabei.widget.listview.Mode;
import com.sina.wabei.widget.listview.OnRefreshListener2;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;

/**
 * 首页文章列表
 */
public class NewsListFragment extends MyFragment implements
		OnRefreshListener2<ListView> {

	/**
	 * Column id of the home column; it picks the home ad place in fetchAd and the value 2 instead
	 * of 3 as the first ShareUtil.reportClick argument.
	 */
	private static final String HOME_ACTION = "0";
	/**
	 * Number of ads asked for per load, used by both fetchAd's request and nativeAD.loadAD.
	 */
	private static final int LOAD_AD_COUNT = 15;
	/**
	 * Only this page counts as a fresh load (type 0) in loadData, which replaces the whole
	 * adapter.
	 */
	private static final int START_PAGE = 1;

	@Id(id = R.id.lv_home_list)
	private PullToRefreshListView mListView;
	@Id(id = R.id.fv_frame)
	private FrameView mFrameView;

	/** 已加载的最后页码 */
	private int mLastPage = START_PAGE;
	/**
	 * Null until page 1 arrives and again after onDestroyView or recycler; every ad callback
	 * checks it before inserting.
	 */
	ArticleAdapter mAdapter;
	private View mCacheView;
	private String action;
	private Runnable mAdAction;
	/**
	 * Set only by a matching ListLoadEvent; loadData refuses to request while it is false.
	 */
	private boolean isInit;
	/**
	 * Holds the latest non-empty ad batch from onNativeLoad, replacing the previous one; onDestroy
	 * clears and nulls it.
	 */
	LinkedList<d> mNativeResponse;
	private NativeAD nativeAD;
	/**
	 * Same role as mNativeResponse for the batches passed to onADLoaded.
	 */
	LinkedList<NativeADDataRef> nativeItemADs;
	String mName;

	/**
	 * onCreate reads these back: action is the column id matched against ListLoadEvent.id and sent
	 * with each request, and name is used for logs, ad placement and page tracking.
	 */
	public static NewsListFragment newInstance(String action, String name) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putString("action", action);
		args.putString("name", name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			action = args.getString("action");
			mName = args.getString("name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mCacheView == null) {
			View v = inflater.inflate(R.layout.fragment_refreshlist, container,
					false);
			// Binds the @Id-annotated fields, such as mListView and mFrameView, to views inside v.
			ViewHelper.init(this, v);
			mCacheView = v;
		}
		return mCacheView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers the @Subscribe methods below; onDestroyView unregisters, so a recreated view
		// registers again here.
		BusProvider.regist(this);
		mNativeResponse = new LinkedList<d>();
		nativeItemADs = new LinkedList<NativeADDataRef>();
		// Only pull-from-end is set, which drives onPullUpToRefresh to load mLastPage + 1.
		mListView.setMode(Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setDividerHeight(0);

		mFrameView.setEmptyInfo(R.string.empty_article_info);
		// Tapping the empty view restarts from page 1, though loadData still waits for isInit.
		mFrameView.setEmptyListener((v) -> {
			mFrameView.setProgressShown(true);
			mLastPage = START_PAGE;
			loadData(START_PAGE);
		});

		// 没有缓存或列表为空时重新加载
		if (mCacheView == null || mAdapter == null || mAdapter.isEmpty()) {
			// Clearing isInit makes the loadData call below return at once after showing progress;
			// the real first load waits for OnListLoadEvent.
			isInit = false;
			mFrameView.setProgressShown(true);
			mLastPage = START_PAGE;
			loadData(START_PAGE);
		}
		// Both ad feeds are requested on each onActivityCreated, even when the cached list is
		// reused.
		fetchAd(getActivity());
		loadTencent();
	}

	public void fetchAd(Activity activity) {
		if (getActivity() != null) {
			// The column id decides the ad place string: the home column gets one, every other
			// column the other.
			String appsid = HOME_ACTION.equals(action) ? "BAIDU_AD_PLACE_HOME"
					: "BAIDU_AD_PLACE_OTHER";
			a_2 ad = new a_2(activity, appsid,
					new com.baidu.mobad.feeds.b() {

						@Override
						public void onNativeLoad(List<d> list) {
							// A null or empty result leaves earlier ads in place; a non-empty one
							// replaces them all.
							if (list != null && !list.isEmpty()) {
								if (mNativeResponse != null) {
									mNativeResponse.clear();
								} else {
									mNativeResponse = new LinkedList<d>();
								}
								mNativeResponse.addAll(list);
								Logger.d("分栏:" + mName + " 获取"
										+ list.size() + " 条广告");
								Logger.d(NewsListFragment.this, "分栏:" + mName + " 获取"
										+ list.size() + " 条广告");
								// If items are already showing, the new ads are placed now;
								// otherwise loadData's callback places them after the next page
								// arrives.
								if (mAdapter != null && !mAdapter.isEmpty()) {
									AdUtils.addBaiduItem(mNativeResponse, mName,
											(index, ad) -> {
												if (mAdapter != null) {
													// isADExist is called with 1 here and 2 in
													// loadTencent, and the ad is inserted at index only
													// when it reports false.
													AdUtils.isADExist(
															mAdapter.getItems(),
															1,
															(isExist) -> {
																if (!(Boolean) isExist) {
																	mAdapter.insert(
																			index,
																			new Article(
																					(d) ad));
																}
															});

												}
											});
								}

							}
						}

						@Override
						public void onNativeFail(com.baidu.mobad.feeds.c error) {
						}
					});

			g ps = new g().a("金融,微信,健康").a(AdSize.width(1.0F)).b(AdSize.height(1.0F))
					.d(LOAD_AD_COUNT).c(3).a(EnumSet.of(h.TITLE, h.DESC,
							h.ICON_IMAGE, h.MAIN_IMAGE)).a(true);
			ad.a(ps.a());
		}

	}


	private void loadTencent() {
		if (getActivity() != null) {
			// nativeAD is built once and reused, so later calls only request a new batch;
			// onDestroy nulls it.
			if (nativeAD == null) {
				nativeAD = new NativeAD(App.getContext(), "GDT_APP_ID",
						"GDT_POS_ID", new NativeAD.NativeAdListener() {

							@Override
							public void onADStatusChanged(NativeADDataRef ref) {
							}

							@Override
							public void onNoAD(int errorCode) {
								Logger.d("信息流:广点通本地加载失败:" + errorCode);
							}

							@Override
							public void onADLoaded(List<NativeADDataRef> list) {
								if (list != null && list.size() > 0) {
									if (nativeItemADs != null) {
										nativeItemADs.clear();
									} else {
										nativeItemADs = new LinkedList<NativeADDataRef>();
									}
									nativeItemADs.addAll(list);
									Logger.d("分栏:" + mName + " 获取"
											+ list.size() + " 条广告");
									Logger.d(NewsListFragment.this, "分栏:" + mName + " 获取"
											+ list.size() + " 条广告");
									// Same placement rule as in fetchAd, using
									// AdUtils.addTencentItem and the value 2 for isADExist.
									if (mAdapter != null && !mAdapter.isEmpty()) {
										AdUtils.addTencentItem(nativeItemADs, mName,
												(index, ad) -> {
													if (mAdapter != null) {
														AdUtils.isADExist(
																mAdapter.getItems(),
																2,
																(isExist) -> {
																	if (!(Boolean) isExist) {
																		mAdapter.insert(
																				index,
																				new Article(
																						(NativeADDataRef) ad));
																	}
																});

													}
												});
									}
								} else {
									Logger.d("信息流:广点通没有获取到信息");
								}
							}
						});
			}
			nativeAD.loadAD(LOAD_AD_COUNT);
		}

	}

	/**
	 * Page 1 becomes type 0 (full-screen progress, new adapter); any other page becomes type 1
	 * (footer progress, items appended). It needs an activity, a non-empty action and isInit.
	 * Example: with mLastPage 3, a pull-up calls loadData(4); on success the items are appended
	 * and mLastPage becomes 4.
	 */
	private void loadData(int page) {
		Logger.d("activity:" + (getActivity() == null) + " action:" + action
				+ " init:" + isInit);
		if (getActivity() != null && !TextUtils.isEmpty(action) && isInit) {
			int type = page == START_PAGE ? 0 : 1;

			if (type == 0) {
				mFrameView.setProgressShown(true);
			} else if (type == 1) {
				mListView.setFooterShown(true);
			}

			RxHttp.callItems(this, "article_list", Article.class,
					(ArrayList<Article> objs, Boolean isLocal) -> {
						// recycler() may have dropped the adapter that a later page was meant for.
						if (type != 0 && mAdapter == null) {
							return;
						}
						switch (type) {
						case 0:
							setAdapter(objs);
							break;
						case 1:
							mAdapter.addItems(objs);
							// mLastPage moves only after a later page arrives, so a failed pull
							// asks for the same page next time.
							mLastPage++;
							break;
						case 2:
							mListView.postDelayed(() -> {
								mAdapter.addFirst(objs);
								NoticeUtil.show(
										getActivity(),
										App.a(R.string.app_update_value,
												objs.size()), R.id.fv_frame);
							}, 500);
							break;
						}

						// add baidu ad
						int offset = mAdapter.getCount() - objs.size();
						// offset is the item count before this page, so AdUtils indexes count from
						// the new page's start. Example: 20 items shown and 10 arrive, so the
						// count is 30 and offset is 20; index 3 lands at position 23. For page 1
						// offset is 0.
						AdUtils.addBaiduItem(mNativeResponse, mName,
								(index, ad) -> {
									if (mAdapter != null) {
										int pos = offset + index;
										// A null item at pos skips that ad.
										Article ar = (Article) mAdapter.getItem(pos);
										if (ar != null)
											mAdapter.insert(pos, new Article(
													(d) ad));
									}
								});
						// add tencent ad
						AdUtils.addTencentItem(nativeItemADs, mName, (index,ad) -> {
							if (mAdapter != null) {
								int pos = offset + index;
								Article ar = (Article) mAdapter.getItem(pos);
								if (ar != null)
									mAdapter.insert(pos, new Article((NativeADDataRef) ad));
							}
						});
						// Ends the footer loading state once the page and its ads are in place.
						mListView.onRefreshComplete();
					}, new ListHttpAction(mListView, mFrameView, type,
							() -> {
								// ListHttpAction gets this retry, which asks for the same page
								// again.
								loadData(page);
							}), action, page);

		}
	}

	@Override
	public void onPullUpToRefresh(com.sina.wabei.widget.listview.PullToRefreshBase<ListView> refreshView) {
		Logger.i("首页下载刷新调用,当前页数:" + mLastPage);
		// Asks for the page after the last one loaded.
		loadData(mLastPage + 1);
	}

	@Override
	public void onPullDownToRefresh(com.sina.wabei.widget.listview.PullToRefreshBase<ListView> refreshView) {
	}

	@SuppressWarnings("unchecked")
	private void setAdapter(ArrayList<Article> data) {
		if (getActivity() != null) {
			// Each page-1 load replaces the adapter, so ads in the old one are gone until
			// loadData's callback places them again.
			mAdapter = new ArticleAdapter(getActivity(), data,
					mListView.getRefreshableView(), action);

			mListView.setAdapter(mAdapter);
			// The guide is shown 500 ms after the adapter is attached.
			mListView.postDelayed(() -> {
				GuideManager.get().show(NewsListFragment.this,getActivity());
			}, 500);

			mAdapter.setOnItemClickListener((view, article) -> {
				// Items with a special_id get no click handling here.
				if (TextUtils.isEmpty(article.special_id)) {
					// item_type 2 forwards the click to nativeResponse and item_type 9 to
					// tencentResponse; the first ShareUtil.reportClick argument is 2 for the home column and 3 for
					// the others.
					if (2 == article.item_type) {
						if (article.nativeResponse != null) {
							article.nativeResponse.b(view);
							ShareUtil.reportClick(HOME_ACTION.equals(action) ? 2 : 3,
									"click", 2, 0);
						}
					} else if (9 == article.item_type) {
						if (article.tencentResponse != null) {
							article.tencentResponse
									.onClicked(view);
							ShareUtil.reportClick(HOME_ACTION.equals(action) ? 2 : 3,
									"click", 3, 0);
						}
					} else if (0 == article.article_type
							|| 2 == article.article_type) {
						// Article types 0 and 2 open in ArticleDetailActivity with the click time
						// and the article, tagged with this column id as catid; without a url a
						// toast reports a link error.
						if (!TextUtils.isEmpty(article.url)) {
							Bundle bundle = new Bundle();
							article.catid = action;
							bundle.putLong("time", System.currentTimeMillis());
							bundle.putParcelable("item", article);
							ArticleDetailActivity.toActivity(this,
									getActivity(), ArticleDetailFragment.class,
									bundle);
						} else {
							ToastUtil.show(App.a(R.string.article_link_error));
						}
					} else {
						// Any other article type opens its url in WebViewActivity and reports the
						// click with its ad_id.
						WebViewActivity.toWebViewActivity(getActivity(),
								article.title, article.url);
						ShareUtil.reportClick(HOME_ACTION.equals(action) ? 2 : 3,
								"click", 1, article.ad_id);
					}
				}
			});
			mFrameView.setContainerShown(true);
		}
	}

	@Override
	public void onDestroy() {
		// Ad callbacks that arrive after this recreate the lists, since they check for null first.
		nativeAD = null;
		if (mNativeResponse != null) {
			mNativeResponse.clear();
		}
		mNativeResponse = null;
		if (nativeItemADs != null) {
			nativeItemADs.clear();
		}
		nativeItemADs = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Undoes the bus registration and drops the adapter but keeps mCacheView, so the next
		// onCreateView reuses the view and onActivityCreated, finding mAdapter null, waits for a
		// new ListLoadEvent.
		BusProvider.unregist(this);
		removeCallbacks(mAdAction);
		if (mAdapter != null) {
			mAdapter.release();
			mAdapter.clear();
			mAdapter = null;
		}
		super.onDestroyView();
	}

	/**
	 * Removes each given runnable from mListView's queue, and does nothing if mListView was never
	 * bound.
	 */
	private void removeCallbacks(Runnable... r) {
		if (mListView != null) {
			Logger.d("移除事件体" + mName + " 时间:"
					+ System.currentTimeMillis());
			if (r != null) {
				for (int i = 0; i < r.length; i++) {
					mListView.removeCallbacks(r[i]);
				}
			}
		}
	}

	@Subscribe
	public void OnListLoadEvent(ListLoadEvent event) {
		// Only events whose id equals this column's action count, and only the first one until
		// onActivityCreated or recycler clears isInit again.
		if (!TextUtils.isEmpty(action) && action.equals(event.id)) {
			String name = event.name;
			if (!isInit) {
				Logger.d("初始化列表:" + name);
				isInit = true;
				mLastPage = START_PAGE;
				loadData(START_PAGE);
			}
		}
	}

	/**
	 * Resets the fragment so the next onCreateView inflates a new view and the next matching
	 * ListLoadEvent reloads from page 1.
	 */
	public void recycler() {
		isInit = false;
		mCacheView = null;
		if (mAdapter != null) {
			mAdapter.release();
			mAdapter.clear();
			mAdapter = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ConfigManager.get().uiInfo(this, new Action1<PageInfo>() {
			@Override
			public void call(PageInfo info) {
				// Page tracking runs only when info.isFragment is set, mirroring onPause so every start has
				// a matching end.
				if (info != null && info.isFragment) {
					MobclickAgent.onPageStart(mName);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		ConfigManager.get().uiInfo(this, new Action1<PageInfo>() {
			@Override
			public void call(PageInfo info) {
				if (info != null && info.isFragment) {
					MobclickAgent.onPageEnd(mName);
				}
			}
		});
	}
	
	@Subscribe
	public void onStartDownEvent(StartDownEvent evt) {
		// A StartDownEvent does nothing until an adapter exists.
		if (mAdapter != null) {
			// The list is redrawn only when mAdapter.hasAds() reports true.
			if (mAdapter.hasAds()) {
				Logger.d("通知刷新下载列表");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}

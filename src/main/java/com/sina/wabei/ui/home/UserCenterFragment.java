/*
 * Shows the signed-in user's account page. It has a balance that counts up, income and invite
 * totals, a message badge, a rotating notice strip and a grid of menu entries that open other
 * screens or post page-switch events. onViewCreated wires the clicks, asks the wall ad config
 * which alternate menu entries to show and calls refreshUserInfo, which shows the user info with
 * animation. That animated pass fetches get_user_info from the server and shows the result again
 * without animation. Notices come from notify_list, are cached as JSON under preference key 51 and
 * rotate through a CountDownTimer kept in timer, which is cancelled when replaced and in
 * onDestroy.
 */
package com.sina.wabei.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nineoldandroids.animation.ValueAnimator;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.a.UserInfoPage;
import com.sina.wabei.ad.AdConfigNew;
import com.sina.wabei.ad.AdUtils;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.event.AppUpdateEvent;
import com.sina.wabei.event.InitUserEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.model.AppMessage;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.HttpResponse;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.ui.BaiduWallActivity;
import com.sina.wabei.ui.HighPriceTaskActivity;
import com.sina.wabei.ui.InviteFriendActivity;
import com.sina.wabei.ui.MessageActivity;
import com.sina.wabei.ui.MessageDetailActivity;
import com.sina.wabei.ui.MyFragment;
import com.sina.wabei.ui.RedPacketActivity;
import com.sina.wabei.ui.SettingActivity;
import com.sina.wabei.ui.TotalIncomeActivity;
import com.sina.wabei.ui.TotalInviteActivity;
import com.sina.wabei.ui.UserWithdrawActivity;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.ui.WithdrawalsActivity;
import com.sina.wabei.ui.user.LoginActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.CycleList;
import com.sina.wabei.util.SpanUtil;
import com.sina.wabei.util.DensityUtil;
import com.sina.wabei.util.StatusBarUtil;
import com.sina.wabei.widget.BadgerImageView;
import com.sina.wabei.widget.BadgerTextView;
import com.sina.wabei.widget.CenterTextView;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserCenterFragment extends MyFragment implements ViewSwitcher.ViewFactory,UserInfoPage {

    /**
     * The badge is turned on when notice_point plus notifi_point is above zero and turned off when
     * the icon is tapped.
     */
    @Id(id = R.id.iv_message)
    private BadgerImageView badgerMessage;
    @Id(id = R.id.ll_income)
    private LinearLayout ll_income;
    @Id(id = R.id.ll_message)
    View messageLayout;
    @Id(id=R.id.tv_gold_value)
    private TextView mGold;
    @Id(id = R.id.iv_update)
    private View updateFlag;
    /**
     * Opens the wall screen and is visible only when the wall ad config says showWall; otherwise
     * menu9 takes its place.
     */
    @Id(id = R.id.tv_menu3)
    private BadgerTextView menu3;
    @Id(id = R.id.tv_menu9)
    private CenterTextView menu9;
    /**
     * Alternates with menu7: only one of the two is visible, chosen by showHighPrice in the ad
     * config.
     */
    @Id(id = R.id.tv_menu10)
    private CenterTextView menu10;
    @Id(id = R.id.tv_menu7)
    private CenterTextView menu7;
    @Id(id = R.id.ts_message)
    TextSwitcher messageSwitcher;//消息轮播
    /**
     * Stays null until a notice list with other than one entry arrives; each new list cancels the
     * previous timer.
     */
    private CountDownTimer timer; // 倒计时滚动多行
    /** The count-up of the balance now shown; user info shown later stops the older one. */
    private ValueAnimator goldAnimator;
    /**
     * Static, so the notify_list retry count is shared by every instance of this fragment; a retry
     * is made only while it is at most 2.
     */
    private static int msgRetryTimes = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Runs before onViewCreated, which uses the @Id fields directly because nothing else in
        // this class assigns them.
        ViewHelper.init(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The badge is cleared locally here; the next initUserInfo sets it again from the user's
        // point counts.
        badgerMessage.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MessageActivity.class));
            badgerMessage.setBadgerEnable(false);
        });

        view.findViewById(R.id.iv_setting).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        });

        view.findViewById(R.id.tv_menu1).setOnClickListener(v -> {
            BusProvider.post(new SelectPageEvent(1));//发布页面切换广播
        });
        view.findViewById(R.id.tv_menu2).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), InviteFriendActivity.class));
        });
        menu3.setOnClickListener(v -> {
            menu3.setBadgerEnable(false);
            startActivity(new Intent(getActivity(), BaiduWallActivity.class));
        });
        menu9.setOnClickListener(v -> {
            BusProvider.post(new SelectPageEvent(2));//发布页面切换广播
        });
        view.findViewById(R.id.tv_menu4).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), RedPacketActivity.class));
        });
        view.findViewById(R.id.tv_menu5).setOnClickListener(v -> {
            // The title comes from a string resource and the URL is fixed.
            WebViewActivity.toWebViewActivity(getActivity(), App.a(R.string.new_school, new Object[0]), "http://www.app.example/user/novice_wb");
        });
        view.findViewById(R.id.tv_menu6).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), WithdrawalsActivity.class));
        });
        view.findViewById(R.id.tv_menu7).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), UserWithdrawActivity.class));
        });
        view.findViewById(R.id.tv_menu8).setOnClickListener(v -> {
            WebViewActivity.toWebViewActivity(getActivity(), App.a(R.string.user_sort, new Object[0]), "http://www.app.example/user/toplist");
        });
        view.findViewById(R.id.tv_menu10).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),HighPriceTaskActivity.class));
        });
        /// 获取最新用户信息
        refreshUserInfo();
        // If adConfig is null, both checks fail, so menu9 and menu7 are shown and the wall and
        // high-price entries stay hidden.
        AdUtils.loadAd(AdUtils.AdType.WALL,(obj)->{
            AdConfigNew adConfig=(AdConfigNew)obj;
            if(adConfig!=null&&adConfig.showWall()){
                menu3.setVisibility(View.VISIBLE);
                menu9.setVisibility(View.GONE);
            }else{
                menu3.setVisibility(View.GONE);
                menu9.setVisibility(View.VISIBLE);
            }
            if(adConfig!=null&&adConfig.showHighPrice()){
                menu10.setVisibility(View.VISIBLE);
                menu7.setVisibility(View.GONE);
            }else{
                menu10.setVisibility(View.GONE);
                menu7.setVisibility(View.VISIBLE);
            }
        });
        // The cast truncates a fractional pixel size, so for example 60.7 px becomes 60.
        int toolbarHeight= (int) App.getContext().getResources().getDimension(R.dimen.user_center_header_padding);
        // When StatusBarUtil.getHeight returns more than zero, half of it is taken from both the top and bottom
        // padding. For example, 60 px and 24 px give 48 px on each side.
        if(StatusBarUtil.getHeight(getActivity())>0){
            int statusHeight=StatusBarUtil.getHeight(getActivity());
            ll_income.setPadding(0, toolbarHeight-statusHeight/2, 0, toolbarHeight-statusHeight/2);
        }else{
            ll_income.setPadding(0, toolbarHeight, 0, toolbarHeight);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setFactory must come before setCurrentText, because the TextSwitcher builds its two
        // child TextViews through makeView.
        messageSwitcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        messageSwitcher.setInAnimation(in);
        messageSwitcher.setOutAnimation(out);
        // This placeholder shows until loadNotifyMsgData delivers notices, and again if neither
        // the server nor the cache has any.
        messageSwitcher.setCurrentText(App.a(R.string.no_message_item, new Object[0]));
        loadNotifyMsgData(); // 加载通知到消息轮播

    }

    /**
     * @param showAnimation 是否显示冷值动画
     */
    private void initUserInfo(UserInfo userInfo, boolean showAnimation) {
        // Async user-info callbacks can arrive after the fragment is detached, and then nothing is
        // drawn.
        if(getActivity()==null)return;
        View view = getView();
        TextView userName = (TextView) view.findViewById(R.id.tv_user_name);
        userName.setText(App.a(R.string.user_info, userInfo.userid));
        // For example, 0 notices plus 3 notifications gives 3, which turns the badge on.
        if ((userInfo.notice_point + userInfo.notifi_point) > 0) {
            badgerMessage.setBadgerEnable(true);
        } else {
            badgerMessage.setBadgerEnable(false);
        }

        // Always shows two decimals, so 12.5 is shown as 12.50.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (showAnimation) {
            float gold = userInfo.money;
            // Counts up from 0 to userInfo.money.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, gold);
            // goldAnimator is set before start so that the update listener can tell whether this
            // animator is still the latest one.
            goldAnimator = valueAnimator;
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                // A later initUserInfo replaces goldAnimator, and the non-animated pass sets it to
                // null. After that, this count-up stops writing, so it cannot overwrite the server
                // value that has already been set.
                if (animation != goldAnimator) return;
                // The animated value is turned back into a Float through its string form before
                // formatting.
                Float valueStr = Float.valueOf(animation.getAnimatedValue().toString());
                mGold.setText(App.a(R.string.cold_value, decimalFormat.format(valueStr)));
            });
            valueAnimator.start();
        } else {
            goldAnimator = null;
            mGold.setText(App.a(R.string.cold_value, decimalFormat.format(userInfo.money)));
        }

        int color = App.getColor(R.color.holo_red_light);
        TextView textView = (TextView) view.findViewById(R.id.tv_total_cold);
        textView.setText(App.a(R.string.user_total_cold, userInfo.total_money));
        SpanUtil.highlight(textView, color, userInfo.total_money);
        // Listeners are set again on each call, and each one replaces the previous one.
        textView.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), TotalIncomeActivity.class));
        });
        textView = (TextView) view.findViewById(R.id.tv_invite_cold);
        textView.setText(App.a(R.string.user_invite_cold, userInfo.invite_money));
        SpanUtil.highlight(textView, color, userInfo.invite_money);
        textView.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), TotalInviteActivity.class));
        });

        /// 更新用户信息
        if (showAnimation) {
            // Only the animated pass asks the server. Its result is shown with showAnimation
            // false, so the refresh cannot start itself again. An empty itemValue leaves the shown
            // info as it is.
            RxHttp.call(null, "get_user_info", (response) -> {
                HttpResponse httpResponse = (HttpResponse) response;
                String json = httpResponse.itemValue;
                if (!TextUtils.isEmpty(json)) {
                    App.clearUser();
                    // Store the fresh JSON under key 15 before App.getUserInfo reads user info again.
                    Preference.setString(15, json);
                    App.getUserInfo((userInfo1) -> {
                        initUserInfo((UserInfo) userInfo1, false);
                    }, () -> {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    });
                }
            });
        }
        // Preference key 18 decides the update dot on every refresh, so it can hide a dot that
        // onAppUpdateEvent showed earlier.
        updateFlag.setVisibility(Preference.getBoolean(18) ? View.VISIBLE : View.GONE); //更新显示red dot
    }

    /**
     * 获取通知消息并加入到ViewSwitcher
     */
    public void loadNotifyMsgData() {
        // On success, the list is shown and also stored as JSON under key 51, which the failure
        // path reads back.
        RxHttp.callItems(this, "notify_list", AppMessage.class, (list, response) -> {
            ArrayList<AppMessage> appMessageList = (ArrayList<AppMessage>) list;
            resolveNotifyMsg(appMessageList);
            Preference.setString(51, JsonUtils.toJson(appMessageList));
        }, (isSuccess, error) -> {
            // The counter starts at 0 and increases after each retry, so a failure with a code
            // other than 200001 is retried at counts 0, 1 and 2. Any other outcome, including code
            // 200001, falls back to the cache.
            if (!isSuccess && error.code != 200001 && msgRetryTimes <= 2) {
                loadNotifyMsgData();
                msgRetryTimes++;
            } else {
                String messageCacheList = Preference.getString(51);
                ArrayList<AppMessage> appMessageList = JsonUtils.fromJsonList(messageCacheList, AppMessage.class);
                // The cache is used only when it holds at least one message; an empty or
                // unreadable cache brings back the placeholder.
                if (!TextUtils.isEmpty(messageCacheList) && appMessageList != null && appMessageList.size() != 0) {
                    resolveNotifyMsg(appMessageList);
                } else {
                    messageSwitcher.setCurrentText(App.a(R.string.no_message_item, new Object[0]));
                }
            }
        }, 2, 1);
    }

    /**
     * 轮播显示消息通知
     */
    private void resolveNotifyMsg(final ArrayList<AppMessage> appMessageList) {
        // Cancel any earlier timer first; otherwise two timers would rotate the same switcher, or
        // an old one would replace a single message.
        if (timer != null) timer.cancel();
        // A single message is shown once with its click target and needs no timer. An empty list
        // goes to the timer branch, where each tick returns early because loopList is empty.
        if (appMessageList.size() == 1) {
            final AppMessage appMessage = appMessageList.get(0);
            if (appMessage != null) {
                messageSwitcher.setText(Html.fromHtml(TextUtils.isEmpty(appMessage.title) ? App.a(R.string.non, new Object[0]) : appMessage.title));
                messageLayout.setOnClickListener((v) -> {
                    Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                    intent.putExtra("item", appMessage);
                    startActivity(intent);
                });
            }

        } else {
            final CycleList<AppMessage> loopList = new CycleList<>();
            loopList.addAll(appMessageList);
            // With Integer.MAX_VALUE ms in total (about 24.8 days) and a 20,000 ms interval, a
            // notice changes every 20 seconds for as long as the fragment lives.
            timer = new CountDownTimer(Integer.MAX_VALUE, 20 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick that finds the fragment detached or the window without focus returns
                    // before next(), so no entry is skipped while the page is hidden.
                    if (UserCenterFragment.this.getActivity() == null || !UserCenterFragment.this.getActivity().hasWindowFocus() || loopList.size() <= 0)
                        return;
                    final AppMessage appMessage = loopList.next();
                    if (appMessage != null) {
                        messageSwitcher.setText(Html.fromHtml(TextUtils.isEmpty(appMessage.title) ? App.a(R.string.non, new Object[0]) : appMessage.title));
                        // The click target is replaced on each tick, so a tap opens the message
                        // that is currently shown.
                        messageLayout.setOnClickListener((v) -> {
                            Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                            intent.putExtra("item", appMessage);
                            startActivity(intent);
                        });
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            timer.start();
        }
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getActivity());
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        t.setTextColor(App.getColor(R.color.text_color));
        int v = DensityUtil.dip2px(getActivity(), 12f);
        t.setPadding(0, v, 0, v);
        t.setSingleLine();
        return t;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks from reaching a destroyed fragment, because the anonymous
        // timer keeps a reference to it.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Otto calls these handlers only while this object is registered on the bus.
     */
    @Subscribe
    public void onAppUpdateEvent(AppUpdateEvent event) {
        updateFlag.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onInitUserEvent(InitUserEvent event) {
        // An InitUserEvent reloads both the user info and the notices.
        refreshUserInfo();
    }

    @Override
    public void refreshUserInfo() {
        App.getUserInfo((userInfo) -> {
            initUserInfo((UserInfo) userInfo, true);
        }, () -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        });
        // onActivityCreated also calls loadNotifyMsgData, so the first display requests
        // notify_list twice. resolveNotifyMsg cancels the earlier timer, so only the latest list
        // rotates.
        loadNotifyMsgData();
    }

}

/*
 * Lets the user request a cash withdrawal by picking an amount tier and entering a payee name and
 * account, both prefilled from saved preferences. Tiers come from a stored JSON list of two-number
 * pairs: the first value is the title and the amount sent to the server, the second is the balance
 * the tier needs. The tier grid, its selection listener and the submit button are wired only after
 * App.getUserInfo delivers the balance. On submit, synchronous observables validate every field,
 * and withDraw runs only when all checks pass.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.ErrorCode$Builder;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.StringUtil;
import com.sina.wabei.util.SpanUtil;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.widget.CardTextView;
import com.sina.wabei.widget.FixedGridLayout;

import java.util.ArrayList;

import rx.android.widget.WidgetObservable;

@TitleBarActivity.ToolBar(title = R.string.pay_withdrawals)
public class WithdrawalsByPayActivity extends TitleBarActivity {

    /**
     * Shown while the request runs and dismissed in both callbacks and in onDestroy.
     */
    private MyProgressDialog dialog;

    @Id(id = R.id.et_name_editor)
    private EditText mNameEditor;
    @Id(id = R.id.et_account1_editor)
    private EditText mAccount1Editor;
    @Id(id = R.id.et_account2_editor)
    private EditText mAccount2Editor;
    @Id(id = R.id.ll_account2)
    private LinearLayout mAccount2Layout;

    @Id(id = R.id.tl_cold)
    private FixedGridLayout mTabLayout;
    @Id(id = R.id.tv_ok)
    private CardTextView mOk;

    /**
     * Index of the selected tier in alipayList, written only by the grid listener; it starts at 0,
     * so submitting without a selection uses the first tier.
     */
    private int position;

    @Id(id = R.id.tv_withdrawals_des)
    private TextView withdrawalsDes;

    /**
     * Each element is a pair: the title or server amount first, then the balance required.
     */
    private ArrayList<float[]> alipayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_withdrawals);
        // The @Id fields are read right after this call, so it must follow setContentView and come
        // before any view access.
        ViewHelper.init(this);

        dialog = new MyProgressDialog(this, R.string.commiting);

        mNameEditor.setText(Preference.getString(24));
        // An empty saved account leaves the confirmation row visible, so a first-time user must
        // type the account twice.
        final String ALIPAY_ACCOUNT = Preference.getString(25);
        if (TextUtils.isEmpty(ALIPAY_ACCOUNT)) {
            mAccount2Layout.setVisibility(View.VISIBLE);
        } else {
            mAccount1Editor.setText(ALIPAY_ACCOUNT);
            mAccount2Layout.setVisibility(View.GONE);
        }

        withdrawalsDes.setText(Html.fromHtml(Preference.getString(46, "")));

        // The fallback JSON holds four pairs; only the first differs between its two values (10
        // shown, 11 required).
        String alipayJson = Preference.getString(42, "[[\"10\",\"11\"],[\"20\",\"20\"],[\"50\",\"50\"],[\"100\",\"100\"]]");
        alipayList = JsonUtils.fromJsonList(alipayJson, float[].class);
        // A parsed list with fewer than three tiers is discarded for the default, so a stored list
        // of two pairs still yields four cells.
        if (alipayList == null || alipayList.isEmpty() || 3 > alipayList.size()) {
            alipayList = new ArrayList<>();
            alipayList.addAll(JsonUtils.fromJsonList("[[\"10\",\"11\"],[\"20\",\"20\"],[\"50\",\"50\"],[\"100\",\"100\"]]", float[].class));
        }

        // The confirmation field is only needed when the account differs from the saved one
        WidgetObservable.text(mAccount1Editor)
                .map(event -> mAccount1Editor.getText().toString())
                .subscribe(account1 -> {
                    // The comparison uses the account captured when the screen opened, so typing
                    // the saved account back in hides the confirmation row again.
                    if (TextUtils.isEmpty(ALIPAY_ACCOUNT) || !StringUtil.isEqual(ALIPAY_ACCOUNT, account1)) {
                        mAccount2Layout.setVisibility(View.VISIBLE);
                    } else {
                        mAccount2Layout.setVisibility(View.GONE);
                    }
                });

        // Everything that depends on the balance is set up inside this callback, so taps have no
        // handler until it runs.
        App.getUserInfo(userInfo -> {
            final float money = userInfo.money;

            TextView goldValueTV = (TextView) findViewById(R.id.tv_gold_value);
            goldValueTV.setText(App.a(R.string.withdrawals_pay_value, money));
            SpanUtil.highlight(goldValueTV, App.getColor(R.color.holo_red_light),
                    new Object[]{true, money + "元"});
            SpanUtil.highlight(goldValueTV, 1.2f, money);

            // Builds the cells and preselects tier 0, but only when its required value is within
            // the balance.
            addToldValue(alipayList, money, 0);

            mTabLayout.setOnSelectListener((position1, position2) -> {
                // Only non-negative indices update position. An unaffordable tier still becomes
                // selected; the toast only warns about it.
                if (position1 >= 0) {
                    float value = getGoldValueByLocal(alipayList, position1);
                    if (money < value) {
                        ToastUtil.show(App.a(R.string.money_pay_so_little, value));
                    }
                    position = position1;
                }
            });

            mOk.setOnClickListener(view -> {
                // Snapshots the selection so the check and the later request use the same tier.
                final int temp_position = position;
                float goldByLocal = getGoldValueByLocal(alipayList, temp_position);

                // With a balance of 10.5 and the default first tier, 10.5 < 11 shows gold_short
                // and sends nothing.
                if (money < goldByLocal) {
                    ToastUtil.show(R.string.gold_short);
                } else {
                    // Observable.just emits immediately on subscribe, so each subscription below
                    // runs its check synchronously and sets field errors before the final
                    // combination.
                    rx.Observable<Boolean> nameOb = rx.Observable.just(mNameEditor.getText())
                            .map(charSequence -> !TextUtils.isEmpty(charSequence));
                    rx.Observable<Editable> account1Ob = rx.Observable.just(mAccount1Editor.getText());
                    rx.Observable<Editable> account2Ob = rx.Observable.just(mAccount2Editor.getText());

                    nameOb.subscribe(valid -> {
                        if (!valid) {
                            mNameEditor.setError(App.a(R.string.alpay_name_empty));
                        }
                    });
                    account1Ob.subscribe(aEditable -> {
                        if (TextUtils.isEmpty(aEditable)) {
                            mAccount1Editor.setError(App.a(R.string.account_empty));
                        }
                    });
                    // The accounts count as matching when the confirmation row is hidden, or when
                    // it is visible and both texts are equal.
                    rx.Observable<Boolean> accounts = rx.Observable.combineLatest(account1Ob, account2Ob,
                            (aEditable, bEditable) -> {
                                if (mAccount2Layout.getVisibility() == View.GONE
                                        || (mAccount2Layout.getVisibility() == View.VISIBLE && aEditable.toString().equals(bEditable.toString()))) {
                                    return true;
                                }
                                return false;
                            });
                    accounts.subscribe(same -> {
                        if (!same) {
                            mAccount2Editor.setError(App.a(R.string.account_not_same));
                        }
                    });

                    // Each source emits exactly once, so combineLatest yields one combined result.
                    // first() takes it, and withDraw runs only if name, account, confirmation
                    // presence and match are all true.
                    rx.Observable.combineLatest(nameOb, account1Ob.map(aEditable -> !TextUtils.isEmpty(aEditable)),
                            account2Ob.map
                                    (aEditable -> {
                                        if (mAccount2Layout.getVisibility() == View.GONE
                                                || (mAccount2Layout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(aEditable))) {
                                            return true;
                                        }
                                        return false;
                                    }),
                            accounts,
                            (nameOk, account1Ok, account2Ok, sameOk) -> {
                                if (nameOk && account1Ok && account2Ok && sameOk) {
                                    return true;
                                }
                                return false;
                            }).first().subscribe(valid -> {
                        if (valid)
                            withDraw(userInfo, alipayList);
                    });
                }
            });
        });
    }

    /**
     * Returns the required-balance value of the tier at position, or 0 for a negative position or
     * a pair not of length two. With the default list, position 0 gives 11. If the lookup throws,
     * indices 0 to 3 use a fixed table (index 1 gives 30) and other indices give 0.
     */
    private float getGoldValueByLocal(ArrayList<float[]> temp_alipayList, int position) {
        float money = 0;
        if (position >= 0) {
            try {
                if (temp_alipayList != null || temp_alipayList.size() > position) {
                    float[] values = temp_alipayList.get(position);
                    if (values != null && values.length == 2) {
                        money = values[1];
                    }
                }
            } catch (Exception e) {
                if (position < 4) {
                    float[] floatArray = {11, 30, 50, 100};
                    money = floatArray[position];
                }
                e.printStackTrace();
            }
        }
        return money;
    }

    /**
     * Works like getGoldValueByLocal but returns the first value of the pair, which is the amount
     * sent to the server. Position 0 of the default list gives 10.
     */
    private float getGoldValueByServer(ArrayList<float[]> temp_alipayList, int position) {
        float money = 0;
        if (position >= 0) {
            try {
                if (temp_alipayList != null || temp_alipayList.size() > position) {
                    float[] values = temp_alipayList.get(position);
                    if (values != null && values.length == 2) {
                        money = values[0];
                    }
                }
            } catch (Exception e) {
                if (position < 4) {
                    float[] floatArray = {10, 30, 50, 100};
                    money = floatArray[position];
                }
                e.printStackTrace();
            }
        }
        return money;
    }

    /**
     * Title value of one pair; null or a length other than two gives 0.
     */
    private float getGoldTitle(float[] floats, int position) {
        float money = 0;
        try {
            if (floats != null && floats.length == 2) {
                money = floats[0];
            }
        } catch (Exception e) {
            if (position < 4) {
                float[] floatArray = {10, 30, 50, 100};
                money = floatArray[position];
            }
            e.printStackTrace();
        }
        return money;
    }

    /**
     * Required-balance value of one pair, with the same 0 result for malformed pairs.
     */
    private float getGoldValue(float[] floats, int position) {
        float money = 0;
        try {
            if (floats != null && floats.length == 2) {
                money = floats[1];
            }
        } catch (Exception e) {
            if (position < 4) {
                float[] floatArray = {11, 30, 50, 100};
                money = floatArray[position];
            }
            e.printStackTrace();
        }
        return money;
    }

    /**
     * Adds one inflated cell per tier in list order, so cell indices match positions used by the
     * getters.
     */
    private void addToldValue(ArrayList<float[]> alipayList, float abailable, final int current_position) {
        LinearLayout layout;
        int i;
        for (i = 0; i < alipayList.size(); i++) {
            layout = (LinearLayout) View.inflate(this, R.layout.withdrawals_text_item, null);

            float gold_title = getGoldTitle(alipayList.get(i), i);
            float actual_gold = getGoldValue(alipayList.get(i), i);

            TextView goldValue = (TextView) layout.findViewById(R.id.tv_gold_value);
            goldValue.setText(App.a(R.string.gold_value, StringUtil.trimZeros(gold_title + "")));
            TextView goldFlag = (TextView) layout.findViewById(R.id.tv_gold_flag);
            // The flag appears only when the two values differ: the default [10,11] shows 10 with
            // flag 11, while [20,20] hides the flag.
            if (gold_title != actual_gold) {
                goldFlag.setText(App.a(R.string.gold_value1, StringUtil.trimZeros(actual_gold + "")));
                goldFlag.setVisibility(View.VISIBLE);
            } else {
                goldFlag.setVisibility(View.GONE);
            }
            mTabLayout.addView(layout);

            // The cell is preselected only if it is current_position and affordable; otherwise
            // nothing is selected and position keeps its value.
            if (i == current_position && actual_gold <= abailable) {
                mTabLayout.setSelectPosition(current_position);
            }
        }
    }

    /**
     * Sends the user_cash request with the selected tier's server amount plus the current name and
     * account text. The UserInfo argument is not read here.
     */
    public void withDraw(UserInfo u, ArrayList<float[]> alipayList) {
        dialog.show();
        RxHttp.call("user_cash", response -> {
            // Callbacks can arrive after the screen is destroyed; returning early avoids touching
            // released views and the nulled dialog.
            if (isDestory())
                return;
            dialog.dismiss();
            // Name and account are saved only after success, so the next visit prefills them and
            // hides the confirmation row.
            Preference.setString(24, mNameEditor.getText().toString());
            Preference.setString(25, mAccount1Editor.getText().toString());
            ToastUtil.showSuccess(R.string.withdraw_pay_send_complete);
            finish();
        }, (failByServer, e) -> {
            if (isDestory())
                return;
            dialog.dismiss();
            // Pairs each listed server error code with its own message; the first argument is the
            // general failure message.
            new ErrorCode$Builder(R.string.withdraw_pay_fail, e)
                    .addInfo(R.string.payee_name_empty, 201016)
                    .addInfo(R.string.chinese_name_info, 201017)
                    .addInfo(R.string.payee_name_len_error, 201018)
                    .addInfo(R.string.alipay_account_empty, 201019)
                    .addInfo(R.string.mobileNum_not_support, 201003)
                    .addInfo(R.string.not_sufficient_funds, 201022)
                    .check();
        }, getGoldValueByServer(alipayList, position), mNameEditor.getText(), mAccount1Editor.getText());
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window. Nulling it lets the guard
        // skip a repeat call.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}

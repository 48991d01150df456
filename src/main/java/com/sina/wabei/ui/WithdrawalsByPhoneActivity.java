/*
 * Shows the user's balance and one tile per amount in AMOUNTS, then sends a phone_cash request
 * with the chosen amount and an 11-character phone number. Everything after the description text
 * is set up inside the user-info callback. The tiles and the OK action therefore exist only once
 * user info has arrived, and they use the balance read at that moment. The tile listener and the
 * submit check share position.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.ErrorCode$Builder;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.StringUtil;
import com.sina.wabei.util.SpanUtil;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.widget.CardTextView;
import com.sina.wabei.widget.FixedGridLayout;

/**
 * Withdraws the balance as phone credit: a phone number and one of the amount tiles.
 */
@TitleBarActivity.ToolBar(title = R.string.phone_withdrawals)
public class WithdrawalsByPhoneActivity extends TitleBarActivity {
    /** The credit amounts on the tiles; the same amount is taken from the balance. */
    private static final float[] AMOUNTS = {10, 20, 50, 100};

    private MyProgressDialog dialog;

    @Id(id = R.id.et_phone_editor)
    private EditText mPhoneEditor;
    @Id(id = R.id.tl_cold)
    private FixedGridLayout mTabLayout;
    @Id(id = R.id.tv_ok)
    private CardTextView mOk;
    @Id(id = R.id.tv_gold_value)
    private TextView goldValue;
    @Id(id = R.id.tv_withdrawals_des)
    private TextView withdrawalsDes;

    /**
     * Index into AMOUNTS of the chosen tile; it stays 0 until a tile is picked.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_withdrawals);
        ViewHelper.init(this);
        dialog = new MyProgressDialog(this, R.string.commiting);
        withdrawalsDes.setText(Preference.getString(44, App.a(R.string.phone_cost_des)));

        App.getUserInfo(userInfo -> {
            final float money = userInfo.money;
            goldValue.setText(App.a(R.string.withdrawals_pay_value, money));
            // Highlights the balance part of the text. For example, a balance of 15.5 highlights
            // "15.5元".
            SpanUtil.highlight(goldValue, App.getColor(R.color.holo_red_light), money + "元");
            for (float amount : AMOUNTS) {
                View tile = View.inflate(this, R.layout.withdrawals_text_item, null);
                ((TextView) tile.findViewById(R.id.tv_gold_value)).setText(App.a(R.string.gold_value, StringUtil.trimZeros(amount + "")));
                tile.findViewById(R.id.tv_gold_flag).setVisibility(View.GONE);
                mTabLayout.addView(tile);
            }
            // The first tile is preselected only when the balance covers it. For example, a
            // balance of 8 leaves no tile marked, although position stays 0.
            if (AMOUNTS[0] <= money) {
                mTabLayout.setSelectPosition(0);
            }
            mTabLayout.setOnSelectListener((selected, previous) -> {
                // A tile above the balance is still selected, with a toast; the submit check then
                // blocks it.
                if (money < AMOUNTS[selected]) {
                    ToastUtil.show(App.a(R.string.money_pay_so_little, AMOUNTS[selected]));
                }
                position = selected;
            });
            mOk.setOnClickListener(view -> {
                String phone = mPhoneEditor.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    mPhoneEditor.setError(App.a(R.string.withdraw_phone_empty));
                } else if (phone.length() != 11) {
                    mPhoneEditor.setError(App.a(R.string.withdraw_phone_error));
                } else if (money < AMOUNTS[position]) {
                    ToastUtil.show(R.string.gold_short);
                } else {
                    withDraw(phone);
                }
            });
        });
    }

    private void withDraw(String phone) {
        dialog.show();
        RxHttp.call("phone_cash", response -> {
            // When isDestory reports true, the result is dropped, so the dialog and finish are not
            // touched after destruction.
            if (isDestory())
                return;
            dialog.dismiss();
            ToastUtil.showSuccess(R.string.withdraw_pay_send_complete);
            finish();
        }, (failByServer, e) -> {
            if (isDestory())
                return;
            dialog.dismiss();
            // Errors 201003 and 201022 get their own message strings, and any other failure shows
            // the general withdraw-fail text.
            new ErrorCode$Builder(R.string.withdraw_pay_fail, e)
                    .addInfo(R.string.mobileNum_not_support, 201003)
                    .addInfo(R.string.not_sufficient_funds, 201022)
                    .check();
        }, AMOUNTS[position], phone);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that a dialog still showing does not outlive the activity's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}

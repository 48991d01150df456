/*
 * Withdrawal entry screen with two options, by phone and by pay, each opening its own activity. A
 * title-bar menu item opens the withdrawal record list. The description texts come from Preference
 * entries, with bundled string resources as defaults.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.a.ThrottleClickListener;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.preference.preference.Preference;

@TitleBarActivity.ToolBar(title = R.string.withdrawals)
public class WithdrawalsActivity extends TitleBarActivity {

    @Id(id = R.id.tv_cost_des1)
    private TextView costDes1;

    @Id(id = R.id.tv_cost_des2)
    private TextView costDes2;

    @Id(id = R.id.rl_pay)
    private RelativeLayout payLayout;

    @Id(id = R.id.rl_phone)
    private RelativeLayout phoneLayout;

    @Id(id = R.id.tv_withdrawals_des)
    private TextView withdrawalsDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        ViewHelper.init(this);
        getTitleBar().addMenu(R.id.menu_open, R.string.withdrawals_list, new ThrottleClickListener(v -> startActivity(new Intent(this, UserWithdrawActivity.class))));
        // Each description reads a numeric preference key and passes the matching string resource
        // as the default argument.
        this.withdrawalsDes.setText(Preference.getString(45, App.a(R.string.withdrawals_info)));
        this.costDes1.setText(Preference.getString(44, App.a(R.string.phone_cost_des)));
        this.costDes2.setText(Preference.getString(43, App.a(R.string.pay_cost_des)));
        // Both option rows, like the menu item, wrap their handlers in ThrottleClickListener
        // before starting the target activity.
        this.phoneLayout.setOnClickListener(new ThrottleClickListener(v -> startActivity(new Intent(this, WithdrawalsByPhoneActivity.class))));
        this.payLayout.setOnClickListener(new ThrottleClickListener(v -> startActivity(new Intent(this, WithdrawalsByPayActivity.class))));
    }
}

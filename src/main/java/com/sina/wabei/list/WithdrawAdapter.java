/*
 * Shows withdrawal records through ColumnAdapter, which fills each row's TextViews in order from
 * the strings that columns returns.
 */
package com.sina.wabei.list;

import android.content.Context;

import com.sina.wabei.R;
import com.sina.wabei.model.WithDrawInfo;

import java.util.ArrayList;

/** Withdrawal history rows, in the columns of R.array.withdraw_title. */
public class WithdrawAdapter extends ColumnAdapter<WithDrawInfo> {
    public WithdrawAdapter(Context context, ArrayList<WithDrawInfo> items) {
        super(context, items, R.layout.item_withdraw);
    }

    @Override
    protected String[] columns(WithDrawInfo item) {
        // The order must match the TextView children of item_withdraw, since the i-th string goes
        // to the i-th child.
        return new String[]{item.addtime, item.type, item.money, item.status};
    }
}

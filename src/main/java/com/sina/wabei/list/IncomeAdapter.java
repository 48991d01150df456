/*
 * Shows income records as rows of three columns: the added time, the title and the amount, in that
 * order.
 */
package com.sina.wabei.list;

import android.content.Context;

import com.sina.wabei.R;
import com.sina.wabei.model.IncomeInfo;

import java.util.ArrayList;

/** The user's income rows, in the columns of R.array.total_income. */
public class IncomeAdapter extends ColumnAdapter<IncomeInfo> {
    public IncomeAdapter(Context context, ArrayList<IncomeInfo> items) {
        super(context, items, R.layout.item_income);
    }

    @Override
    protected String[] columns(IncomeInfo item) {
        return new String[]{item.addtime, item.title, item.money};
    }
}

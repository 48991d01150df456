package com.sina.wabei.list;

import android.content.Context;

import com.sina.wabei.R;
import com.sina.wabei.model.IncomeInfo;

import java.util.ArrayList;

/** Income from invited friends, in the columns of R.array.total_invite (the friend first). */
public class InviteIncomeAdapter extends ColumnAdapter<IncomeInfo> {
    public InviteIncomeAdapter(Context context, ArrayList<IncomeInfo> items) {
        super(context, items, R.layout.item_income);
    }

    @Override
    protected String[] columns(IncomeInfo item) {
        return new String[]{item.title, item.addtime, item.money};
    }
}

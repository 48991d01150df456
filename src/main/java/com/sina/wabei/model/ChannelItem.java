package com.sina.wabei.model;

import android.database.Cursor;

import com.sina.wabei.db.DbHelper;

import java.util.ArrayList;

/** A news channel, stored in the app's database; two items are equal when their ids are. */
public class ChannelItem {
    public int id;
    public String name;
    public int sort;
    /** 1: shown as a tab; 0: in the list of channels that can be added. */
    public int is_use;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int sort) {
        this.id = id;
        this.name = name;
        this.sort = sort;
    }

    /** The stored channels matching the where clause (null: all) in the given order. */
    public ArrayList<ChannelItem> getLists(String where, String[] args, String orderBy) {
        ArrayList<ChannelItem> list = new ArrayList<>();
        try (Cursor c = DbHelper.get().query(DbHelper.CHANNEL, null, where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                ChannelItem item = new ChannelItem(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("sort")));
                item.is_use = c.getInt(c.getColumnIndex("is_use"));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelItem && ((ChannelItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

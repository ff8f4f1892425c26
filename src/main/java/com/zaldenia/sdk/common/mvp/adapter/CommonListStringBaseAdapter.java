package com.zaldenia.sdk.common.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;

/**
 * List adapter over a JsonArray; subclasses build the rows. ol is the click listener they hand
 * to their row views.
 */
public abstract class CommonListStringBaseAdapter extends BaseAdapter {

    protected JsonArray list;
    protected LayoutInflater layoutInflater;
    public View.OnClickListener ol;

    public CommonListStringBaseAdapter(Context context, JsonArray list) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Shows channels in a Spinner by name, taking them from the public listData. The closed view and
 * each drop-down row both go through bind, which reuses or inflates a platform TextView layout and
 * sets the channel's name. Item ids are the channels' own ids. listData is read on every call, so
 * callers that change it must call notifyDataSetChanged themselves.
 */
package com.ralnotro.hub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnotro.hub.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter showing each channel's name. Callers fill the public listData directly and
 * notify the adapter themselves.
 */
public class ChannelSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    public List<ChannelModel> listData = new ArrayList<>();

    public ChannelSpinnerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ChannelModel getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the channel's own id rather than the position.
        return listData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * A recycled convertView is reused as it is, and only its text changes. The cast holds for the
     * two platform spinner layouts passed in, whose root is a TextView. A position outside
     * listData throws from get.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        view.setText(listData.get(position).getName());
        return view;
    }
}

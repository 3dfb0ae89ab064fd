/*
 * Base for ListView adapters. getView reuses a recycled row through the holder stored in its tag,
 * or asks onCreateViewHolder for a new one, then calls onBindView with the row's item. setData,
 * add and clear change the private copy of the items and redraw.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with a holder per row: subclasses create the holder once per row view and bind the
 * row's item into it. The adapter keeps its own copy of the items.
 */
public abstract class BaseAdapter<T, VH extends BaseAdapter.ViewHolder> extends android.widget.BaseAdapter {

    /**
     * A copy kept by the adapter; changes to the caller's list show only after another setData.
     */
    private final List<T> mData = new ArrayList<>();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, T data, int position);

    /**
     * Replaces the items with a copy of the given list (null clears them).
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts the items at the given position; a position past the end appends them.
     */
    public void add(List<T> data, int position) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (position < 0 || position > mData.size()) {
            // Example: with 3 items, a position of 7 or -1 becomes 3, so the items are appended.
            position = mData.size();
        }
        mData.addAll(position, data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled view whose tag is not a holder (for example one tagged elsewhere) gets a
        // fresh holder. The tag is what links a row view to its holder.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            holder.getView().setTag(holder);
        } else {
            // This unchecked cast assumes every row of this adapter uses the same holder class VH.
            holder = (VH) convertView.getTag();
        }
        onBindView(holder, getItem(position), position);
        return holder.getView();
    }

    /**
     * Holds the row view; subclasses keep the row's child views in fields.
     */
    public static class ViewHolder {
        private final View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}

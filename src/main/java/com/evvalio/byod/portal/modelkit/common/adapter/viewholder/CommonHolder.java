/*
 * List row holder base: the row view is inflated here, and each bound item arrives through
 * bindData.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Recycler row holder that inflates its own layout into the list; the adapter hands it each
 * row's item through bindData.
 */
public abstract class CommonHolder<T> extends RecyclerView.ViewHolder {

    public CommonHolder(Context context, ViewGroup root, int layoutRes) {
        // Not attached to root: the RecyclerView adds the row itself, while root still supplies
        // the layout params.
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    public abstract void bindData(T t);
}

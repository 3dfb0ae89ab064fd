/*
 * Wraps an item view that its caller has already inflated, and keeps the context and adapter it is
 * given. Its bindData ignores the AppItem, so the row stays exactly as its layout defines it.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modellib.model.AppItem;

public class MarginCustomViewholder extends RecyclerView.ViewHolder {

    private Context mContext;
    AppCustomRecylerAdapter adapter;

    public MarginCustomViewholder(View itemView, Context context, AppCustomRecylerAdapter adapter) {
        super(itemView);
        mContext = context;
        this.adapter = adapter;
    }

    public void bindData(AppItem item) {
    }
}

/*
 * Wraps an item view that its caller has already inflated, and keeps the context and
 * AppRecylerAdapter it is given. Its bindData ignores the AppItem, so the row shows only its
 * layout.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modellib.model.AppItem;

public class MarginViewholder extends RecyclerView.ViewHolder {

    private Context mContext;
    AppRecylerAdapter adapter;

    public MarginViewholder(View itemView, Context context, AppRecylerAdapter adapter) {
        super(itemView);
        this.mContext = context;
        this.adapter = adapter;
    }

    public void bindData(AppItem item) {

    }
}

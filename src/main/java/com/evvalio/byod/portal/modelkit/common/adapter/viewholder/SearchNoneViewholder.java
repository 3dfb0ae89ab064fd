/*
 * Wraps an item view that its caller has already inflated and keeps the context. Its bindData sets
 * nothing, so the row shows only its layout.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SearchNoneViewholder extends RecyclerView.ViewHolder {

    private Context mContext;

    public SearchNoneViewholder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    public void bindData() {


    }
}

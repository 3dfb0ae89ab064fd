/*
 * Shows CustomContactItem entries in a RecyclerView through the shared base adapter, which calls
 * setViewHolder to build each row.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CustomContactItemViewHolder;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;

public class CustomContactItemAdapter extends BaseRecyclerAdapter<CustomContactItem> {

    private Context context;

    public CustomContactItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each holder is built with the parent's context and a reference to this adapter.
     */
    @Override
    public CommonHolder<CustomContactItem> setViewHolder(ViewGroup parent) {
        return new CustomContactItemViewHolder(parent.getContext(), parent, this);
    }
}

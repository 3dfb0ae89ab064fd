/*
 * Shows Delegate entries in a RecyclerView through the shared base adapter, which calls
 * setViewHolder for each row.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.EntrustViewHolder;
import com.evvalio.byod.portal.modellib.model.Delegate;

public class EntrustAdapter extends BaseRecyclerAdapter<Delegate> {

    private Context context;

    public EntrustAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each holder gets the parent's context and this adapter.
     */
    @Override
    public CommonHolder<Delegate> setViewHolder(ViewGroup parent) {
        return new EntrustViewHolder(parent.getContext(), parent, this);
    }
}

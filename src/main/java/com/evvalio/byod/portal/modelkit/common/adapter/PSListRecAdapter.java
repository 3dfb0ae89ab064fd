/*
 * Binds PSModel items to a recycler list: BaseRecyclerAdapter holds the data and calls
 * setViewHolder for each new row, which returns a PubViewHolder built with the parent's context
 * and this adapter.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.PubViewHolder;
import com.evvalio.byod.portal.modellib.model.PSModel;

public class PSListRecAdapter extends BaseRecyclerAdapter<PSModel> {
    private Context context;
    public PSListRecAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CommonHolder<PSModel> setViewHolder(ViewGroup parent) {
        return new PubViewHolder(parent.getContext(), parent, this);
    }

}

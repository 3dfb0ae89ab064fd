/*
 * Binds Org items to a recycler list: BaseRecyclerAdapter holds the data and calls setViewHolder
 * for each new row, which builds a MulOrgViewHolder from the parent's context and this adapter.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MulOrgViewHolder;
import com.evvalio.byod.portal.modellib.model.Org;

public class MulOrgAdapter extends BaseRecyclerAdapter<Org> {
    private Context context;

    public MulOrgAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CommonHolder<Org> setViewHolder(ViewGroup parent) {
        return new MulOrgViewHolder(parent.getContext(), parent, this);
    }
}

/*
 * Feeds PSModel items to BaseRecyclerAdapter and creates a ServiceViewHolder for each row.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.ServiceViewHolder;
import com.evvalio.byod.portal.modellib.model.PSModel;

public class ServiceAdapter extends BaseRecyclerAdapter<PSModel> {

    private Context context;

    public ServiceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each holder gets this adapter and the parent view's context, not the context stored by the
     * constructor.
     */
    @Override
    public CommonHolder<PSModel> setViewHolder(ViewGroup parent) {
        return new ServiceViewHolder(parent.getContext(), parent, this);
    }
}

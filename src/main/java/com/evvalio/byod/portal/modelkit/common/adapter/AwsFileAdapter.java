/*
 * Declares a BaseRecyclerAdapter subclass whose setViewHolder returns null, so it supplies no
 * CommonHolder of its own.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;

public class AwsFileAdapter extends BaseRecyclerAdapter {
    @Override
    public CommonHolder setViewHolder(ViewGroup parent) {
        return null;
    }
}

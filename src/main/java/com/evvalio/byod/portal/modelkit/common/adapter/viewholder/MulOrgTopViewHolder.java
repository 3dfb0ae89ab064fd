/*
 * Passes the item_my_mutipleorg layout to the CommonHolder superclass and keeps the context and
 * adapter it is given. Its bindData leaves the Org unused, so the row shows only that static
 * layout.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MulOrgAdapter;
import com.evvalio.byod.portal.modellib.model.Org;

public class MulOrgTopViewHolder extends CommonHolder<Org> {

    private Context mContext;
    MulOrgAdapter adapter;
    public MulOrgTopViewHolder(Context context, ViewGroup root, MulOrgAdapter adapter) {
        super(context, root,R.layout.item_my_mutipleorg);
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void bindData(final Org model) {

    }
}

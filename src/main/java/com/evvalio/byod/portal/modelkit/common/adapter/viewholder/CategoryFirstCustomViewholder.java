/*
 * Binds a category heading row of AppCustomRecylerAdapter: the item's category text goes into a
 * single TextView, with a tablet-specific text size.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PortalEnv;

public class CategoryFirstCustomViewholder extends RecyclerView.ViewHolder {
    TextView cateName;

    private Context mContext;
    AppCustomRecylerAdapter adapter;

    public CategoryFirstCustomViewholder(View itemView, Context context, AppCustomRecylerAdapter adapter) {
        super(itemView);
        cateName = (TextView) itemView.findViewById(R.id.item_cate_name);

        mContext = context;
        this.adapter = adapter;
    }

    public void bindData(AppItem item) {
        // The 14 is in scaled pixels; on non-tablets the size from the layout is left in place.
        if(PortalEnv.getInstance().getDevice().isTable()){
            cateName.setTextSize(14);
        }
        // The category string is shown exactly as the item returns it.
        cateName.setText(item.getCategory());
    }
}

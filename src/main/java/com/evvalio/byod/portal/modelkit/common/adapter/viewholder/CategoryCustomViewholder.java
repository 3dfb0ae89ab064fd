/*
 * Binds a category heading row of AppCustomRecylerAdapter, showing the item's category name in one
 * TextView.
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

public class CategoryCustomViewholder extends RecyclerView.ViewHolder {
    TextView cateName;

    private Context mContext;
    AppCustomRecylerAdapter adapter;

    public CategoryCustomViewholder(View itemView, Context context, AppCustomRecylerAdapter adapter) {
        super(itemView);
        cateName = (TextView) itemView.findViewById(R.id.item_cate_name);

        mContext = context;
        this.adapter = adapter;
    }

    public void bindData(AppItem item) {
        // Devices that PortalEnv reports as tablets get size 14 in scaled pixels, the unit
        // setTextSize(float) uses; other devices keep the layout's size.
        if(PortalEnv.getInstance().getDevice().isTable()){
            cateName.setTextSize(14);;
        }
        cateName.setText(item.getCategory());
    }
}

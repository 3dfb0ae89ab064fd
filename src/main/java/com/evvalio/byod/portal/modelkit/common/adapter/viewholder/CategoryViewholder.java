/*
 * Binds a category row: the category name goes into a TextView, and an icon is loaded into an
 * ImageView from a URL. That URL is the stored domain plus an icon path template whose placeholder
 * is filled with the trimmed category name on each bind.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

public class CategoryViewholder extends RecyclerView.ViewHolder {
    TextView cateName;
    private ImageView ivCatalog;
    private Context mContext;
    AppRecylerAdapter adapter;
    /**
     * Path template with %%## as the placeholder; a category " Finance " yields a path ending in
     * icon/Finance.png, appended to PreferenceHelper's domain.
     */
    private String url ="/apps/com.awspaas.user.apps.szbu.appext/icon/%%##.png";

    public CategoryViewholder(View itemView, Context context, AppRecylerAdapter adapter) {
        super(itemView);
        cateName = (TextView) itemView.findViewById(R.id.item_cate_name);
        ivCatalog = itemView.findViewById(R.id.iv_catalog);

        mContext = context;
        this.adapter = adapter;
    }

    public void bindData(AppItem item) {
        // Tablets get text size 14 in scaled pixels; other devices keep the layout's size.
        if(PortalEnv.getInstance().getDevice().isTable()){
            cateName.setTextSize(14);;
        }
        // The category must be non-null, since the icon URL below calls trim on it.
        cateName.setText(item.getCategory());
        // url stays a template so a recycled holder can bind again
        String imageUrl = PreferenceHelper.getDomain(mContext)+url.replace("%%##",item.getCategory().trim()).trim();
        // PortalImageLoader fetches the icon for this URL into ivCatalog.
        PortalImageLoader.getInstance().displayImage(mContext, imageUrl, ivCatalog);
    }
}

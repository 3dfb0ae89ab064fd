/*
 * Holds the category heading row of the search results and writes the category text from
 * SearchType into it.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.model.SearchType;

/**
 * 搜索结果分类标题的viewholder
 */
public class SearchTypeViewholder extends RecyclerView.ViewHolder {

    /**
     * The one text view of the heading, looked up by mes_type.
     */
    TextView cateName;

    private Context mContext;


    public SearchTypeViewholder(View v, Context context) {
        super(v);
        cateName = (TextView)v.findViewById(R.id.mes_type);
        mContext = context;
    }

    /**
     * The label is rewritten on every bind, so a reused row never shows a previous category.
     */
    public void bindData(SearchType type){
        cateName.setText(type.getMessagCat());
    }
}

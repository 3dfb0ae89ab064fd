/*
 * Binds one label/value row of a custom contact list, built on CommonHolder with the
 * adapter_custom_contact layout. Each bind sets the name and value texts. The isFirst flag shows a
 * heading text and a top line, and the isLast flag shows a bottom line.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.CustomContactItemAdapter;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;

public class CustomContactItemViewHolder extends CommonHolder<CustomContactItem> {
    TextView itemName;
    TextView itemContent;
    TextView itemFirstSingle;

    FrameLayout itemFirstLine;
    FrameLayout itemLastLine;

    private Context mContext;
    CustomContactItemAdapter adapter;

    public CustomContactItemViewHolder(Context context, ViewGroup root, CustomContactItemAdapter adapter) {
        // The views below are looked up in itemView after super has supplied it with the
        // adapter_custom_contact layout.
        super(context, root, R.layout.adapter_custom_contact);

        mContext = context;
        this.adapter = adapter;

        itemName = itemView.findViewById(R.id.custom_item_title);
        itemContent = itemView.findViewById(R.id.custom_item_detail);

        itemFirstSingle = itemView.findViewById(R.id.custom_item_first_single);

        itemFirstLine = itemView.findViewById(R.id.custom_item_first_line);
        itemLastLine = itemView.findViewById(R.id.custom_item_last_line);

    }

    @Override
    public void bindData(CustomContactItem model) {
        // A null model leaves every view exactly as the previous bind left it.
        if(model!=null){
            // Either branch sets the text from the model, so an empty or null name clears text
            // left by an earlier bind.
            if(!TextUtils.isEmpty(model.getItemName())){
                itemName.setText(model.getItemName());
            }else{
                itemName.setText(model.getItemName());
            }

            if(!TextUtils.isEmpty(model.getItemValue())){
                itemContent.setText(model.getItemValue());
            }else{
                itemContent.setText(model.getItemValue());
            }

            // Visibility is set in both directions on every bind because holders are reused; a row
            // that is both first and last shows the heading and both lines.
            if(model.isFirst()){
                itemFirstSingle.setVisibility(View.VISIBLE);
                itemFirstLine.setVisibility(View.VISIBLE);
            }else{
                itemFirstSingle.setVisibility(View.GONE);
                itemFirstLine.setVisibility(View.GONE);
            }

            if(model.isLast()){
                itemLastLine.setVisibility(View.VISIBLE);
            }else{
                itemLastLine.setVisibility(View.GONE);
            }

        }

    }
}

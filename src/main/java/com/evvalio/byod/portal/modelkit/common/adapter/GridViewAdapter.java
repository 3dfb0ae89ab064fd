/*
 * Builds a grid of member avatars followed by an add button and, for managers, a remove button,
 * padded with blank cells so every row of four is full. setData trims the members, appends the
 * button items and padding, then refreshes. getView picks which of three sections of one cell
 * layout to show from each item's type. The same AddMember and RemoveMember instances serve as
 * markers across calls.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.model.AddMember;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.model.EmptyMember;
import com.evvalio.byod.portal.modellib.model.RemoveMember;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;

import java.util.ArrayList;

/**
 * 头像网格GridViewAdapter 包括增加减少头像按钮
 */
public class GridViewAdapter extends android.widget.BaseAdapter {
    /**
     * Holds members, then button markers, then EmptyMember padding; after setData its size is a
     * multiple of four.
     */
    private ArrayList<Object> heads = new ArrayList<Object>();
    private Context mContext;

    private AddMember add = new AddMember();
    private RemoveMember remove = new RemoveMember();

    public GridViewAdapter(Context context) {
        mContext = context;
    }

    public ArrayList<Object> getHeads() {
        return heads;
    }

    /**
     * Replaces the list without a refresh and without the trimming and padding that setData
     * applies.
     */
    public void setHeads(ArrayList<Object> heads) {
        this.heads = heads;
    }

    public void setData(ArrayList<Object> datas, boolean isManger) {

        // The list is rebuilt on each call, so markers and padding from the previous call are
        // dropped.
        heads.clear();
        heads.addAll(datas);

        if (heads != null && heads.size() > 0) {
            int sizes = datas.size();
            // Managers keep at most 10 members plus add and remove, others at most 11 plus add, so
            // both cap at 12 cells before padding. Example: 13 members as manager drop indices 12,
            // 11 and 10, leaving 10 plus two buttons.
            if (isManger) {
                //管理权限下为10个 + 增加减少两按钮
                if (sizes > 10){
                    // Removing from the end downward keeps the lower indices valid while trimming.
                    for (int i = sizes - 1; i > 9; i--){
                        heads.remove(i);
                    }
                }
                heads.add(add);
                heads.add(remove);

            } else {
                if (sizes > 11){
                    for (int i = sizes - 1; i > 10; i--){
                        heads.remove(i);
                    }
                }
                heads.add(add);
            }

        } else {
            // An empty member list still shows the add button.
            heads.add(add);
        }
            //调整补齐GridView
        if(heads.size()%4 != 0){

            // Pads to a multiple of four: 6 items leave a remainder of 2, so 2 blank cells make 8;
            // an empty list gives the add button plus 3 blanks.
            int Reste=heads.size()%4;
            int  pool=4-Reste;
            for(int i=0; i<pool;i++){
                heads.add(new EmptyMember());
            }

        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return heads.size();
    }

    @Override
    public Object getItem(int position) {
        return heads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_member, null);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.head_lay);
            holder.headView = (ImageView) convertView.findViewById(R.id.head_member);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_name);
            holder.editLayout = (LinearLayout) convertView.findViewById(R.id.btn_lay);
            holder.editView = (ImageView) convertView.findViewById(R.id.edit_member);
            holder.emptyView = (LinearLayout) convertView.findViewById(R.id.empty_lay);
            convertView.setTag(holder);

        }else {

            holder = (ViewHolder) convertView.getTag();

        }

        Object bean = heads.get(position);
        // Each branch sets the visibility of all three sections, since a recycled cell may have
        // shown another item type.
        if (bean instanceof ContactBean) {
            holder.emptyView.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
            holder.headLayout.setVisibility(View.VISIBLE);
            ContactBean bean_ = (ContactBean) bean;
            OAImageLoader.getInstance().displayRoundImage(mContext, StringUtil.imageUrlFormat((ContactBean) bean),holder.headView);
            holder.nameText.setText(bean_.getUserName());

        } else if (bean instanceof AddMember) {
            holder.emptyView.setVisibility(View.GONE);
            holder.headLayout.setVisibility(View.GONE);
            // Add and remove share the edit section and differ only in icon; clicks on them are
            // not handled in this adapter.
            holder.editView.setImageResource(R.drawable.group_member_add_icon);
            holder.editLayout.setVisibility(View.VISIBLE);

        } else if (bean instanceof RemoveMember) {
            holder.emptyView.setVisibility(View.GONE);
            holder.headLayout.setVisibility(View.GONE);
            holder.editView.setImageResource(R.drawable.group_member_del_icon);
            holder.editLayout.setVisibility(View.VISIBLE);
        }else if(bean instanceof EmptyMember){

            holder.headLayout.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {

        public LinearLayout headLayout;
        public ImageView headView;
        public TextView nameText;
        public LinearLayout editLayout;
        public ImageView editView;
        public LinearLayout emptyView;

    }


}

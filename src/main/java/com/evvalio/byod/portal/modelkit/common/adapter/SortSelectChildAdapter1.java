/*
 * Binds departments and selectable contacts for a member-picking screen. Department rows show a
 * count and a more arrow; contact rows show a checkbox and a position. Checkbox state is read on
 * each bind from the host activity's map keyed by user id, so the adapter keeps no selection of
 * its own. Contact rows get an alphabetic letter header from the same first-letter scan used by
 * SortAdapter.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.message.GroupMemberDelActivity;
import com.evvalio.byod.portal.modelkit.message.MulCallSelectMemberActivity;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.util.OAImageLoader;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class SortSelectChildAdapter1 extends android.widget.BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference. Any item that is not a DepartmentBean must be a
     * choosepersonmodule ContactBean, because getView and getSectionForPosition cast to it.
     */
    private ArrayList<Object> beans = new ArrayList<>();
    private String departmentTitle;

    public SortSelectChildAdapter1(Context context) {
        this.mContext = context;
        departmentTitle = mContext.getString(R.string.item_contact_title);
    }

    public ArrayList<Object> getData() {
        return beans;
    }

    public void setData(ArrayList<Object> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_department_select1, null);
            holder.head = (ImageView) convertView.findViewById(R.id.department_image);
            holder.title_name = (TextView) convertView.findViewById(R.id.department_name);
            holder.details = (TextView) convertView.findViewById(R.id.department_number);
            holder.group_title = (TextView) convertView.findViewById(R.id.department_catalog);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.moreView = (ImageView) convertView.findViewById(R.id.img_more);
            holder.posText = (TextView) convertView.findViewById(R.id.department_pos);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object bean = beans.get(position);
        // Department rows hide the checkbox and position text and show the arrow. These resets
        // matter because a recycled contact row may have left them in the opposite state.
        if (bean instanceof DepartmentBean) {
            holder.checkBox.setVisibility(View.GONE);
            holder.posText.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.VISIBLE);
            DepartmentBean bean_ = (DepartmentBean) bean;
            holder.title_name.setText(bean_.getName());
            holder.details.setText(bean_.getCounts());
            holder.head.setImageResource(R.mipmap.ic_office2);
            // Only a department at index 0 shows departmentTitle as its header.
            if (position == 0) {
                holder.group_title.setText(departmentTitle);
                holder.group_title.setVisibility(View.VISIBLE);
            } else {
                holder.group_title.setVisibility(View.GONE);
            }
        } else {
            ContactBean bean_ = (ContactBean) bean;
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
            holder.posText.setVisibility(View.VISIBLE);
            // The context passed to the constructor must be the activity itself for these
            // instanceof checks to match and the removal map to be read.
            if (mContext instanceof GroupMemberDelActivity) {
                Map<String, ContactBean> contactBeanMap = ((GroupMemberDelActivity) mContext).getRemoveMaps();
                if (contactBeanMap.containsKey(bean_.getUserId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else if (mContext instanceof MulCallSelectMemberActivity) {
                Map<String, ContactBean> contactBeanMap = ((MulCallSelectMemberActivity) mContext).getRemoveMaps();
                // The signed-in user's own row is disabled so it cannot be picked. Other rows are
                // enabled and checked exactly when their user id is a key in the activity's map.
                if (PortalEnv.getInstance().getUser().getUid().equals(bean_.getUserId())) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                    if (contactBeanMap.containsKey(bean_.getUserId())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }
            holder.title_name.setText(bean_.getUserName());
            holder.posText.setText(bean_.getPositionName());
            OAImageLoader.getInstance().loadImageWithRound(mContext,
                    StringUtil.imageUrlFormat((ContactBean) bean), holder.head);
            int section = getSectionForPosition(position);

            // For example, pre-spells "an", "bo", "Bi" at positions 0–2 give row 2 the section
            // 'B', but the scan returns 1, so only row 1 shows the header "b".
            if (position == getPositionForSection(section)) {
                holder.group_title.setVisibility(View.VISIBLE);
                String prespell = ((ContactBean) bean).getPreSpell();
                if (prespell != null && prespell.length() > 0) {
                    holder.group_title.setText(((ContactBean) bean).getPreSpell().subSequence(0, 1));
                }
            } else {
                holder.group_title.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView title_name;
        public TextView details;
        public TextView group_title;
        public ImageView head;
        public CheckBox checkBox;
        public ImageView moreView;
        public TextView posText;
    }

    /**
     * Valid only for contact rows. An empty or null pre-spell gives -1.
     */
    public int getSectionForPosition(int position) {
        // The initial is upper-cased, so "bo" and "Bi" both give 'B', which is 66 as an int.
        String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
        if (preSpell == null || preSpell.length() == 0) {
            return -1;
        }
        return preSpell.toUpperCase().charAt(0);
    }

    public int getPositionForSection(int section) {
        // Scans from the start and returns the first matching contact index, or -1. Department
        // rows fail the instanceof check, and a section of -1 never equals any char.
        for (int i = 0; i < getCount(); i++) {
            if (beans.get(i) instanceof ContactBean) {
                String sortStr = ((ContactBean) beans.get(i)).getPreSpell();
                if (sortStr == null || sortStr.length() == 0) {
                    continue;
                }
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Read only when a department at position 0 is bound, so a new title shows after the next
     * redraw.
     */
    public void setDepartmentTitle(String title) {
        departmentTitle = title;
    }
}

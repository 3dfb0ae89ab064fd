/*
 * Lists a department's sub-departments and its people, where department rows show a count and a
 * more arrow and people are grouped under letter headers. setData sets the list; getView binds a
 * department row, or otherwise a person row, with one shared layout and holder. For person rows
 * the selection state is read from the hosting MulMentionSelectMemberActivity on each bind, and
 * getSectionForPosition with getPositionForSection decide whether the row opens a new letter
 * group. Items that are not DepartmentBean must be ContactBean, since the fallback branch casts
 * without checking.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.message.MulMentionSelectMemberActivity;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.util.OAImageLoader;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下一级部门 人员列表 ，存在页面跳转的界面
 */

public class MentionSortSelectChildAdapter extends android.widget.BaseAdapter {

    private ArrayList<Object> beans = new ArrayList<>();
    private Context mContext;
    /**
     * Heading shown above a department at position 0; starts as a string resource and can be
     * changed with setDepartmentTitle.
     */
    private String departmentTitle;
    private Map<String,ContactBean> contactBeanMap;


    /**
     * Lists of user ids, reloaded from the host activity on each contact bind.
     */
    ArrayList<String> invitedMembers;
    ArrayList<String> selectedMember;

    public MentionSortSelectChildAdapter(Context context) {

        this.mContext = context;

        departmentTitle = mContext.getString(R.string.item_contact_title);

    }

    public ArrayList<Object> getData() {
        return this.beans;
    }

    public void setData(ArrayList<Object> beans) {

        // Stores the caller's list itself and redraws.
        this.beans = beans;
        notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return this.beans.size();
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

        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        if (bean instanceof DepartmentBean) {
            holder.checkBox.setVisibility(View.GONE);
            holder.posText.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.VISIBLE);
            DepartmentBean bean_ = (DepartmentBean) bean;
            holder.title_name.setText(bean_.getName());
            holder.details.setText(bean_.getCounts());
            holder.head.setImageResource(R.mipmap.ic_office2);
            //只有第一个才显示标题
            if(position==0 ){
                holder.group_title.setText(departmentTitle);
                holder.group_title.setVisibility(View.VISIBLE);
            }
            else{
                holder.group_title.setVisibility(View.GONE);
            }

        } else {

            ContactBean bean_ = (ContactBean) bean;
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
            holder.posText.setVisibility(View.VISIBLE);

            //根据mContext ,得到当前人数和已选人员。回显 选择人员。
            if(mContext instanceof MulMentionSelectMemberActivity){
                invitedMembers = ((MulMentionSelectMemberActivity) mContext).getInvitedMembers();
                selectedMember = ((MulMentionSelectMemberActivity) mContext).getSelectedMember();
                if(invitedMembers.contains(bean_.getUserId())){
                    holder.checkBox.setEnabled(false);
                }else {
                    holder.checkBox.setEnabled(true);
                    if(selectedMember.contains(bean_.getUserId())){
                        holder.checkBox.setChecked(true);
                    }else {
                        holder.checkBox.setChecked(false);
                    }
                }
                //将checkbox钩子隐藏
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.title_name.setText(bean_.getUserName());
            holder.posText.setText(bean_.getPositionName());
            OAImageLoader.getInstance().loadImageWithRound(mContext, StringUtil.imageUrlFormat((ContactBean) bean), holder.head);
            //根据position获取分类的首字母的char ascii值
            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的position,则索引到
            if (position == getPositionForSection(section)) {
                holder.group_title.setVisibility(View.VISIBLE);
                String prespell = ((ContactBean) bean).getPreSpell();
                if (prespell != null && prespell.length() > 0) {
                    holder.group_title.setText(((ContactBean) bean).getPreSpell()
                            .subSequence(0, 1));
                }

            } else {
                holder.group_title.setVisibility(View.GONE);
            }
        }


        return convertView;
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Precondition: the item at position is a ContactBean, as only the contact branch calls
        // this. A missing or empty spelling gives -1, which no char can equal, so such rows never
        // show a header.
        String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
        if (preSpell == null || preSpell.length() == 0) {
            return -1;
        }
        return preSpell.toUpperCase().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top that skips departments and empty spellings and returns the
        // first match or -1; it runs on each contact bind, so one bind costs time in proportion to
        // the list length.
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
     * Does not refresh the list; the new heading appears the next time position 0 is bound.
     */
    public void setDepartmentTitle(String departmentTitle){
        this.departmentTitle = departmentTitle;
    }
}

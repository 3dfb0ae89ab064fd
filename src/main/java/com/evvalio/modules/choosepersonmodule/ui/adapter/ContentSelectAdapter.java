/*
 * Binds a mixed list of department and contact objects to list rows, using a different layout for
 * each kind. Rows are recycled by checking which holder class the recycled view carries in its
 * tag. For contact rows, checkbox visibility, enabled state and checked state come from the
 * hosting MulSelectActivity, queried on every bind, when the context is one. Department rows show
 * a heading flag, a name and a member count. The own-department subtype gets a fixed label and
 * icon.
 */
package com.evvalio.modules.choosepersonmodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.model.MyDepartment;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.util.OAImageLoader;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentSelectAdapter extends BaseAdapter {

    /**
     * Holds DepartmentBean and ContactBean objects. getView binds only those two kinds.
     */
    private ArrayList<Object> beans = new ArrayList<Object>();

    private Context mContext;

    public ContentSelectAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself. Later edits to it show only after another
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<Object> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getData() {
        return this.beans;
    }

    public int getCount() {
        return beans.size();
    }

    public Object getItem(int position) {
        return beans.get(position);
    }

    /**
     * The row position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object bean = beans.get(position);
        if (bean instanceof DepartmentBean) {
            ViewHolder holder;
            // No separate view types are declared, so a recycled row may carry the other layout.
            // The tag's holder class decides whether to reuse the row or inflate a new one.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_department1, null);
                holder.head = (ImageView) convertView.findViewById(R.id.department_image);
                holder.title_name = (TextView) convertView.findViewById(R.id.department_name);
                holder.details = (TextView) convertView.findViewById(R.id.department_number);
                holder.depttitle = convertView.findViewById(R.id.title_dept);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DepartmentBean departmentBean = (DepartmentBean) bean;
            holder.title_name.setText(departmentBean.getName());

            // isFirst marks the first department, which shows the section title above it.
            if (departmentBean.isFirst()) {
                holder.depttitle.setVisibility(View.VISIBLE);
            } else{
                holder.depttitle.setVisibility(View.GONE);
            }

            // This runs after the name was set above, so MyDepartment rows replace it with the
            // fixed string resource.
            if (bean instanceof MyDepartment) {
                holder.title_name.setText(mContext.getResources().getString(R.string.my_department));
                holder.head.setImageResource(R.drawable.ic_my_dept);
            } else {
                holder.head.setImageResource(R.drawable.ic_company);
            }

            // The count is turned into text by appending an empty string. Passing the int directly
            // would make setText treat it as a resource id.
            holder.details.setText(((DepartmentBean) bean).getCounts() + "");

        } else if (bean instanceof ContactBean) {

            ViewHolder2 holder2;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder2)) {
                holder2 = new ViewHolder2();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_recent_contacts_checkbox1, null);
                holder2.isonline = (ImageView) convertView.findViewById(R.id.recent_isonline);
                holder2.name = (TextView) convertView.findViewById(R.id.recent_name);
                holder2.head = (ImageView) convertView.findViewById(R.id.recent_head);
                holder2.title = convertView.findViewById(R.id.title);
                holder2.detail = (TextView) convertView.findViewById(R.id.recent_detail);
                holder2.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }

            ContactBean contactBean = (ContactBean) bean;
            String pName = contactBean.getPositionName();
            // An empty position clears text left behind by a recycled row.
            if (!TextUtils.isEmpty(pName)) {
                holder2.detail.setText(pName);
            } else {
                holder2.detail.setText("");
            }

            //多选或单选，控制是否显示多选属性
            holder2.checkBox.setVisibility(View.VISIBLE);
            // Outside MulSelectActivity the checkbox stays visible, with whatever enabled and
            // checked state the recycled row had.
            if (mContext instanceof MulSelectActivity) {
                boolean isSingle = ((MulSelectActivity) mContext).isSingle();

                // In multi-select mode, contacts whose user id is a key in the disabled map get a
                // disabled checkbox with its checked state left as it was. Every other contact is
                // checked exactly when its user id is in the selected map.
                if (!isSingle) {
                    Map<String, ContactBean> contactBeanMap = ((MulSelectActivity) mContext).getContactBeanMap();
                    /*
                    被屏蔽的联系人
                     */
                    HashMap<String, String> ids = ((MulSelectActivity) mContext).getDisSelectBeanMap();
                    if (ids.containsKey(contactBean.getUserId())) {
                        holder2.checkBox.setEnabled(false);
                    } else {
                        holder2.checkBox.setEnabled(true);
                        if (contactBeanMap.containsKey(contactBean.getUserId())) {
                            holder2.checkBox.setChecked(true);
                        } else {
                            holder2.checkBox.setChecked(false);
                        }
                    }
                } else {
                    // Single-select mode hides the checkbox entirely.
                    holder2.checkBox.setVisibility(View.GONE);
                }
            }

            //设置在线状态
            if (contactBean.getIsOnline().equals("false")) {
                // Only the exact string "false" shows offline. Any other value, including "False",
                // shows online.
                holder2.isonline.setImageResource(R.drawable.drawable_offline);
            } else {
                holder2.isonline.setImageResource(R.drawable.drawable_online);
            }

            // isFirstBean marks where the contact section title appears.
            if (contactBean.isFirstBean()) {
                holder2.title.setVisibility(View.VISIBLE);
            } else {
                holder2.title.setVisibility(View.GONE);
            }

            String photoUrl = StringUtil.imageUrlFormat(contactBean);
            // The head view is tagged with the photo URL before the round image is loaded into it.
            holder2.head.setTag(photoUrl);
            OAImageLoader.getInstance().loadImageWithRound(mContext, photoUrl, holder2.head);
            holder2.name.setText(((ContactBean) bean).getUserName());
        }

        return convertView;

    }

    public static class ViewHolder3 {
    }

    /**
     * Views of a contact row, looked up once when the row is inflated.
     */
    public static class ViewHolder2 {
        public CheckBox checkBox;
        View title;
        ImageView head;
        ImageView isonline;
        TextView name;
        TextView detail;
    }

    /**
     * Views of a department row, looked up once when the row is inflated.
     */
    public static class ViewHolder {
        public TextView title_name;
        public TextView details;
        public ImageView right_image;
        public ImageView head;
        View depttitle;

    }
}

/*
 * Binds a list of departments followed by contacts to one shared row layout, toggling parts of the
 * row for each kind. Departments show a count and a more icon, and only the one at position 0
 * shows the department title. Contacts show a position and a checkbox driven by MulSelectActivity
 * state. Contacts also get alphabetical section headings when PlatformInfo reports ordering, using
 * the section lookup methods below.
 */
package com.evvalio.modules.choosepersonmodule.ui.adapter;

import android.content.Context;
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
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.util.OAImageLoader;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SortSelectAdapter extends BaseAdapter {

	private ArrayList<Object> beans = new ArrayList<Object>();
	private Context mContext;
	private Map<String, ContactBean> contactBeanMap;
	/**
	 * Read from a string resource in the constructor and replaceable with setDepartmentTitle. It
	 * is shown only over position 0.
	 */
	private String departmentTitle;

	public SortSelectAdapter(Context context) {
		this.mContext = context;

		departmentTitle = mContext.getString(R.string.item_contact_title);
	}

	public ArrayList<Object> getData() {
		return beans;
	}
	/**
	 * The caller's list is kept itself, not copied.
	 */
	public void setData(ArrayList<Object> beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}

	public int getCount() {
		return beans.size();
	}

	public Object getItem(int position) {
		return beans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Both kinds share one layout, so any recycled view is reused as it is.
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
			holder.posText = (TextView)convertView.findViewById(R.id.department_pos);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object bean = beans.get(position);

		if (bean instanceof DepartmentBean) {
			// Every toggled view is reset, because a recycled row may last have shown a contact.
			holder.checkBox.setVisibility(View.GONE);
			holder.posText.setVisibility(View.GONE);
			holder.moreView.setVisibility(View.VISIBLE);
			holder.details.setVisibility(View.VISIBLE);

			DepartmentBean departmentBean = (DepartmentBean) bean;
			holder.title_name.setText(departmentBean.getName());
			holder.details.setText(departmentBean.getCounts() + "");
            holder.head.setImageResource(R.drawable.ic_my_dept);

			// Only a department at position 0 shows the title, so departments are expected to lead
			// the list.
			if (position == 0) {//部门标题
				holder.group_title.setText(departmentTitle);
				holder.group_title.setVisibility(View.VISIBLE);
			} else {
				holder.group_title.setVisibility(View.GONE);
			}

		} else {
			// Anything that is not a DepartmentBean is cast to ContactBean, so the list must hold
			// only these two types.
			ContactBean contactBean = (ContactBean) bean;

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.moreView.setVisibility(View.GONE);
			holder.details.setVisibility(View.GONE);
			holder.posText.setVisibility(View.VISIBLE);

			//多选或单选，控制是否显示多选属性
			if (mContext instanceof MulSelectActivity) {
				boolean isSingle = ((MulSelectActivity) mContext).isSingle();
				// In multi-select mode, contacts whose user id is in the disabled map get a
				// disabled checkbox with no change to its checked state. The rest are checked
				// exactly when their id is in the selected map. Single-select hides the checkbox.
				if (!isSingle) {
					Map<String, ContactBean> contactBeanMap = ((MulSelectActivity) mContext).getContactBeanMap();
					/*
                    被屏蔽的联系人
                     */
					HashMap<String, String> ids = ((MulSelectActivity) mContext).getDisSelectBeanMap();
					if (ids.containsKey(contactBean.getUserId())) {
						holder.checkBox.setEnabled(false);
					} else {
						holder.checkBox.setEnabled(true);
						if (contactBeanMap.containsKey(contactBean.getUserId())) {
							holder.checkBox.setChecked(true);
						} else {
							holder.checkBox.setChecked(false);
						}
					}
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
			}

			holder.title_name.setText(contactBean.getUserName());
			holder.posText.setText(contactBean.getPositionName());
			OAImageLoader.getInstance().loadImageWithRound(mContext, StringUtil.imageUrlFormat((ContactBean) bean), holder.head);

			// Sections are the upper-cased char code of the first letter of preSpell; an empty or
			// null preSpell has no section and gets no heading.
			int section = getSectionForPosition(position);
			// A heading appears only on the first contact with a given initial. For example, with
			// "li" and "lu" at positions 3 and 4, section 'L' resolves to 3, so only row 3 gets a
			// heading.
			if (position == getPositionForSection(section)) {
				holder.group_title.setVisibility(View.VISIBLE);
				String prespell = ((ContactBean) bean).getPreSpell();
				if(prespell != null && prespell.length()>0) {
					// The heading shows the first character as stored, not upper-cased, so "li"
					// shows "l".
					holder.group_title.setText(((ContactBean) bean).getPreSpell().subSequence(0, 1));
				}
			}else {
				holder.group_title.setVisibility(View.GONE);
			}

			// When ordering is off, headings are hidden even where the check above showed one.
			if(!PlatformInfo.getInstance().isOrder()){
				holder.group_title.setVisibility(View.GONE);
			}
		}


		return convertView;

	}

	/**
	 * Casts without checking the type, so it is valid only for contact positions. The result is a
	 * char code, e.g. "wang" gives 'W', which is 87.
	 */
	public int getSectionForPosition(int position) {
		String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
		if (preSpell == null || preSpell.length() == 0) {
			return -1;
		}
		return preSpell.toUpperCase().charAt(0);
	}

	/**
	 * Linear scan returning the first contact whose upper-cased initial matches, or -1; for "li"
	 * the section is 'L' and is found. Contacts with an empty or null preSpell are skipped.
	 */
	public int getPositionForSection(int section) {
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
	 * Does not refresh the list. The new title appears when position 0 is next bound.
	 */
	public void setDepartmentTitle(String title) {
		departmentTitle = title;
	}

	public static class ViewHolder {
		public ImageView head;
		public TextView title_name;
		public ImageView moreView;
		public TextView details;
		public TextView group_title;
		public CheckBox checkBox;
		public TextView posText;
	}

}

/*
 * Renders a mixed list of department rows and contact rows for person selection, reusing each row
 * view through a ViewHolder stored as the view's tag. Department rows show a name, a count and a
 * fixed icon. Contact rows show a checkbox, a position name and a rounded photo. Contact rows can
 * also carry a letter header taken from the pinyin-style preSpell field. getView asks
 * getSectionForPosition and getPositionForSection whether a row is the first contact with its
 * initial, and only that row shows the header, when the platform ordering flag is on.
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
import com.evvalio.modules.choosepersonmodule.util.OAImageLoader;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class SortSelectChildAdapter extends BaseAdapter {
	/**
	 * Holds DepartmentBean and ContactBean rows; getView treats every non-department row as a
	 * ContactBean, so any other type fails at the cast.
	 */
	private ArrayList<Object> beans = new ArrayList<Object>();
	private Context mContext;
	private Map<String, ContactBean> contactBeanMap;
	private String departmentTitle;

	public SortSelectChildAdapter(Context context) {
		mContext = context;
		// The default header for the department block comes from a string resource;
		// setDepartmentTitle replaces it, and the new text appears on the next redraw.
		departmentTitle = mContext.getString(R.string.item_contact_title);
	}

	public ArrayList<Object> getData() {
		return beans;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so getData returns that same list, and
	 * later edits to it show up after the next notify.
	 */
	public void setData(ArrayList<Object> beans) {
		this.beans = beans;
		this.notifyDataSetChanged();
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
		// The id is just the position, so ids shift whenever rows are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_department_select1,
					null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.department_image);
			holder.title_name = (TextView) convertView
					.findViewById(R.id.department_name);
			holder.details = (TextView) convertView
					.findViewById(R.id.department_number);
			holder.group_title = (TextView) convertView
					.findViewById(R.id.department_catalog);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.moreView = (ImageView) convertView
					.findViewById(R.id.img_more);
			holder.posText = (TextView) convertView
					.findViewById(R.id.department_pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object bean = beans.get(position);
		// Each branch sets the visibility of checkBox, posText, moreView and details, because a
		// recycled view may last have shown the other row type.
		if (bean instanceof DepartmentBean) {
			holder.checkBox.setVisibility(View.GONE);
			holder.posText.setVisibility(View.GONE);
			holder.moreView.setVisibility(View.VISIBLE);
			holder.details.setVisibility(View.VISIBLE);
			DepartmentBean bean_ = (DepartmentBean) bean;
			holder.title_name.setText(bean_.getName());
			holder.details.setText(bean_.getCounts());
			holder.head.setImageResource(R.drawable.ic_my_dept);
			// Only a department at row 0 gets the department header; department rows further down
			// show none.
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
			holder.title_name.setText(bean_.getUserName());
			holder.posText.setText(bean_.getPositionName());
			OAImageLoader.getInstance().loadImageWithRound(mContext,
					StringUtil.imageUrlFormat((ContactBean) bean), holder.head);
			// The header shows only on the first contact with the same upper-cased initial. For
			// example, with contacts "li" and "Liu" both have section 76 ('L'), so only the first
			// one shows "l". An empty spell gives section -1, which no char can equal, so that row
			// never gets a header.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.group_title.setVisibility(View.VISIBLE);
				String prespell = ((ContactBean) bean).getPreSpell();
				if (prespell != null && prespell.length() > 0)
					holder.group_title.setText(((ContactBean) bean)
							.getPreSpell().subSequence(0, 1));
			} else {
				holder.group_title.setVisibility(View.GONE);
			}
			// With ordering off, every letter header is hidden even when one was computed above.
			if (!PlatformInfo.getInstance().isOrder()) {
				holder.group_title.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the upper-cased first char; it throws for a department row and gives -1 for an empty
	 * or null spell.
	 */
	public int getSectionForPosition(int position) {
		String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
		if (preSpell == null || preSpell.length() == 0) {
			return -1;
		}
		return preSpell.toUpperCase().charAt(0);
	}

	/**
	 * Scans from the top, skipping department rows and empty spells, and returns the first contact
	 * whose upper-cased initial equals section; -1 means no match. The cost is linear per call,
	 * and getView makes one call for each contact row it binds.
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
	public void setDepartmentTitle(String title){
		departmentTitle = title;
	}
	public static class ViewHolder {
		public ImageView head;
		public TextView title_name;
		public TextView details;
		public TextView group_title;
		public CheckBox checkBox;
		public ImageView moreView;
		public TextView posText;
	}
}

/*
 * Binds a mixed list of departments, groups and two kinds of contact beans into rows of one
 * adapter_department layout for a ListView. getView picks the branch by runtime type, and the two
 * contact branches call getSectionForPosition and then getPositionForSection so that only the
 * first contact with a given upper-cased initial shows the letter header. The list is held by
 * reference, so setData and getData share it with the caller. Rows are recycled through ViewHolder
 * tags, so each branch sets the visibility of the views it uses instead of relying on the layout
 * defaults.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;

import java.util.ArrayList;

public class SortTranAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	/**
	 * Items are expected to be DepartmentBean, GroupModel or either ContactBean type; getView
	 * casts anything that is not one of the first three to the modellib ContactBean.
	 */
	private ArrayList<Object> beans = new ArrayList<Object>();
	/**
	 * Header text for the first department row, read from resources in the constructor and
	 * replaceable through setDepartmentTitle.
	 */
	private String departmentTitle;
	private String groupTitle;

	public SortTranAdapter(Context context) {
		mContext = context;
		departmentTitle = mContext.getString(R.string.item_contact_title);
		groupTitle = mContext.getString(R.string.item_group_title);
	}

	public ArrayList<Object> getData() {
		return beans;
	}

	/**
	 * Keeps the caller's list itself rather than copying it, so later changes the caller makes to
	 * that list appear on the next redraw; notifyDataSetChanged asks for that redraw now.
	 */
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
		// Ids are just positions, so they change whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no row can be reused: a new one is inflated and its child views
		// are cached in a ViewHolder tag, so later binds of the same view skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_department, null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.department_image);
			holder.title_name = (TextView) convertView
					.findViewById(R.id.department_name);
			holder.details = (TextView) convertView
					.findViewById(R.id.department_number);
			holder.group_title = (TextView) convertView
					.findViewById(R.id.department_catalog);
			holder.right_image = (ImageView) convertView
					.findViewById(R.id.img_call);
			holder.head_dot = (ImageView) convertView
					.findViewById(R.id.department_isonline);
			holder.titleMargin = (FrameLayout) convertView
					.findViewById(R.id.title_margin);
			holder.titleLine = (FrameLayout) convertView
					.findViewById(R.id.title_line);
			holder.deptMargin = (FrameLayout) convertView
					.findViewById(R.id.department_catalog_margin);
			holder.deptLine = (FrameLayout) convertView
					.findViewById(R.id.department_catalog_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Object bean = beans.get(position);
		// Reset before branching because a recycled row may have been bound to another item type;
		// the group branch hides details again afterwards.
		holder.right_image.setVisibility(View.GONE);
		holder.details.setVisibility(View.VISIBLE);
		if (bean instanceof DepartmentBean) {
			holder.head_dot.setVisibility(View.GONE);
			DepartmentBean department = (DepartmentBean) bean;
			holder.title_name.setText(department.getName());
			holder.details.setText(String.format(mContext.getString(R.string.item_contact_count), department.getCounts()));
			holder.head.setImageResource(R.drawable.ic_my_dept);
			// isFirst marks the first department in the list, which alone carries the section
			// header text.
			if (department.isFirst()) {
				holder.group_title.setText(departmentTitle);
				holder.group_title.setVisibility(View.VISIBLE);
				holder.deptLine.setVisibility(View.VISIBLE);
			} else {
				holder.group_title.setVisibility(View.GONE);
				holder.deptMargin.setVisibility(View.GONE);
				holder.deptLine.setVisibility(View.GONE);
			}
		} else if (bean instanceof GroupModel) {
			holder.head_dot.setVisibility(View.GONE);
			GroupModel model = (GroupModel) bean;
			holder.right_image.setVisibility(View.GONE);
			holder.details.setVisibility(View.GONE);
			holder.head.setImageResource(R.drawable.ic_corner_group);
			// The corner-group drawable is set first as a fallback and is then replaced by the
			// loaded icon when the group has a URL.
			if (!TextUtils.isEmpty(model.getGroupIcon())) {
				OAImageLoader.getInstance().displayImage(mContext,
						model.getGroupIcon(), holder.head);
			}
			holder.title_name.setText(model.getGroupName());
			if (model.isFirst()) {
				holder.group_title.setText(R.string.item_group_title);
				holder.group_title.setVisibility(View.VISIBLE);
				holder.deptMargin.setVisibility(View.VISIBLE);
				holder.deptLine.setVisibility(View.VISIBLE);
			} else {
				holder.group_title.setVisibility(View.GONE);
				holder.deptMargin.setVisibility(View.GONE);
				holder.deptLine.setVisibility(View.GONE);
			}
		} else if (bean instanceof ContactBean) {
			ContactBean contact = (ContactBean) bean;

			// The call listener is attached only when the contact has a mobile or an office
			// number; the tag carries the contact so the listener reads the bean bound at that
			// moment, not a captured variable.
			if ((contact.getMobile() != null && contact.getMobile().length() > 0)
					|| (contact.getOfficeTel() != null && ((ContactBean) bean)
							.getOfficeTel().length() > 0)) {
				holder.right_image.setVisibility(View.GONE);
				holder.right_image.setTag(contact);
				holder.right_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ContactBean contact = (ContactBean) v.getTag();
						// With only one number present, it is passed to PermissionHintUtil
						// directly. Because the listener exists only when at least one number is
						// set, the final branch is reached only when both are present, and the
						// user picks one from a two-item dialog.
						if ((contact.getMobile() == null || contact.getMobile()
								.length() == 0)
								&& (contact.getOfficeTel() != null && contact
										.getOfficeTel().length() > 0)) {
							PermissionHintUtil.requestPerssion(contact
									.getOfficeTel(), mContext);
						} else if ((contact.getOfficeTel() == null || contact
								.getOfficeTel().length() == 0)
								&& (contact.getMobile() != null && contact
										.getMobile().length() > 0)) {
							PermissionHintUtil.requestPerssion(contact
									.getMobile(), mContext);
						} else {
							final String[] items = { contact.getMobile(),
									contact.getOfficeTel() };
							final AlertDialog alertDialog = new AlertDialog.Builder(
									mContext)
									.setTitle(R.string.portal_contact_call)
									.setItems(
											items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// which is the tapped index into items: 0 for the
													// mobile number, 1 for the office number.
													PermissionHintUtil
															.requestPerssion(
																	items[which],
																	mContext);
												}
											})
									.setNegativeButton(
											R.string.mis_permission_dialog_go_cancel,
											new DialogInterface.OnClickListener() {
												// The negative button does nothing beyond the
												// dialog's own dismissal.
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.create();
							alertDialog.show();
						}
					}
				});
			} else {
				holder.right_image.setVisibility(View.GONE);
			}
			holder.title_name.setText(contact.getUserName());
			holder.details.setText(contact.getPositionName());
			// The portrait URL is built from the whole contact bean by StringUtil.imageUrlFormat
			// and drawn with a round frame.
			OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
					StringUtil.imageUrlFormat((ContactBean) bean), holder.head);
			// A row shows the letter header only when it is the first contact with its initial.
			// Example: preSpells Li, Liu, Ma at positions 2, 3, 4 give section 'L' = 76 for
			// position 3; getPositionForSection(76) returns 2, so position 3 hides its header
			// while position 2 shows it. An empty preSpell gives section -1, which no char
			// matches, so that row hides its header.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.group_title.setVisibility(View.VISIBLE);
				// The extra top margin is shown only for the contact flagged by isFirstBean.
				if (contact.isFirstBean()) {
					holder.deptMargin.setVisibility(View.VISIBLE);
				}
				holder.deptLine.setVisibility(View.VISIBLE);
				String prespell = ((ContactBean) bean).getPreSpell();
				if (prespell != null && prespell.length() > 0) {
					// The header shows the first character as stored, while sections compare
					// upper-cased initials, so a preSpell of li shows l.
					holder.group_title.setText(((ContactBean) bean)
							.getPreSpell().subSequence(0, 1));
				}
			} else {
				holder.group_title.setVisibility(View.GONE);
				holder.deptMargin.setVisibility(View.GONE);
				holder.deptLine.setVisibility(View.GONE);
			}

			holder.head_dot.setVisibility(View.VISIBLE);
			// Only the exact string false shows the offline icon; any other value shows the online
			// one.
			if (contact.getIsOnline().equals("false")) {
				holder.head_dot.setImageResource(R.drawable.ic_offline);
			} else {
				holder.head_dot.setImageResource(R.drawable.ic_online);
			}

		} else {
			// Every item that is not a department, group or choosepersonmodule ContactBean lands
			// here and is treated as a modellib ContactBean; the body follows the branch above for
			// this type.
			final com.evvalio.byod.portal.modellib.model.ContactBean contact = (com.evvalio.byod.portal.modellib.model.ContactBean) bean;
			if ((contact.getMobile() != null && contact.getMobile().length() > 0)
					|| (contact.getOfficeTel() != null && contact
							.getOfficeTel().length() > 0)) {
				holder.right_image.setVisibility(View.GONE);
				holder.right_image.setTag(contact);
				// Same number handling as the other contact type: one number is passed on
				// directly, two open a choice dialog.
				holder.right_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final com.evvalio.byod.portal.modellib.model.ContactBean contact = (com.evvalio.byod.portal.modellib.model.ContactBean) v.getTag();
						if ((contact.getMobile() == null || contact.getMobile()
								.length() == 0)
								&& (contact.getOfficeTel() != null && contact
										.getOfficeTel().length() > 0)) {
							PermissionHintUtil.requestPerssion(contact
									.getOfficeTel(), mContext);
						} else if ((contact.getOfficeTel() == null || contact
								.getOfficeTel().length() == 0)
								&& (contact.getMobile() != null && contact
										.getMobile().length() > 0)) {
							PermissionHintUtil.requestPerssion(contact
									.getMobile(), mContext);
						} else {
							final String[] items = { contact.getMobile(),
									contact.getOfficeTel() };
							final AlertDialog alertDialog = new AlertDialog.Builder(
									mContext)
									.setTitle(R.string.portal_contact_call)
									.setItems(
											items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// which indexes items, 0 for the mobile number and 1
													// for the office number.
													PermissionHintUtil
															.requestPerssion(
																	items[which],
																	mContext);
												}
											})
									.setNegativeButton(
											R.string.mis_permission_dialog_go_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.create();
							alertDialog.show();
						}
					}
				});
			} else {
				holder.right_image.setVisibility(View.GONE);
			}
			holder.title_name.setText(((com.evvalio.byod.portal.modellib.model.ContactBean) bean)
					.getUserName());
			holder.details
					.setText(((com.evvalio.byod.portal.modellib.model.ContactBean) bean)
							.getPositionName());
			OAImageLoader.getInstance()
					.loadImageWithRoundFrame(
							mContext,
							StringUtil
									.imageUrlFormat((com.evvalio.byod.portal.modellib.model.ContactBean) bean),
							holder.head);
			// Same header rule as the branch above: the row shows its initial only when no earlier
			// contact shares it.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.group_title.setVisibility(View.VISIBLE);
				if (contact.isFirstBean()) {
					holder.deptMargin.setVisibility(View.VISIBLE);
				}
				holder.deptLine.setVisibility(View.VISIBLE);
				String prespell = ((com.evvalio.byod.portal.modellib.model.ContactBean) bean)
						.getPreSpell();
				if (prespell != null && prespell.length() > 0) {
					holder.group_title
							.setText(((com.evvalio.byod.portal.modellib.model.ContactBean) bean)
									.getPreSpell().subSequence(0, 1));
				}
			} else {
				holder.group_title.setVisibility(View.GONE);
				holder.deptMargin.setVisibility(View.GONE);
				holder.deptLine.setVisibility(View.GONE);
			}

			holder.head_dot.setVisibility(View.VISIBLE);
			// Only the exact string false selects the offline icon.
			if (contact.getIsOnline().equals("false")) {
				holder.head_dot.setImageResource(R.drawable.ic_offline);
			} else {
				holder.head_dot.setImageResource(R.drawable.ic_online);
			}
		}
		return convertView;
	}

	/**
	 * Returns the upper-cased first char of preSpell as an int code, e.g. "Wang" -> 'W' = 87, or -1
	 * for a null or empty preSpell. It is only called for contact rows, since other types fail the
	 * cast.
	 */
	public int getSectionForPosition(int position) {
		Object bean = beans.get(position);
		if (bean instanceof ContactBean) {
			String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
			return TextUtils.isEmpty(preSpell) ? -1 : preSpell.toUpperCase().charAt(0);
		} else {
			String preSpell = ((com.evvalio.byod.portal.modellib.model.ContactBean) beans
					.get(position)).getPreSpell();
			return TextUtils.isEmpty(preSpell) ? -1 : preSpell.toUpperCase().charAt(0);
		}
	}

	/**
	 * A linear scan, so each contact row bound costs O(n). Departments and groups are skipped, and
	 * the first match wins. Returns -1 when no contact has this initial. Contacts with an empty or
	 * null preSpell are skipped.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr;
			if (beans.get(i) instanceof com.evvalio.byod.portal.modellib.model.ContactBean) {
				sortStr = ((com.evvalio.byod.portal.modellib.model.ContactBean) beans
						.get(i)).getPreSpell();
				if (TextUtils.isEmpty(sortStr)) continue;
				// The char is compared with the int section by value, so a section of -1 never
				// matches and the loop falls through to -1.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			} else if (beans.get(i) instanceof ContactBean) {
				sortStr = ((ContactBean) beans.get(i)).getPreSpell();
				if (TextUtils.isEmpty(sortStr)) continue;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Changes the department header text for later binds only; no notifyDataSetChanged is called,
	 * so rows already on screen keep the old text until they are redrawn.
	 */
	public void setDepartmentTitle(String title) {
		this.departmentTitle = title;
	}

	/**
	 * Cached child views of one row, kept as the row view's tag so a recycled view can be bound
	 * without new lookups.
	 */
	public static class ViewHolder {
		public ImageView head;
		public ImageView right_image;
		public TextView title_name;
		public TextView details;
		public TextView group_title;
		public ImageView head_dot;
		FrameLayout titleMargin;
		FrameLayout titleLine;
		FrameLayout deptMargin;
		FrameLayout deptLine;
	}
}

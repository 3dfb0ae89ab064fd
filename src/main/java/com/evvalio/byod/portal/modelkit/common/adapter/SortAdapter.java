/*
 * Binds one list view layout to a mixed list of department, group and contact rows, choosing per
 * row which widgets show by the runtime type of the item. getView inflates each row once and
 * caches its widgets in a ViewHolder stored as the view's tag. Because recycled rows keep the
 * previous row's state, each branch resets the visibility of the widgets it relies on. Contact
 * rows get an alphabetic letter header from getSectionForPosition and getPositionForSection, which
 * compare the upper-cased first char of each contact's pre-spell. Tapping a contact's send area
 * starts a private conversation, and tapping its call area dials a number or offers a choice of
 * two.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;

import java.util.ArrayList;

public class SortAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    /**
     * After setData this is the caller's own list, not a copy. Items may be DepartmentBean,
     * GroupModel or either of the two ContactBean types, and list order is display order.
     */
    private ArrayList<Object> beans = new ArrayList<>();
    /**
     * Header text shown only above a department at position 0. It starts as the item_contact_title
     * string and is replaced through setDepartmentTitle.
     */
    private String departmentTitle;

    public SortAdapter(Context context) {
        this.mContext = context;
        departmentTitle = mContext.getString(R.string.item_contact_title);
    }

    public ArrayList<Object> getData() {
        return beans;
    }

    /**
     * Keeps the passed list by reference, so later changes the caller makes to it also need
     * notifyDataSetChanged before the list view redraws.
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
        // Ids are positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row's first use inflates the layout and looks up every widget once. Recycled rows
        // reuse the holder from the tag, so the branches below must set visibility for each widget
        // they depend on.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_department, null);
            holder.head = (ImageView) convertView.findViewById(R.id.department_image);
            holder.title_name = (TextView) convertView.findViewById(R.id.department_name);
            holder.details = (TextView) convertView.findViewById(R.id.department_number);
            holder.group_title = (TextView) convertView.findViewById(R.id.department_catalog);
            holder.right_image = (ImageView) convertView.findViewById(R.id.img_call);
            holder.callLay = (LinearLayout) convertView.findViewById(R.id.img_call_lay);
            holder.sendLay = (LinearLayout) convertView.findViewById(R.id.img_send_lay);
            holder.sendLine = (TextView) convertView.findViewById(R.id.img_send_line);
            holder.head_dot = (ImageView) convertView.findViewById(R.id.department_isonline);
            holder.titleMargin = (FrameLayout) convertView.findViewById(R.id.title_margin);
            holder.titleLine = (FrameLayout) convertView.findViewById(R.id.title_line);
            holder.deptMargin = (FrameLayout) convertView.findViewById(R.id.department_catalog_margin);
            holder.deptLine = (FrameLayout) convertView.findViewById(R.id.department_catalog_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Dispatch is by runtime type: departments, then groups. Anything else must be one of the
        // two ContactBean types, because the last branch casts to them.
        final Object bean = beans.get(position);
        if (bean instanceof DepartmentBean) {
            // Departments never show the online dot or the call and send actions, which a recycled
            // contact row may have left visible.
            holder.head_dot.setVisibility(View.GONE);
            holder.right_image.setVisibility(View.GONE);
            holder.callLay.setVisibility(View.GONE);
            holder.sendLay.setVisibility(View.GONE);
            DepartmentBean bean_ = (DepartmentBean) bean;
            holder.details.setVisibility(View.VISIBLE);
            holder.title_name.setText(bean_.getName());
            // The count is passed through the item_contact_count format string, so that resource's
            // placeholder must accept the value getCounts returns.
            holder.details.setText(String.format(mContext.getString(R.string.item_contact_count), bean_.getCounts()));
            holder.head.setImageResource(R.drawable.ic_my_dept);
            // Only the department at position 0 gets the section title, so departments are
            // expected at the head of the list.
            if (position == 0) {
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
            holder.callLay.setVisibility(View.GONE);
            holder.sendLay.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
            // A null or empty icon URL falls back to the built-in group portrait instead of going
            // to the image loader.
            if (!TextUtils.isEmpty(model.getGroupIcon()))
                OAImageLoader.getInstance().displayImage(mContext,
                        model.getGroupIcon(), holder.head);
            else
                holder.head.setImageResource(R.drawable.de_group_default_portrait);
            holder.title_name.setText(model.getGroupName());
            // The group header follows the model's isFirst flag, not its position, so whoever
            // builds the list sets that flag on the group that should carry the header.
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
        } else {
            // Shared by both ContactBean types; the spell-order check at the end of this branch
            // runs after either one.
            holder.details.setVisibility(View.VISIBLE);
            if (bean instanceof ContactBean) {
                boolean isSend = false;
                boolean isCall = false;
                final ContactBean bean_ = (ContactBean) bean;
                // Send is offered only when an IM app key is configured and the row is not the
                // signed-in user. Both getUser() and its uid must be non-null here, because equals
                // is called on the uid.
                if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) && !PortalEnv.getInstance().getUser().getUid().equals(bean_.getUserId())) {
                    isSend = true;
                    holder.sendLay.setVisibility(View.VISIBLE);
                    // The listener reads the contact back from this tag, so a recycled view always
                    // acts on the contact of its latest bind.
                    holder.sendLay.setTag(bean_);
                    holder.sendLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactBean bean_ = (ContactBean) v.getTag();
                            AwsClient.startAwsConversation(mContext, bean_.getUserId(), bean_.getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
                        }
                    });
                } else {
                    holder.sendLay.setVisibility(View.GONE);
                }
                // Call is offered when at least one of the mobile or office numbers is non-empty.
                if ((bean_.getMobile() != null && bean_.getMobile().length() > 0) || (bean_.getOfficeTel() != null && bean_.getOfficeTel().length() > 0)) {
                    isCall = true;
                    holder.callLay.setVisibility(View.VISIBLE);
                    holder.right_image.setVisibility(View.VISIBLE);
                    // In this branch the tap target is callLay. right_image loses its listener and
                    // is made non-clickable, so taps on the icon go to the enclosing layout.
                    holder.right_image.setOnClickListener(null);
                    holder.right_image.setClickable(false);
                    holder.callLay.setTag(bean_);
                    holder.callLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContactBean bean_ = (ContactBean) view.getTag();
                            // Picks the number. If only the mobile is set it is dialled, and if
                            // only the office number is set that one is dialled. The bind already
                            // ensured at least one is non-empty, so the dialog is reached only
                            // when both are set. For example, mobile "555" with office "" dials
                            // "555" directly.
                            if ((bean_.getMobile() != null && bean_.getMobile().length() != 0) && (bean_.getOfficeTel() == null || bean_.getOfficeTel().length() <= 0)) {
                                PermissionHintUtil.requestPerssion(bean_.getMobile(), mContext);
                            } else if ((bean_.getOfficeTel() != null && bean_.getOfficeTel().length() != 0) && (bean_.getMobile() == null || bean_.getMobile().length() <= 0)) {
                                PermissionHintUtil.requestPerssion(bean_.getOfficeTel(), mContext);
                            } else {
                                // Item order fixes the mapping: which 0 is the mobile number and
                                // which 1 is the office number.
                                final String[] items = new String[]{bean_.getMobile(), bean_.getOfficeTel()};
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.portal_contact_call)
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PermissionHintUtil.requestPerssion(items[which], mContext);
                                            }
                                        })
                                        .setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create();
                                alertDialog.show();
                            }
                        }
                    });
                } else {
                    holder.right_image.setVisibility(View.GONE);
                    holder.callLay.setVisibility(View.GONE);
                }
                // The divider is hidden only when both send and call are shown; with one action or
                // none it stays visible.
                if (isSend && isCall) {
                    holder.sendLine.setVisibility(View.GONE);
                } else {
                    holder.sendLine.setVisibility(View.VISIBLE);
                }
                // This runs after the divider choice. On the signed-in user's own row isSend is
                // already false, so the divider stays visible while the call area is hidden here.
                if (PortalEnv.getInstance().getUser().getUid().equals(bean_.getUserId())) {
                    holder.callLay.setVisibility(View.GONE);
                }
                // Part-time contacts have the contact_parttime string appended to their name.
                if (bean_.isPartTime()) {
                    holder.title_name.setText(bean_.getUserName() + mContext.getString(R.string.contact_parttime));
                } else {
                    holder.title_name.setText(bean_.getUserName());
                }
                holder.details.setText(bean_.getPositionName());
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                        StringUtil.imageUrlFormat((ContactBean) bean), holder.head);
                // A row shows the letter header when it is the first row whose pre-spell initial
                // matches its own. For example, with pre-spells "li", "Liu", "wang" at 0–2, row
                // 2's section is 'W', and getPositionForSection returns 2, so row 2 gets a header.
                int section = getSectionForPosition(position);
                if (position == getPositionForSection(section)) {
                    holder.group_title.setVisibility(View.VISIBLE);
                    // Only the contact flagged isFirstBean gets the extra top margin above its
                    // letter header.
                    if (bean_.isFirstBean()) {
                        holder.deptMargin.setVisibility(View.VISIBLE);
                    }
                    holder.deptLine.setVisibility(View.VISIBLE);
                    String prespell = ((ContactBean) bean).getPreSpell();
                    if (prespell != null && prespell.length() > 0) {
                        // The header shows the raw first char, so a pre-spell of "li" shows "l",
                        // although sections are matched on the upper-case 'L'.
                        holder.group_title.setText(((ContactBean) bean).getPreSpell().subSequence(0, 1));
                    }
                } else {
                    holder.group_title.setVisibility(View.GONE);
                    holder.deptMargin.setVisibility(View.GONE);
                    holder.deptLine.setVisibility(View.GONE);
                }
                holder.head_dot.setVisibility(View.VISIBLE);
                // Only the exact string "false" shows the offline icon. "true", any other value,
                // or a different casing such as "False" shows the online icon.
                if (bean_.getIsOnline().equals("false")) {
                    holder.head_dot.setImageResource(R.drawable.ic_offline);
                } else {
                    holder.head_dot.setImageResource(R.drawable.ic_online);
                }
            } else {
                boolean isSend = false;
                boolean isCall = false;
                // Same layout logic for the library ContactBean type, except that the call handler
                // is attached to right_image and callLay's listener is cleared.
                final com.evvalio.byod.portal.modellib.model.ContactBean bean_ = (com.evvalio.byod.portal.modellib.model.ContactBean) bean;
                if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) && !PortalEnv.getInstance().getUser().getUid().equals(bean_.getUserId())) {
                    isSend = true;
                    holder.sendLay.setVisibility(View.VISIBLE);
                    holder.sendLay.setTag(bean_);
                    holder.sendLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.evvalio.byod.portal.modellib.model.ContactBean bean_ = (com.evvalio.byod.portal.modellib.model.ContactBean) v.getTag();
                            AwsClient.startAwsConversation(mContext, bean_.getUserId(), bean_.getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
                        }
                    });
                } else {
                    holder.sendLay.setVisibility(View.GONE);
                }
                if ((bean_.getMobile() != null && bean_.getMobile().length() > 0) || (bean_.getOfficeTel() != null && bean_.getOfficeTel().length() > 0)) {
                    isCall = true;
                    holder.callLay.setVisibility(View.VISIBLE);
                    holder.callLay.setTag(bean_);
                    // This is the reverse of the other contact branch: callLay has no listener
                    // here, and right_image carries the tag and the click handler.
                    holder.callLay.setOnClickListener(null);
                    holder.right_image.setVisibility(View.VISIBLE);
                    holder.right_image.setTag(bean_);
                    holder.right_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            com.evvalio.byod.portal.modellib.model.ContactBean bean_ = (com.evvalio.byod.portal.modellib.model.ContactBean) view.getTag();
                            if ((bean_.getMobile() != null && bean_.getMobile().length() != 0) && (bean_.getOfficeTel() == null || bean_.getOfficeTel().length() <= 0)) {
                                PermissionHintUtil.requestPerssion(bean_.getMobile(), mContext);
                            } else if ((bean_.getOfficeTel() != null && bean_.getOfficeTel().length() != 0) && (bean_.getMobile() == null || bean_.getMobile().length() <= 0)) {
                                PermissionHintUtil.requestPerssion(bean_.getOfficeTel(), mContext);
                            } else {
                                final String[] items = new String[]{bean_.getMobile(), bean_.getOfficeTel()};
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.portal_contact_call)
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PermissionHintUtil.requestPerssion(items[which], mContext);
                                            }
                                        })
                                        .setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create();
                                alertDialog.show();
                            }
                        }
                    });
                } else {
                    holder.right_image.setVisibility(View.GONE);
                    holder.callLay.setVisibility(View.GONE);
                }
                if(isSend&&isCall){
                    holder.sendLine.setVisibility(View.GONE);
                }else {
                    holder.sendLine.setVisibility(View.VISIBLE);
                }
                if(PortalEnv.getInstance().getUser().getUid().equals(bean_.getUserId())){
                    holder.callLay.setVisibility(View.GONE);
                }
                if(bean_.isPartTime()){
                    holder.title_name.setText(bean_.getUserName()+mContext.getString(R.string.contact_parttime));
                }else {
                    holder.title_name.setText(bean_.getUserName());
                }
                holder.details.setText(bean_.getPositionName());
                OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
                        StringUtil.imageUrlFormat((com.evvalio.byod.portal.modellib.model.ContactBean) bean), holder.head);
                // Section lookup also works for this type: getSectionForPosition falls through to
                // its library-type cast, and getPositionForSection checks the library type first.
                int section = getSectionForPosition(position);
                if (position == getPositionForSection(section)) {
                    holder.group_title.setVisibility(View.VISIBLE);
                    if(bean_.isFirstBean()){
                        holder.deptMargin.setVisibility(View.VISIBLE);
                    }
                    holder.deptLine.setVisibility(View.VISIBLE);
                    String prespell = ((com.evvalio.byod.portal.modellib.model.ContactBean) bean).getPreSpell();
                    if (prespell != null && prespell.length() > 0) {
                        holder.group_title.setText(((com.evvalio.byod.portal.modellib.model.ContactBean) bean).getPreSpell().subSequence(0, 1));
                    }
                } else {
                    holder.group_title.setVisibility(View.GONE);
                    holder.deptMargin.setVisibility(View.GONE);
                    holder.deptLine.setVisibility(View.GONE);
                }
                holder.head_dot.setVisibility(View.VISIBLE);
                if (bean_.getIsOnline().equals("false")) {
                    holder.head_dot.setImageResource(R.drawable.ic_offline);
                } else {
                    holder.head_dot.setImageResource(R.drawable.ic_online);
                }
            }
            // With spell ordering off, the letter header and its line are hidden for every contact
            // row, overriding the section result above. deptMargin keeps whatever was set earlier.
            if(!PreferenceHelper.isSpellOrder(MyApplication.getInstance())){
                holder.group_title.setVisibility(View.GONE);
                holder.deptLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Widget cache stored in each row's tag, so findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {
        public TextView title_name;
        public TextView details;
        public TextView group_title;
        public ImageView head;
        public ImageView right_image;
        public LinearLayout callLay;
        public LinearLayout sendLay;
        public TextView sendLine;
        public ImageView head_dot;
        FrameLayout titleMargin;
        FrameLayout titleLine;
        FrameLayout deptMargin;
        FrameLayout deptLine;
    }

    /**
     * Returns the upper-cased first char, and it must be called only on contact rows. A department
     * or group row throws a ClassCastException, and a null or empty pre-spell gives -1.
     */
    public int getSectionForPosition(int position) {
        // Checks the choosepersonmodule ContactBean first and casts anything else to the library
        // ContactBean. The char widens to int, so "zhang" gives 'Z', which is 90.
        if (beans.get(position) instanceof ContactBean) {
            String preSpell = ((ContactBean) beans.get(position)).getPreSpell();
            return TextUtils.isEmpty(preSpell) ? -1 : preSpell.toUpperCase().charAt(0);
        } else {
            String preSpell = ((com.evvalio.byod.portal.modellib.model.ContactBean) beans.get(position)).getPreSpell();
            return TextUtils.isEmpty(preSpell) ? -1 : preSpell.toUpperCase().charAt(0);
        }
    }

    /**
     * Matches against the upper-cased first char, skipping contacts with an empty or null
     * pre-spell. This is a linear scan on every getView call, so cost is O(n) per row.
     */
    public int getPositionForSection(int section) {
        // Returns the first index whose initial equals section, and non-contact rows are passed
        // over. A section of -1 can never equal a char, because chars are never negative, so a
        // contact with an empty pre-spell never gets a letter header.
        for (int i = 0; i < getCount(); i++) {
            if (beans.get(i) instanceof com.evvalio.byod.portal.modellib.model.ContactBean) {
                String sortStr = ((com.evvalio.byod.portal.modellib.model.ContactBean) beans.get(i)).getPreSpell();
                if (TextUtils.isEmpty(sortStr)) continue;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            } else if (beans.get(i) instanceof ContactBean) {
                String sortStr = ((ContactBean) beans.get(i)).getPreSpell();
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
     * Takes effect on the next bind, because this does not call notifyDataSetChanged.
     */
    public void setDepartmentTitle(String title) {
        departmentTitle = title;
    }
}

/*
 * Lists recent contacts with avatar, name, online marker and optional call and chat actions.
 * getView inflates adapter_recent_contacts once per row view and wires the click listeners only
 * then. On every bind it stores the current bean as the tag of the call and chat areas, so the
 * shared listeners act on the contact now shown. Visibility of the call area, chat area and
 * divider is recomputed on each bind because row views are reused.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;

public class RecentContactAdapter extends android.widget.BaseAdapter {
    private ArrayList<ContactBean> beans;
    private Context mContext;

    public RecentContactAdapter(Context context) {
        this.beans = new ArrayList<>();
        mContext = context;
    }

    /**
     * The list reference is replaced and the widget refreshed; getData returns that same list, so
     * later changes to it show after the next refresh.
     */
    public void setData(ArrayList<ContactBean> beans) {
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    public ArrayList<ContactBean> getData() {
        return beans;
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
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_recent_contacts, null);
            holder.call = (ImageView) convertView.findViewById(R.id.recent_call);
            holder.callLay = (LinearLayout) convertView.findViewById(R.id.recent_call_lay);
            holder.sendLay = (LinearLayout) convertView.findViewById(R.id.recent_send_lay);
            holder.sendLine = convertView.findViewById(R.id.irecent_send_line);
            holder.isonline = (ImageView) convertView.findViewById(R.id.recent_isonline);
            holder.name = (TextView) convertView.findViewById(R.id.recent_name);
            holder.head = (ImageView) convertView.findViewById(R.id.recent_head);
            // With only an office number or only a mobile number, that number goes straight to
            // PermissionHintUtil. Otherwise a dialog lists the mobile then the office number, and
            // the tapped index picks which one is passed on.
            holder.callLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBean bean_ = (ContactBean) v.getTag();
                    if ((bean_.getMobile() == null || bean_.getMobile().length() == 0) && bean_.getOfficeTel() != null && bean_.getOfficeTel().length() > 0) {
                        PermissionHintUtil.requestPerssion(bean_.getOfficeTel(), mContext);
                    } else if ((bean_.getOfficeTel() == null || bean_.getOfficeTel().length() == 0) && bean_.getMobile() != null && bean_.getMobile().length() > 0) {
                        PermissionHintUtil.requestPerssion(bean_.getMobile(), mContext);
                    } else {
                        final String[] items = new String[]{bean_.getMobile(), bean_.getOfficeTel()};
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.portal_contact_call)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        PermissionHintUtil.requestPerssion(items[arg1], mContext);
                                    }
                                }).setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).create();
                        alertDialog.show();
                    }
                }
            });
            // Opens a private conversation with the tagged contact, using its user id and name.
            holder.sendLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBean bean_ = (ContactBean) v.getTag();
                    AwsClient.startAwsConversation(mContext, bean_.getUserId(), bean_.getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactBean bean = beans.get(position);
        // Tags are set on each bind, not only at inflation, because the listeners read the contact
        // from the clicked view and rows are reused.
        holder.call.setTag(bean);
        holder.callLay.setTag(bean);
        holder.sendLay.setTag(bean);
        boolean isSend = false;
        boolean isCall = false;
        // Only the exact string "false" shows the offline icon; any other value, including an
        // empty string, shows the online icon.
        if (bean.getIsOnline().equals("false")) {
            holder.isonline.setImageResource(R.drawable.ic_offline);
        } else {
            holder.isonline.setImageResource(R.drawable.ic_online);
        }

        // The call area shows when at least one of mobile or office number is non-null and
        // non-empty.
        if ((bean.getMobile() != null && bean.getMobile().length() > 0) || (bean.getOfficeTel() != null && bean.getOfficeTel().length() > 0)) {
            holder.call.setVisibility(View.VISIBLE);
            holder.callLay.setVisibility(View.VISIBLE);
            isCall = true;
        } else {
            holder.call.setVisibility(View.GONE);
            holder.callLay.setVisibility(View.GONE);
        }

        // Chat is hidden when no IM app key is configured or when the row is the signed-in user.
        if (TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) || PortalEnv.getInstance().getUser().getUid().equals
                (bean.getUserId())) {
            holder.sendLay.setVisibility(View.GONE);
        } else {
            isSend = true;
            holder.sendLay.setVisibility(View.VISIBLE);
        }

        // The divider is hidden only when both flags are true. The flags are set before the self
        // check below, which can still hide the call area after this point.
        if (isSend && isCall) {
            holder.sendLine.setVisibility(View.GONE);
        } else {
            holder.sendLine.setVisibility(View.VISIBLE);
        }

        // The signed-in user's own row never shows the call area, even when a number exists.
        if (PortalEnv.getInstance().getUser().getUid().equals
                (bean.getUserId())) {
            holder.callLay.setVisibility(View.GONE);
        }
        String photoUrl = StringUtil.imageUrlFormat(bean);
        holder.head.setTag(photoUrl);
        OAImageLoader.getInstance().loadImageWithRoundFrame(mContext, photoUrl, holder.head);
        holder.name.setText(bean.getUserName());
        return convertView;
    }

    /**
     * Row views are kept in the row's tag so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        ImageView call;
        LinearLayout callLay;
        LinearLayout sendLay;
        TextView sendLine;
        ImageView isonline;
        TextView name;
        ImageView head;
    }
}

/*
 * Renders a red-packet chat message in the RongIM conversation list and handles taps and long
 * presses on it. newView inflates the item layout and stores a ViewHolder of its child views as
 * the view tag, and bindView reads that tag back, so it needs a view that newView created. A tap
 * records the sender and conversation in static SendUser fields, then opens the packet through
 * JrmfClient with the token cached in BaseActivity.rongCloudToken. When that cache is empty, it
 * first requests a vendor token and URL-encodes it. A long press shows a dialog whose only entry
 * deletes the message.
 */
package com.velnetor.rylib.rp.extend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.rylib.JrmfClient;
import com.velnetor.rylib.R;
import com.velnetor.rylib.common.util.DensityUtil;
import com.velnetor.rylib.common.util.LogUtil;
import com.velnetor.rylib.common.util.ToastUtil;
import com.velnetor.rylib.common.util.ValidateUtil;
import com.velnetor.rylib.rp.ui.BaseActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;

/**
 * 描述：红包消息的模板类
 */

@ProviderTag(messageContent = JrmfRedPacketMessage.class, showReadState = false)
public class JrmfRedPacketMessageProvider extends IContainerItemProvider.MessageProvider<JrmfRedPacketMessage> {

    /**
     * Holds child views looked up once in newView, so bindView can reach them without repeated
     * findViewById calls.
     */
    class ViewHolder {
        RelativeLayout layout;
        RelativeLayout bri_bg;
        TextView tv_bri_mess;
        TextView tv_bri_target;
        TextView tv_bri_name;
    }

    /**
     * Styles the bubble by direction: sent messages get the _bg_from_hongbao2 background, the look
     * label and a 60dp inset, and received ones get _bg_to_hongbao2, the receive label and a 65dp
     * inset. Views are recycled, so both branches set every padding and label, and nothing carries
     * over from a previously bound message.
     */
    @Override
    public void bindView(View v, int position, JrmfRedPacketMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bri_bg.setBackgroundResource(R.drawable._bg_from_hongbao2);
            holder.tv_bri_target.setPadding(DensityUtil.dip2px(RongContext.getInstance(), 60.0F), 0, 0, 0);
            holder.tv_bri_target.setText(RongContext.getInstance().getString(R.string.jrmf_rp_look_rp));
            // This padding is a raw pixel count (28 here, 48 below) passed without dip2px, unlike
            // the other insets, so its on-screen width changes with display density.
            holder.tv_bri_name.setPadding(28, 0, 0, 0);
            holder.tv_bri_mess.setPadding(DensityUtil.dip2px(RongContext.getInstance(), 60.0F), 0, DensityUtil.dip2px(RongContext.getInstance(), 10.0F), 0);
        } else {
            holder.bri_bg.setBackgroundResource(R.drawable._bg_to_hongbao2);
            holder.tv_bri_target.setPadding(DensityUtil.dip2px(RongContext.getInstance(), 65.0F), 0, 0, 0);
            holder.tv_bri_target.setText(RongContext.getInstance().getString(R.string.jrmf_rp_receive_rp));
            holder.tv_bri_name.setPadding(48, 0, 0, 0);
            holder.tv_bri_mess.setPadding(DensityUtil.dip2px(RongContext.getInstance(), 65.0F), 0, DensityUtil.dip2px(RongContext.getInstance(), 5.0F), 0);
        }
        // Message and name text are set after the branch because they do not depend on direction.
        holder.tv_bri_mess.setText(content.getBribery_Message());
        holder.tv_bri_name.setText(content.getBribery_Name());
    }

    /**
     * Returns null when content is null or its text is blank after trimming. Otherwise it wraps
     * the untrimmed text, so "  " gives null and " hi " gives " hi ".
     */
    @Override
    public Spannable getContentSummary(JrmfRedPacketMessage content) {
        if (content == null || ValidateUtil.isEmpty(content.getContent().trim()))
            return null;
        return new SpannableString(content.getContent());
    }

    /**
     * The SendUser fields are overwritten on every tap, so they describe the most recently tapped
     * message. The view's context is cast to Activity, so the list must be hosted in an Activity.
     */
    @Override
    public void onItemClick(final View view, int position, final JrmfRedPacketMessage content, final UIMessage uiMessage) {
        //记录发送人和目标
        SendUser.sendUserId = uiMessage.getSenderUserId();
        SendUser.conversationType = uiMessage.getConversationType();
        SendUser.targetId = uiMessage.getTargetId();

        // A non-empty cached token skips the token request, and an empty one triggers it below.
        if (!ValidateUtil.isEmpty(BaseActivity.rongCloudToken)) {
            // PRIVATE is matched by numeric value and opens the single packet; CHATROOM and every
            // other type open the group packet.
            if (uiMessage.getConversationType().getValue() == Conversation.ConversationType.PRIVATE.getValue()) //单聊
                JrmfClient.openSingleRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());
            else if (uiMessage.getConversationType().equals(Conversation.ConversationType.CHATROOM)) //聊天室
                JrmfClient.openGroupRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());
            else //群组
                JrmfClient.openGroupRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());
        } else {

            // 判断是否连接融云
            if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                // Reached only while connected. The result arrives asynchronously, so the packet
                // opens later inside the callback, not in this call.
                RongIMClient.getInstance().getVendorToken(new RongIMClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        try {
                            // An empty token leaves the cache unchanged and opens nothing.
                            if (ValidateUtil.isNotEmpty(token)){
                                // The token is URL-encoded as UTF-8 before caching, so later taps
                                // pass the encoded form straight through; for example, "a+b" is
                                // cached as "a%2Bb".
                                BaseActivity.rongCloudToken = URLEncoder.encode(token, "UTF-8");
                                if (uiMessage.getConversationType().getValue() == Conversation.ConversationType.PRIVATE.getValue()) //单聊
                                    JrmfClient.openSingleRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());
                                else if (uiMessage.getConversationType().equals(Conversation.ConversationType.CHATROOM)) //聊天室
                                    JrmfClient.openGroupRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());
                                else // 群组
                                    JrmfClient.openGroupRp((Activity) view.getContext(), CurrentUser.getUserId(), BaseActivity.rongCloudToken, CurrentUser.getName(), CurrentUser.getUserIcon(), content.getBribery_ID());

                            }
                        }catch (Exception e){
                            // Any failure while encoding or opening resets the cache to empty, so
                            // the next tap requests a new token.
                            BaseActivity.rongCloudToken = "";
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtil.i("获得token失败" + errorCode);
                        // Clearing the cache on error also means the next tap retries the request.
                        BaseActivity.rongCloudToken = "";
                    }
                });


            } else {
                // When not connected, only a toast is shown and nothing is opened.
                ToastUtil.showToast(RongContext.getInstance(), RongContext.getInstance().getString(R.string.net_error_l));
            }
        }
    }

    /**
     * The dialog title comes from the public-service profile name for public-service conversations
     * and from the sender's cached user name otherwise. It stays null when no profile or user is
     * found.
     */
    @Override
    public void onItemLongClick(final View view, final int position, JrmfRedPacketMessage content, final UIMessage uiMessage) {
        String name = null;

        if (uiMessage.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) ||
                uiMessage.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            // The public-service type is derived from the conversation type's numeric value.
            Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(uiMessage.getConversationType()
                    .getValue());
            PublicServiceProfile publicServiceProfile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, uiMessage.getTargetId());

            if (publicServiceProfile != null) {
                name = publicServiceProfile.getName();
            }
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(uiMessage.getSenderUserId());
            if (user != null)
                name = user.getName();
        }
        // The item array has a single entry, so index 0 is the delete action. The context is cast
        // to FragmentActivity to obtain the fragment manager, which requires such a host.
        ArraysDialogFragment.newInstance(name, new String[]{view.getContext().getResources().getString(R.string._de_dialog_item_message_delete)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 删除该条消息
                                RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
                                break;
                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    /**
     * The layout is inflated without a parent, so the root's layout parameters are not resolved
     * against group.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout._bribery_item, null);

        ViewHolder holder = new ViewHolder();
        holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
        holder.tv_bri_mess = (TextView) view.findViewById(R.id.tv_bri_mess);
        holder.tv_bri_target = (TextView) view.findViewById(R.id.tv_bri_target);
        holder.tv_bri_name = (TextView) view.findViewById(R.id.tv_bri_name);
        holder.bri_bg = (RelativeLayout) view.findViewById(R.id.bri_bg);

        // Stores the holder as the tag, which bindView reads back through its cast.
        view.setTag(holder);
        return view;
    }
}

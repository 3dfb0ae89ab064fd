/*
 * Converts the portal's own message and conversation models to and from the io.rong IM library's
 * Conversation and Message types, and maps conversation types in both directions. Local system
 * messages (MessageModel) become AwsMessage and AwsConversation entries typed SYSTEM_MESSAGE,
 * while Rong conversations and messages get one of three RONG_* types. getAggregationConversation
 * reads MessageDao to build a single AGGREGATION_SYSTEM_MESSAGE entry standing for all system
 * messages. Two methods parse a system message's JSON body in the same way to pick preview text by
 * msgType. All methods are static and keep no state between calls.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.MessageModel;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConvertUtils {


    /**
     * Both the last message time and the sent time come from msgTime in milliseconds, so msgTime
     * must be non-null. A msgStatus of 1 marks the message read, and any other value marks it
     * unread.
     */
    public static AwsMessage messageModelToAwsMessage(MessageModel messageModel) {
        AwsMessage awsMessage = new AwsMessage();
        awsMessage.setLastMessageTime(messageModel.getMsgTime().getTime());
        awsMessage.setMessageId(messageModel.getId());
        awsMessage.setSentTime(messageModel.getMsgTime().getTime());
        awsMessage.setMessageTitle(messageModel.getMsgTitle());
        awsMessage.setMessageContent(messageModel.getMsgContent());
        awsMessage.setAwsConversationType(AwsConversationType.SYSTEM_MESSAGE);
        awsMessage.setMessagePortraitUrl(messageModel.getIconUrl());
        if (messageModel.getMsgStatus() == 1)
            awsMessage.setReaded(true);
        else
            awsMessage.setReaded(false);
        awsMessage.setMsgType(messageModel.getMsgType());
        // With no icon URL on the model, the app item's icon URL is used instead. If that URL has
        // a "sid" query parameter, replaceAll swaps every match of its value for the current
        // PortalEnv sid. For example, "…/icon?sid=abc" with a current sid of "xyz" becomes
        // "…/icon?sid=xyz".
        if (TextUtils.isEmpty(awsMessage.getMessagePortraitUrl())) {
            if (messageModel.getAppItem() != null && messageModel.getAppItem().getIconUrl() != null) {
                String sid = Uri.parse(messageModel.getAppItem().getIconUrl()).getQueryParameter("sid");
                if (sid != null) {
                    String newTemp = messageModel.getAppItem().getIconUrl().replaceAll(sid, PortalEnv.getInstance().getSid());
                    awsMessage.setMessagePortraitUrl(newTemp);
                } else
                    awsMessage.setMessagePortraitUrl(messageModel.getAppItem().getIconUrl());
            }
        }
        awsMessage.setFirst(messageModel.isFirst());
        awsMessage.setMessageFrom(messageModel.getMsgFrom());

        // The conversation id and the app id are both the model's appId, so all system messages of
        // one app fall into one conversation.
        awsMessage.setAwsConversionId(messageModel.getAppId());
        awsMessage.setAwsConversationType(AwsConversationType.SYSTEM_MESSAGE);
        awsMessage.setAppId(messageModel.getAppId());
        awsMessage.setAppName(messageModel.getAppName());
        awsMessage.setMessageSystemContent(messageModel.getMsgContent());
        return awsMessage;
    }


    /**
     * Builds one conversation-list row for an app's system messages. The title prefers appName and
     * falls back to msgTitle. The unread count comes from MessageDao.listMessageCountByAppId with
     * the argument 2, and it uses AwsClient's context rather than one passed in.
     */
    public static AwsConversation messageModelToAwsConVersion(MessageModel messageModel) {
        AwsConversation awsConversation = new AwsConversation();
        awsConversation.setPortraitUrl(messageModel.getIconUrl());
        awsConversation.setAwsConversationId(messageModel.getAppId());
        if (!TextUtils.isEmpty(messageModel.getAppName()))
            awsConversation.setTitle(messageModel.getAppName());
        else
            awsConversation.setTitle(messageModel.getMsgTitle());
        awsConversation.setContent(messageModel.getMsgContent());
        awsConversation.setLastTime(messageModel.getMsgTime().getTime());
        awsConversation.setLastStrTime(UtilDate.getNewChatListTime(messageModel.getMsgTime().getTime()));
        awsConversation.setUnreadCount(MessageDao.getInstance(AwsClient.getInstance().getmContext()).listMessageCountByAppId(messageModel.getAppId(), 2));
        awsConversation.setAwsConversationType(AwsConversationType.SYSTEM_MESSAGE);
        // The nested message comes from messageModelToAwsMessage, so its portrait URL already
        // holds the sid-rewritten app icon. The block below copies that URL only when the model
        // had no icon of its own.
        awsConversation.setAwsMessage(messageModelToAwsMessage(messageModel));
        awsConversation.setNotify(false);
        if (TextUtils.isEmpty(awsConversation.getPortraitUrl())) {
            if (awsConversation.getAwsMessage() != null) {
                if (awsConversation.getAwsMessage() != null) {
                    awsConversation.setPortraitUrl(awsConversation.getAwsMessage().getMessagePortraitUrl());
                }
            }
        }
        // msgContent is parsed as JSON to pick the preview. Type 2 gives the JSON appName followed
        // by the localized portal_app_update string. Type 3 takes notifyContent, and if that text
        // is itself a JSON object it uses its "data" field; otherwise it falls back to content.
        // Any other type takes notifyContent. If type 3 has neither key, the raw JSON text is
        // kept.
        try {
            String mContent = messageModel.getMsgContent();
            if (!TextUtils.isEmpty(mContent)) {
                JSONObject temp = new JSONObject(mContent);
                if (messageModel.getMsgType() == 2) {
                    mContent = temp.getString("appName") + AwsClient.getInstance().getmContext().getString(R.string.portal_app_update);
                } else if (messageModel.getMsgType() == 3) {
                    if (temp.has("notifyContent")) {
                        mContent = temp.getString("notifyContent");
                        if (mContent.startsWith("{")) {
                            JSONObject tmp = new JSONObject(mContent);
                            mContent = tmp.getString("data");
                        }
                    } else if (temp.has("content")) {
                        mContent = temp.getString("content");
                    }
                } else {
                    mContent = temp.getString("notifyContent");
                }
                awsConversation.setContent(StringUtil.matcherSearchSysTitle(mContent));
            } else {
                awsConversation.setContent("");
            }

        } catch (JSONException e) {
            // A JSONException, for example from non-JSON text or a missing key that getString
            // requires, leaves the raw msgContent set earlier as the content.
            e.printStackTrace();
        }
        return awsConversation;
    }


    /**
     * Both the conversation and its nested message are keyed by the Rong targetId. Conversation
     * types other than PRIVATE, GROUP and APP_PUBLIC_SERVICE leave the type unset on both objects.
     */
    public static AwsConversation RongconversionToAwsConVersion(Conversation conversation) {
        AwsConversation queryConversion = new AwsConversation();
        AwsMessage awsMessage = new AwsMessage();
        awsMessage.setAwsConversionId(conversation.getTargetId());
        queryConversion.setAwsConversationId(conversation.getTargetId());
        if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
            awsMessage.setAwsConversationType(AwsConversationType.RONG_CONVERSION_PRIVATE);
            queryConversion.setAwsConversationType(AwsConversationType.RONG_CONVERSION_PRIVATE);
        } else if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            awsMessage.setAwsConversationType(AwsConversationType.RONG_CONVERSION_GROUP);
            queryConversion.setAwsConversationType(AwsConversationType.RONG_CONVERSION_GROUP);
        } else if (conversation.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            awsMessage.setAwsConversationType(AwsConversationType.RONG_APP_PUBLIC_SERVICE);
            queryConversion.setAwsConversationType(AwsConversationType.RONG_APP_PUBLIC_SERVICE);
        }
        awsMessage.setMessagePortraitUrl(conversation.getPortraitUrl());
        awsMessage.setMessageTitle(conversation.getConversationTitle());
        queryConversion.setTitle(conversation.getConversationTitle());
        awsMessage.setLastMessageTime(conversation.getSentTime());
        queryConversion.setLastTime(conversation.getSentTime());
        queryConversion.setPortraitUrl(conversation.getPortraitUrl());
        // The message id and the preview are set only when a latest message exists. The same text
        // from AwsMessageUtils.formatRongMessageContent goes to both the message and the
        // conversation.
        if (conversation.getLatestMessage() != null) {
            awsMessage.setMessageId(conversation.getLatestMessageId() + "");

            String temp = AwsMessageUtils.formatRongMessageContent(conversation.getLatestMessage());
            awsMessage.setMessageContent(temp);

            queryConversion.setContent(temp);
        }
        queryConversion.setAwsMessage(awsMessage);


        queryConversion.setTop(conversation.isTop());
        // DO_NOT_DISTURB turns notify off and NOTIFY turns it on. Any other status leaves the
        // AwsConversation default.
        if (conversation.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
            queryConversion.setNotify(false);
        } else if (conversation.getNotificationStatus().equals(Conversation.ConversationNotificationStatus.NOTIFY)) {
            queryConversion.setNotify(true);
        }
        queryConversion.setUnreadCount(conversation.getUnreadMessageCount());
        return queryConversion;
    }

    /**
     * Converts a single Rong Message. Title and portrait URL are set to empty strings, msgType is
     * set to -1 and read state comes from the received status. getAwsType returns null for
     * unmapped conversation types.
     */
    public static AwsMessage RongMessageToAwsMessage(Message conversion) {
        AwsMessage awsMessage = new AwsMessage();
        awsMessage.setMessageTitle("");
        awsMessage.setAwsConversionId(conversion.getTargetId());
        awsMessage.setMessageId(conversion.getMessageId() + "");
        awsMessage.setMessageContent(AwsMessageUtils.formatRongMessageContent(conversion.getContent()));
        awsMessage.setLastMessageTime(conversion.getSentTime());
        awsMessage.setSentTime(conversion.getSentTime());
        awsMessage.setAwsConversationType(getAwsType(conversion.getConversationType()));
        awsMessage.setMessagePortraitUrl("");
        awsMessage.setReaded(conversion.getReceivedStatus().isRead());
        awsMessage.setMsgType(-1);
        return awsMessage;
    }

    /**
     * 获取聚合会话通知
     */
    public static AwsConversation getAggregationConversation(Context context) {
        // The unread count covers all stored messages, not one app. The preview message is
        // getLastMessage(2), falling back to getLastMessage(1) when that is null.
        int unreadCount = MessageDao.getInstance(context).listUnreadMessageCount();
        MessageModel messageModel = MessageDao.getInstance(context).getLastMessage(2);
        if (messageModel == null) {
            messageModel = MessageDao.getInstance(context).getLastMessage(1);
        }

        AwsConversation awsConversation = new AwsConversation();
        if (messageModel != null) {
            // This uses the same preview-by-msgType parsing as messageModelToAwsConVersion. Here a
            // JSONException leaves the content unset, since no earlier value was assigned.
            try {
                String mContent = messageModel.getMsgContent();
                if (!TextUtils.isEmpty(mContent)) {
                    JSONObject temp = new JSONObject(mContent);
                    if (messageModel.getMsgType() == 2) {
                        mContent = temp.getString("appName") + AwsClient.getInstance().getmContext().getString(R.string.portal_app_update);
                    } else if (messageModel.getMsgType() == 3) {
                        if (temp.has("notifyContent")) {
                            mContent = temp.getString("notifyContent");
                            if (mContent.startsWith("{")) {
                                JSONObject tempData = new JSONObject(mContent);
                                mContent = tempData.getString("data");
                            }
                        } else if (temp.has("content")) {
                            mContent = temp.getString("content");
                        }
                    } else {
                        mContent = temp.getString("notifyContent");
                    }
                    awsConversation.setContent(StringUtil.matcherSearchSysTitle(mContent));
                } else {
                    awsConversation.setContent("");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A zero msgTime gives an empty time string instead of a formatted epoch date, while
            // the numeric last time is stored in both branches.
            if (messageModel.getMsgTime().getTime() == 0) {
                awsConversation.setLastStrTime("");
                awsConversation.setLastTime(messageModel.getMsgTime().getTime());
            } else {
                awsConversation.setLastStrTime(UtilDate.getNewChatListTime(messageModel.getMsgTime().getTime()));
                awsConversation.setLastTime(messageModel.getMsgTime().getTime());
            }
        } else {
            // With no stored message, the entry is still returned, with empty content and time 0,
            // carrying only the unread count.
            awsConversation.setContent("");
            awsConversation.setLastStrTime("");
            awsConversation.setLastTime(0);
        }

        awsConversation.setAwsConversationType(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE);
        awsConversation.setUnreadCount(unreadCount);
        return awsConversation;
    }


    /**
     * 判断是否是融云会话
     */
    public static boolean isRong(AwsConversation conversation) {
        // The conversation's type must be non-null, because equals is called on it; any type other
        // than the three RONG_* values gives false.
        if (conversation.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_PRIVATE) ||
                conversation.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_GROUP) ||
                conversation.getAwsConversationType().equals(AwsConversationType.RONG_APP_PUBLIC_SERVICE)
                ) {
            return true;
        } else
            return false;
    }

    public static boolean isRong(AwsConversationType type) {
        // The type must be non-null; this performs the same three-way check as the conversation
        // overload.
        if (type.equals(AwsConversationType.RONG_CONVERSION_PRIVATE) ||
                type.equals(AwsConversationType.RONG_CONVERSION_GROUP) ||
                type.equals(AwsConversationType.RONG_APP_PUBLIC_SERVICE)
                ) {
            return true;
        } else
            return false;
    }


    /**
     * 获取融云会话类型
     */
    public static Conversation.ConversationType getRongType(AwsConversation conversation) {
        // This is the inverse of getAwsType. It returns null for non-Rong types such as
        // SYSTEM_MESSAGE or AGGREGATION_SYSTEM_MESSAGE, so callers should check for null before
        // passing the result to Rong calls.
        if (conversation.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_PRIVATE))
            return Conversation.ConversationType.PRIVATE;
        else if (conversation.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_GROUP))
            return Conversation.ConversationType.GROUP;
        else if (conversation.getAwsConversationType().equals(AwsConversationType.RONG_APP_PUBLIC_SERVICE))
            return Conversation.ConversationType.APP_PUBLIC_SERVICE;
        else
            return null;
    }


    /**
     * This repeats the Conversation.ConversationType mapping but reads the type from the
     * conversation. Rong types other than the three mapped ones give null.
     */
    public static AwsConversationType getAwsType(Conversation conversation) {
        if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE))
            return AwsConversationType.RONG_CONVERSION_PRIVATE;
        else if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP))
            return AwsConversationType.RONG_CONVERSION_GROUP;
        else if (conversation.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
            return AwsConversationType.RONG_APP_PUBLIC_SERVICE;
        else
            return null;
    }

    public static Conversation.ConversationType getRongType(AwsConversationType conversationType) {
        // It takes the type directly; unmapped types give null and a null argument throws.
        if (conversationType.equals(AwsConversationType.RONG_CONVERSION_PRIVATE))
            return Conversation.ConversationType.PRIVATE;
        else if (conversationType.equals(AwsConversationType.RONG_CONVERSION_GROUP))
            return Conversation.ConversationType.GROUP;
        else if (conversationType.equals(AwsConversationType.RONG_APP_PUBLIC_SERVICE))
            return Conversation.ConversationType.APP_PUBLIC_SERVICE;
        else
            return null;
    }

    public static AwsConversationType getAwsType(Conversation.ConversationType type) {
        // RongMessageToAwsMessage uses this overload; a null type throws, and unmapped Rong types
        // give null.
        if (type.equals(Conversation.ConversationType.PRIVATE))
            return AwsConversationType.RONG_CONVERSION_PRIVATE;
        else if (type.equals(Conversation.ConversationType.GROUP))
            return AwsConversationType.RONG_CONVERSION_GROUP;
        else if (type.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
            return AwsConversationType.RONG_APP_PUBLIC_SERVICE;
        else
            return null;
    }

}

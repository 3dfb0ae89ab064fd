// Stand-in for the IM kit's entry point (io.rong.imkit.RongIM): starts the client and the kit,
// holds the app's info providers and message templates, and hands conversation work to
// RongIMClient (see there for the token format and the device store).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.calllib.message.CallAcceptMessage;
import io.rong.calllib.message.CallHangupMessage;
import io.rong.calllib.message.CallInviteMessage;
import io.rong.calllib.message.CallModifyMediaMessage;
import io.rong.calllib.message.CallModifyMemberMessage;
import io.rong.calllib.message.CallRingingMessage;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.calllib.message.CallSummaryMessage;
import io.rong.calllib.message.MultiCallEndMessage;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.PublicServiceProfileList;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.List;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static final List<Class<? extends MessageContent>> BUILT_IN_TYPES = Arrays.<Class<? extends MessageContent>>asList(
            TextMessage.class, ImageMessage.class, FileMessage.class, VoiceMessage.class, LocationMessage.class,
            RichContentMessage.class, InformationNotificationMessage.class, GroupNotificationMessage.class,
            RecallNotificationMessage.class, SightMessage.class, PublicServiceRichContentMessage.class,
            PublicServiceMultiRichContentMessage.class, CallAcceptMessage.class, CallHangupMessage.class,
            CallInviteMessage.class, CallModifyMediaMessage.class, CallModifyMemberMessage.class,
            CallRingingMessage.class, CallSTerminateMessage.class, CallSummaryMessage.class,
            MultiCallEndMessage.class, RealTimeLocationStartMessage.class, RealTimeLocationJoinMessage.class);

    private RongIM() {
    }

    /**
     * Starts the client and the kit: the built-in message types and the text template are
     * registered, conversation titles come from the info caches, and the extension modules are
     * told.
     */
    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongContext.init(context);
        for (Class<? extends MessageContent> type : BUILT_IN_TYPES) {
            registerMessageType(type);
        }
        // Only the text template is registered here, whereas the real kit's start also registers
        // item providers for its other built-in types, such as image, voice and location messages
        // and notices. In this stub, any other content has no template until the app registers
        // one, and getMessageTemplate returns null for it.
        if (RongContext.getInstance().getMessageTemplate(TextMessage.class) == null) {
            RongContext.getInstance().registerMessageTemplate(new TextMessageItemProvider());
        }
        RongIMClient.setConversationInfoSource(new RongIMClient.ConversationInfoSource() {
            @Override
            public String getTitle(Conversation.ConversationType type, String targetId) {
                if (type == Conversation.ConversationType.PRIVATE) {
                    UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
                    return user == null ? null : user.getName();
                } else if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
                    Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                    return group == null ? null : group.getName();
                }
                return null;
            }

            @Override
            public String getPortraitUrl(Conversation.ConversationType type, String targetId) {
                Uri uri = null;
                if (type == Conversation.ConversationType.PRIVATE) {
                    UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
                    uri = user == null ? null : user.getPortraitUri();
                } else if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
                    Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                    uri = group == null ? null : group.getPortraitUri();
                }
                return uri == null ? null : uri.toString();
            }
        });
        RongExtensionManager.getInstance().onInit(appKey);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Connects with the portal server's token ("<userId>:<anything>", see RongIMClient). */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient client = RongIMClient.connect(token, callback);
        if (client.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongExtensionManager.getInstance().onConnect(token);
        }
        return client;
    }

    /** A content class without @MessageTag is a programming fault: it throws IllegalArgumentException. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        try {
            RongIMClient.registerMessageType(type);
        } catch (AnnotationNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(provider, isCacheGroupUserInfo);
    }

    /** Kept; the stand-in has no cloud, so no message ever arrives to hear of. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setPublicServiceBehaviorListener(PublicServiceBehaviorListener listener) {
        RongContext.getInstance().setPublicServiceBehaviorListener(listener);
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        RongContext.getInstance().setReadReceiptConversationTypeList(types);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
    }

    /** The signed-in user's own info, kept in the user cache too. */
    public void setCurrentUserInfo(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
        RongExtensionManager.getInstance().onDisconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
        RongExtensionManager.getInstance().onDisconnect();
    }

    /** Opens the conversation screen: awsrong://<process>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("awsrong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                               RongIMClient.SendMessageCallback callback) {
        return RongIMClient.getInstance().sendMessage(type, targetId, content, pushContent, pushData, callback);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void getPublicServiceList(RongIMClient.ResultCallback<PublicServiceProfileList> callback) {
        RongIMClient.getInstance().getPublicServiceList(callback);
    }

    public void getPublicServiceProfile(Conversation.PublicServiceType type, String publicServiceId, RongIMClient.ResultCallback<PublicServiceProfile> callback) {
        RongIMClient.getInstance().getPublicServiceProfile(type, publicServiceId, callback);
    }

    public void subscribePublicService(Conversation.PublicServiceType type, String publicServiceId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().subscribePublicService(type, publicServiceId, callback);
    }

    public void unsubscribePublicService(Conversation.PublicServiceType type, String publicServiceId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().unsubscribePublicService(type, publicServiceId, callback);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface PublicServiceBehaviorListener {
        /** True when the listener handled the tap itself. */
        boolean onEnterConversationClick(Context context, PublicServiceProfile info);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }
}

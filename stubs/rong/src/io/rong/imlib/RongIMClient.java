// Stand-in for the IM SDK's client (io.rong.imlib.RongIMClient). The IM cloud is not rebuilt: no
// message arrives by itself; what a user sees is what was sent, inserted or stored on this device.
//
// Token: connect() takes the token that the portal server hands out (aslp getToken), of the form
//     "<userId>:<anything>"
// The user id is the part before the first ':'. A token without ':' or with an empty user id is
// refused (ConnectCallback.onTokenIncorrect, and the client is disconnected). On success the
// status goes CONNECTING then CONNECTED (heard by the ConnectionStatusListener) and the callback
// gets that user id.
//
// Store: each connected user has an SQLite database on the device, "rc_<appKey>_<userId>.db",
// holding conversations, messages, followed public services and settings. Callbacks are posted to
// the main thread; an operation while not connected reports ErrorCode.NOT_CONNECTED.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.PublicServiceProfileList;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final String SETTING_PUSH_CONTENT = "push_content_show";

    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConversationInfoSource conversationInfoSource;
    private static String naviServer;
    private static String fileServer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appKey;
    private String currentUserId;
    private MessageStore store;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the context and app key. */
    public static void init(Context context, String appKey) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appKey = appKey;
    }

    /**
     * The stub stores both addresses but nothing here reads them, so calling this changes no
     * behaviour. In the SDK, these addresses set the navigation server and the file server it
     * contacts.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.naviServer = naviServer;
        RongIMClient.fileServer = fileServer;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * The stub never calls the listener kept here: the only incoming path is
     * insertIncomingMessage, which does not notify it. The SDK calls it for each message that
     * arrives from the cloud.
     */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Stand-in link from the kit: where conversation titles and portraits come from. */
    public static void setConversationInfoSource(ConversationInfoSource source) {
        conversationInfoSource = source;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        if (!ContentCodec.register(type)) {
            throw new AnnotationNotFoundException("No @MessageTag on " + type.getName());
        }
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    private synchronized void doConnect(String token, final ConnectCallback callback) {
        if (context == null) {
            postError(callback, ErrorCode.NOT_INIT);
            return;
        }
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0) {
            disconnect();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenIncorrect();
                    }
                });
            }
            return;
        }
        final String userId = token.substring(0, colon);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (store != null && !userId.equals(currentUserId)) {
            store.close();
            store = null;
        }
        if (store == null) {
            store = new MessageStore(context, "rc_" + Uri.encode(appKey == null ? "" : appKey) + "_" + Uri.encode(userId) + ".db");
        }
        currentUserId = userId;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(userId);
                }
            });
        }
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        final ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(newStatus);
                }
            });
        }
    }

    /** Disconnects and uses another app key (another set of stores) from the next connect on. */
    public void switchAppKey(String appKey) {
        disconnect();
        this.appKey = appKey;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected user's id; null before the first connect. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized void disconnect() {
        if (store != null) {
            store.close();
            store = null;
        }
        if (status != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /** Disconnects and forgets the user. */
    public synchronized void logout() {
        disconnect();
        currentUserId = null;
    }

    private synchronized MessageStore store() {
        return store;
    }

    // ---- conversations ----

    private Conversation withInfo(Conversation conversation) {
        ConversationInfoSource source = conversationInfoSource;
        if (conversation != null && source != null) {
            conversation.setConversationTitle(source.getTitle(conversation.getConversationType(), conversation.getTargetId()));
            conversation.setPortraitUrl(source.getPortraitUrl(conversation.getConversationType(), conversation.getTargetId()));
        }
        return conversation;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> list = s.getConversationList();
        for (Conversation conversation : list) {
            withInfo(conversation);
        }
        postSuccess(callback, list);
    }

    /** The conversation, or null (as a success) when none is kept for that target. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, withInfo(s.getConversation(type, targetId)));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.removeConversation(type, targetId));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.setTop(type, targetId, isTop);
        postSuccess(callback, true);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus notificationStatus,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.setNotificationStatus(type, targetId, notificationStatus);
        postSuccess(callback, notificationStatus);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId, ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.getNotificationStatus(type, targetId));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.getTotalUnreadCount());
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.getUnreadCount(type, targetId));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.clearUnread(type, targetId);
        postSuccess(callback, true);
    }

    // ---- messages ----

    /** Up to count messages older than oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.getHistory(type, targetId, oldestMessageId, count));
    }

    /**
     * Stores the message as sent by the current user. There is no cloud to deliver it: it is sent
     * once it is stored. The callback gets the message id.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
                               final SendMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        MessageStore s = store();
        if (s == null || content == null || ContentCodec.objectName(content) == null) {
            final ErrorCode code = s == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR;
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message.getMessageId(), code);
                    }
                });
            }
            return message;
        }
        long now = System.currentTimeMillis();
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        message.setSentTime(now);
        message.setReceivedTime(now);
        s.insert(message);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message.getMessageId());
                }
            });
        }
        return message;
    }

    /** Stores a message as received from senderUserId, without any listener hearing of it. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (content == null || ContentCodec.objectName(content) == null) {
            postError(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        long now = System.currentTimeMillis();
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setReceivedStatus(receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus);
        message.setSentTime(now);
        message.setReceivedTime(now);
        s.insert(message);
        postSuccess(callback, message);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.deleteMessages(messageIds));
    }

    /** Deletes every message of the conversation; the conversation itself stays. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.clearMessages(type, targetId);
        postSuccess(callback, true);
    }

    /** The history lives on this device only: deletes the conversation's messages sent up to recordTime. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime, OperationCallback callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.clearMessagesBefore(type, targetId, recordTime);
        postSuccess(callback);
    }

    /** Marks a sent message as asking for read receipts. */
    public void sendReadReceiptRequest(Message message, OperationCallback callback) {
        // Only the local row and the passed Message object are marked. No receiver is asked, so no
        // read replies ever come back. The SDK sends the request to the other members of the
        // conversation, who answer it.
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (message == null || message.getMessageId() < 0 || message.getMessageDirection() != Message.MessageDirection.SEND) {
            postError(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        s.setReceiptRequested(message.getMessageId());
        if (message.getReadReceiptInfo() == null) {
            message.setReadReceiptInfo(new ReadReceiptInfo());
        }
        message.getReadReceiptInfo().setIsReadReceiptMessage(true);
        postSuccess(callback);
    }

    /**
     * The conversations of the given types holding messages whose searchable words contain the
     * keyword, with the number of such messages (objectNames, when given, limits the types) and the
     * newest of them as the conversation's latest message.
     */
    public void searchConversations(String keyword, Conversation.ConversationType[] conversationTypes, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<SearchConversationResult> results = new ArrayList<>();
        List<Conversation.ConversationType> types = conversationTypes == null ? null : Arrays.asList(conversationTypes);
        List<String> names = objectNames == null ? null : Arrays.asList(objectNames);
        for (Conversation conversation : s.getConversationList()) {
            if (types != null && !types.contains(conversation.getConversationType())) {
                continue;
            }
            int count = 0;
            Message newest = null;
            for (Message message : s.searchMessages(conversation.getConversationType(), conversation.getTargetId(), keyword, 0, 0)) {
                if (names == null || names.contains(message.getObjectName())) {
                    if (count++ == 0) {
                        newest = message;
                    }
                }
            }
            if (count > 0) {
                conversation.setLatestMessage(newest.getContent());
                conversation.setLatestMessageId(newest.getMessageId());
                conversation.setSentTime(newest.getSentTime());
                results.add(new SearchConversationResult(withInfo(conversation), count));
            }
        }
        postSuccess(callback, results);
    }

    /** Messages of one conversation matching the keyword, sent before beginTime (0: any), newest first. */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime, ResultCallback<List<Message>> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, s.searchMessages(type, targetId, keyword, count, beginTime));
    }

    // ---- settings ----

    public void setPushContentShowStatus(boolean isShow, OperationCallback callback) {
        // The value only goes into this device's settings table and shows up in
        // getPushContentShowStatus. No push is ever sent or shaped by it here, whereas the SDK
        // stores the choice on the server, which applies it to remote pushes.
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.putSetting(SETTING_PUSH_CONTENT, isShow ? "1" : "0");
        postSuccess(callback);
    }

    /** Whether pushes show the message content; true until set otherwise. */
    public void getPushContentShowStatus(ResultCallback<Boolean> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        postSuccess(callback, !"0".equals(s.getSetting(SETTING_PUSH_CONTENT)));
    }

    /** The red-packet vendor's token: the stand-in holds no vendor account, so this always fails. */
    public void getVendorToken(ResultCallback<String> callback) {
        postError(callback, ErrorCode.NO_VENDOR_ACCOUNT);
    }

    // ---- public services ----

    public void subscribePublicService(Conversation.PublicServiceType type, String publicServiceId, OperationCallback callback) {
        // Following and unfollowing only add or drop a row in the local store. The SDK makes this
        // call to the server, which keeps the list of followed services for the account.
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.subscribe(type, publicServiceId, true);
        postSuccess(callback);
    }

    public void unsubscribePublicService(Conversation.PublicServiceType type, String publicServiceId, OperationCallback callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        s.subscribe(type, publicServiceId, false);
        postSuccess(callback);
    }

    public void getPublicServiceList(ResultCallback<PublicServiceProfileList> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        ArrayList<PublicServiceProfile> profiles = new ArrayList<>();
        for (String[] row : s.getSubscriptions()) {
            profiles.add(profile(Conversation.PublicServiceType.setValue(Integer.parseInt(row[0])), row[1]));
        }
        postSuccess(callback, new PublicServiceProfileList(profiles));
    }

    /** The profile of a followed service (only its id and type are known here); an error for any other. */
    public void getPublicServiceProfile(Conversation.PublicServiceType type, String publicServiceId, ResultCallback<PublicServiceProfile> callback) {
        MessageStore s = store();
        if (s == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (!s.isSubscribed(type, publicServiceId)) {
            postError(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        postSuccess(callback, profile(type, publicServiceId));
    }

    /** The followed service's profile, or null; for the kit's cache. */
    public PublicServiceProfile getSubscribedPublicService(Conversation.PublicServiceType type, String publicServiceId) {
        MessageStore s = store();
        return s != null && s.isSubscribed(type, publicServiceId) ? profile(type, publicServiceId) : null;
    }

    private PublicServiceProfile profile(Conversation.PublicServiceType type, String targetId) {
        ConversationInfoSource source = conversationInfoSource;
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type.getValue());
        String name = source == null ? null : source.getTitle(conversationType, targetId);
        String portrait = source == null ? null : source.getPortraitUrl(conversationType, targetId);
        return new PublicServiceProfile(type, targetId, name, portrait == null ? Uri.EMPTY : Uri.parse(portrait), true);
    }

    // ---- callbacks ----

    private <T> void postSuccess(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void postSuccess(final OperationCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private void postError(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    private void postError(final OperationCallback callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    private void postError(final ConnectCallback callback, final ErrorCode code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    // ---- types ----

    public enum ErrorCode {
        /**
         * Only these five codes exist in the stub, and every failure it reports is one of them.
         * The SDK's ErrorCode has many more, for network, server and blocking errors.
         */
        UNKNOWN(-1, "unknown error"),
        NOT_INIT(33001, "the client is not initialized"),
        NOT_CONNECTED(30001, "not connected"),
        PARAMETER_ERROR(33003, "parameter error"),
        NO_VENDOR_ACCOUNT(34001, "no vendor account");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /**
     * Callers override either onSuccess(String) or onSuccess(Object) with the user id: the first
     * hands on to the second unless it is overridden.
     */
    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);

        public void onSuccess(String userId) {
            onSuccess((Object) userId);
        }

        public void onSuccess(Object userId) {
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /**
         * The stub only ever sets CONNECTING, CONNECTED and DISCONNECTED, so a listener never
         * hears NETWORK_UNAVAILABLE or KICKED_OFFLINE_BY_OTHER_CLIENT. The SDK reports those when
         * the network drops or the same user logs in on another device, and its enum has further
         * states.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages follow in this batch. */
        boolean onReceived(Message message, int left);
    }

    /** Stand-in link from the kit: conversation titles and portraits from its info caches. */
    public interface ConversationInfoSource {
        String getTitle(Conversation.ConversationType type, String targetId);

        String getPortraitUrl(Conversation.ConversationType type, String targetId);
    }
}

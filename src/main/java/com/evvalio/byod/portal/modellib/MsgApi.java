/*
 * Serves the portal's message screens from two sources: server notifications kept in the local
 * message store, and the instant-messaging conversations held by the RongIM SDK. Every public
 * method branches on the conversation type: IM types go to RongIMClient, and the system and
 * aggregated types go to MessageDao and the server. The server-backed reads follow one chain: sync
 * with the server, then save the answer with SaveMessagesTask, then read back from the store
 * through a load task. A sync failure ends the chain in onFail, so the caller never gets a list.
 * The static helpers share no state apart from the store and the context held by AwsClient.
 */
package com.evvalio.byod.portal.modellib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.LoadAppMessagesTask;
import com.evvalio.byod.portal.modellib.http.LoadConversationsTask;
import com.evvalio.byod.portal.modellib.http.LoadPagedMessagesTask;
import com.evvalio.byod.portal.modellib.http.MarkMessagesReadTask;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.SaveMessagesTask;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The message centre behind AwsClient: system notifications, fetched with the notification ASLP
 * calls and kept in MessageDao (one conversation per app, status 1 read, 2 unread), side by side
 * with the instant-messaging conversations of RongIM (private, group, public service). Lists are
 * merged with pinned conversations first, then newest first. Results reach the callbacks on the
 * main thread. The one instance tells the IM kit the names and portraits of users and groups,
 * from the local contact and group stores; one not stored yet is fetched, and the kit's cache
 * refreshed when it arrives.
 */
public class MsgApi implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the three IM
     * info providers always answer from this one object.
     */
    private static final MsgApi INSTANCE = new MsgApi();
    /**
     * How many unread notifications one sync asks the server for.
     */
    private static final int SYNC_LIMIT = 100;
    /**
     * The screens are named by class string and resolved by setClassName when started. If a class
     * is renamed, nothing fails until startAwsConversation runs startActivity.
     */
    private static final String MESSAGE_LIST_ACTIVITY = "com.evvalio.byod.portal.modelkit.message.MessageListActivity";
    private static final String MESSAGE_SYSTEM_ACTIVITY = "com.evvalio.byod.portal.modelkit.message.ActivityMessageSystem2";

    /**
     * Receives the system conversations built from the stored notifications.
     */
    public interface MessageCallBack {
        void onSuccess(List<AwsConversation> conversations);
    }

    /**
     * Receives the stored notifications of one app.
     */
    public interface AwsMessageCallBack {
        void onSuccess(List<AwsMessage> messages);
    }

    /**
     * The instance methods below are the IM kit's providers; every other member is static and
     * needs no instance.
     */
    public static MsgApi getInstance() {
        return INSTANCE;
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        ContactBean bean = UserDao.getInstance(context()).getUserBean(userId);
        if (bean != null) {
            // A missing photo becomes Uri.parse of an empty string rather than a null Uri. Only
            // user photos go through imageUrlFormat; group icons below are parsed as stored.
            return new UserInfo(userId, bean.getUserName(), Uri.parse(bean.getUserPhoto() == null ? "" : StringUtil.imageUrlFormat(bean.getUserPhoto())));
        }
        // Fetching stores the contact and refreshes the kit's user cache.
        ContactAPI.getUser(false, userId, new AwsClient.ResultCallback<ContactBean>() {
            // Both callbacks are empty on purpose of this call site: the fetch is started only for
            // its side effect, and no result is passed back to the kit here.
            @Override
            public void onSuccess(ContactBean result) {
            }

            @Override
            public void onError(AslpError error) {
            }
        });
        return null;
    }

    @Override
    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        GroupModel group = GroupDao.getInstance(context()).getGroupModel(groupId);
        if (group != null) {
            return new Group(groupId, group.getGroupName(), Uri.parse(group.getGroupIcon() == null ? "" : group.getGroupIcon()));
        }
        ContactAPI.getGroupInfo(groupId, new AwsClient.ResultCallback<GroupModel>() {
            @Override
            public void onSuccess(GroupModel result) {
                if (result != null) {
                    // Unlike the user case, the group fetch refreshes the kit's group cache
                    // itself, from the returned model's own id. A null result leaves the cache
                    // untouched.
                    RongIM.getInstance().refreshGroupInfoCache(new Group(result.getId(), result.getGroupName(),
                            Uri.parse(result.getGroupIcon() == null ? "" : result.getGroupIcon())));
                }
            }

            @Override
            public void onError(AslpError error) {
            }
        });
        return null;
    }

    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (userId == null) {
            return null;
        }
        ContactBean bean = UserDao.getInstance(context()).getUserBean(userId);
        if (bean != null) {
            return new GroupUserInfo(groupId, userId, bean.getUserName());
        }
        // Called only to start the same background user fetch; its return value is certainly null
        // here, because the store lookup just failed.
        getUserInfo(userId);
        return null;
    }

    private static Context context() {
        // Every store and server call in this class takes this context, so AwsClient must hold one
        // before any method here runs.
        return AwsClient.getInstance().getmContext();
    }

    private static boolean hasRong() {
        // IM counts as available whenever an app key is configured; the connection state is not
        // checked, so a configured but disconnected client still reaches RongIMClient calls.
        return !TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey());
    }

    /**
     * Fetches the unread notifications from the server and stores them, then runs next (also when
     * the server answers with nothing new); a failure goes to callback instead.
     */
    private static void syncSystemMessages(final AwsClient.ResultCallback<?> callback, final Runnable next) {
        // Each sync asks for rows 0 to SYNC_LIMIT of the unread list and nothing beyond. With 150
        // unread on the server, one call stores at most the first 100.
        final Context context = context();
        PortalApi.queryUnreadMessages(context, "", 0, SYNC_LIMIT, saveMessagesThen(context, callback, next));
    }

    /**
     * The server's answer to a notification query: its data is saved as messages, then next runs;
     * any failure goes to callback.
     */
    private static AslpCallback saveMessagesThen(final Context context,
            final AwsClient.ResultCallback<?> callback, final Runnable next) {
        // The adapter joins a server query to SaveMessagesTask, so every caller gets the same
        // save-then-continue behaviour and the same error mapping.
        return new AslpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // A result that parses to null gives a null payload, which is still handed to
                // SaveMessagesTask as is.
                JSONObject all = JSONObject.parseObject(result);
                JSONObject payload = all == null ? null : all.getJSONObject("data");
                new SaveMessagesTask(context, payload, new AwsClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean saved) {
                        // The saved flag is not checked: next runs for true and for false alike,
                        // and only onError stops the chain.
                        next.run();
                    }

                    @Override
                    public void onError(AslpError error) {
                        // All three failure routes end in callback.onFail, and next never runs
                        // after any of them. Callers waiting on next therefore see only the
                        // failure, not a cached fallback.
                        callback.onFail(error.getErrorCode(), error.getMessage());
                    }
                }).execute();
            }

            @Override
            public void onFailer(int errorCode, String response) {
                callback.onFail(errorCode, response);
            }

            @Override
            public void onError(AslpError error) {
                callback.onFail(error.getErrorCode(), error.getMessage());
            }
        };
    }

    private static void loadSystemConversations(final MessageCallBack callBack) {
        // Reads the system conversations from the store only; whatever the last sync saved is what
        // this returns.
        new LoadConversationsTask(context(), callBack).execute();
    }

    /**
     * The RongIM conversations of the kinds the portal shows; none when IM is not set up or not
     * connected.
     */
    private static void loadRongConversations(final MessageCallBack callBack) {
        if (!hasRong()) {
            // Always hands over a new, non-null list. Callers such as loadMergedConversations and
            // getCacheNotifyTotalUnreadCount rely on this and add or iterate it without a null
            // check.
            callBack.onSuccess(new ArrayList<AwsConversation>());
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<AwsConversation> list = new ArrayList<>();
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        // getAwsType returns null for conversation types the portal has no
                        // AwsConversationType for, and those conversations are dropped before
                        // conversion.
                        if (MessageConvertUtils.getAwsType(conversation) != null) {
                            list.add(MessageConvertUtils.RongconversionToAwsConVersion(conversation));
                        }
                    }
                }
                callBack.onSuccess(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // An IM error is reported as an empty list rather than a failure. The merged list
                // and the unread totals then go on with the system part alone.
                callBack.onSuccess(new ArrayList<AwsConversation>());
            }
        });
    }

    /**
     * Pinned first, then by last time, newest first.
     */
    static void sortConversations(List<AwsConversation> list) {
        // Sorts the given list in place. Example: pinned A (time 5), pinned B (time 9), unpinned C
        // (time 20) ends up as B, A, C, because pinning outranks any time.
        Collections.sort(list, new Comparator<AwsConversation>() {
            @Override
            public int compare(AwsConversation o1, AwsConversation o2) {
                if (o1.isTop() != o2.isTop()) {
                    return o1.isTop() ? -1 : 1;
                }
                // Arguments are reversed for descending order. Long.compare avoids the overflow a
                // subtraction cast to int could give on large millisecond values.
                return Long.compare(o2.getLastTime(), o1.getLastTime());
            }
        });
    }

    /**
     * The stored system conversations and the IM conversations in one sorted list.
     */
    private static void loadMergedConversations(final AwsClient.ResultCallback<List<AwsConversation>> resultCallback) {
        // System conversations are loaded first and IM second, one inside the other's callback, so
        // the merge runs only after both answers are in.
        loadSystemConversations(new MessageCallBack() {
            @Override
            public void onSuccess(final List<AwsConversation> system) {
                loadRongConversations(new MessageCallBack() {
                    @Override
                    public void onSuccess(List<AwsConversation> rong) {
                        List<AwsConversation> all = new ArrayList<>();
                        // Only the system list is null-checked, because loadRongConversations
                        // never passes null.
                        if (system != null) {
                            all.addAll(system);
                        }
                        all.addAll(rong);
                        sortConversations(all);
                        resultCallback.onCallback(all);
                    }
                });
            }
        });
    }

    public static void getAwsConversations(final AwsClient.ResultCallback<List<AwsConversation>> resultCallback) {
        // A full refresh: unread notifications are synced before the merged list is built. If the
        // sync fails, resultCallback gets only onFail, even though stored conversations exist.
        syncSystemMessages(resultCallback, new Runnable() {
            @Override
            public void run() {
                loadMergedConversations(resultCallback);
            }
        });
    }

    public static void getCacheAwsConversations(AwsClient.ResultCallback<List<AwsConversation>> resultCallback) {
        // Skips the server entirely and merges what the store and the SDK already hold.
        loadMergedConversations(resultCallback);
    }

    public static void getAwsConversationsSystem(final AwsClient.ResultCallback<List<AwsConversation>> resultCallback, boolean isCache) {
        // The system list is passed on in the order LoadConversationsTask gives it;
        // sortConversations is not applied on this path.
        final MessageCallBack callBack = new MessageCallBack() {
            @Override
            public void onSuccess(List<AwsConversation> conversations) {
                resultCallback.onCallback(conversations);
            }
        };
        if (isCache) {
            loadSystemConversations(callBack);
        } else {
            syncSystemMessages(resultCallback, new Runnable() {
                @Override
                public void run() {
                    loadSystemConversations(callBack);
                }
            });
        }
    }

    public static void getAwsConversationsRong(final AwsClient.ResultCallback<List<AwsConversation>> resultCallback) {
        // Sorting in place is harmless here, because loadRongConversations builds a new list for
        // each call.
        loadRongConversations(new MessageCallBack() {
            @Override
            public void onSuccess(List<AwsConversation> conversations) {
                sortConversations(conversations);
                resultCallback.onCallback(conversations);
            }
        });
    }

    /**
     * A system notification by its id: from the store (isCache) or fetched from the server and
     * stored. IM messages are not looked up by id here.
     */
    public static void getAwsMessage(boolean isCache, final String awsMessageId, AwsConversationType awsConversationType,
                                     final AwsClient.ResultCallback<AwsMessage> resultCallback) {
        // IM messages are refused with code -1. The same -1 is used for a system message that
        // cannot be found, so the code alone doesn't tell the two cases apart.
        if (MessageConvertUtils.isRong(awsConversationType)) {
            resultCallback.onFail(-1, "no system message");
            return;
        }
        if (isCache) {
            MessageModel model = MessageDao.getInstance(context()).getMessage(awsMessageId);
            if (model == null) {
                resultCallback.onFail(-1, "no such message");
            } else {
                resultCallback.onCallback(MessageConvertUtils.messageModelToAwsMessage(model));
            }
            return;
        }
        PortalApi.getMessage(context(), awsMessageId, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // An answer without an id is treated as not found and is not stored.
                if (data == null || TextUtils.isEmpty(data.getString("id"))) {
                    resultCallback.onFail(-1, "no such message");
                    return;
                }
                MessageModel model = MessageModel.createFromJson(data);
                // Stored before the callback runs, so a later call with isCache true finds the
                // same message.
                MessageDao.getInstance(context()).insertMessage(model);
                resultCallback.onCallback(MessageConvertUtils.messageModelToAwsMessage(model));
            }

            @Override
            public void onFailer(int errorno, String strMsg) {
                resultCallback.onFail(errorno, strMsg);
            }

            @Override
            public void onError(AslpError e) {
                resultCallback.onFail(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /**
     * One conversation: an app's system conversation (built from its newest unread, else newest
     * read notification; null when it has none), the aggregated system conversation, or the IM
     * conversation (null when there is none yet).
     */
    public static void getAwsConversation(String awsConversionId, AwsConversationType awsConversationType,
                                          final AwsClient.ResultCallback<AwsConversation> resultCallback) {
        // The IM branch is asynchronous, while the aggregated and per-app branches answer
        // synchronously from the store before this method returns.
        if (MessageConvertUtils.isRong(awsConversationType)) {
            RongIMClient.getInstance().getConversation(MessageConvertUtils.getRongType(awsConversationType), awsConversionId,
                    new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            resultCallback.onCallback(conversation == null ? null : MessageConvertUtils.RongconversionToAwsConVersion(conversation));
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                        }
                    });
        } else if (awsConversationType == AwsConversationType.AGGREGATION_SYSTEM_MESSAGE) {
            resultCallback.onCallback(MessageConvertUtils.getAggregationConversation(context()));
        } else {
            MessageModel message = lastSystemMessage(awsConversionId);
            // An app with no stored notification gives a null conversation, not a failure.
            resultCallback.onCallback(message == null ? null : MessageConvertUtils.messageModelToAwsConVersion(message));
        }
    }

    private static MessageModel lastSystemMessage(String appId) {
        // Status 2 (unread) is tried first and status 1 (read) only as a fallback. With unread
        // rows present, the newest unread wins even when a read one is newer.
        MessageModel message = MessageDao.getInstance(context()).getLastMessageByAppId(appId, 2);
        if (message == null) {
            message = MessageDao.getInstance(context()).getLastMessageByAppId(appId, 1);
        }
        return message;
    }

    /**
     * Opens the screen of a conversation: the IM chat for private, group and public-service
     * conversations, an app's notification list for a system conversation, the list of system
     * conversations for the aggregated one.
     */
    public static void startAwsConversation(Context context, String awsConversionId, String title, AwsConversationType awsConversationType) {
        if (MessageConvertUtils.isRong(awsConversationType)) {
            // The title goes straight to the kit as the chat's title.
            io.rong.imkit.RongIM.getInstance().startConversation(context, MessageConvertUtils.getRongType(awsConversationType), awsConversionId, title);
            return;
        }
        Intent intent = new Intent();
        if (awsConversationType == AwsConversationType.AGGREGATION_SYSTEM_MESSAGE) {
            intent.setClassName(context, MESSAGE_SYSTEM_ACTIVITY);
        } else {
            // Builds the conversation the list screen receives as its "message" extra, from the
            // app's latest stored notification.
            MessageModel message = lastSystemMessage(awsConversionId);
            AwsConversation conversation;
            if (message != null) {
                conversation = MessageConvertUtils.messageModelToAwsConVersion(message);
            } else {
                // With nothing stored for the app, a bare conversation carrying only the id and
                // SYSTEM_MESSAGE still lets the list screen open.
                conversation = new AwsConversation();
                conversation.setAwsConversationId(awsConversionId);
                conversation.setAwsConversationType(AwsConversationType.SYSTEM_MESSAGE);
            }
            // A caller's title overrides the stored one; null or empty keeps whatever the
            // conversion produced.
            if (!TextUtils.isEmpty(title)) {
                conversation.setTitle(title);
            }
            intent.setClassName(context, MESSAGE_LIST_ACTIVITY);
            intent.putExtra("message", conversation);
        }
        // Starting an activity from a non-Activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void getCacheSystemUnreadCount(AwsClient.ResultCallback<Integer> resultCallback) {
        // Synchronous despite the callback form: the count is read from the store and delivered
        // before this method returns.
        resultCallback.onCallback(MessageDao.getInstance(context()).listUnreadMessageCount());
    }

    /**
     * Unread system notifications plus the unread IM messages of every conversation.
     */
    public static void getCacheTotalUnreadCount(final AwsClient.ResultCallback<Integer> resultCallback) {
        // The system count is read once, before the IM query, and kept fixed while the SDK
        // answers. Example: 3 unread notifications and 5 unread IM messages give 8; an IM error
        // gives 3.
        final int system = MessageDao.getInstance(context()).listUnreadMessageCount();
        if (!hasRong()) {
            resultCallback.onCallback(system);
            return;
        }
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // A null count from the SDK is added as 0.
                resultCallback.onCallback(system + (count == null ? 0 : count));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                resultCallback.onCallback(system);
            }
        });
    }

    /**
     * As getCacheTotalUnreadCount, but IM conversations set not to disturb are left out.
     */
    public static void getCacheNotifyTotalUnreadCount(final AwsClient.ResultCallback<Integer> resultCallback) {
        // Counts per conversation instead of asking the SDK for a total, so that muted
        // conversations can be skipped. Example: 2 unread notifications, chat A notifying with 3
        // unread, chat B muted with 7 unread gives 5.
        final int system = MessageDao.getInstance(context()).listUnreadMessageCount();
        // Without IM, loadRongConversations passes an empty list and the result is the system
        // count alone.
        loadRongConversations(new MessageCallBack() {
            @Override
            public void onSuccess(List<AwsConversation> conversations) {
                int count = system;
                for (AwsConversation conversation : conversations) {
                    if (conversation.isNotify()) {
                        count += conversation.getUnreadCount();
                    }
                }
                resultCallback.onCallback(count);
            }
        });
    }

    public static int getAwsAppUnreadCount(String appId) {
        // Counts the app's status 2 (unread) rows in the store only; no sync happens here.
        return MessageDao.getInstance(context()).listMessageCountByAppId(appId, 2);
    }

    public static void getAwsConversationUnreadCount(String awsConversionId, AwsConversationType awsConversionType,
                                                     final AwsClient.ResultCallback<Integer> resultCallback) {
        if (MessageConvertUtils.isRong(awsConversionType)) {
            RongIMClient.getInstance().getUnreadCount(MessageConvertUtils.getRongType(awsConversionType), awsConversionId,
                    new RongIMClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer count) {
                            resultCallback.onCallback(count == null ? 0 : count);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                        }
                    });
        } else if (awsConversionType == AwsConversationType.AGGREGATION_SYSTEM_MESSAGE) {
            // The aggregated conversation's unread count is the unread total over all apps.
            resultCallback.onCallback(MessageDao.getInstance(context()).listUnreadMessageCount());
        } else {
            // The per-app store count, reused from getAwsAppUnreadCount.
            resultCallback.onCallback(getAwsAppUnreadCount(awsConversionId));
        }
    }

    /**
     * The unread notifications of an app, after a sync with the server unless isCache.
     */
    public static void getAwsMessagesSytemUnread(final String awsConversionId, boolean isCache,
                                                 final AwsClient.ResultCallback<List<AwsMessage>> resultCallback) {
        final AwsMessageCallBack callBack = new AwsMessageCallBack() {
            @Override
            public void onSuccess(List<AwsMessage> messages) {
                resultCallback.onCallback(messages);
            }
        };
        if (isCache) {
            // The app id is the task's only execute argument; the task reads the app's unread
            // notifications from the store.
            new LoadAppMessagesTask(context(), callBack).execute(awsConversionId);
        } else {
            syncSystemMessages(resultCallback, new Runnable() {
                @Override
                public void run() {
                    new LoadAppMessagesTask(context(), callBack).execute(awsConversionId);
                }
            });
        }
    }

    /**
     * One page (rows from start) of an app's read notifications; unless isCache, the read
     * notifications are fetched from the server and stored first, as far as that page reaches.
     */
    public static void getAwsMessagesSytemReadedByPage(final String awsConversionId, boolean isCache, final int start, final int limit,
                                                       final AwsClient.ResultCallback<List<AwsMessage>> resultCallback) {
        final AwsMessageCallBack callBack = new AwsMessageCallBack() {
            @Override
            public void onSuccess(List<AwsMessage> messages) {
                resultCallback.onCallback(messages);
            }
        };
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                // The task takes its arguments as strings, so start and limit are converted here.
                // It is the same call whether or not a server fetch came first.
                new LoadPagedMessagesTask(context(), callBack).execute(awsConversionId, String.valueOf(start), String.valueOf(limit));
            }
        };
        if (isCache) {
            load.run();
            return;
        }
        // Server pages are fetched until the app has enough read rows to fill the requested page.
        // Example: start 20 and limit 10 mean 30 read rows are wanted, with server pages of 10
        // asked for from offset 0.
        fetchReadMessages(context(), awsConversionId, 0, start + limit, limit, resultCallback, load);
    }

    /**
     * The server pages the read notifications of all apps together: its pages, from serverStart,
     * are fetched and stored until the app has wanted read ones stored or the server has no more,
     * then next runs.
     */
    private static void fetchReadMessages(final Context context, final String appId, final int serverStart, final int wanted,
            final int limit, final AwsClient.ResultCallback<?> callback, final Runnable next) {
        // A one-element array, because the anonymous callbacks can only capture final locals.
        // onSuccess writes the page size before save.onSuccess, and the runnable reads it after
        // saving, so that order must hold.
        final int[] answered = new int[1];
        final AslpCallback save = saveMessagesThen(context, callback, new Runnable() {
            @Override
            public void run() {
                // Stops on a short page, meaning the server has no more, or once the store holds
                // enough status 1 rows for the app. Example: wanted 30 and limit 10; a first page
                // of 10 leaves 4 read rows for the app, so offset 10 is fetched; a second page of
                // 6 is short, so next runs.
                if (answered[0] < limit || MessageDao.getInstance(context).listMessageCountByAppId(appId, 1) >= wanted) {
                    next.run();
                } else {
                    // Each step moves serverStart by one page and keeps the same wanted count,
                    // callback and next, so the eventual next runs once, after the last saved
                    // page.
                    fetchReadMessages(context, appId, serverStart + limit, wanted, limit, callback, next);
                }
            }
        });
        // This wrapper only records the page size; start, failure and error are forwarded
        // unchanged to the shared save callback.
        PortalApi.queryReadMessages(context, "", serverStart, limit, new AslpCallback() {
            @Override
            public void onStart() {
                save.onStart();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject all = JSONObject.parseObject(result);
                JSONObject payload = all == null ? null : all.getJSONObject("data");
                // A missing payload or missing list counts as 0 rows, which is below limit and so
                // ends the paging after this save.
                answered[0] = payload == null || payload.getJSONArray("list") == null ? 0 : payload.getJSONArray("list").size();
                save.onSuccess(result);
            }

            @Override
            public void onFailer(int errorCode, String response) {
                save.onFailer(errorCode, response);
            }

            @Override
            public void onError(AslpError error) {
                save.onError(error);
            }
        });
    }

    /**
     * Removes an IM conversation from the list, or deletes every stored notification of an app.
     */
    public static void removeAwsConversation(String awsConversionId, AwsConversationType awsConversationType,
                                             final AwsClient.ResultCallback<Boolean> resultCallback) {
        // For IM types only the SDK conversation is removed, and the SDK's result is forwarded as
        // is.
        if (MessageConvertUtils.isRong(awsConversationType)) {
            RongIMClient.getInstance().removeConversation(MessageConvertUtils.getRongType(awsConversationType), awsConversionId,
                    new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean removed) {
                            resultCallback.onCallback(removed);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                        }
                    });
            return;
        }
        MessageDao messageDao = MessageDao.getInstance(context());
        // Only the local store changes: each of the app's rows is deleted one at a time, no server
        // call is made, and the callback always receives true.
        for (MessageModel model : messageDao.listMessageModels(awsConversionId)) {
            messageDao.deleteMessage(model);
        }
        resultCallback.onCallback(true);
    }

    /**
     * Marks a conversation read: every unread notification of the app (told to the server too),
     * or the IM conversation's messages.
     */
    public static void setAwsConversationSystemReaded(String awsConversionId, AwsConversationType awsConversationType,
                                                      final AwsClient.ResultCallback<Boolean> resultCallback) {
        if (MessageConvertUtils.isRong(awsConversationType)) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(MessageConvertUtils.getRongType(awsConversationType), awsConversionId,
                    new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean cleared) {
                            resultCallback.onCallback(cleared);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                        }
                    });
            return;
        }
        // System and aggregated types both go to the task with the id as given.
        new MarkMessagesReadTask(context(), resultCallback).execute(awsConversionId);
    }

    /**
     * Marks one notification read, here and on the server.
     */
    public static void setAwsMessageSystemReaded(String awsMessageId, AwsClient.ResultCallback<Boolean> resultCallback) {
        Context context = context();
        MessageModel model = MessageDao.getInstance(context).getMessage(awsMessageId);
        // An unknown id reports false and sends nothing to the server.
        if (model == null) {
            resultCallback.onCallback(false);
            return;
        }
        // Status 1 is the read state in the store, as used by the read queries above.
        model.setMsgStatus(1);
        MessageDao.getInstance(context).updateMessage(model);
        // The server's answer is ignored by all three callbacks. The true below reports only the
        // local update, and it is delivered before the server replies.
        PortalApi.markMessageRead(context, awsMessageId, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailer(int errorno, String strMsg) {
            }

            @Override
            public void onError(AslpError e) {
            }
        });
        resultCallback.onCallback(true);
    }

    /**
     * Pins or unpins an IM conversation and hands back the conversation as it now is. System
     * conversations can't be pinned.
     */
    public static void setAwsConversationTop(final String awsConversionId, final AwsConversationType awsConversationType, boolean top,
                                             final AwsClient.ResultCallback<AwsConversation> resultCallback) {
        // Pinning exists only for IM conversations; every other type fails at once with -1.
        if (!MessageConvertUtils.isRong(awsConversationType)) {
            resultCallback.onFail(-1, "not an IM conversation");
            return;
        }
        RongIMClient.getInstance().setConversationToTop(MessageConvertUtils.getRongType(awsConversationType), awsConversionId, top,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean done) {
                        // The done flag is not checked. The conversation is read again so the
                        // caller gets the SDK's current pin state.
                        getAwsConversation(awsConversionId, awsConversationType, resultCallback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                    }
                });
    }

    /**
     * Whether the conversation notifies of new messages; system conversations don't.
     */
    public static void getAwsConversationNotify(String awsConversionId, AwsConversationType awsConversationType,
                                                final AwsClient.ResultCallback<Boolean> resultCallback) {
        if (!MessageConvertUtils.isRong(awsConversationType)) {
            // System and aggregated conversations always report false, with no store lookup.
            resultCallback.onCallback(false);
            return;
        }
        RongIMClient.getInstance().getConversationNotificationStatus(MessageConvertUtils.getRongType(awsConversationType), awsConversionId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        // Any status other than NOTIFY, including do-not-disturb, maps to false.
                        resultCallback.onCallback(status == Conversation.ConversationNotificationStatus.NOTIFY);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                    }
                });
    }

    /**
     * Turns an IM conversation's notifications on or off (do not disturb) and hands back the
     * conversation as it now is.
     */
    public static void setAwsConversationNotify(final String awsConversionId, final AwsConversationType awsConversationType, boolean notify,
                                                final AwsClient.ResultCallback<AwsConversation> resultCallback) {
        if (!MessageConvertUtils.isRong(awsConversationType)) {
            resultCallback.onFail(-1, "not an IM conversation");
            return;
        }
        Conversation.ConversationNotificationStatus status = notify ? Conversation.ConversationNotificationStatus.NOTIFY
                : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        RongIMClient.getInstance().setConversationNotificationStatus(MessageConvertUtils.getRongType(awsConversationType), awsConversionId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus result) {
                        // As with pinning, the returned status is not checked; the caller gets the
                        // conversation re-read from the SDK.
                        getAwsConversation(awsConversionId, awsConversationType, resultCallback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                    }
                });
    }

    /**
     * Sends a message into an IM conversation; system conversations take none.
     */
    public static void sendAwsMessage(String awsConversationId, MessageContent content, AwsConversationType awsConversationType,
                                      final AwsClient.ResultCallback<Boolean> resultCallback) {
        if (!MessageConvertUtils.isRong(awsConversationType)) {
            resultCallback.onFail(-1, "not an IM conversation");
            return;
        }
        // The two empty strings are passed for the SDK's optional send arguments. The message id
        // the SDK assigns is not passed on; success is reported only as true.
        RongIMClient.getInstance().sendMessage(MessageConvertUtils.getRongType(awsConversationType), awsConversationId, content, "", "",
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        resultCallback.onCallback(true);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        resultCallback.onFail(errorCode.getValue(), errorCode.getMessage());
                    }
                });
    }
}

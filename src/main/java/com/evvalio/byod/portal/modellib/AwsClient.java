/*
 * Process-wide facade that client code calls for apps, messages, contacts, device settings and
 * login. Most static methods post a task onto one background "AWS_WORK" thread and hand it to
 * AppAPI, MsgApi, ContactAPI, SettingAPI or LoginApi, which report back through ResultCallback or
 * Callback; those re-post the outcome to the main thread. initApplication counts started
 * activities to track foreground state, creates Baidu and AMap location clients and registers
 * package broadcast receivers. init then picks a push service by ROM and sets up Rong IM, whose
 * receive listener turns group-change messages into database writes, EventBus events and
 * GroupUpdateListener calls. The listener fields and the group listener list are static and shared
 * by every instance and thread.
 */
package com.evvalio.byod.portal.modellib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.callback.HuaweiConnectCallback;
import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.AwsGroupMemberDao;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.rongim.RongConnector;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.listener.AwsBackLoginListener;
import com.evvalio.byod.portal.modellib.listener.ConnectStatusListener;
import com.evvalio.byod.portal.modellib.listener.GroupUpdateListener;
import com.evvalio.byod.portal.modellib.listener.OnReceiveMessageListener;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsGroupMember;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.Company;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.Department;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.MyDepartment;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.modellib.model.SearchDeptUsers;
import com.evvalio.byod.portal.modellib.model.SecurityModel;
import com.evvalio.byod.portal.modellib.rong.GroupCancelMessage;
import com.evvalio.byod.portal.modellib.rong.GroupCancelMessageProvider;
import com.evvalio.byod.portal.modellib.rong.GrpCmdMessage;
import com.evvalio.byod.portal.modellib.rong.GrpCmdMessageProvider;
import com.evvalio.byod.portal.modellib.rong.GrpMemChangedMessage;
import com.evvalio.byod.portal.modellib.rong.GrpMemChangedMessageProvider;
import com.evvalio.byod.portal.modellib.rong.GrpNtfyMessage;
import com.evvalio.byod.portal.modellib.rong.GrpNtfyMessageProvider;
import com.evvalio.byod.portal.modellib.rong.PortalExtensionModule;
import com.evvalio.byod.portal.modellib.rong.UpdateStatusMessage;
import com.evvalio.byod.portal.modellib.rong.WelcomeMessage;
import com.evvalio.byod.portal.modellib.rong.WelcomeMessageProvider;
import com.evvalio.byod.portal.util.AndroidEmoji;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.AwsMessageUtils;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.velnetor.rylib.rp.extend.JrmfRedPacketMessage;
import com.velnetor.rylib.rp.extend.JrmfRedPacketMessageProvider;
import com.velnetor.rylib.rp.extend.JrmfRedPacketOpenedMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.common.SystemUtils;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AwsClient {
    private static final String TAG = "AwsClient";
    /**
     * AMap client built in initGDLoaction; it stays null until initApplication has run.
     */
    public AMapLocationClient mAMapLocationManager;
    /**
     * Baidu client with GPS enabled, built in initBDLoaction and exposed through
     * getmLocationClient; it is created but not started here.
     */
    private LocationClient mLocationClient;
    /**
     * Set to the application context by initApplicationSdk, then replaced by whatever context init
     * passes. The receive listener and the DAO calls read it through getmContext.
     */
    private Context mContext;
    /**
     * Changes only when the started-activity count crosses between zero and one, so it reads true
     * while at least one activity is started.
     */
    private boolean isForeground = false;
    /**
     * Static slot, so one listener serves the whole process; the setter is static and the getter
     * is an instance method.
     */
    private static AwsBackLoginListener awsBackLoginListener;
    /**
     * Main-thread handler created in the constructor. ResultCallback and Callback post every
     * outcome through it, so the singleton has to exist before any callback fires.
     */
    private static Handler mHandler;
    /**
     * Handler on the AWS_WORK looper. Everything posted here runs on that one thread, one task at
     * a time, in posting order, so a slow task delays every task queued behind it.
     */
    private Handler mWorkHandler;
    /**
     * Number of activities that are started but not yet stopped. Only the lifecycle callbacks
     * touch it, and they run on the main thread.
     */
    private int activityCounter;
    public boolean openMipush = true;
    /**
     * Only one listener is kept; each call to setConnectStatusListener replaces the previous one,
     * and MyConnectionStatusListener checks it for null before each use.
     */
    private static ConnectStatusListener connectStatusListener;

    public boolean isOpenMipush() {
        return openMipush;
    }

    public void setOpenMipush(boolean openMipush) {
        this.openMipush = openMipush;
    }

    /**
     * Runs once, from SingletonHolder. The worker thread keeps running for the life of the
     * process, since nothing here quits its looper.
     */
    private AwsClient() {
        mHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("AWS_WORK");
        // The thread is started before getLooper is called, because a HandlerThread that is not
        // alive returns no looper.
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance, init or
     * initApplication call, and class initialisation runs once, so only one AwsClient is ever
     * built even when first calls race.
     */
    private static class SingletonHolder {
        static AwsClient aInstance = new AwsClient();
    }

    public static AwsClient getInstance() {
        return SingletonHolder.aInstance;
    }

    /**
     * Callers override onSuccess and onError. The API classes deliver through onCallback and
     * onFail, often from the worker thread, and both re-post to the main handler, so the
     * overridden methods run on the main thread.
     */
    public static abstract class ResultCallback<T> {
        /**
         * Mutable box holding a single value in its public field t.
         */
        public static class Result<T> {
            public T t;
        }

        public abstract void onSuccess(T result);

        public abstract void onError(AslpError error);

        /**
         * Package-private, so only code in this package can report a failure. The code and message
         * are wrapped in an AslpError inside the posted Runnable, so the error object is built on
         * the main thread.
         */
        void onFail(int errorCode, final String errorMsg) {
            mHandler.post(new Runnable() {
                public void run() {
                    onError(new AslpError(errorCode, errorMsg));
                }
            });
        }

        /**
         * The result is captured by the Runnable and handed to onSuccess once the main looper
         * reaches it, so it arrives after the current main-thread work finishes.
         */
        void onCallback(final T result) {
            mHandler.post(new Runnable() {

                public void run() {
                    onSuccess(result);
                }
            });


        }
    }

    /**
     * Same main-thread hand-off as ResultCallback, for operations with no result value; here
     * onFail and onCallback are public, so code outside the package can deliver too.
     */
    public static abstract class Callback {
        public abstract void onSuccess();

        public abstract void onError(AslpError error);

        public void onFail(int errorCode, final String errorMsg) {
            mHandler.post(new Runnable() {
                public void run() {
                    onError(new AslpError(errorCode, errorMsg));
                }
            });
        }

        public void onCallback() {
            mHandler.post(new Runnable() {
                public void run() {
                    onSuccess();
                }
            });
        }
    }

    /**
     * Serves as the final result callback of an install and also as an Observer of the Downloader,
     * which reports download progress through update.
     */
    public abstract static class InstallAppCallback extends ResultCallback<AppItem> implements Observer {
        public abstract void onDownloadingProgress(AppItem appItem, int progress);

        public abstract void onDownloadFailed(AppItem appItem, int failedCode);

        public abstract void onDownloadComplete(AppItem appItem);

        public abstract void onDownloadCanceled(AppItem appItem);

        public abstract void onDownloadPaused(AppItem appItem, int percent);

        /**
         * Unlike onCallback, this calls the abstract methods directly, so they run on whatever
         * thread the Downloader notifies from, not necessarily the main thread.
         */
        @Override
        public void update(Observable observable, Object arg) {
            // The cast assumes this observer is only attached to Downloader instances; any other
            // Observable would throw ClassCastException.
            Downloader downloader = (Downloader) observable;
            AppItem appItem = downloader.getAppItem();
            int state = downloader.getState();
            // Progress is truncated toward zero, so 42.9 becomes 42.
            int percent = (int) downloader.getProgress();
            downloader.getState();
            // State codes map 0 to progress, 1 to paused, 3 to canceled and 4 to failed. Any other
            // value, 2 included, falls to the default branch and is reported as complete.
            switch (state) {
                case 0: {
                    onDownloadingProgress(appItem, percent);
                    break;
                }
                case 1: {
                    onDownloadPaused(appItem, percent);
                    break;
                }
                case 3: {
                    onDownloadCanceled(appItem);
                    break;
                }
                case 4: {
                    onDownloadFailed(appItem, percent);
                    break;
                }
                default: {
                    onDownloadComplete(appItem);
                    break;
                }
            }
        }
    }

    /**
     * Observer registered through AppAPI for changes to the local app list; arg is expected to be
     * an ItemChange describing one change.
     */
    public abstract static class AppitemStatusListener implements Observer {

        public abstract void onAppItemAdd(AppItem appItem);

        public abstract void onCommonAppItemsChange(List<AppItem> appItems);

        public abstract void onAppItemDelete(AppItem appItem);

        public abstract void onAppItemChange(AppItem appItem);

        @Override
        public void update(Observable observable, Object arg) {
            // The local app pages are saved on every notification, before dispatch, even when arg
            // is not an ItemChange or carries a null item.
            LocalAppManager.getInstance().saveLocalAppPages();
            if (arg instanceof ItemChange) {
                ItemChange change = (ItemChange) arg;
                // Type 1 is an add, 2 a delete, 3 a change and 4 a replacement of the common-app
                // list. Other types, and changes whose item is null, only trigger the save above.
                switch (change.getType()) {
                    case 1: {
                        if (change.getItem() != null) {
                            onAppItemAdd((AppItem) change.getItem());
                        }
                        break;
                    }
                    case 3: {
                        if (change.getItem() != null) {
                            onAppItemChange((AppItem) change.getItem());
                        }
                        break;
                    }
                    case 2: {
                        if (change.getItem() != null) {
                            onAppItemDelete((AppItem) change.getItem());
                        }
                        break;
                    }

                    case 4: {
                        if (change.getItem() != null) {
                            // Unchecked cast: for type 4 the item must be a List of AppItem, or a
                            // ClassCastException surfaces later when the list is read.
                            onCommonAppItemsChange((List<AppItem>) change.getItem());
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * These subclasses only fix the type parameter so API signatures say what they deliver; they
     * add no behaviour.
     */
    public static abstract class DeleteAppCallback extends ResultCallback<AppItem> {
    }

    public static abstract class LoginCallback extends ResultCallback<JSONObject> {

    }

    public static abstract class ConnectCallback extends ResultCallback<Boolean> {

    }

    // app start

    public static void addAppItemStatusListener(AppitemStatusListener listener) {
        // Registration lives in AppAPI; this and the next few app methods run synchronously on the
        // caller's thread rather than on the worker.
        AppAPI.addAppitemListener(listener);
    }

    public static void deleteAppItemStatusListener(AppitemStatusListener listener) {
        AppAPI.deleteAppitemListener(listener);
    }

    /**
     * Returns at once on the caller's thread with whatever state AppAPI holds for the item.
     */
    public static int getApkDownloadAppState(AppItem appItem) {
        return AppAPI.getApkDownloadAppState(appItem);
    }

    /**
     * Not posted to the worker; AppAPI starts the install on the caller's thread, and progress
     * comes back through the callback's Observer methods.
     */
    public static void installApp(AppItem appItem, InstallAppCallback installCallback) {
        AppAPI.installApp(appItem, installCallback);
    }

    public static void pauseDownloadingApp(AppItem appItem, InstallAppCallback pauseCallback) {
        AppAPI.pauseDownloadingApp(appItem, pauseCallback);
    }

    public static void resumeDownloadApp(AppItem appItem, InstallAppCallback resumeCallback) {
        AppAPI.resumeDownloadApp(appItem, resumeCallback);
    }

    public static void deleteApp(AppItem appItem, DeleteAppCallback deleteAppCallback) {
        AppAPI.deleteApp(appItem, deleteAppCallback);
    }

    /**
     * Unlike getAllApps below, this runs on the caller's thread, so any threading is left to
     * AppAPI.
     */
    public static void getMyApps(ResultCallback<List<AppItem>> resultCallback) {
        AppAPI.getMyApps(resultCallback);
    }

    public static void getApp(String appId, ResultCallback<AppItem> resultCallback) {
        AppAPI.getApp(appId, resultCallback);
    }

    /**
     * Posted to the worker, so this returns at once and the list reaches the callback on the main
     * thread through onCallback.
     */
    public static void getAllApps(final ResultCallback<List<AppItem>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                AppAPI.getAllApps(resultCallback);
            }
        });

    }

    /**
     * Same worker-then-main-thread path as getAllApps, for installed H5 apps.
     */
    public static void getH5InstalledApps(final ResultCallback<List<AppItem>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                AppAPI.getH5InstalledApps(resultCallback);
            }
        });

    }
    // app end

    // msg start
    public static void getAwsConversationList(final ResultCallback<List<AwsConversation>> resultCallback) {
        // Each message method below follows one pattern: queue a task on the worker and return at
        // once. MsgApi reports through the callback, which re-posts to the main thread.
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversations(resultCallback);
            }
        });

    }

    /**
     * The isCache flag is passed through unchanged; MsgApi decides whether to read local data or
     * ask the server.
     */
    public static void getAwsConversationSystemList(final ResultCallback<List<AwsConversation>> resultCallback, final boolean isCache) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversationsSystem(resultCallback, isCache);
            }
        });

    }

    public static void getAwsConversationRongList(final ResultCallback<List<AwsConversation>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversationsRong(resultCallback);
            }
        });

    }

    /**
     * The conversation type tells MsgApi which store holds the message id.
     */
    public static void getAwsMessage(final boolean isCache, final String awsMessageId, final AwsConversationType awsConversationType, final ResultCallback<AwsMessage> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsMessage(isCache, awsMessageId, awsConversationType, resultCallback);
            }
        });

    }

    public static void getAwsConversation(final String awsConversionId, final AwsConversationType awsConversationType, final ResultCallback<AwsConversation> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversation(awsConversionId, awsConversationType, resultCallback);
            }
        });

    }

    /**
     * The context is captured and used later on the worker thread, so it must stay valid until
     * that task has run.
     */
    public static void startAwsConversation(final Context context, final String awsConversionId, final String title, final AwsConversationType awsConversationType) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.startAwsConversation(context, awsConversionId, title, awsConversationType);
            }
        });

    }

    /**
     * Same conversation list as getAwsConversationList, but taken from MsgApi's cache.
     */
    public static void getCacheAwsConversationList(final ResultCallback<List<AwsConversation>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getCacheAwsConversations(resultCallback);
            }
        });

    }

    /**
     * The three unread-count methods read MsgApi's cached counters on the worker and deliver an
     * Integer on the main thread.
     */
    public static void getTotalUnreadCount(final ResultCallback<Integer> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getCacheTotalUnreadCount(resultCallback);
            }
        });

    }

    public static void getAwsSystemUnreadCount(final ResultCallback<Integer> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getCacheSystemUnreadCount(resultCallback);
            }
        });

    }

    public static void getNotifyTotalUnreadCount(final ResultCallback<Integer> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getCacheNotifyTotalUnreadCount(resultCallback);
            }
        });

    }

    /**
     * Synchronous: runs on the caller's thread and returns the count directly, with no callback.
     */
    public static int getAppUnreadCount(String appId) {
        return MsgApi.getAwsAppUnreadCount(appId);
    }

    public static void getAwsConversationUnreadCount(final String awsConversionId, final AwsConversationType awsConversionType, final ResultCallback<Integer> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversationUnreadCount(awsConversionId, awsConversionType, resultCallback);
            }
        });

    }

    /**
     * Returns the unread system messages of one conversation; isCache again chooses between local
     * data and a fetch.
     */
    public static void getAwsMessagesSytemUnread(final String awsConversionId, final boolean isCache, final ResultCallback<List<AwsMessage>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsMessagesSytemUnread(awsConversionId, isCache, resultCallback);
            }
        });

    }

    /**
     * start and limit are passed unchanged, so paging arithmetic belongs to the caller; for
     * example start 20 with limit 20 asks MsgApi for the third page of 20.
     */
    public static void getAwsMessagesSytemReadedListByPage(final String awsConversionId, final boolean isCache,
                                                           final int start, final int limit, final ResultCallback<List<AwsMessage>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsMessagesSytemReadedByPage(awsConversionId, isCache, start, limit, resultCallback);
            }
        });

    }

    /**
     * Delivers a Boolean telling the caller whether the removal succeeded.
     */
    public static void removeAwsConversation(final String awsConversionId, final AwsConversationType awsConversationType, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.removeAwsConversation(awsConversionId, awsConversationType, resultCallback);
            }
        });

    }

    /**
     * Marks a whole system conversation read, while setAwsMessageSystemReaded below marks one
     * message.
     */
    public static void setAwsConversationSystemReaded(final String awsConversionId, final AwsConversationType awsConversationType, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.setAwsConversationSystemReaded(awsConversionId, awsConversationType, resultCallback);
            }
        });

    }

    public static void setAwsMessageSystemReaded(final String awsMessageId, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.setAwsMessageSystemReaded(awsMessageId, resultCallback);
            }
        });

    }

    /**
     * The callback receives the updated conversation rather than a flag, so the caller can redraw
     * from it.
     */
    public static void setAwsConversationTop(final String awsConversionId, final AwsConversationType awsConversationType, final boolean top, final ResultCallback<AwsConversation> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.setAwsConversationTop(awsConversionId, awsConversationType, top, resultCallback);
            }
        });

    }

    /**
     * Reads the conversation's notification setting; setAwsConversationNotify below changes it and
     * returns the updated conversation.
     */
    public static void getAwsConversationNotify(final String awsConversionId, final AwsConversationType awsConversationType, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.getAwsConversationNotify(awsConversionId, awsConversationType, resultCallback);
            }
        });

    }

    public static void setAwsConversationNotify(final String awsConversionId, final AwsConversationType awsConversationType, final boolean notify, final ResultCallback<AwsConversation
            > resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.setAwsConversationNotify(awsConversionId, awsConversationType, notify, resultCallback);
            }
        });

    }

    /**
     * The content is a Rong MessageContent and is queued like every other request, so sends are
     * ordered behind any earlier worker tasks.
     */
    public static void sendAwsMessage(final String awsConversationId, final MessageContent content, final AwsConversationType awsConversationType, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                MsgApi.sendAwsMessage(awsConversationId, content, awsConversationType, resultCallback);
            }
        });

    }

    // msg end

    // contact start

    public static List<MyDepartment> getMyDepartmentsFromCache() {
        // The FromCache methods run synchronously on the caller's thread and return data directly;
        // the matching methods without the suffix are queued on the worker and answer through a
        // callback.
        return ContactAPI.getMyDepartmentsFromCache();
    }

    /**
     * Queued on the worker; ContactAPI fills the list and delivers it on the main thread.
     */
    public static void getMyDepartments(final ResultCallback<List<MyDepartment>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getMyDepartments(resultCallback);
            }
        });

    }

    public static void getCompanys(final ResultCallback<List<Company>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getCompanys(resultCallback);
            }
        });

    }

    public static List<Company> getCompanysFromCache() {
        return ContactAPI.getCompanysFromCache();
    }

    public static void getLatestUsers(final ResultCallback<List<ContactBean>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getLatestUsers(resultCallback);
            }
        });

    }

    public static List<ContactBean> getLatestUsersFromCache() {
        return ContactAPI.getLatestUsersFromCache();
    }

    /**
     * parentId selects the department whose sub-departments and users are returned as one
     * Department.
     */
    public static void getSubDepartmentAndUsers(final String parentId, final ResultCallback<Department> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getSubDepartmentAndUsers(parentId, resultCallback);
            }
        });

    }

    public static Department getSubDepartmentAndUsersFromCache(String parentId) {
        return ContactAPI.getSubDepartmentAndUsersFromCache(parentId);
    }

    /**
     * isCache is forwarded so ContactAPI can answer from local storage instead of the server.
     */
    public static void getUser(final boolean isCache, final String pid, final ResultCallback<ContactBean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getUser(isCache, pid, resultCallback);
            }
        });

    }

    /**
     * Adds pid to the latest-contacts list that getLatestUsers reads back.
     */
    public static void addLatestUser(final String pid, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.addLatestUser(pid, resultCallback);
            }
        });

    }

    /**
     * The search key is passed unchanged; one SearchDeptUsers result holds both departments and
     * users.
     */
    public static void searchDeptAndUsers(final String key, final ResultCallback<SearchDeptUsers> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.searchDeptAndUsers(key, resultCallback);
            }
        });

    }

    /**
     * users is a list of user ids; ContactAPI returns the created group as a GroupModel.
     */
    public static void createGroup(final String groupName, final String groupIcon, final List<String> users, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.createGroup(groupName, groupIcon, users, resultCallback);
            }
        });

    }

    public static void getMyGroupList(final ResultCallback<List<GroupModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getMyGroupList(resultCallback);
            }
        });

    }

    /**
     * getPublicServiceById returns the portal's PSModel, while getPublicServiceInfo returns Rong's
     * PublicServiceProfile for the same kind of id.
     */
    public static void getPublicServiceById(final String pid, final ResultCallback<PSModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getPublicServiceById(pid, resultCallback);
            }
        });

    }

    public static void getPublicServiceInfo(final String pid, final ResultCallback<PublicServiceProfile> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getPublicServiceInfo(pid, resultCallback);
            }
        });

    }

    /**
     * Delegates to ContactAPI.getPublicServiceList; the refreshing variant below asks the server
     * instead.
     */
    public static void getMyPublicServiceList(final ResultCallback<List<PSModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getPublicServiceList(resultCallback);
            }
        });

    }

    /**
     * 从云端刷新用户订阅和关注的公众号
     */
    public static void getMyRefreshPublicServiceList(final ResultCallback<List<PSModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getRefreshPublicServiceList(resultCallback);
            }
        });

    }

    /**
     * start and limit page through the open public services; the search variant below adds a
     * keyword and uses the same paging.
     */
    public static void getOpenPublicServiceList(final int start, final int limit, final ResultCallback<List<PSModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getOpenPublicServiceList(start, limit, resultCallback);
            }
        });

    }

    public static void searchOpenPublicServiceList(final String keyWord, final int start, final int limit, final ResultCallback<List<PSModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.searchOpenPublicServiceList(keyWord, start, limit, resultCallback);
            }
        });

    }

    /**
     * The parameter holds the id of the public service to leave or join.
     */
    public static void unsubscribePublicService(final String PublicService, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.unsubscribePublicService(PublicService, resultCallback);
            }
        });

    }

    public static void subscribePublicService(final String PublicService, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.subscribePublicService(PublicService, resultCallback);
            }
        });

    }

    /**
     * The group methods that follow differ in where data comes from: ContactAPI decides between
     * server and local storage, except the explicit FromServer and FromDb variants.
     */
    public static void getGroupInfo(final String groupId, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getGroupInfo(groupId, resultCallback);
            }
        });

    }


    /**
     * The receive listener uses this variant to rebuild a group it has no usable local copy of.
     */
    public static void getGroupInfoAndMembersFromServer(final String groupId, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getGroupInfoAndMembersFromServer(groupId, resultCallback);
            }
        });
    }

    public static void getGroupInfoAndMembers(final String groupId, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getGroupInfoAndMembers(groupId, resultCallback);
            }
        });
    }

    /**
     * Reads only the member rows stored for the group, with no group details.
     */
    public static void getGroupInfoAndMembersFromDb(final String groupId, final ResultCallback<List<AwsGroupMember>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getGroupInfoAndMembersFromDb(groupId, resultCallback);
            }
        });

    }

    /**
     * Member changes return the updated group; removeGroup returns only a success flag.
     */
    public static void addGroupMembers(final String groupId, final List<String> users, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.addGroupMembers(groupId, users, resultCallback);
            }
        });

    }

    public static void removeGroupMembers(final String groupId, final List<String> users, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.removeGroupMembers(groupId, users, resultCallback);
            }
        });

    }

    public static void removeGroup(final String groupId, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.removeGroup(groupId, resultCallback);
            }
        });

    }

    /**
     * name, icon and type are forwarded unchanged as the new group values.
     */
    public static void updateGroup(final String groupId, final String name, final String icon, final String type, final ResultCallback<GroupModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.updateGroup(groupId, name, icon, type, resultCallback);
            }
        });

    }

    // contact end

    // settings start

    public static Device getCurrentDevice() {
        // Synchronous: returns SettingAPI's current Device directly on the caller's thread.
        return SettingAPI.getCurrentDevice();
    }

    /**
     * Asks SettingAPI for the device's security state; the result arrives as a SecurityModel on
     * the main thread.
     */
    public static void checkDevice(final ResultCallback<SecurityModel> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                SettingAPI.checkDevice(resultCallback);
            }
        });

    }

    /**
     * Unregisters this device; the callback reports success as a Boolean.
     */
    public static void mobileUnRegister(final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                SettingAPI.mobileUnRegister(resultCallback);
            }
        });

    }

    /**
     * The listener calls this when a member-added message names users who are not yet in the local
     * user table.
     */
    public static void getUsersByIds(final List<String> userIds, final ResultCallback<List<ContactBean>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getUsersByIds(userIds, resultCallback);
            }
        });

    }

    public static void getGroupsByIds(final List<String> groupIds, final ResultCallback<List<GroupModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getGroupsByIds(groupIds, resultCallback);
            }
        });

    }

    /**
     * Resolves a batch of public service ids to PSModels in a single request.
     */
    public static void getPublicServicesByIds(final List<String> publicSerivces, final ResultCallback<List<PSModel>> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                ContactAPI.getPublicServicesByIds(publicSerivces, resultCallback);
            }
        });
    }

    // settings end

    // login start

    public static boolean isAutoLogin() {
        // The login preference accessors below are synchronous and delegate straight to LoginApi.
        return LoginApi.isAutoLogin();
    }

    public static boolean isKeepPassword() {
        return LoginApi.isKeepPassword();
    }

    public static void setAutoLogin(boolean autoLogin) {
        LoginApi.setAutoLogin(autoLogin);
    }

    public static void setKeepPassword(boolean savePassword) {
        LoginApi.setKeepPassword(savePassword);
    }

    public static String getPassword() {
        return LoginApi.getPassword();
    }

    public static String getUserId() {
        return LoginApi.getUserId();
    }

    /**
     * Both passwords are passed to LoginApi on the worker thread; success comes back as a Boolean.
     */
    public static void changePassword(final String oldPassword, final String newPassword, final ResultCallback<Boolean> resultCallback) {
        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginApi.changePassword(oldPassword, newPassword, resultCallback);
            }
        });

    }

    /**
     * Returns null before either init method has run, and afterwards whichever context was
     * assigned last.
     */
    public Context getmContext() {
        return mContext;
    }

    public LocationClient getmLocationClient() {
        return mLocationClient;
    }

    public AMapLocationClient getmAMapLocationManager() {
        return mAMapLocationManager;
    }

    /**
     * Only GPS is switched on; everything else keeps LocationClientOption defaults.
     */
    private void initBDLoaction(Context context) {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Set for a single fix, so after it is started the client reports one location and then stops.
     */
    private void initGDLoaction(Context context) {
        mAMapLocationManager = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        mAMapLocationManager.setLocationOption(option);
    }

    /**
     * Called only from the lifecycle callbacks, on the main thread.
     */
    private void onAppBackgroundChanged(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Every queued static method here posts to this handler, so work posted by other callers
     * interleaves with theirs in arrival order.
     */
    public Handler getmWorkHandler() {
        return mWorkHandler;
    }

    // login end
    private void initApplicationSdk(final Context context) {
        // Lifecycle tracking needs an Application; for any other context no callbacks are
        // registered and isForeground stays false.
        if (context instanceof Application)
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1,
                    // no change), B stops (1 to 0, background). The flag flips only at the edge
                    // between 0 and 1.
                    if (activityCounter == 0) {
                        onAppBackgroundChanged(true);
                    }
                    activityCounter++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The check reads the count before the decrement, so only the last stopped
                    // activity flips the flag to background.
                    if (activityCounter == 1) {
                        onAppBackgroundChanged(false);
                    }
                    activityCounter--;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

        // The application context is kept so the stored reference does not hold on to an activity.
        mContext = context.getApplicationContext();
        MultiLanguageUtil.init(context);

        // The Baidu SDK is initialised before the location clients that use it are created.
        SDKInitializer.initialize(context);
        initBDLoaction(context);
        initGDLoaction(context);

        AndroidEmoji.init(context);


        // One filter for package add and remove, which the existing comment explains needs the
        // package scheme.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package actions arrive with a "package:" URI, so the filter needs this scheme. The
        // custom install action carries the APK as a file or content URI and has its own filter.
        filter.addDataScheme("package");
        // An intent with no data URI does not match a filter that names schemes, so
        // ACTION_INSTALL_APP broadcasts must carry a file or content URI to arrive here.
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(ReceiverAppInstall.ACTION_INSTALL_APP);
        installFilter.addDataScheme("file");
        installFilter.addDataScheme("content");
        // From API 33 the receivers are registered as not exported, so only the system and this
        // app can deliver to them; package added and removed still arrive because the system sends
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Two separate receiver instances, one per filter; each handles all three actions in
            // onReceive, whichever filter matched.
            context.getApplicationContext().registerReceiver(new ReceiverAppInstall(), filter, Context.RECEIVER_NOT_EXPORTED);
            context.getApplicationContext().registerReceiver(new ReceiverAppInstall(), installFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(new ReceiverAppInstall(), filter);
            context.getApplicationContext().registerReceiver(new ReceiverAppInstall(), installFilter);
        }

    }


    /**
     * Replaces mContext with the given context, which need not be the application context. Push is
     * chosen by ROM: Huawei systems use Huawei push, MIUI uses MiPush with JPush stopped, and
     * every other ROM uses JPush.
     */
    private void initSDK(Context context) {
        mContext = context;
        if (!AndtoidRomUtil.getHuaWeiSystem(context)) {
            if (AndtoidRomUtil.isMIUI()) {
                initMiJPush(context);
            } else {
                // JPush is initialised first, then initJPush binds alias and tags, but only for a
                // stored user.
                initApplicationJPush(context);
                initJPush();
            }
        } else {
            //注册华为push
            HuaweiConnectCallback.getInstance();
            HuaweiConnectCallback.initHwPush(mContext);
        }

        // All Rong setup, including the info providers and the connection listener, is skipped
        // when no Rong app key is configured.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            // MsgApi supplies user, group and group-member info to the Rong kit; the true argument
            // asks the kit to cache what it returns.
            RongIM.setUserInfoProvider(MsgApi.getInstance(), true);
            RongIM.setGroupInfoProvider(MsgApi.getInstance(), true);
            RongIM.setGroupUserInfoProvider(MsgApi.getInstance(), true);
            initRongIm(context);

            // Connection status reaches callers only through the static connectStatusListener,
            // which MyConnectionStatusListener forwards to.
            RongIMClient.setConnectionStatusListener(new MyConnectionStatusListener());
            if (PreferenceHelper.isShowPublicService(mContext)) {
                // Both outcomes are ignored here; the refresh is fired only for the work it does
                // inside ContactAPI.
                getMyRefreshPublicServiceList(new ResultCallback<List<PSModel>>() {
                    @Override
                    public void onSuccess(List<PSModel> psModels) {

                    }

                    @Override
                    public void onError(AslpError error) {

                    }
                });
            }
        }

    }

    /**
     * Forwards five Rong connection states to the single static listener; other states, and any
     * state while no listener is set, are dropped.
     */
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            switch (connectionStatus) {

                case CONNECTED://连接成功。
                    if (connectStatusListener != null) {
                        connectStatusListener.onConnected();
                    }
                    break;
                case DISCONNECTED://断开连接。
                    if (connectStatusListener != null) {
                        connectStatusListener.onDisConnected();
                    }
                    break;
                case CONNECTING://连接中。
                    if (connectStatusListener != null) {
                        connectStatusListener.onConnecting();
                    }
                    break;
                case NETWORK_UNAVAILABLE://网络不可用。
                    if (connectStatusListener != null) {
                        connectStatusListener.onNetworkUnavailable();
                    }
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                    if (connectStatusListener != null) {
                        connectStatusListener.onKickedOfflineByOtherClient();
                    }
                    break;
            }
        }
    }

    /**
     * Steps run in this order: server addresses, Huawei push config, app key, init or key switch,
     * read receipts, receive listener, message types and templates, then the extension module
     * swap; setRongInit marks the end.
     */
    private void initRongIm(Context context) {
        // 设置融云server与file服务器地址
        String navServer = null;
        String fileServer = null;
        // The custom navigation and file servers are applied only when both are set; if either is
        // empty the SDK defaults are left alone.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getNaviServer()) && !TextUtils.isEmpty(PortalEnv.getInstance().getFileServer())) {
            navServer = PortalEnv.getInstance().getNaviServer();
            fileServer = PortalEnv.getInstance().getFileServer();
            RongIMClient.setServerInfo(navServer, fileServer);
        }
        // On Huawei systems JPush is stopped and Rong's Huawei push is switched on; this happens
        // before RongIM.init below.
        if (AndtoidRomUtil.getHuaWeiSystem(context)) {
            //关闭极光推送
            JPushInterface.stopPush(context.getApplicationContext());
            // 开启华为厂商推送
            RongPushClient.setPushConfig(new PushConfig.Builder().enableHWPush(true).build());
        }
        String imKey = PortalEnv.getInstance().getRongImAppKey();
        // With no key in PortalEnv the key is read from the manifest meta-data. A missing key
        // throws IllegalArgumentException and an unknown package name throws
        // ExceptionInInitializerError, so initialisation stops either way.
        if (TextUtils.isEmpty(imKey)) {
            try {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                imKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
                if (TextUtils.isEmpty(imKey)) {
                    throw new IllegalArgumentException("can't find RONG_CLOUD_APP_KEY in AndroidManifest.xml.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }
        // The first call runs RongIM.init directly. Later calls switch the app key, set server
        // addresses again and then init once more.
        if (!PortalEnv.getInstance().isRongInit()) {
            RongIM.init(context, imKey);
        } else {
            RongIMClient.getInstance().switchAppKey(imKey);
            // 设置融云server与file服务器地址
            if (!TextUtils.isEmpty(PortalEnv.getInstance().getNaviServer()) && !TextUtils.isEmpty(PortalEnv.getInstance().getFileServer())) {
                navServer = PortalEnv.getInstance().getNaviServer();
                fileServer = PortalEnv.getInstance().getFileServer();
                RongIMClient.setServerInfo(navServer, fileServer);
            } else {
                // With no custom pair configured, fixed default hosts are set explicitly, so
                // addresses from an earlier key are replaced after the switch.
                RongIMClient.setServerInfo("nav.cn.ronghub.com", "up.qbox.me");
            }
            RongIM.init(context, imKey);
        }

        // 会话阅读回执界面
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION
        };
        // Read receipts are enabled only for private, group and discussion conversations.
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
        RongIM.setOnReceiveMessageListener(new RongReceiveMessageListener());
        // These types are registered with the kit; the block below registers further types with
        // the client, which can throw.
        RongIM.registerMessageType(GroupCancelMessage.class);
        RongIM.registerMessageType(FileMessage.class);
        RongIM.registerMessageType(WelcomeMessage.class);
        RongIM.registerMessageType(JrmfRedPacketMessage.class);
        RongIM.registerMessageType(JrmfRedPacketOpenedMessage.class);
        RongIM.getInstance().registerMessageTemplate(new FileMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(new GroupCancelMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new JrmfRedPacketMessageProvider());

        // RongIMClient.registerMessageType throws a checked AnnotationNotFoundException when a
        // class lacks its message annotation. If one throws, the registrations after it in this
        // block are skipped and only the stack trace is printed.
        try {
            RongIMClient.registerMessageType(SightMessage.class);
            RongIMClient.registerMessageType(GrpCmdMessage.class);
            RongIMClient.registerMessageType(GrpMemChangedMessage.class);
            RongIMClient.registerMessageType(GrpNtfyMessage.class);
            RongIMClient.registerMessageType(UpdateStatusMessage.class);
        } catch (AnnotationNotFoundException e1) {
            e1.printStackTrace();
        }
        // Item providers render the registered types in the kit's conversation views.
        RongIM.getInstance().registerMessageTemplate(new SightMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(new GrpCmdMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new GrpMemChangedMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new GrpNtfyMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new WelcomeMessageProvider());
        // The kit's default extension module is unregistered, the module list cleared and
        // PortalExtensionModule registered, so the portal module is the only extension left. None
        // of this runs when the list is null.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule moduleToBeRemove = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    moduleToBeRemove = module;
                    break;
                }
            }
            if (moduleToBeRemove != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(moduleToBeRemove);
            }
            // clear works on the list returned by the getter, so it only has effect if that list
            // is the manager's live list.
            RongExtensionManager.getInstance().getExtensionModules().clear();
            RongExtensionManager.getInstance().registerExtensionModule(new PortalExtensionModule());
        }
        // The flag makes the next call take the key-switch path instead of a fresh init.
        PortalEnv.getInstance().setRongInit(true);
    }


    /**
     * Same Rong setup as initRongIm without server addresses, Huawei push or the init flag, and
     * with fewer message types: no sight or welcome messages.
     */
    private void initRongLib(Context context, String imKey) {
        SystemUtils.getCurrentProcessName(context);
        // Same manifest fallback and exceptions as in initRongIm when no key is passed.
        if (TextUtils.isEmpty(imKey)) {
            try {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                imKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
                if (TextUtils.isEmpty(imKey)) {
                    throw new IllegalArgumentException("can't find RONG_CLOUD_APP_KEY in AndroidManifest.xml.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }
        SystemUtils.getCurrentProcessName(context);
        RongIM.init(context, imKey);

        // 会话阅读回执界面
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION
        };
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
        RongIM.setOnReceiveMessageListener(new RongReceiveMessageListener());
        RongIM.registerMessageType(GroupCancelMessage.class);

        RongIM.registerMessageType(FileMessage.class);
        RongIM.registerMessageType(JrmfRedPacketMessage.class);
        RongIM.registerMessageType(JrmfRedPacketOpenedMessage.class);

        RongIM.getInstance().registerMessageTemplate(new FileMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(new GroupCancelMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new JrmfRedPacketMessageProvider());

        try
        {
            RongIMClient.registerMessageType(GrpCmdMessage.class);
            RongIMClient.registerMessageType(GrpMemChangedMessage.class);
            RongIMClient.registerMessageType(GrpNtfyMessage.class);
            RongIMClient.registerMessageType(UpdateStatusMessage.class);
        }
        catch (AnnotationNotFoundException e1) {
            e1.printStackTrace();
        }


        RongIM.getInstance().registerMessageTemplate(new GrpCmdMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new GrpMemChangedMessageProvider());
        RongIM.getInstance().registerMessageTemplate(new GrpNtfyMessageProvider());
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule moduleToBeRemove = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    moduleToBeRemove = module;
                    break;
                }
            }
            if (moduleToBeRemove != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(moduleToBeRemove);
            }
            RongExtensionManager.getInstance().getExtensionModules().clear();
            RongExtensionManager.getInstance().registerExtensionModule(new PortalExtensionModule());
        }

    }

    /**
     * JPush is set up only when a user id is stored. The stored tag set and the device id become
     * the tag and alias binding, and a stopped push service is resumed first so the binding can
     * take effect.
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        if (PreferenceHelper.getUID(mContext) != null) {
            JPushInterface.init(mContext);
            Set<String> user = PreferenceHelper.getJpushUser(mContext);
            if (user.size() > 0) {
                if (JPushInterface.isPushStopped(mContext)) {
                    JPushInterface.resumePush(mContext);
                }
                // The alias is the stored device id; the result callback ignores the outcome.
                JPushInterface.setAliasAndTags(mContext, PreferenceHelper.getDeviceId(mContext), user, new
                        TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {

                            }
                        });
            }
        }
    }

    private void initApplicationJPush(Context context) {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

    }

    /**
     * Runs only in the app's main process, per shouldInit, so helper processes do not register
     * MiPush a second time. JPush is stopped before MiPush is registered, resumed and enabled.
     */
    private void initMiJPush(Context context) {
        if (shouldInit(context)) {
            JPushInterface.stopPush(context);
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            MiPushClient.resumePush(context, null);
            MiPushClient.enablePush(context);
        }
    }

    /**
     * True only when a running-process entry has this pid and a name equal to the package name; a
     * process named pkg:push fails the name test. A null process list gives false.
     */
    private boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a Device from build constants and the screen size class. For example
     * SCREENLAYOUT_SIZE_NORMAL (2) is below LARGE (3), giving type 1, while XLARGE (4) gives type
     * 2 and the tablet flag.
     */
    public Device getDevice(Context context) {
        Device device = new Device();
        device.setDeviceBrand(Build.BRAND);
        device.setDeviceModel(Build.MODEL);
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenType = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // 1 = phone, 2 = tablet
        device.setDeviceType(screenType < Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 2);
        device.setOsName("Android " + Build.VERSION.RELEASE);
        device.setDeviceId(getDeviceUUID(context));
        // The size class is read a second time with the same expression, so the tablet flag always
        // agrees with the device type set above.
        screenLayout = context.getResources().getConfiguration().screenLayout;
        screenType = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        device.setTable(screenType >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        return device;
    }

    /**
     * A stored id is reused when it is at least 40 characters long. Otherwise a new one is derived
     * from the IMEI, else from ANDROID_ID, else from a random UUID, each passed through
     * MD5.MD5_40, and then stored.
     */
    private String getDeviceUUID(Context context) {
        String deviceId = PreferenceHelper.getDeviceId(context);
        if (deviceId != null) {
            // A stored id equal to this one fixed value is discarded, so it is regenerated below.
            deviceId = deviceId.equals("5284047f4ffb4e04824a2fd1d1f0cd624ffb4e04") ? null : deviceId;
        }
        if (deviceId == null || deviceId.length() < 40) {
            String szImei = null;
            try {
                // getDeviceId throws SecurityException without the phone-state permission and on
                // newer Android versions for ordinary apps; the catch leaves szImei null so the
                // ANDROID_ID path runs.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                szImei = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (szImei != null) {
                deviceId = MD5.MD5_40(szImei);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A missing ANDROID_ID or one specific value is not used as a source. A random UUID
                // is hashed instead, so that device gets a new ID each time one is regenerated.
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    deviceId = MD5.MD5_40(androidId);
                } else {
                    deviceId = MD5.MD5_40(UUID.randomUUID().toString());
                }

            }
            // Persisting the id means later calls return it unchanged as long as it passes the
            // checks above.
            PreferenceHelper.setDeviceId(context, deviceId.toString());
        }
        return deviceId;
    }


    /**
     * Every incoming Rong message passes through here. Five system types first update local group
     * data; the two UpdateStatusMessage operations then return at once, while every other message
     * goes on to the conversation lookup that publishes an arrival event. Every path returns
     * false.
     */
    private class RongReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        @Override
        public boolean onReceived(final Message message, final int i) {

            // Only these five content types get the group handling below; other content goes
            // straight to the conversation lookup.
            if (message.getContent() != null &&
                    (message.getContent() instanceof InformationNotificationMessage ||
                            message.getContent() instanceof GrpMemChangedMessage ||
                            message.getContent() instanceof GrpCmdMessage ||
                            message.getContent() instanceof GrpNtfyMessage ||
                            message.getContent() instanceof UpdateStatusMessage)) {

                // An info notification whose extra JSON has operation updateGroup carries a full
                // GroupModel. It is stored, pushed into Rong's group cache, announced on two
                // EventBus actions and passed to every GroupUpdateListener.
                if (message.getContent() instanceof InformationNotificationMessage) {
                    InformationNotificationMessage msg = (InformationNotificationMessage) message.getContent();
                    if (msg.getExtra() != null) {
                        JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                        if (jsonObject != null && jsonObject.containsKey("operation") && jsonObject.getString("operation").equals("updateGroup")) {
                            GroupModel groupBean = JSONObject.parseObject(msg.getExtra(), GroupModel.class);
                            if (groupBean != null) {
                                GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupBean);
                            }
                            // A null icon string becomes a null Uri, so Rong shows the group
                            // without a picture.
                            RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(), groupBean.getGroupName(), groupBean.getGroupIcon() == null ? null : Uri.parse(groupBean.getGroupIcon())));
                            // Two events carry the same group: one on the message conversation
                            // action and one on the group action; subscribers tell them apart by
                            // action.
                            MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                            messageStringEvent.setEventObject(groupBean);
                            EventBus.getDefault().post(messageStringEvent);
                            MessageStringEvent eventCommon = new MessageStringEvent("Group");
                            eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                            eventCommon.setEventObject(groupBean);
                            EventBus.getDefault().post(eventCommon);
                            for (GroupUpdateListener listener : groupUpdateListeners) {
                                listener.onUpdateGroup(groupBean);
                            }
                        }
                    }
                } else if (message.getContent() instanceof GrpMemChangedMessage) { //群成员变更

                    // The sent time is compared with the group's stored lastUpdate below to drop
                    // stale member changes.
                    final long sentTime = message.getSentTime();
                    GrpMemChangedMessage msg = (GrpMemChangedMessage) message.getContent();
                    if (!TextUtils.isEmpty(msg.getTargetGroup())) {
                        // The target group JSON may carry id, name and memberCount; missing keys
                        // leave the matching tempModel fields unset.
                        JSONObject jsonObject = JSON.parseObject(msg.getTargetGroup());
                        final GroupModel tempModel = new GroupModel();
                        if (jsonObject.containsKey("id")) {
                            tempModel.setId(jsonObject.getString("id"));
                        }
                        if (jsonObject.containsKey("name")) {
                            tempModel.setGroupName(jsonObject.getString("name"));
                        }
                        if (jsonObject.containsKey("memberCount")) {
                            // memberCount arrives as a string and is parsed, so a non-numeric
                            // value throws NumberFormatException and stops handling of this
                            // message.
                            tempModel.setGroupMemberCount(Integer.parseInt(jsonObject.getString("memberCount")));
                        }
                        final GroupModel groupModel = GroupDao.getInstance(AwsClient.getInstance().getmContext()).getGroupModel(tempModel.getId());
                        // Changes apply only to a group already stored with a non-zero lastUpdate
                        // older than the message. Example: lastUpdate 1000 with sentTime 900 is
                        // ignored, sentTime 1200 is applied. A missing group or lastUpdate 0 goes
                        // to the server fetch below.
                        if (groupModel != null && groupModel.getLastUpdate() != 0) {
                            if (groupModel.getLastUpdate() < sentTime) { //消息时间比当前大 才处理
                                JSONArray jsonArray = JSON.parseArray(msg.getTargetUsers());
                                // Action 1 adds members. Users already in the local user table are
                                // saved one by one, and unknown ids are collected for a single
                                // batch lookup.
                                if (msg.getAction().intValue() == 1) { //添加群成员

                                    ArrayList<String> userIds = new ArrayList<>();
                                    if (jsonArray.size() > 0) {
                                        for (int y = 0; y < jsonArray.size(); y++) {
                                            JSONObject jsonObjectMem = jsonArray.getJSONObject(y);
                                            if (jsonObjectMem.containsKey("id")) {
                                                String userId = jsonObjectMem.getString("id");
                                                ContactBean userBean = UserDao.getInstance(AwsClient.getInstance().getmContext()).getUserBean(userId);
                                                if (userBean == null) {
                                                    userIds.add(userId);
                                                } else {
                                                    AwsGroupMember awsGroupMember = new AwsGroupMember();
                                                    awsGroupMember.setMemberId(userBean.getUserId());
                                                    awsGroupMember.setMemberName(userBean.getUserName());
                                                    awsGroupMember.setMemberIcon(userBean.getUserPhoto());
                                                    List<AwsGroupMember> memberList = new ArrayList<>();
                                                    memberList.add(awsGroupMember);
                                                    // Each known user is saved as its own one-element
                                                    // list.
                                                    AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).saveGroupMemberListToDb(tempModel.getId(), memberList);
                                                }

                                            }
                                        }
                                    }
                                    // The group update event fires only after the batch lookup
                                    // succeeds; when every added user was already known, this
                                    // branch sends no update event.
                                    if (userIds.size() > 0) {
                                        // getUsersByIds runs on the worker, so onSuccess runs
                                        // later on the main thread and writes the fetched members
                                        // there.
                                        AwsClient.getUsersByIds(userIds, new ResultCallback<List<ContactBean>>() {
                                            @Override
                                            public void onSuccess(List<ContactBean> contactBeans) {
                                                List<AwsGroupMember> memberList = new ArrayList<>();
                                                for (ContactBean contactBean : contactBeans) {
                                                    AwsGroupMember aggm = new AwsGroupMember();
                                                    aggm.setMemberId(contactBean.getUserId());
                                                    aggm.setMemberName(contactBean.getUserName());
                                                    aggm.setMemberIcon(contactBean.getUserPhoto());
                                                    memberList.add(aggm);
                                                }
                                                AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).saveGroupMemberListToDb(tempModel.getId(), memberList);
                                                updateGroup(tempModel);

                                            }

                                            @Override
                                            public void onError(AslpError error) {

                                            }
                                        });
                                    }


                                } else if (msg.getAction().intValue() == 3) { // 踢出群成员
                                    if (jsonArray.size() > 0) {
                                        for (int y = 0; y < jsonArray.size(); y++) {
                                            JSONObject cmdObject = jsonArray.getJSONObject(y);
                                            if (cmdObject.containsKey("id")) {
                                                String userId = cmdObject.getString("id");
                                                AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).deleteMemberInGroup(tempModel.getId(), userId, new ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {

                                                    }

                                                    @Override
                                                    public void onError(AslpError error) {

                                                    }
                                                });

                                            }
                                            // When the current user is no longer a member, two
                                            // remove events carrying the group id go out on the
                                            // group and system-message actions so views can drop
                                            // the group.
                                            AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).isMemberInGroup(tempModel.getId(), PortalEnv.getInstance().getUser().getUid(), new ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    if (!aBoolean) {
                                                        MessageStringEvent msgRemove = new MessageStringEvent("remove");
                                                        msgRemove.setAction("com.evvalio.byod.portal.group.remove");
                                                        msgRemove.setEventObject(tempModel.getId());
                                                        EventBus.getDefault().post(msgRemove);

                                                        MessageStringEvent msgRemove1 = new MessageStringEvent("remove");
                                                        msgRemove1.setAction("com.evvalio.byod.portal.message.system");
                                                        msgRemove1.setEventObject(tempModel.getId());
                                                        EventBus.getDefault().post(msgRemove1);
                                                    }


                                                }

                                                @Override
                                                public void onError(AslpError error) {

                                                }
                                            });
                                            updateGroup(tempModel);
                                        }

                                    }


                                } else if (msg.getAction().intValue() == 4) {
                                    if (jsonArray.size() > 0) {
                                        for (int y = 0; y < jsonArray.size(); y++) {
                                            JSONObject cmdObject = jsonArray.getJSONObject(y);
                                            if (cmdObject.containsKey("id")) {
                                                String userId = cmdObject.getString("id");
                                                AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).deleteMemberInGroup(tempModel.getId(), userId, new ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {

                                                    }

                                                    @Override
                                                    public void onError(AslpError error) {

                                                    }
                                                });
                                            }
                                        }
                                        AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).isMemberInGroup(tempModel.getId(), PortalEnv.getInstance().getUser().getUid(), new ResultCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                if (!aBoolean) {
                                                    MessageStringEvent msgRemove = new MessageStringEvent("remove");
                                                    msgRemove.setAction("com.evvalio.byod.portal.group.remove");
                                                    msgRemove.setEventObject(tempModel.getId());
                                                    EventBus.getDefault().post(msgRemove);

                                                    MessageStringEvent msgRemove1 = new MessageStringEvent("remove");
                                                    msgRemove1.setAction("com.evvalio.byod.portal.message.system");
                                                    msgRemove1.setEventObject(tempModel.getId());
                                                    EventBus.getDefault().post(msgRemove1);
                                                }

                                            }

                                            @Override
                                            public void onError(AslpError error) {

                                            }
                                        });
                                        updateGroup(tempModel);
                                    }

                                }
                            }
                        } else { // 如果是null的话就应该从后台获取该数据然后在进行处理

                            getGroupInfoAndMembersFromServer(tempModel.getId(), new ResultCallback<GroupModel>() {
                                @Override
                                public void onSuccess(GroupModel groupModel) {
                                    // The group is read back from the database after the fetch,
                                    // and the name and member count from the message overwrite it
                                    // before it is stored and announced. If nothing is stored,
                                    // nothing further happens.
                                    final GroupModel groupModel1 = GroupDao.getInstance(AwsClient.getInstance().getmContext()).getGroupModel(tempModel.getId());
                                    if (groupModel1 != null) {
                                        groupModel1.setGroupMemberCount(tempModel.getGroupMemberCount());
                                        groupModel1.setGroupName(tempModel.getGroupName());
                                        GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupModel1);
                                        RongIM.getInstance().refreshGroupInfoCache(new Group(groupModel1.getId(), groupModel1.getGroupName(), groupModel1.getGroupIcon() == null ? null : Uri.parse(groupModel1.getGroupIcon())));
                                        MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                                        messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                                        messageStringEvent.setEventObject(groupModel1);
                                        EventBus.getDefault().post(messageStringEvent);
                                        MessageStringEvent eventCommon = new MessageStringEvent("Group");
                                        eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                                        eventCommon.setEventObject(groupModel1);
                                        EventBus.getDefault().post(eventCommon);
                                        for (GroupUpdateListener listener : groupUpdateListeners) {
                                            listener.onUpdateGroup(groupModel1);
                                        }

                                    }
                                }

                                @Override
                                public void onError(AslpError error) {

                                }
                            });
                        }
                    }


                } else if (message.getContent() instanceof GrpNtfyMessage) {

                    // Group notification messages whose extra has operation updateGroup get the
                    // same store, cache refresh, two events and listener calls as info
                    // notifications.
                    GrpNtfyMessage msg = (GrpNtfyMessage) message.getContent();
                    if (msg.getExtra() != null) {
                        JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                        if (jsonObject != null && jsonObject.containsKey("operation") && jsonObject.getString("operation").equals("updateGroup")) {

                            GroupModel groupBean = JSONObject.parseObject(msg.getExtra(), GroupModel.class);
                            if (groupBean != null) {
                                GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupBean);
                            }
                            RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(), groupBean.getGroupName(), groupBean.getGroupIcon() == null ? null : Uri.parse(groupBean.getGroupIcon())));
                            MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                            messageStringEvent.setEventObject(groupBean);
                            EventBus.getDefault().post(messageStringEvent);
                            MessageStringEvent eventCommon = new MessageStringEvent("Group");
                            eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                            eventCommon.setEventObject(groupBean);
                            EventBus.getDefault().post(eventCommon);
                            for (GroupUpdateListener listener : groupUpdateListeners) {
                                listener.onUpdateGroup(groupBean);
                            }
                        }
                    }


                } else if (message.getContent() instanceof GrpCmdMessage) { //群指令消息

                    // Group command messages with operation updateGroup are handled the same way.
                    GrpCmdMessage msg = (GrpCmdMessage) message.getContent();
                    if (msg.getExtra() != null) {
                        JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                        if (jsonObject != null && jsonObject.containsKey("operation") && jsonObject.getString("operation").equals("updateGroup")) {
                            GroupModel groupBean = JSONObject.parseObject(msg.getExtra(), GroupModel.class);
                            if (groupBean != null) {
                                GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupBean);
                            }
                            RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(), groupBean.getGroupName(), groupBean.getGroupIcon() == null ? null : Uri.parse(groupBean.getGroupIcon())));
                            MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                            messageStringEvent.setEventObject(groupBean);
                            EventBus.getDefault().post(messageStringEvent);
                            MessageStringEvent eventCommon = new MessageStringEvent("Group");
                            eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                            eventCommon.setEventObject(groupBean);
                            EventBus.getDefault().post(eventCommon);
                            for (GroupUpdateListener listener : groupUpdateListeners) {
                                listener.onUpdateGroup(groupBean);
                            }
                        }
                    }

                } else if (message.getContent() != null && message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage msg = (UpdateStatusMessage) message.getContent();
                    if (msg.getExtra() != null) {
                        JSONObject jsonObject = JSON.parseObject(msg.getExtra());
                        if (jsonObject != null && jsonObject.containsKey("operation")) {
                            String operation = jsonObject.getString("operation");
                            if (operation.equals("updateGroup")) {
                                GroupModel groupBean = JSONObject.parseObject(msg.getExtra(), GroupModel.class);
                                if (groupBean != null) {
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupBean);
                                }
                                RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(), groupBean.getGroupName(), groupBean.getGroupIcon() == null ? null : Uri.parse(groupBean.getGroupIcon())));
                                MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                                messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                                messageStringEvent.setEventObject(groupBean);
                                EventBus.getDefault().post(messageStringEvent);
                                MessageStringEvent eventCommon = new MessageStringEvent("Group");
                                eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                                eventCommon.setEventObject(groupBean);
                                EventBus.getDefault().post(eventCommon);
                                // Returning here skips the conversation lookup, so a status update
                                // never produces an arrival event or reaches messageListener.
                                setGroupTop(groupBean);
                                return false;
                            } else if (operation.equals("updateGroupNotify")) {
                                GroupModel groupBean = JSONObject.parseObject(msg.getExtra(), GroupModel.class);
                                if (groupBean != null) {
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(groupBean);
                                }
                                RongIM.getInstance().refreshGroupInfoCache(new Group(groupBean.getId(), groupBean.getGroupName(), groupBean.getGroupIcon() == null ? null : Uri.parse(groupBean.getGroupIcon())));
                                MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                                messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                                messageStringEvent.setEventObject(groupBean);
                                EventBus.getDefault().post(messageStringEvent);
                                MessageStringEvent eventCommon = new MessageStringEvent("Group");
                                eventCommon.setAction("com.evvalio.byod.portal.group.remove");
                                eventCommon.setEventObject(groupBean);
                                EventBus.getDefault().post(eventCommon);
                                setGroupNotify(groupBean);
                                return false;
                            }
                        }
                    }
                }
            }


            // Built for every message that reaches this point. It summarises the message into an
            // AwsMessage keyed by the conversation, posts it on the Rong arrival action and passes
            // it to messageListener.
            RongIMClient.ResultCallback<Conversation> conversationResultCallback = new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null && conversation.getConversationType() != null) {
                        if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                            UserDao.getInstance(mContext).getUserBean(conversation.getTargetId());
                        } else if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                            GroupDao.getInstance(mContext).getGroupModel(conversation.getTargetId());
                        }
                        if (conversation != null) {
                            AwsMessage awsMessage = new AwsMessage();
                            awsMessage.setAwsConversationId(conversation.getTargetId());
                            // Only private, group and app public service conversations get a type;
                            // other conversation types leave the AwsMessage type unset.
                            if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                                awsMessage.setAwsConversationType(AwsConversationType.RONG_CONVERSION_PRIVATE);
                            } else if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                                awsMessage.setAwsConversationType(AwsConversationType.RONG_CONVERSION_GROUP);
                            } else if (conversation.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                                awsMessage.setAwsConversationType(AwsConversationType.RONG_APP_PUBLIC_SERVICE);
                            }
                            awsMessage.setMessageTitle(conversation.getConversationTitle());
                            // The numeric Rong message id is stored as a string.
                            awsMessage.setMessageId(message.getMessageId() + "");
                            awsMessage.setLastMessageTime(message.getSentTime());
                            awsMessage.setMessageContent(AwsMessageUtils.formatRongMessageContent(message.getContent()));
                            MessageStringEvent messageStringEvent = new MessageStringEvent("MessageFragmenArrived");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.rong.arrived");
                            messageStringEvent.setEventObject(awsMessage);
                            EventBus.getDefault().post(messageStringEvent);
                            if (messageListener != null) {
                                messageListener.onArrivedReceived(awsMessage);
                            }

                        }
                    } else {
                        if (messageListener != null) {
                            messageListener.onOtherArrivedReceived(message, i);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            };


            // The lookup runs only when the message has a conversation type; an exception from
            // getConversation, or no type, sends the raw message to onOtherArrivedReceived.
            if (message != null && message.getConversationType() != null) {
                try {
                    RongIMClient.getInstance().getConversation(message.getConversationType(), message.getTargetId(), conversationResultCallback);
                } catch (Exception e) {
                    if (messageListener != null) {
                        messageListener.onOtherArrivedReceived(message, i);
                    }
                }

            } else {
                if (messageListener != null) {
                    messageListener.onOtherArrivedReceived(message, i);
                }
            }
            if (io.rong.imkit.utils.SystemUtils.isInBackground(getInstance().mContext)) {
                return false;
            }
            return false;
        }
    }

    /**
     * Applies the group's top flag to its Rong conversation. On success a group.top event carries
     * the group id and listeners hear onTopGroup or onCancelTopGroup to match the flag; errors are
     * ignored.
     */
    private void setGroupTop(final GroupModel groupBean) {
        if (groupBean != null) {
            RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, groupBean.getId(), groupBean.isTop(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {


                    MessageStringEvent messageStringEvent = new MessageStringEvent("targetId");
                    messageStringEvent.setAction("com.evvalio.byod.portal.group.top");
                    messageStringEvent.setEventObject(groupBean.getId());
                    EventBus.getDefault().post(messageStringEvent);
                    if (groupBean.isTop()) {
                        for (GroupUpdateListener listener : groupUpdateListeners) {
                            listener.onTopGroup(groupBean);
                        }
                    } else {
                        for (GroupUpdateListener listener : groupUpdateListeners) {
                            listener.onCancelTopGroup(groupBean);
                        }
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * Sets the Rong notification status from isStopNotify. On success the conversation is read
     * back, a group.top event and a system-message refresh go out, and listeners are picked by the
     * status actually read back, not the one requested.
     */
    private void setGroupNotify(final GroupModel groupBean) {
        if (groupBean != null) {
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> notifyCallback = new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    Log.d("debug", "执行了setConversationNotification成功");

                    RongIMClient.ResultCallback<Conversation> conversationCallback = new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            MessageStringEvent messageStringEvent = new MessageStringEvent("targetId");
                            messageStringEvent.setAction("com.evvalio.byod.portal.group.top");
                            messageStringEvent.setEventObject(groupBean.getId());
                            EventBus.getDefault().post(messageStringEvent);
                            if (conversation != null) {
                                MessageStringEvent messageStringEventRefresh = new MessageStringEvent("conversion");
                                messageStringEventRefresh.setAction("com.evvalio.byod.portal.message.system");
                                // The Rong conversation is converted to the portal model before
                                // posting, so subscribers on the system action receive an
                                // AwsConversation.
                                messageStringEventRefresh.setEventObject(MessageConvertUtils.RongconversionToAwsConVersion(conversation));
                                EventBus.getDefault().post(messageStringEventRefresh);
                            }
                            // If the read-back status is neither of these two, or the conversation
                            // is null, no listener is called.
                            if (conversation != null && conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                                for (GroupUpdateListener listener : groupUpdateListeners) {
                                    listener.onNotDisturbGroup(groupBean);
                                }
                            } else if (conversation != null && conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                                for (GroupUpdateListener listener : groupUpdateListeners) {
                                    listener.onNotifyGroup(groupBean);
                                }
                            }


                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    };
                    RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupBean.getId(), conversationCallback);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("debug", "执行了setConversationNotification错误");
                }
            };
            // A stop-notify group becomes DO_NOT_DISTURB; every other group is set back to NOTIFY.
            if (groupBean.isStopNotify()) {
                RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, groupBean.getId(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, notifyCallback);
                Log.d("debug", "执行了DO_NOT_DISTURB");
            } else {
                RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, groupBean.getId(), Conversation.ConversationNotificationStatus.NOTIFY, notifyCallback);
                Log.d("debug", "执行了.NOTIFY");
            }
        }
    }


    // 注册华为推送
    public static void connectHuaweiPush(Context context) {
        HuaweiConnectCallback.getInstance();
        HuaweiConnectCallback.connectHwPush(context);
    }


    /**
     * Inner class, so each receiver refers to the AwsClient that registered it. Package removal
     * reports an uninstall, package addition completes a pending install, and the custom action
     * opens the system installer.
     */
    public class ReceiverAppInstall extends BroadcastReceiver {
        /**
         * Private broadcast action; the install filter matches it only with a file or content URI.
         */
        public static final String ACTION_INSTALL_APP = "com.evvalio.byod.portal.action.install_app";

        @Override
        public void onReceive(final Context context, Intent intent) {


            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data string has the form "package:com.example.app", so stripping the prefix
                // leaves the package name.
                final String packageName = intent.getDataString().replace("package:", "");
                // The local page list is loaded on demand, because a broadcast can arrive before
                // anything else has loaded it.
                if (LocalAppManager.getInstance().getLocalAppPages() == null) {
                    LocalAppManager.getInstance().initLocalAppPages(context);
                }

                // Acts only when the package is really gone from the package manager; if it is
                // still present, nothing is removed or reported.
                if (!appInstalled(context, packageName)) {
                    AppItem deleteAppItem = LocalAppManager.getInstance().getAppById(packageName);
                    // Recommended apps stay in the local list after uninstall; other apps are
                    // removed. The server is told about the uninstall in both cases.
                    if (!LocalAppManager.getInstance().isRecommendApp(deleteAppItem)) {
                        LocalAppManager.getInstance().removeAppItem(deleteAppItem);
                    }
                    ApiCallback apiCallback = new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onError(AslpError error) {

                        }

                        @Override
                        public void onFailer(int errorCode, String message) {

                        }
                    };
                    // The uninstall is reported with the current device id; all three outcomes are
                    // ignored.
                    PortalApi.uninstallApp(context, packageName, PortalEnv.getInstance().getDevice().getDeviceId(), apiCallback);


                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                final String packageName = intent.getDataString().replace("package:", "");
                if (LocalAppManager.getInstance().getLocalAppPages() == null) {
                    LocalAppManager.getInstance().initLocalAppPages(context);
                }
                // Only apps waiting in the to-install list are matched, by their real app id,
                // against the added package.
                List<AppItem> appItems = LocalAppManager.getInstance().getToInstallApps();
                for (final AppItem appItem : appItems) {
                    if (appItem.getRealAppId().equals(packageName)) {
                        appItem.setInstalled(true);
                        if (appItem.isUpgrade() && !TextUtils.isEmpty(appItem.getNewVersion())) {
                            // The version first moves to the pending upgrade version, then is
                            // overwritten below by the installed package's own version name when
                            // that can be read.
                            appItem.setVersion(appItem.getNewVersion());
                        }

                        String versionName = PackageUtil.getAppVersion(context, packageName);
                        if (!TextUtils.isEmpty(versionName)) {
                            appItem.setVersion(versionName);
                            // Once a real version is known, the cached new-version notice for the
                            // app is dropped.
                            if (PortalEnv.getInstance().getNewVerInfo(appItem.getAppId()) != null) {
                                PortalEnv.getInstance().removeVerInfo(appItem.getAppId());
                            }
                        }
                        appItem.setState(0);
                        // The app is added to the local list if absent, otherwise its existing
                        // entry is updated with the new fields.
                        if (!LocalAppManager.getInstance().containsApp(appItem)) {
                            LocalAppManager.getInstance().addAppItem(appItem);
                        } else {
                            LocalAppManager.getInstance().updateAppItem(appItem);
                        }
                        // Removing from the list being iterated is followed straight away by the
                        // break below, so the for-each iterator is never advanced after the
                        // change.
                        LocalAppManager.getInstance().getToInstallApps().remove(appItem);
                        final Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                        DownloadManager.getInstance().removeDownload(downloader);
                        ApiCallback apiCallback = new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The APK path is the download folder plus the app id and ".apk",
                                // so the folder string must already end with a separator.
                                File file = new File(DownloadManager.getDefaultDownloadFolder(context) + appItem.getAppId() + ".apk");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onError(AslpError error) {
                                File file = new File(DownloadManager.getDefaultDownloadFolder(context) + appItem.getAppId() + ".apk");
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Only the error path also tells the downloader the APK was
                                // installed; the success and failure paths just delete the file.
                                downloader.apkInstalled();
                            }

                            @Override
                            public void onFailer(int errorCode, String message) {
                                File file = new File(DownloadManager.getDefaultDownloadFolder(context) + appItem.getAppId() + ".apk");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        };
                        PortalApi.reportAppInstalled(context, appItem.getAppId(), PortalEnv.getInstance().getDevice()
                                .getDeviceId(), appItem.getVersion(), apiCallback);
                        break;
                    }
                }
                // Sent for every package-added broadcast, whether or not a pending app matched.
                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                messageStringEvent.setAction("com.evvalio.byod.portal.install");
                EventBus.getDefault().post(messageStringEvent);
            } else if (intent.getAction().equals(ACTION_INSTALL_APP)) {

                // The URI from the broadcast is handed to the installer unchanged.
                Uri uri = intent.getData();
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from the application context,
                // and the read grant lets the installer open a content URI.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                getInstance().getmContext().startActivity(installIntent);
            }
        }


        /**
         * True when the package manager knows the package; NameNotFoundException means it is not
         * installed.
         */
        private boolean appInstalled(Context context, String pageName) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return packageInfo != null;
        }


    }

    /**
     * Plain static list with no locking. It is iterated during listener calls, so a listener must
     * not add or remove listeners from inside those calls.
     */
    private static List<GroupUpdateListener> groupUpdateListeners = new ArrayList<GroupUpdateListener>();
    /**
     * Single static slot for arrival callbacks; setting a new listener replaces the previous one.
     */
    private static OnReceiveMessageListener messageListener;


    public static void setOnReceiveMessageListener(OnReceiveMessageListener messageListener) {
        AwsClient.messageListener = messageListener;
    }

    public static void setConnectStatusListener(ConnectStatusListener connectStatusListener) {
        AwsClient.connectStatusListener = connectStatusListener;
    }

    public static void addGroupUpdateListener(GroupUpdateListener groupUpdateListener) {

        // The contains check keeps duplicates out, so each listener is called once per event.
        if (!groupUpdateListeners.contains(groupUpdateListener)) {
            groupUpdateListeners.add(groupUpdateListener);
        }
    }

    public static void deleteGroupUpdateListener(GroupUpdateListener groupUpdateListener) {

        if (groupUpdateListeners.contains(groupUpdateListener)) {
            groupUpdateListeners.remove(groupUpdateListener);
        }
    }

    /**
     * Sets up push and Rong IM on the singleton. It overwrites the mContext that initApplication
     * stored with the context passed here.
     */
    public static void init(Context context) {
        SingletonHolder.aInstance.initSDK(context);
    }

    /**
     * Registers lifecycle tracking, location clients and package receivers; the receivers are
     * registered again on each call.
     */
    public static void initApplication(Context context) {
        SingletonHolder.aInstance.initApplicationSdk(context);
    }

    /**
     * The token is read from preferences. With no Rong app key configured nothing happens and the
     * callback is never called.
     */
    public static void connect(Context context, final ConnectCallback connectCallback) {
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            String token = PreferenceHelper.getToken(context);
            RongConnector.connect(token, connectCallback);
        }

    }

    /**
     * Runs on the caller's thread; LoginApi reports the result through the LoginCallback.
     */
    public static void login(Context context, String userName, String password, final String server, final LoginCallback
            loginCallback) {
        LoginApi.login(context, userName, password, server, loginCallback);

    }

    public static void logout(ResultCallback<Boolean> logoutCallback) {
        LoginApi.logout(logoutCallback);
    }

    public static void setAwsBackLoginListener(AwsBackLoginListener awsBackLoginListener) {
        AwsClient.awsBackLoginListener = awsBackLoginListener;
    }

    public AwsBackLoginListener getAwsBackLoginListener() {
        return awsBackLoginListener;
    }

    /**
     * Announces a member change: two events and onUpdateGroup for each listener. Unlike the
     * message paths it neither writes the group to the database nor refreshes Rong's group cache.
     */
    private void updateGroup(GroupModel groupModel) {
        MessageStringEvent messageStringEvent = new MessageStringEvent("group");
        messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
        messageStringEvent.setEventObject(groupModel);
        EventBus.getDefault().post(messageStringEvent);
        MessageStringEvent eventCommon = new MessageStringEvent("Group");
        eventCommon.setAction("com.evvalio.byod.portal.group.remove");
        eventCommon.setEventObject(groupModel);
        EventBus.getDefault().post(eventCommon);
        for (GroupUpdateListener listener : groupUpdateListeners) {
            listener.onUpdateGroup(groupModel);
        }
    }
}

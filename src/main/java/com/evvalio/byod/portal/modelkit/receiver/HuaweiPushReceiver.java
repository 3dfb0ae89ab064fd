/*
 * Handles Huawei push tokens and payloads for the portal. A new token that differs from the stored
 * one is handed to the TimerRequestToken service. Each payload is decoded as UTF-8 JSON and takes
 * one of three routes. An "alert" type raises a notification and a lock-window message, a
 * "command" key goes to processCustomMessage for device-management actions, and anything else is
 * treated as a system message. The routes share the static PortalEnv.refresh flag, the static
 * MessageListActivity.instance, EventBus events and MessageUtil.updateMessage to keep the message
 * list in step.
 */
package com.evvalio.byod.portal.modelkit.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.PolicyAsyncTask;
import com.evvalio.byod.portal.modelkit.common.policy.ConfigUtil;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modelkit.common.policy.download.ProfileTasks;
import com.evvalio.byod.portal.modelkit.common.service.TimerRequestToken;
import com.evvalio.byod.portal.modelkit.common.util.MessageUtil;
import com.evvalio.byod.portal.modelkit.common.util.NotificationHelper;
import com.evvalio.byod.portal.modelkit.message.MessageListActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context,String token,Bundle extras){
        if (!TextUtils.isEmpty(token)) {
            // The service starts only when the stored token differs, so repeated delivery of the
            // same token sends no new request.
            if (!PreferenceHelper.getHuaweipushtoken(context).equals(token)) {
                Intent mIntent = new Intent(context, TimerRequestToken.class);
                mIntent.putExtra("token", token);
                context.startService(mIntent);
            }
        }
    }
    @Override
    public boolean onPushMsg(Context context, byte[] msg,Bundle bundle){
        try {
            // The payload is parsed once here. Any exception below, from parsing or from handling,
            // is printed by the outer catch.
            String content = new String(msg, "UTF-8");
            JSONObject messageJson = JSON.parseObject(content);
            // A type of exactly "alert" takes the notification route. This check runs before the
            // "command" check, so a payload with both keys is handled as an alert.
            if(messageJson.containsKey("type") && messageJson.getString("type").equals("alert")){
                // 弹框通知
                String contentText = messageJson.getString("content");//内容
                String msgId = messageJson.getString("notificationId");//消息id

                // Empty content raises no system notification. The refresh, events and lock-window
                // message below still run, using the portal_message_tips string as their text.
                if (!TextUtils.isEmpty(contentText)) {
                    try {
                        NotificationHelper.sendDefaultNotice(context, msgId, contentText, R.drawable.ic_aws_logo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // PortalEnv.refresh is set on every alert. The list is refreshed directly only
                // when MessageListActivity is the top task's activity and its static instance
                // exists.
                PortalEnv.refresh=true;
                // getTopActivity can return null, and then the list refresh is skipped.
                if (getTopActivity(context) != null && getTopActivity(context).getClassName().equals(MessageListActivity.class.getName())&&MessageListActivity.instance!=null){
                    MessageListActivity.instance.refresh();
                }


                // Tells EventBus subscribers that a system message was added.
                MessageStringEvent event = new MessageStringEvent("add");
                event.setAction("com.evvalio.byod.portal.message.system");
                EventBus.getDefault().post(event);

                MessageUtil.updateMessage(context);
                // The same text reaches listeners twice: as a "LockWindow" broadcast here and as
                // an EventBus event below, each marked with isRong false.
                Intent mIntent1=new Intent("LockWindow");
                mIntent1.putExtra("isRong",false);
                if(TextUtils.isEmpty(contentText))
                    mIntent1.putExtra("content",context.getString(R.string.portal_message_tips));
                else
                    mIntent1.putExtra("content",contentText);
                MessageUtil.updateMessage(context);
                context.sendBroadcast(mIntent1);

                MessageStringEvent levent=new MessageStringEvent("isRong");
                levent.setAction("LockWindow");
                levent.setEventBoolean(false);
                if(TextUtils.isEmpty(contentText))
                    levent.setEventObject(context.getString(R.string.portal_message_tips));
                else
                    levent.setEventObject(contentText);
                EventBus.getDefault().post(levent);
                MessageUtil.updateMessage(context);

            } else if (messageJson != null && messageJson.containsKey("command")) {

                processCustomMessage(context, content);

            } else {
                if (!TextUtils.isEmpty(content)) {
                    if (content.equals("{}")) {
                    }
                }
                // Payloads that are neither alerts nor commands follow the same refresh path as
                // alerts. They also set the has-system-message preference but raise no
                // notification or lock-window message.
                PortalEnv.refresh=true;
                if (getTopActivity(context) != null && getTopActivity(context).getClassName().equals(MessageListActivity.class.getName())&&MessageListActivity.instance!=null){
                    MessageListActivity.instance.refresh();
                }

                PreferenceHelper.setHasSystemMes(context,true);
                MessageStringEvent event = new MessageStringEvent("add");
                event.setAction("com.evvalio.byod.portal.message.system");
                EventBus.getDefault().post(event);

                MessageUtil.updateMessage(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Every path returns false, including after a caught exception.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Opening a notification or pressing its button cancels it by the pushNotifyId extra. A
        // value of 0, also the default when the extra is absent, means there is nothing to cancel.
        // The base handler runs afterwards for every event.
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        super.onEvent(context, event, extras);
    }


    @Override
    public void onPushState(Context context, boolean pushState) {
        try{
            String text = "The current push status： " + (pushState ? "Connected" : "Disconnected");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void processCustomMessage(Context context, String msg) {
        JSONObject messageJson = JSON.parseObject(msg);
        String command = messageJson.getString("command");
        // The acknowledgement is sent whenever cmdId is present, before the command is matched and
        // whether or not it is recognised.
        String cmdId = messageJson.getString("cmdId");//命令接收确认上报
        String notificationId=messageJson.getString("notificationId");//消息id

        if (cmdId != null) {
            RequestHelper.pushCommand(context, cmdId);
        }

        // Commands are matched by exact, case-sensitive name; an unrecognised command does nothing
        // beyond the acknowledgement.
        if (command.equals("Uninstall")) {
            String appid = messageJson.getString("appId");
            if (appid != null && !"".equals(appid)) {
                // The app is dropped from the local list first. The package uninstall runs only
                // when PackageUtil reports it installed, and an appId with no local entry changes
                // nothing.
                AppItem appItem = LocalAppManager.getInstance().getAppById(appid);
                if (appItem != null) {
                    LocalAppManager.getInstance().removeAppItem(appItem);
                    if (PackageUtil.appInstalled(context, appItem))
                        PackageUtil.uninstallAPK(context, appid);
                }
            }
        } else if (command.equals("Lock")) {

            DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
            // lockNow needs an active device admin, so without ReceiverAdmin enabled the command
            // is ignored.
            boolean active = policyManager.isAdminActive(componentName);
            if (active)
                policyManager.lockNow();

        } else if (command.equals("Erase")) {

            // The Erase broadcast goes out first. Then preferences and all stored messages are
            // cleared, and a registered back-login listener is told to cancel the login.
            Intent bcIntent = new Intent();
            bcIntent.setAction("com.evvalio.byod.portal.Erase");
            context.sendBroadcast(bcIntent);
            PreferenceHelper.erase(context);
            MessageDao.getInstance(context).deleteAll();
            if (AwsClient.getInstance().getAwsBackLoginListener() != null)
                AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(context);

        } else if (command.equals("UploadLocation")) {
            // Runs only when a device id is stored and a location manager exists.
            final String deviceId = PreferenceHelper.getDeviceId(context);
            if (deviceId != null)
                if (AwsClient.getInstance().getmAMapLocationManager() != null) {
                    // The listener is installed before startLocation so the first fix is caught.
                    // It stops location after its first callback, making this a single report, and
                    // sends the location only when the error code is 0.
                    AwsClient.getInstance().getmAMapLocationManager().setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                                RequestHelper.sendLoacation(deviceId, aMapLocation);
                            }
                            AwsClient.getInstance().getmAMapLocationManager().stopLocation();
                        }
                    });
                    AwsClient.getInstance().getmAMapLocationManager().startLocation();
                }

        } else if (command.equals("InstallPolicy")) {
            // Final copies let the anonymous HttpCallBack use the context and id after this method
            // has returned.
            final Context fanalContext = context;
            final String policyId = messageJson.getString("policyId");
            if (policyId != null) {
                DevicePolicyManager policyManager = (DevicePolicyManager) fanalContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName componentName = new ComponentName(fanalContext, ReceiverAdmin.class);
                // Without an active device admin, no policy request is made.
                if (policyManager.isAdminActive(componentName)) {

                    HttpCallBack successRunnable = new HttpCallBack() {
                        @Override
                        public void onSuccess(JSONObject jResult) {
                            // The fetched policy replaces the stored one at the index
                            // getUpdatePolicyIndex returns, or is appended when that index is -1.
                            // The updated list then goes to the download task.
                            JSONObject jPolicy = jResult.getJSONObject("policy");
                            if (jPolicy != null) {
                                Policy pPolicy = Policy.fromJSON(jPolicy);
                                List<Policy> oldPolicies = ConfigUtil.getPolicyPreference(fanalContext);
                                int index = ConfigUtil.getUpdatePolicyIndex(oldPolicies, pPolicy);
                                if (index != -1) {
                                    oldPolicies.set(index, pPolicy);
                                } else {
                                    oldPolicies.add(pPolicy);
                                }
                                // The policy returned by setPolicyPath is used from here on; if it
                                // has no sdPath, nothing is downloaded.
                                pPolicy = ConfigUtil.setPolicyPath(fanalContext, pPolicy);

                                if (pPolicy.getSdPath() != null) {

                                    ProfileDownloadManager manager = new ProfileDownloadManager();
                                    ProfileTasks tasks = new ProfileTasks(manager, fanalContext);
                                    // version defaults to 0 when the message has no version or it
                                    // is not an integer: "3" gives 3, while "abc" or a missing key
                                    // gives 0.
                                    int version = 0;
                                    try {
                                        version = Integer.parseInt(messageJson.getString("version"));
                                    } catch (Exception e) {

                                    }
                                    // The task gets the sdPath, the shared download manager and
                                    // the whole updated policy list, not just the new policy.
                                    PolicyAsyncTask task = new PolicyAsyncTask(fanalContext, pPolicy.getSdPath(), manager, oldPolicies, true, version);
                                    tasks.addTask(task, pPolicy);
                                    tasks.executeTasks();
                                }
                            }
                        }
                    };
                    RequestHelper.getPolicyById(context, successRunnable, policyId);
                }
            }

        } else if (command.equals("UninstallPolicy")) {
            String policyId = messageJson.getString("policyId");
            String policiesJson = PreferenceHelper.getPolicies(context);
            JSONArray JPolicies = null;
            if (policiesJson != null) {
                JPolicies = JSONArray.parseArray(policiesJson);
            }
            List<Policy> policies = new ArrayList<>();

            if (JPolicies != null) {
                // The stored list is rebuilt without the target: with stored policies A and B and
                // policyId A, only B is kept. If nothing is stored, the command has no effect, not
                // even the uninstall report.
                for (int i = 0; i < JPolicies.size(); i++) {
                    Policy policy = Policy.fromJSON(JPolicies.getJSONObject(i));
                    String pId = policy.getId();
                    if (!pId.equals(policyId)) {
                        policies.add(policy);
                    }
                }
                DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
                // With an id, restoreConfigPolicy runs before the uninstall is reported. The
                // remaining policies are then configured again, but only when at least one is
                // left.
                if (policyId != null) {
                    PolicyManagerUtil.restoreConfigPolicy(policyManager, componentName);
                    RequestHelper.postPolicyUnnstalled(context, policyId);
                }

                if (policies.size() > 0) {
                    ConfigUtil.configPolicy(context, policies, false);
                }
            }

        } else if (command.equals("ReadNotification")){
            //已读消息的命令
            if(!TextUtils.isEmpty(notificationId)) {
                // The stored message's status is set to 1 and saved; an id not found in the store
                // is ignored. The update event and the top-screen refresh tell the list about the
                // change.
                MessageModel model=MessageDao.getInstance(MyApplication.getInstance()).getMessage(notificationId);
                if(model!=null){
                    model.setMsgStatus(1);
                    MessageDao.getInstance(MyApplication.getInstance()).updateMessage(model);
                    //发送修改消息通知
                    MessageStringEvent event = new MessageStringEvent("update");
                    event.setAction("com.evvalio.byod.portal.message.system");
                    EventBus.getDefault().post(event);
                    if (getTopActivity(context) != null && getTopActivity(context).getClassName().equals(MessageListActivity.class.getName())&&MessageListActivity.instance!=null)
                        MessageListActivity.instance.refresh();

                }
            }
        }
    }

    private void openMessageActivity(Context context,String messageId) {

        // Refreshes the list only when it is the top activity and its static instance exists.
        if (getTopActivity(context) != null && getTopActivity(context).getClassName().equals(MessageListActivity.class.getName())&&MessageListActivity.instance!=null){
            MessageListActivity.instance.refresh();
        }
    }

    /**
     * Reads only the top task; returns null when the manager gives no list or an empty one.
     */
    public static ComponentName getTopActivity(Context context){
        ActivityManager manager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            return (runningTaskInfos.get(0).topActivity);
        } else {
            return null;
        }
    }
}

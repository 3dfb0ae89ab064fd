/*
 * Fetches one user's contact record, or one group with its member list, from the portal backend.
 * It saves what it gets in the local user and group tables and pushes names and icons into the
 * RongIM caches, so chat screens show current data. loadUserInfo calls the ASLP entaddress service
 * directly. Before that call it registers listeners that store any session id, MDM flag or web
 * cookie the response brings back. loadGroupInfo goes through PortalApi with a ToastCallback.
 * Results come back asynchronously through optional callbacks, which may be null, and failures in
 * loadUserInfo are shown as toasts.
 */
package com.evvalio.byod.portal.modellib.http;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.listener.GroupInfoCallback;
import com.evvalio.byod.portal.modellib.listener.GroupUserCallback;
import com.evvalio.byod.portal.modellib.listener.UserInfoCallback;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载用户和群组信息并刷新 RongIM 缓存
 */
public class ContactLoader {
    /**
     * When groupId is non-empty, only the member entry for that group is refreshed and only
     * groupUserCallback fires; otherwise the global user entry is refreshed and only
     * userInfoCallback fires. Nothing is returned, because the result arrives in the ASLP callback
     * below.
     */
    public static void loadUserInfo(final Context context, final UserInfoCallback userInfoCallback, final GroupUserCallback groupUserCallback, final String groupId, final String userId) {
        // The request body is a single field, uid, holding the requested user id.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String isMdm) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                // Any value other than "true" or "false" leaves the stored MDM state unchanged.
                if (!TextUtils.isEmpty(isMdm)) {
                    if (isMdm.equals("true")) {
                        // The update flag is raised only on a switch from off to on. For example,
                        // stored false and server "true" sets update and enabled to true, while
                        // stored true only writes enabled again.
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);

                    } else if (isMdm.equals("false")) {
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            // When the server reports MDM off, the device-admin rights held
                            // through ReceiverAdmin are removed.
                            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName mAdminName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(mDevicePolicyManager, mAdminName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie)) {
                    // The cookie is saved through AwsClient's context rather than the caller's,
                    // and an empty cookie is ignored so the stored one is kept.
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
                }
            }
        });
        // The target is the entaddress app's queryUserInfo URI on the domain from PortalEnv,
        // signed with the current session id.
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryUserInfo", params.toString(), PortalEnv.getInstance().getSid(), new AslpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    // The expected shape is {"data":{"userInfo":{...}}}. A missing data or
                    // userInfo key makes org.json throw, and the catch below drops the whole
                    // result, so nothing is stored or refreshed.
                    org.json.JSONObject dataJson = new org.json.JSONObject(data);
                    org.json.JSONObject datajson2 = dataJson.getJSONObject("data");
                    org.json.JSONObject jsonObject = datajson2.getJSONObject("userInfo");
                    if (jsonObject != null) {
                        ContactBean contactBeen = new ContactBean();
                        // Every field read with getString here must be present, because org.json's
                        // getString throws for a missing key and the record is then discarded.
                        contactBeen.setDepartmentId(jsonObject.getString("departmentId"));
                        contactBeen.setDepartmentName(jsonObject.getString("departmentName"));
                        contactBeen.setEmail(jsonObject.getString("email"));
                        contactBeen.setIsOnline(jsonObject.getString("isOnline"));
                        contactBeen.setMobile(jsonObject.getString("mobile"));
                        contactBeen.setOfficeTel(jsonObject.getString("officeTel"));
                        contactBeen.setPhotoLastModified(jsonObject.getString("photoLastModified"));
                        contactBeen.setPositionName(jsonObject.getString("positionName"));
                        contactBeen.setPositionNo(jsonObject.getString("positionNo"));
                        contactBeen.setPreSpell(jsonObject.getString("preSpell"));
                        contactBeen.setUniqueId(jsonObject.getString("uniqueId"));

                        if (jsonObject.has("userId")) {
                            contactBeen.setUserId(jsonObject.getString("userId"));
                        }
                        // When both keys are present, "user" wins: {"userId":"a","user":"b"}
                        // stores "b".
                        if (jsonObject.has("user")) {
                            contactBeen.setUserId(jsonObject.getString("user"));
                        }

                        contactBeen.setUserName(jsonObject.getString("userName"));
                        contactBeen.setUserPhoto(jsonObject.getString("userPhoto"));
                        if (jsonObject.has("customInfo")) {
                            // customInfo arrives as a JSON string and is parsed by fastjson into
                            // CustomContactItem objects; a parse failure is caught below.
                            contactBeen.setCustomInfo(JSON.parseArray(jsonObject.getString("customInfo"), CustomContactItem.class));
                        }

                        // The record is written to the local table before any cache refresh, so a
                        // listener that reads the database sees the new data.
                        UserDao.getInstance(context).insertUser(contactBeen);

                        if (!TextUtils.isEmpty(groupId)) {
                            // The cache entry is keyed by the requested userId, not by the id
                            // found in the response, so it matches what the chat screen asked for.
                            GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, userId, contactBeen.getUserName());
                            RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                            if (groupUserCallback != null) {
                                groupUserCallback.onGroupUserRefresh(groupUserInfo);
                            }
                        } else {
                            // The photo path is passed through StringUtil.imageUrlFormat before it
                            // becomes the portrait Uri.
                            UserInfo info = new UserInfo(userId, contactBeen.getUserName(), Uri.parse(StringUtil.imageUrlFormat(contactBeen.getUserPhoto())));
                            RongIM.getInstance().refreshUserInfoCache(info);
                            if (userInfoCallback != null) {
                                userInfoCallback.onUserInfoRefresh(info);
                            }
                        }
                    }

                } catch (JSONException | org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailer(int code, String msg) {
                // The server's failure message is shown as it is.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(AslpError aslpError) {
                // The cause is matched on its exact class name, so subclasses do not match. For
                // example, an SSLHandshakeException is not "java.io.IOException" and falls to the
                // last branch.
                Throwable throwable = aslpError.getCause();
                if (null != throwable) {
                    String exceptionName = throwable.getClass().getName();
                    String causeMessage = throwable.getMessage() == null ? "" : throwable.getMessage();
                    if (exceptionName.equals("java.io.IOException")) {
                        // getMessage can be null, so a null message is read as empty above; the
                        // checks compare substrings of the platform's English exception text.
                        if (causeMessage.contains("was not verified")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else if (exceptionName.equals("java.net.ConnectException")) {
                        if (causeMessage.contains("Connection refused")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                        } else if (causeMessage.contains("connect failed")) {
                            // A "connect failed" error gets a different message depending on
                            // whether the device has any network at all.
                            if (!NetWorkUtils.isNet(context)) {
                                //当前没有网络
                                Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                            } else {
                                //当前有网络
                                Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                            }
                        } else if (causeMessage.contains("Connection timed out")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                        }


                    } else if (exceptionName.equals("java.net.UnknownHostException")) {
                        Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
                    } else if (exceptionName.equals("java.net.SocketTimeoutException")) {
                        Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                    } else if (exceptionName.contains("java.net.MalformedURLException") && exceptionName.contains("java.io.FileNotFoundException")) {
                        Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any unlisted exception class gets the same bad-URL message.
                        Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a cause, the ASLP error's own message is shown.
                    Toast.makeText(context, aslpError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUpdateLoadProgressChanged(int progress) {
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * The request is sent only for a non-null gid. It expects
     * {"data":{"group":{...},"members":[...]}} and leaves failure display to ToastCallback.
     */
    public static void loadGroupInfo(final Context context, final GroupInfoCallback groupInfoCallback, final GroupUserCallback groupUserCallback, String gid) {
        ToastCallback apiCallback = new ToastCallback(context) {
            @Override
            public void onSuccess(String data) {
                // fastjson's getJSONObject returns null for a missing key rather than throwing,
                // which is why each level is checked before use.
                JSONObject jsonObject = JSONObject.parseObject(data).getJSONObject("data");
                if (jsonObject != null) {
                    JSONObject jsonObject2 = jsonObject.getJSONObject("group");
                    if (jsonObject2 != null) {
                        GroupModel groupModel = JSONObject.parseObject(jsonObject2.toString(), GroupModel.class);
                        if (groupModel != null) {
                            GroupDao.getInstance(context).insertContact(groupModel);
                        }
                        // Uri.parse throws on a null icon, so a missing icon is passed as a null Uri.
                        Group group = new Group(groupModel.getId(), groupModel.getGroupName(), groupModel.getGroupIcon() == null ? null : Uri.parse(groupModel.getGroupIcon()));
                        RongIM.getInstance().refreshGroupInfoCache(group);
                        if (groupInfoCallback != null) {
                            groupInfoCallback.onGroupInfoRefresh(group);
                        }
                        // If "members" is missing, jsonArray is null and the loop throws. That is
                        // caught below, leaving the group refreshed but no members processed.
                        JSONArray jsonArray = jsonObject.getJSONArray("members");
                        List<ContactBean> beanList = new ArrayList<>();
                        // The catch wraps the whole loop, so a bad element stops it. Members
                        // before that element are already stored and refreshed, and later ones are
                        // skipped.
                        try {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // An element that is not a JSON object fails this cast and ends
                                // the loop.
                                JSONObject object = (JSONObject) jsonArray.get(i);

                                ContactBean contactBeen = new ContactBean();
                                // Member records carry fewer fields than queryUserInfo: department
                                // name and online state are not set, and the photo comes from
                                // "photoUrl" rather than "userPhoto".
                                contactBeen.setDepartmentId(object.getString("departmentId"));
                                contactBeen.setEmail(object.getString("email"));
                                contactBeen.setMobile(object.getString("mobile"));
                                contactBeen.setOfficeTel(object.getString("officeTel"));
                                contactBeen.setPhotoLastModified(object.getString("photoLastModified"));
                                contactBeen.setPositionName(object.getString("positionName"));
                                contactBeen.setPositionNo(object.getString("positionNo"));
                                contactBeen.setPreSpell(object.getString("preSpell"));
                                contactBeen.setUniqueId(object.getString("uniqueId"));

                                if (object.containsKey("userId")) {
                                    contactBeen.setUserId(object.getString("userId"));
                                }
                                if (object.containsKey("user")) {
                                    contactBeen.setUserId(object.getString("user"));
                                }
                                contactBeen.setUserName(object.getString("userName"));
                                // Later keys overwrite earlier ones, so the id precedence is UID,
                                // then user, then userId. For example, {"userId":"a","UID":"c"}
                                // stores "c".
                                if (object.containsKey("UID")) {
                                    contactBeen.setUserId(object.getString("UID"));
                                }
                                if (object.containsKey("photoUrl")) {
                                    contactBeen.setUserPhoto(object.getString("photoUrl"));
                                }
                                if (object.containsKey("customInfo")) {
                                    contactBeen.setCustomInfo(JSON.parseArray(object.getString("customInfo"), CustomContactItem.class));
                                }

                                beanList.add(contactBeen);
                                UserDao.getInstance(context).insertUser(contactBeen);
                                // Each member entry is keyed by the group id from the response and
                                // the member's resolved user id.
                                GroupUserInfo groupUserInfo = new GroupUserInfo(groupModel.getId(), contactBeen.getUserId(), contactBeen.getUserName());
                                RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                                if (groupUserCallback != null) {
                                    groupUserCallback.onGroupUserRefresh(groupUserInfo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        if (gid != null) {
            PortalApi.queryGroupInfo(context, gid, apiCallback);
        }
    }
}

/*
 * Wraps the portal server's endpoints for the mobile client and keeps local session state in step
 * with their replies. Most calls build a GET URL of the form domain + "/r/jd?" + name=value pairs
 * and pass it to LoginTask or ApiResponseTask, usually wrapping the caller's callback in
 * JsonResultCallback. The group, contact and public-service calls go through AslpUtil.requestAslp
 * instead. Every request reads the current sid and domain from PortalEnv and PreferenceHelper when
 * it is built, so login must have stored them first. login and logout also maintain a
 * saved-organisation list in preferences, and several replies can switch device management on or
 * off.
 */
package com.evvalio.byod.portal.modellib.http;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.apps.tools.aslp.IOUtils;
import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.AwsGroupMemberDao;
import com.evvalio.byod.portal.modellib.db.ContactDao;
import com.evvalio.byod.portal.modellib.db.DeptDao;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.http.aslp.AslpApi;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.Org;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.modellib.policy.ConfigUpdateUtil;
import com.evvalio.byod.portal.modellib.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.finddreams.languagelib.MultiLanguageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * All members are static and hold no fields. The state they share lives in the PortalEnv singleton
 * (sid, user, device, feature flags) and in PreferenceHelper (domain, encrypted password, saved
 * organisation list, app lists). Each request captures sid and domain at the moment its URL or
 * params are built, so a sid refreshed by a listener only reaches requests started after the
 * refresh.
 */
public class PortalApi {

    /**
     * 注销登录，成功后保存当前组织的用户及应用信息
     *
     * @param context
     * @param callback
     */
    public static void logout(final Context context, ApiCallback callback) {
        // Only a confirmed logout writes the organisation snapshot. Just onSuccess is overridden
        // here, so a failed logout leaves the saved organisation list and all other preferences
        // unchanged, and eraseLogout is not called either.
        JsonResultCallback resultCallback = new JsonResultCallback(context, callback) {
            @Override
            public void onSuccess(JSONObject result) {
                // super.onSuccess runs first. The saved-organisation list is rebuilt after it, and
                // eraseLogout runs last of all.
                super.onSuccess(result);

                // The saved-organisation list is one JSON string holding an array of Org. If it is
                // empty, nothing has been saved yet, so a one-element list is made for the current
                // domain. Otherwise the existing entries are matched against the current domain
                // and user.
                String mutipleOrg = PreferenceHelper.getMutipleOrg(context);
                if (TextUtils.isEmpty(mutipleOrg)) {
                    ArrayList<Org> orgs = new ArrayList<>();
                    Org org = new Org();
                    User user = PortalEnv.getInstance().getUser();
                    // The display name falls back to the domain string when there is no user or
                    // the user's company is empty. Example: a user whose company is "" gets the
                    // domain string as the org name, while company "Sales" gives name "Sales".
                    if (user == null || TextUtils.isEmpty(user.getCompany())) {
                        org.setName(PreferenceHelper.getDomain(context));
                    } else {
                        org.setName(user.getCompany());
                    }
                    org.setUrl(PreferenceHelper.getDomain(context));
                    org.setUid(user == null ? null : user.getUid());
                    org.setUserName(user == null ? null : user.getUserName());
                    // Picks the password for the snapshot. The persisted encrypted password wins;
                    // if none is stored, PortalEnv's enPwd (the offline-login value) is used; if
                    // both are empty, the org keeps no password. Both are decrypted with MD5_32 of
                    // the device id as the key, so the device id must match the one used when they
                    // were encrypted.
                    if (TextUtils.isEmpty(PreferenceHelper.getPasswordEncrypt(context))) {
                        if (!TextUtils.isEmpty(PortalEnv.getInstance().getEnPwd())) //离线登录
                            org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PortalEnv.getInstance().getEnPwd()));
                    } else {
                        org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                    }
                    // The current local app pages from LocalAppManager go into the snapshot so
                    // they can be restored when the same user signs in to this domain again.
                    org.setLocalApps(LocalAppManager.getInstance().getLocalAppPages());
                    // Common apps are stored as a JSON object with an "apps" array, and each
                    // parsed AppItem is tagged with recycler type "APP_" before it is saved. A
                    // missing "apps" key or malformed JSON throws inside the try block and is
                    // swallowed. That leaves commonApps unset rather than aborting the logout.
                    String params = PreferenceHelper.getCommonApps(AwsClient.getInstance().getmContext());
                    if (!TextUtils.isEmpty(params)) {
                        JSONObject json = JSONObject.parseObject(params);
                        try {
                            List<AppItem> list = JSONArray.parseArray(json.getJSONArray("apps").toJSONString(), AppItem.class);
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setRecylerItemType("APP_");
                            }
                            org.setCommonApps(list);
                        } catch (Exception e) {
                        }
                    }

                    // The latest-read app-list marker travels with the org, so the second login
                    // branch of this method can later write it back into preferences.
                    org.setLatestReadApplist(PreferenceHelper.getLatestReadApplist(context));

                    orgs.add(org);
                    PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgs));
                } else {
                    // If the saved string does not parse, the failure is logged and the loop runs
                    // over an empty list. The rewrite at the end then replaces the corrupt string
                    // with a list that holds only the current domain's entry.
                    ArrayList<Org> orgs = new ArrayList<>();
                    if (!TextUtils.isEmpty(mutipleOrg)) {
                        try {
                            orgs.addAll(JSON.parseArray(mutipleOrg, Org.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String domainNow = PreferenceHelper.getDomain(context);
                    // orgNew records whether any saved entry matched the current domain; if it is
                    // still false after the loop, a fresh entry is appended. Each matching entry
                    // goes to exactly one of three branches: another user on this domain, the same
                    // user, or an entry with no uid.
                    boolean orgNew = false;
                    User user = PortalEnv.getInstance().getUser();
                    for (Org org : orgs) {
                        // First branch: this domain's entry belongs to a different uid. The whole
                        // entry is overwritten with the current user's name, uid, username,
                        // password and app lists, so the earlier user's saved data for this domain
                        // is replaced.
                        if (org.getUrl().equals(domainNow) && !TextUtils.isEmpty(org.getUid()) && !org.getUid().equals(PortalEnv.getInstance().getUser().getUid())) {  //该域名已保存了其他用户，更新为当前用户
                            orgNew = true;
                            if (user == null || TextUtils.isEmpty(user.getCompany())) {
                                org.setName(PreferenceHelper.getDomain(context));
                            } else {
                                org.setName(user.getCompany());
                            }
                            org.setUrl(PreferenceHelper.getDomain(context));
                            org.setUid(PortalEnv.getInstance().getUser().getUid());
                            org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                            if (TextUtils.isEmpty(PreferenceHelper.getPasswordEncrypt(context))) {
                                if (!TextUtils.isEmpty(PortalEnv.getInstance().getEnPwd())) //离线登录
                                    org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PortalEnv.getInstance().getEnPwd()));
                            } else {
                                org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                            }
                            org.setLocalApps(LocalAppManager.getInstance().getLocalAppPages());
                            String params = PreferenceHelper.getCommonApps(AwsClient.getInstance().getmContext());
                            if (!TextUtils.isEmpty(params)) {
                                JSONObject json = JSONObject.parseObject(params);
                                try {
                                    List<AppItem> list = JSONArray.parseArray(json.getJSONArray("apps").toJSONString(), AppItem.class);
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setRecylerItemType("APP_");
                                    }
                                    org.setCommonApps(list);
                                } catch (Exception e) {
                                }
                            }

                            org.setLatestReadApplist(PreferenceHelper.getLatestReadApplist(context));
                        } else if (org.getUrl().equals(domainNow) && !TextUtils.isEmpty(org.getUid()) && org.getUid().equals(PortalEnv.getInstance().getUser().getUid())) { //多用户时刷新当前用户的app信息
                            orgNew = true;
                            if (org.getLocalApps() != null) {
                                // Local pages are serialised one at a time with toJsonObject into
                                // a JSON array string, which is the format setLocalApps stores.
                                JSONArray imagesJsonA = new JSONArray();
                                for (AppPage page : org.getLocalApps()) {
                                    imagesJsonA.add(page.toJsonObject());
                                }
                                PreferenceHelper.setLocalApps(context, imagesJsonA.toString());
                            }
                            if (org.getCommonApps() != null) {
                                JSONObject appsStr = new JSONObject();
                                // DisableCircularReferenceDetect makes fastjson write repeated
                                // AppItem references out in full instead of "$ref" placeholders.
                                // The stored list can then be parsed back as plain objects.
                                appsStr.put("apps", JSON.toJSONString(org.getCommonApps(), SerializerFeature.DisableCircularReferenceDetect));
                                PreferenceHelper.setCommonApps(AwsClient.getInstance().getmContext(), appsStr.toJSONString());
                            }
                            if (user == null || TextUtils.isEmpty(user.getCompany())) {
                                org.setName(PreferenceHelper.getDomain(context));
                            } else {
                                org.setName(user.getCompany());
                            }
                            PreferenceHelper.setLatestReadApplist(AwsClient.getInstance().getmContext(), org.getLatestReadApplist());

                        } else if (org.getUrl().equals(domainNow)) {
                            if (user == null || TextUtils.isEmpty(user.getCompany())) {
                                org.setName(PreferenceHelper.getDomain(context));
                            } else {
                                org.setName(user.getCompany());
                            }
                            org.setUrl(PreferenceHelper.getDomain(context));
                            org.setUid(PortalEnv.getInstance().getUser().getUid());
                            org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                            if (TextUtils.isEmpty(PreferenceHelper.getPasswordEncrypt(context))) {
                                if (!TextUtils.isEmpty(PortalEnv.getInstance().getEnPwd())) //离线登录
                                    org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PortalEnv.getInstance().getEnPwd()));
                            } else {
                                org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                            }
                            org.setLocalApps(LocalAppManager.getInstance().getLocalAppPages());
                            String params = PreferenceHelper.getCommonApps(AwsClient.getInstance().getmContext());
                            if (!TextUtils.isEmpty(params)) {
                                JSONObject json = JSONObject.parseObject(params);
                                try {
                                    List<AppItem> list = JSONArray.parseArray(json.getJSONArray("apps").toJSONString(), AppItem.class);
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setRecylerItemType("APP_");
                                    }
                                    org.setCommonApps(list);
                                } catch (Exception e) {
                                }
                            }

                            org.setLatestReadApplist(PreferenceHelper.getLatestReadApplist(context));
                            orgNew = true;
                        }
                    }

                    // No saved entry matched the current domain, so a new one is appended. It is
                    // built the same way as the first-time snapshot above.
                    if (orgNew == false) {
                        Org org = new Org();
                        if (user == null || TextUtils.isEmpty(user.getCompany())) {
                            org.setName(PreferenceHelper.getDomain(context));
                        } else {
                            org.setName(user.getCompany());
                        }
                        org.setUrl(PreferenceHelper.getDomain(context));
                        org.setUid(PortalEnv.getInstance().getUser().getUid());
                        org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                        if (TextUtils.isEmpty(PreferenceHelper.getPasswordEncrypt(context))) {
                            if (!TextUtils.isEmpty(PortalEnv.getInstance().getEnPwd())) //离线登录
                                org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PortalEnv.getInstance().getEnPwd()));
                        } else {
                            org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                        }
                        org.setLocalApps(LocalAppManager.getInstance().getLocalAppPages());
                        String params = PreferenceHelper.getCommonApps(AwsClient.getInstance().getmContext());
                        if (!TextUtils.isEmpty(params)) {
                            JSONObject json = JSONObject.parseObject(params);
                            try {
                                List<AppItem> list = JSONArray.parseArray(json.getJSONArray("apps").toJSONString(), AppItem.class);
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setRecylerItemType("APP_");
                                }
                                org.setCommonApps(list);
                            } catch (Exception e) {
                            }
                        }
                        org.setLatestReadApplist(PreferenceHelper.getLatestReadApplist(context));
                        orgs.add(org);
                    }
                    // The loop changed entries in place through its references, so writing the
                    // list back stores every update and any appended entry in one JSON string.
                    PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgs));
                }
                // eraseLogout must stay last. The snapshot above reads the domain, the encrypted
                // password and the common-app list from preferences, and running the erase earlier
                // could leave those reads with cleared values.
                PreferenceHelper.eraseLogout(context);
            }
        };

        // The logout request body carries only the device id. The domain and sid are passed to
        // AslpApi.callAslp as separate arguments, and the reply goes to the snapshot callback
        // above.
        JSONObject params = new JSONObject();
        params.put("deviceId", PortalEnv.getInstance().getDevice().getDeviceId());
        AslpApi.callAslp(PreferenceHelper.getDomain(context), "_bpm.platform", "_bpm.platform", "logout", params.toJSONString(), PortalEnv.getInstance().getSid(), resultCallback);
    }

    /**
     * 登录，成功后保存用户、组织及登录信息
     *
     * @param domain 服务器地址
     * @param uid    账号
     * @param pwd    密码
     * @param device
     * @param callback
     */
    public static void login(final Context context, final String domain, final String uid, final String pwd, Device device, ApiCallback callback) {
        // Builds the GET URL for the CLIENT_MOBILE_USER_LOGIN command. Name=value pairs are joined
        // with '&' and the trailing '&' is removed afterwards. Example: domain +
        // "/r/jd?cmd=CLIENT_MOBILE_USER_LOGIN&userid=u1&...&lang=en".
        StringBuilder sb = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = "";
        // Reading the line number can throw when the phone permission is not granted. The
        // exception is logged and "" is sent. A null return is also mapped to "" when the
        // phoneNumber pair is added.
        try {
            number = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append(domain).append("/r/jd?");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
        // Only the account and password are Uri-encoded, because the pairs are joined without any
        // further escaping. Example: password "a&b" goes out as "a%26b" so it cannot split into a
        // new parameter.
        params.add(new BasicNameValuePair("userid", Uri.encode(uid)));
        params.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
        params.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
        params.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
        params.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
        String deviceModel = device.getDeviceModel();
        if (deviceModel.length() > 32) {
            deviceModel = deviceModel.substring(0, 31);
        }
        params.add(new BasicNameValuePair("deviceModel", deviceModel));
        params.add(new BasicNameValuePair("osName", device.getOsName()));
        params.add(new BasicNameValuePair("phoneNumber", number == null ? "" : number));
        // Sends "true" or "false", depending on whether SecurityPolicy judges the device rooted
        // when the request is built.
        params.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(AwsClient.getInstance().getmContext()))));

        MultiLanguageUtil instance = MultiLanguageUtil.getInstance();
        // Language code: locale type 1 gives "en", and type 2 or any other value gives "cn".
        // Example: type 0 sends lang=cn.
        int languageLocaleType = instance.getLanguageLocaleType();
        String lang = "cn";
        if (languageLocaleType == 2)
            lang = "cn";
        else if (languageLocaleType == 1)
            lang = "en";

        params.add(new BasicNameValuePair("lang", lang));
        for (NameValuePair param : params) {
            sb.append(param.getName()).append("=").append(param.getValue()).append("&");
        }
        // The pair list is never empty, so removing the last character always drops the final '&'.
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback) {
            @Override
            public void onSuccess(JSONObject json) {
                // If the reply has no uid, the typed account is used instead, so the comparisons
                // with saved entries below always have a uid to match.
                User user = JSON.parseObject(json.toJSONString(), User.class);
                if (TextUtils.isEmpty(user.getUid())) {    //返回的uid为空时使用登录账号
                    user.setUid(uid);
                }
                String mutipleOrg = PreferenceHelper.getMutipleOrg(context);
                // When saved orgs exist, the first entry for this domain that holds a different
                // uid triggers a cleanup. That user's messages, groups, departments and users for
                // this domain are deleted, and the app lists of both the entry and LocalAppManager
                // are cleared. The break limits the cleanup to one entry.
                if (!TextUtils.isEmpty(mutipleOrg)) {
                    ArrayList<Org> orgs = new ArrayList<>();
                    if (!TextUtils.isEmpty(mutipleOrg)) {
                        try {
                            orgs.addAll(JSON.parseArray(mutipleOrg, Org.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //同一域名下换了用户时，清除上一个用户的本地数据
                    for (Org org : orgs) {
                        // Skips entries for other domains, entries without a uid, and entries
                        // already owned by the uid now logging in. Only a different user on the
                        // same domain is cleaned up.
                        if (!org.getUrl().equals(domain) || TextUtils.isEmpty(org.getUid()) || org.getUid().equals(user.getUid())) {
                            continue;
                        }
                        MessageDao.getInstance(context).deleteAllWithUid(domain, org.getUid());
                        GroupDao.getInstance(context).deleteAllWithUid(domain, org.getUid());
                        DeptDao.getInstance(context).deleteAllWithUid(domain, org.getUid());
                        UserDao.getInstance(context).deleteAllWithUid(domain, org.getUid());
                        // deleteAllMembers takes no domain or uid, so every group-member row is
                        // removed, not only the earlier user's.
                        AwsGroupMemberDao.getInstance(context).deleteAllMembers();
                        org.setLocalApps(new ArrayList<AppPage>());
                        org.setCommonApps(new ArrayList<AppItem>());
                        LocalAppManager.getInstance().clear();
                        break;
                    }
                    PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgs));
                }
                // Detects a user change from the stored login info. If the last user's uid
                // differs, all preferences are erased, including those kept per other user. The
                // domain is read before the erase and written back after it. If the uids match,
                // the separately stored UID is compared with the typed account as a second check.
                // Any exception here skips both checks.
                String info = PreferenceHelper.getInfo(context);
                try {
                    User lastUser = JSON.parseObject(JSONObject.parseObject(info).toJSONString(), User.class);
                    if (lastUser != null && !TextUtils.isEmpty(lastUser.getUid()) && !lastUser.getUid().equals(user.getUid())) {
                        String savedDomain = PreferenceHelper.getDomain(context);
                        PreferenceHelper.erase(context);
                        PreferenceHelper.eraseWithOtherUser(context);
                        PreferenceHelper.setDomain(context, savedDomain);
                    } else {
                        String lastUid = PreferenceHelper.getUID(context);
                        if (!TextUtils.isEmpty(lastUid) && !uid.equals(lastUid)) {
                            String savedDomain = PreferenceHelper.getDomain(context);
                            PreferenceHelper.erase(context);
                            PreferenceHelper.eraseWithOtherUser(context);
                            PreferenceHelper.setDomain(context, savedDomain);
                        }
                    }
                } catch (Exception e) {
                }
                // A different, non-empty stored domain means the server changed. Contacts are
                // deleted, preferences erased and local app pages cleared. The old domain is
                // written back briefly and then replaced by the new one on the next statement.
                if (!TextUtils.isEmpty(PreferenceHelper.getDomain(context)) && !domain.equals(PreferenceHelper.getDomain(context))) {
                    String savedDomain = PreferenceHelper.getDomain(context);
                    ContactDao.getInstance(context).deleteAll();
                    PreferenceHelper.erase(context);
                    PreferenceHelper.setDomain(context, savedDomain);
                    LocalAppManager.getInstance().clear();
                }
                PreferenceHelper.setDomain(context, domain);
                try {
                    // The password is encrypted with MD5_32 of the device id as the key and then
                    // persisted. saveLoginInfo decrypts this stored value for the organisation
                    // list, so it must be written first. If encryption fails, the error is logged
                    // and the previously stored value stays.
                    String encryptedPwd = Crypto.encrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), pwd);
                    PreferenceHelper.setPasswordEncrypt(context, encryptedPwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferenceHelper.setUID(context, uid);
                User loginUser = JSON.parseObject(json.toJSONString(), User.class);
                if (TextUtils.isEmpty(loginUser.getUid())) {
                    loginUser.setUid(uid);
                }
                // Puts the session id, user and device details from the reply into PortalEnv.
                // saveLoginInfo repeats most of these steps and replaces the user with one that
                // also carries companyName and userNumber.
                PortalEnv.getInstance().setSid(json.getString("sid"));
                PortalEnv.getInstance().setUser(loginUser);
                PortalEnv.getInstance().getDevice().setAssetType(json.getIntValue("assetType"));
                // registerDate is optional. getLong returns null when the key is absent, and only
                // a present value is wrapped in a java.sql.Date.
                if (json.getLong("registerDate") != null)
                    PortalEnv.getInstance().getDevice().setRegisterDate(new Date(json.getLong("registerDate")));
                PortalEnv.getInstance().setBackgroundUrl(json.getString("background"));
                PortalEnv.getInstance().setSupportContent(json.getString("supportContent"));
                PortalEnv.getInstance().setSupportTitle(json.getString("supportTitle"));
                // saveLoginInfo has to run after setDomain, setPasswordEncrypt and setUser above,
                // because it reads all three when it builds the saved-organisation entry.
                saveLoginInfo(uid, context, json);
                // The sid is removed before the reply is stored as login info, so the persisted
                // copy holds no session id. This override never calls super.onSuccess; it hands
                // the same object, now without sid, to the caller's callback directly.
                json.remove("sid");
                PreferenceHelper.setInfo(context, json.toJSONString());
                callback.onSuccess(json);
            }
        };
        // The finished URL is passed to LoginTask.execute, and the reply comes back through
        // resultCallback above.
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Asks the mobileRecommendApp service for recommended apps. osType and deviceType are fixed
     * values here, and the sid is sent twice: inside params and as the authentication pair.
     */
    public static void getRecommendApps(Context context, ApiCallback callback) {
        JSONObject params = new JSONObject();
        params.put("sid", PortalEnv.getInstance().getSid());
        params.put("osType", 2);
        params.put("deviceType", 1);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileRecommendApp"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * 列出App
     *
     * @param context
     * @param order
     * @param deviceType
     * @param navId
     * @param key
     * @param callback
     */
    public static void listApps(Context context, int order, int deviceType, String navId, String key, AslpCallback callback) {
        // The params JSON carries the sort order, device type, optional navigation id and optional
        // search key. A null navId or key leaves that field out, and osType is fixed at 2 as in
        // the other app calls.
        JSONObject params = new JSONObject();
        params.put("sid", PortalEnv.getInstance().getSid());
        params.put("order", order);
        params.put("osType", 2);
        params.put("deviceType", deviceType);
        if (navId != null) {
            params.put("navId", navId);
        }
        if (key != null)
            try {
                // Because the query string is joined without escaping, the key is URL-encoded
                // before it enters the params JSON. Example: "a b" becomes "a+b". UTF-8 is a
                // charset every JVM must support, so the catch does not fire in practice.
                params.put("key", URLEncoder.encode(key, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileListApp"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        // Unlike getRecommendApps, this method gives the AslpCallback straight to LoginTask with
        // no JsonResultCallback wrapper. The caller therefore receives whatever LoginTask delivers
        // to that callback type.
        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }

    /**
     * Requests the policy list for this device. The sid and device id go in params, and the reply
     * goes through JsonResultCallback to the caller's callback.
     */
    public static void getPolicyList(Context context, ApiCallback callback) {
        JSONObject params = new JSONObject();
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        params.put("sid", PortalEnv.getInstance().getSid());
        params.put("deviceId", deviceId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyList"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Reports that one policy id at the given version is installed on this device. The callback is
     * built with a null ApiCallback, so no caller is told the outcome.
     */
    public static void reportPolicyInstalled(Context context, String policyId, Integer version) {
        JSONObject params = new JSONObject();
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        params.put("deviceId", deviceId);
        params.put("policyId", policyId);
        params.put("version", version);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyInstalled"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        JsonResultCallback callback = new JsonResultCallback(context, null);

        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }

    /**
     * Reports that a policy was removed. It sends the same fields as reportPolicyInstalled except
     * version, again with a null ApiCallback.
     */
    public static void reportPolicyUninstalled(Context context, String policyId) {
        JSONObject params = new JSONObject();
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        params.put("deviceId", deviceId);
        params.put("policyId", policyId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyUninstalled"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        JsonResultCallback callback = new JsonResultCallback(context, null);

        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }

    /**
     * The device id comes from the caller rather than from PortalEnv, so this request can name any
     * device id the caller supplies.
     */
    public static void uninstallApp(Context context, String appId, String deviceId, ApiCallback callback) {
        JSONObject params = new JSONObject();
        params.put("appId", appId);
        params.put("deviceId", deviceId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUninstallApp"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Reports an installed app with its version string. The device id again comes from the caller.
     */
    public static void reportAppInstalled(Context context, String appId, String deviceId, String version, ApiCallback callback) {
        JSONObject params = new JSONObject();
        params.put("appId", appId);
        params.put("deviceId", deviceId);
        params.put("version", version);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileAppInstalled"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);

        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * 设备安全检查上报
     *
     * @param context
     * @param result
     * @param errorMsg
     */
    public static void reportDeviceSecurityCheck(Context context, String result, String errorMsg) {
        // Reports a security-check result: the result and error message as given, root status
        // computed at call time, and the sid. It goes through ApiResponseTask rather than
        // LoginTask, and with a null ApiCallback, so the outcome is not passed on.
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        JSONObject params = new JSONObject();
        params.put("deviceId", deviceId);
        params.put("result", result);
        params.put("root", SecurityPolicy.isRoot(context));
        params.put("errorMsg", errorMsg);
        params.put("sid", PortalEnv.getInstance().getSid());

        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileDeviceSecurityCheck"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, null);
        ApiResponseTask task = new ApiResponseTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Sends the unregister request for the current device. The params are produced with
     * toJSONString, which gives the same text as the toString used by the other calls. Placing
     * authentication before params only changes their order in the URL.
     */
    public static void unregisterDevice(Context context, ApiCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");

        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        JSONObject params = new JSONObject();
        params.put("deviceId", deviceId);
        params.put("sid", PortalEnv.getInstance().getSid());

        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUnRegister"));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        list.add(new BasicNameValuePair("params", params.toJSONString()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * @param messageId String 消息id
     * @param callback
     */
    public static void markMessageRead(Context context, String messageId, ApiCallback callback) {
        // Marks a notification message as read through the notification app's readMessage service.
        // This overload wraps the ApiCallback in JsonResultCallback.
        JSONObject params = new JSONObject();
        params.put("messageId", messageId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
        list.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/readMessage"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Overload that takes an AslpCallback and passes it straight to LoginTask. Java picks the
     * overload from the callback's static type, so a bare null argument does not compile without a
     * cast.
     */
    public static void markMessageRead(Context context, String messageId, AslpCallback callback) {
        JSONObject params = new JSONObject();
        params.put("messageId", messageId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
        list.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/readMessage"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }


    /**
     * Fetches a single notification message by id through the same URL scheme, with the reply
     * wrapped in JsonResultCallback.
     */
    public static void getMessage(Context context, String messageId, ApiCallback callback) {
        JSONObject params = new JSONObject();
        params.put("messageId", messageId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
        list.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/getMessage"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    public static void queryUnreadMessages(Context context, String messageId, int start, int limit, AslpCallback callback) {
        JSONObject params = new JSONObject();
        // Paging rule for unread messages: start and limit are sent only on a first-page query
        // with no message id. Example: ("", 0) sends start 0 and the limit, while ("m1", 0) or
        // ("", 20) send only the messageId field.
        if (TextUtils.isEmpty(messageId) && start == 0) {
            params.put("start", start);
            params.put("limit", limit);
        }
        params.put("messageId", messageId);
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
        list.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/queryUnreadMessage"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }

    public static void queryReadMessages(Context context, String messageId, int start, int limit, AslpCallback callback) {
        JSONObject params = new JSONObject();
        // Read messages use a different rule: start and limit go out whenever messageId is empty,
        // or when an id is given together with a nonzero start. Example: ("m1", 0) sends only
        // messageId; ("m1", 20) adds start 20 and the limit; ("", 0) sends start 0 and the limit.
        params.put("messageId", messageId);
        if (TextUtils.isEmpty(messageId)) {
            params.put("start", start);
            params.put("limit", limit);
        } else {
            if (start != 0) {
                params.put("start", start);
                params.put("limit", limit);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
        list.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/queryReadedMessage"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        LoginTask task = new LoginTask(callback, context);
        task.execute(sb.toString());
    }

    public static void changePassword(Context context, String oldPwd,
                                      String newPassword, ApiCallback callback) {
        JSONObject params = new JSONObject();

        // Both passwords are Uri-encoded inside params because the query string is not escaped
        // afterwards. This method leaves the locally stored encrypted password as it is.
        params.put("oldPwd", Uri.encode(oldPwd));

        params.put("newPwd", Uri.encode(newPassword));
        StringBuilder sb = new StringBuilder();
        sb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
        list.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
        list.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/changePwd"));
        list.add(new BasicNameValuePair("params", params.toString()));
        list.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
        for (NameValuePair nameValuePair : list) {
            sb.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        JsonResultCallback resultCallback = new JsonResultCallback(context, callback);
        LoginTask task = new LoginTask(resultCallback, context);
        task.execute(sb.toString());
    }

    /**
     * Applies a successful login reply. It records the login time and puts the sid and user (with
     * companyName and userNumber when present) into PortalEnv. It then copies each optional server
     * setting into PortalEnv or preferences, using a default when the key is absent, and refreshes
     * the saved-org list, push tags and MDM state. The domain, encrypted password and device must
     * already be set.
     */
    public static void saveLoginInfo(String uid, Context context, JSONObject json) {
        PortalEnv.getInstance().setLoginTime(System.currentTimeMillis());
        User user = JSON.parseObject(json.toJSONString(), User.class);
        if (TextUtils.isEmpty(user.getUid())) {    //返回的uid为空时使用登录账号
            user.setUid(uid);
        }
        PortalEnv.getInstance().setSid(json.getString("sid"));
        if (json.containsKey("companyName")) {
            user.setCompany(json.getString("companyName"));
        }
        if (json.containsKey("userNumber")) {
            user.setUserNumber(json.getString("userNumber"));
        }
        PortalEnv.getInstance().setUser(user);
        PortalEnv.getInstance().getDevice().setAssetType(json.getIntValue("assetType"));
        if (json.containsKey("registerDate") && json.getLong("registerDate") != null)
            PortalEnv.getInstance().getDevice().setRegisterDate(new Date(json.getLong("registerDate")));
        PortalEnv.getInstance().setBackgroundUrl(json.getString("background"));
        PortalEnv.getInstance().setSupportContent(json.getString("supportContent"));
        PortalEnv.getInstance().setSupportTitle(json.getString("supportTitle"));
        if (json.containsKey("rongImAppKey"))
            PortalEnv.getInstance().setRongImAppKey(json.getString("rongImAppKey"));
        else
            PortalEnv.getInstance().setRongImAppKey("");

        // An absent bannerConfig clears the config to "". A present key holding null or an empty
        // array leaves the previous value untouched. Example: [] keeps the old config, and a
        // missing key stores "".
        if (json.containsKey("bannerConfig")) {
            JSONArray JSONArray = json.getJSONArray("bannerConfig");
            if (JSONArray != null && JSONArray.size() > 0) {
                PortalEnv.getInstance().setBannerConfig(JSONArray.toJSONString());
            }
        } else {
            PortalEnv.getInstance().setBannerConfig("");
        }

        if (json.containsKey("bannerUrl"))
            PortalEnv.getInstance().setBannerUrl(json.getString("bannerUrl"));
        else
            PortalEnv.getInstance().setBannerUrl("");

        // Boolean defaults for absent keys: voice, video, HMS, public service, forced finger
        // password and NFC default to false, while allowUnregister defaults to true.
        if (json.containsKey("enableVoice"))
            PortalEnv.getInstance().setEnableVoice(json.getBoolean("enableVoice"));
        else
            PortalEnv.getInstance().setEnableVoice(false);

        if (json.containsKey("enableVideo"))
            PortalEnv.getInstance().setEnableVideo(json.getBoolean("enableVideo"));
        else
            PortalEnv.getInstance().setEnableVideo(false);

        if (json.containsKey("enableHMS"))
            PreferenceHelper.setEnableHMS(context, json.getBoolean("enableHMS"));
        else
            PreferenceHelper.setEnableHMS(context, false);

        if (json.containsKey("allowUnregister"))
            PreferenceHelper.setAllowUnregister(context, json.getBoolean("allowUnregister"));
        else
            PreferenceHelper.setAllowUnregister(context, true);

        if (json.containsKey("bannerLink"))
            PortalEnv.getInstance().setBannerLink(json.getString("bannerLink"));
        else
            PortalEnv.getInstance().setBannerLink("");

        if (json.containsKey("fileServer"))
            PortalEnv.getInstance().setFileServer(json.getString("fileServer"));
        else
            PortalEnv.getInstance().setFileServer("");

        if (json.containsKey("naviServer"))
            PortalEnv.getInstance().setNaviServer(json.getString("naviServer"));
        else
            PortalEnv.getInstance().setNaviServer("");

        if (json.containsKey("showPublicService"))
            PortalEnv.getInstance().setShowPublicService(json.getBoolean("showPublicService"));
        else
            PortalEnv.getInstance().setShowPublicService(false);

        // homeConfig is stored only when it has a non-empty homeUrl. A present config without one
        // keeps the previous value, and an absent key clears it to "".
        if (json.containsKey("homeConfig")) {
            JSONObject homeConfig = json.getJSONObject("homeConfig");
            if (homeConfig.containsKey("homeUrl") && !TextUtils.isEmpty(homeConfig.getString("homeUrl"))) {
                PreferenceHelper.setHomeConfig(context, homeConfig.toJSONString());
            }
        } else
            PreferenceHelper.setHomeConfig(context, "");

        if (json.containsKey("startProcessUrl"))
            PreferenceHelper.setStartProcessUrl(context, json.getString("startProcessUrl"));
        else
            PreferenceHelper.setStartProcessUrl(context, "");

        // The categories array is stored as its JSON text; an absent key clears it to "".
        if (json.containsKey("categories"))
            PreferenceHelper.setCategories(context, json.getJSONArray("categories").toJSONString());
        else
            PreferenceHelper.setCategories(context, "");

        // New-app alert: if the server's latest publish time is later than the stored one,
        // canNewAppAlert is set to true; the stored time is then overwritten either way. Example:
        // stored 1000, reply 1500 gives alert true and stored 1500; reply 900 leaves the flag as
        // it was and stores 900. An absent key stores -1. This code never resets the flag to
        // false.
        if (json.containsKey("latestAppPublishTime")) {
            long latestReadTime = PreferenceHelper.getLatestAppPublishTime(context);
            long publishTime = json.getLong("latestAppPublishTime");
            if (publishTime > latestReadTime)
                PreferenceHelper.setCanNewAppAlert(context, true);
            PreferenceHelper.setLatestAppPublishTime(context, json.getLong("latestAppPublishTime"));
        } else
            PreferenceHelper.setLatestAppPublishTime(context, -1L);

        if (json.containsKey("watermark"))
            PreferenceHelper.setWatermark(context, json.getString("watermark"));
        else
            PreferenceHelper.setWatermark(context, "");

        if (json.containsKey("watermarkColor"))
            PreferenceHelper.setWaterColor(context, json.getString("watermarkColor"));
        else
            PreferenceHelper.setWaterColor(context, "");

        // sysMessageShow and workTab default to "1" when absent, and homeIndex defaults to 3 a few
        // lines below.
        if (json.containsKey("sysMessageShow"))
            PreferenceHelper.setSysMessageShow(context, json.getString("sysMessageShow"));
        else
            PreferenceHelper.setSysMessageShow(context, "1");

        if (json.containsKey("workTab"))
            PreferenceHelper.setWorktab(context, json.getString("workTab"));
        else
            PreferenceHelper.setWorktab(context, "1");
        // workHome has no default branch, so an absent key keeps whatever was stored before.
        if (json.containsKey("workHome"))
            PreferenceHelper.setWorkHome(context, json.getString("workHome"));
        if (json.containsKey("homeIndex"))
            PreferenceHelper.setHomeindex(context, json.getIntValue("homeIndex"));
        else
            PreferenceHelper.setHomeindex(context, 3);

        if (json.containsKey("wpsAppKey"))
            PreferenceHelper.setWpsAppKey(context, json.getString("wpsAppKey"));
        else
            PreferenceHelper.setWpsAppKey(context, "");

        // Updates the saved-organisation list at login, keyed on the current domain and
        // PortalEnv's user uid. Every entry's password comes from decrypting the encrypted
        // password that login stored just before this call.
        String mutipleOrg = PreferenceHelper.getMutipleOrg(context);
        if (TextUtils.isEmpty(mutipleOrg)) {
            ArrayList<Org> orgs = new ArrayList<>();
            Org org = new Org();
            // user here is the object built above, with companyName already applied, so the
            // company from this reply becomes the org name when it is non-empty.
            if (TextUtils.isEmpty(user.getCompany())) {
                org.setName(PreferenceHelper.getDomain(context));
            } else {
                org.setName(user.getCompany());
            }
            org.setUrl(PreferenceHelper.getDomain(context));
            org.setUid(PortalEnv.getInstance().getUser().getUid());
            org.setUserName(PortalEnv.getInstance().getUser().getUserName());
            org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
            orgs.add(org);
            PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgs));
        } else {
            ArrayList<Org> orgs = new ArrayList<>();
            if (!TextUtils.isEmpty(mutipleOrg)) {
                try {
                    orgs.addAll(JSON.parseArray(mutipleOrg, Org.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String domain = PreferenceHelper.getDomain(context);
            boolean orgNew = false;
            for (Org org : orgs) {
                // Another user held this domain. Their app lists are replaced by empty lists, the
                // latest-read marker is reset to -1, and uid, password, username and name switch
                // to the new user. App lists that were null stay null, and the URL is kept because
                // it already equals the domain.
                if (org.getUrl().equals(domain) && !TextUtils.isEmpty(org.getUid()) && !org.getUid().equals(PortalEnv.getInstance().getUser().getUid())) {
                    orgNew = true;
                    if (org.getLocalApps() != null) {
                        org.setLocalApps(new ArrayList<AppPage>());
                    }
                    if (org.getCommonApps() != null) {
                        org.setCommonApps(new ArrayList<AppItem>());
                    }
                    org.setLatestReadApplist(-1L);
                    org.setUid(PortalEnv.getInstance().getUser().getUid());
                    org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                    org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                    if (TextUtils.isEmpty(user.getCompany())) {
                        org.setName(PreferenceHelper.getDomain(context));
                    } else {
                        org.setName(user.getCompany());
                    }
                } else if (org.getUrl().equals(domain) && !TextUtils.isEmpty(org.getUid()) && org.getUid().equals(PortalEnv.getInstance().getUser().getUid())) { //多用户时刷新当前用户的app信息
                    orgNew = true;
                    if (org.getLocalApps() != null) {
                        JSONArray imagesJsonA = new JSONArray();
                        for (AppPage page : org.getLocalApps()) {
                            imagesJsonA.add(page.toJsonObject());
                        }
                        PreferenceHelper.setLocalApps(context, imagesJsonA.toString());
                    }
                    if (org.getCommonApps() != null) {
                        JSONObject appsStr = new JSONObject();
                        appsStr.put("apps", JSON.toJSONString(org.getCommonApps(), SerializerFeature.DisableCircularReferenceDetect));
                        PreferenceHelper.setCommonApps(AwsClient.getInstance().getmContext(), appsStr.toJSONString());
                    }
                    if (TextUtils.isEmpty(user.getCompany())) {
                        org.setName(PreferenceHelper.getDomain(context));
                    } else {
                        org.setName(user.getCompany());
                    }
                    PreferenceHelper.setLatestReadApplist(AwsClient.getInstance().getmContext(), org.getLatestReadApplist());
                } else if (org.getUrl().equals(domain)) {
                    org.setUid(PortalEnv.getInstance().getUser().getUid());
                    org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                    org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                    if (TextUtils.isEmpty(user.getCompany())) {
                        org.setName(PreferenceHelper.getDomain(context));
                    } else {
                        org.setName(user.getCompany());
                    }
                    orgNew = true;
                }
            }
            // The new entry holds name, URL and credentials but no app lists. logout fills those
            // in when it snapshots the session.
            if (!orgNew) {
                Org org = new Org();
                if (TextUtils.isEmpty(user.getCompany())) {
                    org.setName(PreferenceHelper.getDomain(context));
                } else {
                    org.setName(user.getCompany());
                }
                org.setUrl(PreferenceHelper.getDomain(context));
                org.setUid(PortalEnv.getInstance().getUser().getUid());
                org.setUserName(PortalEnv.getInstance().getUser().getUserName());
                org.setUserPassword(Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)));
                orgs.add(org);
            }
            PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgs));
        }
        if (json.containsKey("forceFingerPwd"))
            PreferenceHelper.setForceFingerPwd(context, json.getBoolean("forceFingerPwd"));
        else
            PreferenceHelper.setForceFingerPwd(context, false);

        if (json.containsKey("nfcEnabled"))
            PreferenceHelper.setNFC(context, json.getBoolean("nfcEnabled"));
        else
            PreferenceHelper.setNFC(context, false);

        // checkSecurity runs after all the settings above are stored. Local pages are initialised
        // only when none are loaded, so pages already in memory survive a login that skipped the
        // clear calls.
        SecurityPolicy.checkSecurity(context);
        if (LocalAppManager.getInstance().getLocalAppPages() == null)
            LocalAppManager.getInstance().initLocalAppPages(context);

        // Push tags: the department ids, role ids and the reply's md5uid are merged into one set.
        // An id that appears in more than one source is kept once.
        Set<String> users = new HashSet<>();
        users.addAll(user.getDepartmentIds());
        users.addAll(user.getRoleIds());
        users.add(json.getString("md5uid"));
        PreferenceHelper.setJpushUser(context, users);

        // The device-policy service and the ReceiverAdmin component are only used below, to remove
        // the admin when MDM is switched off.
        DevicePolicyManager mPolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminName = new ComponentName(context, ReceiverAdmin.class);

        // When mdmEnabled is present and changes from off to on, an MDM update is flagged. If the
        // context is an Activity, ConfigUpdateUtil also requests policy at once; otherwise only
        // the flag is set. The new value is then stored, and if it is false the ReceiverAdmin
        // device admin is removed. An absent key leaves MDM state unchanged.
        if (json.containsKey("mdmEnabled")) {
            if (!PreferenceHelper.isMdmEnabled(context) && json.getBoolean("mdmEnabled")) {
                PreferenceHelper.setMdmUpdate(context, true);
                if (context instanceof Activity) {
                    ConfigUpdateUtil.requestPolicy((Activity) context);
                }
            }
            PreferenceHelper.setMdmEnabled(context, json.getBoolean("mdmEnabled"));
            if (!PreferenceHelper.isMdmEnabled(context)) {
                PolicyManagerUtil.removeActiveAdmin(mPolicyManager, mAdminName);
            }
        }
    }

    /**
     * 获取融云token
     *
     * @param context
     * @param callBack
     */
    public static void getRongImToken(Boolean forceRefresh, Context context, AslpCallBack callBack) {
        // A null forceRefresh leaves the field out of params; any other value is sent as a
        // boolean.
        JSONObject params = new JSONObject();
        if (forceRefresh != null) {
            params.put("forceRefresh", forceRefresh);
        }
        // Before each AslpUtil request, a sid listener and a cookie listener are installed through
        // static setters. A non-empty refreshed sid is stored in PortalEnv, and the state string
        // goes to applyMdmState. The domain here comes from PortalEnv.getDomain(context), not from
        // PreferenceHelper.
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        // A non-empty cookie is saved as the web cookie through AwsClient's context. An empty one
        // is ignored, so the existing cookie is never cleared from here.
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/getToken", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /**
     * 获取群信息，sid，groupId
     *
     * @param context
     * @param callBack
     */
    public static void queryGroupInfo(Context context, String groupId, AslpCallBack callBack) {
        // Looks up one group by id through the rongim app, using the same listener pair before the
        // request.
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/queryGroupInfo", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    /**
     * 获取我的群组列表
     *
     * @param context
     * @param callBack
     */
    public static void queryMyGroups(Context context, AslpCallBack callBack) {
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        // This call sends an empty params string; the sid travels only as the separate argument.
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/queryMyGroup", "", PortalEnv.getInstance().getSid(), callBack);

    }

    /**
     * 获取所有公共服务列表信息
     *
     * @param context
     * @param callBack
     */
    public static void getPublicServices(Context context, AslpCallBack callBack) {
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        // Lists all public services with an empty params string and the shared listener pair.
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.public.service", "aslp://com.evvalio.apps.public.service/getPublicService", "", PortalEnv.getInstance().getSid(), callBack);
    }

    /**
     * 获取服务列表信息
     *
     * @param context
     * @param pageStart 页码
     * @param pageCount 每页个数
     * @param callBack
     */
    public static void getOpenPublicServices(Context context, int pageStart, int pageCount, String keyword, AslpCallBack callBack) {
        // The sid listener is built first and installed further down. The effect is the same as
        // installing it inline, as long as it is set before requestAslp.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        };
        JSONObject params = new JSONObject();

        // keyword is sent only when non-empty. pageStart and pageCount are sent only when
        // non-negative, so -1 leaves paging out. Example: (0, 20) sends both fields, and (-1, -1)
        // sends neither.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", Uri.encode(keyword, "utf-8"));
        }
        if (pageStart >= 0)
            params.put("pageStart", pageStart);
        if (pageCount >= 0)
            params.put("pageCount", pageCount);

        AslpUtil.setAslpSidUpdateListener(listener);
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.public.service", "aslp://com.evvalio.apps.public.service/getOpenPublicService", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    public static void createGroup(Context context, String groupName, String groupIcon, String groupUsers, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(groupName)) {
            try {
                // The group name is URL-encoded as UTF-8 and an empty name is left out. Example:
                // "Team A" is sent as "Team+A".
                params.put("groupName", URLEncoder.encode(groupName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // groupUser is sent exactly as given here, whereas addGroupMember and removeGroupMember
        // Uri-encode their user list.
        params.put("groupUser", groupUsers);
        if (!TextUtils.isEmpty(groupIcon)) {
            // groupIcon is a file URI string that is converted to a File. The icon is sent only if
            // it names an existing regular file, as Base64 with URL_SAFE (so '-' and '_' replace
            // '+' and '/') and NO_WRAP (no line breaks). A read failure returns without sending
            // anything, and callBack is never called.
            File groupIconFile = new File(URI.create(groupIcon));
            if (groupIconFile.exists() && groupIconFile.isFile()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(groupIconFile);
                    byte[] groupBytes = IOUtils.toByteArray(inputStream);
                    String base64Icon = Base64.encodeToString(groupBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                    params.put("groupIcon", base64Icon);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/createGroup", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /**
     * Deletes a group by id; the only param is groupId.
     */
    public static void deleteGroup(Context context, String groupId, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/deleteGroup", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void addGroupMember(Context context, String groupId, String groupUsers, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        // The member list is Uri-encoded inside params. Example: "u1,u2" becomes "u1%2Cu2".
        params.put("groupUser", Uri.encode(groupUsers));

        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/addMemberToGroup", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void removeGroupMember(Context context, String groupId, String groupUsers, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        // Removes members; the list is encoded the same way as in addGroupMember.
        params.put("groupUser", Uri.encode(groupUsers));
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/removeMemberFromGroup", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void updateGroup(Context context, String groupId, String groupName, String groupIcon, String groupDesc, Boolean stopNotify, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        // Only a non-empty name and description are URL-encoded and sent. The icon follows the
        // same file rules as createGroup but is checked only for null, and a read failure again
        // returns without a request.
        if (!TextUtils.isEmpty(groupName)) {
            try {
                params.put("groupName", URLEncoder.encode(groupName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (groupIcon != null) {
            File groupIconFile = new File(URI.create(groupIcon));
            if (groupIconFile.exists() && groupIconFile.isFile()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(groupIconFile);
                    byte[] groupBytes = IOUtils.toByteArray(inputStream);
                    String base64Icon = Base64.encodeToString(groupBytes, Base64.URL_SAFE | Base64.NO_WRAP);
                    params.put("groupIcon", base64Icon);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        if (!TextUtils.isEmpty(groupDesc)) {
            try {
                params.put("groupDesc", URLEncoder.encode(groupDesc, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/updateGroup", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void batchQueryGroupInfo(Context context, String groupIds, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        // The group ids go to the server as one string, in whatever format the caller built.
        params.put("groupIds", groupIds);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/batchQueryGroupInfo", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void batchQueryUserInfo(Context context, String uids, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        // The user ids go in a single string under the key "uid" to the entaddress app.
        params.put("uid", uids);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/batchQueryUserInfo", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void getPublicServicesByIds(Context context, String ids, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        // The public-service ids are sent as one string.
        params.put("ids", ids);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.public.service", "aslp://com.evvalio.apps.public.service/getPublicServiceByIds", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void getPublicServiceByMcId(Context context, String mcId, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        // Looks up a public service by the given mcId value.
        params.put("mcId", mcId);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.public.service", "aslp://com.evvalio.apps.public.service/getPublicServiceByMcId", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void setGroupNotify(Context context, String groupId, Boolean stopNotify, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        // A null stopNotify leaves the field out, so only groupId is sent.
        if (stopNotify != null)
            params.put("stopNotify", stopNotify);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/setGroupNotify", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);

    }

    public static void setGroupTop(Context context, String groupId, Boolean top, AslpCallBack callBack) {
        JSONObject params = new JSONObject();
        params.put("groupId", groupId);
        // A null top leaves the field out, as in setGroupNotify.
        if (top != null)
            params.put("top", top);
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                applyMdmState(state, context);
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.rongim", "aslp://com.evvalio.apps.rongim/setGroupTop", params.toJSONString(), PortalEnv.getInstance().getSid(), callBack);
    }

    //设置MDM状态
    public static void applyMdmState(String state, Context context) {
        // Applies an MDM state string from a server reply. "true" enables MDM and flags an update
        // only on an off-to-on change; "false" disables it and removes the device admin. Any other
        // value, including empty or null, is ignored. Example: stored off with "true" gives update
        // flag plus enabled, and stored on with "true" only keeps it enabled.
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("true")) {    //开启
                if (!PreferenceHelper.isMdmEnabled(context)) {
                    PreferenceHelper.setMdmUpdate(context, true);
                }
                PreferenceHelper.setMdmEnabled(context, true);
            } else if (state.equals("false")) {    //关闭
                PreferenceHelper.setMdmEnabled(context, false);
                // The flag is read back after being cleared, and the ReceiverAdmin admin is
                // removed only when the stored value now reads off.
                if (!PreferenceHelper.isMdmEnabled(context)) {
                    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                    PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                }
            }
        }
    }

    /*
     * 获取所有企业与部门列表
     */
    public static void queryMyCompaniesAndDepartments(Context context, AslpCallBack callBack) {
        // org.json's put throws the checked JSONException, which is logged. The sid is sent both
        // in params and as the separate sid argument.
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                // Inline copy of the applyMdmState logic; keep it in step with that method when
                // changing MDM handling.
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryMyCompanysAndDepartment", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /*
     * 获取历史联系人
     */
    public static void queryHistoryRecords(Context context, AslpCallBack callBack) {
        // Fetches the history records from the entaddress app with the same sid params and inline
        // MDM handling.
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryHistoryRecords", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /*
     * 获取指定部门的下级部门和成员列表
     */
    public static void querySubDepartmentAndContacts(Context context, String orgId, AslpCallBack callBack) {
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
            // orgId names the department whose sub-departments and members are requested.
            params.put("orgId", orgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/querySubDepartmentAndContacts", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /*
     * 获取指定联系人的详细信息
     */
    public static void queryUserInfo(Context context, String uid, AslpCallBack callBack) {
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
            // The requested contact's uid goes in params next to the sid.
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryUserInfo", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /*
     * 设置访问记录
     */
    public static void setHistoryRecords(Context context, String uniqueId, AslpCallBack callBack) {
        // A visit to the current user's own record is not recorded. The method returns before any
        // request, and callBack is not called.
        if (uniqueId.equals(PortalEnv.getInstance().getUser().getUniqueId())) {
            return;
        }
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
            params.put("uniqueId", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/settingHistoryRecords", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

    /**
     * 根据关键字搜索联系人及部门
     */
    public static void searchDepartmentsAndContacts(Context context, String searchValue, AslpCallBack callBack) {
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("sid", PortalEnv.getInstance().getSid());
            // The search value is Uri-encoded inside params before the request goes to
            // searchDepartmentsAndContacts.
            params.put("searchValue", Uri.encode(searchValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AslpUtil.setAslpSidUpdateListener(new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String state) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("true")) {    //开启
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(context, true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (state.equals("false")) {    //关闭
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName localComponentName = new ComponentName(context, ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(dpm, localComponentName);
                        }
                    }
                }
            }
        });
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie))
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), cookie);
            }
        });
        AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/searchDepartmentsAndContacts", params.toString(), PortalEnv.getInstance().getSid(), callBack);
    }

}

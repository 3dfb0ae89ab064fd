/*
 * Fetches user and group profiles from the entaddress backend, stores them through the local DAOs,
 * and pushes them into the RongIM info caches and optional callbacks. queryUserInfo sends {"uid":
 * ...} over ASLP with the same sid/MDM and cookie listeners used for history recording. It then
 * parses the returned userInfo into a ContactBean, saves it, and refreshes either group-member
 * info or single-chat user info. queryGroupInfo passes the request to RequestHelper with a
 * callback whose onSuccess saves the group, refreshes its cache entry, and then saves and
 * refreshes each listed member under that group.
 */
package com.evvalio.byod.portal.modelkit.common.http;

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
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.listener.GroupInfoCallback;
import com.evvalio.byod.portal.modelkit.common.listener.GroupUserCallback;
import com.evvalio.byod.portal.modelkit.common.listener.UserInfoCallback;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

public class RongMessageHttps {

	/**
	 * 获取消息头像
	 * 
	 * @param context
	 * @param uListener
	 * @param gListener
	 * @param targeId
	 * @param uid
	 */
	public static void queryUserInfo(final Context context, final UserInfoCallback uListener,
			final GroupUserCallback gListener, final String targeId, final String uid) {

		// 请求后台获取相应的信息
		JSONObject json = new JSONObject();

		// The request body is a fastjson JSONObject, while the response below is parsed with
		// org.json, which is why both JSONException types are caught there.
		try {
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This handles sid and MDM the same way as historyRecord; registering it replaces
		// whichever listener was installed last.
		AslpSidUpdateListener asl = new AslpSidUpdateListener() {

			@Override
			public void onUpdate(String sid, String mdmEnable) {
				if (!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				if (!TextUtils.isEmpty(mdmEnable)) {
					// Only the exact strings "true" and "false" act; the update flag is raised
					// only on a change from disabled to enabled.
					if (mdmEnable.equals("true")) {
						if (!PreferenceHelper.isMdmEnabled(context)) {
							PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
						}
						PreferenceHelper.setMdmEnabled(context, true);

					} else if (mdmEnable.equals("false")) {
						PreferenceHelper.setMdmEnabled(context,
								false);
						// When the flag reads disabled after storing false, the ReceiverAdmin
						// component stops being an active device admin.
						if (!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())) {
							DevicePolicyManager dpm = (DevicePolicyManager) MyApplication.getInstance()
									.getSystemService(Context.DEVICE_POLICY_SERVICE);
							ComponentName mDeviceAdminSample = new ComponentName(MyApplication.getInstance(),
									ReceiverAdmin.class);
							PolicyManagerUtil.removeActiveAdmin(dpm, mDeviceAdminSample);
						}
					}
				}
			}
		};
		
		AslpUtil.setAslpSidUpdateListener(asl);
		AslpCookieUpdateListener cookieListener = new AslpCookieUpdateListener() {

			@Override
			public void onUpdate(String arg0) {
				// A null or empty cookie leaves the saved cookie unchanged.
				if (!TextUtils.isEmpty(arg0)) {
					PreferenceHelper.setWebCookie(MyApplication.getInstance(), arg0);
				}
			}
		};
		AslpUtil.setCookieListener(cookieListener);
		// Unlike historyRecord, the domain here comes from the application context, not from the
		// caller's context.
		AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(MyApplication.getInstance()),
				"com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryUserInfo",
				json.toString(), PortalEnv.getInstance().getSid(), new AslpCallBack() {

					@Override
					public void onUpdateLoadProgressChanged(int arg0) {

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {
							// org.json's getJSONObject throws instead of returning null, so a
							// response without "data" or "userInfo" goes to the catch, and nothing
							// is stored or refreshed.
							org.json.JSONObject result = new org.json.JSONObject(response);
							org.json.JSONObject data = result.getJSONObject("data");
							org.json.JSONObject user = data.getJSONObject("userInfo");
							if (user != null) {

								ContactBean bean = new ContactBean();

								// Each getString throws when its key is absent, so a userInfo
								// missing any of these fields aborts the whole update. Numeric
								// values are returned as their string form.
								bean.setDepartmentId(user.getString("departmentId"));
								bean.setDepartmentName(user.getString("departmentName"));
								bean.setEmail(user.getString("email"));
								bean.setIsOnline(user.getString("isOnline"));
								bean.setMobile(user.getString("mobile"));
								bean.setOfficeTel(user.getString("officeTel"));
								bean.setPhotoLastModified(user.getString("photoLastModified"));
								bean.setPositionName(user.getString("positionName"));
								bean.setPositionNo(user.getString("positionNo"));
								bean.setPreSpell(user.getString("preSpell"));
								bean.setUniqueId(user.getString("uniqueId"));
								// "user" is read after "userId", so it wins when both exist. For
								// example, {"userId":"a","user":"b"} stores userId "b".
								if (user.has("userId")) {
									bean.setUserId(user.getString("userId"));
								}
								if (user.has("user")) {
									bean.setUserId(user.getString("user"));
								}
								bean.setUserName(user.getString("userName"));
								bean.setUserPhoto(user.getString("userPhoto"));
								
								// The bean is saved before the cache refresh, so the local copy is
								// updated whichever chat type follows.
								UserDao.getInstance(context).insertUser(bean);

								/************* 刷新群消息或者单聊消息 ***************/
								if (!TextUtils.isEmpty(targeId)) {
									GroupUserInfo info = new GroupUserInfo(targeId, uid, bean.getUserName());
									RongIM.getInstance().refreshGroupUserInfoCache(info);
									/************* 刷新群消息中群成员信息 ***************/
									if (gListener != null) {
										gListener.onGroupUserRefresh(info);
									}
								} else {
									// For single chat, the photo path is passed through
									// StringUtil.imageUrlFormat before being parsed into the Uri
									// shown as the avatar.
									String ue = StringUtil.imageUrlFormat(bean.getUserPhoto());
									UserInfo info = new UserInfo(uid, bean.getUserName(),
											Uri.parse(ue));
									RongIM.getInstance().refreshUserInfoCache(info);//刷新单聊消息中好友信息
									if (uListener != null) {
										uListener.onUserInfoRefresh(info);
									}
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailer(int arg0, String msg) {
						// Unlike historyRecord, the failure text is shown as given, with no
						// emptiness check.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(AslpError error) {
						// Errors use the same triage as historyRecord: an exact class-name match
						// on the cause, then substring checks on its message.
						Throwable t = error.getCause();

						if (t != null) {
							String throwback = t.getClass().getName();
							// A null message becomes "" so the contains checks below cannot throw.
							String causeMessage = t.getMessage() == null ? "" : t.getMessage();

							/*****************
							 * io异常 *******
							 *****************/
							if (throwback.equals("java.io.IOException")) {
								if (causeMessage.contains("was not verified")) {
									Toast.makeText(context, context.getString(R.string.msg_exception_host),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, context.getString(R.string.msg_network_fail),
											Toast.LENGTH_SHORT).show();
								}
								/************
								 * 网络慢，网络故障,客户端问题
								 ************/
							} else if (throwback.equals("java.net.ConnectException")) {
								if (causeMessage.contains("Connection refused")) {
									Toast.makeText(context, context.getString(R.string.msg_exception_reconnect),
											Toast.LENGTH_SHORT).show();
								} else if (causeMessage.contains("connect failed")) {
									if (!NetWorkUtils.isNet(context)) {
										Toast.makeText(context,
												context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(context,
												context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT)
												.show();
									}
								} else if (causeMessage.contains("Connection timed out")) {
									Toast.makeText(context,
											context.getString(R.string.msg_exception_connecttimeout),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, context.getString(R.string.msg_network_fail),
											Toast.LENGTH_SHORT).show();
								}
							} else if (throwback.equals("java.net.UnknownHostException")) {
								Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost),
										Toast.LENGTH_SHORT).show();
								/*********
								 * 服务器连接上，但无可用的数据交换
								 *************************************
								 */
							} else if (throwback.equals("java.net.SocketTimeoutException")) {
								Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout),
										Toast.LENGTH_SHORT).show();
								/************
								 * 服务器地址不是一个正确的URL
								 ************/
							} else if (throwback.contains("java.net.MalformedURLException")
									&& throwback.contains("java.io.FileNotFoundException")) {
								Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancelled() {

					}

				});
	}
	
	/**
	 * 获取群信息
	 * 
	 * @param context
	 * @param groupCallback
	 * @param groupUserCallback
	 * @param groupId
	 */
	public static void queryGroupInfo(final Context context,final GroupInfoCallback groupCallback, 
			final GroupUserCallback groupUserCallback, final String groupId){
		
		// BackGroundAslpCallBack1 supplies the other callback methods; only onSuccess is defined
		// here.
		AslpCallBack cBack = new BackGroundAslpCallBack1(context){

			@Override
			public void onSuccess(String mresult) {
				// fastjson's getJSONObject returns null for a missing key, so a response without
				// "data" or "group" changes nothing.
				JSONObject jsonObject = JSONObject.parseObject(mresult);
				JSONObject result = jsonObject.getJSONObject("data");
				if(result!=null){
					JSONObject r = result.getJSONObject("group");
					if(r!=null){
						// The group object is serialized again and bound to GroupModel by field
						// name before it is saved through GroupDao.
						GroupModel model = JSONObject.parseObject(r.toString(), GroupModel.class);
						if (model != null) {
							GroupDao.getInstance(context).insertContact(model);
						}
						// A missing group icon gives a null Uri rather than parsing null.
						io.rong.imlib.model.Group groupInfo = new io.rong.imlib.model.Group(
								model.getId(), model.getGroupName(),
								model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon()));
						RongIM.getInstance().refreshGroupInfoCache(groupInfo);
						if(groupCallback!=null){
							groupCallback.onGroupInfoRefresh(groupInfo);
						}
						
						// Members are processed inside one try. An exception, such as a non-object
						// entry failing the cast or a missing "members" array, stops the loop, and
						// members already handled stay stored and refreshed.
						JSONArray userList = result.getJSONArray("members");
						ArrayList<ContactBean> beans2 = new ArrayList<ContactBean>();
						try {
							for (int z = 0; z < userList.size(); z++) {

								JSONObject object = (JSONObject) userList.get(z);
								ContactBean bean = new ContactBean();
								bean.setDepartmentId(object.getString("departmentId"));
								bean.setEmail(object.getString("email"));
								bean.setMobile(object.getString("mobile"));
								bean.setOfficeTel(object.getString("officeTel"));
								bean.setPhotoLastModified(object.getString("photoLastModified"));
								bean.setPositionName(object.getString("positionName"));
								bean.setPositionNo(object.getString("positionNo"));
								bean.setPreSpell(object.getString("preSpell"));
								bean.setUniqueId(object.getString("uniqueId"));
								// User id precedence is userId, then user, then UID, with the last
								// present key winning. For example, {"userId":"a","UID":"c"}
								// stores "c".
								if(object.containsKey("userId")){
									bean.setUserId(object.getString("userId"));
								}
								if(object.containsKey("user")){
									bean.setUserId(object.getString("user"));
								}
								bean.setUserName(object.getString("userName"));
								if(object.containsKey("UID")){
									bean.setUserId(object.getString("UID"));
								}
								// The photo is set only when photoUrl is present, so otherwise the
								// bean keeps its default.
								if(object.containsKey("photoUrl")){
									bean.setUserPhoto(object.getString("photoUrl"));
								}
								
								beans2.add(bean);
								UserDao.getInstance(context).insertUser(bean);
								
								// Each member's cache entry is keyed by the group id and the
								// resolved user id, with the display name.
								GroupUserInfo userInfo = new GroupUserInfo(model.getId(), bean.getUserId(), bean.getUserName());
								RongIM.getInstance().refreshGroupUserInfoCache(userInfo);
								if(groupUserCallback!=null){
									groupUserCallback.onGroupUserRefresh(userInfo);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		// A null groupId sends no request; an empty string is still sent.
		if(groupId!=null){
			RequestHelper.queryGroupInfo(context, groupId, cBack);
		}
	}
	

}

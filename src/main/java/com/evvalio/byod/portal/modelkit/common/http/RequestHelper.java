package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpResponse;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.IOUtils;
import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.common.http.aslp.SyncHttpRequest;
import com.evvalio.byod.portal.modelkit.common.policy.ConfigUpdateUtil;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.NotificationHelper;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modelkit.work.InstallActivity;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.ContactDao;
import com.evvalio.byod.portal.modellib.db.DeptDao;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.DownloadItem;
import com.evvalio.byod.portal.modellib.model.Org;
import com.evvalio.byod.portal.modellib.model.UpdateInfo;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.garsadex.ssl.GarsadexAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Suppresses deprecation warnings for the whole class, which uses the org.apache.http
 * NameValuePair and BasicNameValuePair types among other older APIs.
 */
@SuppressWarnings("deprecation")
public class RequestHelper {
	private static final String appId = "com.evvalio.apps.rongim";
	private static final String aslpHost = "aslp://com.evvalio.apps.rongim/";
	private static final String entaddressAppId = "com.evvalio.apps.entaddress";
	private static final String entaddressAslpHost = "aslp://com.evvalio.apps.entaddress/";
	private static final String mesAppId = "com.evvalio.apps.notification";
	private static final String mesAslpHost = "aslp://com.evvalio.apps.notification/";
	private static final String publicAslpHost = "aslp://com.evvalio.apps.public.service/";
	private static final String publicId = "com.evvalio.apps.public.service";
	private static final String workbenchAslpHost = "aslp://com.evvalio.apps.workbench/";
	private static final String workbenchId = "com.evvalio.apps.workbench";

	// 注册
	public static void register(final Activity context, final String domain, final String userId, final String pwd,
								final Device device, final HttpCallBack runnable, final TextView errorView) {
		// Logs in against an explicit domain. On success it wipes or keeps local data depending on
		// whether the user or domain changed, stores the session through commonLogin, and on WiFi
		// starts downloads of any apps the server lists for automatic distribution. Errors show in
		// errorView by mapping the exception class and message to a string resource, and server
		// failures show the server's own message.
		StringBuilder urlBuilder = new StringBuilder();
		// Reading the line number can throw, for example a SecurityException without the
		// phone-state permission, so the exception is only logged and num keeps its empty default.
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String num = "";
		try {
			num = mTelephonyMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parameters are appended as a plain query string. Only userid and pwd are percent-encoded
		// with Uri.encode, so a password "a&b" is sent as "a%26b" and cannot split into a new
		// parameter; the other values go in as they are.
		urlBuilder.append(domain).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
		postParams.add(new BasicNameValuePair("userid", Uri.encode(userId)));
		postParams.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
		postParams.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
		postParams.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
		postParams.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
		// Model names longer than 32 characters are shortened with substring before sending;
		// shorter ones pass unchanged.
		String model =device.getDeviceModel();
		if(model.length() >32){
			model = model.substring(0, 31);
		}
		postParams.add(new BasicNameValuePair("deviceModel", model));
		postParams.add(new BasicNameValuePair("osName", device.getOsName()));
		// getLine1Number can also return null without throwing, so null becomes an empty
		// phoneNumber rather than the text "null".
		if (num == null) {
			num = "";
		}
		postParams.add(new BasicNameValuePair("phoneNumber", num));
		postParams.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
		// Maps the app's language type to the lang parameter: 1 gives "en", while 2 and every
		// other value give "cn".
		int lan =MultiLanguageUtil.getInstance().getLanguageLocaleType();
		String lang = "cn";
		if(lan==2){
			lang = "cn";
		}else if(lan== 1){
			lang = "en";
		}
		postParams.add(new BasicNameValuePair("lang", lang));
		// Each pair is written as name=value& and the trailing '&' is removed after the loop, so
		// cmd and userid alone would yield "…/r/jd?cmd=CLIENT_MOBILE_USER_LOGIN&userid=u1".
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);

		// CallBackWithProgress gets the login loading text; the overrides below add the login side
		// effects and dismiss the progress dialog themselves on error and failure.
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable, MyApplication.getInstance().getString(R.string.portal_login_loading)) {

			@Override
			public void onSuccess(final JSONObject jsonResult) {
				// The stored uid is read before anything overwrites it, because comparing it with
				// userId decides whether the previous user's messages, groups, contacts,
				// departments and users must be wiped. An empty stored uid, as on a first login,
				// skips the wipe.
				String savedUid = PreferenceHelper.getUID(context);
				if (!TextUtils.isEmpty(savedUid)) {
					if (!userId.equals(savedUid)) {// 本次登录和上次登录不是同一个人
						// The domain is captured before PreferenceHelper.erase and written back
						// after it, so switching users drops the other stored preferences but
						// keeps the server address.
						final String host = PreferenceHelper.getDomain(context);
						// 登录切换用户时，把数据清除
						MessageDao.getInstance(context).deleteAll();
						GroupDao.getInstance(context).deleteAll();
						ContactDao.getInstance(context).deleteAll();
						DeptDao.getInstance(context).deleteAll();
						UserDao.getInstance(context).deleteAll();
						PreferenceHelper.erase(context);
						PreferenceHelper.eraseWithOtherUser(context);
						// The last-read app list marker goes back to -1 for the incoming user.
						PreferenceHelper.setLatestReadApplist(context, -1L);
						PreferenceHelper.setDomain(context, host);
					}
				}
				// A login to a different domain than the stored one clears cached contacts and
				// preferences with the same erase-and-restore step, even when the uid is
				// unchanged. The domain restored here is still the old one; the new one is written
				// further down.
				if(!TextUtils.isEmpty(PreferenceHelper.getDomain(context))){
					if(!domain.equals(PreferenceHelper.getDomain(context))){
						final String host = PreferenceHelper.getDomain(context);
						ContactDao.getInstance(context).deleteAll();
						PreferenceHelper.erase(context);
						PreferenceHelper.setDomain(context, host);
					}
				}

				try {
					// The password is kept only in encrypted form, with MD5.MD5_32 of the device
					// id as the key. If encryption throws, the exception is logged and login
					// continues with no stored password.
					String pwdEncrypt = Crypto.encrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), pwd);
					PreferenceHelper.setPasswordEncrypt(context, pwdEncrypt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!userId.equals(PreferenceHelper.getUID(context)) ||
						!domain.equals(PreferenceHelper.getDomain(context)) ) {
					// 本地应用(我的应用)
					PreferenceHelper.setLocalApps(context, null);
					// 更新信息
					PortalEnv.getInstance().setUpdateInfo(null);
					// 用户--组织地址
					PreferenceHelper.setDomain(MyApplication.getInstance(), domain);
					if (LocalAppManager.getInstance().getLocalAppPages() != null) {
						LocalAppManager.getInstance().getLocalAppPages().clear();
					}
				}
				// The uid is saved only after every comparison above, since those comparisons need
				// the previous value.
				PreferenceHelper.setUID(context, userId);
				commonLogin(userId, context, jsonResult);

				// sid is removed only after commonLogin has copied it into PortalEnv, so the
				// persisted info JSON holds the login payload without the session id. Moving this
				// line above commonLogin would lose the sid; dropping it would persist it.
				jsonResult.remove("sid");
				PreferenceHelper.setInfo(context, jsonResult.toJSONString());

				// autoDistributeApps becomes a list of AppItem objects that is downloaded only on
				// WiFi; on mobile data the list is parsed and nothing starts.
				final JSONArray jaonArray = jsonResult.getJSONArray("autoDistributeApps");

				// DownloadManager is prepared before the loop asks it for existing downloads with
				// getDownload.
				DownloadManager.getInstance().initLocalDownload(MyApplication.getInstance());
				final List<AppItem> autoApps = JsonUtil.jsonArrayToList(jaonArray);
				if (NetWorkUtils.isWifi(MyApplication.getInstance())) {// 如果是wifi
					for (AppItem appItem : autoApps) {
						// This local appId hides the class constant of the same name inside the
						// loop. It holds the package to check for an existing install, preferring
						// realAppId when that is set.
						String appId = "";
						// 判断orgRealApp有值
						if (!TextUtils.isEmpty(appItem.getRealAppId())) {
							appId = appItem.getRealAppId();
						} else {
							appId = appItem.getAppId();
						}
						// A non-empty installed version means the package is already on the
						// device: the item is marked installed, takes that version and is skipped,
						// so no download starts for it.
						String version = PackageUtil.getAppVersion(MyApplication.getInstance(), appId);
						// 本来就已经安装
						if (!TextUtils.isEmpty(version)) {
							appItem.setInstalledWithoutNotify(true);
							appItem.setVersion(version);
							continue;
						} else {
							// Only non-H5 items are explicitly marked as not installed; H5 items
							// keep the flag they already had.
							if (!appItem.isHtml5()) {
								appItem.setInstalledWithoutNotify(false);
							}
						}
						// Downloads are looked up by the item's appId, not by the realAppId used
						// for the install check above.
						Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
						appItem.setState(2);
						// 之前已经下载了但是没下完
						if (downloader != null) {
							// An existing downloader for this app is resumed instead of creating a
							// second one.
							downloader.resume();
						} else {
							// 新下载
							String fName = "";
							// h5plus resources are saved as appId + ".zip", so app "demo" gives
							// "demo.zip"; every other type takes the name
							// DownloadManager.getFileName builds from the app id.
							if (!TextUtils.isEmpty(appItem.getResourceType())
									&& appItem.getResourceType().equals("h5plus")) {// h5应用
								fName = appItem.getAppId() + ".zip";
							} else {
								fName = DownloadManager.getFileName(appItem.getAppId());
							}// 原生应用，生成apk文件
							// verifyURL returns null for a download URL it does not accept, and
							// such items are skipped with no download and no change to the local
							// app list.
							URL verifiedUrl = DownloadManager.verifyURL(appItem.getDownloadUrl());
							if (verifiedUrl != null) {
								downloader = DownloadManager.getInstance().createDownload(MyApplication.getInstance(),
										appItem.getAppId(), verifiedUrl,
										DownloadManager.getDefaultDownloadFolder(MyApplication.getInstance()), fName,
										0L, appItem);
								// Any file already at the target path is deleted first, so the
								// download starts from scratch, matching the 0L start offset
								// passed to createDownload.
								File file = new File(downloader.getOutputFolder() + downloader.getFileName());
								if (file.exists()) {
									file.delete();
								}
								downloader.setFileSize((int) appItem.getSize());
								downloader.download();
								LocalAppManager.getInstance().addAppItem(appItem);
								final DownloadItem downloadItem = new DownloadItem();
								downloadItem.setAppId(appItem.getAppId());
								downloadItem.setDownloadUrl(appItem.getDownloadUrl());
								// When the downloader reports state 2, the observer records the
								// item with addToInstallApp and launches the package installer on
								// the downloaded file; other states are ignored here.
								downloader.addObserver(new Observer() {

									@Override
									public void update(Observable observable, Object data) {
										Downloader downloader = (Downloader) observable;
										if (downloader.getState() == 2) {
											final Intent intent = new Intent(Intent.ACTION_VIEW);
											// FLAG_ACTIVITY_NEW_TASK is required because the
											// installer is started from the application context,
											// not from an Activity.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(
													UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder()
															+ downloader.getFileName())),
													"application/vnd.android.package-archive");
											// From API 24 the installer opens the file through the
											// URI built by UriUtils.getFileUri, so read permission
											// on that URI is granted to it.
											if (Build.VERSION.SDK_INT >= 24) {
												intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											}
											LocalAppManager.getInstance().addToInstallApp(appItem);
											MyApplication.getInstance().startActivity(intent);
										}
									}
								});
								// The state is first set without notifying, the item is added or
								// updated in LocalAppManager, and only then set with notification,
								// so whatever setState triggers happens once the item is in the
								// list.
								appItem.setStateWithoutNotify(2);
								// addAppItem already ran a few lines above, so this check normally
								// leads to updateAppItem.
								if (!LocalAppManager.getInstance().containsApp(appItem)) {
									LocalAppManager.getInstance().addAppItem(appItem);
								} else {
									LocalAppManager.getInstance().updateAppItem(appItem);
								}
								appItem.setState(2);
							}
						}
					}
				}
			}

			@Override
			public void onError(AslpError exception) {
				// The progress dialog closes first. Error text appears only when the caller passed
				// an errorView and the error carries a cause; otherwise the view is shown
				// unchanged.
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					Throwable cause = exception.getCause();
					if (cause != null) {
						// The cause is matched by its exact class name, so a subclass of these
						// exceptions falls through to the final msg_exception_url branch. A
						// ConnectException whose message contains "Connection timed out" shows
						// msg_exception_connecttimeout.
						String name = cause.getClass().getName();
						String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
						if (name.equals("java.io.IOException")) {
							// An IOException whose message contains "was not verified" gets the
							// host message; any other IOException gets the general network failure
							// text.
							if (causeMessage.contains("was not verified")) {
								errorView.setText(R.string.msg_exception_host);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.ConnectException")) {
							if (causeMessage.contains("Connection refused")) {
								errorView.setText(R.string.msg_exception_reconnect);
							} else if (causeMessage.contains("connect failed")) {
								// For "connect failed" the text tells apart having no network at
								// all (NetWorkUtils.isNet false) from a network that is up but
								// cannot reach the server.
								if (!NetWorkUtils.isNet(context)) {
									errorView.setText(R.string.msg_network_fail1);
								} else {
									errorView.setText(R.string.msg_network_fail);
								}
							} else if (causeMessage.contains("Connection timed out")) {
								errorView.setText(R.string.msg_exception_connecttimeout);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.UnknownHostException")) {
							errorView.setText(R.string.msg_exception_connectfail);
						} else if (name.equals("java.io.FileNotFoundException")) {
							errorView.setText(R.string.msg_exception_connectfail);
						} else if (name.equals("java.net.UnknownHostException")) {
							errorView.setText(R.string.msg_exception_unknownhost);
						} else if (name.equals("javax.net.ssl.SSLHandshakeException")) {
							errorView.setText(R.string.msg_exception_ssl);
						} else if (name.contains("java.net.MalformedURLException")
								&& name.contains("java.io.FileNotFoundException")) {
							errorView.setText(R.string.msg_exception_url);
						} else {
							errorView.setText(R.string.msg_exception_url);
						}
					}
				}
			}

			@Override
			public void onFailer(int code, String failerMsg) {
				// Server-side failures show failerMsg exactly as received, with no mapping to
				// resources.
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(failerMsg);
				}
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	// 重新登录
	public static void reLogin(Activity context, String domain, final String userId, final String pwd,
			Device device, final HttpCallBack runnable) {
		// Sends the same login request as register to refresh the session. On success it clears
		// only messages, departments and users when the user changed, keeping groups and contacts,
		// and stores the encrypted password. When user or domain differ it resets the app data,
		// but it never writes the new domain; then it runs commonLogin. Errors and server failures
		// are ignored by its own overrides.
		StringBuilder urlBuilder = new StringBuilder();
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String num = "";
		try {
			num = mTelephonyMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuilder.append(domain).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
		postParams.add(new BasicNameValuePair("userid", Uri.encode(userId)));
		postParams.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
		postParams.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
		postParams.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
		postParams.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
		String model =device.getDeviceModel();
		if(model.length() >32){
			model = model.substring(0, 31);
		}
		postParams.add(new BasicNameValuePair("deviceModel", model));
		postParams.add(new BasicNameValuePair("osName", device.getOsName()));
		if (num == null) {
			num = "";
		}
		postParams.add(new BasicNameValuePair("phoneNumber", num));
		postParams.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
		int lan =MultiLanguageUtil.getInstance().getLanguageLocaleType();
		String lang = "cn";
		if(lan==2){
			lang = "cn";
		}else if(lan== 1){
			lang = "en";
		}
		postParams.add(new BasicNameValuePair("lang", lang));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		// No loading text is passed here, unlike register.
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable) {

			@Override
			public void onSuccess(final JSONObject jsonResult) {
				String savedUid = PreferenceHelper.getUID(context);
				if (!TextUtils.isEmpty(savedUid)) {
					if (!userId.equals(savedUid)) {// 本次登录和上次登录不是同一个人
						final String host = PreferenceHelper.getDomain(context);
						// 登录切换用户时，把数据清除
						MessageDao.getInstance(context).deleteAll();
						DeptDao.getInstance(context).deleteAll();
						UserDao.getInstance(context).deleteAll();
						PreferenceHelper.erase(context);
						PreferenceHelper.eraseWithOtherUser(context);
						PreferenceHelper.setLatestReadApplist(context, -1L);
						PreferenceHelper.setDomain(context, host);
					}
				}
				try {
					String pwdEncrypt = Crypto.encrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), pwd);
					PreferenceHelper.setPasswordEncrypt(context, pwdEncrypt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike register, a domain change here neither clears contacts nor stores the new
				// domain; it only drops the local app list, update info and app pages.
				if (!userId.equals(PreferenceHelper.getUID(context)) ||
						!domain.equals(PreferenceHelper.getDomain(context))) {
					// 本地应用(我的应用)
					PreferenceHelper.setLocalApps(context, null);
					// 更新信息
					PortalEnv.getInstance().setUpdateInfo(null);

					if (LocalAppManager.getInstance().getLocalAppPages() != null) {
						LocalAppManager.getInstance().getLocalAppPages().clear();
					}
				}
				PreferenceHelper.setUID(context, userId);
				commonLogin(userId, context, jsonResult);
				// As in register, sid is dropped only after commonLogin has read it, so the stored
				// info never contains the session id.
				jsonResult.remove("sid");
				PreferenceHelper.setInfo(context, jsonResult.toJSONString());
				final JSONArray jaonArray = jsonResult.getJSONArray("autoDistributeApps");

				// Only the download manager is prepared on this path; no download loop over
				// autoDistributeApps runs, unlike register.
				DownloadManager.getInstance().initLocalDownload(MyApplication.getInstance());
				JsonUtil.jsonArrayToList(jaonArray);
			}
			// Error and failure are swallowed here, so a failed re-login changes no local state.
			@Override
			public void onError(AslpError exception) {
			}

			@Override
			public void onFailer(int code, String failerMsg) {
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	// 重新登录(由调用方提供回调)
	public static void reLogin(final Activity context, String domain, final String userId, final String pwd,
			Device device, final AslpCallBack aslpCallBack) {
		// Builds the same login URL as register but leaves the whole reply to the supplied
		// callback. Nothing is cleared, stored or passed through commonLogin, so a caller that
		// needs the session in PortalEnv has to do that step itself.
		StringBuilder urlBuilder = new StringBuilder();
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String num = "";
		try {
			num = mTelephonyMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuilder.append(domain).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
		postParams.add(new BasicNameValuePair("userid", Uri.encode(userId)));
		postParams.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
		postParams.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
		postParams.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
		postParams.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
		String model =device.getDeviceModel();
		if(model.length() >32){
			model = model.substring(0, 31);
		}
		postParams.add(new BasicNameValuePair("deviceModel", model));
		postParams.add(new BasicNameValuePair("osName", device.getOsName()));
		if (num == null) {
			num = "";
		}
		postParams.add(new BasicNameValuePair("phoneNumber", num));
		postParams.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
		int lan =MultiLanguageUtil.getInstance().getLanguageLocaleType();
		String lang = "cn";
		if(lan==2){
			lang = "cn";
		}else if(lan== 1){
			lang = "en";
		}
		postParams.add(new BasicNameValuePair("lang", lang));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 登出
	public static void logout(final Activity context) {
		// Tells the server this device is logging out, through AslpUtil.requestAslp with the
		// stored domain and current sid. Local state is erased only in onSuccess, after the VPN
		// session is closed when VPN is enabled; on error or failure nothing local changes, so the
		// user stays logged in locally.
		AslpCallBack aslpCallBack = new AslpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				if (PreferenceHelper.isVpnEnable(context)) {
					GarsadexAuth.getInstance().vpnLogout();
				}
				PreferenceHelper.eraseLogout(context);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailer(int code, String failerMsg) {
			}
			
			@Override
			public void onError(AslpError error) {
			}
		};
		JSONObject params = new JSONObject();
		// The params carry only the deviceId; the session travels as the separate sid argument.
		params.put("deviceId", PortalEnv.getInstance().getDevice().getDeviceId());
		AslpUtil.requestAslp(PreferenceHelper.getDomain(context), "_bpm.platform", "_bpm.platform", "logout", params.toJSONString(), PortalEnv.getInstance().getSid(), aslpCallBack);
	}
	
	
	/**
	 * Asks the given domain for the portal configuration with CLIENT_MOBILE_PORTAL_CONFIG; no
	 * session or user data is sent. The success override adds no handling of its own. The error
	 * mapping follows register, plus a branch that shows the connect-timeout text for
	 * SocketTimeoutException.
	 */
	public static void getConfigClient(Activity context, String domin,HttpCallBack runnable, TextView errorView) {
		StringBuilder urlBuilder = new StringBuilder();
		TelephonyManager systemService = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		try {
			systemService.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the cmd pair is added, so after the trailing '&' is removed the URL reads domin +
		// "/r/jd?cmd=CLIENT_MOBILE_PORTAL_CONFIG".
		urlBuilder.append(domin).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_PORTAL_CONFIG"));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable, MyApplication.getInstance().getString(R.string.portal_login_loading)) {
			
			@Override
			public void onSuccess(final JSONObject jsonResult) {
			}

			@Override
			public void onError(AslpError exception) {
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					Throwable cause = exception.getCause();
					if (cause != null) {
						String name = cause.getClass().getName();
						String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
						if (name.equals("java.io.IOException")) {
							if (causeMessage.contains("was not verified")) {
								errorView.setText(R.string.msg_exception_host);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.ConnectException")) {
							if (causeMessage.contains("Connection refused")) {
								errorView.setText(R.string.msg_exception_reconnect);
							} else if (causeMessage.contains("connect failed")) {
								if (!NetWorkUtils.isNet(context)) {
									errorView.setText(R.string.msg_network_fail1);
								} else {
									errorView.setText(R.string.msg_network_fail);
								}
							} else if (causeMessage.contains("Connection timed out")) {
								errorView.setText(R.string.msg_exception_connecttimeout);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.UnknownHostException")) {
							errorView.setText(R.string.msg_exception_unknownhost);
						}else if(name.equals("java.net.SocketTimeoutException")){
							errorView.setText(R.string.msg_exception_connecttimeout);
						} else if (name.equals("javax.net.ssl.SSLHandshakeException")) {
							errorView.setText(R.string.msg_exception_ssl);
						} else if (name.contains("java.net.MalformedURLException")
								&& name.contains("java.io.FileNotFoundException")) {
							errorView.setText(R.string.msg_exception_url);
						} else {
							errorView.setText(R.string.msg_exception_url);
						}
					}
				}
			}

			@Override
			public void onFailer(int code, String failerMsg) {
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(failerMsg);
				}
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	/**
	 * Logs in against the stored domain with a shorter parameter set than register: no brand,
	 * model, OS name or lang. On success it stores the encrypted password and uid, and sets user,
	 * sid, asset type, register date and support fields on PortalEnv. It then calls commonLogin,
	 * which sets most of those again along with the rest of the login configuration.
	 */
	public static void login(final Activity context, final String userId, final String pwd,
			final Device device, final HttpCallBack runnable, final TextView errorView) {
		StringBuilder urlBuilder = new StringBuilder();
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String num = "";
		try {
			num = mTelephonyMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The domain comes from PreferenceHelper, so a domain saved by an earlier register or
		// config step is needed for this call to reach a server.
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
		postParams.add(new BasicNameValuePair("userid", Uri.encode(userId)));
		postParams.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
		postParams.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
		postParams.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
		if (num == null) {
			num = "";
		}
		postParams.add(new BasicNameValuePair("phoneNumber", num));
		postParams.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable, MyApplication.getInstance().getString(R.string.portal_login_loading)) {
			
			@Override
			public void onSuccess(final JSONObject jsonResult) {
				try {
					String pwdEncrypt = Crypto.encrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), pwd);
					PreferenceHelper.setPasswordEncrypt(context, pwdEncrypt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				PreferenceHelper.setUID(context, userId);
				// If the reply carries no uid, the id the user typed is used, so PortalEnv's user
				// always has one.
				User user = JSON.parseObject(jsonResult.toJSONString(), User.class);
				if (TextUtils.isEmpty(user.getUid())) {
					user.setUid(userId);
				}
				PortalEnv.getInstance().setSid(jsonResult.getString("sid"));
				PortalEnv.getInstance().setUser(user);
				PortalEnv.getInstance().getDevice().setAssetType(jsonResult.getIntValue("assetType"));
				// registerDate is read as a millisecond timestamp and applied only when present
				// and non-null; otherwise the device keeps its previous date.
				if (jsonResult.getLong("registerDate") != null) {
					PortalEnv.getInstance().getDevice().setRegisterDate(new Date(jsonResult.getLong("registerDate")));// 注册日期
				}
				PortalEnv.getInstance().setBackgroundUrl(jsonResult.getString("background"));

				PortalEnv.getInstance().setSupportContent(jsonResult.getString("supportContent"));// 客服联系方式
				PortalEnv.getInstance().setSupportTitle(jsonResult.getString("supportTitle"));// 客服联系方式
				commonLogin(userId, context, jsonResult);
				// sid is removed only after commonLogin has read it, so the persisted info holds
				// no session id.
				jsonResult.remove("sid");
				PreferenceHelper.setInfo(context, jsonResult.toJSONString());
			}

			@Override
			public void onError(AslpError exception) {
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					Throwable cause = exception.getCause();
					if (cause != null) {
						String name = cause.getClass().getName();
						String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
						if (name.equals("java.io.IOException")) {
							if (causeMessage.contains("was not verified")) {
								errorView.setText(R.string.msg_exception_host);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.ConnectException")) {
							if (causeMessage.contains("Connection refused")) {
								errorView.setText(R.string.msg_exception_reconnect);
							} else if (causeMessage.contains("connect failed")) {
								if (!NetWorkUtils.isNet(context)) {
									errorView.setText(R.string.msg_network_fail1);
								} else {
									errorView.setText(R.string.msg_network_fail);
								}
							} else if (causeMessage.contains("Connection timed out")) {
								errorView.setText(R.string.msg_exception_connecttimeout);
							} else {
								errorView.setText(R.string.msg_network_fail);
							}
						} else if (name.equals("java.net.UnknownHostException")) {
							errorView.setText(R.string.msg_exception_unknownhost);
						}else if(name.equals("java.net.SocketTimeoutException")){
							errorView.setText(R.string.msg_exception_connecttimeout);
						} else if (name.equals("javax.net.ssl.SSLHandshakeException")) {
							errorView.setText(R.string.msg_exception_ssl);
						} else if (name.contains("java.net.MalformedURLException")
								&& name.contains("java.io.FileNotFoundException")) {
							errorView.setText(R.string.msg_exception_url);
						} else {
							errorView.setText(R.string.msg_exception_url);
						}
					}
				}
			}

			@Override
			public void onFailer(int code, String failerMsg) {
				dismissProgressDialog();
				if (errorView != null) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(failerMsg);
				}
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取推荐应用
	public static void getRecommendApp(final Activity context, final HttpCallBack runnable) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		// osType 2 and deviceType 1 are fixed values here; the existing note marks 1 as phone.
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", 1); // 1手机
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileRecommendApp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable);
		 AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		 aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取应用分类
	public static void queryAppCategory(String appIds, final Activity context, final HttpCallBack runnable) {
		// Asks queryAppCategoryAslp for the categories of the given apps. appIds is passed through
		// as one string, in whatever separator format the caller built it.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("appIds", appIds);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/queryAppCategoryAslp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable);
		 AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		 aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取应用列表(排序、根据类型 手机或者平板 、应用ID、推荐用户的信息、搜索)
	public static void getAppList(final Activity context, final int order, final int type, final String NavId,
			final String searchKey, final HttpCallBack runnable) {
		// Fetches one page of the app list behind the applist loading text. order and type go
		// straight into params, while navId and key are added only when non-null.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("order", order);
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", type); // 1手机,2平板
		if (null != NavId) {
			jsonObject.put("navId", NavId);
		}
		if (null != searchKey) {
			try {
				// The search key is URL-encoded as UTF-8 before it goes into the JSON, so "mail
				// app" becomes "mail+app". Java always supports UTF-8, so the catch would only
				// drop the key.
				jsonObject.put("key", URLEncoder.encode(searchKey, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileListApp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable, MyApplication.getInstance().getString(R.string.portal_applist_loading));
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取应用列表(无刷新)
	public static void getAppListBackgtound(final Activity context, final int order, final int type, final String NavId,
			final String searchKey, AslpCallBack aslpCallBack) {
		// Same mobileListApp request as getAppList, but with a caller-supplied AslpCallBack and no
		// progress dialog, for refreshing a list silently.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("order", order);
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", type);
		if (null != NavId) {
			jsonObject.put("navId", NavId);
		}
		if (null != searchKey) {
			try {
				jsonObject.put("key", URLEncoder.encode(searchKey, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileListApp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	/**
	 * Context-based variant for callers without an Activity. It adds deviceTypeRestrict=true when
	 * the device reports itself as a tablet but asks for the type 1 list: a tablet asking for type
	 * 1 sends the flag, and asking for type 2 does not.
	 */
	public static void getAppList(final Context context,final int order, final int type, final String NavId,
								  final String searchKey, AslpCallBack aslpCallBack) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("order", order);
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", type);
		if (PortalEnv.getInstance().getDevice().isTable() && type == 1) {
			jsonObject.put("deviceTypeRestrict", true);
		}
		if (null != NavId) {
			jsonObject.put("navId", NavId);
		}
		if (null != searchKey) {
			try {
				jsonObject.put("key", URLEncoder.encode(searchKey, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileListApp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}



	// 获取策略列表
	public static void getPolicy(final Context context, final HttpCallBack runnable) {
		// Requests the policy list for this device, with the sid both inside params and as
		// authentication. The success override is empty, so this method itself stores nothing from
		// the reply.
		JSONObject jsonObject = new JSONObject();
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("deviceId", deviceId);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyList"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable) {

			@Override
			protected void onSuccess(JSONObject jsonResult) {
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取策略详情
	public static void getPolicyById(final Context context, final HttpCallBack runnable, String policyId) {
		// Fetches one policy by id. Unlike getPolicy, params hold no sid, only deviceId and
		// policyId; the session travels only in the authentication pair.
		JSONObject jsonObject = new JSONObject();
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("policyId", policyId);
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicy"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 接收远程命令
	public static void pushCommand(final Context context, String cmdId) {
		// Acknowledges a remote command by sending its cmdId to mobileCommandResponse. No
		// HttpCallBack is involved and onSuccess is empty, so the caller gets no result back.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cmdId", cmdId);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileCommandResponse"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {

			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 策略安装上报
	public static void postPolicyInstalled(final Context context, String policyId, Integer version) {
		// Reports that a policy version was installed on this device, with deviceId, policyId and
		// version; the reply is not used.
		JSONObject jsonObject = new JSONObject();
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("policyId", policyId);
		jsonObject.put("version", version);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyInstalled"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 策略卸载上报
	public static void postPolicyUnnstalled(final Context context, String policyId) {
		// Reports that a policy was removed, with deviceId and policyId only; the reply is not
		// used.
		JSONObject jsonObject = new JSONObject();
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("policyId", policyId);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobilePolicyUninstalled"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 获取H5应用分页
	@Deprecated
	public static void getWebAppList(Activity context, Integer navId, HttpCallBack runnable) {

	}
	
	// 应用卸载上报
	public static void appUninstalled(final Context context, String appId, String deviceId) {
		// Reports an uninstalled app. Here deviceId is passed in by the caller, whereas the policy
		// reports read it from PortalEnv.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("appId", appId);
		jsonObject.put("deviceId", deviceId);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUninstallApp"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 应用安装上报
	public static void appInstalled(final Context context, String appId, String deviceId, String version) {
		// Reports an installed app together with its version string; the reply is not used.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("appId", appId);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("version", version);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileAppInstalled"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 应用更新上报
	public static void appUpdated(final Context context, String appId, String deviceId, String version) {
		// Reports an app update with the new version string. The parameters match appInstalled;
		// only the aslp target differs.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("appId", appId);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("version", version);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileAppUpdated"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {
			
			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 应用使用上报
	public static void appUsed(final Context context, String appId, String deviceId, String version, AslpCallBack aslpCallBack) {
		// Reports app usage with the same fields as the install and update reports, but hands the
		// reply to the caller's own AslpCallBack.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("appId", appId);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("version", version);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileAppUsed"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 设备安全信息上报
	public static void deviceSecurityCheck(final Context context, String result, String errorMsg) {
		// Uploads the device security check result together with a fresh root check and the sid.
		// It is the only builder here that executes through AslpReLoginTask instead of
		// AslpAutoLoginTask; the reply is not used.
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("result", result);
		// Root status is evaluated when this report is sent, so it can differ from the value sent
		// at login.
		jsonObject.put("root", SecurityPolicy.isRoot(context));
		jsonObject.put("errorMsg", errorMsg);
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileDeviceSecurityCheck"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context) {

			@Override
			protected void onSuccess(JSONObject jsonResult) {

			}
		};
		AslpReLoginTask aslpAsyncTask = new AslpReLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 根据组织ID获取应用导航
	public static void getWebAppNavigation(Activity context, HttpCallBack runnable) {
		// Requests the web app navigation with fixed osType 2 and deviceType 2. authentication is
		// added before params here, which only changes their order in the URL.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", 2);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileWebAppNavigation"));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		postParams.add(new BasicNameValuePair("params", jsonObject.toJSONString()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable,
				MyApplication.getInstance().getString(R.string.portal_applist_loading));
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 手机反注册
	public static void mobileUnRegister(Activity context, HttpCallBack runnable) {
		// Unregisters this device by sending deviceId and sid, with the portal_app_cancel text
		// shown while the request runs. No local data is cleared by this method.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUnRegister"));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		postParams.add(new BasicNameValuePair("params", jsonObject.toJSONString()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable, 
				MyApplication.getInstance().getString(R.string.portal_app_cancel));
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	//标记消息为已读
	public static void readMessage(final Context context,String messageId,HttpCallBack runnable){
		// Marks a message as read through the notification service, which serves as both the
		// source app id and the aslp host; no loading text is shown.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("messageId", messageId);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/readMessage"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context, runnable);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());

	}

	//标记消息为已读 (无刷新)
	public static void readMessage(final Context context,String messageId,AslpCallBack callBack){
		// Same readMessage request, but the reply goes straight to the caller's AslpCallBack with
		// no progress wrapper.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("messageId", messageId);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/readMessage"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(callBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());

	}

	//获取消息详情
	public static void getMessage(final Context context,String messageId,HttpCallBack runnable){
		// Fetches one message's details by id through the notification service.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("messageId",messageId);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/getMessage"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new CallBackWithProgress(context,runnable);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());

	}

	//获取一页未读消息列表
	public static void getUnReadMessage(final Context context,String messageId,int start,int limit,AslpCallBack callBack){
		// Queries unread messages. start and limit are sent only for the first page, when
		// messageId is empty and start is 0; otherwise only messageId goes out. (null, 0, 20)
		// sends start 0 and limit 20, while ("m9", 20, 20) sends just messageId "m9".
		final JSONObject jsonObject = new JSONObject();
		if(TextUtils.isEmpty(messageId) && start==0){
			jsonObject.put("start",start);
			jsonObject.put("limit",limit);
		}
		jsonObject.put("messageId", messageId);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/queryUnreadMessage"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(callBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	//获取一页已经读过的消息消息列表
	public static void getReadedMessage(final Context context,String messageId,int start,int limit,AslpCallBack callBack){
		// Queries read messages. start and limit are sent whenever messageId is empty, and with a
		// messageId only when start is non-zero. (null, 0, 20) sends both, ("m9", 0, 20) sends
		// only messageId, and ("m9", 40, 20) sends all three.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("messageId", messageId);
		if(TextUtils.isEmpty(messageId)){
			jsonObject.put("start",start);
			jsonObject.put("limit",limit);
		}else{
			if(start!=0){
				jsonObject.put("start",start);
				jsonObject.put("limit",limit);
			}
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.notification"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.notification/queryReadedMessage"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(callBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}
	
	// 检测更新
	public static void checkUPdate(final Activity context, boolean showToast) {
		// Asks the helper service whether a newer portal build exists. If StringUtil.isNewVersion
		// accepts the reply's version, a dialog offers the update. Accepting downloads the APK to
		// the public Downloads folder, tracks progress in a notification, and opens the installer
		// when done. With no newer version a toast appears only when showToast is true, so
		// background checks stay silent.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("osType", 2);
		// deviceType is 1 unless the device reports itself as a tablet, in which case it is 2.
		jsonObject.put("deviceType", !PortalEnv.getInstance().getDevice().isTable() ? 1 : 2);
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.byod.helper"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.byod.helper/mobilePortalUpdate"));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		postParams.add(new BasicNameValuePair("params", jsonObject.toJSONString()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpCallBack aslpCallBack = new BackGroundAslpCallBack(context) {
			@Override
			public void onSuccess(String res) {
				JSONObject result = JSONObject.parseObject(res);
				// A reply that does not parse to an object, or one without "data", ends the check
				// with no dialog and no toast.
				if (result != null && result.containsKey("data")) {
					// 解析
					final UpdateInfo info = (UpdateInfo) result.getObject("data", UpdateInfo.class);
					// 获取版本名称
					PackageInfo packageInfo;
					PackageManager manager = context.getPackageManager();
					// If the package info lookup fails, the check ends here without a dialog.
					try {
						packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
						String versionName = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return;
					}
					if (StringUtil.isNewVersion(info.getVersion())) { // 有新版本
						// 提示用户是否更新
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.portal_app_update_tips);
						builder.setMessage(MyApplication.getInstance().getString(R.string.portal_app_zuixin1) +
								info.getVersion() + "\n" + info.getReleaseNotes());

						builder.setPositiveButton(R.string.portal_app_update_geng, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {// 更新
								// A download URL that verifyURL does not accept makes the positive
								// button do nothing.
								URL url = DownloadManager.verifyURL(info.getDownloadUrl());
								if (url != null) {
									// The APK is named from the current millisecond time plus
									// ".apk", so repeated updates get distinct files; no AppItem
									// is attached to this download.
									final Downloader downloader = DownloadManager.getInstance().createDownload(context,
											info.getDownloadUrl(), url,
											Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS,
											System.currentTimeMillis() + ".apk", 0L, null);
									// 通知栏下载进度
									final NotificationManager manager = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									// The notification uses a custom RemoteViews layout whose
									// progress bar, percentage and title are changed in place by
									// the handler below.
									NotificationCompat.Builder builder = NotificationHelper.newDefaultBuilder(context);
									final RemoteViews contentView = new RemoteViews(MyApplication.getInstance().getPackageName(),
											R.layout.notification_down);
									builder.setContent(contentView);
									builder.setProgress(100, R.id.progressBar, false);
									contentView.setTextViewText(R.id.progressText, "0%");
									contentView.setTextViewText(R.id.title,
											MyApplication.getInstance().getString(R.string.portal_app_update_genging)
													+ MyApplication.getInstance().getResources().getString(R.string.app_name));
									builder.setSmallIcon(R.drawable.ic_aws_logo);
									final Notification notification = builder.build();
									// The id is taken from the clock once, narrowed to int, and
									// reused for every notify call, so each update replaces the
									// same notification instead of adding new ones.
									final int id1 = (int) System.currentTimeMillis();
									manager.notify(id1, notification);
									// The Handler is built without a Looper argument, so it binds
									// to the thread running onClick, which is the UI thread.
									// Observer callbacks are forwarded to it, so the toast, the
									// activity start and the notification updates run there.
									final Handler handler = new Handler() {

										@Override
										public void handleMessage(Message msg) {
											Downloader downloader = (Downloader) msg.obj;
											// State 2 starts the installer and turns the
											// notification into a tappable entry that opens
											// InstallActivity with the same URI. State 4 shows the
											// error text, and state 0 moves the progress bar and
											// percentage; a progress of 42.7 shows as "42%". State
											// 1 changes nothing.
											if (downloader.getState() == 2) {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												Uri uri = UriUtils.getFileUri(context,
														new File(downloader.getOutputFolder() + downloader.getFileName()));
												// From API 24 the file is reached through the URI
												// from UriUtils.getFileUri, so the installer is
												// granted read and write access to it.
												if (Build.VERSION.SDK_INT >= 24) {
													intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
															| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
												}
												intent.setDataAndType(uri, "application/vnd.android.package-archive");
												context.startActivity(intent);
												notification.contentView.setViewVisibility(R.id.progressBar, View.GONE);
												notification.contentView.setViewVisibility(R.id.progressText, View.GONE);
												notification.contentView.setTextViewText(R.id.title, MyApplication.getInstance()
														.getString(R.string.portal_app_downloaded));
												Intent installIntent=new Intent(context,InstallActivity.class);
												installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												installIntent.setData(uri);
												// FLAG_CANCEL_CURRENT cancels any earlier
												// PendingIntent with this fixed request code, so the
												// notification carries the URI of the newest
												// download.
												PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.getInstance(), 1000002, installIntent, PendingIntent.FLAG_CANCEL_CURRENT);
												notification.contentIntent = pendingIntent;
												// FLAG_AUTO_CANCEL removes the notification once the
												// user taps it.
												notification.flags |= Notification.FLAG_AUTO_CANCEL;
												manager.notify(id1, notification);
											} else if (downloader.getState() == 4) {
												Toast.makeText(context, R.string.portal_app_err, Toast.LENGTH_LONG).show();
												notification.contentView.setViewVisibility(R.id.progressBar, View.GONE);
												notification.contentView.setViewVisibility(R.id.progressText, View.GONE);
												notification.contentView.setTextViewText(R.id.title,
														MyApplication.getInstance().getString(R.string.portal_app_err));
												notification.flags |= Notification.FLAG_AUTO_CANCEL;
												manager.notify(id1, notification);
											} else if (downloader.getState() == 0) {
												notification.contentView.setProgressBar(R.id.progressBar, 100,
														(int) downloader.getProgress(), false);
												notification.contentView.setTextViewText(R.id.progressText,
														(int) downloader.getProgress() + "%");
												manager.notify(id1, notification);
											} else if (downloader.getState() == 1) {

											}
										}
									};
									// The observer only forwards the downloader as msg.obj; all
									// state handling happens on the handler's thread.
									downloader.addObserver(new Observer() {// 下载状态监听

												@Override
												public void update(Observable observable, Object data) {
													Message msg = handler.obtainMessage();
													msg.obj = observable;
													handler.sendMessage(msg);
												}
											});
									// download() is called only after the observer is attached, so
									// state changes from the very start of the download reach the
									// handler.
									downloader.download(); // 下载
									Toast.makeText(context, R.string.portal_app_downing1, Toast.LENGTH_SHORT).show();
								}
							}
						});
						// Cancel only closes the dialog; nothing is downloaded.
						builder.setNegativeButton(R.string.mis_permission_dialog_go_cancel, null);
						// The dialog is shown only while the Activity is not finishing, since
						// showing a dialog on a closing window can fail.
						if (!context.isFinishing()) {
							builder.show();
						}
					} else {// 没有新版本
						if (showToast) {
							Toast.makeText(context, R.string.portal_app_zuixin, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	// 发送位置信息
	@SuppressWarnings("static-access")
	public static void sendLoacation(String deviceId, BDLocation location) {
		// Uploads the device position for the given deviceId, with coordinates turned into
		// strings, so a longitude of 12.5 is sent as "12.5". It runs on the application context,
		// so no Activity is needed, and every callback method is empty, so failures are dropped.
		StringBuilder url = new StringBuilder();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", 1);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("longitude", "" + location.getLongitude());
		jsonObject.put("latitude", "" + location.getLatitude());
		url.append(PreferenceHelper.getDomain(MyApplication.getInstance())).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUploadLocation"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			url.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		url.deleteCharAt(url.length() - 1);
		AslpCallBack aslpCallBack = new AslpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailer(int code, String failerMsg) {
				
			}
			
			@Override
			public void onError(AslpError error) {
				
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, MyApplication.getInstance());
		aslpAsyncTask.execute(url.toString());
	}
	
	/**
	 * Same upload for the other location type; the two overloads differ only in the parameter
	 * type, so any change to one applies to both.
	 */
	@SuppressWarnings("static-access")
	public static void sendLoacation(String deviceId, AMapLocation location) {
		StringBuilder url = new StringBuilder();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("osType", 2);
		jsonObject.put("deviceType", 1);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("longitude", "" + location.getLongitude());
		jsonObject.put("latitude", "" + location.getLatitude());
		url.append(PreferenceHelper.getDomain(MyApplication.getInstance())).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/mobileUploadLocation"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			url.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		url.deleteCharAt(url.length() - 1);
		AslpCallBack aslpCallBack = new AslpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailer(int code, String failerMsg) {
				
			}
			
			@Override
			public void onError(AslpError error) {
				
			}
		};
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, MyApplication.getInstance());
		aslpAsyncTask.execute(url.toString());
	}


	/**
	 * Builds the same login URL as register and returns the AslpResponse from
	 * SyncHttpRequest.syncRequest directly. No callback runs and nothing is stored, so any session
	 * or preference update from the response is left to the caller, for example through
	 * commonLogin.
	 */
	public static AslpResponse getSession(String domain, final String userId, final String pwd, Device device) {
		new HashMap<String, Object>();
		StringBuilder urlBuilder = new StringBuilder();
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String num = "";
		try {
			num = mTelephonyMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuilder.append(domain).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
		postParams.add(new BasicNameValuePair("userid", Uri.encode(userId)));
		postParams.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
		postParams.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
		postParams.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
		postParams.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
		String model =device.getDeviceModel();
		if(model.length() >32){
			model = model.substring(0, 31);
		}
		postParams.add(new BasicNameValuePair("deviceModel", model));
		postParams.add(new BasicNameValuePair("osName", device.getOsName()));
		if (num == null) {
			num = "";
		}
		postParams.add(new BasicNameValuePair("phoneNumber", num));
		postParams.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
		int lan =MultiLanguageUtil.getInstance().getLanguageLocaleType();
		String lang = "cn";
		if(lan==2){
			lang = "cn";
		}else if(lan== 1){
			lang = "en";
		}
		postParams.add(new BasicNameValuePair("lang", lang));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);

		return SyncHttpRequest.syncRequest(urlBuilder.toString());
	}
	
	// 获取二维码链接地址
	public static void getBarcodeUrl(Context context, AslpCallBack aslpCallBack) {
		// Asks the helper service for the QR code link, with the sid both in params and as
		// authentication; the result goes to the caller's callback.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "com.evvalio.apps.byod.helper"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://com.evvalio.apps.byod.helper/getBarCodeUrl"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	// 修改密码
	public static void changePwd(final Activity context, String oldPwd, String newPwd, HttpCallBack runnable) {
		// Changes the password. Both passwords are Uri.encoded before going into the JSON, so
		// "p&1" is sent as "p%261" and cannot break the query string. The encrypted password saved
		// at login is not touched here.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("oldPwd", Uri.encode(oldPwd));
		jsonObject.put("newPwd", Uri.encode(newPwd));
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/changePwd"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		// This constructor takes the string resource id directly instead of a resolved string.
		CallBackWithProgress aslpCallBack = new CallBackWithProgress(context, runnable, R.string.portal_back_loading);
		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(aslpCallBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}

	// 上传华为 token
	public static void uploadHuaweiToken(Context context, String token, AslpCallBack callBack) {
		// Sends this device's id and a push token to the uploadHuaweiToken target; the reply goes
		// to the caller's callback.
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", PortalEnv.getInstance().getDevice().getDeviceId());
		jsonObject.put("token", token);
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
		final List<NameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("cmd", "API_CALL_ASLP"));
		postParams.add(new BasicNameValuePair("sourceAppId", "_bpm.platform"));
		postParams.add(new BasicNameValuePair("aslp", "aslp://_bpm.platform/uploadHuaweiToken"));
		postParams.add(new BasicNameValuePair("params", jsonObject.toString()));
		postParams.add(new BasicNameValuePair("authentication", PortalEnv.getInstance().getSid()));
		for (NameValuePair pair : postParams) {
			urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);

		AslpAutoLoginTask aslpAsyncTask = new AslpAutoLoginTask(callBack, context);
		aslpAsyncTask.execute(urlBuilder.toString());
	}


	/**
	 * Copies a login reply into PortalEnv, PlatformInfo and PreferenceHelper. Nearly every
	 * optional key follows one rule: if present take the server value, if absent write a fixed
	 * default, so values from an earlier login never survive a reply that omits them. It then runs
	 * the security check, creates local app pages if needed, stores the tag set and applies the
	 * MDM flag. Callers must call it before removing sid from the reply.
	 */
	public static void commonLogin(String userId, final Context context, final JSONObject jsonResult){
		// The login time is taken once and copied to PlatformInfo, so both report the same moment.
		PortalEnv.getInstance().setLoginTime(System.currentTimeMillis());
		PlatformInfo.getInstance().setLoginTime(PortalEnv.getInstance().getLoginTime());
		// The whole reply is bound to User; userNumber and companyName are then copied explicitly,
		// with companyName going into company.
		User user = JSON.parseObject(jsonResult.toJSONString(), User.class);
		if(jsonResult.containsKey("userNumber")){
			user.setUserNumber(jsonResult.getString("userNumber"));
		}
		if (TextUtils.isEmpty(user.getUid())) {
			user.setUid(userId);
		}
		// The session id is read from the reply here, which is why the login paths remove sid from
		// jsonResult only after this method returns.
		PortalEnv.getInstance().setSid(jsonResult.getString("sid"));
		if(jsonResult.containsKey("companyName")){
			user.setCompany(jsonResult.getString("companyName"));
		}
		PortalEnv.getInstance().setUser(user);
		PortalEnv.getInstance().getDevice().setAssetType(jsonResult.getIntValue("assetType"));
		// registerDate applies only when the key exists with a non-null value; a key present with
		// null leaves the device's date unchanged.
		if (jsonResult.containsKey("registerDate")) {
			if (jsonResult.getLong("registerDate") == null) {

			} else {
				PortalEnv.getInstance().getDevice().setRegisterDate(new Date(jsonResult.getLong("registerDate")));// 注册日期
			}

		}
		PortalEnv.getInstance().setBackgroundUrl(jsonResult.getString("background"));
		PortalEnv.getInstance().setSupportContent(jsonResult.getString("supportContent"));// 客服联系方式
		PortalEnv.getInstance().setSupportTitle(jsonResult.getString("supportTitle"));// 客服联系方式


		// 融云IM
		if (jsonResult.containsKey("rongImAppKey")) {
			PortalEnv.getInstance().setRongImAppKey(jsonResult.getString("rongImAppKey"));
		} else {
			PortalEnv.getInstance().setRongImAppKey("");
		}
		//以下为Banner数据
		if (jsonResult.containsKey("bannerConfig")) {
			// A bannerConfig array is stored only when it has at least one entry. A present but
			// empty or null array keeps the previously stored config, while a missing key clears
			// it.
			JSONArray array = jsonResult.getJSONArray("bannerConfig");
			if (array != null) {
				if (array.size() > 0) {
					PortalEnv.getInstance().setBannerConfig(array.toJSONString());
				}
			}
		} else {
			PortalEnv.getInstance().setBannerConfig("");
		}
		if (jsonResult.containsKey("bannerUrl")) {

			PortalEnv.getInstance().setBannerUrl(jsonResult.getString("bannerUrl"));
		} else {
			PortalEnv.getInstance().setBannerUrl("");
		}

		//以下为音视频逻辑
		if (jsonResult.containsKey("enableVoice")) {
			PortalEnv.getInstance().setEnableVoice(jsonResult.getBoolean("enableVoice"));
		} else {
			PortalEnv.getInstance().setEnableVoice(false);
		}
		if (jsonResult.containsKey("enableVideo")) {
			PortalEnv.getInstance().setEnableVideo(jsonResult.getBoolean("enableVideo"));
		} else {
			PortalEnv.getInstance().setEnableVideo(false);
		}


		// enableHMS and the flags below go to persistent preferences rather than the in-memory
		// PortalEnv, so they remain after the app restarts.
		if (jsonResult.containsKey("enableHMS")) {
			PreferenceHelper.setEnableHMS(MyApplication.getInstance(), jsonResult.getBoolean("enableHMS"));
		} else {
			PreferenceHelper.setEnableHMS(MyApplication.getInstance(), false);
		}
		// allowUnregister is the one flag that defaults to true when the key is missing.
		if (jsonResult.containsKey("allowUnregister")) {
			PreferenceHelper.setAllowUnregister(MyApplication.getInstance(), jsonResult.getBoolean("allowUnregister"));
		} else {
			PreferenceHelper.setAllowUnregister(MyApplication.getInstance(), true);
		}

		if (jsonResult.containsKey("bannerLink")) {
			PortalEnv.getInstance().setBannerLink(jsonResult.getString("bannerLink"));
		} else {
			PortalEnv.getInstance().setBannerLink("");
		}

		// fileServer and naviServer fall back to empty strings when absent.
		if (jsonResult.containsKey("fileServer")) {
			PortalEnv.getInstance().setFileServer(jsonResult.getString("fileServer"));
		} else {
			PortalEnv.getInstance().setFileServer("");
		}
		if (jsonResult.containsKey("naviServer")) {
			PortalEnv.getInstance().setNaviServer(jsonResult.getString("naviServer"));
		} else {
			PortalEnv.getInstance().setNaviServer("");
		}
		if (jsonResult.containsKey("showPublicService")) {
			PortalEnv.getInstance().setShowPublicService(jsonResult.getBoolean("showPublicService"));
		} else {
			PortalEnv.getInstance().setShowPublicService(false);
		}

		// homeConfig is stored only if it holds a non-empty homeUrl. A homeConfig without one
		// leaves the old stored value, and only a missing key clears it.
		if (jsonResult.containsKey("homeConfig")) {
			JSONObject homeStr = jsonResult.getJSONObject("homeConfig");
			if (homeStr.containsKey("homeUrl")) {
				String homeUrl = homeStr.getString("homeUrl");
				if(!TextUtils.isEmpty(homeUrl)){

					PreferenceHelper.setHomeConfig(context, homeStr.toJSONString());
				}
			}
		} else {
			PreferenceHelper.setHomeConfig(context, "");
		}

		// startProcessUrl and categories are cleared to empty strings when absent; categories is
		// stored as its JSON text.
		if (jsonResult.containsKey("startProcessUrl")) {
			PreferenceHelper.setStartProcessUrl(context, jsonResult.getString("startProcessUrl"));
		} else {
			PreferenceHelper.setStartProcessUrl(context, "");
		}

		if (jsonResult.containsKey("categories")) {
			PreferenceHelper.setCategories(context, jsonResult.getJSONArray("categories").toJSONString());
		} else {
			PreferenceHelper.setCategories(context, "");
		}

		// If the server's latest publish time is newer than the stored one, the new-app alert flag
		// is raised before the new time is saved: stored 100 with 150 received raises it, 100
		// received does not. A missing key stores -1, so the next reply carrying any time of 0 or
		// more raises the alert.
		if (jsonResult.containsKey("latestAppPublishTime")) {
			long latestAppPublishTime = jsonResult.getLong("latestAppPublishTime");
			long latestPublishTime = PreferenceHelper.getLatestAppPublishTime(context);
			if (latestAppPublishTime > latestPublishTime) {
				PreferenceHelper.setCanNewAppAlert(context, true);
			}
			PreferenceHelper.setLatestAppPublishTime(context, latestAppPublishTime);

		} else {
			PreferenceHelper.setLatestAppPublishTime(context, -1L);
		}
		//水印
		if (jsonResult.containsKey("watermark")) {
			PreferenceHelper.setWatermark(context, jsonResult.getString("watermark"));
		} else {
			PreferenceHelper.setWatermark(context, "");
		}
		//水印颜色
		if (jsonResult.containsKey("watermarkColor")) {
			PreferenceHelper.setWaterColor(context, jsonResult.getString("watermarkColor"));
		} else {
			PreferenceHelper.setWaterColor(context, "");
		}
		if (jsonResult.containsKey("sysMessageShow")) {
			PreferenceHelper.setSysMessageShow(context, jsonResult.getString("sysMessageShow"));
		} else {
			// sysMessageShow and workTab default to "1", and homeIndex to 3.
			PreferenceHelper.setSysMessageShow(context, "1");
		}
		if (jsonResult.containsKey("workTab")) {
			PreferenceHelper.setWorktab(context, jsonResult.getString("workTab"));
		} else {
			PreferenceHelper.setWorktab(context, "1");
		}

		if (jsonResult.containsKey("homeIndex")) {
			PreferenceHelper.setHomeindex(context, jsonResult.getIntValue("homeIndex"));
		} else {
			PreferenceHelper.setHomeindex(context, 3);
		}

		if (jsonResult.containsKey("wpsAppKey")) {
			PreferenceHelper.setWpsAppKey(context, jsonResult.getString("wpsAppKey"));
		} else {
			PreferenceHelper.setWpsAppKey(context, "");
		}

		if (jsonResult.containsKey("mutipleOrg")) {
			String arrayStr = PreferenceHelper.getMutipleOrg(context);
			String newArrayStr = jsonResult.getJSONArray("mutipleOrg").toJSONString();
			if (!TextUtils.isEmpty(arrayStr)) {
				ArrayList<Org> orgArrayList = new ArrayList<>();
				if (!TextUtils.isEmpty(arrayStr)) {
					try {
						// A parse failure is logged and leaves that list empty, so a stored list
						// that cannot be read means nothing is carried over.
						orgArrayList.addAll(JSON.parseArray(arrayStr, Org.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ArrayList<Org> orgNewArrayList = new ArrayList<>();
				if (!TextUtils.isEmpty(newArrayStr)) {
					try {
						orgNewArrayList.addAll(JSON.parseArray(newArrayStr, Org.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 保留本地已有组织的应用信息
				for (Org model : orgNewArrayList) {
					for (Org modelOld : orgArrayList) {
						if (modelOld.getUrl().equals(model.getUrl())) {
							if(modelOld.getLocalApps() != null){
								model.setLocalApps(modelOld.getLocalApps());
							}
							if(modelOld.getCommonApps() != null){
								model.setCommonApps(modelOld.getCommonApps());
							}
							model.setLatestReadApplist(modelOld.getLatestReadApplist());

						}
					}

				}
				// The marker of the org whose url matches the current domain becomes the active
				// last-read value; the loop stops at the first match.
				for (Org model : orgNewArrayList) {
					if (PreferenceHelper.getDomain(context).equals(model.getUrl())) {
						PreferenceHelper.setLatestReadApplist(context, model.getLatestReadApplist());
						break;
					}
				}
				PreferenceHelper.setMutipleOrg(context, JSON.toJSONString(orgNewArrayList));
			} else {
				// With no stored list, the server array is saved as received.
				PreferenceHelper.setMutipleOrg(context, jsonResult.getJSONArray("mutipleOrg").toJSONString());
			}
		} else {
			PreferenceHelper.setMutipleOrg(context, "");
		}

		// forceFingerPwd and nfcEnabled default to false when absent.
		if (jsonResult.containsKey("forceFingerPwd")) {
			PreferenceHelper.setForceFingerPwd(context, jsonResult.getBoolean("forceFingerPwd"));
		} else {
			PreferenceHelper.setForceFingerPwd(context, false);
		}

		//NFC功能是否开启
		if (jsonResult.containsKey("nfcEnabled")) {
			PreferenceHelper.setNFC(context, jsonResult.getBoolean("nfcEnabled"));
		} else {
			PreferenceHelper.setNFC(context, false);
		}

		// The security check runs after every login setting above has been saved.
		SecurityPolicy.checkSecurity(context);
		// 本地应用的初始化
		if (LocalAppManager.getInstance().getLocalAppPages() == null) {
			LocalAppManager.getInstance().initLocalAppPages(MyApplication.getInstance());
		}
		// The tag set joins department ids, role ids and md5uid, and duplicates collapse because
		// it is a Set. Both id lists must be non-null, since addAll throws on null.
		Set<String> set = new HashSet<>();
		set.addAll(user.getDepartmentIds());
		set.addAll(user.getRoleIds());
		set.add(jsonResult.getString("md5uid"));
		PreferenceHelper.setJpushUser(context, set);

		final DevicePolicyManager policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
		// If MDM was off locally and the server turns it on, an MDM update is flagged, and the
		// policy is fetched at once when context is an Activity. The new value is then stored; if
		// it is off, the ReceiverAdmin device admin is removed. A reply without mdmEnabled changes
		// nothing here.
		if(jsonResult.containsKey("mdmEnabled")){
			if(!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())){//之前未开启mdm
				if(jsonResult.getBoolean("mdmEnabled")){//后台去开启Mdm
					PreferenceHelper.setMdmUpdate(context, true);
					//重新拉去配置
					if(context instanceof Activity){
						ConfigUpdateUtil.requestPolicy((Activity) context);
					}
				}
			}
			PreferenceHelper.setMdmEnabled(context, jsonResult.getBoolean("mdmEnabled"));
			if(!PreferenceHelper.isMdmEnabled(context)){
				PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
			}
		}
		
	}


	// 融云 IM 接口
	public static void getToken(Boolean forceRefresh, final Context context, com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		// Requests a messaging token from aslpHost. forceRefresh is sent only when non-null, so
		// null yields "{}". This is the first of the calls that use the tools AslpUtil, and every
		// call below repeats the same pattern of setting two listeners before the request.
		JSONObject object = new JSONObject();
		if(forceRefresh!=null){
			object.put("forceRefresh",forceRefresh);
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				// An empty sid keeps the current one in place, but commonConfig still runs with
				// whatever MDM value came back.
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable,context);
			}
		};
		// The listener is set on the shared AslpUtil before each request, so the sid and MDM
		// handling for this reply is the one defined here.
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					// Only non-empty cookie strings are saved as the web cookie; an empty update
					// keeps the stored cookie.
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		// The domain comes from PortalEnv.getDomain with the given context; the later overloads
		// use the application context instead.
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(context),appId,aslpHost + "getToken",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Looks up one group through aslpHost, resolving the domain with the given context; the
	 * overload without a context further down sends the same request through the application
	 * context.
	 */
	public static void queryGroupInfo(final Context context,String groupId,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable,context);
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(context),appId,aslpHost + "queryGroupInfo",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Lists the current user's groups; params is an empty string because the call needs nothing
	 * beyond the session.
	 */
	public static void queryMyGroup(com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable,MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "queryMyGroup","",PortalEnv.getInstance().getSid(), callBack);
	}

	// 融云 IM 接口 (公众号相关)

	public static void getPublicService(Context context, com.evvalio.apps.tools.aslp.AslpCallBack callBack){

		// Fetches the public service list from publicAslpHost with empty params. The context
		// argument is not read; the application context supplies the domain and applies MDM
		// changes.
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable,MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),publicId,publicAslpHost + "getPublicService","",PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Searches open public services. keyword is added only when non-empty, and pageStart and
	 * pageCount only when 0 or greater, so -1 leaves a field out; (0, 20, null) sends
	 * {"pageStart":0,"pageCount":20}.
	 */
	public static void getOpenPublicService(Context context,int pageStart,int pageCount,String keyword, com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable,MyApplication.getInstance());
			}
		};
		JSONObject object = new JSONObject();
		if(!TextUtils.isEmpty(keyword)){
			object.put("keyword", Uri.encode(keyword, "utf-8"));
		}
		if(pageStart >=0){
			object.put("pageStart",pageStart);
		}
		if(pageCount >=0){
			object.put("pageCount",pageCount);
		}
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if (!TextUtils.isEmpty(coockies)) {
					PreferenceHelper.setWebCookie(MyApplication.getInstance(), coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(), PortalEnv.getInstance().getDomain(MyApplication.getInstance()), publicId, publicAslpHost + "getOpenPublicService", object.toString(),PortalEnv.getInstance().getSid(), callBack);
	}


	// 融云 IM 接口 (群相关)

	public static void createGroup(String groupName,String groupIconUri, String groupUser, com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		// Creates a group. groupName is URL-encoded as UTF-8, so "Team A" becomes "Team+A", and
		// groupUser is sent as given. An icon, when given, is read from its file and
		// Base64-encoded in URL-safe form without line breaks; if reading fails the method returns
		// before any request, so the callback is never called.
		JSONObject object = new JSONObject();
		if (!TextUtils.isEmpty(groupName)) {
			try {
				object.put("groupName", URLEncoder.encode(groupName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		object.put("groupUser",groupUser);
		if (!TextUtils.isEmpty(groupIconUri)) {
			// new File(URI) accepts only absolute file: URIs and throws IllegalArgumentException
			// for anything else; a path that does not exist or is a directory simply leaves the
			// icon out.
			File file = new File(URI.create(groupIconUri));
			if (file.exists() && file.isFile()) {
				try {
					object.put("groupIcon", Base64.encodeToString(IOUtils.toByteArray(new FileInputStream(file)), Base64.URL_SAFE | Base64.NO_WRAP));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(), PortalEnv.getInstance().getDomain(MyApplication.getInstance()), appId, aslpHost + "createGroup", object.toJSONString(), PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Same queryGroupInfo request as the context overload, with the domain resolved through the
	 * application context.
	 */
	public static void queryGroupInfo(String groupId,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "queryGroupInfo",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
    /**
     * Deletes a group by id through aslpHost.
     */
    public static void deleteGroup(String groupId,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "deleteGroup",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Adds members to a group. groupUser is percent-encoded with Uri.encode here, whereas
	 * createGroup sends it as given.
	 */
	public static void addMemberToGroup(String groupId,String groupUser,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		object.put("groupUser",Uri.encode(groupUser));
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "addMemberToGroup",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Removes members from a group, with groupUser percent-encoded as in addMemberToGroup.
	 */
	public static void removeMemberFromGroup(String groupId,String groupUser,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		object.put("groupUser",Uri.encode(groupUser));
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "removeMemberFromGroup",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Updates group fields. Name and description are added only when non-empty and are URL-encoded
	 * as UTF-8. The icon is added only when groupIcon is non-null and points at an existing file,
	 * which is read and Base64-encoded as in createGroup; a read failure returns without sending
	 * anything.
	 */
	public static void updateGroup(String groupId, String groupName,String groupIcon,String groupDesc,Boolean stopNotify,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		if (!TextUtils.isEmpty(groupName)) {
			try {
				object.put("groupName", URLEncoder.encode(groupName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(groupIcon != null){
			// A non-null groupIcon must be an absolute file: URI, since new File(URI) rejects any
			// other form.
			File file = new File(URI.create(groupIcon));
			if (file.exists() && file.isFile()) {
				try {
					object.put("groupIcon", Base64.encodeToString(IOUtils.toByteArray(new FileInputStream(file)), Base64.URL_SAFE | Base64.NO_WRAP));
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
				// groupDesc is URL-encoded the same way as groupName, so spaces are sent as '+'.
				object.put("groupDesc", URLEncoder.encode(groupDesc, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "updateGroup",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Looks up several groups at once; groupIds is passed as one string in the caller's format.
	 */
	public static void batchQueryGroupInfo(String groupIds,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupIds",groupIds);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "batchQueryGroupInfo",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Looks up several users through the directory service; the ids are sent under the key "uid".
	 */
	public static void batchQueryUserInfo(String uids,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("uid",uids);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),entaddressAppId,entaddressAslpHost + "batchQueryUserInfo",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Looks up public services by an id list, sent under the key "ids".
	 */
	public static void getPublicServiceByIds(String pss,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("ids",pss);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),publicId,publicAslpHost + "getPublicServiceByIds",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Looks up the public service tied to the given mcId.
	 */
	public static void getPublicServiceByMcId(String mcId,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("mcId",mcId);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),publicId,publicAslpHost + "getPublicServiceByMcId",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	// 代办委托

	public static void getDelegateList(com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		// Lists delegations from the workbench service, sending an empty JSON object "{}" as
		// params.
		JSONObject object = new JSONObject();
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),workbenchId,workbenchAslpHost + "DelegateListASLP",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	/**
	 * Creates a delegation. beginTime and endTime are sent as the longs given, and the reason is
	 * percent-encoded with Uri.encode.
	 */
	public static void delegateCreateASLP(String delegateUser, long beginTime, long endTime, String delegateReason, com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("delegateUser",delegateUser);
		object.put("beginTime",beginTime);
		object.put("endTime",endTime);
		object.put("delegateReason",Uri.encode(delegateReason));
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),workbenchId,workbenchAslpHost + "DelegateCreateASLP",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Updates a delegation. delegateUser is sent only when non-empty and endTime only when above
	 * 0, so passing 0 leaves endTime out of the request.
	 */
	public static void delegateUpdateASLP(String id,String delegateUser,long endTime,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("id",id);
		if(!TextUtils.isEmpty(delegateUser)){
			object.put("delegateUser",delegateUser);
		}
		if(endTime>0){
			object.put("endTime",endTime);
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),workbenchId,workbenchAslpHost + "DelegateUpdateASLP",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Deletes a delegation by its id.
	 */
	public static void delegateDeleteASLP(String id,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("id",id);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),workbenchId,workbenchAslpHost + "DelegateDeleteASLP",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}


	//  免打扰 ASLP
	public static void setGroupNotify(String groupId,Boolean stopNotify,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		// Sets the group's do-not-disturb state; stopNotify is sent only when non-null, so null
		// sends just the groupId.
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		if(stopNotify!=null){
			object.put("stopNotify",stopNotify);
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "setGroupNotify",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}
	/**
	 * Pins or unpins a group; top is left out when null.
	 */
	public static void setGroupTop(String groupId,Boolean top,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject object = new JSONObject();
		object.put("groupId",groupId);
		if(top!=null){
			object.put("top",top);
		}
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				commonConfig(mdmEnable, MyApplication.getInstance());
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(MyApplication.getInstance(),PortalEnv.getInstance().getDomain(MyApplication.getInstance()),appId,aslpHost + "setGroupTop",object.toJSONString(),PortalEnv.getInstance().getSid(), callBack);
	}

	///公共的
	public static void commonConfig(String mdmEnable,Context mContext){
		// Applies the MDM flag reported through the sid listeners. Only the exact strings "true"
		// and "false" act; null, empty or anything else, such as "TRUE", changes nothing. "true"
		// flags an MDM update if MDM was previously off and then enables it; "false" disables it
		// and removes the ReceiverAdmin device admin.
		if(!TextUtils.isEmpty(mdmEnable)){
			if(mdmEnable.equals("true")){
				if(!PreferenceHelper.isMdmEnabled(mContext)){
					PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);

				}
				// The update flag is set before the enabled flag, because the check reads the old
				// value to detect an off-to-on change.
				PreferenceHelper.setMdmEnabled(mContext, true);
			}else if(mdmEnable.equals("false")){
				PreferenceHelper.setMdmEnabled(mContext, false);
				// The flag is read back right after being set to false, so the admin removal
				// follows whenever that write took effect.
				if(!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())){
					DevicePolicyManager policyManager = (DevicePolicyManager) MyApplication.getInstance()
							.getSystemService(Context.DEVICE_POLICY_SERVICE);
					ComponentName componentName = new ComponentName(MyApplication.getInstance(), ReceiverAdmin.class);
					PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
				}
			}
		}
	}

	/**
	 * 删除消息
	 * @param context
	 * @param messageId
	 * @param callBack
	 */
	public static void deleteMessage(final Context context,String messageId,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		// Deletes a message through the notification service constants. Its sid listener only
		// stores the sid and does not call commonConfig, and the whole params JSON is
		// percent-encoded before sending, unlike the group calls.
		JSONObject object = new JSONObject();
		object.put("messageId",messageId);
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		// The context passed in is used for the request and the domain, not the application
		// context.
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context),mesAppId,mesAslpHost + "deleteMessage", Uri.encode(object.toString()), PortalEnv.getInstance().getSid(), callBack);

	}


	/**
	 * Sends an NFC tag id and its content to a form service named inline rather than through a
	 * constant. The content is percent-encoded, then the whole JSON holding it is encoded again,
	 * so a space becomes "%20" and then "%2520". The sid listener here does not apply MDM flags.
	 */
	public static void handleNFC(String nfcId,String content,final Activity context,com.evvalio.apps.tools.aslp.AslpCallBack callBack){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", PortalEnv.getInstance().getSid());
		jsonObject.put("nfcId", nfcId);
		jsonObject.put("nfcContent", Uri.encode(content));
		AslpSidUpdateListener listener = new AslpSidUpdateListener() {
			@Override
			public void onUpdate(String sid,String mdmEnable) {
				if(!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setAslpSidUpdateListener(listener);
		AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
			@Override
			public void onUpdate(String coockies) {
				if(!TextUtils.isEmpty(coockies)){
					PreferenceHelper.setWebCookie(MyApplication.getInstance(),coockies);
				}
			}
		};
		com.evvalio.apps.tools.aslp.AslpUtil.setCookieListener(cookieUpdateListener);
		// The sid is sent both inside the params JSON and as the separate sid argument.
		com.evvalio.apps.tools.aslp.AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context),"com.evvalio.apps.formui.nfc","aslp://com.evvalio.apps.formui.nfc/handleNFC", Uri.encode(jsonObject.toString()), PortalEnv.getInstance().getSid(), callBack);
	}

}

/*
 * Records a browsing-history entry for one uniqueId by sending the current session id and that id
 * as JSON to the settingHistoryRecords ASLP endpoint of the entaddress app. Before the request it
 * registers two listeners through static AslpUtil setters. One stores a refreshed session id and
 * applies the server's MDM flag, and the other saves a refreshed web cookie. The success body is
 * ignored. Failures and errors become short toasts, chosen from the failure text or from the class
 * and message of the underlying exception.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCommon {

	/**
	 * 浏览存储（历史统计）
	 * 
	 * @param context
	 * @param uniqueId
	 */
	public static void historyRecord(final Context context,String uniqueId) {

		// This is Android's org.json: putting a null value removes the key, so a null sid leaves
		// "sid" out of the body rather than sending null.
		JSONObject json = new JSONObject();

		try {
			json.put("sid", PortalEnv.getInstance().getSid());
			json.put("uniqueId", uniqueId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener is installed through a static setter, so it replaces any listener an
		// earlier request set. It is registered before requestAslp so it is already in place when
		// this request's response arrives.
		AslpSidUpdateListener asl = new AslpSidUpdateListener() {

			@Override
			public void onUpdate(String sid, String mdmEnable) {
				// A null or empty sid means no update, and the stored sid is kept.
				if (!TextUtils.isEmpty(sid)) {
					PortalEnv.getInstance().setSid(sid);
				}
				if (!TextUtils.isEmpty(mdmEnable)) {
					// Only the exact strings "true" and "false" change state; any other non-empty
					// value is ignored.
					if (mdmEnable.equals("true")) {
						// The MDM-update flag is raised only on a change from disabled to enabled,
						// so repeated "true" responses do not raise it again.
						if (!PreferenceHelper.isMdmEnabled(context)) {
							PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
						}
						PreferenceHelper.setMdmEnabled(context, true);

					} else if (mdmEnable.equals("false")) {
						PreferenceHelper.setMdmEnabled(context,
								false);
						// The flag is read back through the application context after storing
						// false; when it reads disabled, this app's ReceiverAdmin component is
						// removed as an active device admin.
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
				// A null or empty cookie is ignored and the stored cookie is kept.
				if (!TextUtils.isEmpty(arg0)) {
					PreferenceHelper.setWebCookie(MyApplication.getInstance(), arg0);
				}
			}
		};
		AslpUtil.setCookieListener(cookieListener);
		// The sid goes both inside the JSON body and as the separate session argument, and the
		// domain is resolved from the caller's context.
		AslpUtil.requestAslp(context, PortalEnv.getInstance().getDomain(context), "com.evvalio.apps.entaddress",
				"aslp://com.evvalio.apps.entaddress/settingHistoryRecords", json.toString(),
				PortalEnv.getInstance().getSid(), new AslpCallBack() {

					@Override
					public void onUpdateLoadProgressChanged(int arg0) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailer(int arg0, String msg) {
						// A failure shows the server's own text; a null or empty text shows
						// nothing.
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(AslpError error) {
						// Errors are triaged by the exact class name of the cause, so subclasses
						// do not match their parent's branch. For example, a
						// javax.net.ssl.SSLException cause is not "java.io.IOException" and ends
						// in the final msg_exception_url branch.
						Throwable t = error.getCause();

						if (t != null) {
							String throwback = t.getClass().getName();
							String message = t.getMessage() != null ? t.getMessage() : "";

							/*****************
							 * io异常 *******
							 *****************/
							if (throwback.equals("java.io.IOException")) {
								// getMessage() may return null, so an empty message is checked instead;
								// the same holds for the ConnectException branches below.
								if (message.contains("was not verified")) {
									// An IOException whose message contains "was not verified"
									// gets the host message; any other IOException gets the
									// generic network failure.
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
								if (message.contains("Connection refused")) {
									Toast.makeText(context, context.getString(R.string.msg_exception_reconnect),
											Toast.LENGTH_SHORT).show();
								} else if (message.contains("connect failed")) {
									// For "connect failed" the text depends on NetWorkUtils.isNet,
									// which separates a device with no network from a server that
									// cannot be reached.
									if (!NetWorkUtils.isNet(context)) {
										Toast.makeText(context,
												context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(context,
												context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT)
												.show();
									}
								} else if (message.contains("Connection timed out")) {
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
							// With no cause, the AslpError's own message is shown directly.
							Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					// The success body is not read, so nothing is stored locally when the record
					// succeeds.
					@Override
					public void onSuccess(String arg0) {

					}

					@Override
					public void onCancelled() {

					}

				});
	}
}

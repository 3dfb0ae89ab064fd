/*
 * Runs the device security check: whether an active device admin finds the screen password
 * sufficient, whether the stored policies permit root, and whether a su shell can be started.
 * checkSecurity combines these into a JSON result for the caller and reports a comma-separated
 * list of failure codes through PortalApi.
 */
package com.evvalio.byod.portal.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataOutputStream;

public class SecurityPolicy {

	/**
	 * 安全检查
	 */
	public static JSONObject checkSecurity(Context context) {
		JSONObject result = new JSONObject();

		// Failure codes are appended in order, 3 for password, then 1 for root; when both fail,
		// reason is "3,1" and msg is "error", and when none fail, reason is empty and msg stays
		// "ok".
		String reason = "";
		String msg = "ok";

		if (!checkPassword(context)) {
			if (reason.length() > 0) {
				reason += ",";
			}

			reason += 3;
			result.put("checkPassword", "fail");

		} else {

			result.put("checkPassword", "success");
		}

		boolean rootable = checkRootable(context);

		if(rootable)
			result.put("rootable", "allow");
		else
			result.put("rootable", "refuse");


		// Root only counts as a failure when the policies do not allow it; a rooted device with
		// rootable true reports checkRoot success.
		if (isRoot(context) && !rootable) {
			if (reason.length() > 0) {
				reason += ",";
			}

			reason += 1;
			result.put("checkRoot", "fail");

		} else {

			result.put("checkRoot", "success");
		}

		if (reason.length() > 0) {
			msg = "error";
		}

		PortalApi.reportDeviceSecurityCheck(context, msg, reason);
		return result;
	}

	/**
	 * Returns 0 if the setting cannot be read.
	 */
	private static int getScreenOffTime(Context context) {
		int screenOffTime = 0;
		try {
			screenOffTime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {

		}
		return screenOffTime;
	}

	private void setScreenOffTime(Context context, int timeout) {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no policies are stored, true for an empty list, and false as soon as any
	 * policy disallows root.
	 */
	public static boolean checkRootable(Context context) {

		String json = PreferenceHelper.getPolicies(context);
		if (null != json) {

			JSONArray array = JSONArray.parseArray(json);
			for (int i = 0; i < array.size(); i++) {

				JSONObject obj = array.getJSONObject(i);
				Policy policy = Policy.fromJSON(obj);

				if (!policy.isAllowRoot())
					return false;
			}

			return true;

		} else
			return false;
	}

	/**
	 *
	 * 检测是否设置了密码
	 */
	public static boolean checkPassword(Context context) {
		DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);

		boolean isAdminActive = policyManager.isAdminActive(componentName);

		// Without an active admin the password is not checked, so the check passes.
		if (isAdminActive) {

			return policyManager.isActivePasswordSufficient();
		} else {

			return true;
		}
	}

	/**
	 *
	 * 检测是否root
	 */
	public static boolean isRoot(Context context) {
		String apkRoot = "id";

		Process process = null;
		DataOutputStream os = null;
		try {
			// Treats the device as rooted when a su process can be started and fed "id" and
			// "exit"; any exception, such as su not being found, gives false.
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(apkRoot + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;

		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {

			}
		}

		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

}

package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.common.util.WpsUtils;
import com.evvalio.byod.portal.util.PreferenceHelper;

/**
 * Helpers of the office service client: the options for opening or creating a document through
 * the office service, and the document kind by file name.
 */
public class WpsUtil {

	/**
	 * Opens for editing, names this app (the office app checks the package) and its agent
	 * service, leaves no trace in the office app's recent files, and sends the serial number when
	 * a WPS key is stored.
	 */
	public static Bundle getOpenFileBundle(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("OpenMode", "EditMode");
		bundle.putBoolean("SendSaveBroad", true);
		bundle.putBoolean("SendCloseBroad", true);
		bundle.putString("ThirdPackage", context.getPackageName());
		bundle.putString("agentClassName", AgentService.class.getName());
		bundle.putBoolean("ClearTrace", true);
		bundle.putBoolean("AutoPlay", false);
		if (!TextUtils.isEmpty(PreferenceHelper.getWpsAppKey(context))) {
			bundle.putString("SerialNumberOther", PreferenceHelper.getWpsAppKey(context));
		}
		return bundle;
	}

	public static boolean isPptFile(String filePath) {
		return WpsUtils.isPptFile(filePath);
	}

	public static boolean isExcelFile(String filePath) {
		return WpsUtils.isExcelFile(filePath);
	}

	public static boolean isPDFFile(String filePath) {
		return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".pdf");
	}
}

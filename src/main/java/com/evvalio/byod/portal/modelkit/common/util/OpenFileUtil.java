/*
 * Opens a downloaded local file in another app with an ACTION_VIEW intent whose MIME type is
 * looked up from the file's extension in FileType.MIME_MapTable. Both entry points share
 * getFileIntentType and differ only in how they report a missing file or a missing handler: one
 * shows a toast, the other sends an error result back to an IWebview. Image types go to
 * PhotoViewActivity instead of an external viewer.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.setting.PhotoViewActivity;
import com.evvalio.byod.portal.util.UriUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.ArrayList;

public class OpenFileUtil {

	private static ArrayList<String> openHistory = new ArrayList<String>(); // 文件打开历史
	private static ArrayList<String> openHistorySimpleDecodeFile = new ArrayList<String>();

	/**
	 * 打开文档
	 */
	public static void openDownloadFile(Context context, String path) {
		File disFile = new File(path);
			// isFile is false for a missing path or a directory, and both take the "deleted"
			// branch.
			if (disFile != null && disFile.isFile()){
				try {
					Intent intent = getFileIntentType(disFile);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {  
					ToastUtil.showToast(context, R.string.portal_openfile_err);
				}
			}else{
				ToastUtil.showToast(context, R.string.portal_openfile_del);
			}
	}


	/**
	 * Reports failures to the web page through a JS error callback instead of a toast.
	 */
	public static void openHbuliderDownloadFile(Context context, String path,String CallBackID,IWebview pWebview){
		File disFile = new File(path);
			if (disFile != null && disFile.isFile()){
				try {
					Intent intent = getFileIntentType(disFile);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// The message strings come from the application instance, because here the
					// error goes to the page rather than to a toast.
					JSUtil.execCallback(pWebview, CallBackID, MyApplication.getInstance().getString(R.string.portal_openfile_err), JSUtil.ERROR, false);

				}
			}else{
				JSUtil.execCallback(pWebview, CallBackID, MyApplication.getInstance().getString(R.string.portal_openfile_del), JSUtil.ERROR, false);
			}
	}

	/**
	 * 根据文件的MIME类型构建打开该文件的Intent，图片交给PhotoViewActivity显示。
	 */
	public static Intent getFileIntentType(File file) {
		Intent intent = new Intent();
		// NEW_TASK lets the intent start from a non-Activity context such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(file);
		intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), file), type);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Grants the receiving app read access to the URI returned by UriUtils.getFileUri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		if (type.contains("image")){
			String filePath = file.getAbsolutePath();
			intent.setClass(MyApplication.getInstance(), PhotoViewActivity.class);
			intent.setData(Uri.parse("file://" + filePath));
			return intent;
		}
		return intent;
	}
	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * @param file
	 */
	public static String getMIMEType(File file) {
		String type = "*/*";
		String fName = file.getName();
		// 取得扩展名
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		// Keeps the dot and lowercases the extension, so "Report.PDF" yields ".pdf", which is
		// compared with the first column of the table.
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
			if (end == "")
				return type;
			// 在MIME和文件类型的匹配表中找到对应的MIME类型
			for (int i = 0; i < FileType.MIME_MapTable.length; i++) {
				if (end.equals(FileType.MIME_MapTable[i][0]))
					type = FileType.MIME_MapTable[i][1];
			}
		return type;
	}
	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * @param filename
	 */
	public static String getMIMEType(String filename) {
		String result = null;
		String type = null;
		// 取得扩展名
		int dotIndex = filename.lastIndexOf(".");
		if (dotIndex < 0) {
			return result;
		}
		String end = filename.substring(dotIndex, filename.length()).toLowerCase();
			if (end == "")
				return result;
			// 在MIME和文件类型的匹配表中找到对应的MIME类型
			for (int i = 0; i < FileType.MIME_MapTable.length; i++) {
				if (end.equals(FileType.MIME_MapTable[i][0])) {
					type = FileType.MIME_MapTable[i][1];
					// Stops at the first matching row.
					break;
				}
			}
		return type;
	}
}

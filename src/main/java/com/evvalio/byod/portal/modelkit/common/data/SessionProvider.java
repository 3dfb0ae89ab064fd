/*
 * Answers cross-process call() requests by fetching a portal session for the calling app and
 * returning it in a Bundle. call maps the caller's uid to package names and lets isKnownPackage
 * check them against LocalAppManager's session apps. For a match, it requests a session using the
 * stored domain, UID and decrypted password, then returns the result text, response code and any
 * saved web cookie.
 */
package com.evvalio.byod.portal.modelkit.common.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.apps.tools.aslp.AslpResponse;
import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

public class SessionProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Log.i("CJT", "Bundle call");
		Bundle bun = null;
		Context context = getContext();
		// This is the uid of the remote process making the IPC call, and a shared uid can map to
		// several package names.
		int uid = Binder.getCallingUid();
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		// The pages are set up before isKnownPackage queries the same LocalAppManager instance.
		LocalAppManager.getInstance().initLocalAppPages(context);
		if (packages != null) {
			if (isKnownPackage(packages)) {
				// The stored password is decrypted with a key made from the MD5 of the device id.
				AslpResponse result = RequestHelper.getSession(PreferenceHelper.getDomain(context), PreferenceHelper.getUID(context),
						Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()),
								PreferenceHelper.getPasswordEncrypt(context)), PortalEnv.getInstance().getDevice());
				// The caller's own extras are reused, so the reply keeps their keys and adds
				// result, code and cookie.
				if (extras != null) {
					bun = extras;
				} else {
					bun = new Bundle();
				}
				bun.putString("result", result.getResult());
				bun.putInt("code", result.getResponseCode());
				String cookies = PreferenceHelper.getWebCookie(context);
				if (!TextUtils.isEmpty(cookies)) {
					bun.putString("cookie", cookies);
				}
			}
		}
		// This stays null when the uid has no packages or none of them is a session app.
		return bun;
	}

	/**
	 * Null names are skipped, the first session app found returns true, and an empty array gives
	 * false.
	 */
	private boolean isKnownPackage(String[] packages) {
		for (String pName : packages) {
			if (pName == null) {
				continue;
			}
			if (LocalAppManager.getInstance().isSessionApp(getContext(), pName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The query, getType, insert, delete and update methods return only null or 0, so data leaves
	 * this provider through call alone.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

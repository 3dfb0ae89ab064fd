package com.evvalio.byod.portal.modelkit.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;

/**
 * Calls, text messages and the hint shown when a permission was refused.
 */
public class PermissionHintUtil {

    private static final int REQUEST_CALL_PHONE = 4090;

    /**
     * Calls the number. With the call permission the call starts at once; without it the dialer
     * opens with the number filled in, and an activity asks for the permission for next time.
     */
    public static void requestPerssion(String phoneNumber, Context context) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Uri uri = Uri.parse("tel:" + phoneNumber.trim());
        Intent intent;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL, uri);
        } else {
            intent = new Intent(Intent.ACTION_DIAL, uri);
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        }
        start(context, intent);
    }

    /**
     * Opens the text message composer for the number with the body filled in.
     */
    public static void requestSmsPerssion(String phoneNumber, String body, Activity activity) {
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.trim()));
        intent.putExtra("sms_body", body == null ? "" : body);
        start(activity, intent);
    }

    /**
     * Tells why a refused permission is needed, offering to open the app's settings page.
     */
    public static void showPermissionRationaleNone(final Activity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mis_permission_dialog_title1)
                .setMessage(messageRes)
                .setPositiveButton(R.string.mis_permission_dialog_go1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        start(activity, intent);
                    }
                })
                .setNegativeButton(R.string.mis_permission_dialog_go_cancel1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

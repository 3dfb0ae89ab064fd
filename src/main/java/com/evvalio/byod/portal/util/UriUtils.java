package com.evvalio.byod.portal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class UriUtils {
    /**
     * 7.0内容提供者授权
     * 通过FileProvider创建一个content类型的Uri
     */
    public static Uri getFileUri(Context context, File file) {
        Uri fileUri = null;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".FileProvider",
                    file);
            //授予WPS写文件Uri的权限
            context.grantUriPermission("com.kingsoft.moffice_pro",
                    fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;

    }


    /**
     * 获取WPS可以读写的Uri
     */

    public static Uri getWpsFileUri(Context context, File file) {
        Uri fileUri = null;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            // Grants read and write to the external package, then write again, then write to this
            // app's own package name written as a literal.
            fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    file);
            //授予WPS读写文件的权限
            context.grantUriPermission("com.kingsoft.moffice_pro",
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.grantUriPermission("com.kingsoft.moffice_pro",
                    fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //授予本应用写的权限
            context.grantUriPermission("com.evvalio.byod.portal",
                    fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }

        // Logs the resulting Uri at error level on every call.
        Log.e("evvalio", fileUri.toString());
        return fileUri;
    }

    //忽略传入的文件，返回固定的uri
    public static Uri getFileUriFromFile(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        uri = Uri.parse("file:///storage/emulated/0/Android/data/com.evvalio.byod.portal/cache/tempDownload/com.evvalio.apps.h5home/白板加载中.txt");
        return uri;
    }

}

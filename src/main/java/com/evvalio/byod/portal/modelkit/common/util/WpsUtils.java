/*
 * Builds and launches ACTION_VIEW intents that open a local document in an external office app,
 * after checking that the app's package is installed. Three builders fill the same bundle of open
 * options: mode, broadcasts, revise mode and an optional serial key from preferences. They differ
 * in how the mode is chosen, which UriUtils helper makes the URI, and whether the file must exist.
 * openFile launches what getWpsIntent builds, and getMIMEType supplies its type. When the package
 * or the file is missing, a builder shows a toast and returns null.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.UriUtils;

import java.io.File;

public class WpsUtils {

    /**
     * 检查包是否存在
     */
    public static boolean checkPackage(Context context, String pkgName) {
        // A null or empty name returns false without asking PackageManager.
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException for an unknown package, which becomes false. The flag
            // widens the lookup to packages that were removed but whose data was kept.
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * iseidt true asks for edit mode with save and close broadcasts, while false asks for
     * read-only. Returns null, after a toast, if the package is absent or the file does not exist.
     * Otherwise the data is the UriUtils.getWpsFileUri URI, typed by getMIMEType.
     */
    public static Intent getWpsIntent(boolean iseidt, String filePath) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Set before the branch, so read-only opens also request the close broadcast.
        bundle.putBoolean("SendCloseBroad", true);
        if (iseidt) {
            bundle.putString("OpenMode", "EditMode");// 若只需阅读，该处设为"ReadOnly"
            bundle.putBoolean("SendSaveBroad", true);// 保存文档回调时，是否启用广播
            bundle.putBoolean("SendCloseBroad", true);// 关闭文档时，是否启用广播
            bundle.putBoolean("BackKeyDown", false);// 按返回键时，是否启用广播，为true时只回调广播且不退出应用
            bundle.putBoolean("HomeKeyDown", false);// 按HOME键时，是否启用广播且退出应用，为true时只回调广播或退出应用
        } else {
            bundle.putString("OpenMode", "ReadOnly");// 若能编辑，该处设为"EditMode"
        }
        // Sends this app's own package name.
        bundle.putString("ThirdPackage", MyApplication.getInstance().getPackageName());// 第三方应用的包名，用于对改应用合法性的验证

        bundle.putBoolean("ClearTrace", true);// 清除打开记录
        // 放映时是否自动播放
        bundle.putBoolean("AutoPlay", false);
        bundle.putBoolean("PagePlay", false);
        bundle.putInt("AutoPlayInternal", 300);
        // 是否显示修订模式
        bundle.putBoolean("ShowReviewingPaneRightDefault", true);
        // 进入wps时，是否开启修订模式
        bundle.putBoolean("EnterReviseMode", true);
        bundle.putBoolean("AT_QUICK_CLOSE_REVISEMODE", true);
        bundle.putBoolean("DisplayView", true);
        // 是否打开打印功能
        bundle.putBoolean("huawei_print_enable", true);

        // The serial key is added only when the stored preference is non-empty.
        if (!TextUtils.isEmpty(PreferenceHelper.getWpsAppKey(MyApplication.getInstance()))) {
            //有些商业版本，需要写上serialnumber
            bundle.putString("SerialNumberOther", PreferenceHelper.getWpsAppKey
                    (MyApplication.getInstance()));
        }
        intent.putExtras(bundle);
        // NEW_TASK is required because openFile starts the activity from the application context,
        // not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Context context = MyApplication.getInstance();

        if (checkPackage(context, "com.kingsoft.moffice_pro")) {
            // An explicit component, so this activity is launched directly and no chooser appears.
            intent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
            // A null filePath makes the File constructor throw NullPointerException.
            File file = new File(filePath);
            if (file != null && file.exists()) {
                Uri uri = UriUtils.getWpsFileUri(context, file);
                // From API 24 the intent carries read and write grant flags. The app also grants
                // the same rights to the target package directly, so it can open the file and
                // write it back.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    MyApplication.getInstance().grantUriPermission("com.kingsoft.moffice_pro", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.putExtras(bundle);
                // For example, "report.docx" gives "application/msword".
                String type = getMIMEType(file);
                Log.e("evvalio", type);
                intent.setDataAndType(uri, type);

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION);
                    MyApplication.getInstance().grantUriPermission("com.kingsoft.moffice_pro",
                            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                return intent;
            } else {
                // Shown from the application context, so no Activity is needed.
                Toast.makeText(context, R.string.wps_file_no,
                        Toast.LENGTH_SHORT).show();// 要打开的文件不存在
                return null;
            }
        } else {
            Toast.makeText(context, R.string.wps_uninstall,
                    Toast.LENGTH_SHORT).show();// 未安装office
            return null;
        }
    }

    /**
     * Returns true only when an intent was built and startActivity did not throw
     * ActivityNotFoundException. A null intent means the builder already showed its toast.
     */
    public static boolean openFile(boolean iseidt, String filePath) {
        Intent intent = getWpsIntent(iseidt, filePath);
        if (intent != null) {
            try {
                MyApplication.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文件类型
     */
    public static String getMIMEType(File file) {       //根据后缀名判断是哪种文件类型
        String type = "*";
        String fileName = file.getName();

		/* 获取文件的后缀名 */
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

        if (end.equals("mp3") || end.equals("aac") || end.equals("aac") || end.equals("amr") || end.equals("mpeg") || end.equals("mp4")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")) {
            type = "image";
        } else if (end.equals("doc") || end.equals("docx") || end.equals("pdf") || end.equals("txt")) {
            return "application/msword";
        }

        type += "/*";
        return type;
    }

    /**
     * Uses the same options as getWpsIntent and adds agentClassName. The URI comes from
     * UriUtils.getFileUri. This builder does not check that the file exists, sets no MIME type,
     * and only adds grant flags on API 24+ without calling grantUriPermission.
     */
    public static Intent getWpsAidlIntent(boolean iseidt, String filePath) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SendCloseBroad", true);
        if (iseidt) {
            bundle.putString("OpenMode", "EditMode");// 若只需阅读，该处设为"ReadOnly"
            bundle.putBoolean("SendSaveBroad", true);// 保存文档回调时，是否启用广播
            bundle.putBoolean("SendCloseBroad", true);// 关闭文档时，是否启用广播
            bundle.putBoolean("BackKeyDown", false);// 按返回键时，是否启用广播，为true时只回调广播且不退出应用
            bundle.putBoolean("HomeKeyDown", false);// 按HOME键时，是否启用广播且退出应用，为true时只回调广播或退出应用


        } else {
            bundle.putString("OpenMode", "ReadOnly");// 若能编辑，该处设为"EditMode"
        }
        bundle.putString("ThirdPackage", MyApplication.getInstance().getPackageName());// 第三方应用的包名，用于对该应用合法性的验证

        //AgentService  定义自己的AIDL服务用于wps回调
        bundle.putString("agentClassName", "com.evvalio.apps.processcenter.android.wps.AgentService");

        bundle.putBoolean("ClearTrace", true);// 清除打开记录
        // 放映时是否自动播放
        bundle.putBoolean("AutoPlay", false);
        bundle.putBoolean("PagePlay", false);
        bundle.putInt("AutoPlayInternal", 300);
        // 是否显示修订模式
        bundle.putBoolean("ShowReviewingPaneRightDefault", true);
        // 进入wps时，是否开启修订模式
        bundle.putBoolean("EnterReviseMode", true);
        bundle.putBoolean("AT_QUICK_CLOSE_REVISEMODE", true);
        bundle.putBoolean("DisplayView", true);
        // 是否打开打印功能
        bundle.putBoolean("huawei_print_enable", true);

        if (!TextUtils.isEmpty(PreferenceHelper.getWpsAppKey(MyApplication.getInstance()))) {
            //有些商业版本，需要写上serialnumber
            bundle.putString("SerialNumberOther", PreferenceHelper.getWpsAppKey
                    (MyApplication.getInstance()));
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Context context = MyApplication.getInstance();

        if (checkPackage(context, "com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
            // Not checked for existence, so a missing file still yields an intent.
            File file = new File(filePath);
            Uri uri = UriUtils.getFileUri(context, file);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Sets data only. The component is already explicit, so resolving the intent does not
            // need a type.
            intent.setData(uri);
            intent.putExtras(bundle);
            return intent;

        } else {
            Toast.makeText(context, R.string.wps_uninstall,
                    Toast.LENGTH_SHORT).show();// 未安装office
            return null;
        }
    }


    /**
     * iseidt is a string code: "0" gives edit mode with broadcasts, while "1", "2" or any other
     * value gives read-only. oepnRevision turns revise mode on only when it equals "true" exactly.
     * Both must be non-null, since equals is called on them. A non-empty portal user name is also
     * passed.
     */
    public static Intent getWpsAidlIntent1(String iseidt, String oepnRevision, File pathFile) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SendCloseBroad", true);
        // For example, "0" gives EditMode and "1" gives ReadOnly.
        if (iseidt.equals("0")) {
            bundle.putString("OpenMode", "EditMode");// 若只需阅读，该处设为"ReadOnly"
            bundle.putBoolean("SendSaveBroad", true);// 保存文档回调时，是否启用广播
            bundle.putBoolean("SendCloseBroad", true);// 关闭文档时，是否启用广播
            bundle.putBoolean("BackKeyDown", false);// 按返回键时，是否启用广播，为true时只回调广播且不退出应用
            bundle.putBoolean("HomeKeyDown", false);// 按HOME键时，是否启用广播且退出应用，为true时只回调广播或退出应用


        } else if (iseidt.equals("1")) {
            bundle.putString("OpenMode", "ReadOnly");// 若能编辑，该处设为"EditMode"
        } else if (iseidt.equals("2")) {
            bundle.putString("OpenMode", "ReadOnly");// 若能编辑，该处设为"EditMode"
        } else {
            bundle.putString("OpenMode", "ReadOnly");// 若能编辑，该处设为"EditMode"
        }

        bundle.putString("ThirdPackage", MyApplication.getInstance().getPackageName());// 第三方应用的包名，用于对改应用合法性的验证
        bundle.putString("agentClassName", "com.evvalio.byod.portal.modelkit.common" +
                ".util.wps.AgentService");

        bundle.putBoolean("ClearTrace", true);// 清除打开记录
        // 放映时是否自动播放
        bundle.putBoolean("AutoPlay", false);
        bundle.putBoolean("PagePlay", false);
        bundle.putInt("AutoPlayInternal", 300);
        // 是否显示修订模式
        bundle.putBoolean("ShowReviewingPaneRightDefault", true);
        // 进入wps时，是否开启修订模式
        if (oepnRevision.equals("true")) {
            bundle.putBoolean("EnterReviseMode", true);
        } else {
            bundle.putBoolean("EnterReviseMode", false);
        }
        // UserName is added only when the user name is non-empty.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getUser().getUserName())) {
            bundle.putString("UserName", PortalEnv.getInstance().getUser().getUserName());
        }

        bundle.putBoolean("AT_QUICK_CLOSE_REVISEMODE", true);
        bundle.putBoolean("DisplayView", true);
        // 是否打开打印功能
        bundle.putBoolean("huawei_print_enable", true);

        if (!TextUtils.isEmpty(PreferenceHelper.getWpsAppKey(MyApplication.getInstance()))) {
            //有些商业版本，需要写上serialnumber
            bundle.putString("SerialNumberOther", PreferenceHelper.getWpsAppKey
                    (MyApplication.getInstance()));
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Context context = MyApplication.getInstance();
        if (checkPackage(context, "com.kingsoft.moffice_pro")) {
            intent.setClassName("com.kingsoft.moffice_pro",
                    "cn.wps.moffice.documentmanager.PreStartActivity2");
            // pathFile is used as given, with no existence check and no grantUriPermission call.
            Uri uri = UriUtils.getFileUri(context, pathFile);

            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setData(uri);
            intent.putExtras(bundle);
            return intent;
        } else {
            Toast.makeText(context, R.string.wps_uninstall,
                    Toast.LENGTH_SHORT).show();// 未安装office
            return null;
        }
    }

    /**
     * Null or empty paths return false. Matching ignores case, so "Deck.PPTX" and "a.ppt" return
     * true.
     */
    public static boolean isPptFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.toLowerCase();
            if (filePath.endsWith(".ppt") || filePath.endsWith("pptx")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches .xls, .xlsx and .et ignoring case, so "Sheet.XLS" returns true. A null or empty path
     * returns false.
     */
    public static boolean isExcelFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.toLowerCase();
            if (filePath.endsWith(".xls") || filePath.endsWith(".xlsx") ||
                    filePath.endsWith(".et")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores case, so "NOTES.TXT" returns true. A null or empty path returns false.
     */
    public static boolean isTxtFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.toLowerCase();
            if (filePath.endsWith(".txt")) {
                return true;
            }
        }
        return false;
    }
}

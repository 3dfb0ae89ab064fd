/*
 * Builds one of four settings pages, chosen by the ITEM_TYPE given to the constructor: user info
 * with password and auto-login preferences and logout, device info with a security check and
 * unregistration, support text, and a plain about page. init inflates and wires the page once and
 * caches it in root. When unregistration succeeds, local preferences and messages are erased and
 * installed apps marked for cascade removal are gathered into items. The handler then receives
 * UNINSTALL_STATUS and runs uninstallAPK, which asks about each app. Once every app has been
 * answered, backLogin hands control to the login listener.
 */
package com.evvalio.byod.portal.modelkit.fragment.settings.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SettingItemFragment extends Fragment {

    /**
     * Selects which layout init inflates and which controls it wires.
     */
    public enum ITEM_TYPE {
        TYPE_USER_INFO,
        TYPE_DEVICE_INFO,
        TYPE_SUPPORT,
        TYPE_ABOUT
    }

    private ITEM_TYPE type;
    private String title;
    private View root;
    /**
     * Stays null until unregistration succeeds. The success callback fills it before posting the
     * message that makes uninstallAPK read it.
     */
    private List<AppItem> items = null;

    public static final int UNINSTALL_STATUS = 1;
    public static final int REQUEST_UNINSTALL = 2;

    AlertDialog.Builder uninstallDialog = null;

    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this fragment, which
     * is the list click listener in SetListFragment. It routes UNINSTALL_STATUS to uninstallAPK
     * and ignores every other code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNINSTALL_STATUS:
                    uninstallAPK();
                    break;
                default:
                    break;
            }
        }
    }; //handler

    public SettingItemFragment() {
    }

    /**
     * Only this constructor sets type and title. A fragment recreated through the empty
     * constructor gets neither, which is handled in onAttach.
     */
    @SuppressLint("ValidFragment")
    public SettingItemFragment(ITEM_TYPE type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment built with the empty constructor has no type. Defaulting to the user page
        // keeps the switch in init from failing on null; title stays null, so the bar title is
        // left empty.
        if (type == null) {
            type = ITEM_TYPE.TYPE_USER_INFO;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(inflater);
        // Set after init, but the listeners read it only when clicked, by which time it is filled.
        // It is the application context, which is why the uninstall intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        context = this.getActivity().getApplicationContext();
        return root;
    }

    /**
     * 提示删除需要级联删除的已安装应用
     */
    private void uninstallAPK() {
        // With no cascade-remove apps collected, the user is sent straight back to login.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final AppItem item = items.get(i);
                // Each app that is still installed gets its own dialog. show does not block, so
                // all the dialogs open at once, and the callbacks below run later, after the loop
                // has finished.
                if (item.isCascadeRemove()
                        && PackageUtil.appInstalled(context, item)) {
                    uninstallDialog = new AlertDialog.Builder(getActivity());
                    uninstallDialog.setTitle("删除应用").setCancelable(false)
                            .setMessage("确定删除" + item.getName() + "吗?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both answers drop the app from items, and whichever answer
                                    // empties the list triggers backLogin. For example, with two
                                    // apps the first answer leaves one and the second leaves zero
                                    // and returns to login.
                                    items.remove(item);
                                    // ACTION_DELETE with a package URI opens the system uninstall
                                    // prompt. The flag is needed because the activity is started
                                    // from the application context, not from an Activity.
                                    Uri packageURI = Uri.parse("package:" + item.getRealAppId());
                                    Intent uninstallIntent = new Intent(android.content.Intent.ACTION_DELETE, packageURI);
                                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(uninstallIntent);
                                    if (items.size() == 0) {
                                        backLogin();
                                    }
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            items.remove(item);
                            if (items.size() == 0) {
                                backLogin();
                            }
                        }
                    }).show();
                }
            }
        } else {
            backLogin();
        }
    }

    /**
     * 返回到登录界面
     */
    private void backLogin() {
        // If no listener is registered, nothing happens and the user stays on this page.
        if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
            AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(context);
        }
    }

    /**
     * 页面初始化
     */
    private void init(LayoutInflater inflater) {
        // Builds the page only once. When the fragment's view is created again, the cached root is
        // reused and detached from its previous parent.
        if (root == null) {
            switch (type) {
                case TYPE_USER_INFO:
                    root = inflater.inflate(R.layout.view_fragment_user_info, null);
                    User user = PortalEnv.getInstance().getUser();

                    ImageView imageView = (ImageView) root.findViewById(R.id.imgHead);
                    PortalImageLoader.getInstance().displayImage(getActivity(), user.getHeadIcon(), imageView);

                    TextView lblName = (TextView) root.findViewById(R.id.lblUserName);
                    lblName.setText(user.getUserName());

                    TextView lblDepartment = (TextView) root.findViewById(R.id.lblDepartment);
                    lblDepartment.setText(user.getDepartment());

                    CheckBox cbxKeepPassword = (CheckBox) root.findViewById(R.id.cbxKeepPassword);
                    cbxKeepPassword.setChecked(PreferenceHelper.isKeepPassword(getActivity()));
                    // The two checkboxes are coupled. Clearing keep-password also clears
                    // auto-login, and checking auto-login also checks keep-password. setChecked
                    // fires the other box's listener, but each listener reacts in one direction
                    // only, so the chain stops after one step.
                    cbxKeepPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PreferenceHelper.SetKeepPassword(getActivity(), isChecked);
                            if (isChecked == false) {
                                PreferenceHelper.SetAutomaticallyLogin(getActivity(), false);
                                CheckBox cbxAutologin = (CheckBox) root.findViewById(R.id.cbxAutologin);
                                cbxAutologin.setChecked(false);
                            }
                        }
                    });

                    CheckBox cbxAutologin = (CheckBox) root.findViewById(R.id.cbxAutologin);
                    cbxAutologin.setChecked(PreferenceHelper.isAutomaticallyLogin(getActivity()));
                    cbxAutologin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PreferenceHelper.SetAutomaticallyLogin(getActivity(), isChecked);
                            if (isChecked == true) {
                                PreferenceHelper.SetKeepPassword(getActivity(), true);
                                CheckBox cbxKeepPassword = (CheckBox) root.findViewById(R.id.cbxKeepPassword);
                                cbxKeepPassword.setChecked(true);
                            }
                        }
                    });

                    View btnLogout = root.findViewById(R.id.btnLogout);
                    btnLogout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The login listener is notified right after logout is requested,
                            // without waiting for any result.
                            RequestHelper.logout(getActivity());
                            if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                                AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(context);
                            }
                        }
                    });
                    break;
                case TYPE_DEVICE_INFO:
                    root = inflater.inflate(R.layout.view_fragment_device_info, null);
                    Device device = PortalEnv.getInstance().getDevice();

                    TextView lblDeviceModel = (TextView) root.findViewById(R.id.lblDeviceModel);
                    lblDeviceModel.setText(device.getDeviceModel());

                    TextView lblOS = (TextView) root.findViewById(R.id.lblOS);
                    lblOS.setText(device.getOsName());

                    TextView lblAssetType = (TextView) root.findViewById(R.id.lblAssetType);
                    // An asset type of 1 shows as personal; any other value shows as company.
                    lblAssetType.setText(device.getAssetType() == 1 ? "个人" : "公司");

                    TextView lblRegisterTime = (TextView) root.findViewById(R.id.lblRegisterTime);
                    lblRegisterTime.setText(StringUtil.longToDate(device.getRegisterDate()));

                    View btnSecurCheck = root.findViewById(R.id.btnSecurCheck);
                    btnSecurCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject result = SecurityPolicy.checkSecurity(getActivity());
                            String toast = "";
                            if (result.containsKey("autolock")) {
                                if (!result.getString("autolock").equals("success")) {

                                }
                            }

                            // Each check whose key is present and not "success" adds a line, with
                            // messages joined by CRLF. A missing key counts as passing. For
                            // example, failing both the password and root checks gives two lines
                            // and the non-compliant title.
                            if (result.containsKey("checkPassword")) {
                                if (!result.getString("checkPassword").equals("success")) {
                                    if (toast.length() > 0) {
                                        toast += "\r\n";
                                    }
                                    toast += "设备未设置锁屏密码!";
                                }
                            }
                            if (result.containsKey("checkRoot")) {
                                if (!result.getString("checkRoot").equals("success")) {
                                    if (toast.length() > 0) {
                                        toast += "\r\n";
                                    }
                                    toast += "设备不能获取root权限!";
                                }
                            }
                            // The compliant title is kept only when no failure message was
                            // collected.
                            String title = "恭喜，检测结果合规！";
                            if (toast.length() > 0) {
                                title = "检测结果不合规！";
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setMessage(toast)
                                    .setPositiveButton("确定", null)
                                    .create();
                            alertDialog.show();
                        }
                    });

                    View btnUnregistered = root.findViewById(R.id.btnUnregistered);
                    btnUnregistered.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("将要注销设备");
                            builder.setMessage("注销设备将会退出当前账户，并清空用户数据。您确认注销吗？");
                            builder.setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // All local cleanup happens only in the success
                                            // callback. On failure the device keeps its data and
                                            // admin rights.
                                            RequestHelper.mobileUnRegister(getActivity(), new HttpCallBack() {

                                                @Override
                                                public void onSuccess(JSONObject result) {
                                                    List<AppPage> pages = LocalAppManager.getInstance().getLocalAppPages();
                                                    // Rebuilt from scratch, so only apps installed at
                                                    // this moment with cascade removal set are queued
                                                    // for the uninstall prompts.
                                                    items = new ArrayList<>();
                                                    PreferenceHelper.erase(getActivity());
                                                    /** 删除本地消息 */
                                                    MessageDao.getInstance(getActivity()).deleteAll();
                                                    // Null or empty page lists add nothing. An empty
                                                    // items list then makes uninstallAPK go straight to
                                                    // backLogin.
                                                    if (pages != null && pages.size() > 0) {
                                                        for (int i = 0; i < pages.size(); i++) {
                                                            List<AppItem> its = pages.get(i).getItems();
                                                            if (its != null && its.size() > 0) {
                                                                for (AppItem tempit : its) {
                                                                    if (tempit.isCascadeRemove() && PackageUtil.appInstalled(context, tempit)) {
                                                                        items.add(tempit);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The work is queued through the handler rather than
                                                    // calling uninstallAPK directly, so the dialogs are
                                                    // shown on the handler's looper thread whatever
                                                    // thread delivers this callback.
                                                    Message message = Message.obtain();
                                                    message.what = UNINSTALL_STATUS;
                                                    handler.sendMessage(message);
                                                    ComponentName devAdminReceiver = new ComponentName(context,
                                                            ReceiverAdmin.class);
                                                    DevicePolicyManager dpm = (DevicePolicyManager) context
                                                            .getSystemService(Context.DEVICE_POLICY_SERVICE);
                                                    // Removes this app's device admin component, giving
                                                    // up the device policy rights it held.
                                                    dpm.removeActiveAdmin(devAdminReceiver);
                                                }
                                            });
                                        }
                                    });

                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.show();
                        }
                    });
                    break;
                case TYPE_SUPPORT:
                    root = inflater.inflate(R.layout.view_fragment_support, null);
                    TextView lblSupportTitle = (TextView) root.findViewById(R.id.lblSupportTitle);
                    TextView lblSupportContent = (TextView) root.findViewById(R.id.lblSupportContent);

                    lblSupportTitle.setText(PortalEnv.getInstance().getSupportTitle());
                    lblSupportContent.setText(PortalEnv.getInstance().getSupportContent());
                    break;
                case TYPE_ABOUT:
                    root = inflater.inflate(R.layout.view_fragment_about, null);

                    break;
            }

            // Every page layout must contain lblBarTitle. It shows the title passed to the
            // constructor, which is the menu entry's name.
            TextView lblBarTitle = (TextView) root.findViewById(R.id.lblBarTitle);
            lblBarTitle.setText(title);
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
    }
}

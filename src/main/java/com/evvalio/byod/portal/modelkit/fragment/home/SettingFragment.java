/*
 * Shows the signed-in user's profile tab: a header with avatar, name and department, and a list of
 * rows that open other screens or log out. Changing the avatar is a chain of activity results: a
 * picker or gallery returns an image, ClipActivity crops it under request code 2, then
 * UploadAsyncTask uploads the crop and the returned URL is written to PortalEnv, the stored info
 * JSON and the RongIM user cache. loadImage rebuilds the avatar from PortalEnv whenever the screen
 * is created or an upload fails. The fragment also registers itself as the Garsadex VPN delegate,
 * so a VPN logout result arrives in vpnCallback, which clears the session and push state.
 */
package com.evvalio.byod.portal.modelkit.fragment.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.UploadAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.util.MultiImageSelector;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.fragment.BaseFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityAbout2;
import com.evvalio.byod.portal.modelkit.other.ActivityBarcode2;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.setting.ActivityMulOrgList;
import com.evvalio.byod.portal.modelkit.setting.ActivitySetting2;
import com.evvalio.byod.portal.modelkit.setting.ActivitySettingSafe2;
import com.evvalio.byod.portal.modelkit.setting.AwsFilesManagerActivity;
import com.evvalio.byod.portal.modelkit.setting.ClipActivity;
import com.evvalio.byod.portal.modelkit.setting.EntrustListActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.Org;
import com.evvalio.byod.portal.modellib.model.UploadFile;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.velnetor.rylib.JrmfClient;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.GarsadexAuth;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SettingFragment extends BaseFragment implements View.OnClickListener, IVpnDelegate{

    /**
     * Inflated once and kept across onCreateView calls, so the rows and listeners set up in init
     * survive view recreation.
     */
    private View mView;
    private TextView nameTextView;
    private TextView deptTextView;
    private ImageView headImageView;
    private ProgressDialog progressDialog;
    private FrameLayout headLay;


    private LinearLayout loginoutLay;
    private RelativeLayout redPackLay;
    private RelativeLayout personalLay;
    private RelativeLayout managerLay;
    private RelativeLayout deviceLay;
    private RelativeLayout fileLay;
    private RelativeLayout safeLay;
    private RelativeLayout aboutLay;
    private RelativeLayout barcodeLay;
    private RelativeLayout entrustLay;
    private FrameLayout entrustLine;
    private FrameLayout redPackLine;
    private Context context;
    private Toolbar toolbar;

    private LinearLayout orgLinLay;
    private RelativeLayout orgRelLay;
    private TextView orgName;

    private Handler myHandler;
    /**
     * Set to true at the end of init; it keeps onCreateView from running init a second time.
     */
    private boolean isInit = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Handler bound to the thread that runs onCreate.
        myHandler = new Handler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls reuse the cached view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_setting_myself,container,false);
            init();
        } else {
            // A View can have only one parent, and returning an attached view would make the
            // container's addView throw. Detaching it from its old parent first avoids that.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        // Normally false only before the first init. Here it is already true, because init runs
        // right after inflation.
        if (!isInit) {
            init();
        }
        return mView;
    }

    /**
     * Casts the host to AppCompatActivity, so the fragment needs such an activity and must be
     * attached before this runs.
     */
    public void init() {

        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setTitle("");
        // Title text and the custom title view are cleared, so the toolbar shows only its blue
        // background above the profile header.
        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_blue));

        TextView title = (TextView) toolbar.findViewById(R.id.common_title);
        title.setText("");
        title.setVisibility(View.GONE);
        headImageView = (ImageView) mView.findViewById(R.id.contact_image);
        nameTextView = (TextView) mView.findViewById(R.id.contact_name);
        deptTextView = (TextView) mView.findViewById(R.id.contact_dept);
        redPackLay =  (RelativeLayout) mView.findViewById(R.id.red_pack_lay);
        redPackLine =  (FrameLayout) mView.findViewById(R.id.red_pack_line);
        personalLay =  (RelativeLayout) mView.findViewById(R.id.personal_lay);
        managerLay = (RelativeLayout) mView.findViewById(R.id.manager_lay);
        deviceLay = (RelativeLayout) mView.findViewById(R.id.device_lay);
        safeLay = (RelativeLayout) mView.findViewById(R.id.safe_lay);
        aboutLay = (RelativeLayout) mView.findViewById(R.id.about_lay);
        barcodeLay = (RelativeLayout) mView.findViewById(R.id.barcode_lay);
        entrustLay = (RelativeLayout) mView.findViewById(R.id.entrust_lay);
        entrustLine = (FrameLayout) mView.findViewById(R.id.entrust_line);

        // The entrust row is shown only when a start-process URL is stored. The block at the end
        // of init later sets this row to GONE in every case.
        if (!TextUtils.isEmpty(PreferenceHelper.getStartProcessUrl(getActivity()))) {
            entrustLay.setVisibility(View.VISIBLE);
            entrustLine.setVisibility(View.VISIBLE);
        } else {
            entrustLay.setVisibility(View.GONE);
            entrustLine.setVisibility(View.GONE);
        }
        fileLay = (RelativeLayout) mView.findViewById(R.id.file_manager_lay);
        loginoutLay = (LinearLayout) mView.findViewById(R.id.loginout_lay);

        orgLinLay= (LinearLayout) mView.findViewById(R.id.select_org_lin);
        orgRelLay=(RelativeLayout) mView.findViewById(R.id.select_org_lay);
        orgName= (TextView) mView.findViewById(R.id.select_name);
        // Keeps the application context rather than the activity, so it stays valid for the
        // listener callbacks that use it later.
        context = getActivity().getApplicationContext();

        // A non-empty multiple-org string is read as a JSON array of Org. If parsing throws, the
        // list stays empty, no name is set, and the row is still wired.
        String orgArrayStr = PreferenceHelper.getMutipleOrg(context);
        String curDomin = PreferenceHelper.getDomain(context);
        if (!TextUtils.isEmpty(orgArrayStr)) {
            orgLinLay.setVisibility(View.VISIBLE);
            ArrayList<Org> models = new ArrayList<Org>();
            try {
                models.addAll(JSON.parseArray(orgArrayStr, Org.class));
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Picks the first org whose URL equals the current domain. If none matches, orgName
            // keeps its layout text.
            for (Org org:models) {
                if (curDomin.equals(org.getUrl())) {
                    orgName.setText(org.getName());
                    break;
                }
            }
            orgRelLay.setOnClickListener(this);
            //默认不显示【当前组织】
            orgLinLay.setVisibility(View.GONE);
        } else {
            orgLinLay.setVisibility(View.GONE);
        }
        headLay = (FrameLayout)mView.findViewById(R.id.head_lay);
        // Assumes PortalEnv already holds a logged-in user, since getUser() is used without a null
        // check here and in the avatar code.
        nameTextView.setText(PortalEnv.getInstance().getUser().getUserName());
        deptTextView.setText(PortalEnv.getInstance().getUser().getDepartment());
        redPackLay.setOnClickListener(this);
        deviceLay.setOnClickListener(this);
        safeLay.setOnClickListener(this);
        aboutLay.setOnClickListener(this);
        entrustLay.setOnClickListener(this);
        barcodeLay.setOnClickListener(this);
        fileLay.setOnClickListener(this);
        personalLay.setOnClickListener(this);
        managerLay.setOnClickListener(this);

        //注册vpn回调接口
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        if (sfAuth != null) {
            sfAuth.setDelegate(this);
        }
        loginoutLay.setOnClickListener(this);
        headLay.setOnClickListener(this);
        isInit=true;

        // Runs after all visibility decisions above, so these four rows always end up hidden,
        // whatever the earlier checks chose.
        fileLay.setVisibility(View.GONE);
        managerLay.setVisibility(View.GONE);
        entrustLay.setVisibility(View.GONE);
        barcodeLay.setVisibility(View.GONE);

    }






    /**
     * Handles three request codes. Code 1 is a gallery pick, code 5 is a picker result with a
     * "select_result" list, and code 2 is the crop result that triggers the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //打开系统相册
        if (requestCode == 1 && null != data) {
            if (resultCode == Activity.RESULT_OK) {
                // Gallery content URIs go to ClipActivity unchanged, as a string under "filepath".
                Uri uri = data.getData();
                Intent intent = new Intent();
                intent.setClass(getActivity(),ClipActivity.class);
                intent.putExtra("filepath",uri.toString());
                startActivityForResult(intent, 2);
            }
        }else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Only the first selected path is used. A path whose file no longer exists is
                    // ignored silently.
                    String filePath = mSelectPath.get(0);
                    File file = new File(filePath);
                    if(file.exists()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),ClipActivity.class);
                        intent.putExtra("filepath", UriUtils.getFileUri(MyApplication.getInstance(), file).toString());
                        // From API 24 the clip screen needs an explicit read grant to open the URI
                        // produced by UriUtils.getFileUri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivityForResult(intent, 2);
                    }
                }
            }
        }
        else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // ClipActivity returns the cropped image as a URI string under "BITMAP". The crop
                // is shown at once, before the upload finishes.
                String clipPath = data.getStringExtra("BITMAP");
                Uri pathUri = Uri.parse(clipPath);
                PortalImageLoader.getInstance().loadRoundImage1(getActivity(),clipPath, headImageView);
                AslpCallBack callback = new CallBackWithProgress(getActivity(),getActivity().getApplicationContext().getResources().getString(R.string.upload_ing)) {

                    @Override
                    protected void onSuccess(JSONObject jsonResult) {
                        super.onSuccess(jsonResult);
                        // A response without a "data" object leaves the user's head icon
                        // unchanged, even though the preview already shows the new crop.
                        JSONObject jsonObject = jsonResult.getJSONObject("data");
                        if (jsonObject != null) {
                            String url = jsonObject.getJSONObject("attrs").getString("url");
                            PortalEnv.getInstance().getUser().setHeadIcon(StringUtil.imageUrlFormat(url));
                            // The stored info JSON is parsed, its headIcon field is replaced, and
                            // it is written back, so the new avatar persists beyond the in-memory
                            // PortalEnv user.
                            String info = PreferenceHelper.getInfo(getActivity());
                            JSONObject jobj = JSON.parseObject(info);
                            jobj.put("headIcon",PortalEnv.getInstance().getUser().getHeadIcon());
                            PreferenceHelper.setInfo(getActivity(),JSON.toJSONString(jobj));
                            try {
                                // Chat SDK errors are caught so that a failure to refresh its
                                // cache cannot undo the avatar update that was already saved.
                                UserInfo userInfo = new UserInfo(PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getUser().getUserName(), Uri.parse(StringUtil.imageUrlFormat(url)));
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(AslpError exception) {
                        super.onError(exception);
                        // On an error or failure, the preview reverts to the avatar still held in
                        // PortalEnv.
                        loadImage();

                    }

                    @Override
                    public void onFailer(int failerCode, String failerMsg) {
                        super.onFailer(failerCode, failerMsg);
                        loadImage();
                    }
                };
                String path = pathUri.getPath();
                UploadFile uploadFile = new UploadFile();
                // The upload name is uid, underscore, uniqueId, then the crop's extension
                // including its dot. For example, uid "u1", uniqueId "k9" and path "/c/crop.png"
                // give "u1_k9.png". This needs a dot in the path.
                uploadFile.setFileName(PortalEnv.getInstance().getUser().getUid()+"_" + PortalEnv.getInstance().getUser().getUniqueId()+path.substring(path.lastIndexOf("."),path.length()));
                // The user id doubles as the file id, so each avatar upload is keyed to the same
                // user.
                uploadFile.setFileId(PortalEnv.getInstance().getUser().getUid());
                uploadFile.setFilePath(path);
                UploadAsyncTask task = new UploadAsyncTask(callback,getActivity(),uploadFile);
                task.execute(new String[0]);
            }
        }
    }

    private DialogSheetMenu menu;
    /**
     * Offers two choices: the camera, which targets a fresh file under request code 5, and the
     * system gallery, under request code 1.
     */
    public void showSheetDialog() {
        context = getActivity().getApplicationContext();
        menu = new DialogSheetMenu(getActivity());
        menu.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        menu.addSheetItem(context.getResources().getString(R.string.photo_menu1), null, new DialogSheetMenu.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The target URI is kept in fileUri because the camera app writes the photo there
                // instead of returning it in the result intent.
                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); //传递路径
                startActivityForResult(intent, 5);
            }
        });
        menu.addSheetItem(context.getResources().getString(R.string.photo_menu2), null, new DialogSheetMenu.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
            }
        });
        menu.show();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the avatar once the host activity exists, because PortalImageLoader is given
        // getActivity().
        loadImage();

    }


    /**
     * Shows the avatar from PortalEnv and pushes the same URL into the RongIM user cache so chat
     * shows a matching picture.
     */
    private void loadImage() {
        String photo;
        //如果是地址URL带SID的则取出太带SID的URL处理
        String oldSid = Uri.parse(PortalEnv.getInstance().getUser().getHeadIcon()).getQueryParameter("sid");
        // A stored URL that carries an old session id gets the current one. For example,
        // ".../a.png?sid=OLD" with current sid "NEW" becomes ".../a.png?sid=NEW". replaceAll
        // rewrites every occurrence of the old sid text in the URL.
        if (oldSid!=null) {
            String replcaeSidUri = PortalEnv.getInstance().getUser().getHeadIcon().replaceAll(oldSid,PortalEnv.getInstance().getSid());
            PortalImageLoader.getInstance().loadRoundImage1(getActivity(),replcaeSidUri, headImageView);
            photo = replcaeSidUri;
        }else {
            PortalImageLoader.getInstance().loadRoundImage1(getActivity(),PortalEnv.getInstance().getUser().getHeadIcon(), headImageView);
            photo = PortalEnv.getInstance().getUser().getHeadIcon();
        }
        try {
            UserInfo userInfo = new UserInfo(PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getUser().getUserName(), Uri.parse(photo));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Dispatches on the tapped row's id. Most rows open an activity, and the last two rows handle
     * logout and the avatar.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.personal_lay) {
            Intent intent = new Intent(getActivity(), ActivityWeb.class);
            // Opens an in-app web page built from the stored domain, a fixed command path and the
            // stored sid, so the page runs in the current session.
            intent.putExtra("url", PreferenceHelper.getDomain(getActivity()) + "/r/w?cmd=com.evvalio.sz.appext.info&sid="+PreferenceHelper.getSid(getActivity()));
            startActivity(intent);
        }else if (v.getId() == R.id.manager_lay) {
            Intent intent = new Intent(getActivity(), ActivityWeb.class);
            intent.putExtra("url", PreferenceHelper.getDomain(getActivity()) + "/r/w?cmd=com.cmes.partner.serviceManager&sid="+PreferenceHelper.getSid(getActivity()));
            startActivity(intent);
        } else if (v.getId() == R.id.red_pack_lay) {
            JrmfClient.intentWallet(getActivity());
        } else if (v.getId() == R.id.device_lay) {
            Intent intentDevice = new Intent(getActivity(), ActivitySetting2.class);
            startActivity(intentDevice);
        }else if (v.getId() == R.id.safe_lay) {
            Intent intentSafe = new Intent(getActivity(), ActivitySettingSafe2.class);
            startActivity(intentSafe);
        } else if (v.getId() == R.id.about_lay) {
            Intent intentAbout = new Intent(getActivity(), ActivityAbout2.class);
            startActivity(intentAbout);
        } else if (v.getId() == R.id.barcode_lay) {
            Intent barcodeIntent = new Intent(getActivity(), ActivityBarcode2.class);
            startActivity(barcodeIntent);
        } else if (v.getId() == R.id.entrust_lay) {
            Intent entrustIntent = new Intent(getActivity(), EntrustListActivity.class);
            startActivity(entrustIntent);
        }
        else if (v.getId() == R.id.loginout_lay) {
            //注销并退出登录
            AwsClient.ResultCallback<Boolean> resultCallback = new AwsClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result.booleanValue()) {

                    }
                }

                @Override
                public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {
                    if (!TextUtils.isEmpty(error.getErrorMsg())) {
                        Toast.makeText(getActivity(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // The logout request is asynchronous, and the back-login listener is told about the
            // cancelled login right away, without waiting for the result.
            AwsClient.logout(resultCallback);
            if (AwsClient.getInstance().getAwsBackLoginListener() != null)
                AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(context);
        }else if (v.getId() == R.id.head_lay) {
            // Opens a single-image picker that offers the camera and has nothing preselected. It
            // starts on the host activity with request code 5, the code that onActivityResult maps
            // to the "select_result" list.
            MultiImageSelector selector = MultiImageSelector.create(getActivity());
            selector.showCamera(true);
            selector.single();
            selector.origin(new ArrayList<String>());
            selector.start(getActivity(), 5);
        }else if (v.getId() == R.id.select_org_lay) {
            Intent intentOrg = new Intent(getActivity(), ActivityMulOrgList.class);
            startActivity(intentOrg);
        } else if (v.getId() == R.id.file_manager_lay) {
            Intent intent = new Intent(getActivity(), AwsFilesManagerActivity.class);
            // Starts the file manager in a new task, as the intent flag requests.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }



    /**
     * Type codes accepted by getOutputMediaFile. Any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Output target of the last camera capture started from the sheet dialog.
     */
    private Uri fileUri;

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        return UriUtils.getFileUri(MyApplication.getInstance(),getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // Files go to a "MyCameraApp" folder under the public Pictures directory, which is created
        // on first use. null is returned if it cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Reuses the existing dialog when it is hidden. If that check fails and the activity is still
     * alive, a new CProgressDialog replaces the field.
     */
    private void showProcress() {
        if (progressDialog != null && !progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.show();
        }else if (!getActivity().isFinishing()){
            progressDialog = CProgressDialog.show(getActivity(),"",false);
        }
    }

    /**
     * Dismisses only a showing dialog on a live activity, so it can be called whether or not a
     * dialog was ever created.
     */
    private void dismissProcress() {
        if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void vpnCallback(int vpnResult, int errCode) {

        // Any result other than the logout case only closes the progress dialog and shows the VPN
        // logout tip toast.
        switch (vpnResult) {
            // VPN 注销成功
            case 3:
                dismissProcress();
                // Clearing the stored sid ends the saved session. Later URL building that reads
                // PreferenceHelper.getSid gets an empty value.
                PreferenceHelper.setSid(getActivity(),"");
                // Push shutdown depends on the device: non-Huawei devices stop JPush directly, and
                // Huawei devices delete their push token.
                if (!AndtoidRomUtil.getHuaWeiSystem(getActivity())) {
                    //非华为设备停止极光推送
                    JPushInterface.stopPush(getActivity());
                }else {
                    //华为的注销token
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                String token = PreferenceHelper.getHuaweipushtoken(getActivity());
                                if (!TextUtils.isEmpty(token) && MyApplication.getInstance().getClient()!=null) {
                                    // 删除Push Token
                                    HuaweiPush.HuaweiPushApi.deleteToken(MyApplication.getInstance().getClient(), token);

                                }
                            } catch (Exception e) {
                                Log.e("PushLog", "delete token exception, " + e.toString());
                            }
                        }
                    }.start();
                }
                // The chat SDK logs out only when a RongIM app key is configured.
                if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) && RongIM.getInstance()!=null) {
                    //退出登录时，logout
                    RongIM.getInstance().logout();
                }
                // Last step: the back-login listener hears of the cancelled login after the
                // session, push and chat state have been cleared.
                if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                    AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(context);
                }
                break;
            default:
                dismissProcress();
                Toast.makeText(MyApplication.getInstance(),R.string.vpn_zhuxiao_tip,Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void reloginCallback(int result, int vpnStatus) {

    }

    @Override
    public void vpnRndCodeCallback(byte[] bytes) {

    }
}

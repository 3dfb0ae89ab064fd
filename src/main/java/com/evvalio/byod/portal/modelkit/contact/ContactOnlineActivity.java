/*
 * Shows a contact's profile card and lets the user call, text or open a chat with them. onCreate
 * builds a provisional ContactBean from the intent's userInfo or, failing that, from the Rong IM
 * cache keyed by targetId. It renders that bean through init and then asks the server for the full
 * record with queryUserInfo. When the reply arrives, the bean is replaced, the same rendering runs
 * again with the bottom action bar shown, and the visit is logged through historyRecord. The bean
 * field is the state every click handler reads, so actions use whichever version was rendered
 * last. queryUserInfo also registers ASLP session and cookie listeners on AslpUtil that store a
 * new session id and cookie and switch the MDM setting.
 */
package com.evvalio.byod.portal.modelkit.contact;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.CustomContactItemAdapter;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the call, chat and SMS buttons that init wires to this.
 */
public class ContactOnlineActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView customRv;
    CustomContactItemAdapter adapter;
    /**
     * Copy of the bean's custom fields shown in the list; null until setupRecyclerView first runs.
     */
    List<CustomContactItem> models = null;
    private Context mContext;
    /**
     * Contact being shown; replaced wholesale by the server result, so handlers always read the
     * most recently rendered data.
     */
    ContactBean bean;
    /**
     * Chat target id from the intent; may be null when a full userInfo extra was passed instead.
     */
    private String targetId;
    private UserInfo userInfo;
    private TextView titleText;
    private Toolbar toolbar;
    private LinearLayout bottomLay;
    private LinearLayout singleLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 非大屏设备锁定竖屏
        Configuration config = getResources().getConfiguration();
        // The masked size is compared as a number, e.g. a normal-size phone (2) is below large (3)
        // and gets portrait, while an xlarge tablet (4) keeps free rotation.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A userInfo extra takes priority; targetId is only used to look the user up when that
        // extra is absent.
        userInfo = getIntent().getParcelableExtra("userInfo");
        targetId = getIntent().getStringExtra("targetId");
        if (userInfo == null) {
            if (!TextUtils.isEmpty(targetId)) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                if (userInfo != null) {
                    bean = new ContactBean();
                    if (userInfo.getName() != null)
                        bean.setUserName(userInfo.getName());
                    if (userInfo.getPortraitUri() != null)
                        bean.setUserPhoto(userInfo.getPortraitUri().toString());
                    if (userInfo.getUserId() != null)
                        bean.setUserId(userInfo.getUserId());

                } else {
                    // Not in the Rong cache, so only the id is known; the first render is mostly
                    // empty until queryUserInfo fills it in.
                    bean = new ContactBean();
                    bean.setUserId(targetId);
                }
            } else {
                // With neither extra there is nothing to show or query, so the activity closes
                // before any layout is set, and the return keeps a null bean from reaching init.
                finish();
                return;
            }
        } else {
            bean = new ContactBean();
            if (userInfo.getName() != null)
                bean.setUserName(userInfo.getName());
            if (userInfo.getPortraitUri() != null)
                bean.setUserPhoto(userInfo.getPortraitUri().toString());
            if (userInfo.getUserId() != null)
                bean.setUserId(userInfo.getUserId());

        }

        setContentView(R.layout.activity_contact);
        mContext = this;
        findViewById(R.id.layRoot);
        // The title is cleared and the custom title view hidden, so the blue bar shows only the
        // back arrow.
        ActionBar actionBar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue));
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        titleText = (TextView) findViewById(R.id.common_title);
        actionBar.setTitle("");
        titleText.setVisibility(View.GONE);

        bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
        // Stays hidden until the server reply arrives in queryUserInfo, so actions are offered
        // only once full contact data is loaded.
        bottomLay.setVisibility(View.GONE);
        singleLay = (LinearLayout) findViewById(R.id.single_lay);
        customRv = (RecyclerView) findViewById(R.id.custom_recyclerview);
        // First render with provisional data; the same calls run again after the server reply.
        init(bean);
        if (bean.getCustomInfo() != null && bean.getCustomInfo().size() > 0) {
            setupRecyclerView(bean);

        } else {
            customRv.setVisibility(View.GONE);
            singleLay.setVisibility(View.VISIBLE);
        }
        // In the uncached case this id is the targetId from the intent.
        queryUserInfo(mContext, bean.getUserId());
    }

    /**
     * Switches from the single-field layout to the list and rebuilds it from the bean's custom
     * fields.
     */
    private void setupRecyclerView(ContactBean bean) {
        customRv.setVisibility(View.VISIBLE);
        singleLay.setVisibility(View.GONE);
        customRv.setLayoutManager(new LinearLayoutManager(this));
        models = new ArrayList<>();
        models.addAll(bean.getCustomInfo());
        // The flags mark the ends of the list; with one item, that item gets both first and last.
        if (models.size() > 0) {
            models.get(0).setFirst(true);
            models.get(models.size() - 1).setLast(true);
        }
        // A new adapter on every call, so a second render replaces the list instead of adding to
        // it.
        adapter = new CustomContactItemAdapter(this);
        adapter.setDataList(models);
        customRv.setAdapter(adapter);
    }

    private void init(ContactBean bean) {

        // The image URL is built from the whole bean, not just a photo field.
        PortalImageLoader.getInstance().loadRoundImage1(this, StringUtil.imageUrlFormat(bean), (ImageView) findViewById(R.id.contact_image));

        // A null name or department leaves whatever text an earlier render set, so a re-render
        // never blanks these two fields.
        if (bean.getUserName() != null)
            ((TextView) findViewById(R.id.contact_name)).setText(bean.getUserName());
        if (bean.getDepartmentName() != null)
            ((TextView) findViewById(R.id.contact_dept)).setText(bean.getDepartmentName());
        if (!TextUtils.isEmpty(bean.getPositionName())) {
            ((TextView) findViewById(R.id.pos_detail)).setText(bean.getPositionName());
            findViewById(R.id.pos_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pos_lay).setVisibility(View.GONE);
        }
        // A phone row is shown only for a non-empty number; an empty string hides it the same way
        // null does.
        if (bean.getOfficeTel() != null && !bean.getOfficeTel().equals("")) {
            ((TextView) findViewById(R.id.tel_num)).setText(bean.getOfficeTel());
            findViewById(R.id.tel_lay).setOnClickListener(null);
            findViewById(R.id.tel_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tel_lay).setVisibility(View.GONE);
        }

        if (bean.getMobile() != null && !bean.getMobile().equals("")) {
            ((TextView) findViewById(R.id.phone_num)).setText(bean.getMobile());
            findViewById(R.id.phone_lay).setOnClickListener(null);
            findViewById(R.id.phone_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.phone_lay).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.email_address)).setText(bean.getEmail());

        // 如果office和mobile都不存在则禁用“打电话”按钮
        if (TextUtils.isEmpty(bean.getOfficeTel()) && TextUtils.isEmpty(bean.getMobile())) {
            // Calling needs at least one number; e.g. office "" and mobile null disable the
            // button, its icon and its label together.
            findViewById(R.id.contact_call).setEnabled(false);
            findViewById(R.id.call_img).setEnabled(false);
            findViewById(R.id.call_text).setEnabled(false);
        } else {
            findViewById(R.id.contact_call).setEnabled(true);
            findViewById(R.id.call_img).setEnabled(true);
            findViewById(R.id.call_text).setEnabled(true);
        }

        // SMS needs a mobile number; an office number alone leaves the SMS button disabled.
        if (TextUtils.isEmpty(bean.getMobile())) {
            findViewById(R.id.contact_shortmessage).setEnabled(false);
            findViewById(R.id.mes_img).setEnabled(false);
            findViewById(R.id.mes_text).setEnabled(false);
        } else {
            findViewById(R.id.contact_shortmessage).setEnabled(true);
            findViewById(R.id.mes_img).setEnabled(true);
            findViewById(R.id.mes_text).setEnabled(true);
        }
        findViewById(R.id.contact_call).setOnClickListener(this);

        // The chat entry appears only when a Rong IM app key is configured, and it stays hidden on
        // the signed-in user's own profile.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            if (bean != null && PortalEnv.getInstance().getUser().getUid().equals(bean.getUserId())) {
                findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contact_message_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_message).setOnClickListener(this);

            }
        } else {
            findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
        }
        findViewById(R.id.contact_shortmessage).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch reads the current bean.
        int id = v.getId();
        if (id == R.id.tel_lay) {
            try {
                if (bean != null)
                    PermissionHintUtil.requestPerssion(bean.getOfficeTel(), mContext);
            } catch (Exception e) {
                ToastUtil.showToast(mContext, R.string.tel_error);
            }
        } else if (id == R.id.phone_lay) {
            try {
                if (bean != null)
                    PermissionHintUtil.requestPerssion(bean.getMobile(), mContext);
            } catch (Exception e) {
                ToastUtil.showToast(mContext, R.string.tel_error);
            }
        } else if (id == R.id.contact_call) {
            // Repeats the empty-number check before calling, showing a toast instead when both
            // numbers are empty.
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getOfficeTel()) && TextUtils.isEmpty(bean.getMobile())) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.phone_empty));
                } else {
                    callPhone();
                }
            }
        } else if (id == R.id.contact_message) {
            if (bean != null) {
                if (!TextUtils.isEmpty(targetId)) {
                    // Stores the contact in the local user table, then closes with RESULT_OK for
                    // the activity that started this one.
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        } else if (id == R.id.contact_shortmessage) {
            // Shows a toast instead of starting SMS when there is no mobile number.
            if (TextUtils.isEmpty(bean.getMobile())) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.phone1_empty));
            } else {
                this.doSendSMSTo(bean.getMobile(), "");
            }
        }
    }

    /**
     * Picks the number to dial: e.g. mobile "" with office "5550" dials the office directly,
     * office null with mobile "139" dials the mobile, and with both present the user chooses from
     * a dialog.
     */
    private void callPhone() {
        if (bean != null) {
            if ((bean.getMobile() == null || bean.getMobile().length() == 0) && bean.getOfficeTel() != null && bean.getOfficeTel().length() > 0) {
                PermissionHintUtil.requestPerssion(bean.getOfficeTel(), mContext);
            } else if ((bean.getOfficeTel() == null || bean.getOfficeTel().length() == 0) && bean.getMobile() != null && bean.getMobile().length() > 0) {
                PermissionHintUtil.requestPerssion(bean.getMobile(), mContext);
            } else {
                // The dialog lists the mobile first, so item index 0 dials the mobile and index 1
                // dials the office.
                final String[] items = {bean.getMobile(), bean.getOfficeTel()};
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.portal_contact_call).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        PermissionHintUtil.requestPerssion(items[arg1], mContext);
                    }
                }).setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create();
                alertDialog.show();
            }
        }
    }


    /**
     * 发短信
     */
    public void doSendSMSTo(String phoneNumberTo, String sms_body) {
        // The body is passed through unchanged; the onClick handler sends an empty one.
        PermissionHintUtil.requestSmsPerssion(phoneNumberTo, sms_body, this);
    }

    /**
     * 浏览记录--新增
     */
    private void historyRecord(String uniqueId) {
        // Reports the viewed contact as a recent user; success needs no UI change.
        AwsClient.ResultCallback<Boolean> callback = new AwsClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onError(AslpError error) {
                // Server errors show a toast only when they carry a non-empty message.
                if (!TextUtils.isEmpty(error.getErrorMsg())) {
                    Toast.makeText(getApplicationContext(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        AwsClient.addLatestUser(uniqueId, callback);
    }

    /**
     * Starts the server query for the full contact record and sets the ASLP listeners; the result
     * is applied later in the callback.
     */
    private void queryUserInfo(Context context, String uid) {

        final AwsClient.ResultCallback<ContactBean> resultCallback1 = new AwsClient.ResultCallback<ContactBean>() {
            @Override
            public void onSuccess(ContactBean result) {
                // Replaces the provisional bean, then re-renders the whole card, so onError leaves
                // the provisional data and a hidden bottom bar.
                bean = result;
                bottomLay.setVisibility(View.VISIBLE);
                ContactOnlineActivity.this.init(bean);
                if (bean.getCustomInfo() != null && bean.getCustomInfo().size() > 0) {
                    setupRecyclerView(bean);
                } else {
                    customRv.setVisibility(View.GONE);
                    singleLay.setVisibility(View.VISIBLE);
                }
                // A visit is recorded only when the server record has a non-empty uniqueId.
                if (bean != null && !TextUtils.isEmpty(bean.getUniqueId()))
                    historyRecord(bean.getUniqueId());
            }

            @Override
            public void onError(AslpError error) {
            }
        };
        AwsClient.getUser(false, uid, resultCallback1);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps a non-empty session id from the server and mirrors the server's MDM flag into
        // preferences.
        AslpSidUpdateListener asl = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(mdmEnable)) {
                    // On "true", a pending MDM update is flagged only if MDM was off before, then
                    // MDM is marked on.
                    if (mdmEnable.equals("true")) {
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (mdmEnable.equals("false")) {
                        // On "false", MDM is marked off, and once the stored flag reads off the
                        // ReceiverAdmin device admin component is deactivated.
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())) {
                            // 移除MDM
                            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) MyApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

                            ComponentName mAdminName = new ComponentName(MyApplication.getInstance(),
                                    ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(devicePolicyManager, mAdminName);
                        }
                    }
                }
            }
        };
        // The listener is set after getUser has been called, so an update reaching AslpUtil before
        // this point is not seen by this listener.
        AslpUtil.setAslpSidUpdateListener(asl);

        // Saves any non-empty cookie from the server as the web cookie; empty values keep the
        // stored one.
        AslpCookieUpdateListener li = new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie)) {
                    PreferenceHelper.setWebCookie(MyApplication.getInstance(), cookie);
                }
            }
        };
        AslpUtil.setCookieListener(li);

    }
}

/*
 * Shows the settings screen for a one-to-one chat: the peer's portrait and name, switches for
 * pinning the chat and for do-not-disturb, and entries for searching, listing files, listing
 * images and clearing history. onCreate binds the views, reads the target id and conversation type
 * from the intent, then asks the Rong IM client for the conversation and its notification status
 * to set both switches. Peer details come from the Rong user-info cache, or later from a UserInfo
 * event on the Rong EventBus. Several actions need a local Conversation in the shared cn field;
 * when none exists, a WelcomeMessage is inserted to create one before the action goes on. Switch
 * changes are sent to the server through AwsClient, and a success is announced on the greenrobot
 * EventBus.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.Const;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.contact.ContactOnlineActivity;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modelkit.widget.SelectableRoundedImageView;
import com.evvalio.byod.portal.modelkit.widget.SwitchButton;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.rong.WelcomeMessage;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the history rows and as the checked-change listener for
 * both switches, so onClick and onCheckedChanged dispatch on view id.
 */
public class ActivityPrivateChatDetail extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final int SEARCH_TYPE_FLAG = 1;
    private Toolbar toolbar;
    /**
     * Comes from the "TargetId" extra; it is used both as the Rong conversation target id and as
     * the peer's user id in cache lookups and AwsClient calls.
     */
    private String fromConversationId;

    private LinearLayout mFilesChattingRecordsLinearLayout;
    private LinearLayout mImagesChattingRecordsLinearLayout;
    private LinearLayout mSearchChattingRecordsLinearLayout;
    private UserInfo mUserInfo;
    private SwitchButton messageTop;
    private SwitchButton messageNotification;
    private SelectableRoundedImageView mImageView;
    private TextView friendName;
    /**
     * Cached local conversation; null until a getConversation lookup returns one. The search
     * action and the switch-on paths fill it before they act, and both setPrivate methods do
     * nothing while it is null.
     */
    Conversation cn;
    /**
     * Taken from the "conversationType" extra; the files and images actions call getValue() on it,
     * so those taps need the extra to have been supplied.
     */
    private Conversation.ConversationType mConversationType;
    private TextView titleText;
    private LinearLayout nameLay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        initView();
        fromConversationId = getIntent().getStringExtra("TargetId");
        mConversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");
        if (!TextUtils.isEmpty(fromConversationId)) {
            // A missing conversation, such as a peer never chatted with, leaves the pin switch
            // unchecked; errors are ignored and the switch keeps its default.
            RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        cn = conversation;
                        if (conversation.isTop()) {
                            messageTop.setChecked(true);
                        } else {
                            messageTop.setChecked(false);
                        }
                    } else {
                        messageTop.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
            // The lookup always uses the PRIVATE type rather than mConversationType; a checked
            // switch means DO_NOT_DISTURB and every other status unchecks it.
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, fromConversationId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB){
                        messageNotification.setChecked(true);
                    }else{
                        messageNotification.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
            // The cache may return null for a peer not yet loaded; the header then stays empty
            // until onEventMainThread receives a matching UserInfo.
            mUserInfo = RongUserInfoManager.getInstance().getUserInfo(fromConversationId);
            updateUI();
        }
        // Subscribes to the Rong EventBus so onEventMainThread gets user-info updates; onDestroy
        // undoes this.
        EventBus.getDefault().register(this);
    }

    /**
     * Calls initData only when user info is known, so a null mUserInfo leaves the header as it is
     * until an event or query supplies it.
     */
    private void updateUI() {
        if (mUserInfo != null) {
            initData();
        }
    }

    /**
     * Loads the portrait through PortalImageLoader and shows the peer's name when info is present;
     * otherwise it starts queryUserInfo for the target id.
     */
    private void initData() {
            if (mUserInfo != null) {
                // A UserInfo without a portrait URI gets an empty url.
                String url = mUserInfo.getPortraitUri() != null ? mUserInfo.getPortraitUri().toString() : "";
                PortalImageLoader.getInstance().displayImage(this, url, mImageView);
                friendName.setText(mUserInfo.getName());
            }else {
                queryUserInfo(getApplicationContext(),fromConversationId);
            }
    }

    /**
     * Finds every view and attaches the listeners. The toolbar title is cleared and a separate
     * title TextView shows the heading.
     */
    private void initView() {
        ActionBar actionBar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        actionBar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(getString(R.string.info_message));
        LinearLayout clenaMessage = (LinearLayout) findViewById(R.id.clean_friend);
        mImageView = (SelectableRoundedImageView) findViewById(R.id.friend_header);
        // Tapping the portrait opens the contact screen with the cached UserInfo (read again at
        // tap time) and the target id, under request code 1233, which onActivityResult checks.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ActivityPrivateChatDetail.this, ContactOnlineActivity.class);
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(fromConversationId);
                intent.putExtra("userInfo", userInfo);
                intent.putExtra("targetId", fromConversationId);
                startActivityForResult(intent, 1233);
            }
        });
        messageTop = (SwitchButton) findViewById(R.id.sw_freind_top);
        messageNotification = (SwitchButton) findViewById(R.id.sw_friend_notfaction);
        friendName = (TextView) findViewById(R.id.friend_name);
        nameLay= (LinearLayout) findViewById(R.id.group_info);
        mSearchChattingRecordsLinearLayout = (LinearLayout) findViewById(R.id.ac_ll_search_messages);
        clenaMessage.setOnClickListener(this);
        mFilesChattingRecordsLinearLayout= (LinearLayout) findViewById(R.id.ac_ll_files_messages);
        mImagesChattingRecordsLinearLayout= (LinearLayout) findViewById(R.id.ac_ll_images_messages);
        mFilesChattingRecordsLinearLayout.setOnClickListener(this);
        mImagesChattingRecordsLinearLayout.setOnClickListener(this);
        messageNotification.setOnCheckedChangeListener(this);
        messageTop.setOnCheckedChangeListener(this);
        mSearchChattingRecordsLinearLayout.setOnClickListener(this);
        // The name row opens the same contact screen in the same way as the portrait tap.
        nameLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ActivityPrivateChatDetail.this, ContactOnlineActivity.class);
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(fromConversationId);
                intent.putExtra("userInfo", userInfo);
                intent.putExtra("targetId", fromConversationId);
                startActivityForResult(intent, 1233);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK) {
            if (requestCode==1233) {
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ac_ll_search_messages) {
                // With a conversation already cached, the search screen opens at once.
                if(cn != null){
                    Intent intent = new Intent();
                    // The search screen gets extras "type" 8, the conversation title, an empty
                    // search string and the Conversation itself under the key "conversion".
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(this, ActivitySearchSecondMessage.class);
                    intent.putExtra("type", 8);
                    intent.putExtra("name", cn.getConversationTitle());
                    intent.putExtra("search_str", "");
                    intent.putExtra("conversion",cn);
                    startActivity(intent);
                }
                else {
                    // With no cached conversation, it is fetched first. If Rong has none, a
                    // WelcomeMessage is inserted as an incoming message from the peer so a local
                    // conversation exists, then it is fetched again. Each step runs in the
                    // previous step's callback, and any error stops the chain without feedback.
                    RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            if(conversation == null){
                                // No local conversation yet: insert a welcome message so one gets created
                                WelcomeMessage welcome = new WelcomeMessage();
                                // The inserted message is marked with a zero received-status flag
                                // and uses the target id as both conversation target and sender.
                                Message.ReceivedStatus status = new Message.ReceivedStatus(0);
                                RongIMClient.getInstance().insertIncomingMessage(mConversationType, fromConversationId, fromConversationId, status, welcome, new RongIMClient.ResultCallback<Message>() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                                            @Override
                                            public void onSuccess(Conversation conversation) {
                                                if(conversation != null){
                                                    cn = conversation;
                                                    Intent intent = new Intent();
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.setClass(ActivityPrivateChatDetail.this, ActivitySearchSecondMessage.class);
                                                    intent.putExtra("type", 8);
                                                    intent.putExtra("name", cn.getConversationTitle());
                                                    intent.putExtra("search_str", "");
                                                    intent.putExtra("conversion",cn);
                                                    startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {

                                            }
                                        });
                                    }


                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }
                            else {
                                cn = conversation;
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(ActivityPrivateChatDetail.this, ActivitySearchSecondMessage.class);
                                intent.putExtra("type", 8);
                                intent.putExtra("name", cn.getConversationTitle());
                                intent.putExtra("search_str", "");
                                intent.putExtra("conversion",cn);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
        } else if (id == R.id.clean_friend) {
                // Clearing history asks for confirmation in Rong's warning-style prompt dialog
                // first.
                final PromptPopupDialog dialog = PromptPopupDialog.newInstance(
                        this,
                        getString(R.string.clean_private_chat_history));
                dialog.setLayoutRes(io.rong.imkit.R.layout.rc_dialog_popup_prompt_warning);
                dialog.setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Nothing happens on confirm while mUserInfo is still null. Otherwise
                        // local messages are cleared and a toast reports that result; remote
                        // history up to the current time is cleaned with a null callback, so its
                        // outcome is never shown.
                        if (RongIM.getInstance() != null && mUserInfo != null) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    Toast.makeText(ActivityPrivateChatDetail.this, getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Toast.makeText(ActivityPrivateChatDetail.this, getString(R.string.clear_failure), Toast.LENGTH_SHORT).show();
                                }
                            });
                            RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), System.currentTimeMillis(), null);
                        }
                    }
                });
                dialog.show();

        } else if (id == R.id.ac_ll_files_messages) {
                // The files list gets the target id and the numeric conversation type under keys
                // from Const.
                Intent filesIntent = new Intent(this,FileListActivity.class);
                filesIntent.putExtra(Const.TARGET_ID, fromConversationId);
                filesIntent.putExtra(Const.CONVERSATION_TYPE,  mConversationType.getValue());
                startActivity(filesIntent);
        } else if (id == R.id.ac_ll_images_messages) {
                // The image preview gets the same two values under the literal keys "target_id"
                // and "conversation_type".
                Intent imagesIntent = new Intent(this,AwsConversationPicturesPreviewActivity.class);
                imagesIntent.putExtra("target_id",fromConversationId);
                imagesIntent.putExtra("conversation_type", mConversationType.getValue());
                startActivity(imagesIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        if (id == R.id.sw_friend_notfaction) {
                if(b){
                    if (mUserInfo != null) {
                        if(cn != null){
                            setPrivateNotify(true);
                        }else {
                            // Without a cached conversation, the same fetch, insert-welcome and
                            // fetch-again chain runs, and setPrivateNotify(true) is called once cn
                            // is set. Errors leave the switch checked with no server update.
                            RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation) {
                                    if(conversation == null){
                                        WelcomeMessage welcome = new WelcomeMessage();
                                        Message.ReceivedStatus status = new Message.ReceivedStatus(0);
                                        RongIMClient.getInstance().insertIncomingMessage(mConversationType, fromConversationId, fromConversationId, status, welcome, new RongIMClient.ResultCallback<Message>() {
                                            @Override
                                            public void onSuccess(Message message) {
                                                RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                                                    @Override
                                                    public void onSuccess(Conversation conversation) {
                                                        if(conversation != null){
                                                            cn = conversation;
                                                            setPrivateNotify(true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                                    }
                                                });
                                            }


                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {

                                            }
                                        });
                                    }
                                    else {
                                        cn = conversation;
                                        setPrivateNotify(true);
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                    }
                }else {
                    // Turning notifications back on reaches setPrivateNotify(false) only when a
                    // conversation is cached, because that method returns early while cn is null.
                    if (mUserInfo != null){
                        setPrivateNotify(false);
                    }
                }
        } else if (id == R.id.sw_freind_top) {
                if(b){
                    if (mUserInfo != null){
                        if(cn != null){
                            setPrivateTop(true);
                        }
                        else {
                            // The pin path uses the same lookup-or-create chain and ends in
                            // setPrivateTop(true).
                            RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation) {
                                    if(conversation == null){
                                        WelcomeMessage welcome = new WelcomeMessage();
                                        Message.ReceivedStatus status = new Message.ReceivedStatus(0);
                                        RongIMClient.getInstance().insertIncomingMessage(mConversationType, fromConversationId, fromConversationId, status, welcome, new RongIMClient.ResultCallback<Message>() {
                                            @Override
                                            public void onSuccess(Message message) {
                                                RongIMClient.getInstance().getConversation(mConversationType, fromConversationId, new RongIMClient.ResultCallback<Conversation>() {
                                                    @Override
                                                    public void onSuccess(Conversation conversation) {
                                                        if(conversation != null){
                                                            cn = conversation;
                                                            setPrivateTop(true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                                    }
                                                });
                                            }


                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {

                                            }
                                        });
                                    }
                                    else {
                                        cn = conversation;
                                        setPrivateTop(true);
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                    }
                }else {
                    if (mUserInfo != null){
                        setPrivateTop(false);
                    }
                }
        }
    }

    /**
     * Reads the pin state and do-not-disturb status for a private chat and sets both switches.
     * Unlike onCreate, a null conversation leaves the pin switch unchanged. It does nothing for a
     * null id or when RongIM has no instance.
     */
    private void getState(String chatId) {
        if(chatId != null && RongIM.getInstance() != null){
            RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, chatId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if(conversation != null){
                        if (conversation.isTop()){
                            messageTop.setChecked(true);
                        }else {
                            messageTop.setChecked(false);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, chatId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB){
                        messageNotification.setChecked(true);
                    }else{
                        messageNotification.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    ContactBean bean;
    /**
     * Named for the Rong EventBus main-thread convention, so the UI update runs on the UI thread.
     * Events for other users are ignored; a match replaces mUserInfo and redraws the header.
     */
    public void onEventMainThread(UserInfo event) {
        if (event != null && event.getUserId().equals(fromConversationId)) {
            mUserInfo = event;
            updateUI();
        }
    }

    /**
     * Asks AwsClient for the user record and, on success, keeps it in bean and reads the Rong
     * cache again before redrawing, so the header shows only what the cache holds by then. The
     * method also replaces the global ASLP session and cookie listeners.
     */
    private void queryUserInfo(Context context,String uid) {
        AwsClient.ResultCallback<ContactBean> getUserBack = new AwsClient.ResultCallback<ContactBean>() {
            @Override
            public void onSuccess(ContactBean contactBean) {
                bean = contactBean;
                if (!TextUtils.isEmpty(fromConversationId)) {
                    mUserInfo = RongUserInfoManager.getInstance().getUserInfo(fromConversationId);
                    updateUI();
                }
            }

            @Override
            public void onError(AslpError aslpError) {

            }
        };
        AwsClient.getUser(false, uid, getUserBack);

        // Builds a JSON object holding the uid; a JSONException is only printed.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first value, when non-empty, becomes the session id in PortalEnv. The second value
        // is read as a device-management flag, and only the exact strings "true" and "false" act
        // on it.
        AslpSidUpdateListener listener =new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String s, String s1) {
                if (!TextUtils.isEmpty(s)) {
                    PortalEnv.getInstance().setSid(s);
                }
                if(!TextUtils.isEmpty(s1)){
                    if(s1.equals("true")){
                        // The update marker is set only when the flag moves from disabled to
                        // enabled; an enabled value that repeats just writes the flag again.
                        if(!PreferenceHelper.isMdmEnabled(context)){
                            PreferenceHelper.setMdmUpdate(MyApplication.getInstance(),true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    }else if(s1.equals("false")){
                        // After the flag is stored as disabled, the stored value is read back and,
                        // if it reads disabled, the ReceiverAdmin component is removed as an
                        // active device admin through PolicyManagerUtil.
                        PreferenceHelper.setMdmEnabled(context,false);
                        if(!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())){
                            DevicePolicyManager devicePolicyManager=(DevicePolicyManager)MyApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            // This local cn is a ComponentName and hides the Conversation field of
                            // the same name inside this callback.
                            ComponentName cn = new ComponentName(MyApplication.getInstance(), ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(devicePolicyManager,cn);
                        }
                    }
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);
        // Stores each non-empty cookie value through PreferenceHelper as the web cookie.
        AslpCookieUpdateListener listener1 = new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String s) {
                if (!TextUtils.isEmpty(s)) {
                    PreferenceHelper.setWebCookie(MyApplication.getInstance(), s);
                }
            }
        };
        AslpUtil.setCookieListener(listener1);
    }

    /**
     * A checked switch means do-not-disturb, so the server is sent the inverse: notify true
     * becomes false. On success a MessageStringEvent carrying the server's conversation id goes
     * out on the greenrobot EventBus, not the Rong one. Server errors are ignored and the switch
     * is not reverted.
     */
    private void setPrivateNotify(Boolean notify){
        if(cn != null){
            AwsClient.ResultCallback<AwsConversation> callback = new AwsClient.ResultCallback<AwsConversation>() {
                @Override
                public void onSuccess(AwsConversation awsConversation) {
                    MessageStringEvent eventgroup = new MessageStringEvent("targetId");
                    eventgroup.setAction("com.evvalio.byod.portal.group.top");
                    eventgroup.setEventObject(awsConversation.getAwsConversationId());
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventgroup);
                }

                @Override
                public void onError(AslpError aslpError) {

                }
            };
            AwsClient.setAwsConversationNotify(fromConversationId, AwsConversationType.RONG_CONVERSION_PRIVATE, !notify, callback);
        }
    }

    /**
     * Sends the pin state to the server as given. On success it posts an event whose object is the
     * Rong target id, with the same action string as the notify path, and errors leave the switch
     * as the user set it.
     */
    private void setPrivateTop(Boolean Top){
        if(cn != null){
            AwsClient.ResultCallback<AwsConversation> callback = new AwsClient.ResultCallback<AwsConversation>() {
                @Override
                public void onSuccess(AwsConversation awsConversation) {
                    MessageStringEvent event=new MessageStringEvent("chatId");
                    event.setAction("com.evvalio.byod.portal.group.top");
                    event.setEventObject(fromConversationId);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                }

                @Override
                public void onError(AslpError aslpError) {

                }
            };
            AwsClient.setAwsConversationTop(fromConversationId, AwsConversationType.RONG_CONVERSION_PRIVATE, Top, callback);
        }
    }
}

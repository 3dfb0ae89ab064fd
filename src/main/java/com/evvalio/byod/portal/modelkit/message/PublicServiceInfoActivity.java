/*
 * Shows the details of one public service account named by the launching intent, and lets the user
 * follow or unfollow it, open its conversation, and switch its do-not-disturb and pin-to-top
 * settings. onCreate binds the views with every action row hidden, reads the intent in
 * initActivity, attaches the listeners, then starts getPublicServiceByMcId. That method is a chain
 * of nested callbacks: the service record fills model and the description, the user's followed
 * list chooses between the follow button and the enter/settings rows, and for app public services
 * the profile and pin state are fetched as well. The two check boxes write through toggleSwitch
 * and toggleTopSwitch, which send nothing until model has arrived or while mSilentCheck is set.
 * Follow and unfollow results are announced by a broadcast, and unfollow also by an EventBus event
 * that onMessageStringEvent answers by closing the screen.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicServiceInfoActivity extends BaseActivity {

    private TextView mNameTV;
    private TextView mAccountTV;
    private TextView mDescriptionTV;
    private LinearLayout mDescriptionLay;
    private AsyncImageView mPortraitIV;
    private Button mEnterBtn;
    private Button mFollowBtn;
    private Button mUnfollowBtn;

    private CheckBox dndCheckBox;
    private LinearLayout dndLay;
    private LinearLayout topLay;

    private Toolbar toolbar;
    private TextView titleText;

    private CheckBox topCheckBox;

    PublicServiceProfile mPublicAccountInfo;

    private ArrayList<PublicServiceProfile> mList;

    private Conversation.ConversationType mConversationType;

    private String mTargetId;

    private String name;
    private String photo;

    /**
     * Service record from getPublicServiceById; it stays null until that call succeeds, and while
     * it is null both toggle methods return at once. The setting requests send its id, not
     * mTargetId.
     */
    PSModel model;

    private String proStr;

    /**
     * True while a box is being set from code, so its listener sends no request.
     */
    private boolean mSilentCheck;

    /**
     * Followed services keyed by public service id, filled from getMyPublicServiceList; a later
     * entry with the same id replaces an earlier one, and whether mTargetId is a key decides if
     * the service counts as followed.
     */
    private Map<String, PSModel> mPMaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_service_info);

        // The action bar title is blanked so the name shows only in the custom common_title view
        // that initActivity fills.
        ActionBar ab = setUpToolBar();
        mPMaps = new HashMap<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        ab.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);

        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mPortraitIV = (AsyncImageView) findViewById(R.id.portrait);
        mNameTV = (TextView) findViewById(R.id.name);
        mAccountTV = (TextView) findViewById(R.id.account);
        mDescriptionTV = (TextView) findViewById(R.id.description);
        mDescriptionLay = (LinearLayout) findViewById(R.id.rel_group_intro);
        mEnterBtn = (Button) findViewById(R.id.enter);
        // Every action button and both setting rows start hidden; only the server replies in
        // getPublicServiceByMcId or a follow result reveal them.
        mEnterBtn.setVisibility(View.GONE);
        mFollowBtn = (Button) findViewById(R.id.follow);
        mFollowBtn.setVisibility(View.GONE);

        mUnfollowBtn = (Button) findViewById(R.id.unfollow);
        mUnfollowBtn.setVisibility(View.GONE);


        dndCheckBox = (CheckBox) findViewById(R.id.message_dnd);
        dndLay = (LinearLayout) findViewById(R.id.dnd_lay);
        dndLay.setVisibility(View.GONE);

        topLay = (LinearLayout) findViewById(R.id.top_lay);
        topLay.setVisibility(View.GONE);
        topCheckBox = (CheckBox) findViewById(R.id.message_top);

        // Must run before the listeners and the server chain, since they read mTargetId, name and
        // mConversationType, which it sets.
        initActivity();

        mEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default entry that opens the conversation under the intent's name; a successful
                // profile fetch later replaces this listener.
                AwsClient.startAwsConversation(PublicServiceInfoActivity.this, mTargetId, name, AwsConversationType.RONG_APP_PUBLIC_SERVICE);
            }
        });

        dndCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box means do-not-disturb, the inverse of the server's notify flag, so
                // checking it calls toggleSwitch(false) to turn notifications off.
                toggleSwitch(!dndCheckBox.isChecked());
            }
        });
        topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pin-to-top follows the box state directly: checked sends top true.
                toggleTopSwitch(topCheckBox.isChecked());
            }
        });
        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following goes through the RongIM client; on success the screen switches to the
                // followed layout, reloads the setting rows, broadcasts the targetId and opens the
                // conversation at once.
                RongIM.getInstance().subscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, mTargetId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        mFollowBtn.setVisibility(View.GONE);
                        mEnterBtn.setVisibility(View.VISIBLE);
                        setDndVis();
                        mUnfollowBtn.setVisibility(View.VISIBLE);
                        // Follow and unfollow broadcast the same action string, so receivers get
                        // only the targetId, not which of the two happened.
                        Intent inte = new Intent("com.evvalio.byod.portal.service.follow");
                        inte.putExtra("targetId", mTargetId);
                        sendBroadcast(inte);
                        AwsClient.startAwsConversation(PublicServiceInfoActivity.this, mTargetId, name, AwsConversationType.RONG_APP_PUBLIC_SERVICE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(getApplicationContext(), R.string.portal_pub_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        mUnfollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().unsubscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, mTargetId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        mFollowBtn.setVisibility(View.VISIBLE);
                        mEnterBtn.setVisibility(View.GONE);
                        dndLay.setVisibility(View.GONE);
                        mUnfollowBtn.setVisibility(View.GONE);
                        Intent inte = new Intent("com.evvalio.byod.portal.service.follow");
                        inte.putExtra("targetId", mTargetId);
                        sendBroadcast(inte);
                        // Besides the broadcast, an EventBus event with event name targetId and
                        // the unfollow action is posted; onMessageStringEvent matches exactly that
                        // pair, so any instance of this screen that receives it closes.
                        MessageStringEvent messageStringEvent = new MessageStringEvent("targetId");
                        messageStringEvent.setAction("com.evvalio.byod.portal.service.unfollow");
                        messageStringEvent.setEventObject(mTargetId);
                        EventBus.getDefault().post(messageStringEvent);
                        // This screen closes itself directly instead of waiting for its own event.
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(PublicServiceInfoActivity.this, R.string.error_unflow, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        getPublicServiceByMcId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initActivity() {
        Intent intent = getIntent();
        if (intent != null) {
            // The type extra is upper-cased and must then name a Conversation.ConversationType
            // constant, e.g. app_public_service gives APP_PUBLIC_SERVICE; any other text makes
            // valueOf throw IllegalArgumentException.
            mConversationType = Conversation.ConversationType.valueOf(getIntent().getStringExtra("type").toUpperCase());
            mTargetId = getIntent().getStringExtra("targetId");
            name = getIntent().getStringExtra("nameStr");
            // photo stays null when the extra is absent, and an empty or missing photo leaves the
            // portrait for the profile callback to fill later.
            if (getIntent().hasExtra("photo")) {
                photo = getIntent().getStringExtra("photo");
            }
            titleText.setText(name);
            mNameTV.setText(name);
            if (!TextUtils.isEmpty(photo)) {
                mPortraitIV.setResource(Uri.parse(StringUtil.replaceSid(StringUtil.imageUrlFormat(photo))));
            }
            mAccountTV.setText("");
        }
    }

    /**
     * 设置公众号免打扰
     */
    protected void toggleSwitch(final boolean toggle) {
        // Nothing is sent while a box is being set from code or before the service record has
        // loaded.
        if (mSilentCheck || model == null) {
            return;
        }
        AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
            @Override
            public void onSuccess(AwsConversation awsConversation) {

            }

            @Override
            public void onError(AslpError aslpError) {
                dndCheckBox.setChecked(!toggle);
            }
        };
        // The request is keyed by model.getId() and always uses the app public service type,
        // whatever mConversationType holds; this check only requires the intent to have supplied a
        // type and a target id.
        if (mConversationType != null && !TextUtils.isEmpty(mTargetId)) {
            AwsClient.setAwsConversationNotify(model.getId(), AwsConversationType.RONG_APP_PUBLIC_SERVICE, toggle, resultCallback);
        }
    }

    /**
     * 公众号置顶
     */
    protected void toggleTopSwitch(final boolean toggle) {
        // Same guard as in toggleSwitch.
        if (mSilentCheck || model == null) {
            return;
        }
        AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
            @Override
            public void onSuccess(AwsConversation awsConversation) {
                // On success other screens learn through EventBus, under event name pubId and the
                // group top action, which service's pin state changed.
                MessageStringEvent messageStringEvent = new MessageStringEvent("pubId");
                messageStringEvent.setAction("com.evvalio.byod.portal.group.top");
                messageStringEvent.setEventObject(mTargetId);
                EventBus.getDefault().post(messageStringEvent);
            }

            @Override
            public void onError(AslpError aslpError) {
                // toggle is the box state that was sent, so setting !toggle restores the previous
                // state; mSilentCheck keeps that restore from calling this method again and
                // sending a second request.
                mSilentCheck = true;
                topCheckBox.setChecked(!toggle);
                mSilentCheck = false;
            }
        };
        AwsClient.setAwsConversationTop(model.getId(),AwsConversationType.RONG_APP_PUBLIC_SERVICE, toggle, resultCallback);
    }

    /**
     * 公众号详情
     */
    public void getPublicServiceByMcId() {
        AwsClient.ResultCallback<PSModel> resultCallback = new AwsClient.ResultCallback<PSModel>() {
            @Override
            public void onSuccess(PSModel psModel) {
                // The record is stored even when null; the followed-list request below runs either
                // way, but the toggles stay inert while model is null.
                model = psModel;
                if (model != null) {
                    mDescriptionTV.setText(model.getDescription());
                }
                AwsClient.ResultCallback<List<PSModel>> resultCallback = new AwsClient.ResultCallback<List<PSModel>>() {
                    @Override
                    public void onSuccess(List<PSModel> psModels) {
                        // Each service in the user's followed list is indexed by its public
                        // service id for the membership check below.
                        if (psModels != null && psModels.size() > 0) {
                            for (int i = 0; i < psModels.size(); i++) {
                                mPMaps.put(psModels.get(i).getPublicServiceId(), psModels.get(i));
                            }
                        }

                        // Example: if the list holds ids A and B and mTargetId is B, the followed
                        // branch runs; an empty or null list shows only the follow button, while a
                        // failed request leaves all buttons hidden.
                        if (mPMaps.containsKey(mTargetId)) {
                            mEnterBtn.setVisibility(View.VISIBLE);
                            setDndVis();
                            // Pin state and profile are fetched only for app public services; for
                            // other types just the enter button and setting rows appear.
                            if (mConversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                                AwsClient.ResultCallback<AwsConversation> callback = new AwsClient.ResultCallback<AwsConversation>() {
                                    @Override
                                    public void onSuccess(AwsConversation awsConversation) {
                                        if (awsConversation != null) {
                                            topCheckBox.setChecked(awsConversation.isTop());
                                        }
                                        // The listener is attached again after the box is set from
                                        // the stored top value; it calls toggleTopSwitch like the
                                        // one from onCreate.
                                        topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                toggleTopSwitch(topCheckBox.isChecked());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(AslpError aslpError) {

                                    }
                                };
                                AwsClient.getAwsConversation(mTargetId, MessageConvertUtils.getAwsType(Conversation.ConversationType.APP_PUBLIC_SERVICE), callback);
                                AwsClient.ResultCallback<PublicServiceProfile> profileResultCallback = new AwsClient.ResultCallback<PublicServiceProfile>() {
                                    @Override
                                    public void onSuccess(final PublicServiceProfile info) {
                                        if (info != null) {
                                            // A portrait from the intent takes precedence; the
                                            // profile's portrait is used only when no photo was
                                            // given.
                                            if (TextUtils.isEmpty(photo) && !TextUtils.isEmpty(info.getPortraitUri().toString())) {
                                                mPortraitIV.setResource(info.getPortraitUri());
                                            }
                                            mNameTV.setText(info.getName());
                                            mAccountTV.setText("");
                                            // Entering now goes through the behavior listener from
                                            // RongContext when one is set; if it returns true it
                                            // has handled the click, otherwise, or with no
                                            // listener, the conversation starts with the profile's
                                            // target id and name.
                                            mEnterBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    RongIM.PublicServiceBehaviorListener mPublicServiceBehaviorListener = RongContext.getInstance().getPublicServiceBehaviorListener();
                                                    if (mPublicServiceBehaviorListener != null) {
                                                        boolean isConsume = mPublicServiceBehaviorListener.onEnterConversationClick(v.getContext(), info);
                                                        if (!isConsume) {
                                                            AwsClient.startAwsConversation(PublicServiceInfoActivity.this, info.getTargetId(), info.getName(), AwsConversationType.RONG_APP_PUBLIC_SERVICE);
                                                        }
                                                    } else {
                                                        AwsClient.startAwsConversation(PublicServiceInfoActivity.this, info.getTargetId(), info.getName(), AwsConversationType.RONG_APP_PUBLIC_SERVICE);
                                                    }

                                                }
                                            });
                                            // bOpen 1 shows only the unfollow button and 0 hides
                                            // both; any other value leaves them unchanged, and the
                                            // follow button is already hidden because this branch
                                            // runs only for followed services.
                                            if (model != null) {
                                                if (model.getBOpen() == 1) {
                                                    mFollowBtn.setVisibility(View.GONE);
                                                    mUnfollowBtn.setVisibility(View.VISIBLE);

                                                } else if (model.getBOpen() == 0) {
                                                    mFollowBtn.setVisibility(View.GONE);
                                                    mUnfollowBtn.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(AslpError aslpError) {

                                    }
                                };
                                // The conversation and profile requests are issued together, so
                                // the pin state and the profile can arrive in either order.
                                AwsClient.getPublicServiceInfo(mTargetId, profileResultCallback);
                            }
                        } else {
                            mEnterBtn.setVisibility(View.GONE);
                            mUnfollowBtn.setVisibility(View.GONE);
                            mFollowBtn.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(AslpError aslpError) {

                    }
                };
                AwsClient.getMyPublicServiceList(resultCallback);


            }

            @Override
            public void onError(AslpError aslpError) {

            }
        };
        // The chain starts here; the followed-list request is issued only from this success
        // callback, so a failure here leaves every action hidden.
        AwsClient.getPublicServiceById(mTargetId, resultCallback);
    }

    void setDndVis() {
        // Both setting rows are shown before their values arrive, then filled from the two
        // requests below.
        dndLay.setVisibility(View.VISIBLE);
        topLay.setVisibility(View.VISIBLE);
        AwsClient.ResultCallback<Boolean> resultCallback = new AwsClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The box shows the inverse of the notify flag: true from the server leaves it
                // unchecked, false checks it.
                dndCheckBox.setChecked(!aBoolean);
            }

            @Override
            public void onError(AslpError aslpError) {
                // On error the box is flipped with mSilentCheck set, so toggleSwitch sends nothing
                // for it.
                mSilentCheck = true;
                dndCheckBox.setChecked(!dndCheckBox.isChecked());
                mSilentCheck = false;
            }
        };
        // Notify state is looked up by mTargetId with the type mapped from mConversationType,
        // while the top lookup below always uses the app public service type.
        AwsClient.getAwsConversationNotify(mTargetId, MessageConvertUtils.getAwsType(mConversationType), resultCallback);
        AwsClient.ResultCallback<AwsConversation> cresultCallback = new AwsClient.ResultCallback<AwsConversation>() {
            @Override
            public void onSuccess(AwsConversation awsConversation) {
                if (awsConversation != null) {
                    topCheckBox.setChecked(awsConversation.isTop());
                }
                topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleTopSwitch(topCheckBox.isChecked());
                    }
                });
            }

            @Override
            public void onError(AslpError aslpError) {

            }
        };
        AwsClient.getAwsConversation(mTargetId, MessageConvertUtils.getAwsType(Conversation.ConversationType.APP_PUBLIC_SERVICE), cresultCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent event) {
        // Only the exact action and event name posted by the unfollow handler close the screen;
        // other MessageStringEvents are ignored.
        if (event.getAction().equals("com.evvalio.byod.portal.service.unfollow") && event.getEvent().equals("targetId")) {
            finish();//退出
        }
    }


}

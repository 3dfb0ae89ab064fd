/*
 * Forwards chat content to a person or group the user picks, then closes with RESULT_OK. onCreate
 * reads the mode flags and the matching message extra, and the getters expose them to other code.
 * sendMessage reads the same state when a target is chosen. The screen has two panels: a fragment
 * stack that starts at TranHomeFragment and grows one ChildFragment per opened department, and a
 * search panel filled by search() from a remote request. A contact or group picked in search is
 * sent to at once, while a department replaces the stack with a child page. onActivityResult
 * handles the person picker's result: one person gets a private send, and several are first turned
 * into a new group by createGroup.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.SortTranAdapter;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.fragment.ChildFragment;
import com.evvalio.byod.portal.modelkit.fragment.TranHomeFragment;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.SideBar;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.NavBarBean;
import com.evvalio.byod.portal.modellib.model.NavBarOnDeleteListener;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSON;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息转寄的列表信息页面
 */

public class TranActivity extends BaseActivity implements NavBarOnDeleteListener {

    private Toolbar toolbar;
    private TextView titleText;
    private CProgressDialog progressDialog;
    private EditText editText;
    private ListView searchList;
    private int stackCount;
    /**
     * Set from outside through setCurChildFragment; the layout listener in init shows or hides
     * this fragment's bar and skips it while it is null.
     */
    private ChildFragment curChildFragment;
    /**
     * Filled from the "message" extra only when both mode flags are false; sendMessage uses it
     * only in that single-message mode.
     */
    private Message messageModel;
    /**
     * Read from the MUl_MODEL extra. When it is true, the "messages" list is used even if
     * isFileMul is also true.
     */
    private boolean isMul = false;
    /**
     * Read from the MUl_FILE_MODEL extra; it selects the file list only when isMul is false.
     */
    private boolean isFileMul = false;
    /**
     * The "messages" extra; sendMessage forwards only each entry's content.
     */
    private ArrayList<Message> messages;
    /**
     * The "filemessages" extra; each entry becomes the content of a new message when sent.
     */
    private ArrayList<FileMessage> fileMessages;
    Handler handler = new Handler();
    /**
     * Intent extra keys for the two list modes; both default to false, so a caller that sets
     * neither gets single-message mode.
     */
    public final static String MUl_MODEL = "mul";
    public final static String MUl_FILE_MODEL = "mul_file";

    /**
     * Returns whatever was last stored with setCurChildFragment, or null before the first store.
     */
    public ChildFragment getCurChildFragment() {
        return curChildFragment;
    }

    public void setCurChildFragment(ChildFragment curChildFragment) {
        this.curChildFragment = curChildFragment;
    }

    /**
     * Null in the two list modes, so callers outside single-message mode must not rely on it.
     */
    public Message getMessageModel() {
        return messageModel;
    }

    /**
     * Combined with isFileMul(): false/false is one message, false/true is file messages, and true
     * with either value is the message list.
     */
    public boolean isMul() {
        return isMul;
    }

    public boolean isFileMul() {
        return isFileMul;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public ArrayList<FileMessage> getFileMessages() {
        return fileMessages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 小于大屏的设备固定竖屏
        int size = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);
        // The masked value is one of the ordered SCREENLAYOUT_SIZE constants, so small and normal
        // screens compare below LARGE and are locked to portrait, while large and xlarge screens
        // can still rotate.
        if (size < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tran);

        Intent intent = getIntent();

        // Both flags are read before any extra, because together they decide which extra is
        // required below.
        isFileMul = intent.getBooleanExtra(MUl_FILE_MODEL, false);
        isMul = intent.getBooleanExtra(MUl_MODEL, false);

        // Each mode needs its own extra. For example, isFileMul true with isMul false needs
        // "filemessages", and if that extra is absent the activity calls finish().
        if (!isMul && !isFileMul) {
            if (intent.hasExtra("message")) {
                messageModel = intent.getParcelableExtra("message");
            } else {
                finish();
            }
        } else if (!isMul && isFileMul) {
            if (intent.hasExtra("filemessages")) {
                fileMessages = intent.getParcelableArrayListExtra("filemessages");
            } else {
                finish();
            }
        } else {
            // Reached whenever isMul is true, so a caller that sets both flags gets the plain
            // message list and never the file list.
            if (intent.hasExtra("messages")) {
                messages = intent.getParcelableArrayListExtra("messages");
            } else {
                finish();
            }
        }

        // The ActionBar title is blanked so that only the custom common_title view shows the
        // screen title.
        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        titleText = (TextView) findViewById(R.id.common_title);

        bar.setTitle("");
        titleText.setText(getString(R.string.choose_person));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a BACK key press to this screen, so the toolbar arrow goes through the
                // same onKeyDown path as the hardware back key. That path closes the search panel
                // first when it is open.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        // Runs after the toolbar is set up; init looks up the search views and adds the home
        // fragment to view_container.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Forwards the content held by this screen to targetId in the given conversation type. The
     * branch matches onCreate's mode table. In the list modes one callback object is shared by
     * every send, so with three file messages there are three sends, and every successful send
     * triggers its own conversation lookup, event and success toast. If a list is null or empty,
     * nothing is sent and no toast appears.
     */
    public void sendMessage(final String targetId, Conversation.ConversationType type) {
        if (isMul || isFileMul) {
            if (!isMul && isFileMul) {
                // Only this branch handles file mode, because the outer check already ensures at
                // least one flag is set and this check excludes isMul.
                if (fileMessages != null && fileMessages.size() > 0) {
                    RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // Runs after the IM library reports a sent message. It asks AwsClient
                            // for the matching conversation record, with the IM type converted by
                            // MessageConvertUtils.getAwsType.
                            AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                                @Override
                                public void onSuccess(final AwsConversation cn) {
                                    // new Handler() binds to the Looper of the thread running this
                                    // callback, so the event and the toast run from that thread's
                                    // queue.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cn != null) {
                                                // Subscribers to the EventBus event get the
                                                // looked-up conversation as the event object, under
                                                // the "conversion" name and the action string set
                                                // below.
                                                MessageStringEvent event = new MessageStringEvent("conversion");
                                                event.setAction("com.evvalio.byod.portal.message.system");
                                                event.setEventObject(cn);
                                                EventBus.getDefault().post(event);
                                            }
                                            // The success toast shows even when cn is null; only
                                            // the event depends on a non-null result.
                                            ToastUtil.showToast(TranActivity.this, R.string.tran_suc);
                                        }
                                    });
                                }

                                // A failed lookup shows nothing. The message itself was already
                                // sent by this point.
                                @Override
                                public void onError(AslpError awsError) {

                                }
                            };
                            AwsClient.getAwsConversation(targetId, MessageConvertUtils.getAwsType(type), resultCallback);
                        }

                        // A failed send shows no toast and does no lookup, so the user sees no
                        // result for that message.
                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        }
                    };
                    for (FileMessage fileMessage : fileMessages) {
                        // Message.obtain wraps the file content for this target and type. Only the
                        // wrapper's content is passed on, so each file goes out as a new message.
                        Message message = Message.obtain(targetId, type, fileMessage);
                        // The two empty strings fill the push-content and push-data arguments of
                        // RongIM.sendMessage.
                        RongIM.getInstance().sendMessage(type, targetId, message.getContent(), "", "", callback);
                    }
                }

            } else {
                // List mode: each original message's content is re-sent to the target as a new
                // message, in list order.
                if (messages != null && messages.size() > 0) {
                    RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer integer) {
                            AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                                @Override
                                public void onSuccess(final AwsConversation cn) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cn != null) {
                                                MessageStringEvent event = new MessageStringEvent("conversion");
                                                event.setAction("com.evvalio.byod.portal.message.system");
                                                event.setEventObject(cn);
                                                EventBus.getDefault().post(event);
                                            }
                                            ToastUtil.showToast(TranActivity.this, R.string.tran_suc);
                                        }
                                    });
                                }

                                @Override
                                public void onError(AslpError awsError) {

                                }
                            };
                            AwsClient.getAwsConversation(targetId, MessageConvertUtils.getAwsType(type), resultCallback);
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        }
                    };
                    for (Message me : messages) {
                        RongIM.getInstance().sendMessage(type, targetId, me.getContent(), "", "", callback);
                    }
                }
            }
        } else {
            // Single-message mode: exactly one send, so at most one lookup and one toast.
            RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {
                    AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                        @Override
                        public void onSuccess(final AwsConversation cn) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cn != null) {
                                        MessageStringEvent event = new MessageStringEvent("conversion");
                                        event.setAction("com.evvalio.byod.portal.message.system");
                                        event.setEventObject(cn);
                                        EventBus.getDefault().post(event);
                                    }
                                    ToastUtil.showToast(TranActivity.this, R.string.tran_suc);
                                }
                            });
                        }

                        @Override
                        public void onError(AslpError awsError) {

                        }
                    };
                    AwsClient.getAwsConversation(targetId, MessageConvertUtils.getAwsType(type), resultCallback);
                }

                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                }
            };
            // Sends only messageModel's content, under the chosen type and target.
            RongIM.getInstance().sendMessage(type, targetId, messageModel.getContent(), "", "", callback);
        }
    }

    /**
     * Wires the search box and result list, adds the home fragment, and watches layout changes to
     * toggle the side bars. It must run after setContentView, because every view here is looked up
     * by id.
     */
    private void init() {
        final FragmentManager fm = getSupportFragmentManager();
        editText = (EditText) findViewById(R.id.serchEdit);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Starts a search on IME action id 3 or on an Enter key event. When event is null,
                // only the action id is checked.
                if ((actionId == 3) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An Enter press delivers both a DOWN and an UP event. Only DOWN runs the
                    // search, and the others are consumed, so one press searches once.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    search(v.getText().toString());
                    // The soft input is hidden after the search is started from this editor.
                    InputMethodManager im = (InputMethodManager) (TranActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // list_child is looked up inside the list_search container, so the ListView found is the
        // one in the search panel.
        searchList = (ListView) findViewById(R.id.list_search).findViewById(R.id.list_child);
        final SortTranAdapter searchAdapter = new SortTranAdapter(this);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // search() fills the adapter with ContactBean, DepartmentBean and GroupModel
                // items, and each type gets its own branch. Other item types do nothing.
                final Object object = searchAdapter.getItem(position);
                if (object instanceof ContactBean) {
                    ContactBean bean = (ContactBean) object;
                    // The contact is stored in UserDao, then a private send uses its userId as the
                    // target.
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    sendMessage(bean.getUserId(), Conversation.ConversationType.PRIVATE);
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    // The caller gets RESULT_OK right after the sends start. Their callbacks can
                    // still fire after finish().
                    setResult(RESULT_OK);
                    finish();
                } else if (object instanceof DepartmentBean) {
                    // With no child pages stacked, the department opens straight on top of the
                    // "home" fragment, and the search panel is closed.
                    if (fm.getBackStackEntryCount() == 0) {
                        addChild(fm.findFragmentByTag("home"), (DepartmentBean) object);
                        hideSearchView();
                    } else {
                        // With child pages stacked, this one-shot listener waits until the stack
                        // is empty, then opens the department on "home" and removes itself. It is
                        // registered before the pops below, so it sees each change.
                        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if (fm.getBackStackEntryCount() == 0) {
                                    addChild(fm.findFragmentByTag("home"), (DepartmentBean) object);
                                    hideSearchView();
                                    fm.removeOnBackStackChangedListener(this);
                                }
                            }
                        });
                        // Calls popBackStack once per current entry. For example, with 2 entries
                        // it makes two pop requests, and the listener acts only once the count
                        // reaches 0.
                        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
                            fm.popBackStack();
                        }
                    }
                } else if (object instanceof GroupModel) {
                    // Groups are stored through GroupDao and sent to with the group id as the
                    // target.
                    GroupModel bean = (GroupModel) object;
                    GroupDao.getInstance(getApplicationContext()).insertContact(bean);
                    sendMessage(bean.getId(), Conversation.ConversationType.GROUP);
                    GroupDao.getInstance(getApplicationContext()).insertContact(bean);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // The home fragment is added without a back stack entry, so it stays at the bottom. Its
        // "home" tag is what the department branch finds with findFragmentByTag.
        FragmentTransaction ft = fm.beginTransaction();
        TranHomeFragment fragment = new TranHomeFragment();
        ft.add(R.id.view_container, fragment, "home");
        ft.show(fragment);
        ft.commit();

        final View activityRootView = findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height of the window's root view minus the height of the content view. The two
                // heights are also printed on each layout pass.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                System.out.println(activityRootView.getRootView().getHeight() + ":" + activityRootView.getHeight());
                // A gap of more than 100 pixels hides the search side bar and the child page bar.
                // A smaller gap shows them again and clears the edit text's focus.
                if (heightDiff > 100) {
                    if (searchList.getVisibility() == View.VISIBLE) {
                        // INVISIBLE keeps the side bar's space in the layout. It is touched only
                        // while the search list is visible.
                        findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.INVISIBLE);
                    }
                    if (curChildFragment != null) {
                        curChildFragment.setBarVisibility(View.INVISIBLE);
                    }
                } else {
                    if (searchList.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.VISIBLE);
                    }
                    if (curChildFragment != null) {
                        curChildFragment.setBarVisibility(View.VISIBLE);
                    }
                    // Runs on every layout pass with a small gap, so the search box loses focus
                    // each time the content view regains its height.
                    editText.clearFocus();
                }
            }
        });
    }

    /**
     * Required by NavBarOnDeleteListener; deleting a nav bar entry does nothing on this screen.
     */
    @Override
    public void onDelete(NavBarBean bean) {

    }

    /**
     * 增加Fragment
     */
    public void addChild(Fragment Curfragment, DepartmentBean bean) {
        // When Curfragment is given, it is detached and the transaction is put on the back stack
        // under its tag, so popping that entry removes the child and reattaches Curfragment. With
        // null, the child is added with no back stack entry.
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (Curfragment != null) {
            System.out.println(Curfragment.getTag());
            ft.addToBackStack(Curfragment.getTag());
            ft.detach(Curfragment);
        }
        ChildFragment fragment = new ChildFragment();
        fragment.setData(bean);
        // The tag is the back stack count before this commit. For example, the first child opened
        // over "home" is tagged "0", and a second child opened from it is tagged "1".
        ft.add(R.id.view_container, fragment, "" + fm.getBackStackEntryCount());
        ft.attach(fragment);
        ft.show(fragment);
        ft.commit();
    }

    /**
     * Swaps back from the search panel to the fragment container and empties the search box. The
     * loaded result list is kept in the adapter.
     */
    private void hideSearchView() {
        findViewById(R.id.list_search).setVisibility(View.GONE);
        findViewById(R.id.view_container).setVisibility(View.VISIBLE);
        editText.setText("");
    }

    /**
     * Sends the search text with the current sid to the searchDepartmentsAndContacts service. On
     * success it builds one mixed list (groups first, then sorted contacts and departments) and
     * shows it in the search panel.
     */
    private void search(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", PortalEnv.getInstance().getSid());
            json.put("searchValue", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applied when the service returns session data. A non-empty sid replaces the stored one,
        // and an mdmEnable of "true" or "false" updates the stored MDM setting. Any other value is
        // ignored.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(mdmEnable)) {
                    // The MDM update flag is raised only on a change from disabled to enabled. For
                    // example, if the stored value is already true, only setMdmEnabled runs.
                    if (mdmEnable.equals("true")) {
                        if (!PreferenceHelper.isMdmEnabled(TranActivity.this)) {
                            PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
                        }
                        PreferenceHelper.setMdmEnabled(TranActivity.this, true);
                    } else if (mdmEnable.equals("false")) {
                        // The value is stored through this activity and read back through the
                        // application context. When it reads as disabled, the device admin for
                        // ReceiverAdmin is removed.
                        PreferenceHelper.setMdmEnabled(TranActivity.this, false);
                        if (!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())){
                            DevicePolicyManager policyManager = (DevicePolicyManager) MyApplication
                                    .getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

                            ComponentName componentName = new ComponentName(
                                    MyApplication.getInstance(), ReceiverAdmin.class);

                            PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
                        }
                    }
                }
            }
        };
        // Both listeners are set on AslpUtil before requestAslp is called for this search.
        AslpUtil.setAslpSidUpdateListener(listener);

        AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String s) {
                if (!TextUtils.isEmpty(s)) {
                    // Non-empty cookie strings from the response are saved as the web cookie;
                    // empty ones leave the saved value unchanged.
                    PreferenceHelper.setWebCookie(MyApplication.getInstance(), s);
                }
            }
        };
        AslpUtil.setCookieListener(cookieUpdateListener);
        // The JSON body is passed through Uri.encode here, while historyRecord sends its JSON
        // unencoded.
        AslpUtil.requestAslp(this, PortalEnv.getInstance().getDomain(this),
                "com.evvalio.apps.entaddress",
                "aslp://com.evvalio.apps.entaddress/" + "searchDepartmentsAndContacts",
                Uri.encode(json.toString()), PortalEnv.getInstance().getSid(),
                new AslpCallBack() {
                    @Override
                    public void onStart() {
                        // The dialog opened here is dismissed in onSuccess's finally block, in
                        // onFailer and in onError.
                        progressDialog = CProgressDialog.show(TranActivity.this, null, true);
                    }

                    @Override
                    public void onSuccess(String response) {
                        ArrayList<Object> beans = new ArrayList<>();
                        try {
                            // The same response is parsed twice: fastjson's copy of "data" is used
                            // for "groups", and org.json's copy for contacts and departments.
                            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response).getJSONObject("data");
                            JSONObject json = new JSONObject(response).getJSONObject("data");
                            // Every contact key except userId and customInfo is read with
                            // getString, which throws when the key is absent. The catch below then
                            // stops the build, so the panel is not shown, and the dialog is still
                            // dismissed.
                            JSONArray array = json.getJSONArray("contacts");
                            int i = 0;
                            for (i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                ContactBean bean = new ContactBean();
                                bean.setDepartmentId(object.getString("departmentId"));
                                bean.setDepartmentName(object.getString("departmentName"));
                                bean.setEmail(object.getString("email"));
                                bean.setIsOnline(object.getString("isOnline"));
                                bean.setMobile(object.getString("mobile"));
                                bean.setOfficeTel(object.getString("officeTel"));
                                bean.setPhotoLastModified(object.getString("photoLastModified"));
                                bean.setPositionName(object.getString("positionName"));
                                bean.setPositionNo(object.getString("positionNo"));
                                bean.setPreSpell(object.getString("preSpell"));
                                bean.setUniqueId(object.getString("uniqueId"));
                                if (object.has("userId"))
                                    bean.setUserId(object.getString("userId"));
                                bean.setUserName(object.getString("userName"));
                                bean.setUserPhoto(object.getString("userPhoto"));
                                if (object.has("customInfo")){
                                    // customInfo is a JSON array string that fastjson turns into
                                    // CustomContactItem objects.
                                    bean.setCustomInfo(JSON.parseArray(object.getString("customInfo"), CustomContactItem.class));
                                }
                                beans.add(bean);
                            }
                            // Departments go into the same list as contacts, so sortData below
                            // orders them together.
                            JSONArray array2 = json.getJSONArray("departments");
                            for (i = 0; i < array2.length(); i++) {
                                JSONObject object = array2.getJSONObject(i);
                                DepartmentBean bean = new DepartmentBean();
                                bean.setId(object.getString("id"));
                                bean.setName(object.getString("name"));
                                bean.setCounts(object.getString("counts"));
                                beans.add(bean);
                            }
                            // After sorting, only a DepartmentBean in first place is flagged as
                            // first. When a contact comes first, no department is flagged.
                            ChildFragment.sortData(beans);
                            if (beans.size() > 0 && beans.get(0) instanceof DepartmentBean) {
                                ((DepartmentBean) beans.get(0)).setFirst(true);
                            }

                            // Groups are parsed into GroupModel, sorted on their own, and the
                            // first one is flagged.
                            ArrayList<Object> gs = new ArrayList<Object>();
                            com.alibaba.fastjson.JSONArray array3 = result.getJSONArray("groups");

                            for (i = 0; i < array3.size(); i++) {
                                gs.add(com.alibaba.fastjson.JSONObject.parseObject(array3.get(i).toString(), GroupModel.class));
                            }

                            ChildFragment.sortGroup(gs);

                            // Group i is inserted at index i, so the groups stay in order ahead of
                            // everything else. For example, groups g1, g2 before [d1, c1] give
                            // [g1, g2, d1, c1].
                            for (i = 0; i < gs.size(); i++) {
                                if (i == 0) {
                                    ((GroupModel) gs.get(0)).setFirst(true);
                                }
                                beans.add(i, gs.get(i));
                            }
                            ((SortTranAdapter) searchList.getAdapter()).setData(beans);
                            ((SortTranAdapter) searchList.getAdapter()).setDepartmentTitle(getString(com.evvalio.libs.choosepersonlib.R.string.dept_text));
                            // The search panel replaces the fragment container only after the
                            // whole list is built. A parse failure leaves the current panel in
                            // place.
                            findViewById(R.id.view_container).setVisibility(View.GONE);
                            findViewById(R.id.list_search).setVisibility(View.VISIBLE);
                            // The side bar shows the touched letter in the "dialog" TextView and
                            // scrolls the list to that letter's section.
                            SideBar sideBar = (SideBar) findViewById(R.id.list_search).findViewById(R.id.sidrbar);
                            sideBar.setTextView((TextView) findViewById(R.id.list_search).findViewById(R.id.dialog));
                            sideBar.setOnTouchingLetterChangedListener(new com.evvalio.byod.portal.modelkit.widget.SideBar.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    SortTranAdapter adapter = (SortTranAdapter) searchList.getAdapter();
                                    // getPositionForSection returns -1 when no item starts with
                                    // the letter, and in that case the list does not scroll.
                                    int position = adapter.getPositionForSection(s.charAt(0));

                                    if (position != -1) {
                                        searchList.setSelection(position);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the dialog whether the list was built or
                            // parsing threw.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailer(int errno, String msg) {
                        progressDialog.dismiss();
                        Toast.makeText(TranActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(com.evvalio.apps.tools.aslp.AslpError error) {
                        progressDialog.dismiss();
                        Throwable cause = error.getCause();
                        Context context = TranActivity.this.getApplicationContext();
                        if (cause != null) {
                            // The class names are compared exactly, so subclasses do not match
                            // their parents. An SSLHandshakeException, for example, is an
                            // IOException but falls through to the final msg_exception_url branch.
                            String className = cause.getClass().getName();
                            String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
                            if (className.equals("java.io.IOException")) {
                                if (causeMessage.contains("was not verified")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }
                            } else if (className.equals("java.net.ConnectException")) {
                                if (causeMessage.contains("Connection refused")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("connect failed")) {
                                    if (!NetWorkUtils.isNet(context)) {
                                        Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (causeMessage.contains("Connection timed out")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (className.equals("java.net.UnknownHostException")) {
                                Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();

                            } else if (className.equals("java.net.SocketTimeoutException")) {
                                Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();

                            } else if (className.contains("java.net.MalformedURLException") &&
                                    className.contains("java.io.FileNotFoundException")) {
                                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String message = error.getMessage();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onUpdateLoadProgressChanged(int percent) {
                    }
                });
    }

    /**
     * 处理人员选择的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes. 1004 carries picked people in "beans"; 1005 only passes
        // RESULT_OK back to this screen's caller. Any other code, or a result other than
        // RESULT_OK, is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1004 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("beans")) {
                final ArrayList<com.evvalio.modules.choosepersonmodule.model.ContactBean>
                        sendBeans = data.getParcelableArrayListExtra("beans");
                // With nothing picked, the method returns and the activity stays open.
                if (sendBeans == null || sendBeans.isEmpty()) {
                    return;
                }
                // Every picked person is stored in UserDao first, whichever branch runs next.
                for (com.evvalio.modules.choosepersonmodule.model.ContactBean bean : sendBeans) {
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                }
                // Two or more people become a new group through createGroup. Exactly one person
                // gets a history record and a private send.
                if (sendBeans.size() > 1) {
                    createGroup(sendBeans);
                } else if (sendBeans.size() == 1) {
                    historyRecord(sendBeans.get(0).getUniqueId());
                    sendMessage(sendBeans.get(0).getUserId(), Conversation.ConversationType.PRIVATE);

                    // This lookup is separate from the one in sendMessage's callback. Its success
                    // posts the event, sets RESULT_OK and closes the screen, without waiting for
                    // the send.
                    AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                        @Override
                        public void onSuccess(final AwsConversation cn) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cn != null) {
                                        MessageStringEvent event = new MessageStringEvent("conversion");
                                        event.setAction("com.evvalio.byod.portal.message.system");
                                        event.setEventObject(cn);
                                        EventBus.getDefault().post(event);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onError(AslpError awsError) {

                        }
                    };
                    AwsClient.getAwsConversation(sendBeans.get(0).getUserId(), MessageConvertUtils.getAwsType(Conversation.ConversationType.PRIVATE), resultCallback);
                }
            }
        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            // RESULT_OK is passed straight through to this screen's caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds comma-separated user id and name lists with the current user first and asks
     * RequestHelper.createGroup for a new group. On success it caches the members, stores the
     * group, sends to it and closes. For example, current user u/U and picks a/A and b/B give ids
     * "u,a,b" and names "U,A,B", with each id passed through Uri.encode.
     */
    private void createGroup(final ArrayList<com.evvalio.modules.choosepersonmodule.model.ContactBean> contactBeanList) {
        AslpCallBack cBack = new CallBackWithProgress1(this, "") {
            @Override
            public void onSuccess2(String jsonResult) {
                for (com.evvalio.modules.choosepersonmodule.model.ContactBean bean : contactBeanList) {
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    // Each member's id, name and formatted photo URL go into RongIM's user info
                    // cache, which is refreshed before the group is used.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(bean.getUserId(), bean.getUserName(), Uri.parse(StringUtil.imageUrlFormat(bean))));
                }
                // Nothing more happens when the response has no "data" object, so the screen stays
                // open.
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(jsonResult).getJSONObject("data");
                if (result != null) {
                    GroupModel model = com.alibaba.fastjson.JSONObject.parseObject(result.getJSONObject("group").toString(), GroupModel.class);

                    if (model != null)
                        GroupDao.getInstance(getApplicationContext()).insertContact(model);  //将群信息插入本地数据库

                    // The locally kept group count goes up by one for each group created here.
                    int count = PortalEnv.getInstance().getGroupCount() + 1;
                    PortalEnv.getInstance().setGroupCount(count);

                    Intent intent = new Intent();
                    intent.putExtra("group", model);
                    // The new group travels back to the caller in the "group" extra.
                    setResult(RESULT_OK, intent);
                    sendMessage(model.getId(), Conversation.ConversationType.GROUP);
                    AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                        @Override
                        public void onSuccess(final AwsConversation cn) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cn != null) {
                                        MessageStringEvent event = new MessageStringEvent("conversion");
                                        event.setAction("com.evvalio.byod.portal.message.system");
                                        event.setEventObject(cn);
                                        EventBus.getDefault().post(event);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onError(AslpError awsError) {

                        }
                    };
                    // The conversation type is given directly as RONG_CONVERSION_GROUP here, not
                    // converted by getAwsType.
                    AwsClient.getAwsConversation(model.getId(), AwsConversationType.RONG_CONVERSION_GROUP, resultCallback);

                }
            }
        };

        // With a null or empty list, only the current user's encoded uid is sent and the name
        // string stays empty.
        StringBuffer sbf = new StringBuffer();
        StringBuffer nameSbf = new StringBuffer();
        if (contactBeanList != null && contactBeanList.size() > 0) {
            sbf.append((Uri.encode(PortalEnv.getInstance().getUser().getUid()) + ","));
            nameSbf.append((PortalEnv.getInstance().getUser().getUserName() + ","));
            for (int i = 0; i < contactBeanList.size(); i++) {
                // The last member is appended without a trailing comma, so neither list ends with
                // a separator.
                if (i == contactBeanList.size() - 1) {
                    sbf.append(Uri.encode(contactBeanList.get(i).getUserId()));
                    nameSbf.append(contactBeanList.get(i).getUserName());
                } else {
                    sbf.append((Uri.encode(contactBeanList.get(i).getUserId()) + ","));
                    nameSbf.append((contactBeanList.get(i).getUserName() + ","));
                }
            }
        } else {
            sbf.append(Uri.encode(PortalEnv.getInstance().getUser().getUid()));
        }

        RequestHelper.createGroup(nameSbf.toString(), "", sbf.toString(), cBack);
    }

    /**
     * Every close gets the left-in, right-out slide, including closes started from network
     * callbacks.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The custom right-to-left slide is applied only below API level 17. Newer levels keep the
     * default transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (Build.VERSION.SDK_INT < 17)
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * While the search panel is visible, any key press closes it and is consumed. Otherwise the
     * default handling runs, and for back that ends in the finish() override above.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (findViewById(R.id.list_search).getVisibility() == View.VISIBLE) {
            hideSearchView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 记录历史
     * @param uniqueId
     */
    private void historyRecord(String uniqueId){
        // Sends the picked person's uniqueId to the settingHistoryRecords service, with the JSON
        // body passed without URI encoding. A successful reply is ignored, and only failures are
        // shown.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", PortalEnv.getInstance().getSid());
            json.put("uniqueId", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applies returned session data with the same rules as the listener in search().
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                if (!TextUtils.isEmpty(mdmEnable)) {
                    if (mdmEnable.equals("true")) {
                        if (!PreferenceHelper.isMdmEnabled(TranActivity.this)) {
                            PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
                        }
                        PreferenceHelper.setMdmEnabled(TranActivity.this, true);
                    } else if (mdmEnable.equals("false")) {
                        PreferenceHelper.setMdmEnabled(TranActivity.this, false);
                        if (!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())){
                            DevicePolicyManager policyManager = (DevicePolicyManager) MyApplication
                                    .getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

                            ComponentName componentName = new ComponentName(
                                    MyApplication.getInstance(), ReceiverAdmin.class);

                            PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
                        }
                    }
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);

        // Saves non-empty cookies the same way search() does.
        AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String s) {
                if (!TextUtils.isEmpty(s)) {
                    PreferenceHelper.setWebCookie(MyApplication.getInstance(), s);
                }
            }
        };
        AslpUtil.setCookieListener(cookieUpdateListener);
        AslpUtil.requestAslp(this, PortalEnv.getInstance().getDomain(this),
            "com.evvalio.apps.entaddress",
            "aslp://com.evvalio.apps.entaddress/" + "settingHistoryRecords", json.toString(), PortalEnv.getInstance().getSid(),
                new AslpCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final String result) {

                    }

                    @Override
                    public void onFailer(int errno, String failerMsg) {
                        // Failures without a message show no toast.
                        if (!TextUtils.isEmpty(failerMsg)){
                            Toast.makeText(TranActivity.this.getApplicationContext(), failerMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(com.evvalio.apps.tools.aslp.AslpError error) {
                        // Uses the same class-name mapping as search()'s onError, but no progress
                        // dialog is open, so there is nothing to dismiss.
                        Throwable cause = error.getCause();
                        Context context = TranActivity.this.getApplicationContext();
                        if (cause != null) {
                            String className = cause.getClass().getName();
                            String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
                            if (className.equals("java.io.IOException")) {
                                if (causeMessage.contains("was not verified")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }
                            } else if (className.equals("java.net.ConnectException")) {
                                if (causeMessage.contains("Connection refused")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("connect failed")) {
                                    if (!NetWorkUtils.isNet(context)) {
                                        Toast.makeText(context, context.getString(R.string.msg_network_fail1), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (causeMessage.contains("Connection timed out")) {
                                    Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (className.equals("java.net.UnknownHostException")) {
                                Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();

                            } else if (className.equals("java.net.SocketTimeoutException")) {
                                Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();

                            } else if (className.contains("java.net.MalformedURLException") &&
                                    className.contains("java.io.FileNotFoundException")) {
                                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.msg_exception_url, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String message = error.getMessage();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onUpdateLoadProgressChanged(int percent) {

                    }
                });
    }

}

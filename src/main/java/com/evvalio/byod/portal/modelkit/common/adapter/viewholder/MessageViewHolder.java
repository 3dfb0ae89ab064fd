/*
 * Shows one AwsMessage as a card in the message list: group header, time, sender, the content text
 * taken from the JSON payload, and up to two action buttons. bindData fills the views and passes
 * each button's JSON to one of the two initButtons overloads. Each overload stores the button's
 * action in the view tag and picks a click listener by the button's target field. Ajax buttons
 * call the server and then refresh fetches the message again and hands it to the hosting
 * MessageListActivity. Other targets start activities and replace any sid query value with the
 * current session's sid. A long press opens a delete menu that removes the message on the server,
 * in MessageDao and in the adapter.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.MessageAdapter3;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.util.DoubleKeyValueMap;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.message.MessageListActivity;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.TimeUtils;
import com.evvalio.byod.portal.util.UtilDate;
import com.evvalio.modules.choosepersonmodule.ui.base.CallBackWithProgress2;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.watermark.MarkConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The context passed to the constructor is cast to Activity by ajax buttons and to
 * MessageListActivity by refresh, so those paths need that screen as host.
 */
public class MessageViewHolder extends CommonHolder<AwsMessage> {
    public static final int REQUEST_OPEN_MESSAGE = 1001;
    /**
     * Static table shared by every holder, mapping app package names to display labels; each app
     * is listed with and without the ".android" suffix, except the notification entry, which has
     * only the plain name.
     */
    public static HashMap<String, String> appNamesHashMap = new HashMap();
    static {
        appNamesHashMap.put("com.evvalio.apps.profile", "个人主页");
        appNamesHashMap.put("com.evvalio.apps.profile.android", "个人主页");

        appNamesHashMap.put("com.evvalio.apps.processcenter", "流程中心");
        appNamesHashMap.put("com.evvalio.apps.processcenter.android", "流程中心");

        appNamesHashMap.put("com.evvalio.apps.notepad", "记事本");
        appNamesHashMap.put("com.evvalio.apps.notepad.android", "记事本");

        appNamesHashMap.put("com.evvalio.apps.network", "工作网络");
        appNamesHashMap.put("com.evvalio.apps.network.android", "工作网络");

        appNamesHashMap.put("com.evvalio.apps.entaddress", "单位通讯录");
        appNamesHashMap.put("com.evvalio.apps.entaddress.android", "单位通讯录");

        appNamesHashMap.put("com.evvalio.apps.crg", "需求提报");
        appNamesHashMap.put("com.evvalio.apps.crg.android", "需求提报");

        appNamesHashMap.put("com.evvalio.apps.vote", "投票调查");
        appNamesHashMap.put("com.evvalio.apps.vote.android", "投票调查");

        appNamesHashMap.put("com.evvalio.byod.portal", "门户");
        appNamesHashMap.put("com.evvalio.byod.portal.android", "门户");

        appNamesHashMap.put("com.evvalio.apps.notification", "通知中心");
    }
    /**
     * Counts keyed by app and day; getAppMessageCountInDay reads from it.
     */
    DoubleKeyValueMap<String, Long, Integer> countMaps = new DoubleKeyValueMap<>();
    LinearLayout unreadTitleLay;
    LinearLayout readedTitleLay;
    TextView sendTimeGrayText;
    TextView msgTitle;
    TextView msgTime;
    TextView msgFrom;
    TextView msgContent;
    LinearLayout allBtnLay;
    RelativeLayout singleBtnLay;
    TextView singleBtnText;
    ImageView singleBtnIcon;
    LinearLayout mulBtnLay;
    TextView mulBtnText1;
    TextView mulBtnText2;
    CardView msgCardView;

    /**
     * Held for casts and for starting activities; see the class note on which host types the paths
     * expect.
     */
    private Context mContext;
    MessageAdapter3 adapter;

    /**
     * The superclass inflates adapter_message into itemView, and every child view is looked up
     * once here so bindData only sets content; the adapter is kept so a deleted message can be
     * removed from its list.
     */
    public MessageViewHolder(Context context, ViewGroup root, MessageAdapter3 adapter) {
        super(context, root, R.layout.adapter_message);
        this.unreadTitleLay = itemView.findViewById(R.id.unread_title);
        this.readedTitleLay = itemView.findViewById(R.id.readed_title);
        this.sendTimeGrayText = itemView.findViewById(R.id.send_time_text);
        this.msgTitle = itemView.findViewById(R.id.message_title);
        this.msgTime = itemView.findViewById(R.id.message_time);
        this.msgFrom = itemView.findViewById(R.id.message_send_name);
        this.msgContent = itemView.findViewById(R.id.message_content);
        this.allBtnLay = itemView.findViewById(R.id.btn_lay);
        this.singleBtnLay = itemView.findViewById(R.id.single_btn_lay);
        this.singleBtnText = itemView.findViewById(R.id.single_btn_text);
        this.singleBtnIcon = itemView.findViewById(R.id.single_btn_icon);
        this.mulBtnLay = itemView.findViewById(R.id.mul_btn_lay);
        this.mulBtnText1 = itemView.findViewById(R.id.mul_btn_text1);
        this.mulBtnText2 = itemView.findViewById(R.id.mul_btn_text2);
        this.msgCardView = itemView.findViewById(R.id.message_card);
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void bindData(AwsMessage message) {
        // isFirst marks the first message of its read-state group: the first unread card shows the
        // unread header, the first read card shows the read header, and every other card hides
        // both so a reused view keeps no old header.
        if (message.isFirst() && !message.isReaded()) {
            readedTitleLay.setVisibility(View.GONE);
            unreadTitleLay.setVisibility(View.VISIBLE);
        } else if (message.isFirst() && message.isReaded()) {
            unreadTitleLay.setVisibility(View.GONE);
            readedTitleLay.setVisibility(View.VISIBLE);
        } else {
            unreadTitleLay.setVisibility(View.GONE);
            readedTitleLay.setVisibility(View.GONE);
        }

        // The same formatted last-message time fills both the gray divider text and the card's own
        // time field.
        String sendTime = UtilDate.getNewChatTime(message.getLastMessageTime());
        sendTimeGrayText.setText(sendTime);

        String appNameString = "";
        if(TextUtils.isEmpty(appNameString)) {
            // The title shown comes from the message title.
            appNameString = message.getMessageTitle();
        }
        // Each occurrence of the fixed label in the literal is replaced with this message's own
        // app name.
        if (appNameString.contains("工作网络")) {
            appNameString = appNameString.replaceAll("工作网络", message.getAppName());
        }
        msgTitle.setText(appNameString);

        String sendTime1 = UtilDate.getNewChatTime(message.getLastMessageTime());
        msgTime.setText(sendTime1);
        // A null or empty sender shows as blank text.
        msgFrom.setText(TextUtils.isEmpty(message.getMessageFrom()) ? "" : message.getMessageFrom());

        // Any JSON or parse error lands in the catch at the end and is only printed, so the
        // content and button views keep whatever they held before this bind.
        try {
            String content = message.getMessageContent();
            // The content is a JSON object, and msgType decides which part of it is shown.
            if (!TextUtils.isEmpty(message.getMessageContent())) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                // Type 2 shows the payload's appName followed by the localized update suffix; for
                // {"appName":"Mail"} the text is Mail plus the portal_app_update string.
                if (message.getMsgType() == 2) {
                    content = jsonObject.getString("appName") + MyApplication.getInstance().getString(R.string.portal_app_update);
                } else if (message.getMsgType() == 3) {
                    if (jsonObject.containsKey("notifyContent")) {
                        String notifyContent = jsonObject.getString("notifyContent");
                        if (notifyContent.startsWith("{")) {
                            content = JSONObject.parseObject(notifyContent).getString("data");
                        } else {
                            content = notifyContent;
                        }
                    } else if (jsonObject.containsKey("content")) {
                        content = jsonObject.getString("content");
                    }
                } else {
                    // Every other type reads notifyContent directly, which gives null when the key
                    // is absent.
                    content = jsonObject.getString("notifyContent");
                }
                // Content passes through StringUtil.matcherSearchSysTitle before it is displayed.
                String str = StringUtil.matcherSearchSysTitle(content);
                msgContent.setText(str);

                // The buttons array picks the layout: two or more fill the two-button row, exactly
                // one fills the single-button row, and an empty array hides all three containers.
                if (jsonObject.containsKey("buttons")) {
                    JSONArray buttons = jsonObject.getJSONArray("buttons");
                    if (buttons.size() >= 2) {
                        // Index 0 binds the first text and index 1 the second; elements past index
                        // 1 are never shown.
                        for (int i = 0; i < 2; i++) {
                            if (i == 0) {
                                initButtons(message, buttons.getJSONObject(i), mulBtnText1);
                            } else {
                                initButtons(message, buttons.getJSONObject(i), mulBtnText2);
                            }
                        }
                        allBtnLay.setVisibility(View.VISIBLE);
                        singleBtnLay.setVisibility(View.GONE);
                        mulBtnLay.setVisibility(View.VISIBLE);
                    } else if (buttons.size() == 1) {
                        allBtnLay.setVisibility(View.VISIBLE);
                        // The single button goes to the RelativeLayout overload, which also sets
                        // the arrow icon and the row background.
                        initButtons(message, buttons.getJSONObject(0), singleBtnLay, singleBtnText);
                        mulBtnLay.setVisibility(View.GONE);
                        singleBtnLay.setVisibility(View.VISIBLE);
                    } else {
                        allBtnLay.setVisibility(View.GONE);
                        singleBtnLay.setVisibility(View.GONE);
                        mulBtnLay.setVisibility(View.GONE);
                    }
                } else {
                    // With no buttons key only the outer container is hidden; the inner rows keep
                    // their old visibility but cannot show while their parent is gone.
                    allBtnLay.setVisibility(View.GONE);
                }
            } else {
                msgContent.setText("");
                allBtnLay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set again on every bind so it captures the message now shown on this
        // card.
        msgCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenuItem(message.getMessageId(), message);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Binds the single-button row. The action and optional actionError go into a HashMap stored as
     * the row's tag, and each listener reads them back through v.getTag(). An empty action hides
     * the icon, turns clicks off and sets a transparent background (color 0). A missing target or
     * "ajax" calls the server, "app" launches another app, "_blank" views a web address, and
     * "mainFrame" opens it in the in-app web screen.
     */
    private void initButtons(final AwsMessage message, JSONObject buttonJson, final RelativeLayout btnLay, TextView btnView) {
        btnView.setText(buttonJson.getString("name"));
        final Map<String, String> buttonMap = new HashMap<>();
        buttonMap.put("action", buttonJson.getString("action"));
        if (TextUtils.isEmpty(buttonMap.get("action"))) {
            singleBtnIcon.setVisibility(View.INVISIBLE);
            btnLay.setClickable(false);
            btnLay.setBackgroundColor(0);
        } else {
            singleBtnIcon.setVisibility(View.VISIBLE);
            btnLay.setClickable(true);
            btnLay.setBackgroundResource(R.drawable.custom_btn);
        }
        if (buttonJson.containsKey("actionError")) {
            buttonMap.put("actionError", buttonJson.getString("actionError"));
        }
        btnLay.setTag(buttonMap);
        // 点击事件
        if ((buttonJson.containsKey("target") && buttonJson.getString("target").equals("ajax"))
                || !buttonJson.containsKey("target")) {
            // Ajax target: the action is sent to the server, and the card is refreshed whatever
            // the outcome.
            btnLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        // The unconditional Activity cast needs mContext to be an Activity; the
                        // progress dialog shows the commit-loading text while the request runs.
                        AslpAsyncTask aslpAsyncTask = new AslpAsyncTask(new CallBackWithProgress((Activity) mContext, mContext.getString(R.string.portal_app_commitloading)) {
                            @Override
                            protected void onSuccess(JSONObject jsonResult) {
                                refresh(message);
                            }

                            @Override
                            public void onFailer(int code, String failerMsg) {
                                // Failure and error first run the base handling, then refresh, so
                                // the card matches the server even after a failed call.
                                super.onFailer(code, failerMsg);
                                refresh(message);
                            }

                            @Override
                            public void onError(AslpError exception) {
                                super.onError(exception);
                                refresh(message);
                            }
                        });
                        aslpAsyncTask.execute(PortalEnv.getInstance().getDomain(mContext) + "/r" + action.substring(1, action.length()));
                    }
                }
            });
        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("app")) {
            // App target: a fresh intent is built on each click from the tagged action.
            btnLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> buttonMap = (Map<String, String>) v.getTag();
                    String action = buttonMap.get("action");

                    // The toast text defaults to the portal_app_noanzhuang string unless the
                    // button gave its own actionError.
                    String errorText = MyApplication.getInstance().getString(R.string.portal_app_noanzhuang);
                    if (buttonMap.containsKey("actionError")) {
                        errorText = buttonMap.get("actionError");
                    }
                    try {
                        try {
                            String http = "";
                            if (action.contains(":")) {
                                http = action.substring(action.indexOf(":") + 1, action.length());
                            }

                            String oldSid = Uri.parse(http).isHierarchical() ? Uri.parse(http).getQueryParameter("sid") : null;
                            if (oldSid != null) {
                                // Every occurrence of the old sid anywhere in the action is
                                // replaced with the current session sid, so "...?sid=abc" becomes
                                // "...?sid=" plus the live value.
                                String replcaeSidUri = action.replaceAll(oldSid, PortalEnv.getInstance().getSid());
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(replcaeSidUri));
                                // Only a session app gets the live sid; any other gets the address as the message gave it.
                                if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                    // domain, token, sid and uid all come from PortalEnv; token
                                    // and sid carry the same session value.
                                    intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                    intent.putExtra("token", PortalEnv.getInstance().getSid());
                                    intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                    intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                                } else {
                                    intent.setData(Uri.parse(action));
                                }
                                // The share flag is set only when the action is exactly this
                                // package-like string.
                                if (action.equals("com.evvalio.apps.mydriver.android")) {
                                    intent.putExtra("share", true);
                                }
                                // Watermark marks and their text color are passed on only when the
                                // mark list is non-null and non-empty.
                                if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                    intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                    intent.putExtra("markColor", MarkConst.markTextColor);
                                }
                                // The list screen is told about the opened message before the
                                // activity starts, on every launch path of this target.
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            } else {
                                // Without a sid the action is the intent data as given, and only a
                                // pinned session app gets the session extras.
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(action));
                                if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                    intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                    intent.putExtra("token", PortalEnv.getInstance().getSid());
                                    intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                    intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                                }
                                if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                    intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                    intent.putExtra("markColor", MarkConst.markTextColor);
                                }
                                if (action.equals("com.evvalio.apps.mydriver.android")) {
                                    intent.putExtra("share", true);
                                }
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            // If nothing handles the VIEW intent, the action string itself is used
                            // as an intent action, such as a bare package-like name, with the same
                            // extras; if that also has no handler, the outer catch shows
                            // errorText.
                            Intent intent = new Intent(action);
                            if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                intent.putExtra("token", PortalEnv.getInstance().getSid());
                                intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                            }
                            if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                intent.putExtra("markColor", MarkConst.markTextColor);
                            }
                            if (action.equals("com.evvalio.apps.mydriver.android")) {
                                intent.putExtra("share", true);
                            }
                            if (mContext instanceof MessageListActivity) {
                                ((MessageListActivity) mContext).startActivityByMessageModel(message);
                            }
                            mContext.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        // Shown only when both launch attempts find no activity.
                        Toast.makeText(v.getContext(), errorText, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("_blank")) {
            // _blank target: views a web address with the system VIEW intent.
            btnLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        if (action.startsWith("./w")) {
                            action = action.replaceFirst("./w", PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
                        }
                        // Only addresses starting with "http" are launched, which also covers
                        // "https"; anything else does nothing on click.
                        if (action.startsWith("http") || action.startsWith("https")) {
                            try {
                                Uri uri = Uri.parse(action);
                                Intent intent = new Intent("android.intent.action.VIEW");
                                // A sid in the query is replaced with the current session sid as
                                // in the app target; any exception, including no handler, is
                                // printed and the raw action is shown as a toast.
                                String sid = uri.getQueryParameter("sid");
                                if (sid == null) {
                                    intent.setData(Uri.parse(action));
                                } else {
                                    intent.setData(Uri.parse(action.replaceAll(sid, PortalEnv.getInstance().getSid())));
                                }
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(mContext, action);
                            }
                        }
                    }
                }
            });
        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("mainFrame")) {
            // mainFrame target: same address rewrite and sid replacement, but the page opens in
            // ActivityCordovaWeb inside the app with OPEN_BROWSER false and an empty title, and
            // the list screen is not notified.
            btnLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        if (action.startsWith("./w")) {
                            action = action.replaceFirst("./w", PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
                        }
                        if (action.startsWith("http") || action.startsWith("https")) {
                            try {
                                Intent intent = new Intent();
                                String sid = Uri.parse(action).getQueryParameter("sid");
                                if (sid == null) {
                                    intent.setData(Uri.parse(action));
                                } else {
                                    intent.setData(Uri.parse(action.replaceAll(sid, PortalEnv.getInstance().getSid())));
                                }
                                intent.setClass(mContext, ActivityCordovaWeb.class);
                                intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                                intent.putExtra(ActivityWeb.TAG_TITLE, "");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(mContext, action);
                            }
                        }
                    }
                }
            });
        }
        // setOnClickListener makes a view clickable, so this line runs after it to make the row
        // non-clickable again when the action is empty.
        btnLay.setClickable(!TextUtils.isEmpty(buttonMap.get("action")));
    }

    /**
     * Binds one button of the two-button row. It follows the same tag, target and listener rules
     * as the single-button overload, but sets them on the TextView itself and leaves the icon and
     * background alone. Its no-sid app branch adds no share flag.
     */
    private void initButtons(final AwsMessage message, JSONObject buttonJson, TextView btnView) {
        btnView.setText(buttonJson.getString("name"));
        final Map<String, String> buttonMap = new HashMap<>();
        buttonMap.put("action", buttonJson.getString("action"));
        if (buttonJson.containsKey("actionError")) {
            buttonMap.put("actionError", buttonJson.getString("actionError"));
        }
        btnView.setTag(buttonMap);
        // 点击事件
        if ((buttonJson.containsKey("target") && buttonJson.getString("target").equals("ajax"))
                || !buttonJson.containsKey("target")) {
            // Same server call as the single-button ajax path: first character dropped, domain
            // plus "/r" prefixed, card refreshed on every outcome.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        // Here too the Activity cast needs mContext to be an Activity.
                        AslpAsyncTask aslpAsyncTask = new AslpAsyncTask(new CallBackWithProgress((Activity) mContext, MyApplication.getInstance().getString(R.string.portal_app_commitloading)) {
                            @Override
                            protected void onSuccess(JSONObject jsonResult) {
                                refresh(message);
                            }

                            @Override
                            public void onFailer(int code, String failerMsg) {
                                super.onFailer(code, failerMsg);
                                refresh(message);
                            }

                            @Override
                            public void onError(AslpError exception) {
                                super.onError(exception);
                                refresh(message);
                            }
                        });
                        aslpAsyncTask.execute(PortalEnv.getInstance().getDomain(mContext) + "/r" + action.substring(1, action.length()));
                    }
                }
            });
        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("app")) {
            // App target, built the same way as in the single-button row: sid swap, session extras
            // only for a pinned session app, watermark marks, then the action-name fallback.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> buttonMap = (Map<String, String>) v.getTag();
                    String action = buttonMap.get("action");

                    String errorText = MyApplication.getInstance().getString(R.string.portal_app_noanzhuang);
                    if (buttonMap.containsKey("actionError")) {
                        errorText = buttonMap.get("actionError");
                    }
                    try {
                        try {
                            String http = "";
                            if (action.contains(":")) {
                                http = action.substring(action.indexOf(":") + 1, action.length());
                            }

                            // The sid is read from the text after the first colon, as traced in
                            // the single-button overload.
                            String oldSid = Uri.parse(http).isHierarchical() ? Uri.parse(http).getQueryParameter("sid") : null;
                            if (oldSid != null) {
                                String replcaeSidUri = action.replaceAll(oldSid, PortalEnv.getInstance().getSid());
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(replcaeSidUri));
                                // Only a session app gets the live sid; any other gets the address as the message gave it.
                                if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                    intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                    intent.putExtra("token", PortalEnv.getInstance().getSid());
                                    intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                    intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                                } else {
                                    intent.setData(Uri.parse(action));
                                }
                                if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                    intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                    intent.putExtra("markColor", MarkConst.markTextColor);
                                }
                                if (action.equals("com.evvalio.apps.mydriver.android")) {
                                    intent.putExtra("share", true);
                                }
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(action));
                                if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                    intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                    intent.putExtra("token", PortalEnv.getInstance().getSid());
                                    intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                    intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                                }
                                if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                    intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                    intent.putExtra("markColor", MarkConst.markTextColor);
                                }
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            // Fallback that uses the action as an intent action; a second
                            // ActivityNotFoundException reaches the outer toast.
                            Intent intent = new Intent(action);
                            if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
                                intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
                                intent.putExtra("token", PortalEnv.getInstance().getSid());
                                intent.putExtra("sid", PortalEnv.getInstance().getSid());
                                intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                            }
                            if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                intent.putExtra("markColor", MarkConst.markTextColor);
                            }
                            if (action.equals("com.evvalio.apps.mydriver.android")) {
                                intent.putExtra("share", true);
                            }
                            if (mContext instanceof MessageListActivity) {
                                ((MessageListActivity) mContext).startActivityByMessageModel(message);
                            }
                            mContext.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        // The toast shows actionError when the button gave one, else the default
                        // not-installed text.
                        Toast.makeText(v.getContext(), errorText, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("_blank")) {
            // _blank target: a relative "./w" address is made absolute, only http(s) is launched,
            // and the sid is replaced before viewing.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        if (action.startsWith("./w")) {
                            action = action.replaceFirst("./w", PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
                        }
                        if (action.startsWith("http") || action.startsWith("https")) {
                            try {
                                Uri uri = Uri.parse(action);
                                Intent intent = new Intent("android.intent.action.VIEW");
                                String sid = uri.getQueryParameter("sid");
                                if (sid == null) {
                                    intent.setData(Uri.parse(action));
                                } else {
                                    intent.setData(Uri.parse(action.replaceAll(sid, PortalEnv.getInstance().getSid())));
                                }
                                if (mContext instanceof MessageListActivity) {
                                    ((MessageListActivity) mContext).startActivityByMessageModel(message);
                                }
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(mContext, action);
                            }
                        }
                    }
                }
            });
        } else if (buttonJson.containsKey("target") && buttonJson.getString("target").equals("mainFrame")) {
            // mainFrame target: opens the rewritten address in ActivityCordovaWeb with the browser
            // option off and no title.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = (String) ((Map) v.getTag()).get("action");
                    if (!TextUtils.isEmpty(action)) {
                        if (action.startsWith("./w")) {
                            action = action.replaceFirst("./w", PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
                        }
                        if (action.startsWith("http") || action.startsWith("https")) {
                            try {
                                Intent intent = new Intent();
                                String sid = Uri.parse(action).getQueryParameter("sid");
                                if (sid == null) {
                                    intent.setData(Uri.parse(action));
                                } else {
                                    intent.setData(Uri.parse(action.replaceAll(sid, PortalEnv.getInstance().getSid())));
                                }
                                intent.setClass(mContext, ActivityCordovaWeb.class);
                                intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                                intent.putExtra(ActivityWeb.TAG_TITLE, "");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(mContext, action);
                            }
                        }
                    }
                }
            });
        }
        // Run after the listener is attached, because attaching it made the view clickable.
        btnView.setClickable(!TextUtils.isEmpty(buttonMap.get("action")));
    }

    /**
     * Fetches a fresh copy of the message from AwsClient by id and conversation type, with false
     * as the first argument, and passes it to MessageListActivity.handlerRun, which needs mContext
     * to be that activity; errors are ignored, so the card stays as it was.
     */
    private void refresh(AwsMessage message) {
        AwsClient.ResultCallback<AwsMessage> resultCallback = new AwsClient.ResultCallback<AwsMessage>() {
            @Override
            public void onSuccess(AwsMessage m) {
                ((MessageListActivity) mContext).handlerRun(m);
            }

            @Override
            public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError exception) {

            }
        };
        AwsClient.getAwsMessage(false, message.getMessageId(), message.getAwsConversationType(), resultCallback);
    }

    /**
     * Converts milliseconds to a day value through TimeUtils.
     */
    private long millis2day(long mills) {
        return TimeUtils.millis2day(mills);
    }

    /**
     * The count comes from MessageDao by the model's msgStatus, the app and the day, and is
     * unboxed to int on return.
     */
    private int getAppMessageCountInDay(String app, long day, MessageModel messageModel) {
        Integer integer = countMaps.get(app, day);
        return Integer.valueOf(MessageDao.getInstance(MyApplication.getInstance()).getAppMessageCountByDay(messageModel.getMsgStatus(), app, day));
    }

    /**
     * Replaced on every long press; only the most recent menu is held.
     */
    private DialogSheetMenu menu;

    //删除消息菜单
    private void showMenuItem(final String id, final AwsMessage model) {
        // The menu only opens inside MessageListActivity; in any other context a long press does
        // nothing.
        if (mContext instanceof MessageListActivity) {
            menu = new DialogSheetMenu((MessageListActivity) mContext);
            menu.builder().setCancelable(true).setCanceledOnTouchOutside(true);
            // The sheet has one item, delete, which starts the server request below.
            menu.addSheetItem(MyApplication.getInstance().getString(R.string.portal_conversion_del), null, new DialogSheetMenu.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // 删除消息
                    AslpCallBack cBack = new CallBackWithProgress2((MessageListActivity) mContext, mContext.getString(R.string.portal_entrust_del_load)) {
                        @Override
                        public void onSuccess2(String jsonResult) {
                            // Runs only after the server confirms; the local row is looked up by
                            // id and then deleted.
                            MessageDao.getInstance(MyApplication.getInstance()).deleteMessage(MessageDao.getInstance(MyApplication.getInstance()).getMessage(id));
                            // If the deleted card carried its group header, the first other
                            // message in adapter order with the same read state takes the flag;
                            // with unread A (first), B and C, deleting A makes B first. This runs
                            // before deletItem, and the id check skips the message being deleted.
                            if (model.isFirst()) {
                                List<AwsMessage> ms = adapter.getDataList();
                                for (AwsMessage m : ms) {
                                    if (!model.getMessageId().equals(m.getMessageId()) && m.isReaded() == model.isReaded()) {
                                        m.setFirst(true);
                                        break;
                                    }
                                }
                            }
                            // After the adapter drops the item, an "update" event with the system
                            // message action is posted so other subscribers can reload.
                            adapter.deletItem(model);
                            MessageStringEvent event = new MessageStringEvent("update");
                            event.setAction("com.evvalio.byod.portal.message.system");
                            EventBus.getDefault().post(event);
                        }
                    };
                    // The server delete goes first; the local database and the adapter change only
                    // in the success callback.
                    RequestHelper.deleteMessage(mContext, id, cBack);
                }
            });
            menu.show();
        }
    }
}

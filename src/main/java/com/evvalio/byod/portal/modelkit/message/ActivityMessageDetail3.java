/*
 * Shows one message in a card with its title, send time, sender, body text and up to two action
 * buttons. The message either arrives in the launching intent or is fetched by id. onCreate binds
 * the views and then calls init (message in hand) or refreshById (id only). Both paths fetch the
 * latest copy through AwsClient, mark it read on the server if needed, post an event-bus update
 * and redraw through updateView on the main thread via handler. updateView parses the message's
 * system-content JSON to pick the body text and wires the buttons through initButtons. Each
 * button's click runs an ajax request, launches another app, opens an external browser or opens an
 * in-app web page, chosen by the button's "target".
 */
package com.evvalio.byod.portal.modelkit.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.BaseFlingBackActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityMessageDetail3 extends BaseFlingBackActivity {
	Context mContext;
	/**
	 * The message on screen. Each fetch callback and refreshByMes replace it, and updateView reads
	 * it, so it must be non-null before updateView runs.
	 */
	private AwsMessage message;
	/**
	 * Read only in finish: when true, the current message is handed back to the caller with
	 * RESULT_OK.
	 */
	private boolean mMessageChanged;
	/**
	 * Created in onCreate, so it is bound to the main thread; AwsClient callbacks post through it
	 * before touching views.
	 */
	private Handler handler = null;
	TextView mulBtnText1;
	TextView mulBtnText2;
	TextView msgTitle;
	TextView msgTime;
	TextView msgFrom;
	TextView msgContent;
	TextView sendTimeGrayText;
	LinearLayout mulBtnLay;
	RelativeLayout singleBtnLay;
	TextView singleBtnText;
	ImageView singleBtnIcon;
	CardView msgCardView;
	/**
	 * Set at the start of onCreate and cleared after finish, so it refers to the open detail
	 * screen or is null.
	 */
	static public ActivityMessageDetail3 instance;
	
	LinearLayout allBtnLay;//放置按钮的布局

	private Toolbar toolbar;
	private TextView titleText;
	private LinearLayout scollLay;
	private TextView closeText;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the push SDK sees this screen's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the reference exists even while the base class is
		// still setting up.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail3);
		mContext = this;
		handler = new Handler();
		ActionBar localActionBar = setUpToolBar();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back1);
		// The action bar title is blanked because the title is shown in titleText instead, filled
		// by updateView.
		localActionBar.setTitle("");
		
		titleText=(TextView) findViewById(R.id.common_title);
		titleText.setText("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		closeText=(TextView) findViewById(R.id.close_text);
		closeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Custom result code so the caller can tell the close text from back navigation;
				// finish may still replace it with RESULT_OK when mMessageChanged is true.
				setResult(131);
				finish();
			}
		});

		msgTitle = (TextView) findViewById(R.id.message_title);
		msgTime = (TextView) findViewById(R.id.message_time);
		msgFrom = (TextView) findViewById(R.id.message_send_name);
		msgContent = (TextView) findViewById(R.id.message_content);
		allBtnLay=(LinearLayout) findViewById(R.id.btn_lay);
		scollLay=(LinearLayout) findViewById(R.id.scoll_lay);
		singleBtnLay = (RelativeLayout) findViewById(R.id.single_btn_lay);
		singleBtnText = (TextView)findViewById(R.id.single_btn_text);
 		singleBtnIcon = (ImageView) findViewById(R.id.single_btn_icon);
		mulBtnLay = (LinearLayout) findViewById(R.id.mul_btn_lay);
		mulBtnText1 = (TextView) findViewById(R.id.mul_btn_text1);
		mulBtnText2 = (TextView) findViewById(R.id.mul_btn_text2);
		sendTimeGrayText = (TextView) findViewById(R.id.send_time_text);
		msgCardView=(CardView) findViewById(R.id.message_card);
		
		// A parcelable "message" extra is preferred; without it only a "messageId" string is
		// expected.
		message = getIntent().getParcelableExtra("message");
		if (message == null) {
			String mesId = getIntent().getStringExtra("messageId");
			// With no id there is nothing to load, so a toast is shown and the screen closes.
			if (TextUtils.isEmpty(mesId)) {
				Toast.makeText(getApplicationContext(), "error : messageId is empty", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The message is fetched asynchronously; the first draw happens in the fetch
				// callback, not here.
				refreshById(mesId);
			}
			// Returning here skips init, which would call updateView with a null message; finish()
			// above does not stop onCreate by itself.
			return;
		}
		
		init();
		
		

	}

	/**
	 * Draws at once from the message in hand, then refresh fetches a fresh copy and redraws when
	 * it arrives.
	 */
	private void init() {
		
		updateView();
		refresh();
	}

	/**
	 * Runs on the main thread only, from onCreate, init or a handler post, because it writes to
	 * views.
	 */
	public void updateView() {
		scollLay.setVisibility(View.VISIBLE);
		// Two StringUtil formats of the same sent time: this one feeds the gray label, the one
		// below feeds msgTime.
		String senTime=StringUtil.dateToVagueStringToTime(message.getSentTime());
		sendTimeGrayText.setText(senTime);
		
		// title starts empty, so the check below always takes the message's own title.
		String title = "";
		
		
		
				if (TextUtils.isEmpty(title)) {
					title = message.getMessageTitle();
				}

				// The fixed phrase in the title is swapped for the app name when one is present;
				// replaceAll treats the phrase as a regular expression.
				if (title.contains("工作网络") && message.getAppName() != null)
					title = title.replaceAll("工作网络", message.getAppName());
				
				msgTitle.setText(title);
				titleText.setText(title);
				String time=StringUtil.dateToVagueStringToTimeDate(message.getSentTime());
				msgTime.setText(time);
				
				msgFrom.setText(TextUtils.isEmpty(message.getMessageFrom()) ? "" : message.getMessageFrom());

				// Any parse failure or null result from the JSON lookups below lands in the catch.
				// Title, time and sender are already set by then, so only the body and buttons can
				// be left incomplete.
				try {
					JSONObject jsonObject;
					String msgString = message.getMessageSystemContent();
					// With empty system content, the body text and button views keep whatever they
					// showed before.
					if (!TextUtils.isEmpty(message.getMessageSystemContent())) {
						jsonObject = JSONObject.parseObject(msgString);

						// Type 2 builds the body from the "appName" field plus a string resource.
						// Type 3 prefers "notifyContent", then "content". Any other type reads
						// "notifyContent" directly.
						if (message.getMsgType() == 2) {
							msgString = jsonObject.getString("appName") + getString(R.string.portal_app_update);
						} else if (message.getMsgType() == 3) {
							if (jsonObject.containsKey("notifyContent")) {
								msgString = jsonObject.getString("notifyContent");
								// A notifyContent that is itself JSON object text is unwrapped to
								// its "data" field; for example {"data":"Hello"} becomes "Hello".
								if (msgString.startsWith("{")) {
									msgString = JSONObject.parseObject(msgString).getString("data");
								} 
								
							}else if (jsonObject.containsKey("content")) {
									// If a type-3 message has neither key, msgString stays the raw
									// system-content JSON and that text is shown.
									msgString = jsonObject.getString("content");
								}
						} else {
							
							msgString = jsonObject.getString("notifyContent");
						}

						SpannableString spanString = StringUtil.toSpannableString(msgString);
						msgContent.setText(spanString);
						// Without a "buttons" key the button layouts keep their existing
						// visibility.
						if (jsonObject.containsKey("buttons")) {
							JSONArray jsonArray=jsonObject.getJSONArray("buttons");
							// Only the first two buttons are used, even when the array is longer;
							// they go into the two-button row.
							if (jsonArray.size()>=2) {
								// i = 0 fills the first text view and i = 1 the second.
								for (int i = 0; i < 2; i++) {
									if(i==0){
										initButtons(message, jsonArray.getJSONObject(i),mulBtnText1);
									}else{
										initButtons(message, jsonArray.getJSONObject(i),mulBtnText2);
									}
								}
								allBtnLay.setVisibility(View.VISIBLE);
								singleBtnLay.setVisibility(View.GONE);
								mulBtnLay.setVisibility(View.VISIBLE);
							}else if(jsonArray.size()==1){
								allBtnLay.setVisibility(View.VISIBLE);
								initButtons(message,jsonArray.getJSONObject(0), singleBtnLay,singleBtnText);
								mulBtnLay.setVisibility(View.GONE);
								singleBtnLay.setVisibility(View.VISIBLE);
							}else{
								// An empty array hides every button container.
								allBtnLay.setVisibility(View.GONE);
								singleBtnLay.setVisibility(View.GONE);
								mulBtnLay.setVisibility(View.GONE);
							}
						}
					}
					
					

				} catch (Exception e) {

					e.printStackTrace();
				}
			
	}
	
	/**
	 * Single-button variant: the whole RelativeLayout is the click target, btnView only shows the
	 * name, and singleBtnIcon tracks whether an action exists. The action data sits in the view's
	 * tag, and each click handler reads it back from there.
	 */
	private void initButtons(final AwsMessage message, JSONObject jsonObject, RelativeLayout btnLay,TextView btnView) {
		btnView.setText(jsonObject.getString("name"));
		
		final Map<String,String> dataMap=new HashMap<>();
		dataMap.put("action",jsonObject.getString("action"));
		// An empty or missing action hides the icon, makes the layout non-clickable and clears its
		// background to color 0 (fully transparent). The click handlers also return at once on an
		// empty action.
		if (TextUtils.isEmpty(dataMap.get("action"))) {
			singleBtnIcon.setVisibility(View.INVISIBLE);
			btnLay.setClickable(false);
			btnLay.setBackgroundColor(0);
			
		}else{
			singleBtnIcon.setVisibility(View.VISIBLE);
			btnLay.setClickable(true);
			// A real action gets the button drawable and clickability back, because the same
			// layout is reused on every redraw.
			btnLay.setBackgroundResource(R.drawable.custom_btn);
		}
		if (jsonObject.containsKey("actionError")) {
			dataMap.put("actionError",jsonObject.getString("actionError"));
		}
		// The tag map is the hand-off to the click listeners below, which cast view.getTag() back
		// to Map<String,String>.
		btnLay.setTag(dataMap);
		// && binds tighter than ||, so this branch runs when target is "ajax" or when there is no
		// "target" key at all. A target matching no branch sets no listener here.
		if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("ajax") || !jsonObject.containsKey("target")) {
			
			btnLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String,String> map =  (Map<String,String>)view.getTag();
					String action = map.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}
					// The request's outcome only decides which callback runs. Success, failure and
					// error all end in refreshByMes, which redraws and refetches the message so
					// the screen shows its new server state.
					AslpAsyncTask task = new AslpAsyncTask(
							new CallBackWithProgress((Activity) mContext, getString(R.string.portal_app_commitloading)) {
								@Override
								protected void onSuccess(JSONObject jsonResult) {
									refreshByMes(message);
								}

								public void onFailer(int code, String failerMsg) {
									super.onFailer(code, failerMsg);
									refreshByMes(message);
								};

								public void onError(AslpError exception) {
									super.onError(exception);
									refreshByMes(message);
								};
							});
					// The first character of the action is dropped and the rest is appended to
					// domain + "/r"; for example "./w?cmd=x" becomes domain + "/r/w?cmd=x".
					String url = PortalEnv.getInstance().getDomain(mContext) + "/r" + action.substring(1, action.length());
					task.execute(url);
				}
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("app")) {
			btnLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String,String> map =  (Map<String,String>)view.getTag();
					String action = map.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}
					// Shown only if no activity can handle the launch; the button's own
					// "actionError" text replaces the default resource.
					String actionError = getString(R.string.portal_app_noanzhuang);
					if (map.containsKey("actionError")) {
						actionError = map.get("actionError");
					}
					// Two layers: the inner catch retries the action as an intent action name, and
					// the outer catch shows actionError if that also finds no activity.
					try {
						try {
							String tmp = "";
							if (action.contains(":")) {
								tmp = action.substring(action.indexOf(":") + 1, action.length());
							}
							String oldSid = Uri.parse(tmp).isHierarchical() ? Uri.parse(tmp).getQueryParameter("sid") : null;
							if (oldSid != null) {
								String sid = PortalEnv.getInstance().getSid();
								// replaceAll uses oldSid as a regular expression and replaces
								// every match anywhere in the action, not only in the query.
								String replcaeSidUri = action.replaceAll(oldSid, sid);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replcaeSidUri));
								// Only a session app gets the live sid; any other gets the address as the message gave it.
								if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
									intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
									intent.putExtra("token", PortalEnv.getInstance().getSid());
									intent.putExtra("sid", PortalEnv.getInstance().getSid());
									intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
								} else {
									intent.setData(Uri.parse(action));
								}
								// One fixed action string also gets a "share" flag.
								if (action.equals("com.evvalio.apps.mydriver.android")) {
									intent.putExtra("share", true);
								}
								// When the context is a MessageListActivity, it is handed the
								// message before the launch.
								if (mContext instanceof MessageListActivity) {
									((MessageListActivity) mContext).startActivityByMessageModel(message);
								}
								mContext.startActivity(intent);
							} else {
								// Without a sid, the action is opened as given; a session app
								// still receives domain, token, sid and uid as extras.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
								if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
									intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
									intent.putExtra("token", PortalEnv.getInstance().getSid());
									intent.putExtra("sid", PortalEnv.getInstance().getSid());
									intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
								}
								if (action.equals("com.evvalio.apps.mydriver.android")) {
									intent.putExtra("share", true);
								}
								if (mContext instanceof MessageListActivity) {
									((MessageListActivity) mContext).startActivityByMessageModel(message);
								}
								mContext.startActivity(intent);
							}
						} catch (android.content.ActivityNotFoundException anfe) {
							// Retry for actions that are not URIs: the whole string becomes the
							// intent action, so a name registered as an intent action can still be
							// launched.
							Intent intent = new Intent(action);
							if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
								intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
								intent.putExtra("token", PortalEnv.getInstance().getSid());
								intent.putExtra("sid", PortalEnv.getInstance().getSid());
								intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
							}
							if (action.equals("com.evvalio.apps.mydriver.android")) {
								intent.putExtra("share", true);
							}
							if (mContext instanceof MessageListActivity) {
								((MessageListActivity) mContext).startActivityByMessageModel(message);
							}
							mContext.startActivity(intent);
						}
					} catch (android.content.ActivityNotFoundException e) {
						Toast.makeText(view.getContext(), actionError, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("_blank")) {
			// "_blank" hands the address to any app that handles ACTION_VIEW, normally a browser.
			btnLay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Map<String,String> map =  (Map<String,String>)view.getTag();
					String action = map.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}

					// A relative "./w" path becomes absolute under the portal domain; for example
					// "./w?x=1" becomes domain + "/r/w?x=1".
					if (action.startsWith("./w")) {
						action = action.replaceFirst("./w",
								PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
					}
					// Only http or https addresses are opened; any other action is silently
					// ignored. The "https" check is already covered by startsWith("http").
					if (action.startsWith("http") || action.startsWith("https")) {

						try {
							Uri uri = Uri.parse(action);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// A sid in the query is swapped for the current session sid, so the
							// page opens under the live session.
							String oldSid = uri.getQueryParameter("sid");
							if (oldSid == null) {
								intent.setData(Uri.parse(action));
							} else {
								String sid = PortalEnv.getInstance().getSid();
								intent.setData(Uri.parse(action.replaceAll(oldSid, sid)));
							}

							if (mContext instanceof MessageListActivity) {
								((MessageListActivity) mContext).startActivityByMessageModel(message);
							}
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure the raw action text is shown as the toast.
							ToastUtil.showToast(mContext, action);
						}
					}

				}
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("mainFrame")) {
			// "mainFrame" uses the same URL handling but opens the page in the in-app
			// ActivityCordovaWeb, with the browser option off and an empty title. No
			// MessageListActivity is told in this branch.
			btnLay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Map<String,String> map =  (Map<String,String>)view.getTag();
					String action = map.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}

					if (action.startsWith("./w")) {
						action = action.replaceFirst("./w",
								PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
					}
					if (action.startsWith("http") || action.startsWith("https")) {

						try {
							Intent intent = new Intent();
							String oldSid = Uri.parse(action).getQueryParameter("sid");
							if (oldSid == null) {
								intent.setData(Uri.parse(action));
							} else {
								String sid = PortalEnv.getInstance().getSid();
								intent.setData(Uri.parse(action.replaceAll(oldSid, sid)));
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
			});
		}
	}

	/**
	 * 初始化按钮
	 * @param message
	 * @param jsonObject jsonObject按钮的跳转事件对象 
	 * @param btnView 显示按钮文字的控件
	 */
	private void initButtons(final AwsMessage message, JSONObject jsonObject, TextView btnView) {
		// Two-button variant: it mirrors the layout variant but the TextView itself is the click
		// target, and there is no icon, background or clickability handling. In the "app" branch
		// without a sid, this variant adds no "share" extra.
		btnView.setText(jsonObject.getString("name"));
		
		Map<String,String> dataMap=new HashMap<>();
		dataMap.put("action",jsonObject.getString("action"));
		if (jsonObject.containsKey("actionError")) {
			dataMap.put("actionError",jsonObject.getString("actionError"));
		}
		btnView.setTag(dataMap);
		// Same precedence as in the other variant: "ajax" or no target at all.
		if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("ajax") || !jsonObject.containsKey("target")) {
			
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String,String> dataMap =  (Map<String,String>)view.getTag();
					String action = dataMap.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}
					AslpAsyncTask task = new AslpAsyncTask(
							new CallBackWithProgress((Activity) mContext, getString(R.string.portal_app_commitloading)) {
								@Override
								protected void onSuccess(JSONObject jsonResult) {
									refreshByMes(message);
								}

								public void onFailer(int code, String failerMsg) {
									super.onFailer(code, failerMsg);
									refreshByMes(message);
								};

								public void onError(AslpError exception) {
									super.onError(exception);
									refreshByMes(message);
								};
							});
					// Same URL rule as before: "./w?cmd=x" becomes domain + "/r/w?cmd=x".
					String url = PortalEnv.getInstance().getDomain(mContext) + "/r" + action.substring(1, action.length());
					task.execute(url);
				}
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("app")) {
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String,String> dataMap =  (Map<String,String>)view.getTag();
					String action = dataMap.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}
					String actionError = getString(R.string.portal_app_noanzhuang);
					if (dataMap.containsKey("actionError")) {
						actionError = dataMap.get("actionError");
					}
					try {
						try {
							String tmp = "";
							if (action.contains(":")) {
								tmp = action.substring(action.indexOf(":") + 1, action.length());
							}
							// The sid is looked up in the text after the first colon, exactly as
							// in the layout variant.
							String oldSid = Uri.parse(tmp).isHierarchical() ? Uri.parse(tmp).getQueryParameter("sid") : null;
							if (oldSid != null) {
								String sid = PortalEnv.getInstance().getSid();
								String replcaeSidUri = action.replaceAll(oldSid, sid);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replcaeSidUri));
								// Only a session app gets the live sid; any other gets the address as the message gave it.
								if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
									intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
									intent.putExtra("token", PortalEnv.getInstance().getSid());
									intent.putExtra("sid", PortalEnv.getInstance().getSid());
									intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
								} else {
									intent.setData(Uri.parse(action));
								}
								if (action.equals("com.evvalio.apps.mydriver.android")) {
									intent.putExtra("share", true);
								}
								if (mContext instanceof MessageListActivity) {
									((MessageListActivity) mContext).startActivityByMessageModel(message);
								}
								mContext.startActivity(intent);
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
								if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
									intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
									intent.putExtra("token", PortalEnv.getInstance().getSid());
									intent.putExtra("sid", PortalEnv.getInstance().getSid());
									intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
								}
								if (mContext instanceof MessageListActivity) {
									((MessageListActivity) mContext).startActivityByMessageModel(message);
								}
								mContext.startActivity(intent);
							}
						} catch (android.content.ActivityNotFoundException anfe) {
							// Fallback that treats the whole action string as an intent action
							// name.
							Intent intent = new Intent(action);
							if (LocalAppManager.getInstance().pinToSessionApp(mContext, intent)) {
								intent.putExtra("domain", PortalEnv.getInstance().getDomain(mContext));
								intent.putExtra("token", PortalEnv.getInstance().getSid());
								intent.putExtra("sid", PortalEnv.getInstance().getSid());
								intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
							}
							if (action.equals("com.evvalio.apps.mydriver.android")) {
								intent.putExtra("share", true);
							}
							if (mContext instanceof MessageListActivity) {
								((MessageListActivity) mContext).startActivityByMessageModel(message);
							}
							mContext.startActivity(intent);
						}
					} catch (android.content.ActivityNotFoundException e) {
						Toast.makeText(view.getContext(), actionError, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("_blank")) {
			btnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Map<String,String> dataMap =  (Map<String,String>)view.getTag();
					String action = dataMap.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}

					// The relative "./w" path is rewritten under the portal domain, as in the
					// other variant.
					if (action.startsWith("./w")) {
						action = action.replaceFirst("./w",
								PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
					}
					if (action.startsWith("http") || action.startsWith("https")) {

						try {
							Uri uri = Uri.parse(action);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String oldSid = uri.getQueryParameter("sid");
							if (oldSid == null) {
								intent.setData(Uri.parse(action));
							} else {
								String sid = PortalEnv.getInstance().getSid();
								intent.setData(Uri.parse(action.replaceAll(oldSid, sid)));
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
			});
		} else if (jsonObject.containsKey("target") && jsonObject.getString("target").equals("mainFrame")) {
			btnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Map<String,String> dataMap =  (Map<String,String>)view.getTag();
					String action = dataMap.get("action");
					if (TextUtils.isEmpty(action)) {
						return;
					}

					if (action.startsWith("./w")) {
						action = action.replaceFirst("./w", PortalEnv.getInstance().getDomain(MyApplication.getInstance()) + "/r/w");
					}
					if (action.startsWith("http") || action.startsWith("https")) {
						try {
							Intent intent = new Intent();
							
							// Sid swap before opening in the in-app web view, as in the layout
							// variant.
							String oldSid = Uri.parse(action).getQueryParameter("sid");
							if (oldSid == null) {
								intent.setData(Uri.parse(action));
							}else {
								String sid=PortalEnv.getInstance().getSid();
								intent.setData(Uri.parse(action.replaceAll(oldSid, sid)));
							}
							intent.setClass(mContext,
									 ActivityCordovaWeb.class);

							intent.putExtra(
									 ActivityWeb.OPEN_BROWSER,false);
							intent.putExtra(
									 ActivityWeb.TAG_TITLE,"");
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(mContext, action);
						}
						
					}

				}
			});
		}
		
	}

	/**
	 * Skipped when message is null. Fetch errors are ignored, and the screen keeps its earlier
	 * content.
	 */
	private void refresh() {

		if (message != null) {
			AwsClient.ResultCallback<AwsMessage> callback = new AwsClient.ResultCallback<AwsMessage>() {
				@Override
				public void onSuccess(final AwsMessage m) {
					// Stored in the callback before the main-thread post, so later readers of
					// message see the fetched copy.
					message = m;

					handler.post(new Runnable() {
						public void run() {
							// An unread message is marked read first. Only after that succeeds is
							// the update event posted, so listeners can refresh their lists, and
							// the screen redrawn. If marking fails, this fetched copy is never
							// drawn.
							if (!m.isReaded()) {

								AwsClient.setAwsMessageSystemReaded(m.getMessageId(),
										new AwsClient.ResultCallback<Boolean>() {
											@Override
											public void onSuccess(final Boolean result) {
												handler.post(new Runnable() {

													@Override
													public void run() {
														MessageStringEvent event = new MessageStringEvent("update");
														event.setAction("com.evvalio.byod.portal.message.system");
														EventBus.getDefault().post(event);

														updateView();
													}
												});

											}

											@Override
											public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

											}
										});
							} else {
								updateView();
							}

						}
					});
				}

				@Override
				public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

				}
			};
			// The id and conversation type come from the current message; the false flag is passed
			// through unchanged.
			AwsClient.getAwsMessage(false, message.getMessageId(), message.getAwsConversationType(), callback);
		}
	}

	/**
	 * Used when only an id arrived. The conversation type is fixed to SYSTEM_MESSAGE, and nothing
	 * is drawn until the fetch succeeds.
	 */
	public void refreshById(String mesId) {

		AwsClient.ResultCallback<AwsMessage> callback = new AwsClient.ResultCallback<AwsMessage>() {
			@Override
			public void onSuccess(final AwsMessage m) {
				message = m;

				handler.post(new Runnable() {
					public void run() {
						if (!m.isReaded()) {

							AwsClient.setAwsMessageSystemReaded(m.getMessageId(),
									new AwsClient.ResultCallback<Boolean>() {
										@Override
										public void onSuccess(final Boolean result) {
											handler.post(new Runnable() {

												@Override
												public void run() {
													// Same update event as refresh posts, sent only
													// after the server accepts the read mark.
													MessageStringEvent event = new MessageStringEvent("update");
													event.setAction("com.evvalio.byod.portal.message.system");
													EventBus.getDefault().post(event);

													updateView();
												}
											});

										}

										@Override
										public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

										}
									});
						} else {
							updateView();
						}

					}
				});
			}

			@Override
			public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

			}
		};
		AwsClient.getAwsMessage(false, mesId, AwsConversationType.SYSTEM_MESSAGE, callback);

	}

	/**
	 * Called after a button request finishes. It swaps in the given message, draws it at once, and
	 * init then refetches it from the server.
	 */
	public void refreshByMes(AwsMessage msg) {
		message = msg;
		init();

	}

	@Override
	public void finish() {

		// When set, the launching intent goes back carrying the current message under "message"
		// with RESULT_OK, replacing any earlier result such as 131.
		if (mMessageChanged) {
			Intent result = getIntent();
			result.putExtra("message", message);
			setResult(RESULT_OK, result);
		}
		super.finish();
		// Cleared after super.finish so instance no longer points at a closing screen.
		instance = null;
	}

}

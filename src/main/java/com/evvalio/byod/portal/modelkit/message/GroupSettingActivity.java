/*
 * Runs the settings screen for one group chat. It reads the group id and an optional member list
 * from the launching Intent, then fetches the group through AwsClient and shows the members in a
 * four-column grid. The grid's footer holds the name, icon, mute, pin, history and leave controls.
 * Member, icon and name changes open other activities, and onActivityResult turns their results
 * into AwsClient or RequestHelper calls whose callbacks update the shared fields model and beans
 * and redraw through updateView. Most footer clicks do nothing until the fetch has filled model,
 * and leaving or deleting the group posts EventBus events, sets result code 1234 and finishes.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.GridViewAdapter;
import com.evvalio.byod.portal.modelkit.common.http.BackGroundAslpCallBack1;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.model.AddMember;
import com.evvalio.byod.portal.modellib.rong.GroupCancelMessage;
import com.evvalio.byod.portal.modelkit.common.util.Const;
import com.evvalio.byod.portal.modelkit.common.util.MultiImageSelector;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.setting.ClipActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.GridViewWithHeaderAndFooter;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.RemoveMember;
import com.evvalio.byod.portal.modellib.rong.WelcomeMessage;
import com.evvalio.byod.portal.util.ContactConvertUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so that one onClick method handles every footer row and button,
 * chosen by view id.
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Selectors for getOutputMediaFile: 1 gives an IMG_ .jpg path, 2 gives a VID_ .mp4 path, and
	 * any other value gives null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private Context context;
	private TextView titleText;
	private Toolbar toolbar;

	private RelativeLayout groupMemberLayout;
	private RelativeLayout groupHeadLayout;
	private RelativeLayout groupNameLayout;
	private RelativeLayout groupTopLayout;
	private RelativeLayout groupDndLayout;
	private RelativeLayout groupBarcodeLayout;

	private TextView groupNameText;
	private TextView groupMemberCountText;
	private ImageView groupHeadView;
	private Button groupCancelBtn;
	private Button groupDelBtn;

	private CheckBox groupTopCheckBox;
	private CheckBox groupDndCheckBox;

	private String type = "";
	/**
	 * Member list behind the grid. It comes from the Intent in initView, is rebuilt from the
	 * server group in queryGroupInfo, and then follows add and remove results; the member count
	 * shown is its size.
	 */
	private ArrayList<ContactBean> beans;
	private String groupIcon;
	private String groupId;

	private boolean isCreaterUser;

	/**
	 * Shared by the AwsClient calls here; each call reassigns it, so a callback dismisses
	 * whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;

	private GridViewWithHeaderAndFooter gridView;
	private GridViewAdapter adapter;
	private View footerView;
	private Handler handler1=new Handler();
	private DialogSheetMenu menu;
	private Uri fileUri;
	/**
	 * List handed to the adapter; updateView clears it and refills it from beans every time, so
	 * beans is the list to change.
	 */
	private ArrayList<Object> objs;

	/**
	 * Null until queryGroupInfo succeeds; onClick, setGroupNotify and setGroupTop do nothing while
	 * it is null.
	 */
	GroupModel model;
	/**
	 * Local chat conversation, filled asynchronously at creation or on the search path; it stays
	 * null if the lookup fails or has not returned yet.
	 */
	Conversation cn;

	private LinearLayout mSearchChattingRecordsLinearLayout;
	private LinearLayout mFilesChattingRecordsLinearLayout;
	private LinearLayout mImagesChattingRecordsLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_setting);
		context = getApplicationContext();
		ActionBar mActionBar = this.setUpToolBar();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.bg_blue));
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		// The action bar title is blanked so that only the custom common_title view shows the
		// screen title.
		mActionBar.setTitle("");
		titleText = (TextView) findViewById(R.id.common_title);
		titleText.setTextColor(
				getApplicationContext().getResources().getColor(R.color.white));
		titleText.setText(R.string.item_group_title);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.group_member_group);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The settings layout is inflated as a grid footer, so initView and onCreate must look up
		// the footer controls through footerView and not through the activity.
		footerView = inflater.inflate(R.layout.view_group_bottom, null);
		gridView.addFooterView(footerView);
		gridView.setNumColumns(4);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid items come in three types: ContactBean opens a contact card, AddMember
				// opens the multi-select picker under code 1002, and RemoveMember opens the delete
				// screen under code 1003. Any other object is ignored.
				Object obj = adapter.getHeads().get(position);
				if (obj instanceof ContactBean) {
					Intent mIntent = new Intent();
					mIntent.setClass(getApplicationContext(), ContactActivity.class);
					mIntent.putExtra("ContactBean", (ContactBean) obj);
					startActivity(mIntent);
				} else if (obj instanceof AddMember) {
					// The picker module reads domain, token, uid and user name from PlatformInfo,
					// so these are copied in before it starts.
					PlatformInfo.getInstance().setDomain(PortalEnv.getInstance().getDomain(getApplicationContext()));
					PlatformInfo.getInstance().setToken(PortalEnv.getInstance().getSid());
					PlatformInfo.getInstance().setUid(PortalEnv.getInstance().getUser().getUid());
					PlatformInfo.getInstance().setUname(PortalEnv.getInstance().getUser().getUserName());
					Intent mIntent = new Intent();
					// Ids of current members go out as disSelectBean for the picker; if beans is
					// null the list is sent empty.
					ArrayList<String> disSelectBean = new ArrayList<>();
					if (beans != null) {
						for (ContactBean bean : beans) {
							disSelectBean.add(bean.getUserId());
						}
					}
					mIntent.putStringArrayListExtra("disSelectBean", disSelectBean);
					mIntent.setClass(GroupSettingActivity.this, MulSelectActivity.class);
					startActivityForResult(mIntent, 1002);
				} else if (obj instanceof RemoveMember) {
					Intent mIntent = new Intent();
					// The delete screen gets the full member list, and its chosen entries come
					// back under beans with code 1003.
					mIntent.putExtra("type", "del");
					mIntent.putParcelableArrayListExtra("beans", beans);
					mIntent.setClass(GroupSettingActivity.this, GroupMemberDelActivity.class);
					startActivityForResult(mIntent, 1003);

				}
			}
		});

		// initView must run first: it reads groupId and creates beans and objs, which the footer
		// listeners, queryGroupInfo and the callbacks all use.
		initView();
		LinearLayout cleanMessage = (LinearLayout) footerView.findViewById(R.id.clean_friend);
		cleanMessage.setOnClickListener(this);
		mSearchChattingRecordsLinearLayout = (LinearLayout) footerView.findViewById(R.id.ac_ll_search_messages);
		mSearchChattingRecordsLinearLayout.setOnClickListener(this);
		mFilesChattingRecordsLinearLayout = (LinearLayout) footerView.findViewById(R.id.ac_ll_files_messages);
		mImagesChattingRecordsLinearLayout = (LinearLayout) footerView.findViewById(R.id.ac_ll_images_messages);
		mFilesChattingRecordsLinearLayout.setOnClickListener(this);
		mImagesChattingRecordsLinearLayout.setOnClickListener(this);
		queryGroupInfo();
		// Without a group id neither the conversation lookup nor the group fetch in queryGroupInfo
		// is started. A failed lookup leaves cn null, and the search row then does its own lookup.
		if (!TextUtils.isEmpty(groupId)) {
			RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId,
					new RongIMClient.ResultCallback<Conversation>() {

						@Override
						public void onSuccess(Conversation conversation) {
							cn = conversation;
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are filtered before any request: the current user and anyone already in
		// beans are dropped. Example: picking A, B and self while A is a member sends only B, and
		// nothing is sent if the filter leaves the list empty.
		if (requestCode == 1002 && resultCode == RESULT_OK) {
			ArrayList<ContactBean> addBeans = data.getParcelableArrayListExtra("beans");
			ArrayList<ContactBean> bs = new ArrayList<>();
			for (int i = 0; i < addBeans.size(); i++) {
				boolean isAdd = true;
				ContactBean bean = addBeans.get(i);
				if (TextUtils.equals(bean.getUserId(), PortalEnv.getInstance().getUser().getUid())) {
					isAdd = false;
				}
				if (isAdd) {
					for (ContactBean tempBean : beans) {
						if (bean.getUserId().equals(tempBean.getUserId())) {
							isAdd = false;
							break;
						}
					}
				}
				if (isAdd) {
					bs.add(bean);
				}
			}
			if (bs.size() > 0) {
				addMemberToGroup(bs);
			}
		} else if (requestCode == 1003 && resultCode == RESULT_OK) {
			ArrayList<ContactBean> delBeans = data.getParcelableArrayListExtra("beans");
			if (delBeans != null && delBeans.size() > 0) {
				// A null userId selects the plain member-removal branch of removeMemberFromGroup,
				// so the screen stays open.
				removeMemberFromGroup(delBeans, null);
			}
		} else if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Intent mIntent = new Intent();
			mIntent.setClass(this, com.evvalio.byod.portal.modelkit.setting.ClipActivity.class);
			mIntent.putExtra("filepath", uri.toString());
			startActivityForResult(mIntent, 2);
		}  else if (requestCode == 5 && resultCode == RESULT_OK) {
			// The image selector returns paths in select_result and only the first is used. It is
			// sent to ClipActivity as a Uri built by UriUtils, and only if the file exists.
			ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
			if (mSelectPath != null && mSelectPath.size() > 0) {
				String filePath = mSelectPath.get(0);
				File file = new File(filePath);

				if (file.exists()) {
					Intent mIntent = new Intent();
					mIntent.setClass(this, ClipActivity.class);
					mIntent.putExtra("filepath", UriUtils.getFileUri(MyApplication.getInstance(), file).toString());
					// On Android N and later the receiving activity is granted read permission on
					// the Uri so it can open the file.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					startActivityForResult(mIntent, 2);
				}

			}
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			// ClipActivity returns the cropped image path under BITMAP. It is shown at once and
			// then sent with updateGroup, whose success callback loads it again.
			String clipPath = data.getStringExtra("BITMAP");
			OAImageLoader.getInstance().loadImageWithRoundFrame(this, clipPath, groupHeadView);
			updateGroup(clipPath, null);
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// Entries returned under beans are appended to beans without a duplicate check;
			// updateView then rebuilds objs from beans.
			if (data != null && data.hasExtra("beans")) {
				ArrayList<ContactBean> sendBeans = data.getParcelableArrayListExtra("beans");
				if (sendBeans == null || sendBeans.isEmpty()) {
					return;
				}
				if (beans == null) {
					beans = new ArrayList<>();
				}
				beans.addAll(sendBeans);
				objs.addAll(sendBeans);
				updateView();
			}
		} else if (requestCode == 10009 && resultCode == RESULT_OK) {
			// After a name edit the returned group replaces model. The title shows the member
			// count in parentheses only when beans is non-empty, for example Team(5), and
			// otherwise shows the bare name.
			if (data != null && data.hasExtra("group")) {
				model = data.getParcelableExtra("group");
				groupNameText.setText(model.getGroupName());
				if (beans != null && beans.size() > 0) {
					if (model != null) {
						titleText.setText(
								model.getGroupName() + "(" + beans.size() + ")");
					}
				} else {
					titleText.setText(model.getGroupName());
				}
			}
		}
	}

	/**
	 * Reads the launch extras and binds the footer controls. beans starts as an empty list so the
	 * code after it can iterate it even when the Intent carries none. The closing updateView draws
	 * this first state before the server group arrives.
	 */
	private void initView() {
		beans = new ArrayList<>();
		Intent mIntent = getIntent();
		if (mIntent.hasExtra("beans")) {
			beans = mIntent.getParcelableArrayListExtra("beans");
		}

		if (mIntent.hasExtra("id")) {
			groupId = mIntent.getStringExtra("id");
		}
		objs = new ArrayList<>();

		groupMemberLayout = (RelativeLayout) footerView.findViewById(R.id.all_group_lay);
		groupMemberLayout.setOnClickListener(this);
		groupHeadLayout = (RelativeLayout) footerView.findViewById(R.id.group_icon_lay);
		groupHeadLayout.setOnClickListener(this);
		groupHeadView = (ImageView) footerView.findViewById(R.id.group_icon_img);
		groupNameLayout = (RelativeLayout) footerView.findViewById(R.id.group_name_lay);
		groupNameLayout.setOnClickListener(this);
		groupNameText = (TextView) footerView.findViewById(R.id.group_name_text);

		groupMemberCountText = (TextView) footerView.findViewById(R.id.all_group_count);

		groupDndLayout = (RelativeLayout) footerView.findViewById(R.id.message_dnd_layout);
		groupDndCheckBox = (CheckBox) footerView.findViewById(R.id.message_dnd);
		// The listener also fires when updateView changes the box's state from model, so loading a
		// muted group sends the mute setting through setGroupNotify.
		groupDndCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setGroupNotify(groupDndCheckBox.isChecked());
			}
		});

		groupTopLayout = (RelativeLayout) footerView.findViewById(R.id.message_top_layout);
		groupTopCheckBox = (CheckBox) footerView.findViewById(R.id.message_top);
		// The pin box stays unclickable until queryGroupInfo succeeds, so no pin change can be
		// sent before model exists. Setting it from the fetched group fires setGroupTop when the
		// state changes.
		groupTopCheckBox.setClickable(false);
		groupTopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setGroupTop(groupTopCheckBox.isChecked());
			}
		});

		groupBarcodeLayout = (RelativeLayout) footerView.findViewById(R.id.group_barcode_lay);

		groupCancelBtn = (Button) footerView.findViewById(R.id.cancel_group_btn);
		groupDelBtn = (Button) footerView.findViewById(R.id.del_group_btn);

		groupCancelBtn.setOnClickListener(this);
		groupDelBtn.setOnClickListener(this);

		updateView();

	}

	/**
	 * Rebuilds the grid and footer from beans and model. The user counts as manager when their uid
	 * equals the owner, or equals the creator when no owner is set; for example, owner empty,
	 * creator u1 and current user u1 gives true. The adapter receives this flag together with the
	 * list.
	 */
	private void updateView() {
		objs.clear();
		if (beans != null) {
			objs.addAll(beans);
		}

		boolean isManager = false;
		if (model != null) {
			if (TextUtils.isEmpty(model.getOwner())) {
				if (model != null && model.getCreateUser() != null && model.getCreateUser()
						.equals(PortalEnv.getInstance().getUser().getUid())) {
					isManager = true;
				}
			} else {
				if (model != null && model.getOwner() != null && model.getOwner()
						.equals(PortalEnv.getInstance().getUser().getUid())) {
					isManager = true;
				}
			}
		}

		adapter.setData(objs, isManager);
		if (isManager) {
			groupDelBtn.setVisibility(View.GONE);

		} else {
			groupDelBtn.setVisibility(View.GONE);
		}
		// Title and count text use beans.size(), so they show local edits and not a count stored
		// in model.
		if (model != null) {
			titleText.setText(model.getGroupName() + "(" + beans.size() + ")");
			groupNameText.setText(model.getGroupName());
			groupDndCheckBox.setChecked(model.isStopNotify());
		}

		groupMemberCountText.setText("(" + beans.size() + ")");

		if (model != null && !TextUtils.isEmpty(model.getGroupIcon())) {
			OAImageLoader.getInstance().loadImageWithRoundFrame(this, model.getGroupIcon(), groupHeadView);
		}

	}

	/**
	 * Turns off the member, icon, name, mute and leave controls in one step.
	 */
	private void viewUnenable() {
		groupMemberLayout.setClickable(false);
		groupHeadLayout.setClickable(false);
		groupNameLayout.setClickable(false);
		groupDndCheckBox.setEnabled(false);
		groupCancelBtn.setClickable(false);
	}

	/**
	 * Fetches the group by groupId and makes the result the source of model and beans. On success
	 * the pin box becomes clickable and is set from the server, beans is refilled with converted
	 * member entries, and the view is redrawn. On error the server message is shown if there is
	 * one, and the previous state stays.
	 */
	private void queryGroupInfo() {
		progressDialog = CProgressDialog.show(this, "", true);
		AwsClient.ResultCallback<GroupModel> resultCallback = new AwsClient.ResultCallback<GroupModel>() {
			@Override
			public void onSuccess(GroupModel group) {
				model = group;
				groupTopCheckBox.setClickable(true);
				groupTopCheckBox.setChecked(model.isTop());
				// beans is cleared in place and then refilled, so a null member list from the
				// server leaves the list empty.
				beans.clear();
				if (model.getBeans() != null) {
					for (int i = 0; i < model.getBeans().size(); i++) {
						beans.add(ContactConvertUtils.contactToChooseBean(model.getBeans().get(i)));
					}
				}
				updateView();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(AslpError error) {
				if (!TextUtils.isEmpty(error.getErrorMsg())) {
					Toast.makeText(GroupSettingActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		};

		if (!TextUtils.isEmpty(groupId)) {
			AwsClient.getGroupInfo(groupId, resultCallback);
		}
	}

	/**
	 * Sends the ids of the filtered new members to the server. On success each new member's name
	 * and avatar go into the RongIM user cache so that chat views can show them. The returned
	 * group becomes model, is stored through GroupDao and is posted on EventBus.
	 */
	private void addMemberToGroup(final ArrayList<ContactBean> addBeans) {
		progressDialog = CProgressDialog.show(this, "", true);
		AwsClient.ResultCallback<GroupModel> resultCallback = new AwsClient.ResultCallback<GroupModel>() {
			@Override
			public void onSuccess(GroupModel group) {
				for(ContactBean bean:addBeans) {
					RongIM.getInstance().refreshUserInfoCache(
							new UserInfo(bean.getUserId(),
									bean.getUserName(), Uri.parse(StringUtil.imageUrlFormat(bean))));
				}
				beans.addAll(addBeans);
				model = group;
				// The stored count comes from the local list: 5 members plus 2 added stores 7.
				if (model != null) {
					model.setGroupMemberCount(beans.size());
					GroupDao.getInstance(getApplicationContext()).insertContact(model);
				}
				updateView();
				// The updated group object goes out under the same action string that the other
				// group updates in this file use.
				MessageStringEvent event = new MessageStringEvent("Group");
				event.setAction("com.evvalio.byod.portal.group.remove");
				event.setEventObject(model);
				EventBus.getDefault().post(event);

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onError(AslpError error) {
				if (!TextUtils.isEmpty(error.getErrorMsg())) {
					Toast.makeText(GroupSettingActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};

		List<String> addUserIds = new ArrayList<>();
		if (addBeans != null && addBeans.size() > 0) {
			for (int i = 0; i < addBeans.size(); i++) {
				addUserIds.add(addBeans.get(i).getUserId());
			}
		}
		AwsClient.addGroupMembers(groupId, addUserIds, resultCallback);

	}

	/**
	 * userId decides the case. When it is null, removeBeans are removed and the screen stays open.
	 * When it is set, as on the leave path, the group conversation is removed as well and the
	 * activity finishes. Conversation removal starts only after the server removal succeeds.
	 */
	private void removeMemberFromGroup(final ArrayList<ContactBean> removeBeans, final String userId) {
		progressDialog = CProgressDialog.show(this, "", true);
		AwsClient.ResultCallback<GroupModel> resultCallback = new AwsClient.ResultCallback<GroupModel>() {
			@Override
			public void onSuccess(GroupModel group) {
				if(userId!=null) {
					AwsClient.ResultCallback<Boolean> resultCallback = new AwsClient.ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The cached group count is lowered only when the removed user is the
							// current user, and only while it is above zero.
							if (userId.equals(PortalEnv.getInstance().getUser().getUid())) {
								if (PortalEnv.getInstance().getGroupCount() > 0) {

									int count = PortalEnv.getInstance().getGroupCount() - 1;
									PortalEnv.getInstance().setGroupCount(count);
								}
							}
							MessageStringEvent revent = new MessageStringEvent("remove");
							revent.setAction("com.evvalio.byod.portal.group.remove");
							revent.setEventObject(groupId);
							EventBus.getDefault().post(revent);

							MessageStringEvent event = new MessageStringEvent("remove");
							event.setAction("com.evvalio.byod.portal.message.system");
							event.setEventObject(groupId);
							EventBus.getDefault().post(event);

							// Result code 1234 tells the caller the group is gone. The error
							// branch below posts the same events and result, so the screen closes
							// once the server removal has succeeded, whatever happens to the
							// conversation removal.
							setResult(1234);
							finish();
						}

						@Override
						public void onError(AslpError error) {
							Toast.makeText(getApplicationContext(),
									error.getErrorMsg(), Toast.LENGTH_SHORT).show();

							if (userId.equals(PortalEnv.getInstance().getUser().getUid())) {
								if (PortalEnv.getInstance().getGroupCount() > 0) {

									int count = PortalEnv.getInstance().getGroupCount() - 1;
									PortalEnv.getInstance().setGroupCount(count);
								}
							}

							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							MessageStringEvent revent = new MessageStringEvent("remove");
							revent.setAction("com.evvalio.byod.portal.group.remove");
							revent.setEventObject(groupId);
							EventBus.getDefault().post(revent);

							MessageStringEvent event = new MessageStringEvent("remove");
							event.setAction("com.evvalio.byod.portal.message.system");
							event.setEventObject(groupId);
							EventBus.getDefault().post(event);

							setResult(1234);
							finish();
						}
					};
					AwsClient.removeAwsConversation(groupId, AwsConversationType.RONG_CONVERSION_GROUP, resultCallback);
				}else {
					model = group;
					if (model != null) {
						// The guard keeps the stored count from going negative: 5 members with 2
						// removed stores 3. If more are removed than are listed, the count
						// returned by the server stays.
						if (beans.size() >= removeBeans.size()) {
							model.setGroupMemberCount(beans.size() - removeBeans.size());
						}

						GroupDao.getInstance(getApplicationContext()).insertContact(model);
					}

					MessageStringEvent revent = new MessageStringEvent("Group");
					revent.setAction("com.evvalio.byod.portal.group.remove");
					revent.setEventObject(model);
					EventBus.getDefault().post(revent);

					// Removal goes through the iterator so the list can change during the loop
					// without a ConcurrentModificationException. Every local entry with a matching
					// id is dropped, duplicates included.
					for (int i = 0; i < removeBeans.size(); i++) {
						ContactBean bean = removeBeans.get(i);
						for (Iterator<ContactBean> it = beans.iterator(); it.hasNext(); ) {
							ContactBean tempBean = it.next();
							if (tempBean.getUserId().equals(bean.getUserId())) {
								it.remove();
							}
						}
					}
					updateView();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(AslpError error) {
				if (!TextUtils.isEmpty(error.getErrorMsg())) {
					Toast.makeText(GroupSettingActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};

		// A non-empty list sends its ids; otherwise the single userId is sent, so the leave path
		// sends only the current user.
		List<String> removeUserIds = new ArrayList<>();
		if (removeBeans != null && removeBeans.size() > 0) {
			for (int i = 0; i < removeBeans.size(); i++) {
				removeUserIds.add(removeBeans.get(i).getUserId());
			}
		} else if (userId != null) {
			removeUserIds.add(userId);
		}
		AwsClient.removeGroupMembers(groupId, removeUserIds, resultCallback);

	}

	/**
	 * Deletes the group through RequestHelper, whose callback shows its own progress. On success
	 * the cached group count is lowered while it is positive and the group conversation is
	 * removed. Both outcomes of that removal lower the count again while positive, post the
	 * removal events and finish with result 1234.
	 */
	private void deleteGroup() {
		AslpCallBack cBack = new CallBackWithProgress1(GroupSettingActivity.this, "") {
			@Override
			public void onSuccess2(String jsonResult) {
				if (PortalEnv.getInstance().getGroupCount() > 0) {

					int count = PortalEnv.getInstance().getGroupCount() - 1;
					PortalEnv.getInstance().setGroupCount(count);
				}

				AwsClient.ResultCallback<Boolean> resultCallback = new AwsClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (PortalEnv.getInstance().getGroupCount() > 0) {
							int count = PortalEnv.getInstance().getGroupCount() - 1;
							PortalEnv.getInstance().setGroupCount(count);
						}
						MessageStringEvent revent = new MessageStringEvent("remove");
						revent.setAction("com.evvalio.byod.portal.group.remove");
						revent.setEventObject(groupId);
						EventBus.getDefault().post(revent);

						MessageStringEvent event = new MessageStringEvent("remove");
						event.setAction("com.evvalio.byod.portal.message.system");
						event.setEventObject(groupId);
						EventBus.getDefault().post(event);

						setResult(1234);
						finish();
					}

					@Override
					public void onError(AslpError error) {
						Toast.makeText(getApplicationContext(),
								error.getErrorMsg(), Toast.LENGTH_SHORT).show();
						if (PortalEnv.getInstance().getGroupCount() > 0) {
							int count = PortalEnv.getInstance().getGroupCount() - 1;
							PortalEnv.getInstance().setGroupCount(count);
						}
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						MessageStringEvent revent = new MessageStringEvent("remove");
						revent.setAction("com.evvalio.byod.portal.group.remove");
						revent.setEventObject(groupId);
						EventBus.getDefault().post(revent);

						MessageStringEvent event = new MessageStringEvent("remove");
						event.setAction("com.evvalio.byod.portal.message.system");
						event.setEventObject(groupId);
						EventBus.getDefault().post(event);

						setResult(1234);
						finish();
					}
				};
				AwsClient.removeAwsConversation(groupId, AwsConversationType.RONG_CONVERSION_GROUP, resultCallback);
			}
		};
		RequestHelper.deleteGroup(groupId, cBack);
	}

	/**
	 * Every footer click is ignored until model is loaded. The icon row opens a single-image
	 * selector with camera under code 5, the member row opens the full list, the name row opens
	 * the editor under code 10009, and leave and delete ask for confirmation first.
	 */
	@Override
	public void onClick(View v) {
		if (model != null) {
			if (v.getId() == R.id.group_icon_lay) {
				MultiImageSelector mMultiImageSelector = MultiImageSelector.create(GroupSettingActivity.this);
				mMultiImageSelector.showCamera(true);
				mMultiImageSelector.single();
				mMultiImageSelector.origin(new ArrayList<String>());
				mMultiImageSelector.start(this, 5);
			} else if (v.getId() == R.id.all_group_lay) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, GroupMemberListActivity.class);
				mIntent.putExtra("beans", beans);
				startActivity(mIntent);
			} else if (v.getId() == R.id.group_name_lay) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), GroupEditNameActivity.class);
				intent.putExtra("group", model);
				startActivityForResult(intent, 10009);
			} else if (v.getId() == R.id.cancel_group_btn) {
				if (model != null) {
					showCancelDialog(this);
				}
			} else if (v.getId() == R.id.del_group_btn) {
				showDelDialog(this);
			} else if (v.getId() == R.id.clean_friend) {
				// Clearing history needs confirmation. Local messages are cleared with a toast for
				// the outcome, and separately the server is asked to drop remote history up to
				// now, with no callback.
				PromptPopupDialog.newInstance(this, getString(R.string.clean_group_chat_history))
						.setLayoutRes(io.rong.imkit.R.layout.rc_dialog_popup_prompt_warning)
						.setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
							@Override
							public void onPositiveButtonClicked() {
								if (RongIM.getInstance() != null && model != null) {
									RongIM.getInstance().clearMessages(
											Conversation.ConversationType.GROUP, model.getId(),
											new RongIMClient.ResultCallback<Boolean>() {
												@Override
												public void onSuccess(Boolean aBoolean) {
													Toast.makeText(GroupSettingActivity.this,
															getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {
													Toast.makeText(GroupSettingActivity.this,
															getString(R.string.clear_failure), Toast.LENGTH_SHORT).show();

												}
											});

									RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.GROUP,
											model.getId(),
											System.currentTimeMillis(), null);
								}

							}
						}).show();

			} else if (v.getId() == R.id.ac_ll_search_messages) {
				// The search screen needs a Conversation. A cached cn is used if present.
				// Otherwise the conversation is looked up; if none exists yet, a WelcomeMessage is
				// inserted as an incoming message to create one, and the lookup is repeated before
				// search opens.
				if (model != null && cn != null) {
					Intent mIntent = new Intent();
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.setClass(this, ActivitySearchSecondMessage.class);

					mIntent.putExtra("type", 9);
					mIntent.putExtra("name", cn.getConversationTitle());
					mIntent.putExtra("search_str", "");
					mIntent.putExtra("conversion", cn);
					startActivity(mIntent);
				} else {
					RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId,
							new RongIMClient.ResultCallback<Conversation>() {

								@Override
								public void onSuccess(Conversation conversation) {
									if (conversation == null) {
										WelcomeMessage mWelcomeMessage = new WelcomeMessage();
										// The inserted message uses a ReceivedStatus built with
										// flag value 0, and the group id serves as target and
										// sender.
										Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
										RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.GROUP, groupId,
												groupId,
												receivedStatus, mWelcomeMessage, new RongIMClient.ResultCallback<Message>() {
													@Override
													public void onSuccess(Message message) {

														RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId,
																new RongIMClient.ResultCallback<Conversation>() {

																	@Override
																	public void onSuccess(Conversation conversation) {
																		if (conversation != null) {
																			cn = conversation;
																			Intent mIntent = new Intent();
																			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			mIntent.setClass(GroupSettingActivity.this, ActivitySearchSecondMessage.class);

																			mIntent.putExtra("type", 9);
																			mIntent.putExtra("name", cn.getConversationTitle());
																			mIntent.putExtra("search_str", "");
																			mIntent.putExtra("conversion", cn);
																			startActivity(mIntent);
																		}

																	}

																	@Override
																	public void onError(RongIMClient.ErrorCode e) {

																	}
																});

													}

													@Override
													public void onError(RongIMClient.ErrorCode errorCode) {

													}
												});
									} else {
										cn = conversation;
										Intent mIntent = new Intent();
										mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mIntent.setClass(GroupSettingActivity.this, ActivitySearchSecondMessage.class);

										mIntent.putExtra("type", 9);
										mIntent.putExtra("name", cn.getConversationTitle());
										mIntent.putExtra("search_str", "");
										mIntent.putExtra("conversion", cn);
										startActivity(mIntent);
									}

								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {

								}
							});

				}


			} else if (v.getId() == R.id.ac_ll_files_messages) {
				// The files and images screens get the group id and the numeric group conversation
				// type, not a Conversation object, so they work even while cn is null.
				Intent fileIntent = new Intent(this, FileListActivity.class);
				fileIntent.putExtra(Const.TARGET_ID, groupId);
				fileIntent.putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.GROUP.getValue());
				startActivity(fileIntent);
			} else if (v.getId() == R.id.ac_ll_images_messages) {
				Intent mIntent = new Intent(this, AwsConversationPicturesPreviewActivity.class);
				mIntent.putExtra("target_id", groupId);
				mIntent.putExtra("conversation_type", Conversation.ConversationType.GROUP.getValue());
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Posts the confirmation dialog through a Handler on the calling thread's looper and does not
	 * show it if the activity is finishing. Confirming takes the leave path of
	 * removeMemberFromGroup with the current user's uid.
	 */
	public void showCancelDialog(final Activity context) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setCancelable(false);
				b.setTitle(context.getString(R.string.dialog_tip));
				b.setMessage(context.getString(R.string.cancel_group_tips));
				b.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						GroupCancelMessage messageContent = new GroupCancelMessage();
						String tipStr = (PortalEnv.getInstance().getUser().getUserName() + getString(R.string.portal_group_cancel)
								+ model.getGroupName());
						messageContent.setContent(tipStr);
						removeMemberFromGroup(null, PortalEnv.getInstance().getUser().getUid());
					}
				});

				b.setNegativeButton(context.getString(R.string.mis_permission_dialog_go_cancel1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				if (!context.isFinishing()) {
					b.show();
				}
			}
		});
	}

	/**
	 * Same shape as showCancelDialog, but confirming calls deleteGroup.
	 */
	public void showDelDialog(final Activity context) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setCancelable(false);
				b.setTitle(context.getString(R.string.dialog_tip));
				b.setMessage(context.getString(R.string.del_group_tips));
				b.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteGroup();
					}
				});

				b.setNegativeButton(context.getString(R.string.mis_permission_dialog_go_cancel1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				if (!context.isFinishing()) {
					b.show();
				}
			}
		});
	}

	/**
	 * Offers a camera capture that writes to fileUri and returns under code 5, or a gallery pick
	 * that returns under code 1 and then goes to cropping.
	 */
	public void showSheetDialog() {
		context = getApplicationContext();
		menu = new DialogSheetMenu(this);
		menu.builder().setCancelable(true).setCanceledOnTouchOutside(true);
		menu.addSheetItem(context.getResources().getString(R.string.photo_menu1), null,
				new DialogSheetMenu.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra("orientation", 0);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						startActivityForResult(captureIntent, 5);
					}
				});
		menu.addSheetItem(context.getResources().getString(R.string.photo_menu2), null,
				new DialogSheetMenu.OnSheetItemClickListener() {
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


	/**
	 * Turns the path from getOutputMediaFile into a Uri through UriUtils.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		return UriUtils.getFileUri(MyApplication.getInstance(), getOutputMediaFile(type));
	}

	/**
	 * Builds a time-stamped path in a subfolder of the public Pictures directory and creates the
	 * folder if it is missing; only the path is built, not the file. It returns null if the folder
	 * cannot be made or the type matches neither constant. Example: an image taken at 14:05:09
	 * gets a name ending in _140509.jpg.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "MyCameraApp");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// The stamp has one-second resolution, so two calls within the same second produce the
		// same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * When a group is loaded, fetches its conversation, gives it the current group name, posts it
	 * on EventBus, and sets RESULT_OK with the group. super.onBackPressed runs right after the
	 * fetch starts, without waiting for the callback.
	 */
	@Override
	public void onBackPressed() {
		if (model != null && model.getId() != null) {
			AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
				@Override
				public void onSuccess(final AwsConversation cn) {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (cn != null) {
								cn.setTitle(model.getGroupName());
								MessageStringEvent event = new MessageStringEvent("conversion");
								event.setAction("com.evvalio.byod.portal.message.system");
								event.setEventObject(cn);
								EventBus.getDefault().post(event);
							}
							Intent intent = new Intent();
							intent.putExtra("group", model);
							setResult(RESULT_OK, intent);
						}
					});


				}

				@Override
				public void onError(AslpError error) {

				}
			};

			AwsClient.getAwsConversation(model.getId(), AwsConversationType.RONG_CONVERSION_GROUP, resultCallback);
		}
		super.onBackPressed();
	}


	/**
	 * Sends the new icon path through AwsClient.updateGroup. On success with a path, the returned
	 * group becomes model with that path as its icon and is posted. The matching conversation is
	 * then fetched so its title and portrait can be updated for listeners. The progress dialog is
	 * dismissed on both outcomes.
	 */
	private void updateGroup(final String filePath, final Boolean stopNotify) {
		progressDialog = CProgressDialog.show(this, "", true);
		AwsClient.ResultCallback<GroupModel> resultCallback = new AwsClient.ResultCallback<GroupModel>() {
			@Override
			public void onSuccess(GroupModel group) {
				if (filePath != null) {
					model = group;
					OAImageLoader.getInstance().loadImageWithRoundFrame(
							GroupSettingActivity.this, filePath, groupHeadView);
					model.setGroupIcon(filePath);
					MessageStringEvent revent = new MessageStringEvent("Group");
					revent.setAction("com.evvalio.byod.portal.group.remove");
					revent.setEventObject(model);
					EventBus.getDefault().post(revent);

					if (model != null && model.getId() != null) {
						AwsClient.ResultCallback<AwsConversation> resultCallback =
								new AwsClient.ResultCallback<AwsConversation>() {
									@Override
									public void onSuccess(final AwsConversation cn) {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (cn != null) {
													cn.setTitle(model.getGroupName());
													cn.setPortraitUrl(filePath);
													MessageStringEvent event = new MessageStringEvent("conversion");
													event.setAction("com.evvalio.byod.portal.message.system");
													event.setEventObject(cn);
													EventBus.getDefault().post(event);

												}
											}
										});

									}

									@Override
									public void onError(AslpError error) {

									}
								};

						AwsClient.getAwsConversation(model.getId(), AwsConversationType.RONG_CONVERSION_GROUP, resultCallback);
					}

				}

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onError(AslpError error) {
				if (!TextUtils.isEmpty(error.getErrorMsg())) {
					Toast.makeText(GroupSettingActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		// Needs model to be non-null; the crop flow that calls this starts only from the icon row,
		// which onClick enables once model is loaded.
		AwsClient.updateGroup(model.getId(), null, filePath, null, resultCallback);
	}

	/**
	 * The server receives !stopNotify, so a checked box means notifications are off. The success
	 * event carries the conversation id under the same action string that pinning uses.
	 */
	private void setGroupNotify(Boolean stopNotify) {
		if (model != null) {
			AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
				@Override
				public void onSuccess(AwsConversation conversation) {
					MessageStringEvent messageStringEvent = new MessageStringEvent("targetId");
					messageStringEvent.setAction("com.evvalio.byod.portal.group.top");
					messageStringEvent.setEventObject(conversation.getAwsConversationId());
					EventBus.getDefault().post(messageStringEvent);
				}

				@Override
				public void onError(AslpError error) {

				}
			};
			AwsClient.setAwsConversationNotify(model.getId(), AwsConversationType.RONG_CONVERSION_GROUP, !stopNotify, resultCallback);
		}
	}


	/**
	 * Sends the pin state for the group conversation; on success it posts groupId under the top
	 * action.
	 */
	private void setGroupTop(Boolean top) {
		if (model != null) {
			AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
				@Override
				public void onSuccess(AwsConversation conversation) {

					MessageStringEvent messageStringEvent = new MessageStringEvent("targetId");
					messageStringEvent.setAction("com.evvalio.byod.portal.group.top");
					messageStringEvent.setEventObject(groupId);
					EventBus.getDefault().post(messageStringEvent);
				}

				@Override
				public void onError(AslpError error) {

				}
			};
			AwsClient.setAwsConversationTop(model.getId(), AwsConversationType.RONG_CONVERSION_GROUP, top, resultCallback);
		}
	}

	/**
	 * Renames through RequestHelper with a progress callback. On success it sets the name on
	 * model, redraws, and posts the group.
	 */
	private void updateGroup(final String name) {

		AslpCallBack cBack = new CallBackWithProgress1(this) {

			@Override
			public void onSuccess2(String jsonResult) {
				model.setGroupName(name);
				updateView();

				// update conversation
				MessageStringEvent revent = new MessageStringEvent("Group");
				revent.setAction("com.evvalio.byod.portal.group.remove");
				revent.setEventObject(model);
				EventBus.getDefault().post(revent);
			}
		};
		RequestHelper.updateGroup(model.getId(), name, null, null, null, cBack);
	}

	/**
	 * Same rename without a dialog; on success only model's name changes, with no redraw and no
	 * event.
	 */
	private void updateGroupNoDialog(final String name) {

		BackGroundAslpCallBack1 cBack = new BackGroundAslpCallBack1(this) {
			@Override
			public void onSuccess(String jsonResult) {
				model.setGroupName(name);
			}
		};
		RequestHelper.updateGroup(model.getId(), name, null, null, null, cBack);
	}

}

/*
 * Shows one person's contact card: photo, name, department, position, phone numbers, email and any
 * custom fields, with buttons to call, text or chat. The intent extra "ContactBean" can hold
 * either the portal ContactBean or the choose-person module's ContactBean. If the local UserDao
 * store has a record for that user id, the stored record is shown instead. The init overloads fill
 * the views. The setupRecyclerView overloads fill the custom-field list. onClick and callPhone
 * then read the bean field first and fall back to pickBean. Each opened card is reported to
 * AwsClient.addLatestUser.
 */
package com.evvalio.byod.portal.modelkit.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.CustomContactItemAdapter;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Two separate ContactBean types flow through the activity. Every handler checks bean before
 * pickBean, so a stored record found in onCreate takes priority over the picked data for the life
 * of the screen.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds either the portal bean passed in the intent or the UserDao record with the same user
	 * id. It can be non-null even when the extra was a pickBean.
	 */
	private ContactBean bean;
	private Context mContext;
	private RecyclerView  customRv;
	private Toolbar toolbar;
	private TextView titleText;
	private LinearLayout singleLay;
	/**
	 * adapter and models are assigned only by setupRecyclerView. They stay null when the contact
	 * has no custom fields.
	 */
	CustomContactItemAdapter adapter;
	List<CustomContactItem> models = null;
	/**
	 * Set only when the extra is the choose-person module type. It stays set even after bean is
	 * filled from UserDao.
	 */
	private com.evvalio.modules.choosepersonmodule.model.ContactBean pickBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bitwise AND with SCREENLAYOUT_SIZE_MASK keeps only the size class. Small and normal
		// screens fall below LARGE and are locked to portrait, while large and xlarge screens can
		// rotate.
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// A missing extra, or one of any other Parcelable type, leaves both bean and pickBean
		// null.
		Parcelable obj = getIntent().getParcelableExtra("ContactBean");
		if(obj instanceof ContactBean){
			bean = (ContactBean) obj;
		}else if(obj instanceof com.evvalio.modules.choosepersonmodule.model.ContactBean){
			pickBean = (com.evvalio.modules.choosepersonmodule.model.ContactBean) obj;
		}
		// Finishing here skips setContentView and all view lookups. Every view access below
		// depends on being inside the else branch.
		if (bean == null&&pickBean==null) {
			finish();
		}else {
			setContentView(R.layout.activity_contact);
			mContext = this;
			findViewById(R.id.layRoot);
			ActionBar actionBar = setUpToolBar();
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(mContext.getResources().getColor(R.color.bg_blue));
			toolbar.setNavigationIcon(R.drawable.ic_back_white);

			titleText = (TextView) findViewById(R.id.common_title);
			// The action bar title is blanked and the shared title view hidden, so the blue
			// toolbar shows only the white back icon.
			actionBar.setTitle("");
			titleText.setVisibility(View.GONE);
			singleLay = (LinearLayout)findViewById(R.id.single_lay);

			customRv = (RecyclerView) findViewById(R.id.custom_recyclerview);

			if (bean != null){
				// The local store is looked up by user id. A hit replaces the intent's data, and a
				// miss keeps the bean that was passed in.
				ContactBean tempBean = UserDao.getInstance(this).getUserBean(bean.getUserId());
				if(tempBean != null){
					bean = tempBean;
				}
				init(bean);
				// A null or empty custom-info list shows single_lay instead of the RecyclerView.
				// Any other list switches to the list view.
				if(bean.getCustomInfo() != null && bean.getCustomInfo().size() > 0 ){
					setupRecyclerView(bean);
				}else {
					customRv.setVisibility(View.GONE);
					singleLay.setVisibility(View.VISIBLE);
				}
			}else if(pickBean!=null){
				// A store hit here turns the picked contact into a portal bean. From then on the
				// screen renders from bean, and every click handler uses bean too.
				ContactBean tempBean = UserDao.getInstance(this).getUserBean(pickBean.getUserId());
				if(tempBean != null){
					bean = tempBean;
				}
				if(bean != null){
					init(bean);
					if(bean.getCustomInfo() != null && bean.getCustomInfo().size() > 0 ){
						setupRecyclerView(bean);
					}else {
						customRv.setVisibility(View.GONE);
						singleLay.setVisibility(View.VISIBLE);
					}
				}else {
					// With no stored record, the picked bean is rendered directly through the
					// matching init and setupRecyclerView overloads.
					init(pickBean);
					if(pickBean.getCustomInfo() != null && pickBean.getCustomInfo().size() > 0 ){
						setupRecyclerView(pickBean);
					}else {
						customRv.setVisibility(View.GONE);
						singleLay.setVisibility(View.VISIBLE);
					}
				}


			}
		}
	}

	/**
	 * addAll copies references, so the list is new but setFirst and setLast mark the bean's own
	 * item objects. With 3 items, index 0 becomes first and index 2 becomes last. A single item is
	 * both first and last.
	 */
	private void setupRecyclerView(ContactBean bean){
		customRv.setVisibility(View.VISIBLE);
		singleLay.setVisibility(View.GONE);
		customRv.setLayoutManager(new LinearLayoutManager(this));
		models = new ArrayList<>();
		models.addAll(bean.getCustomInfo());
		// Indexing an empty list would throw IndexOutOfBoundsException, so the flags are set only
		// when at least one item exists.
		if (models.size() > 0) {
			models.get(0).setFirst(true);
			models.get(models.size() - 1).setLast(true);
		}
		adapter = new CustomContactItemAdapter(this);
		adapter.setDataList(models);
		customRv.setAdapter(adapter);
	}
	/**
	 * Each picked item is converted into a new portal CustomContactItem, and the first/last flags
	 * are set on those copies. The caller guarantees that getCustomInfo is non-null before this
	 * loop runs.
	 */
	private void setupRecyclerView(com.evvalio.modules.choosepersonmodule.model.ContactBean bean){
		customRv.setVisibility(View.VISIBLE);
		singleLay.setVisibility(View.GONE);
		customRv.setLayoutManager(new LinearLayoutManager(this));
		models = new ArrayList<>();
		List<com.evvalio.modules.choosepersonmodule.model.CustomContactItem> items = bean.getCustomInfo();
		for (com.evvalio.modules.choosepersonmodule.model.CustomContactItem item:items){
			CustomContactItem m = new CustomContactItem();
			// TextUtils.isEmpty treats null and "" the same way, so the adapter always receives a
			// non-null name and value.
			if(!TextUtils.isEmpty(item.getItemName())){
				m.setItemName(item.getItemName());
			}else {
				m.setItemName("");
			}
			if(!TextUtils.isEmpty(item.getItemValue())){
				m.setItemValue(item.getItemValue());
			}else{
				m.setItemValue("");
			}
			models.add(m);
		}
		if (models.size() > 0) {
			models.get(0).setFirst(true);
			models.get(models.size() - 1).setLast(true);
		}
		adapter = new CustomContactItemAdapter(this);
		adapter.setDataList(models);
		customRv.setAdapter(adapter);
	}

	/**
	 * Renders the picked bean with the same rules as init(ContactBean), because the getters match
	 * by name.
	 */
	private void init(com.evvalio.modules.choosepersonmodule.model.ContactBean bean) {
		PortalImageLoader.getInstance().loadRoundImage1(this, StringUtil.imageUrlFormat(bean), (ImageView) findViewById(R.id.contact_image));
		// For part-time staff, the contact_parttime string is appended directly after the user
		// name.
		if (bean.isPartTime()) {
			((TextView) findViewById(R.id.contact_name)).setText(bean.getUserName()+getApplicationContext().getString(R.string.contact_parttime));
		} else {
			((TextView) findViewById(R.id.contact_name)).setText(bean.getUserName());
		}
		((TextView) findViewById(R.id.contact_dept)).setText(bean.getDepartmentName());
		if(!TextUtils.isEmpty(bean.getPositionName())){
			((TextView) findViewById(R.id.pos_detail)).setText(bean.getPositionName());
			findViewById(R.id.pos_lay).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.pos_lay).setVisibility(View.GONE);
		}
		// The office-number row shows only when the number is non-null and non-empty; otherwise
		// the whole row is hidden.
		if (bean.getOfficeTel() != null && !bean.getOfficeTel().equals("")) {
			((TextView) findViewById(R.id.tel_num)).setText(bean.getOfficeTel());
			findViewById(R.id.tel_lay).setOnClickListener(null);
			findViewById(R.id.tel_lay).setVisibility(View.VISIBLE);

		}else {
			findViewById(R.id.tel_lay).setVisibility(View.GONE);
		}
		if (bean.getMobile() != null && !bean.getMobile().equals("")) {
			((TextView) findViewById(R.id.phone_num)).setText(bean.getMobile());
			findViewById(R.id.phone_lay).setOnClickListener(null);
			findViewById(R.id.phone_lay).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.phone_lay).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.email_address)).setText(bean.getEmail());
		// The row, icon and label are disabled together so the call action looks greyed out as a
		// whole. For example, an empty office number with a set mobile keeps call enabled. A set
		// office number with an empty mobile keeps call enabled but disables SMS below.
		if (TextUtils.isEmpty(bean.getOfficeTel()) && TextUtils.isEmpty(bean.getMobile())){
			findViewById(R.id.contact_call).setEnabled(false);
			findViewById(R.id.call_img).setEnabled(false);
			findViewById(R.id.call_text).setEnabled(false);
		}
		if (TextUtils.isEmpty(bean.getMobile())) {
			findViewById(R.id.contact_shortmessage).setEnabled(false);
			findViewById(R.id.mes_img).setEnabled(false);
			findViewById(R.id.mes_text).setEnabled(false);
		}

		// The listener is attached even when the view is disabled, but a disabled Android View
		// does not deliver clicks.
		findViewById(R.id.contact_call).setOnClickListener(this);

		// The chat entry needs a non-empty getRongImAppKey value. It is still hidden when the
		// contact's user id equals the logged-in user's uid, so nobody is offered a chat with
		// themselves.
		if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
			if(bean!= null && (PortalEnv.getInstance().getUser().getUid().equals(bean.getUserId()))) {
				findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
			}else {
				findViewById(R.id.contact_message_lay).setVisibility(View.VISIBLE);
				findViewById(R.id.contact_message).setOnClickListener(this);
			}

		} else {
			findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
		}

		findViewById(R.id.contact_shortmessage).setOnClickListener(this);
		// Reports the contact on every render; results arrive asynchronously in historyRecord's
		// callback.
		historyRecord(bean.getUniqueId());
	}
	/**
	 * Mirrors the pick-module overload above; a change to one usually needs the same change in the
	 * other.
	 */
	private void init(ContactBean bean) {

			PortalImageLoader.getInstance().loadRoundImage1(this, StringUtil.imageUrlFormat(bean), (ImageView) findViewById(R.id.contact_image));
			if (bean.isPartTime()) {
				((TextView) findViewById(R.id.contact_name)).setText(bean.getUserName()+getApplicationContext().getString(R.string.contact_parttime));
			} else {
				((TextView) findViewById(R.id.contact_name)).setText(bean.getUserName());
			}
			((TextView) findViewById(R.id.contact_dept)).setText(bean.getDepartmentName());
		    if(!TextUtils.isEmpty(bean.getPositionName())){
		    	((TextView) findViewById(R.id.pos_detail)).setText(bean.getPositionName());
				findViewById(R.id.pos_lay).setVisibility(View.VISIBLE);
			}else{
		    	findViewById(R.id.pos_lay).setVisibility(View.GONE);
			}
			if (bean.getOfficeTel() != null && !bean.getOfficeTel().equals("")) {
				((TextView) findViewById(R.id.tel_num)).setText(bean.getOfficeTel());
				findViewById(R.id.tel_lay).setOnClickListener(null);
				findViewById(R.id.tel_lay).setVisibility(View.VISIBLE);

			}else {
				findViewById(R.id.tel_lay).setVisibility(View.GONE);
			}
			if (bean.getMobile() != null && !bean.getMobile().equals("")) {
				((TextView) findViewById(R.id.phone_num)).setText(bean.getMobile());
				findViewById(R.id.phone_lay).setOnClickListener(null);
				findViewById(R.id.phone_lay).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.phone_lay).setVisibility(View.GONE);
			}

		((TextView) findViewById(R.id.email_address)).setText(bean.getEmail());
		if (TextUtils.isEmpty(bean.getOfficeTel()) && TextUtils.isEmpty(bean.getMobile())){
				findViewById(R.id.contact_call).setEnabled(false);
			findViewById(R.id.call_img).setEnabled(false);
			findViewById(R.id.call_text).setEnabled(false);
		}
		if (TextUtils.isEmpty(bean.getMobile())) {
			findViewById(R.id.contact_shortmessage).setEnabled(false);
			findViewById(R.id.mes_img).setEnabled(false);
			findViewById(R.id.mes_text).setEnabled(false);
		}

		findViewById(R.id.contact_call).setOnClickListener(this);

			if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
				if(bean!= null && (PortalEnv.getInstance().getUser().getUid().equals(bean.getUserId()))) {
					findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
				}else {
					findViewById(R.id.contact_message_lay).setVisibility(View.VISIBLE);
					findViewById(R.id.contact_message).setOnClickListener(this);
				}

			} else {
				findViewById(R.id.contact_message_lay).setVisibility(View.GONE);
			}

			findViewById(R.id.contact_shortmessage).setOnClickListener(this);
			historyRecord(bean.getUniqueId());
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. Each branch reads bean first and uses pickBean only when bean is
		// null.
		if(v.getId()==R.id.tel_lay){
			try {
				if(bean!=null) {
					PermissionHintUtil.requestPerssion(bean.getOfficeTel(), mContext);
				}else if(pickBean!=null){
					PermissionHintUtil.requestPerssion(pickBean.getOfficeTel(), mContext);
				}
			} catch (Exception e) {
				ToastUtil.showToast(mContext, R.string.tel_error);
			}
		}else if(v.getId()==R.id.phone_lay){
			try {
				if(bean!=null) {
					PermissionHintUtil.requestPerssion(bean.getMobile(), mContext);
				}else if(pickBean!=null){
					PermissionHintUtil.requestPerssion(pickBean.getMobile(), mContext);
				}
			} catch (Exception e) {
				ToastUtil.showToast(mContext, R.string.tel_error);
			}
		}else if (v.getId() == R.id.contact_call) {

			try {
				if(bean!=null) {
					// If both numbers are empty, a phone_empty toast is shown instead of entering
					// callPhone. This ensures callPhone always has at least one number to work
					// with.
					if (TextUtils.isEmpty(bean.getOfficeTel()) && TextUtils.isEmpty(bean.getMobile())) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.phone_empty));
					} else {
						callPhone();
					}
				}else if(pickBean!=null) {
					if (TextUtils.isEmpty(pickBean.getOfficeTel()) && TextUtils.isEmpty(pickBean.getMobile())) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.phone_empty));
					}else {
						callPhone();
					}
				}
			} catch (Exception e) {
				ToastUtil.showToast(mContext, R.string.tel_error);
			}

		} else if (v.getId() == R.id.contact_message) {
			//融云存储这次消息人员信息
			if(bean!=null) {
				UserDao.getInstance(getApplicationContext()).insertUser(bean);
				AwsClient.startAwsConversation(ContactActivity.this, bean.getUserId(), bean.getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
			}
			// This is an else-if, so it runs only when bean is null, because a
			// cached bean found earlier is used instead.
			else if(pickBean!=null){
				UserDao.getInstance(getApplicationContext()).insertUser(pickBean);
				AwsClient.startAwsConversation(ContactActivity.this, pickBean.getUserId(), pickBean.getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
			}
		}else if(v.getId()==R.id.contact_shortmessage){
			// The mobile number comes from bean, then pickBean, else null. A null or empty result
			// shows phone1_empty, and SMS is never started without a number.
			String mobile = bean != null ? bean.getMobile() : (pickBean != null ? pickBean.getMobile() : null);
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.phone1_empty));
			} else {
				doSendSMSTo(mobile, "");
			}
		}
	}

	/**
	 * There are three cases. If only the office number is set, it is dialled. If only the mobile
	 * is set, that is dialled. If both are set, a chooser dialog appears. Handler() binds to the
	 * main thread's Looper, so each request runs after the current click or dialog callback has
	 * returned.
	 */
	private void callPhone() {
		if(bean!=null){
			if ((bean.getMobile() == null || bean.getMobile().length() == 0) && bean.getOfficeTel() != null && bean.getOfficeTel().length() > 0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						PermissionHintUtil.requestPerssion(bean.getOfficeTel(), mContext);
					}
				});
			} else if ((bean.getOfficeTel() == null || bean.getOfficeTel().length() == 0) && bean.getMobile() != null && bean.getMobile().length() > 0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						PermissionHintUtil.requestPerssion(bean.getMobile(), mContext);
					}
				});
			} else {
				// The mobile number sits at index 0 and the office number at index 1. Tapping the
				// second entry gives which = 1, so items[1], the office number, is requested.
				final String[] items = new String[]{bean.getMobile(), bean.getOfficeTel()};
				AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.portal_contact_call)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										PermissionHintUtil.requestPerssion(items[which], mContext);
									}
								});
							}
						})
						.setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
				alertDialog.show();
			}

		}else if (pickBean!=null){
			if ((pickBean.getMobile() == null || pickBean.getMobile().length() == 0) && pickBean.getOfficeTel() != null && pickBean.getOfficeTel().length() > 0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						PermissionHintUtil.requestPerssion(pickBean.getOfficeTel(), mContext);
					}
				});
			} else if ((pickBean.getOfficeTel() == null || pickBean.getOfficeTel().length() == 0) && pickBean.getMobile() != null && pickBean.getMobile().length() > 0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						PermissionHintUtil.requestPerssion(pickBean.getMobile(), mContext);
					}
				});
			} else {
				final String[] items = new String[]{pickBean.getMobile(), pickBean.getOfficeTel()};
				AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle(R.string.portal_contact_call)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										PermissionHintUtil.requestPerssion(items[which], mContext);
									}
								});
							}
						})
						.setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
				alertDialog.show();
			}
		}
	}
	/*发送短信*/
	public void doSendSMSTo(String phoneNumber, String message) {
	PermissionHintUtil.requestSmsPerssion(phoneNumber,message,this);
	}

	/**
	 * A successful result is ignored. On error, a toast appears only if the error message is
	 * non-empty, and it uses the application context rather than the activity.
	 */
	private void historyRecord(String uniqueId){
		AwsClient.ResultCallback<Boolean> callback = new AwsClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean bean) {}
			@Override
			public void onError(AslpError error) {
				if (!TextUtils.isEmpty(error.getErrorMsg())) {
					Toast.makeText(getApplicationContext(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		AwsClient.addLatestUser(uniqueId,callback);
	}

}

/*
 * Shows an existing delegation, passed in the launching intent under "tran", and lets the user
 * change only its end date or its delegate while the delegation has not ended. onCreate fills the
 * read-only reason and start date and the two editable fields from the Delegate. The shared
 * TimePickerView checks a picked day before delegateUpdateEndtime sends it, and a picked person
 * comes back through onActivityResult into delegateUpdateUser. Both updates call
 * RequestHelper.delegateUpdateASLP, then replace tranDelegate with the server's copy and broadcast
 * it. Dates sit in the text views as "yyyy-MM-dd" strings and are turned back into epoch
 * milliseconds for the start or end of that day.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.Delegate;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EntrustDetailActivity extends BaseActivity {

	private TextView titleText;
	private Toolbar toolbar;

	private LinearLayout txtStartDateLay;
	private LinearLayout txtOwnerlay;
	private LinearLayout txtEndDateLay;

	TimePickerView pvTime;

	private TextView txtStartDate;
	private TextView txtEndDate;

	private EditText txtTitle;
	private TextView txtOwner;

	/**
	 * Request code for the person picker; onActivityResult acts only on results that carry it.
	 */
	public static final int REQUEST_CODE_SINGLE = 106;
	/**
	 * isStart and isEnd tell the shared picker listener which date field a picked day belongs to;
	 * the end-date click sets isStart false and isEnd true.
	 */
	private boolean isStart = false;
	private boolean isEnd = false;

	/**
	 * Day strings in "yyyy-MM-dd" form, the same format the text views show and getCalender
	 * parses.
	 */
	private String startTime;
	private String endTime;

	/**
	 * The delegate chosen in the person picker; these are copied into tranDelegate only after the
	 * server accepts the change.
	 */
	private String delegateUserID;
	private String delegateUserName;
	private String delegateUserDept;

	private LinearLayout txtTitleLay;
	private TextView commitBtn;
	ImageView rightIv;
	/**
	 * The delegation on screen; each successful update may replace it with the server's parsed
	 * copy.
	 */
	Delegate tranDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrustnew);
		ActionBar bar = setUpToolBar();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back1);
		bar.setTitle("");
		titleText = (TextView) findViewById(R.id.common_title);
		titleText.setText(getString(R.string.modify_entrust_set));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		Intent intent = getIntent();
		// Without the "tran" extra there is nothing to show, so the activity closes and returns
		// before any field reads tranDelegate.
		if (intent.hasExtra("tran"))
			tranDelegate = intent.getParcelableExtra("tran");
		else {
			finish();
			return;
		}

		startTime = getStrTime(tranDelegate.getBeginTime());
		endTime = getStrTime(tranDelegate.getEndTime());


		this.txtTitle = (EditText) findViewById(R.id.txtTitle);
		// The reason can't be edited here and is shown in gray.
		this.txtTitle.setEnabled(false);

		rightIv = (ImageView) findViewById(R.id.owner_right);


		txtTitle.setTextColor(this.getApplicationContext().getResources().getColor(R.color.text_gray));
		this.txtTitle.setText(tranDelegate.getDelegateReason());
		this.delegateUserID = tranDelegate.getDelegateUserId();
		this.delegateUserName = tranDelegate.getDelegateUserName();


		delegateUserDept = tranDelegate.getDelegateUserDepartment();
		this.txtOwner = (TextView) findViewById(R.id.txtOwner);

		this.txtOwner.setText(delegateUserName);

		this.txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		this.txtStartDate.setText(startTime);
		this.txtStartDate.setTextColor(this.getApplicationContext().getResources().getColor(R.color.text_gray));

		this.txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		this.txtEndDate.setText(endTime);


		this.txtOwnerlay = (LinearLayout) findViewById(R.id.owner_lay);
		this.txtStartDateLay = (LinearLayout) findViewById(R.id.txtStartDate_lay);
		this.txtEndDateLay = (LinearLayout) findViewById(R.id.txtEndDate_lay);

		this.commitBtn = (TextView) findViewById(R.id.commit_btn);

		this.txtTitleLay = (LinearLayout) findViewById(R.id.de_lay);

		// pvTime must exist before the end-date listener below can be clicked, since that listener
		// shows it.
		initYMDView();


		// The start date and reason always get the highlight background, whether or not the
		// delegation has ended.
		txtStartDateLay.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.hi_color));
		txtTitle.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.hi_color));
		txtTitleLay.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.hi_color));

		// Only a delegation that has not yet ended can change its end date or delegate
		if (tranDelegate.getEndTime() > System.currentTimeMillis()) {
			this.txtEndDateLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The isShowing check stops a second tap from reopening the picker; the picker
					// opens on the currently shown end day.
					if (!pvTime.isShowing()) {
						isStart = false;
						isEnd = true;
						pvTime.setDate(getCalender(endTime));
						pvTime.show();
					}
				}
			});

			this.txtOwnerlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent singleIntent = new Intent();
					singleIntent.putExtra("title", getString(R.string.portal_entrust_dai));
					singleIntent.putExtra("mode_single", true);

					// An empty list leaves every user open to selection.
					ArrayList<String> ids = new ArrayList<>();

					singleIntent.putStringArrayListExtra("disSelectBean", ids);
					singleIntent.setClass(getApplicationContext(), MulSelectActivity.class);
					startActivityForResult(singleIntent, REQUEST_CODE_SINGLE);
				}
			});
		} else {
			// An ended delegation gets no click listeners, so neither update can be started; gray
			// text and the highlight background mark both fields as fixed.
			txtEndDate.setTextColor(this.getApplicationContext().getResources().getColor(R.color.text_gray));
			txtOwner.setTextColor(this.getApplicationContext().getResources().getColor(R.color.text_gray));
			txtEndDateLay.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.hi_color));
			txtOwnerlay.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.hi_color));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first returned contact is used, since the picker was opened in single mode.
		if (requestCode == REQUEST_CODE_SINGLE && resultCode == RESULT_OK && data != null && data.hasExtra("beans")) {
			ArrayList<ContactBean> sendBeans = data.getParcelableArrayListExtra("beans");
			if (sendBeans != null && !sendBeans.isEmpty()) {
				ContactBean bean = sendBeans.get(0);
				if (bean != null) {
					// Picking the person who is already the delegate sends no request.
					if (!tranDelegate.getDelegateUserId().equals(bean.getUserId())) {
						delegateUserID = bean.getUserId();
						delegateUserName = bean.getUserName();
						delegateUserDept = bean.getDepartmentName();
						delegateUpdateUser();
					}
				}

			}

		}
	}

	/**
	 * Sends the end of the displayed end day with a null delegate. getEndTime reads txtEndDate,
	 * which the picker listener sets just before calling this.
	 */
	private void delegateUpdateEndtime() {
		AslpCallBack cBack = new CallBackWithProgress1(EntrustDetailActivity.this,
				getString(R.string.portal_update_loading)) {
			@Override
			public void onSuccess2(String jsonResult) {
				// The local end time is set first, so tranDelegate carries the new end even when
				// the response has no "delegate" entry.
				tranDelegate.setEndTime(getEndTime());
				JSONObject result = JSONObject.parseObject(jsonResult).getJSONObject("data");
				if (result != null) {
					if (result.containsKey("delegate")) {
						tranDelegate = JSONObject.parseObject(result.getString("delegate"), Delegate.class);
						if (tranDelegate != null) {
							// The updated delegation is broadcast under the key "deltgate" for
							// receivers of this action.
							Intent inte = new Intent("com.evvalio.byod.portal.workbench.remove");
							inte.putExtra("deltgate", tranDelegate);
							sendBroadcast(inte);
						}
					}
				}
			}
		};
		RequestHelper.delegateUpdateASLP(tranDelegate.getId(), null, getEndTime(), cBack);
	}

	/**
	 * Changes only the delegate; -1 is passed in place of an end time.
	 */
	private void delegateUpdateUser() {
		AslpCallBack cBack = new CallBackWithProgress1(EntrustDetailActivity.this,
				getString(R.string.portal_update_loading)) {
			@Override
			public void onSuccess2(String jsonResult) {
				tranDelegate.setDelegateUserId(delegateUserID);
				tranDelegate.setDelegateUserName(delegateUserName);
				tranDelegate.setDelegateUserDepartment(delegateUserDept);
				// The name on screen changes only on success, so a failed request leaves the old
				// name shown while delegateUserID keeps the new pick.
				txtOwner.setText(delegateUserName);

				JSONObject result = JSONObject.parseObject(jsonResult).getJSONObject("data");
				if (result != null) {
					if (result.containsKey("delegate")) {
						tranDelegate = JSONObject.parseObject(result.getString("delegate"), Delegate.class);
						if (tranDelegate != null) {
							Intent inte = new Intent("com.evvalio.byod.portal.workbench.remove");
							inte.putExtra("deltgate", tranDelegate);
							sendBroadcast(inte);
						}
					}
				}
			}
		};
		RequestHelper.delegateUpdateASLP(tranDelegate.getId(), delegateUserID, -1l, cBack);
	}

	/**
	 * Builds the picker with only year, month and day shown; setType hides hours, minutes and
	 * seconds.
	 */
	private void initYMDView() {
		Calendar date = Calendar.getInstance();
		pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				if (isStart) {
					startTime = getTime(date);
					txtStartDate.setText(startTime);
				} else if (isEnd) {
					// Both checks use the end of the picked day. Picking today gives today at
					// 23:59:59, which is after now, so it passes. A past day shows
					// portal_entrust_update_faildang. A day before midnight of the start date
					// shows portal_entrust_update_fail.
					if (getEndTimeFromLong(date.getTime()) > System.currentTimeMillis()) {
						if (getEndTimeFromLong(date.getTime()) < getStartTime()) {
							Toast.makeText(getApplicationContext(), R.string.portal_entrust_update_fail,
									Toast.LENGTH_SHORT).show();
						} else {
							// Picking the day that is already the end date sends nothing.
							if (getEndTimeFromLong(date.getTime()) != tranDelegate.getEndTime()) {
								endTime = getTime(date);
								txtEndDate.setText(endTime);
								delegateUpdateEndtime();
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.portal_entrust_update_faildang,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).setType(new boolean[]{true, true, true, false, false, false}).setLabel("", "", "", "", "", "")
				.isCenterLabel(false).setDividerColor(Color.DKGRAY).setContentSize(21).setDate(date)
				.setBackgroundId(0xFFFFFF).setDecorView(null).build();
	}

	/**
	 * Formats epoch milliseconds as a local "yyyy-MM-dd" day, dropping the time of day.
	 */
	private String getStrTime(long time) {
		Date date = new Date();
		date.setTime(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Midnight at the start of the displayed start day, in the default time zone.
	 */
	private long getStartTime() {
		String time = txtStartDate.getText().toString() + " 00:00:00";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Moves any instant to 23:59:59 of its local day by formatting it to a day and parsing it
	 * back; for example, 09:30 on a day becomes 23:59:59 that same day.
	 */
	private long getEndTimeFromLong(long t) {
		Date d = new Date();
		d.setTime(t);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String time = format1.format(d);
		time = time + " 23:59:59";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * The same end-of-day value, but taken from the displayed end date text.
	 */
	private long getEndTime() {
		String time = txtEndDate.getText().toString() + " 23:59:59";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Produces the day string written into the date text views.
	 */
	private String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Gives the picker its starting day; if the string fails to parse, the calendar stays at the
	 * current time.
	 */
	private Calendar getCalender(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		if (null != date) {
			calendar.setTime(date);
		}
		return calendar;
	}

}

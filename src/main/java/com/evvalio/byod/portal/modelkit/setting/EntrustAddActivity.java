/*
 * Gathers a reason, a delegate and a start and end day, checks them, and sends them to
 * RequestHelper.delegateCreateASLP. The delegate comes back from MulSelectActivity in
 * onActivityResult. Both date fields share one TimePickerView, and the isStart flag, set when the
 * picker opens, tells its callback which field to fill. Dates exist only as yyyy-MM-dd text in the
 * fields and are turned into milliseconds at commit time.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.bigkoo.pickerview.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A new delegation, on the form of EntrustDetailActivity: the reason, the delegate (picked in the
 * person picker) and the first and last day. Once the server has it the screen closes with
 * RESULT_OK and "refrush" true, so the list reloads.
 */
public class EntrustAddActivity extends BaseActivity {

    /**
     * Request code for the person picker; onActivityResult reacts only to this one.
     */
    public static final int REQUEST_CODE_SINGLE = 106;

    private EditText txtTitle;
    private TextView txtOwner;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private TimePickerView pvTime;
    /**
     * Set by showPicker before the picker opens and read by onTimeSelect; true means the start
     * field is written.
     */
    private boolean isStart;
    /**
     * Stays null until a person is picked, and commit refuses to send without it.
     */
    private String delegateUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrustnew);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.portal_entrust_add);

        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtOwner = (TextView) findViewById(R.id.txtOwner);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        // Both days start as today, which is already a valid one-day range.
        String today = getTime(new Date());
        txtStartDate.setText(today);
        txtEndDate.setText(today);
        initYMDView();

        findViewById(R.id.owner_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent singleIntent = new Intent();
                singleIntent.putExtra("title", getString(R.string.portal_entrust_dai));
                // Asks the picker for a single person rather than several.
                singleIntent.putExtra("mode_single", true);
                singleIntent.putStringArrayListExtra("disSelectBean", new ArrayList<String>());
                singleIntent.setClass(getApplicationContext(), MulSelectActivity.class);
                startActivityForResult(singleIntent, REQUEST_CODE_SINGLE);
            }
        });
        findViewById(R.id.txtStartDate_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(true, txtStartDate);
            }
        });
        findViewById(R.id.txtEndDate_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(false, txtEndDate);
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void showPicker(boolean start, TextView field) {
        // While the picker is open a second tap is ignored, so isStart cannot switch fields under
        // the open picker.
        if (!pvTime.isShowing()) {
            isStart = start;
            // The picker opens on the field's current day; text that does not parse falls back to
            // the current moment through getCalender.
            pvTime.setDate(getCalender(field.getText().toString()));
            pvTime.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SINGLE && resultCode == RESULT_OK && data != null && data.hasExtra("beans")) {
            ArrayList<ContactBean> sendBeans = data.getParcelableArrayListExtra("beans");
            // Only the first returned person is used; an empty or missing list keeps the earlier
            // choice.
            if (sendBeans != null && !sendBeans.isEmpty() && sendBeans.get(0) != null) {
                delegateUserID = sendBeans.get(0).getUserId();
                txtOwner.setText(sendBeans.get(0).getUserName());
            }
        }
    }

    private void commit() {
        String reason = txtTitle.getText().toString().trim();
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(delegateUserID)) {
            Toast.makeText(getApplicationContext(), R.string.screens_entrust_input, Toast.LENGTH_SHORT).show();
            return;
        }
        // The start day counts from midnight and the end day runs to 23:59:59, so equal days give
        // one whole day and end stays at or after begin.
        long begin = parse(txtStartDate.getText().toString() + " 00:00:00");
        long end = parse(txtEndDate.getText().toString() + " 23:59:59");
        // An end day before the start day is refused before anything is sent.
        if (end < begin) {
            Toast.makeText(getApplicationContext(), R.string.portal_entrust_update_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // A range that has already ended is refused; one ending today stays valid until 23:59:59
        // today.
        if (end < System.currentTimeMillis()) {
            Toast.makeText(getApplicationContext(), R.string.portal_entrust_update_faildang, Toast.LENGTH_SHORT).show();
            return;
        }
        // The wrapper shows a progress text while the request runs; only onSuccess2 is handled
        // here.
        AslpCallBack cBack = new CallBackWithProgress1(EntrustAddActivity.this, getString(R.string.portal_app_commitloading)) {
            @Override
            public void onSuccess2(String jsonResult) {
                // The "refrush" extra tells the calling list to reload.
                Intent result = new Intent();
                result.putExtra("refrush", true);
                setResult(RESULT_OK, result);
                finish();
            }
        };
        RequestHelper.delegateCreateASLP(delegateUserID, begin, end, reason, cBack);
    }

    private void initYMDView() {
        // Built once in onCreate with only the date columns enabled; getTime keeps only the day of
        // the chosen Date.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (isStart) {
                    txtStartDate.setText(getTime(date));
                } else {
                    txtEndDate.setText(getTime(date));
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("", "", "", "", "", "")
                .isCenterLabel(false).setDividerColor(Color.DKGRAY).setContentSize(21).setDate(Calendar.getInstance())
                .setBackgroundId(0xFFFFFF).setDecorView(null).build();
    }

    private static String getTime(Date date) {
        // A new formatter is made per call in the default time zone, so the stored text and the
        // parsed milliseconds share local time.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Returns 0 when the text does not parse; as a start value, 0 lets any end pass the order
     * check.
     */
    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * When the text does not parse, the calendar stays at the current moment.
     */
    private static Calendar getCalender(String str) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}

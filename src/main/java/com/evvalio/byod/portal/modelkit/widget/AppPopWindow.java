/*
 * Builds a drop-down menu of quick actions (new flow, new chat, add app, QR scan, NFC reading)
 * inside a transparent, focusable popup anchored to a view. The chat, flow and NFC rows, the app
 * row and the unread badge are set up once in the constructor from PortalEnv and PreferenceHelper
 * values, so later changes to those values need a new instance before they show. Each row's click
 * starts an activity from the host Activity and then dismisses the popup. The chat and QR results
 * come back to the host's onActivityResult under request codes 1004 and SCANNIN_QRREQUEST_CODE.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityNFCReader;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.setting.CaptureActivity3;
import com.evvalio.byod.portal.modelkit.work.ActivityAppList2;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.utils.UnreadMsgUtils;

import java.util.ArrayList;

/**
 * 弹窗
 */
public class AppPopWindow extends PopupWindow {

    /**
     * Request code for the QR scanner launch; the host Activity must compare against this value in
     * onActivityResult to pick up the scan result.
     */
    public static final int SCANNIN_QRREQUEST_CODE = 1024;

    /**
     * Takes an Activity rather than a plain Context because the chat and QR rows call
     * startActivityForResult on it.
     */
    @SuppressLint("InflateParams")
    public AppPopWindow(final Activity context) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a popup has no parent view at this point, which is
        // what the lint suppression above covers.
        View content = inflater.inflate(R.layout.popupwindow_app, null);
        setContentView(content);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside the popup or the back key close
        // it; on older Android versions this only works when a background drawable is set, hence
        // the transparent one below.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        RelativeLayout chat = (RelativeLayout) content.findViewById(R.id.opt_chat);
        FrameLayout divierChat = (FrameLayout) content.findViewById(R.id.diver_chat);
        // The chat row and its divider are shown together only when a RongIM app key is
        // configured, so no divider is left without a row.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            chat.setVisibility(View.VISIBLE);
            divierChat.setVisibility(View.VISIBLE);
        } else {
            chat.setVisibility(View.GONE);
            divierChat.setVisibility(View.GONE);
        }
        RelativeLayout flow = (RelativeLayout) content.findViewById(R.id.opt_add_flow);
        FrameLayout divierFlow = (FrameLayout) content.findViewById(R.id.diver_flow);
        // The new-flow row appears only when a start-process URL has been stored.
        if (!TextUtils.isEmpty(PreferenceHelper.getStartProcessUrl(context))) {
            flow.setVisibility(View.VISIBLE);
            divierFlow.setVisibility(View.VISIBLE);
        } else {
            flow.setVisibility(View.GONE);
            divierFlow.setVisibility(View.GONE);
        }

        RelativeLayout app = (RelativeLayout) content.findViewById(R.id.opt_add_app);
        FrameLayout appDiv = (FrameLayout) content.findViewById(R.id.diver_app);
        // The add-app row is hidden only when the work tab value is "2"; for any other value it
        // keeps the visibility from the layout.
        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
            app.setVisibility(View.GONE);
            appDiv.setVisibility(View.GONE);
        }

        RoundTextView badgeView = (RoundTextView) content.findViewById(R.id.rtv_msg_tip);
        // The badge shows when the app list was last read before the latest app publish time; for
        // example last read 100 and published 200 shows it, while equal values hide it.
        if (PreferenceHelper.getLatestReadApplist(MyApplication.getInstance()) < PreferenceHelper.getLatestAppPublishTime(MyApplication.getInstance())) {
            UnreadMsgUtils.showFramRound(badgeView, 0);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        RelativeLayout qr = (RelativeLayout) content.findViewById(R.id.opt_qr);

        RelativeLayout nfc = (RelativeLayout) content.findViewById(R.id.opt_nfc);
        // The divider with id diver_qr is tied to the NFC row, not the QR row, and is hidden along
        // with it.
        FrameLayout divierNfc = (FrameLayout) content.findViewById(R.id.diver_qr);
        if (PreferenceHelper.getNFC(MyApplication.getInstance())) {
            nfc.setVisibility(View.VISIBLE);
            divierNfc.setVisibility(View.VISIBLE);
        } else {
            nfc.setVisibility(View.GONE);
            divierNfc.setVisibility(View.GONE);
        }


        flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Reads the "sid" query parameter of the stored URL; it is null when the URL has
                // none.
                String oldSid = Uri.parse(PreferenceHelper.getStartProcessUrl(context)).getQueryParameter("sid");
                // The stored session id is swapped for the current one only when the URL belongs
                // to the current portal domain and carries a sid; for example a stored URL ending
                // in "?sid=abc" with current sid "xyz" is opened ending in "?sid=xyz". Other URLs
                // are opened unchanged.
                if (PreferenceHelper.getStartProcessUrl(context).startsWith(PortalEnv.getInstance().getDomain(context)) && oldSid != null) {
                    String replcaeSidUri = PreferenceHelper.getStartProcessUrl(context).replaceAll(oldSid, PortalEnv.getInstance().getSid());
                    intent.setData(Uri.parse(replcaeSidUri));
                } else {
                    intent.setData(Uri.parse(PreferenceHelper.getStartProcessUrl(context)));
                }
                intent.setClass(context, ActivityCordovaWeb.class);

                // Keeps the page inside the in-app Cordova web activity and sets its title to the
                // add-flow menu text.
                intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                intent.putExtra(ActivityWeb.TAG_TITLE, context.getString(R.string.menu_add_flow));
                context.startActivity(intent);
                dismiss();
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the PlatformInfo singleton with the portal domain, session id and current
                // user before MulSelectActivity is launched, so the person-chooser module works
                // with the same session.
                PlatformInfo.getInstance().setDomain(PortalEnv.getInstance().getDomain(context));
                PlatformInfo.getInstance().setToken(PortalEnv.getInstance().getSid());
                PlatformInfo.getInstance().setUid(PortalEnv.getInstance().getUser().getUid());
                PlatformInfo.getInstance().setUname(PortalEnv.getInstance().getUser().getUserName());
                Intent intent = new Intent();
                ArrayList<String> ids = new ArrayList<>();
                // Passes a one-item list holding the current user's uid under the extra key
                // "disSelectBean".
                ids.add(PortalEnv.getInstance().getUser().getUid());
                intent.putStringArrayListExtra("disSelectBean", ids);
                intent.putExtra("title", context.getString(R.string.menu_add_message));
                intent.setClass(context, MulSelectActivity.class);
                // The selection result returns to the host Activity under request code 1004.
                context.startActivityForResult(intent, 1004);
                dismiss();

            }
        });
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CaptureActivity3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivityForResult(intent, SCANNIN_QRREQUEST_CODE);
                dismiss();
            }
        });

        app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ActivityAppList2 is opened whatever device type isTable reports.
                Intent intent = new Intent();
                if (PortalEnv.getInstance().getDevice().isTable()) {
                    intent.setClass(context, ActivityAppList2.class);
                } else {
                    intent.setClass(context, ActivityAppList2.class);
                }
                context.startActivity(intent);
                dismiss();
            }
        });

        nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ActivityNFCReader.class);
                context.startActivity(intent);
                dismiss();
            }
        });

    }

    /**
     * Toggles the popup: a call while it is hidden shows it under the anchor with zero offsets,
     * and a call while it is showing dismisses it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            int offsetX = 0;
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, offsetX, 0);
        } else {
            this.dismiss();
        }
    }

}

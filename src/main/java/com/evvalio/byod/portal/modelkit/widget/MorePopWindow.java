/*
 * A lighter popup than the app menu, offering a new-chat row and a QR-scan row. It uses the same
 * transparent, focusable, drop-down popup set up in the constructor. The chat row is shown only
 * when a RongIM app key is configured; the QR row is always present. Each click starts an activity
 * for result from the host Activity and then dismisses the popup, so the host's onActivityResult
 * receives code 1004 for the person selection and SCANNIN_QRREQUEST_CODE for the scan.
 * showPopupWindow toggles between showing the menu under an anchor and closing it.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.setting.CaptureActivity3;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;

import java.util.ArrayList;

/**
 * 弹窗
 */
public class MorePopWindow extends PopupWindow {

    /**
     * Same value as the app popup's QR request code, so a host Activity using either popup can
     * check scan results against one number.
     */
    public static final int SCANNIN_QRREQUEST_CODE = 1024;

    @SuppressLint("InflateParams")
    public MorePopWindow(final Activity context) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.popupwindow_conversion, null);
        setContentView(content);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with the transparent background let an outside
        // touch or the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        RelativeLayout chat = (RelativeLayout) content.findViewById(R.id.opt_chat);
        FrameLayout divierChat = (FrameLayout) content.findViewById(R.id.diver_chat);
        // The chat row and its divider share one visibility, so the divider never shows alone.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            chat.setVisibility(View.VISIBLE);
            divierChat.setVisibility(View.VISIBLE);
        } else {
            chat.setVisibility(View.GONE);
            divierChat.setVisibility(View.GONE);
        }
        RelativeLayout qr = (RelativeLayout) content.findViewById(R.id.opt_qr);

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the portal domain, session id, uid and user name into PlatformInfo before
                // opening the person chooser.
                PlatformInfo.getInstance().setDomain(PortalEnv.getInstance().getDomain(context));
                PlatformInfo.getInstance().setToken(PortalEnv.getInstance().getSid());
                PlatformInfo.getInstance().setUid(PortalEnv.getInstance().getUser().getUid());
                PlatformInfo.getInstance().setUname(PortalEnv.getInstance().getUser().getUserName());
                Intent intent = new Intent();
                ArrayList<String> ids = new ArrayList<>();
                // The current user's uid goes in a one-item list under the extra key
                // "disSelectBean".
                ids.add(PortalEnv.getInstance().getUser().getUid());
                intent.putStringArrayListExtra("disSelectBean", ids);
                intent.putExtra("title", context.getString(R.string.menu_add_message));
                intent.setClass(context, MulSelectActivity.class);
                // The chosen people return to the host Activity under request code 1004.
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
    }

    /**
     * A call while the popup is hidden shows it below the anchor with no offset; a call while it
     * is showing dismisses it.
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

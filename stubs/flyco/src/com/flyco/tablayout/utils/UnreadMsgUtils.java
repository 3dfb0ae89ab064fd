// Stand-in for FlycoTabLayout's UnreadMsgUtils: shows an unread count (or a plain dot) on a
// RoundTextView, sizing the view to fit.
package com.flyco.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.roundview.RoundTextView;

public class UnreadMsgUtils {

    private static final int MAX_SHOWN = 99;

    /** Shows num (99+ above 99) on the view; a count of zero or less hides it. */
    public static void show(RoundTextView msgView, int num) {
        if (msgView == null) {
            return;
        }
        // A count of zero or less hides the view here, whereas FlycoTabLayout's
        // UnreadMsgUtils.show draws a small dot for it.
        if (num <= 0) {
            msgView.setText("");
            msgView.setVisibility(View.GONE);
            return;
        }
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        msgView.setTextSize(10);
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        lp.height = (int) (18 * dm.density);
        if (num < 10) {
            lp.width = lp.height;
            msgView.setPadding(0, 0, 0, 0);
            msgView.setText(String.valueOf(num));
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int pad = (int) (6 * dm.density);
            msgView.setPadding(pad, 0, pad, 0);
            msgView.setText(num > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(num));
        }
        msgView.setLayoutParams(lp);
    }

    /** Shows the view as a round badge: a small dot when num is zero or less, else num in a circle. */
    public static void showFramRound(RoundTextView msgView, int num) {
        if (msgView == null) {
            return;
        }
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        if (num <= 0) {
            msgView.setText("");
            lp.width = (int) (8 * dm.density);
        } else {
            msgView.setTextSize(10);
            msgView.setText(num > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(num));
            lp.width = (int) (18 * dm.density);
        }
        lp.height = lp.width;
        msgView.setPadding(0, 0, 0, 0);
        msgView.setLayoutParams(lp);
    }
}

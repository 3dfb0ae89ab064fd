/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager service. The
 * activity-based methods do nothing for a null activity. showKeyboard gives the view focus first
 * and asks for the keyboard half a second later.
 */
package com.velnetor.rylib.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示隐藏键盘
 */
public class KeyboardUtil {



    /**
     * 软键盘升降
     *
     * @param activity 所在的activity
     */
    public static void toggleKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, the hide half of the toggle is skipped when the keyboard was
            // shown with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏软件盘
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                // peekDecorView returns null rather than creating the decor view when it does not
                // exist yet, and a view not attached to a window has no token, so both cases skip
                // hiding. Any exception is silently ignored.
                View view = activity.getWindow().peekDecorView();
                if (view != null && view.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 强制显示键盘<br>
     * 如果要获取焦点，显示键盘的组件应该有setFocusableInTouchMode(true)属性<br>
     * 并且requestFocus()，否则键盘不会弹出。
     *
     * @param editText
     */
    public static final void showKeyboard(final EditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The delay gives the focus request time to take effect before showSoftInput runs. The
        // call is made on the Timer's own background thread, and each call starts a new Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }

    /**
     * 隐藏软键盘
     *
     * @param context 所在的上下文
     * @param token   基于的窗口，即键盘要隐藏的窗口。可通过Activity.getWindow().peekDecorView()获取
     */
    public static void hideKeyboardFromWindow(Context context, IBinder token) {
        // Unlike hideKeyboard, the caller supplies the window token here, and HIDE_NOT_ALWAYS is
        // passed as the flag.
        if (context != null && token != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}

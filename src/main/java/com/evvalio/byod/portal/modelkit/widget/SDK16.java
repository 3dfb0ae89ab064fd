/*
 * Holds an empty static postOnAnimation hook targeted at API 16.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
    }
}

package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;

import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Called after a pushed notification was stored or changed: the home screen then reads the unread
 * count afresh and updates its tab and launcher badges.
 */
public class MessageUtil {

    public static void updateMessage(Context context) {
        MessageStringEvent event = new MessageStringEvent("");
        event.setAction("com.evvalio.byod.portal.other.count");
        EventBus.getDefault().post(event);
    }
}

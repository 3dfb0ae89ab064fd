/*
 * One process-wide, publicly writable slot for the notification that carries the badge count; null
 * means none.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.app.Notification;

/**
 * Launcher badge support. Xiaomi launchers show the count only when it rides on a notification:
 * the notification to carry it is kept here; without one the plain count is applied.
 */
public class BadgerUtils {

    public static Notification mNotification;
}

/*
 * Posts local notifications with sound and vibration, and delivers a tap as a broadcast to
 * NotificationClickReceiver. Each overload builds through newDefaultBuilder, which on API 26 and
 * later registers the high-importance "channel_portal" channel before returning a builder bound to
 * it. The posted id is the current time in whole seconds. It is reused as the PendingIntent
 * request code and put in the "noticeId" extra so the receiver can identify the notice. The
 * overloads differ only in where the title comes from, whether msgId is attached and whether the
 * Notification is returned.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.receiver.NotificationClickReceiver;

public class NotificationHelper {

	/**
	 * The title comes from the app_name string. msgId is attached only when non-empty, so for null
	 * or "" the receiver gets no "msgId" extra.
	 */
	public static void sendDefaultNotice(Context context, String msgid, String content,
										 @DrawableRes int res) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = newDefaultBuilder(context);
		builder.setOngoing(false);
		// PRIORITY_MAX drives heads-up behaviour before API 26; from 26 on, the channel's
		// IMPORTANCE_HIGH governs instead.
		builder.setPriority(Notification.PRIORITY_MAX);
		Notification notification = builder.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(content).setSmallIcon(res).build();

		// Assigned on the built object, this adds the default sound and vibration to what the
		// builder configured.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		final Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
		if (!TextUtils.isEmpty(msgid)) {
			clickIntent.putExtra("msgId", msgid);
		}
		// Seconds since the epoch, cast to int. Both 5,000 ms and 5,999 ms give 5, so two notices
		// posted within the same second share an id and the later one replaces the earlier in the
		// tray.
		int noticeid = (int) (System.currentTimeMillis() / 1000L);
		clickIntent.putExtra("noticeId", noticeid);
		// Using noticeid as the request code keeps PendingIntents from different seconds distinct.
		// With FLAG_UPDATE_CURRENT, a same-second intent overwrites the extras of the existing
		// one.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, noticeid, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notificationManager.notify(noticeid, notification);
	}

	/**
	 * Builds on the same channel as the first overload on API 26 and later.
	 * The notification is returned after being posted.
	 */
	public static Notification sendDefaultNotice(Context context, String content,
										 @DrawableRes int res) {
		NotificationCompat.Builder builder = newDefaultBuilder(context);
		builder.setOngoing(false);
		builder.setPriority(Notification.PRIORITY_MAX);
		Notification notification = builder.setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(content).setSmallIcon(res).build();

		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		final Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
		int noticeid = (int) (System.currentTimeMillis() / 1000L);
		clickIntent.putExtra("noticeId", noticeid);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, noticeid,
				clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(noticeid, notification);
		return notification;
	}

	/**
	 * Unlike the first overload, the caller supplies the title and msgId is put unconditionally,
	 * so a null msgid is stored as a null extra.
	 */
	public static void sendDefaultNotice(Context context, String msgid, String title, String content,
										 @DrawableRes int res) {

		NotificationCompat.Builder builder = newDefaultBuilder(context);
		builder.setOngoing(false);
		builder.setPriority(Notification.PRIORITY_MAX);
		Notification notification = builder.setContentTitle(title).setContentText(content).setSmallIcon(res).build();
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		final Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
		clickIntent.putExtra("msgId", msgid);
		int noticeid = (int) (System.currentTimeMillis() / 1000L);
		clickIntent.putExtra("noticeId", noticeid);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, noticeid, clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(noticeid, notification);
	}

	public static NotificationCompat.Builder newDefaultBuilder(Context context) {
		// createNotificationChannel runs on every build; re-creating an existing channel id does
		// not change the importance it already has.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel notificationChannel = new NotificationChannel("channel_portal", "My Notifications", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("Channel description");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
			return new NotificationCompat.Builder(context, "channel_portal");
		}
		// Below API 26 there are no channels, so the channel-less builder is used.
		return new NotificationCompat.Builder(context);
	}

}

package com.jalvatia.v4.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds the download notifications (title, progress, texts, icon, click and dismiss intents) on
 * the SDK's own notification channel.
 */
public class NotificationBuilder {
	private static final String CHANNEL_ID = "jalvatia_download";
	private final Notification.Builder builder;

	public NotificationBuilder(Context context) {
		// Channels exist from Android 8.0 on; earlier builders take none.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Created only when missing; low importance keeps the progress updates silent.
			if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Progress updates repost the same notification; this stops each one from alerting again.
		builder.setOnlyAlertOnce(true);
	}

	public NotificationBuilder setTitle(String title) {
		builder.setContentTitle(title);
		return this;
	}

	public NotificationBuilder setContentText(String text) {
		builder.setContentText(text);
		return this;
	}

	/**
	 * When indeterminate is true, max and progress are ignored by the platform.
	 */
	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
		builder.setProgress(max, progress, indeterminate);
		return this;
	}

	public NotificationBuilder setSmallIcon(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public NotificationBuilder setTicker(String ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public NotificationBuilder setContentIntent(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public NotificationBuilder setDeleteIntent(PendingIntent intent) {
		builder.setDeleteIntent(intent);
		return this;
	}

	public NotificationBuilder setAutoCancel(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public Notification build() {
		return builder.build();
	}

	/**
	 * Same as build(): each call builds a new Notification.
	 */
	public Notification getNotification() {
		return builder.build();
	}
}

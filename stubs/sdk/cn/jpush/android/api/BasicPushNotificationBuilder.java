package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush SDK (not available here): holds the notification defaults the app sets. */
public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}

package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK (not available here): no push server. init makes a registration id for
 * this device once per process and sends the registration broadcast to the app's MyJPushReceiver;
 * stopPush/resumePush keep a flag that isPushStopped reads. Notifications come from the push
 * server, which no stand-in sends: a test hands MyJPushReceiver the broadcast one would bring.
 */
public class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
	private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	private static final String RECEIVER = "com.torralor.expert.broadcast.MyJPushReceiver";

	private static volatile String registrationId;
	private static volatile boolean pushStopped;
	private static volatile BasicPushNotificationBuilder notificationBuilder;

	private JPushInterface() {
	}

	/** Makes this device's registration id (once per process) and tells MyJPushReceiver. */
	public static void init(Context context) {
		synchronized (JPushInterface.class) {
			if (registrationId == null) {
				registrationId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	/** The id made by init, or null before it. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	/** For tests: true after stopPush until the next resumePush. */
	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	/**
	 * This is empty here; in JPush, setDebugMode turns on the SDK's debug logging, and
	 * onResume/onPause send its usage statistics. This stub does neither.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	/** For tests: the builder the app set last (its notification defaults), or null. */
	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return notificationBuilder;
	}
}

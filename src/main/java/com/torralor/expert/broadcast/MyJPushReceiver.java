/*
 * Handles JPush SDK broadcasts. Opening a notification launches EExpertActivity for the expert
 * named in its JSON extras, but only when a user is logged in. Receiving a notification keeps only
 * the newest one per expert id by cancelling the earlier one. The first connection or registration
 * event that yields a non-empty registration id stops push once. notificationBackups and state are
 * static, so every instance of this receiver in the process shares them.
 */
package com.torralor.expert.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.util.EConsts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
	private static final String REGIST = "cn.jpush.android.intent.REGISTRATION";
	private static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	private static final String CONN = "cn.jpush.android.intent.CONNECTION";
	private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	
	/**
	 * Maps an expert id to the id of the last notification shown for that expert.
	 */
	private static final Map<String, Integer> notificationBackups = new ConcurrentHashMap<>();

	public static volatile int state = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (intent.getAction().equals(OPENED)) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				// With no logged-in user, the toast says the user has not logged in, and no
				// activity starts.
				if (EConsts.USERINFO == null) {
					Toast toast = Toast.makeText(context, "您还未登陆", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					JSONObject extrasObj = new JSONObject(extras);
					Intent toIntent = new Intent(context, EExpertActivity.class);
					toIntent.putExtra("type", EConsts.GOLD);
					// getString throws JSONException when a key is missing. The catch below then
					// logs it, and nothing is launched.
					toIntent.putExtra("expertId", extrasObj.getString("expertid"));
					toIntent.putExtra("title", extrasObj.getString("expertname"));
					toIntent.putExtra("headPic", extrasObj.getString("url"));
					toIntent.putExtra("isChange", true);
					// NEW_TASK is required because a receiver's context is not an Activity.
					// CLEAR_TOP reuses an existing instance by clearing the activities above it.
					toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(toIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(intent.getAction().equals(RECEIVED)){
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			try {
				NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				JSONObject extrasObj = new JSONObject(extras);
				String expertid = extrasObj.getString("expertid");
				// For example, notifications 101 then 102 for expert "7" cancel 101, leaving
				// "7"→102 in the map.
				if (notificationBackups.containsKey(expertid)) {
					manger.cancel(notificationBackups.get(expertid));
					notificationBackups.remove(expertid);
				}
				notificationBackups.put(expertid, notificationId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (intent.getAction().equals(CONN)||intent.getAction().equals(REGIST)) {
			//stop push at first time.
			EConsts.regId = JPushInterface.getRegistrationID(context);
			// Null becomes an empty string and whitespace is trimmed, so the length check below
			// can rely on a usable value.
			EConsts.regId = (EConsts.regId == null ? "" : EConsts.regId).trim();
			// Once state becomes 1, later connection or registration events no longer stop push.
			if(state == 0 && EConsts.regId.length() > 0){
				JPushInterface.stopPush(context);
				state = 1;
			}
		}else{
			// Any other action is only logged.
			Log.d("AAA", "Other===>"+intent.getAction());
		}
	}

}

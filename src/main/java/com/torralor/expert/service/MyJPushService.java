/*
 * Android service that runs push-related network work off the main thread and reports the outcome
 * back on it. Start intents become task runnables posted to a background HandlerThread. Each task
 * checks connectivity, makes its network call, then sends a Message to a handler on the main
 * looper. That handler shows error toasts or a timeout notification, or sets the JPush
 * notification defaults and pauses or resumes pushes from stored preferences.
 */
package com.torralor.expert.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.R;
import com.torralor.expert.tool.GetDataFromNetWork;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;

import org.apache.commons.lang3.StringUtils;

public class MyJPushService extends Service {	
	private static final String CONN = "cn.jpush.android.intent.CONNECTION";
	private static final String REGIST = "cn.jpush.android.intent.REGISTRATION";
	private static final String FILT_OPENLIVEMSG = "com.torralor.expert.intent.OPENLIVEMSG";			
	/**
	 * Written into the result bundle under FromThread so the main handler can tell which task
	 * produced it. The value -1 in BaseThread means unset, and an unset type suppresses the
	 * report.
	 */
	private static final int REGTHREAD = 1;
	private static final int OPENLIVEMSG = 2;

	private MyHandler mainHandler = null;
	private MyHandler otherHandler = null;
	private IBinder binder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		MyJPushService getService() {
			return MyJPushService.this;
		}
	}	
	
	@Override
	public void onCreate(){
		super.onCreate();
		mainHandler = new MyHandler(Looper.getMainLooper());
		HandlerThread thread = new HandlerThread("MyJPushService");
		thread.start();
		// Tasks are posted to this looper rather than started as threads. They therefore run one
		// at a time, in post order, on this single background thread.
		otherHandler = new MyHandler(thread.getLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting ends the background thread, and any tasks still queued are dropped without
		// running.
		otherHandler.getLooper().quit();
	}
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing is queued for a null intent or a null EConsts.USERINFO.
		if(intent == null || EConsts.USERINFO == null){
			return super.onStartCommand(intent, flags, startId);
		}
		if(intent.getAction().equals(CONN) || intent.getAction().equals(REGIST)){	
			otherHandler.post(new RegisterThread());							
		}else if(intent.getAction().equals(FILT_OPENLIVEMSG)){			
			OpenLiveMsg openLiveMsg = new OpenLiveMsg();
			// Defaults to 0 when the extra is absent. It is copied onto the task before posting so
			// that the background run sees it.
			openLiveMsg.expertId = intent.getIntExtra("expertId", 0);
			otherHandler.post(openLiveMsg);
		}
        return super.onStartCommand(intent, flags, startId);  
    }
	
	private class MyHandler extends Handler{
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:{
					Bundle data = msg.getData();
					int threadType = data.getInt("FromThread");
					switch (threadType){
						case REGTHREAD: {
							// RegisterThread sets this when no registration id appeared within a
							// minute. The fixed id 10000 makes repeated timeouts replace one
							// notification instead of stacking several.
							if(data.getBoolean("isOverTime", false)){
								//推送失败
								Notification notification = new Notification.Builder(MyJPushService.this)
										.setSmallIcon(R.drawable.ico_app).setTicker("网络不给力，服务端推送失败")
										.setContentTitle("专家系统").setContentText("网络不给力，服务端推送失败").build();
								notification.defaults = Notification.DEFAULT_ALL;
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								((NotificationManager)MyJPushService.this.getSystemService(Context.NOTIFICATION_SERVICE))
											.notify(10000, notification);
								super.handleMessage(msg);
								return;
							}
							BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
									MyJPushService.this);
							// Both preference lookups default to true, so with nothing stored the
							// builder gets sound, vibration and lights, and pushes are resumed.
							if (EPreferenceUtil.getBoolean("isvoiceremind", true,
									"userInfo",
									MyJPushService.this)) {
								builder.notificationDefaults = Notification.DEFAULT_SOUND
										| Notification.DEFAULT_VIBRATE
										| Notification.DEFAULT_LIGHTS;
							} else {
								builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
							}
							JPushInterface
									.setDefaultPushNotificationBuilder(builder);
							if (EPreferenceUtil.getBoolean("issmsremind", true,
									"userInfo",
									MyJPushService.this)) {
								JPushInterface
										.resumePush(MyJPushService.this);
							} else {
								JPushInterface.stopPush(MyJPushService.this);
							}
						}break;
					}				
				}break;
				// what 0 comes from onException after process threw, and -1 comes from the failed
				// connectivity check.
				case 0: {
					showToast(MyJPushService.this, getResources()
							.getString(R.string.error), Toast.LENGTH_SHORT);
				};break;
				case -1: {
					showToast(MyJPushService.this, getResources().getString(
							R.string.networkerror), Toast.LENGTH_SHORT);
				}; break;			
			
			}
			super.handleMessage(msg);
		}
		private void showToast(Context context, String text, int duration) {
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	protected abstract class BaseThread extends Thread{
		protected int threadType = -1;
		protected GetDataFromNetWork dataGettor = new GetDataFromNetWork();
		@Override
		public final void run() {
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			msg.setData(data);
			try {
				if (!isNetworkAvailable(MyJPushService.this)) {
					msg.what = -1;
					mainHandler.sendMessage(msg);
					return;
				}
				process(msg);
				// This sleep runs on the shared background thread, so it also delays every task
				// queued behind this one.
				Thread.sleep(500);
				msg.what = 1;
			} catch (Exception e) {
				msg.what = 0;
				e.printStackTrace();
				onException(msg, e);
				return;
			}
			if(msg.getTarget()==null || threadType==-1){
				return;
			}
			msg.getData().putInt("FromThread", threadType);
			mainHandler.sendMessage(msg);
		}

		protected abstract void process(Message msg) throws Exception;
		protected abstract void onException(Message msg,Exception e);
		/**
		 * Returns true as soon as any network listed by the ConnectivityManager is connected. A
		 * missing manager or a missing list counts as offline.
		 */
		private boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] ni = cm.getAllNetworkInfo();
				if (ni != null) {
					for (int i = 0; i < ni.length; i++) {
						if (ni[i].isConnected()) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	private class RegisterThread extends BaseThread{
		@Override
		protected void process(Message msg) throws Exception {
			// Type and target are set before the wait, so the check in run does not skip the
			// normal report.
			threadType=REGTHREAD;
			msg.setTarget(mainHandler);
			long begin = System.currentTimeMillis();
			// wait up to a minute for the push registration id
			for(;StringUtils.trimToEmpty(EConsts.regId).length()==0;){
				if((System.currentTimeMillis()-begin)>=1000*60){
					msg.getData().putBoolean("isOverTime", true);
					break;
				}
				Thread.sleep(1000);				
			}
			// Runs after the loop whether or not it timed out.
			dataGettor.registMyId(1);
		}

		@Override
		protected void onException(Message msg, Exception e) {
			msg.setTarget(mainHandler);			
			msg.getTarget().sendMessage(msg);			
		}
		
	}
	
	/**
	 * A null activity is ignored. The literal action equals CONN, so onStartCommand queues a
	 * RegisterThread.
	 */
	public static void goConnection(Activity activity){
		if(activity == null){return;}
		Intent intent = new Intent(activity, MyJPushService.class);
		intent.setAction("cn.jpush.android.intent.CONNECTION");
		activity.startService(intent);
	}
	
	public static void goOpenLiveMsg(int expertId, Activity activity){
		if(activity == null){return;}
		Intent intent = new Intent(activity, MyJPushService.class);
		intent.setAction(FILT_OPENLIVEMSG);
		intent.putExtra("expertId", expertId);
		activity.startService(intent);
	}
	
	private class OpenLiveMsg extends BaseThread{
		private int expertId;
		@Override
		protected void process(Message msg) throws Exception {
			threadType=OPENLIVEMSG;
			msg.setTarget(mainHandler);
			// On success the main handler gets what 1 with FromThread 2. Its inner switch has a
			// branch only for REGTHREAD, so nothing is shown.
			dataGettor.updateMyExpert(expertId);
		}

		@Override
		protected void onException(Message msg, Exception e) {
			msg.setTarget(mainHandler);			
			msg.getTarget().sendMessage(msg);			
		}		
	}
}

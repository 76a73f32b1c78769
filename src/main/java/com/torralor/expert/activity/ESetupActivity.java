/*
 * Settings screen that shows and stores user options in the "userInfo" preferences (auto-refresh,
 * sound alerts, push alerts, body text size) and offers cache clearing, account switching and
 * links to the contact, about and feedback screens. onStart redraws each toggle from the stored
 * values, and each toggle handler reads the current state from the view's background drawable, so
 * icon and preference must stay in step. The operate field tells diglogConfirm which confirmed
 * action to run. Account switching first registers off the main thread, then returns to the main
 * looper to stop push and open login.
 */
package com.torralor.expert.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.R;
import com.torralor.expert.broadcast.MyJPushReceiver;
import com.torralor.expert.database.EDataBase;
import com.torralor.expert.database.EDataBaseImpl;
import com.torralor.expert.tool.GetDataFromNetWork;
import com.torralor.expert.util.EActivityStackControlUtil;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EGetFileSize;
import com.torralor.expert.util.EPreferenceUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class ESetupActivity extends EBaseActivity {

	private ImageView refreshIV, refreshIV2, refreshIV1;
	private TextView  textSizeTV, cacheSizeTV;
	private EDataBase db;
	private String databases;
	/**
	 * Display labels and matching numeric sizes from resources, both indexed by the same position,
	 * so the two arrays must have equal length and order.
	 */
	private String []	textSize;
	private int []	textSizeNum;
	/**
	 * pos holds the choice while the text size dialog is open; defaultPos is the committed choice,
	 * loaded from preferences with 2 as fallback.
	 */
	private int		pos, defaultPos = 2;
	private String  operate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_setup);
		// Opened here and closed in onDestroy, so the tables that diglogConfirm clears stay
		// reachable for the activity's whole life.
		db = new EDataBaseImpl(this, "", null, 0);
		db.openDB();
		refreshIV = (ImageView) findViewById(R.id.refreshIV);
		refreshIV2 = (ImageView) findViewById(R.id.refreshIV2);
		refreshIV1 = (ImageView) findViewById(R.id.refreshIV1);
		textSizeTV = (TextView) findViewById(R.id.textSizeTV);
		cacheSizeTV = (TextView) findViewById(R.id.cacheSizeTV);
		textSize = getResources().getStringArray(R.array.textsize);
		textSizeNum = getResources().getIntArray(R.array.textsizenum);
		// The stored position indexes textSize directly, so a value outside the array's range
		// would throw here.
		defaultPos = EPreferenceUtil.getInt("pos", 2, "userInfo", this);
		textSizeTV.setText(textSize[defaultPos]);
		// The cache size shown is the total size of the app's databases directory, the same store
		// that diglogConfirm clears.
		databases = getApplicationInfo().dataDir+"/databases";
		cacheSizeTV.setText(EGetFileSize.FormetFileSize(EGetFileSize.getFileSize(new File(databases))));
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Redrawn on every start, not only on create, so the toggles show values changed while the
		// screen was away; auto-refresh defaults to off, sound and push alerts to on.
		boolean isRefresh = EPreferenceUtil.getBoolean("isRefresh", false, "userInfo", this);
		if(!isRefresh)
			refreshIV.setBackgroundResource(R.drawable.ico_close);
		else
			refreshIV.setBackgroundResource(R.drawable.ico_open);
		
		boolean isVoiceremind = EPreferenceUtil.getBoolean("isvoiceremind", true, "userInfo", this);
		if(isVoiceremind)
			refreshIV1.setBackgroundResource(R.drawable.ico_open);
		else
			refreshIV1.setBackgroundResource(R.drawable.ico_close);
		boolean isSmsremind = EPreferenceUtil.getBoolean("issmsremind", true, "userInfo", this);
		if(isSmsremind)
			refreshIV2.setBackgroundResource(R.drawable.ico_open);
		else
			refreshIV2.setBackgroundResource(R.drawable.ico_close);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}

	public void onClick_back(View v) {
		this.finish();
	}

	/**
	 * 设置正文字体大小
	 */
	public void onClick_setupTextSize(View v)
	{
		// Reset the working choice so that a selection cancelled in an earlier opening is not
		// committed; e.g. saved 2, the user taps 0 and cancels, and the next opening starts again
		// from 2.
		pos = defaultPos;
		new AlertDialog.Builder(this).setTitle("正文字体").setSingleChoiceItems(textSize, defaultPos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pos = which;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button commits: the numeric size goes into the shared EConsts
				// value, the position goes into preferences, and defaultPos moves so the next
				// dialog preselects it.
				EConsts.TEXTSIZE = textSizeNum[pos];
				EPreferenceUtil.putInt("pos", pos, "userInfo", ESetupActivity.this);
				textSizeTV.setText(textSize[pos]);
				defaultPos = pos;
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 意见反馈
	 */
	public void onClick_feedback(View v)
	{
		FeedbackAgent agent = new FeedbackAgent(ESetupActivity.this);
		agent.startFeedbackActivity();

	}
	
	/**
	 * 清理缓存
	 */
	public void onClick_clearCache(View v)
	{
		operate="cleanCache";
		showDialog(ESetupActivity.this, "", "确定要清除缓存吗？", true, true);
	}


	/**
	 * 联系我们
	 */
	public void onClick_contact(View v)
	{
		Intent it = new Intent();
		it.setClass(this, ESetupContactActivity.class);
		startActivity(it);
	}
	/**
	 * 关于我们
	 */
	public void onClick_about(View v)
	{
		Intent it = new Intent();
		it.setClass(this, ESetupAboutActivity.class);
		startActivity(it);
	}
	/**
	 * 切换账号
	 */
	public void onClick_changeUser(View v)
	{
		// With no logged-in user there is nothing to switch from, so login opens at once without a
		// confirmation.
		if (EConsts.USERINFO == null) {
			Intent it = new Intent();
			it.setClass(this, EUserLoginActivity.class);
			startActivity(it);
		} else {
			operate = "changeUser";
			AlertDialog.Builder builder = new AlertDialog.Builder(ESetupActivity.this)
					.setCancelable(false)
					.setMessage("您确定要切换帐号吗？")
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Checked again when the user confirms; if the user is gone by
									// then, the whole program is finished instead.
									if (EConsts.USERINFO != null) {
										// This handler runs on the main looper. It is reached only
										// if registMyId succeeds; on a network failure no message
										// is sent, the login screen never opens and a network
										// toast says why.
										final Handler mainHandler = new Handler(Looper.getMainLooper()){
											public void handleMessage(android.os.Message msg) {
												try {
													// Runs only after registration succeeded: it stops
													// push, clears every shown notification and resets
													// the receiver's state; any exception is swallowed,
													// so the login step below still runs.
													NotificationManager manger = (NotificationManager) ESetupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
													JPushInterface.stopPush(ESetupActivity.this);
													manger.cancelAll();
													Thread.sleep(1000);
													MyJPushReceiver.state = 0;
												} catch (Exception e) {}
											
											ESetupActivity.this.diglogConfirm();
											super.handleMessage(msg);
											};
										};
										Thread thread = new Thread(new Runnable() {
											public void run() {
												GetDataFromNetWork getDataFromNetWork =new GetDataFromNetWork();
												Message mainMsg = mainHandler.obtainMessage();
												try {
													// The network call stays on the handler thread, and
													// the main-looper message is sent only on a normal
													// return.
													getDataFromNetWork.registMyId(0);
													mainHandler.sendMessage(mainMsg);
												} catch (Exception e) {
													 e.printStackTrace();
													runOnUiThread(new Runnable() {
														public void run() {
															showToast(ESetupActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
														}
													});
												}
												// Quits the looper of the thread running this task,
												// the HandlerThread, so that thread ends after this
												// single task instead of idling.
												Looper.myLooper().quit();
											}
										});
								
										// the thread is not started; its run() is executed on the handler thread
										HandlerThread handlerThread = new HandlerThread("xxx");
										handlerThread.start();
										Handler handler = new Handler(handlerThread.getLooper());
										handler.post(thread);
									} else {
										EActivityStackControlUtil.finishProgram();
									}
							
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									

								}
							});
			builder.show();
		}
	}

	/**
	 * 自动刷新开关
	 */
	public void onClick_refresh(View v)
	{
		
		// The current state comes from the background drawable, not from preferences: an ico_open
		// background means on, so the tap switches it off, and any other background switches it
		// on.
		if (v.getBackground().getConstantState().equals(v.getResources().getDrawable(R.drawable.ico_open).getConstantState()))
		{
			v.setBackgroundResource(R.drawable.ico_close);
			EPreferenceUtil.putBoolean("isRefresh", false, "userInfo", this);
		} else 
		{
			v.setBackgroundResource(R.drawable.ico_open);
			EPreferenceUtil.putBoolean("isRefresh", true, "userInfo", this);
		}
		
		
	}
	
	/**
	 * 专家更新声音提醒
	 * @param v
	 */
	public void onClick_VoiceRemind(View v){
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		// Same drawable test as onClick_refresh; turning sound off leaves only vibration in the
		// push notification defaults, and turning it on combines the sound, vibration and lights
		// flags.
		if (v.getBackground().getConstantState().equals(v.getResources().getDrawable(R.drawable.ico_open).getConstantState()))
		{
			v.setBackgroundResource(R.drawable.ico_close);
			EPreferenceUtil.putBoolean("isvoiceremind", false, "userInfo", this);
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;  
		} else 
		{
			
			v.setBackgroundResource(R.drawable.ico_open);
			EPreferenceUtil.putBoolean("isvoiceremind", true, "userInfo", this);
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  
		}
		// The builder becomes the default for push notifications that arrive after this tap.
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
	
	/**
	 * 专家更新短信提醒
	 * @param v
	 */
	public void onClick_SmsRemind(View v){
		// This toggle stops or resumes the push service itself as well as storing the preference.
		if (v.getBackground().getConstantState().equals(v.getResources().getDrawable(R.drawable.ico_open).getConstantState()))
		{
			v.setBackgroundResource(R.drawable.ico_close);
			EPreferenceUtil.putBoolean("issmsremind", false, "userInfo", this);
			JPushInterface.stopPush(this);	
		} else 
		{
			
			v.setBackgroundResource(R.drawable.ico_open);
			EPreferenceUtil.putBoolean("issmsremind", true, "userInfo", this);
			JPushInterface.resumePush(this);	
		}
	}
	
	/**
	 * The fixed notification id 0 means each call replaces the previous notification; tapping it
	 * opens class cl, built with context1.
	 */
	public void sMsRemind(String title, String content, Context context1, Class<?> cl){
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				"直播室提醒", System.currentTimeMillis());
		
		Intent intent = new Intent(); 
		intent.setClass(context1, cl); 
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0); 
		// 显示在notification bar
		notification.setLatestEventInfo(this, title, content, pendingIntent);
		nm.notify(0, notification);
	}
	
	/**
	 * Plays the default notification sound once; the player releases itself on completion, and on
	 * any failure it is released here instead.
	 */
	public void voiceRemind(){
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mp != null)
				mp.release();
		}
	}

	@Override
	public void diglogConfirm() {
		// The cache branch empties four tables and sets the label to 0B directly rather than
		// measuring the directory again.
		if (operate.equals("cleanCache")) {
			db.deleteData("subject", "", null);
			db.deleteData("hot", "", null);
			db.deleteData("expert", null, null);
			db.deleteData("member", null, null);
			cacheSizeTV.setText("0B");
		} else if (operate.equals("changeUser")) {
			// The change-user branch clears the shared live count map, then starts login for a
			// result so that onActivityResult can react.
			EConsts.liveMapCount.clear();
			Intent it = new Intent();
			it.setClass(this, EUserLoginActivity.class);
			startActivityForResult(it, EConsts.REQUESTCODE_LOGIN);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a successful login returns to the main screen; CLEAR_TOP closes the activities
		// above the main screen when it is already in the task, this one included.
		if (requestCode == EConsts.REQUESTCODE_LOGIN
				&& resultCode == Activity.RESULT_OK) {
			Intent it = new Intent();
			it.setClass(this,EMainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
	}


}

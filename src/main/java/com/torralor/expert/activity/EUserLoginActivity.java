/*
 * Runs the login screen and its three sign-in routes: account and password, Sina Weibo, and
 * Tencent QQ. The password route runs a LoginAsyncTask, which stores the result in
 * EConsts.USERINFO and finishes the screen itself. The two third-party routes first get a token,
 * then an id, from the provider's SDK. They then post SinaOauthThread or QQLoginThread to a
 * background HandlerThread, which calls eParseData and reports SUCCESS or FAIL to UIHandler on the
 * main looper. Every successful route calls beginFinish, sets RESULT_OK and finishes, so the
 * caller learns of the login through onActivityResult.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.service.MyJPushService;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;
import com.torralor.expert.util.EUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.tencent.tauth.http.TDebug;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 *
 */
public class EUserLoginActivity extends EBaseActivity {
	private Context context;
	/** 是否记住密码 **/
	private ImageView rememberPassIV;
	private EditText acountET, passET;
	/** 帐号 ,密码 **/
	private String accout, password;
	/**
	 * Shown only while the password login runs; the third-party routes only change its message.
	 */
	private ProgressDialog progress;
	private EParseData eParseData;
	private UIHandler mUIHandler;
	/**
	 * Looper of `thread`; runnables posted here run one at a time off the main thread, in the
	 * order they were posted.
	 */
	private Handler handler;
	private HandlerThread thread;
	/**
	 * Held in a field so the progress dialog's back-key listener can cancel it.
	 */
	private LoginAsyncTask loginAsyncTask;
	//  **  ************************* sina start
	/** 新浪微博对象 **/
	public static Weibo mWeibo;
	private WeiboAuth mWeiboAuth;
	/**
	 * Kept in a field because onActivityResult must pass the SSO result back to the same handler
	 * that started authorize.
	 */
	private SsoHandler mSsoHandler;
	public static final String SCOPE = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/** 授权结构 **/
	public static Oauth2AccessToken accessToken;
	/** sina end **/
	
	//腾讯
	private String scope = "get_user_info";
	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers an
	 * onCreate that stopped before registration.
	 */
	private AuthReceiver receiver;
	private static final String CALLBACK = "auth://passport.login.example/";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_userlogin);
		
		// 初始化接口，应用启动的时候调用
		JPushInterface.init(this);

		// 恢复推送服务
		JPushInterface.resumePush(this);

		// 设置调试模式
		JPushInterface.setDebugMode(true);


		context = this;
		eParseData = new EParseDataImpl();
		acountET = (EditText) findViewById(R.id.acountET);
		// Both fields are filled from the "userInfo" preferences, which are written after a
		// successful password login; an empty default leaves the field blank.
		acountET.setText(EPreferenceUtil.getString("userName", "", "userInfo", context));
		passET = (EditText) findViewById(R.id.passET);
		passET.setText(EPreferenceUtil.getString("password", "", "userInfo", context));
		rememberPassIV = (ImageView) findViewById(R.id.rememberPassIV);
		// The remember-password state lives only in the ImageView background, so it starts checked
		// exactly when a password was saved.
		if (passET.getText().toString().equals("")) {
			// 密码为空不选中
			rememberPassIV.setBackgroundResource(R.drawable.btn_uncheck);
		} else {
			rememberPassIV.setBackgroundResource(R.drawable.btn_check);
		}
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.progress_tip_8));
		progress.setCancelable(false);
		// The dialog is not cancelable, so the back key would not close it; this listener gives
		// the user a way to stop a login in progress.
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// cancel login task
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loginAsyncTask.cancel(true);
					// a cancelled task never reaches onPostExecute, so the dialog closes here
					progress.dismiss();
				}
				// Returning false leaves the key event to the dialog's default handling.
				return false;
			}
		});

		// sina
		mWeibo = Weibo.getInstance(getString(R.string.sina_appkey),
				getString(R.string.torralor_redirecturi));

		// One background thread serves both third-party flows; onDestroy quits it.
		thread = new HandlerThread(EUserLoginActivity.class.getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper());
		// Results from the background runnables come back here so the toasts, setResult and finish
		// run on the main thread.
		mUIHandler = new UIHandler(Looper.getMainLooper());

		// 腾讯
		registerIntentReceivers();
	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// The three-argument register call with RECEIVER_NOT_EXPORTED exists from API 33; older
		// versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterIntentReceivers();
		// Quitting the looper also drops any SinaOauthThread or QQLoginThread still waiting in its
		// queue.
		thread.quit();

	}

	/** 是否记住密码 **/
	public void onClick_remeberPass(View view) {
		// Compares drawable constant states to read the toggle, because the checked state is not
		// stored anywhere else.
		if (rememberPassIV.getBackground().getConstantState()
				.equals(rememberPassIV.getResources().getDrawable(R.drawable.btn_check).getConstantState())) {
			rememberPassIV.setBackgroundResource(R.drawable.btn_uncheck);
		} else {
			rememberPassIV.setBackgroundResource(R.drawable.btn_check);
		}
	}

	/**
	 * Shows a toast without network; an empty account or password (after trimming) shows a dialog;
	 * otherwise it starts a new task, since an AsyncTask instance can run only once.
	 */
	public void onClick_login(View view) {
		if (EUtil.isNetworkAvailable(this)) {
			accout = acountET.getText().toString().trim();
			password = passET.getText().toString().trim();
			if (accout.equals("")) {
				showDialog(context, getResources().getString(R.string.tip),
						"帐号不能为空", true, false);
			} else if (password.equals("")) {
				showDialog(context, getResources().getString(R.string.tip),
						"密码2不能为空", true, false);
			} else {
				loginAsyncTask = new LoginAsyncTask();
				loginAsyncTask.execute();
			}
		} else {
			showToast(this, getResources().getString(R.string.networkerror),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Passes the result of the Weibo client back to mSsoHandler, which then calls AuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	//新浪微博登陆
	public void onClick_sina(View view) {
		if (EUtil.isNetworkAvailable(this)) {
			mWeiboAuth = new WeiboAuth(this,
					getString(R.string.sina_appkey),
					getString(R.string.torralor_redirecturi), SCOPE);
			mSsoHandler = new SsoHandler(EUserLoginActivity.this, mWeiboAuth);
			// A new WeiboAuth and SsoHandler are made on every tap, so a later onActivityResult
			// always reaches the latest handler.
			mSsoHandler.authorize(new AuthListener());
		} else {
			showToast(this, getResources().getString(R.string.networkerror),
					Toast.LENGTH_SHORT);
		}
	}
	
	//腾讯QQ登陆
	public void onClick_QQ(View view) {
		// Opens the Tencent auth screen; its result comes back as a broadcast to AuthReceiver, not
		// through onActivityResult.
		if (EUtil.isNetworkAvailable(this))
			auth(getString(R.string.qq_appkey), "_self");
		else {
			showToast(this, getResources().getString(R.string.networkerror),
					Toast.LENGTH_SHORT);
		}
	}
	
	//返回上一层
	public void onClick_back(View view) {
		finish();
	}

	// **  ********************** sina start
	/**
	 * 新浪微博SSO授权回调
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Both values come from the bundle as strings; Oauth2AccessToken works out the
			// session's validity from expires_in.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Log.e("expert", "token received: " + (token != null));
			Log.e("expert", "expires_in=" + expires_in);
			accessToken = new Oauth2AccessToken(token, expires_in);
			// With an invalid session nothing more happens: no toast and no uid request.
			if (accessToken.isSessionValid()) {
				progress
						.setMessage(getResources().getString(
								R.string.progress_tip_1));
				AccountAPI accountAPI = new AccountAPI(accessToken);
				// A second request turns the token into a uid, which the app's server needs
				// together with the token.
				accountAPI.getUid(new RequestListener() {

					@Override
					public void onComplete(String response) {
						String uid = null;
						try {
							// The uid is read as an object and turned into text, so both numeric
							// and string JSON values work.
							uid = new JSONObject(response).get("uid")
									.toString();
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure the flow stops here and no message reaches
							// UIHandler.
							return;
						}
						// The token is the local from the enclosing onComplete, captured by this
						// anonymous listener.
						handler.post(new SinaOauthThread(token, uid));
					}

					@Override
					public void onError(WeiboException e) {
					}

					@Override
					public void onIOException(IOException e) {
					}
				});
			}
		}

		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			Log.e(" **onWeiboException  ", e.getMessage());
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 微博Web授权回调
	 * 
	 */
	class AuthDialogListener implements com.weibo.sdk.android.WeiboAuthListener {

		/**
		 * Same steps as AuthListener.onComplete, for the Weibo web-dialog listener interface.
		 */
		@Override
		public void onComplete(Bundle values) {
			Log.e(" ** login _sina values-- ", "********** ***");
			Log.e(" ** login _sina values-- ", values.keySet() + " ***");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				progress
						.setMessage(getResources().getString(
								R.string.progress_tip_1));
				AccountAPI accountAPI = new AccountAPI(accessToken);
				accountAPI.getUid(new RequestListener() {

					@Override
					public void onComplete(String s) {
						String uid = null;
						try {
							uid = new JSONObject(s).get("uid").toString();
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						handler.post(new SinaOauthThread(token, uid));
					}

					@Override
					public void onError(WeiboException e) {
					}

					@Override
					public void onIOException(IOException e) {
					}
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(" **onWeiboException  ", e.getMessage());
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** sina end **/

	// ******************************************Thread
	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only SINA and QQ results come through here; the password route handles its own
			// result in onPostExecute.
			switch (msg.what) {
			case EConsts.SUCCESS:
				beginFinish();
				setResult(RESULT_OK);
				finish();
				break;
			case EConsts.FAIL:
				showToast(EUserLoginActivity.this, msg.getData()
						.getString("errInfo"), Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			progress.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The two fields read here were trimmed in onClick_login just before execute.
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("username", accout);
			params2.put("password", password);
			// Written to a shared static so other screens can read the logged-in user after this
			// activity finishes.
			EConsts.USERINFO = eParseData.getUserInfo(params2);
			// NETWORK_ERROR: 未取到用户信息
			return EConsts.USERINFO == null ? EConsts.NETWORK_ERROR
					: EConsts.USERINFO.getFlag();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.dismiss();
			// A null response maps to NETWORK_ERROR, so the network toast covers both a timeout
			// and a missing reply.
			if (result == EConsts.NETWORK_ERROR) {
				// time out
				showToast(context, getResources().getString(
						R.string.networkerror), Toast.LENGTH_SHORT);
			} else if (result == 111) {
				// A flag of 111 is the only value this route treats as success; the username saved
				// comes from the server reply, not from the text field.
				EPreferenceUtil.putString("userName", EConsts.USERINFO.getData().getUsername(), "userInfo", EUserLoginActivity.this);
				// Reads the toggle again, so changing it while the login runs still counts; an
				// unchecked toggle overwrites any saved password with an empty string.
				if (rememberPassIV.getBackground().getConstantState()
						.equals(rememberPassIV.getResources().getDrawable(R.drawable.btn_check).getConstantState())) {
					EPreferenceUtil.putString("password", passET.getText().toString(), "userInfo", EUserLoginActivity.this);
				} else {
					EPreferenceUtil.putString("password", "", "userInfo", EUserLoginActivity.this);
				}
				beginFinish();
				setResult(RESULT_OK);
				finish();
			} else {
				// failed
				showToast(context, EConsts.USERINFO.getInfo(), Toast.LENGTH_SHORT);
				// Cleared so a failed login leaves no user in EConsts.USERINFO.
				EConsts.USERINFO = null;
			}
		}

	}

	/**
	 * Called on every successful route just before setResult and finish.
	 */
	private void beginFinish() {
		MyJPushService.goConnection(this);
	}

	// 新浪微博登陆线程
	class SinaOauthThread extends Thread {
		private String token;
		private String openid;

		/**
		 * Not started as a thread: it is posted to `handler`, so run executes on the shared
		 * HandlerThread looper.
		 */
		private SinaOauthThread(String token, String openid) {
			this.token = token;
			this.openid = openid;
		}

		@Override
		public void run() {
			// The message is obtained from the background handler, but mUIHandler.sendMessage sets
			// its target to itself, so it is handled on the main thread.
			Message msg = handler.obtainMessage();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("openid", openid);
			try {
				EConsts.USERINFO = eParseData.parseSinaUserInfo(params);
				// Here a flag of 1 means success, unlike the 111 checked in LoginAsyncTask.
				if (EConsts.USERINFO != null
						&& EConsts.USERINFO.getFlag() == 1) {
					msg.what = EConsts.SUCCESS;
				} else if (EConsts.USERINFO == null) {
					// no answer from the server, as in LoginAsyncTask
					Bundle data = new Bundle();
					data.putString("errInfo", getResources().getString(R.string.networkerror));
					msg.what = EConsts.FAIL;
					msg.setData(data);
				} else {
					Bundle data = new Bundle();
					data.putInt("errFlag", EConsts.USERINFO.getFlag());
					data.putString("errInfo", EConsts.USERINFO.getInfo());
					msg.what = EConsts.FAIL;
					msg.setData(data);
				}
			} catch (Exception e) {
				// Any exception from parsing becomes a generic error toast, so UIHandler always
				// gets a message.
				Bundle data = new Bundle();
				data.putString("errInfo",
						getResources().getString(R.string.error));
				msg.what = EConsts.FAIL;
				msg.setData(data);
			}
			mUIHandler.sendMessage(msg);
		}

	}

	// ****************************** QQ login 腾讯
	/**
	 * auth登录，只需调用auth接口。
	 */
	private void auth(String client_id, String target) {
		// Opens the Tencent SDK auth screen with the app key, scope, target and callback extras.
		Intent i = new Intent(this, TAuthView.class);
		i.putExtra("client_id", client_id);
		i.putExtra("scope", scope);
		i.putExtra("target", target);
		i.putExtra("callback", CALLBACK);
		// CLEAR_TOP closes activities above an existing TAuthView in the task instead of stacking
		// a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Set by AuthReceiver before QQLoginThread is posted, which then reads both fields on the
	 * background looper.
	 */
	public String mOpenId;// 用户身份获取标识
	public String mAccessToken;// 口令

	private class AuthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();

			// A single broadcast carries either a token or error fields; both checks below run on
			// their own.
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");

			// Only a broadcast that carries a token starts the openid lookup; a broadcast with
			// only error fields is logged and ends there.
			if (access_token != null) {
				mAccessToken = access_token;

				if (!isFinishing()) {

				}
				// 第一步，通过access token获取用户的openid。
				TencentOpenAPI.openid(access_token,
						new Callback() {
							@Override
							public void onSuccess(final Object obj) {
								// Moves to the UI thread so the progress message can be set and
								// mOpenId is stored before the login runnable is posted.
								runOnUiThread(new Runnable() {
									public void run() {
										progress.setMessage(getResources()
												.getString(
														R.string.progress_tip_1));
										OpenId id = (OpenId) obj;
										mOpenId = id.getOpenId();
										QQLoginThread thread = new QQLoginThread();
										// Runs on the same background looper as the Sina flow, so
										// the two logins never run at the same time.
										handler.post(thread);
									}
								});
							}

							@Override
							public void onFail(int ret, final String msg) {
								// Failures here reach the user only through TDebug.msg; UIHandler
								// is never told.
								runOnUiThread(new Runnable() {
									public void run() {
										TDebug.msg(msg,
												getApplicationContext());
									}
								});
							}

						});

			}
			if (error_ret != null) {
				Log.d("获取access token失败", "\n错误码: " + error_ret
						+ "\n错误信息: " + error_des);
			}

		}

	};

	// QQ登陆成功后,用返回的openId换取用户信息
	private class QQLoginThread extends Thread {
		@Override
		public void run() {
			// A new Message rather than obtainMessage; either works, since sendMessage sets the
			// target.
			Message msg = new Message();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", mAccessToken);
			params.put("openid", mOpenId);
			try {
				// Sends the access token and openid that AuthReceiver stored.
				EConsts.USERINFO = eParseData.parseQQUserInfo(params);
				if (EConsts.USERINFO != null
						&& EConsts.USERINFO.getFlag() == 1) {
					msg.what = EConsts.SUCCESS;
				} else if (EConsts.USERINFO == null) {
					// no answer from the server, as in LoginAsyncTask
					Bundle data = new Bundle();
					data.putString("errInfo", getResources().getString(R.string.networkerror));
					msg.what = EConsts.FAIL;
					msg.setData(data);
				} else {
					Bundle data = new Bundle();
					data.putInt("errFlag", EConsts.USERINFO.getFlag());
					data.putString("errInfo", EConsts.USERINFO.getInfo());
					msg.what = EConsts.FAIL;
					msg.setData(data);
					// Unlike the Sina branch, this clears the shared user after a flag failure.
					EConsts.USERINFO = null;
				}
			} catch (Exception e) {
				// No errInfo bundle is attached here, so UIHandler's toast gets no text from
				// msg.getData().
				msg.what = EConsts.FAIL;
			}
			mUIHandler.sendMessage(msg);
		}

	}

}

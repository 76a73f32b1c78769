/*
 * Splash screen: it sets the isRefresh flag in the userInfo preferences, then after 3000 ms opens
 * either the guide screen or the main screen, depending on the isFirstLogin flag, and closes
 * itself.
 */
package com.torralor.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.torralor.expert.R;
import com.torralor.expert.util.EPreferenceUtil;

/**
 * 
 * 首次登陆进入闪屏页面
 *
 */
public class ELoginActivity extends EBaseActivity{
	
	private Intent intent;
	/**
	 * Created on the main thread when the activity is built, so the delayed runnable runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_login);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //是否刷新数据的状态记录true刷新，进入内容界面
	       EPreferenceUtil.putBoolean("isRefresh",true,"userInfo",this);
	       //延迟3秒
	       handler.postDelayed(new Runnable() {
				public void run() {
					if(EPreferenceUtil.getBoolean("isFirstLogin",true,"userInfo",ELoginActivity.this)){
						 intent = new Intent(ELoginActivity.this,EGuideActivity.class);
					}else{
						 intent = new Intent(ELoginActivity.this,EMainActivity.class);
					}
					
					ELoginActivity.this.startActivity(intent);	
					// Finishing the splash means Back from the next screen doesn't return here.
					ELoginActivity.this.finish();
				}
			}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early (Back) drops the delayed start, so no next screen opens.
		handler.removeCallbacksAndMessages(null);
	}


}

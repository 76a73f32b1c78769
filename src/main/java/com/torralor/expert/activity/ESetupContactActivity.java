/*
 * Contact screen with a back button and a button that opens an installed messaging app, found by
 * its package name.
 */
package com.torralor.expert.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.torralor.expert.R;

public class ESetupContactActivity extends EBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_setup_contact);
	}

	public void onClick_back(View v) {
		this.finish();
	}
	
	/**
	 * QQ咨询客服
	 */
	public void onClick_QQ(View v)
	{
		PackageManager pm=getPackageManager();     
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// activity, so the user gets an install prompt toast instead.
		Intent qq = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
		if (qq == null) {
			this.showToast(this, "无QQ软件，请安装", Toast.LENGTH_SHORT);
		}else {
			startActivity(qq);
		}
	}
	
}

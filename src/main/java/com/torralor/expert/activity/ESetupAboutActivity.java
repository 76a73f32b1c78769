/*
 * Reads this app's package info when the screen opens, stores versionName, versionCode and
 * packageName in EConsts's static fields for other code, and shows the version name.
 */
package com.torralor.expert.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.util.EConsts;

/**
 * 关于
 */
public class ESetupAboutActivity extends EBaseActivity {

	private TextView about_versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_setup_about);
		about_versionName = (TextView) findViewById(R.id.about_versionName);
		// 获取版本信息
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			// The shared fields are rewritten each time this screen opens; if the lookup fails
			// they keep their earlier values.
			EConsts.versionName = info.versionName;
			EConsts.versionCode = info.versionCode;
			EConsts.packageName = info.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A null name is shown as an empty version rather than the text "null".
		about_versionName.setText("版本号：" + (EConsts.versionName == null ? "" : EConsts.versionName));
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onClick_back(View v) {
		finish();
	}
}

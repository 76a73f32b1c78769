package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Tencent QQ SDK (not available here): no QQ sign-in page. Started with the
 * extras client_id, scope, target and callback, it signs in this device's QQ user at once: it sends
 * the broadcast "com.tencent.auth.BROWSER" to this app with a new "access_token", "expires_in"
 * (seconds) and "raw", then finishes. TencentOpenAPI.openid gives the user's openid for the token.
 */
public class TAuthView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String expiresIn = "7776000";
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.setPackage(getPackageName());
		intent.putExtra("access_token", token);
		intent.putExtra("expires_in", expiresIn);
		intent.putExtra("raw", "access_token=" + token + "&expires_in=" + expiresIn);
		sendBroadcast(intent);
		finish();
	}
}

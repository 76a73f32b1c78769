package com.torralor.expert;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android calls a receiver with the context that registered it (an activity's receiver gets the
 * activity: MyBroadcast casts it to EExpertActivity); Robolectric passes the sender's. With each
 * activity on a context of its own (robolectric.createActivityContexts, set in pom.xml), this
 * hands a registered receiver its registering context's outer one, the activity, as Android does.
 */
@Implements(BroadcastReceiver.class)
public class ReceiverContextShadow extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == real && w.context.getClass().getName().equals("android.app.ContextImpl")) {
				context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				break;
			}
		}
		super.onReceive(context, intent, abort);
	}
}

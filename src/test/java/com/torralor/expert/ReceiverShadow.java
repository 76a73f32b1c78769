/*
 * Swaps in the context AppDriver recorded for each receiver before Robolectric's normal dispatch
 * runs. A receiver with no recorded context keeps the one Robolectric passed.
 */
package com.torralor.expert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android hands a receiver the context that registered it (the room, which MyBroadcast casts to
 * EExpertActivity); Robolectric hands it the sender's. This shadow hands a receiver that a screen
 * registered that screen, as Android does.
 */
@Implements(BroadcastReceiver.class)
public class ReceiverShadow extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		// A null lookup means no screen registered this receiver, so the sender's context stays.
		if (AppDriver.registeredBy(real) != null) {
			context = AppDriver.registeredBy(real);
		}
		super.onReceive(context, intent, abort);
	}
}

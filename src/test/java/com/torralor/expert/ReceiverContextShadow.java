package com.torralor.expert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Android calls a receiver with the context that registered it (an activity's receiver gets the
 * activity: MyBroadcast casts it to EExpertActivity); Robolectric passes the sender's. With each
 * activity on a context of its own (robolectric.createActivityContexts, set in pom.xml), this
 * hands the receiver that context's outer one, the activity, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ReceiverContextShadow extends ShadowContextImpl {

	@RealObject
	private Context real;

	private final Map<BroadcastReceiver, BroadcastReceiver> toOuter = new IdentityHashMap<BroadcastReceiver, BroadcastReceiver>();

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return super.registerReceiver(toOuter(receiver), filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return super.registerReceiver(toOuter(receiver), filter, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver outer = toOuter.remove(receiver);
		super.unregisterReceiver(outer != null ? outer : receiver);
	}

	private BroadcastReceiver toOuter(final BroadcastReceiver receiver) {
		if (receiver == null) {
			return null;
		}
		if (!toOuter.containsKey(receiver)) {
			final Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
			toOuter.put(receiver, new BroadcastReceiver() {
				@Override
				public void onReceive(Context sender, Intent intent) {
					receiver.onReceive(outer, intent);
				}
			});
		}
		return toOuter.get(receiver);
	}
}

/*
 * Drives the app in Robolectric tests the way the Android host and a user would. server() starts
 * the stub server once per JVM and writes its local URL into the app's three address fields.
 * reset() first drains the services of the previous test, then resets the server and the app's
 * static fields. launch, start and returnTo keep each screen's controller in a static map so
 * lifecycle steps and results can be replayed later. tap, type and texts look at an open dialog,
 * then an open popup, then the screen, and most actions end by idling the main looper so callers
 * see their effects at once.
 */
package com.torralor.expert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.broadcast.MyJPushReceiver;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does the host's part for the start and the tests: the server stand-in on this machine, the
 * app pointed at it, activities started as Android would start them, clicks, typing and what
 * the screen shows.
 */
public class AppDriver {

	/**
	 * Created on the first call and kept for the rest of the JVM; later calls only point the app's
	 * addresses at it again.
	 */
	private static StubServer server;

	/**
	 * Lets returnTo drive the lifecycle of a screen that launch started. Nothing in this class
	 * removes an entry, so screens from earlier tests stay in it.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts the server stand-in once, points the app at it and resets the static state. */
	public static StubServer server() {
		try {
			if (server == null) {
				// Integer.getInteger yields the -Dport value, or 0 when it is unset or not a
				// number; the URL below is built from what port() reports, not from this argument.
				server = StubServer.start(Integer.getInteger("port", 0));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// All three endpoints share this one local address, so the single stub answers every
		// request the app makes.
		String address = "http://127.0.0.1:" + server.port();
		EConsts.PASSPORT_ADDRESS = address;
		EConsts.EXPERT_ADDRESS = address;
		EConsts.VIP_ADDRESS = address;
		return server;
	}

	/** A fresh store and fresh static state, as after a new start of the app. */
	public static StubServer reset() {
		// Services are ended first so that background results they still owe land now, before the
		// store and static fields are wiped, and not in the next test's state.
		endServices();
		try {
			server().reset();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Static fields outlive any one activity in the JVM, so the login, counters, live map,
		// flags and registration id are set back here; a test must not inherit them from the
		// previous one.
		EConsts.USERINFO = null;
		EConsts.EXPERTFLAG = true;
		EConsts.REPLYNUM = 0;
		EConsts.liveCount = 0;
		EConsts.liveMapCount.clear();
		EUtil.initFlag();
		EConsts.regId = null;
		MyJPushReceiver.state = 0;
		// Push is resumed and the default notification builder is set to null on the real
		// application context, so one test's push setup does not leak into the next.
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		JPushInterface.setDefaultPushNotificationBuilder(null);
		return server;
	}

	/**
	 * Ends the services an earlier test ran, as the end of the app's process would: the work they
	 * were given finishes on their threads and its results reach the main looper now, not in the
	 * next test, and the next test's starts go to new instances.
	 */
	private static void endServices() {
		// A service's worker looper is recognised by its thread name, which must equal the service
		// class's simple name; idling that looper runs the work already queued on it.
		for (ServiceController<? extends Service> c : SERVICES.values()) {
			for (Looper l : ShadowLooper.getAllLoopers()) {
				if (l != Looper.getMainLooper() && l.getThread().isAlive()
						&& l.getThread().getName().equals(c.get().getClass().getSimpleName())) {
					// Work on the service thread may post back to the main looper; the idle()
					// after the loops runs those posts.
					shadowOf(l).idle();
				}
			}
		}
		// With its key gone, the next runServices call for a class builds a new instance instead
		// of reusing this test's one.
		SERVICES.clear();
		SERVED.clear();
		idle();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// The receiver count before setup; any receiver added after it is credited to the screen
		// being launched.
		int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		// setup() takes the activity through create, start, resume and becoming visible in one
		// call.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		List<ShadowApplication.Wrapper> now = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
		// Only the tail added during setup is taken. Math.min keeps subList valid if setup also
		// unregistered receivers and the list got shorter.
		for (ShadowApplication.Wrapper w : now.subList(Math.min(registered, now.size()), now.size())) {
			RECEIVERS.put(w.broadcastReceiver, controller.get());
		}
		// Runs what the new screen posted while starting, so the caller sees it settled.
		idle();
		return controller.get();
	}

	/**
	 * Identity keys, so each receiver object maps to the screen whose setup registered it, even if
	 * its class overrides equals.
	 */
	private static final Map<BroadcastReceiver, Activity> RECEIVERS = new IdentityHashMap<BroadcastReceiver, Activity>();

	/** The controller of a screen that launch started. */
	public static ActivityController<? extends Activity> controller(Activity screen) {
		// Null for a screen that launch did not start.
		return CONTROLLERS.get(screen);
	}

	/** The screen that registered the receiver as it started, or null. */
	static Activity registeredBy(BroadcastReceiver receiver) {
		return RECEIVERS.get(receiver);
	}

	/**
	 * Returns to a screen as Android does when the one it started finishes: the screen
	 * restarts and gets the result for the intent it asked with.
	 */
	public static void returnTo(Activity screen, Intent request, Activity finished) {
		// Throws NullPointerException for a screen that launch did not start.
		ActivityController<? extends Activity> controller = CONTROLLERS.get(screen);
		// The caller was paused and stopped while the other screen ran, and restarts before the
		// result arrives.
		controller.pause().stop().restart();
		// receiveResult runs before resume, so the screen's onActivityResult sees the result
		// before its onResume.
		shadowOf(screen).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		controller.resume();
		idle();
	}

	/** Signs in through the login screen as a user would. */
	public static void signIn(String account, String password) {
		// A fresh login screen each time, so an earlier screen's typed text does not interfere.
		EUserLoginActivity login = launch(EUserLoginActivity.class);
		type(login, "acountET", account);
		type(login, "passET", password);
		tap(login, "登录");
		// Finishing is the only sign of success used here; a refused login leaves the screen open,
		// and until gives up after 15 s with an AssertionError.
		until(login::isFinishing);
	}

	/** The activity the app asked for last, started as Android would; null when none. */
	public static Activity follow() {
		// nextStarted drains the queue of started activities, so anything it drops is lost to
		// later calls as well.
		return start(nextStarted());
	}

	/** Starts the activity an intent names, as Android would; null for no intent. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		// An intent without an explicit component names no class to load, so nothing is launched.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			// The class is loaded from the name in the intent, and launch gets that same intent,
			// so its extras reach the new screen.
			return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The intent of the first activity the app asked for of those not taken yet (the others are
	 * dropped), or null.
	 */
	public static Intent nextStarted() {
		Intent first = null;
		// Each call consumes one queued intent. The loop empties the queue and keeps whichever
		// intent it got last; the others are consumed and gone.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			first = i;
		}
		return first;
	}

	public static void idle() {
		// Runs the tasks already due on the main looper; delayed posts wait until pass advances
		// the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper, e.g. the splash's delay. */
	public static void pass(Duration d) {
		// Advances the main looper's clock by d and runs each delayed post as it falls due, for
		// example a 3 s splash delay when d is 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Runs the main looper until the condition holds; background work runs meanwhile. */
	public static void until(BooleanSupplier condition) {
		// A 15 s wall-clock limit, because the background threads the app waits on run in real
		// time, not in looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the screen");
			}
			try {
				// The 10 ms sleep gives worker threads time to run between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static View view(Activity a, String idName) {
		// Resolves the view id by its resource name in the app's own package, so tests can name
		// ids as strings.
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	public static void click(Activity a, String idName) {
		// performClick runs the listener at once; the idle runs whatever the listener posted.
		view(a, idName).performClick();
		idle();
	}

	/**
	 * Taps what shows the text, as a user would: a button of the open dialog or popup first,
	 * else a clickable view of the screen, else the list row, grid cell or clickable row that
	 * shows it.
	 */
	public static void tap(Activity a, String text) {
		// First pass: the first clickable TextView showing exactly the text, taken from the
		// dialog, then the popup, then the screen, so a clickable match on the screen beats a
		// plain label in the dialog.
		View v = null, row = null;
		for (View root : roots(a)) {
			if (v == null) {
				v = labelled(root, text, true);
			}
		}
		// Second pass, only when no clickable match exists: any shown TextView with the text, used
		// as the point to climb from.
		for (View root : roots(a)) {
			if (v == null && row == null) {
				row = labelled(root, text, false);
			}
		}
		// Climbing from a label in a LinearLayout row of a ListView: the label's parent is the
		// row, not an AdapterView, and the label is not clickable, so the climb moves up to the
		// row; the row's parent is the ListView, so the row gets an item click at its position. A
		// clickable ancestor met before any AdapterView is clicked instead.
		while (row != null && v == null && row.getParent() instanceof View) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
			// An AdapterView parent is checked before the view's own clickability, so a clickable
			// row inside a list still gets an item click.
			v = row.isClickable() ? row : null;
			row = (View) row.getParent();
		}
		if (v == null) {
			throw new AssertionError("nothing to tap labelled " + text + " on " + a.getClass().getSimpleName());
		}
		v.performClick();
		idle();
	}

	private static View labelled(View v, String text, boolean clickable) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!v.isShown()) {
			return null;
		}
		// The match is exact on the whole text, so surrounding spaces or extra words miss. In the
		// clickable pass, a matching view that is not clickable is passed over and the search goes
		// on through its siblings.
		if (v instanceof TextView && (v.isClickable() || !clickable) && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth-first in child order: the first match in layout order wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = labelled(((ViewGroup) v).getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The open dialog's and popup's views, then the screen's: where a user's tap lands first. */
	public static List<View> roots(Activity a) {
		List<View> out = new ArrayList<View>();
		// This order is the precedence tap, type and texts(Activity) all follow.
		if (dialog(a) != null) {
			out.add(dialog(a).getWindow().getDecorView());
		}
		if (popup(a) != null) {
			out.add(popup(a).getContentView());
		}
		out.add(a.getWindow().getDecorView());
		return out;
	}

	/** The screen's open dialog, or null. */
	public static Dialog dialog(Activity a) {
		// Only the most recent dialog is considered, so an older dialog still open beneath it is
		// not seen.
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog made for another screen does not count, even when it is the latest one.
		return d != null && d.isShowing() && screenOf(d.getContext()) == a ? d : null;
	}

	/** The screen's open popup window, or null. */
	public static PopupWindow popup(Activity a) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() && screenOf(p.getContentView().getContext()) == a ? p : null;
	}

	/** The activity a context (of a dialog or a popup's views) belongs to, or null. */
	private static Activity screenOf(Context c) {
		// Dialog and popup contexts may wrap the activity, for example in a theme wrapper, so base
		// contexts are unwrapped until an Activity appears. A chain that ends in a non-wrapper
		// context gives null.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** Presses Back: the open dialog or popup closes, else the screen gets the key. */
	public static void back(Activity a) {
		if (dialog(a) != null) {
			// Dialog.onBackPressed cancels only a cancelable dialog; a dialog that is not
			// cancelable stays open.
			dialog(a).onBackPressed();
		} else if (popup(a) != null) {
			popup(a).dismiss();
		} else {
			// An activity acts on Back at the key-up that follows a tracked key-down, so both
			// events are needed.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		idle();
	}

	/** Pulls the list down from its top past the refresh distance and lets go, as a user refreshes. */
	public static void pullDown(ListView list) {
		// All three events share one timestamp; a single 590 px move from y 10 to 600 is the whole
		// pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		idle();
	}

	/** Answers the latest question with its positive button; returns the question. */
	public static String confirm() {
		// Takes the last alert shown by any screen. It throws NullPointerException if none has
		// been shown or it has no message.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(ask).getMessage().toString();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** Types into the field of the open dialog or popup, else of the screen. */
	public static void type(Activity a, String idName, String text) {
		// Types only; nothing is idled afterwards, so work the text change posts runs at the
		// caller's next idle.
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		for (View root : roots(a)) {
			// Prefers a field of the same id in the dialog or popup, as tap does.
			if (root.findViewById(id) instanceof EditText) {
				((EditText) root.findViewById(id)).setText(text);
				return;
			}
		}
		((EditText) view(a, idName)).setText(text);
	}

	public static String text(Activity a, String idName) {
		return ((TextView) view(a, idName)).getText().toString();
	}

	/** The texts shown on a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		// Dialog texts come first, then popup, then screen, in the same order as roots.
		for (View root : roots(a)) {
			out.addAll(texts(root));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Stops at the first view that is not VISIBLE, so hidden subtrees add nothing; a view's
		// ancestors above the given root are not checked.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Trimmed, and blank texts are skipped: "  x " gives "x", an empty field gives
			// nothing. Typed field contents count, since EditText is a TextView.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * Keyed by the list [application, class]; two such lists are equal by content, so each service
	 * class has one controller for the application, as Android keeps one instance per service.
	 */
	private static final Map<Object, ServiceController<? extends Service>> SERVICES =
			new HashMap<Object, ServiceController<? extends Service>>();
	/**
	 * Identity set of start intents already handed over, so each start reaches onStartCommand
	 * once, even when another start carries equal extras.
	 */
	private static final Set<Intent> SERVED = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	/**
	 * Runs the starts of that service the app asked for and no one ran yet, as Android would: one
	 * instance for the app, each start handed to its onStartCommand. Returns it, or null if never
	 * started.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T runServices(Class<T> cls) {
		Object key = Arrays.asList(RuntimeEnvironment.getApplication(), cls);
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			// add is false for an intent already delivered, so the repeated calls from a settling
			// loop deliver nothing twice.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) && SERVED.add(i)) {
				if (!SERVICES.containsKey(key)) {
					// The service is created once, before its first start.
					SERVICES.put(key, Robolectric.buildService(cls, i).create());
				}
				// startId is SERVED.size(), which counts starts over all service classes: the
				// first start delivered in a test gets 1, the next 2, whichever classes they
				// belong to.
				SERVICES.get(key).withIntent(i).startCommand(0, SERVED.size());
			}
		}
		idle();
		// Null when the app never started this class.
		return SERVICES.containsKey(key) ? (T) SERVICES.get(key).get() : null;
	}

	/**
	 * Runs the action with System.exit trapped, so the app's exit ends no JVM (a SecurityManager,
	 * allowed by surefire's argLine): the status the app exited with, or null if it did not.
	 */
	public static Integer exitStatus(Runnable action) {
		// A one-element array, because the anonymous manager cannot assign a local variable.
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			// Both permission checks allow everything, so the manager blocks nothing but exit,
			// including the setSecurityManager(null) in the finally block, which it would
			// otherwise refuse.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int code) {
				// The status is recorded first; the exception then keeps the JVM running and
				// unwinds the action.
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ") trapped by the test");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// With no exit recorded, a RuntimeException is a real failure and is rethrown. After
			// an exit, any RuntimeException is taken as that unwinding and dropped. Errors are not
			// caught but still pass through the finally block.
			if (status[0] == null) {
				throw e;
			}
		} finally {
			System.setSecurityManager(null);
		}
		// Null when the action returned without calling exit.
		return status[0];
	}

}

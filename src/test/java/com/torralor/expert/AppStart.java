/*
 * Runs the app as a scripted walk rather than a check. It starts the stub server, lets the
 * launcher screen's 3 s splash pass, then follows each screen the app asks for. Steps from -Dsteps
 * are parsed one by one in act. follow then keeps two stacks in step, the open screens and the
 * intents that started them, and settle idles until the screen stops changing before anything is
 * printed. The whole step run sits inside exitStatus, so an app exit ends the run and is reported
 * instead of ending the JVM.
 */
package com.torralor.expert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torralor.expert.activity.ELoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * The start (not a test): Robolectric stands in for the Android host. It starts the server
 * stand-in, points the app at it, launches the manifest's launcher activity, lets the 3 s
 * splash pass and prints the screen it reaches. Optional -Dsteps="id,@label,id=text,>pager,back,.."
 * then clicks those views, taps what shows that label (a button of the open dialog or popup, a
 * button, a list row or grid cell), types the text into a field (of the open dialog or popup
 * first), swipes the pager on or presses Back, as a user would, printing each screen, dialog,
 * popup and toast reached; a screen that finishes hands its result back to the one below it, and
 * the services the app starts run as Android would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Grows and shrinks together with intents: each intent sits at the same depth as the screen it
	 * started, and returnTo gets it back as the request.
	 */
	private final Deque<Activity> stack = new ArrayDeque<Activity>();
	private final Deque<Intent> intents = new ArrayDeque<Intent>();
	/**
	 * Toasts already printed, so show prints only a new one.
	 */
	private int toasts;

	@Test
	public void start() {
		AppDriver.server();
		AppDriver.launch(ELoginActivity.class);
		AppDriver.pass(Duration.ofSeconds(3));
		// The launcher screen itself is never on the stack; the first entry is the screen its
		// splash asks for.
		intents.push(AppDriver.nextStarted());
		stack.push(AppDriver.start(intents.peek()));
		follow();
		Integer exit = AppDriver.exitStatus(() -> {
			// Without the property there is one empty step, which act skips. Steps split on
			// commas, so typed text cannot contain one: "a,b=c" clicks a, then types c into b.
			for (String step : System.getProperty("steps", "").split(",")) {
				// The top screen is read for each step, so every step acts on the screen the
				// previous one reached.
				act(stack.peek(), step);
			}
		});
		if (exit != null) {
			System.out.println("== the app exited (" + exit + ")");
		}
	}

	private void act(Activity screen, String step) {
		// eq > 0 rather than >= 0: a step starting with '=' is not typing and falls through to a
		// click. Typing is checked first, so "@a=b" types b into field "@a".
		int eq = step.indexOf('=');
		if (step.isEmpty()) {
			return;
		} else if (eq > 0) {
			AppDriver.type(screen, step.substring(0, eq), step.substring(eq + 1));
			// Typing returns without follow, since setting text starts no screen.
			return;
		} else if (step.startsWith(">")) {
			ViewPager pager = (ViewPager) AppDriver.view(screen, step.substring(1));
			// Moves one page on; ViewPager limits the index to its last page.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		} else if (step.equals("back")) {
			AppDriver.back(screen);
		} else if (step.startsWith("@")) {
			AppDriver.tap(screen, step.substring(1));
		} else {
			AppDriver.click(screen, step);
		}
		follow();
	}

	/** Waits until the screen settles, starts what it asked for, returns from what finished. */
	private void follow() {
		while (true) {
			settle();
			Intent next = AppDriver.nextStarted();
			// A new screen replaces a top screen that is finishing, and is pushed above one that
			// is not.
			if (next != null && next.getComponent() != null) {
				if (stack.peek().isFinishing()) {
					stack.pop();
					intents.pop();
				}
				intents.push(next);
				stack.push(AppDriver.start(next));
			} else if (stack.peek().isFinishing() && stack.size() > 1) {
				Activity done = stack.pop();
				AppDriver.returnTo(stack.peek(), intents.pop(), done);
			} else {
				break;
			}
		}
		show(stack.peek());
	}

	/** Idles until the screen asks for another or finishes, or is done working and shows the same. */
	private void settle() {
		// A 6 s limit; quiet marks the last time the screen changed or app code was busy.
		long end = System.currentTimeMillis() + 6000, quiet = System.currentTimeMillis();
		String last = "";
		while (System.currentTimeMillis() < end) {
			// Delivers any new service starts on each pass, so work the app hands to services
			// happens while the screen settles.
			for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
				try {
					AppDriver.runServices(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			AppDriver.idle();
			// A fingerprint of the visible texts plus the toast count. Any change, or a busy app
			// thread, restarts the 800 ms quiet window.
			String now = AppDriver.texts(stack.peek()) + "|" + ShadowToast.shownToastCount();
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
					|| stack.peek().isFinishing()) {
				return;
			} else if (!now.equals(last) || working()) {
				last = now;
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet > 800) {
				return;
			}
			Thread.yield();
		}
	}

	/** Whether another thread runs the app's code now (a request, a download), not waiting. */
	private static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A thread blocked in a socket read is RUNNABLE to Java, so a request waiting on the
			// server counts as work.
			if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement f : t.getValue()) {
					// A frame from the app's own package marks the thread as running app code.
					if (f.getClassName().startsWith("com.torralor.expert.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
		if (AppDriver.dialog(a) != null) {
			System.out.println(" -- dialog");
			print(AppDriver.dialog(a).getWindow().getDecorView());
		}
		if (AppDriver.popup(a) != null) {
			System.out.println(" -- popup");
			print(AppDriver.popup(a).getContentView());
		}
		// If several toasts were shown since the last print, only the latest one's text is
		// printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View root) {
		for (String t : AppDriver.texts(root)) {
			System.out.println("   " + t);
		}
	}
}

package com.torralor.expert;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.torralor.expert.activity.ELoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start (not a test): Robolectric stands in for the Android host. It starts the server
 * stand-in, points the app at it, launches the manifest's launcher activity, lets the 3 s
 * splash pass and prints the screen it reaches. Optional -Dsteps="id,@label,id=text,>pager,..."
 * then clicks those views, taps the buttons so labelled, types the text into them or swipes the
 * pager on, as a user would,
 * printing each screen reached;
 * a screen that finishes hands its result back to the one below it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		AppDriver.server();
		Deque<Activity> stack = new ArrayDeque<Activity>();
		Deque<Intent> intents = new ArrayDeque<Intent>();
		AppDriver.launch(ELoginActivity.class);
		AppDriver.pass(Duration.ofSeconds(3));
		intents.push(AppDriver.nextStarted());
		stack.push(AppDriver.start(intents.peek()));
		show(stack.peek());
		for (String step : System.getProperty("steps", "").split(",")) {
			Activity screen = stack.peek();
			int eq = step.indexOf('=');
			if (step.isEmpty()) {
				continue;
			} else if (eq > 0) {
				AppDriver.type(screen, step.substring(0, eq), step.substring(eq + 1));
				continue;
			} else if (step.startsWith(">")) {
				ViewPager pager = (ViewPager) AppDriver.view(screen, step.substring(1));
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				AppDriver.idle();
				show(screen);
				continue;
			}
			if (step.startsWith("@")) {
				AppDriver.tap(screen, step.substring(1));
			} else {
				AppDriver.click(screen, step);
			}
			Intent next;
			long end = System.currentTimeMillis() + 5000;
			while ((next = AppDriver.nextStarted()) == null && !screen.isFinishing()
					&& System.currentTimeMillis() < end) {
				AppDriver.idle();
				Thread.yield();
			}
			if (next != null) {
				intents.push(next);
				stack.push(AppDriver.start(next));
			} else if (screen.isFinishing() && stack.size() > 1) {
				Activity done = stack.pop();
				AppDriver.returnTo(stack.peek(), intents.pop(), done);
			}
			show(stack.peek());
		}
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		for (String t : AppDriver.texts(a)) {
			System.out.println("   " + t);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}
}

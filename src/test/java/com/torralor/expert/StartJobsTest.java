/*
 * Robolectric tests of the first three jobs: the splash screen's timed move to the guide or to
 * home, the guide's three pages and its way out, and the size and target of each home tile. Every
 * test starts from reset() and drives the screens through AppDriver's static helpers. The
 * first-run flag links the jobs: the splash sends a new user to the guide, and once the flag is
 * cleared, home comes next.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torralor.expert.activity.EGuideActivity;
import com.torralor.expert.activity.EHelpActivity;
import com.torralor.expert.activity.ELoginActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.ESetupActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Jobs 1-3: the start, the first-run guide and the home screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void job1_splashOpensGuideOnFirstRunThenHome() {
		Activity splash = launch(ELoginActivity.class);
		// The two steps pin the splash delay: nothing has started at 2900 ms, but the guide has
		// started by 3000 ms, so the delay is over 2900 ms and at most 3000 ms.
		pass(Duration.ofMillis(2900));
		assertNull(nextStarted());
		pass(Duration.ofMillis(100));
		assertTrue(follow() instanceof EGuideActivity);
		assertTrue(splash.isFinishing());

		// Clears the first run in the userInfo preferences, so the second splash must skip the
		// guide and open home.
		EPreferenceUtil.putBoolean("isFirstLogin", false, "userInfo", splash);
		launch(ELoginActivity.class);
		pass(Duration.ofSeconds(3));
		Activity home = follow();
		assertTrue(home instanceof EMainActivity);
		assertTrue(texts(home).contains("VIP圈子"));
	}

	@Test
	public void backOnTheSplashOpensNothingLater() {
		Activity splash = launch(ELoginActivity.class);
		back(splash);
		assertTrue(splash.isFinishing());
		controller(splash).pause().stop().destroy(); // as Android ends a finished screen
		// Waits past the whole 3 s delay after the splash was finished and destroyed; nothing may
		// start then, so leaving the splash must cancel its pending move.
		pass(Duration.ofSeconds(3));
		assertNull(nextStarted());
	}

	@Test
	public void job2_guidePagesAndNowRunMarkItSeen() {
		EGuideActivity guide = launch(EGuideActivity.class);
		ViewPager pager = (ViewPager) view(guide, "viewPager");
		assertEquals(3, pager.getAdapter().getCount());
		// Moves to the last of the three pages; after idle() only page3's dot may show the
		// selected drawable.
		pager.setCurrentItem(2);
		idle();
		assertEquals(R.drawable.point_selected, dot(guide, "page3"));
		assertEquals(R.drawable.point_normal, dot(guide, "page2"));

		click(guide, "nowRun");
		assertTrue(guide.isFinishing());
		assertTrue(follow() instanceof EMainActivity);
		// A later splash that goes straight to home shows that nowRun also marked the guide as
		// seen.
		launch(ELoginActivity.class);
		pass(Duration.ofSeconds(3));
		assertTrue(follow() instanceof EMainActivity);
	}

	/**
	 * Reads which drawable resource the dot's image was made from, through Robolectric's shadow,
	 * so the selected and normal dots can be told apart.
	 */
	private static int dot(Activity a, String id) {
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void job3_homeTilesSizedFromScreenOpenTheirScreens() {
		EMainActivity home = launch(EMainActivity.class);
		ViewGroup.LayoutParams lp = view(home, "ll1").getLayoutParams();
		// WIDTH must be above zero, or the size checks below would only compare zeros.
		assertTrue(EConsts.WIDTH > 0);
		assertEquals(EConsts.WIDTH / 2, lp.width);
		// For example, HEIGHT 800 and DISPLAYDM 1.5 give (int)(800 - 75) = 725, and 725 / 4 = 181
		// by integer division; WIDTH 480 gives a width of 240.
		assertEquals((int) (EConsts.HEIGHT - 50 * EConsts.DISPLAYDM) / 4, lp.height);

		click(home, "iv1");
		Activity vip = follow();
		assertTrue(vip instanceof EVIPActivity);
		assertEquals("VIP圈子", text(vip, "titleTV"));
		click(home, "iv3");
		// The gold tile's intent is read before it starts, so its type extra can be checked; the
		// screen it then opens must show the gold title.
		Intent gold = nextStarted();
		assertEquals(EConsts.GOLD, gold.getStringExtra("type"));
		assertEquals("黄金专家", text(start(gold), "titleTV"));

		assertOpens(home, "iv5", EUserLoginActivity.class);
		assertOpens(home, "iv6", EHelpActivity.class);
		assertOpens(home, "iv7", ESearchActivity.class);
		assertOpens(home, "iv8", ESetupActivity.class);
	}

	/**
	 * Clicks a tile and requires the started screen's class to match exactly, not just to be a
	 * subclass.
	 */
	private static void assertOpens(Activity from, String tile, Class<?> screen) {
		click(from, tile);
		assertEquals(screen, follow().getClass());
	}
}

/*
 * Exercises the settings screen from home tile 8 and the ways out of the app. Every choice goes
 * through a confirm dialog read from ShadowAlertDialog, and stored choices are checked in the
 * userInfo preferences. Push state is checked twice: on the device through JPushInterface, and on
 * the server as the user's stored push id. Tests that sign in use signInRegistered, so the push
 * service's delayed work is over before anything else runs. Cancelled and failed actions must
 * leave the push id, the screens and the cache as they were.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EHelpActivity;
import com.torralor.expert.activity.ELoginActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.ESetupAboutActivity;
import com.torralor.expert.activity.ESetupActivity;
import com.torralor.expert.activity.ESetupContactActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.database.EDataBase;
import com.torralor.expert.database.EDataBaseImpl;
import com.torralor.expert.service.ManualLiveService;
import com.torralor.expert.service.MyJPushService;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** Jobs 5 and 42-47: settings, help, about, leaving the app and switching account. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

	private StubServer server;

	@Before
	public void setUp() {
		// reset() also returns the server, so tests can read users and their push ids.
		server = reset();
	}

	/** Home tile 8: the settings screen. */
	private static ESetupActivity openSetup() {
		click(launch(EMainActivity.class), "iv8");
		return (ESetupActivity) follow();
	}

	/**
	 * Signs in and lets the push service register this device, as after any sign-in. Its work ends
	 * when it applies the reminder settings (push resumes, half a second after the id is stored):
	 * waiting for that keeps it from resuming push later, amid what the test does next.
	 */
	private Store.User signInRegistered(String account) {
		signIn(account, "123456");
		runServices(MyJPushService.class);
		Store.User u = server.store().user(EConsts.USERINFO.getData().getUserid());
		until(() -> u.pushId != null && !JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
		assertEquals(EConsts.regId, u.pushId);
		return u;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		// idle() runs what the click posted, so the dialog's effect is visible to the next assert.
		dialog().getButton(button).performClick();
		idle();
	}

	private static int switchIcon(Activity a, String id) {
		// Reads which drawable resource the switch background was made from, to tell the on icon
		// from the off icon.
		return shadowOf(view(a, id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void job42_textSizeChoiceIsStoredAndUsedByLaterScreens() {
		ESetupActivity setup = openSetup();
		assertEquals("中", text(setup, "textSizeTV"));
		click(setup, "textSizeLL");
		assertEquals("正文字体", shadowOf(dialog()).getTitle());
		// Item 4 of the list is the largest size. The choice only takes effect once the positive
		// button is pressed, as the cancel test shows.
		shadowOf(dialog()).clickOnItem(4);
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("特大", text(setup, "textSizeTV"));
		assertEquals(52, EConsts.TEXTSIZE);
		// The stored index sits under key pos in the userInfo file; 2, the middle size, is the
		// fallback when nothing is stored.
		assertEquals(4, EPreferenceUtil.getInt("pos", 2, "userInfo", setup));
		EConsts.TEXTSIZE = 30; // as after a new start: each screen reads the stored choice
		launch(ESearchActivity.class);
		assertEquals(52, EConsts.TEXTSIZE);
		assertEquals("特大", text(openSetup(), "textSizeTV"));
	}

	@Test
	public void job43_cacheSizeShownThenClearedAfterAsking() {
		// Writes one gold row into each cached table, so the shown cache size is above zero and
		// ends in KB.
		EDataBase db = new EDataBaseImpl(RuntimeEnvironment.getApplication(), "", null, 0);
		db.openDB();
		for (String table : new String[] { "subject", "hot", "expert", "member" }) {
			ContentValues cv = new ContentValues();
			cv.put("type", "gold");
			db.insertData(table, cv);
		}
		db.closeDB();

		ESetupActivity setup = openSetup();
		assertTrue(text(setup, "cacheSizeTV"), text(setup, "cacheSizeTV").endsWith("KB"));
		click(setup, "clearCacheLL");
		assertEquals("确定要清除缓存吗？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		// Clearing resets the shown size and empties every one of those tables.
		assertEquals("0B", text(setup, "cacheSizeTV"));
		db.openDB();
		for (String table : new String[] { "subject", "hot", "expert", "member" }) {
			Cursor rows = db.fetchData(table, null, null, null, null, null, null);
			assertEquals(table, 0, rows.getCount());
			rows.close();
		}
		db.closeDB();
	}

	@Test
	public void job44_feedbackContactByQqAndAbout() {
		ESetupActivity setup = openSetup();
		click(setup, "feedbackLL");
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());

		click(setup, "contactLL");
		ESetupContactActivity contact = (ESetupContactActivity) follow();
		tap(contact, "QQ咨询客服");
		// With no app registered for that package, the tap only shows a toast. Registering a
		// launcher activity for the package lets the same tap start that app.
		assertEquals("无QQ软件，请安装", ShadowToast.getTextOfLatestToast());
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
		shadowOf(setup.getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(setup.getPackageManager()).addIntentFilterForActivity(qq, launcher);
		tap(contact, "QQ咨询客服");
		assertEquals("com.tencent.mobileqq", nextStarted().getComponent().getPackageName());

		click(setup, "aboutLL");
		ESetupAboutActivity about = (ESetupAboutActivity) follow();
		assertEquals("版本号：1.0", text(about, "about_versionName"));
	}

	@Test
	public void job45_switchAccountTellsServerStopsPushAndSignsInAnew() {
		ESetupActivity loggedOut = openSetup();
		// Signed out, the switch item skips the dialog and goes straight to sign-in.
		click(loggedOut, "changeUserLL");
		assertEquals(EUserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		Store.User zhangsan = signInRegistered("zhangsan");
		ESetupActivity setup = openSetup();
		click(setup, "changeUserLL");
		assertEquals("您确定要切换帐号吗？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The login screen is requested for a result. By the time that happens, the server has
		// dropped the push id and push is stopped on the device.
		until(() -> shadowOf(setup).peekNextStartedActivityForResult().requestCode == 12289);
		assertNull(zhangsan.pushId);
		assertTrue(JPushInterface.isPushStopped(setup));

		Intent asked = shadowOf(setup).getNextStartedActivityForResult().intent;
		// The for-result intent also sits in the ordinary started queue, so it is taken from there
		// too before signing in.
		assertSame(asked, nextStarted());
		EUserLoginActivity login = (EUserLoginActivity) start(asked);
		type(login, "acountET", "lisi");
		type(login, "passET", "123456");
		tap(login, "登录");
		until(login::isFinishing);
		// Handing the result back makes settings start home with FLAG_ACTIVITY_CLEAR_TOP, and home
		// then shows the signed-in label in tv5.
		returnTo(setup, asked, login);
		Intent home = nextStarted();
		assertEquals(EMainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("我的账户", text(start(home), "tv5"));
		// The new account registers its push id the same way the old one did.
		runServices(MyJPushService.class);
		Store.User lisi = server.store().user("10002");
		until(() -> EConsts.regId.equals(lisi.pushId) && !JPushInterface.isPushStopped(setup));
	}

	@Test
	public void job46_switchesAreStoredShownAndApplied() {
		launch(ELoginActivity.class); // each start turns automatic refresh on
		ESetupActivity setup = openSetup();
		assertEquals(R.drawable.ico_open, switchIcon(setup, "refreshIV"));
		click(setup, "refreshIV");
		assertEquals(R.drawable.ico_close, switchIcon(setup, "refreshIV"));
		assertFalse(EPreferenceUtil.getBoolean("isRefresh", true, "userInfo", setup));

		click(setup, "refreshIV1");
		assertFalse(EPreferenceUtil.getBoolean("isvoiceremind", true, "userInfo", setup));
		// With voice reminders off, vibration is the only notification default left; turning them
		// on again restores sound, vibration and lights.
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
		click(setup, "refreshIV2");
		assertFalse(EPreferenceUtil.getBoolean("issmsremind", true, "userInfo", setup));
		// Turning SMS reminders off stops push on the device altogether.
		assertTrue(JPushInterface.isPushStopped(setup));

		ESetupActivity again = openSetup();
		// A fresh settings screen reads all three off states back from the stored preferences.
		for (String id : new String[] { "refreshIV", "refreshIV1", "refreshIV2" }) {
			assertEquals(id, R.drawable.ico_close, switchIcon(again, id));
		}
		click(again, "refreshIV1");
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
				JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
		click(again, "refreshIV2");
		assertFalse(JPushInterface.isPushStopped(again));

		signIn("zhangsan", "123456");
		EConsts.EXPERTFLAG = false; // as the gold list sets it for a subscriber's row
		Intent room = new Intent(setup, EExpertActivity.class).putExtra("type", EConsts.GOLD)
				.putExtra("expertId", "10003").putExtra("title", "陈明黄金专区");
		launch(EExpertActivity.class, room);
		// Automatic refresh is still off here, so entering a subscriber's room is expected to
		// start ManualLiveService for that group id.
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		assertTrue(started.stream().anyMatch(i -> i.getComponent().getClassName().equals(ManualLiveService.class.getName())
				&& "10003".equals(i.getStringExtra("groupId"))));
	}

	@Test
	public void job47_helpPagesAndTheirDots() {
		click(launch(EMainActivity.class), "iv6");
		EHelpActivity help = (EHelpActivity) follow();
		ViewPager pager = (ViewPager) view(help, "viewPager");
		assertEquals(4, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) view(help, "bottomLL");
		// Page 0 is where the pager starts; for pages 1 to 3, only the dot at the page's index
		// shows the selected drawable.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			idle();
			for (int d = 0; d < 4; d++) {
				int res = shadowOf(((ImageView) dots.getChildAt(d)).getDrawable()).getCreatedFromResId();
				assertEquals(d == page ? R.drawable.point_selected : R.drawable.point_normal, res);
			}
		}
		click(launch(ESearchActivity.class), "rightMenuTV_help");
		assertEquals(EHelpActivity.class, follow().getClass());
	}

	@Test
	public void job5_leavingAsksAndSignedInTellsServerBeforeExit() {
		EMainActivity home = launch(EMainActivity.class);
		back(home);
		assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage());
		// Signed out, confirming only finishes the screen, and exitStatus gives null, unlike the
		// signed-in case below, where it gives 0.
		assertNull(exitStatus(() -> press(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(home.isFinishing());

		Store.User zhangsan = signInRegistered("zhangsan");
		ESearchActivity search = launch(ESearchActivity.class);
		EMainActivity home2 = launch(EMainActivity.class);
		click(search, "rightMenuTV_exit");
		assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage());
		NotificationManager nm = (NotificationManager) search.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first, so the test can check that leaving clears it.
		nm.notify(7, new Notification.Builder(search).setSmallIcon(R.drawable.ico_app).setContentText("直播").build());
		Integer status = exitStatus(() -> {
			press(DialogInterface.BUTTON_POSITIVE);
			until(() -> false); // until the app exits
		});
		// Signed in, exit comes with status 0, after the server dropped the push id, push was
		// stopped and the notification cleared; every open screen is then finishing.
		assertEquals(Integer.valueOf(0), status);
		assertNull(zhangsan.pushId);
		assertTrue(JPushInterface.isPushStopped(search));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(search.isFinishing() && home2.isFinishing());
	}

	/** Waits until the app's worker threads of that name have run what was posted to them. */
	private static void workersDone(String name) {
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l.getThread().getName().equals(name) && l.getThread().isAlive()) {
				shadowOf(l).idle();
			}
		}
		idle();
	}

	@Test
	public void rules_cancellingChangesNothing() {
		Store.User zhangsan = signInRegistered("zhangsan");
		ESetupActivity setup = openSetup();
		click(setup, "textSizeLL");
		// Picking the smallest size and then cancelling keeps the middle size shown and TEXTSIZE
		// at 30.
		shadowOf(dialog()).clickOnItem(0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("中", text(setup, "textSizeTV"));
		assertEquals(30, EConsts.TEXTSIZE);

		click(setup, "changeUserLL");
		press(DialogInterface.BUTTON_NEGATIVE);
		click(setup, "clearCacheLL");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotEquals("0B", text(setup, "cacheSizeTV"));

		ESearchActivity search = launch(ESearchActivity.class);
		click(search, "rightMenuTV_exit");
		assertNull(exitStatus(() -> press(DialogInterface.BUTTON_NEGATIVE)));
		// Runs the worker threads named xxx, so any late effect of the cancelled dialogs would
		// already show.
		workersDone("xxx");
		assertFalse(search.isFinishing() || setup.isFinishing());
		// None of the cancelled choices started a sign-in screen or any other screen.
		assertNull(nextStarted());
		assertEquals(EConsts.regId, zhangsan.pushId);
	}

	@Test
	public void rules_failedRequestKeepsUserSignedInAndTheAppOpen() {
		Store.User zhangsan = signInRegistered("zhangsan");
		EConsts.EXPERT_ADDRESS = "http://127.0.0.1:1"; // the server can't be reached
		ESetupActivity setup = openSetup();
		click(setup, "changeUserLL");
		press(DialogInterface.BUTTON_POSITIVE);
		// The request failed, so no login screen is started; switching waits on the server's
		// answer.
		workersDone("xxx");
		assertNull(nextStarted());

		ESearchActivity search = launch(ESearchActivity.class);
		click(search, "rightMenuTV_exit");
		// A failed sign-out leaves the app open, push on and the server's push id in place.
		assertNull(exitStatus(() -> {
			press(DialogInterface.BUTTON_POSITIVE);
			workersDone("xxx");
		}));
		assertFalse(search.isFinishing());
		assertFalse(JPushInterface.isPushStopped(search));
		assertEquals(EConsts.regId, zhangsan.pushId);
	}
}

/*
 * Tests the update check run when the home screen starts, the push receiver and the push service.
 * The next update answer is set with UmengUpdateAgent.setNextResponse, and a whole-process exit is
 * caught with exitStatus. The receiver is driven by broadcasts shaped like the push SDK's, and its
 * work is checked on the NotificationManager shadow and in the intents it starts. MyJPushService
 * is run with runServices, and the tests poll with until() for what it writes to the store user.
 * Some state is shared static state: EConsts.regId, EConsts.EXPERTFLAG and the JPush stopped
 * state, which links sign-in, the receiver and the service.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.service.MyJPushService;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Store;

/** Jobs 4, 48 and 49: the update check at start, the push receiver and the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * The notification defaults the service must set on the SDK's default builder once the device
	 * is registered.
	 */
	private static final int SOUND_VIBRATE_LIGHTS = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
			| Notification.DEFAULT_LIGHTS;

	private StubServer server;
	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		server = reset();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What the push SDK does when a notification about an expert arrives: shows it, then tells the app. */
	private void notificationArrives(int id, String expertId) {
		// Posts a real notification first, so the receiver has one to cancel when a newer one for
		// the same expert arrives.
		notifications.notify(id, new Notification.Builder(app).setSmallIcon(R.drawable.ico_app)
				.setContentText("专家更新").build());
		// The category and package route the broadcast to the app's receiver; the notification id
		// lets the receiver track it.
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", expertId)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id));
		idle();
	}

	private static Intent push(String action, String expertId) {
		// The receiver reads the expert id from this JSON extra; the name and head picture ride
		// along.
		return new Intent(action).addCategory("com.torralor.expert").setPackage("com.torralor.expert")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"expertid\":\"" + expertId
						+ "\",\"expertname\":\"陈明黄金专区\",\"url\":\"http://127.0.0.1/head/10003.png\"}");
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void job4_updateCheckAtStartAndTheForcedUpdateRule() {
		EMainActivity home = launch(EMainActivity.class);
		// With no update answer set, starting the home screen shows no dialog and keeps it open.
		assertNull(dialog());
		assertFalse(home.isFinishing());

		UpdateResponse update = new UpdateResponse();
		update.updateLog = "修复若干问题";
		UmengUpdateAgent.setNextResponse(update);
		launch(EMainActivity.class);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("修复若干问题"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("正在下载最新版本,请您关注通知栏的提示", ShadowToast.getTextOfLatestToast());

		UpdateResponse forced = new UpdateResponse();
		forced.updateLog = "安全更新，务必升级";
		UmengUpdateAgent.setNextResponse(forced);
		launch(EMainActivity.class);
		// For a forced update, the neutral button ends the process with status -1.
		assertEquals(Integer.valueOf(-1), exitStatus(() -> {
			dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
		}));
	}

	@Test
	public void job48_receiverStoresIdKeepsOneNotificationPerExpertAndOpensTheRoom() {
		launch(EUserLoginActivity.class); // JPush starts here and sends the registration broadcast
		assertEquals(JPushInterface.getRegistrationID(app), EConsts.regId);
		// The receiver stops push once it has stored the registration id; the service starts it
		// again.
		assertTrue(JPushInterface.isPushStopped(app));

		notificationArrives(101, "10003");
		notificationArrives(102, "10004");
		notificationArrives(103, "10003");
		// 103 is for the same expert as 101, so 101 is cancelled, while 102 for another expert
		// stays.
		assertNull(shadowOf(notifications).getNotification(101));
		assertNotNull(shadowOf(notifications).getNotification(102));
		assertNotNull(shadowOf(notifications).getNotification(103));

		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED", "10003"));
		idle();
		// Opening a notification while signed out only shows a toast and starts nothing.
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		signIn("zhangsan", "123456");
		// Discards the intent started by signing in, so follow() below sees the receiver's.
		nextStarted();
		EConsts.EXPERTFLAG = false;
		app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED", "10003"));
		idle();
		EExpertActivity room = (EExpertActivity) follow();
		assertEquals(EConsts.GOLD, room.getIntent().getStringExtra("type"));
		assertEquals("陈明黄金专区", text(room, "titleTV"));
		// A gold notification opens the room on page 2.
		assertEquals(2, ((ViewPager) view(room, "viewPager")).getCurrentItem());
	}

	@Test
	public void job49_signInRegistersDeviceAndTheOpenLiveRoomIsTold() {
		signIn("zhangsan", "123456");
		assertTrue(JPushInterface.isPushStopped(app)); // stopped by the receiver at the first id
		runServices(MyJPushService.class);
		Store.User zhangsan = server.store().user("10001");
		// Registration is done when the user's push id equals the stored id and push runs again.
		until(() -> EConsts.regId.equals(zhangsan.pushId) && !JPushInterface.isPushStopped(app));
		assertEquals(SOUND_VIBRATE_LIGHTS, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);

		EConsts.EXPERTFLAG = false; // as the gold list sets it for a subscriber's row
		Intent open = new Intent(app, EExpertActivity.class).putExtra("type", EConsts.GOLD)
				.putExtra("expertId", "10003").putExtra("title", "陈明黄金专区");
		ActivityController<EExpertActivity> room = Robolectric.buildActivity(EExpertActivity.class, open).setup();
		// -1 can never be reported, so the wait below only passes on a fresh report of 0 from this
		// run.
		zhangsan.watchingExpert = -1;
		runServices(MyJPushService.class);
		until(() -> zhangsan.watchingExpert == 0);
		((ViewPager) view(room.get(), "viewPager")).setCurrentItem(2);
		runServices(MyJPushService.class);
		// Once page 2 is shown, the run reports the watched expert 10003; before that it reports
		// 0.
		until(() -> zhangsan.watchingExpert == 10003);

		tap(room.get(), "返回");
		assertTrue(room.get().isFinishing());
		// With the room destroyed, the next run reports 0 again.
		room.pause().stop().destroy();
		runServices(MyJPushService.class);
		until(() -> zhangsan.watchingExpert == 0);
	}

	@Test
	public void rules_updateIgnoredWithoutForceKeepsTheApp() {
		UpdateResponse update = new UpdateResponse();
		update.updateLog = "修复若干问题";
		UmengUpdateAgent.setNextResponse(update);
		EMainActivity home = launch(EMainActivity.class);
		// Without a force, both the neutral and the negative button leave the process running.
		for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			assertNull(exitStatus(() -> {
				dialog().getButton(button).performClick();
				idle();
			}));
		}
		assertFalse(home.isFinishing());
	}

	@Test
	public void rules_pushServiceIgnoresLoggedOutAndReportsNoNetwork() {
		launch(EUserLoginActivity.class);
		// Nobody is signed in, so the run must leave every user's push id unset.
		MyJPushService.goConnection(launch(EMainActivity.class));
		runServices(MyJPushService.class);
		idle();
		assertTrue(server.store().users.stream().allMatch(u -> u.pushId == null));

		signIn("zhangsan", "123456");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Marks both mobile and Wi-Fi as disconnected, so the service sees no network at all.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		runServices(MyJPushService.class);
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store().user("10001").pushId);
	}

	/** True once the push service's worker sleeps in its wait for a registration id. */
	private static boolean serviceWaitsForAnId() {
		// Looks for the thread named MyJPushService that is sleeping inside
		// RegisterThread.process.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if (t.getKey().getName().equals("MyJPushService") && stack.length > 0
					&& stack[0].getMethodName().startsWith("sleep") && Arrays.stream(stack).anyMatch(
							f -> f.getClassName().endsWith("$RegisterThread") && f.getMethodName().equals("process"))) {
				return true;
			}
		}
		return false;
	}

	/** The service's clock is the test's here, so its minute's wait for an id passes at once. */
	@Test
	@Config(instrumentedPackages = "com.torralor.expert.service")
	public void rules_noRegistrationIdInAMinuteShowsThePushFailure() {
		signIn("zhangsan", "123456");
		EConsts.regId = null; // JPush gave no id
		runServices(MyJPushService.class);
		until(PushJobsTest::serviceWaitsForAnId); // its minute counts from when its worker gets there
		// 61 seconds is past the minute the worker waits for an id.
		pass(Duration.ofSeconds(61));
		// The failure is posted as notification 10000; no push id is stored and push stays
		// stopped.
		until(() -> shadowOf(notifications).getNotification(10000) != null);
		assertEquals("网络不给力，服务端推送失败",
				shadowOf(shadowOf(notifications).getNotification(10000)).getContentText());
		assertNull(server.store().user("10001").pushId);
		assertTrue(JPushInterface.isPushStopped(app)); // the reminder settings were not applied
	}
}

/*
 * Checks each sign-in route and the right side menu that asks for it. Password sign-in goes
 * through the login screen's fields and button, and alert dialogs catch blank fields before any
 * request is sent. QQ and Sina Weibo sign-in are expected to link the outside id to an existing
 * account on the server. Network failures point PASSPORT_ADDRESS at a local port that is either
 * closed or listening without answering. In both cases the app must stay on the login screen with
 * no user stored.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.torralor.expert.activity.EAccountDetailActivity;
import com.torralor.expert.activity.EChargeActivity;
import com.torralor.expert.activity.EHelpActivity;
import com.torralor.expert.activity.EHistoryBuyActivity;
import com.torralor.expert.activity.EMessageActivity;
import com.torralor.expert.activity.EMyBuyActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.ESetupActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.util.EConsts;
import com.weibo.sdk.android.api.AccountAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StubServer;

/** Jobs 6-9 and 36: sign-in, the right side menu and the account details. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = reset();
	}

	@Test
	public void job7_signInWithPasswordReturnsToTheAskingScreen() {
		ESearchActivity search = launch(ESearchActivity.class);
		view(search, "rightMenuIV_headPic").performClick();
		// The head picture starts sign-in for a result; the test starts that intent itself and
		// later hands the result back with returnTo.
		Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
		EUserLoginActivity login = (EUserLoginActivity) start(asked);

		tap(login, "登录");
		assertEquals("帐号不能为空", dialogMessage());
		type(login, "acountET", "zhangsan");
		tap(login, "登录");
		// The account is checked before the password, so each tap reports only the first blank
		// field.
		assertEquals("密码2不能为空", dialogMessage());
		type(login, "passET", "wrong");
		tap(login, "登录");
		until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password only shows a toast, and no user info is kept.
		assertNull(EConsts.USERINFO);

		type(login, "passET", "123456");
		// Turns remember-password on for this sign-in, so the next login screen comes up filled
		// in.
		click(login, "rememberPassIV");
		tap(login, "登录");
		until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Returning RESULT_OK leaves the asking screen's menu showing the user's name and balance.
		returnTo(search, asked, login);
		assertEquals("zhangsan", text(search, "rightMenuTV_userName"));
		assertEquals("1000", text(search, "rightMenuTV_userMoney"));
		assertNotNull(EConsts.USERINFO.getData().getBm());

		EUserLoginActivity again = launch(EUserLoginActivity.class);
		assertEquals("zhangsan", text(again, "acountET"));
		assertEquals("123456", text(again, "passET"));
		// Turning remember off and signing in again clears the stored password, so a later login
		// screen shows an empty password field.
		click(again, "rememberPassIV");
		tap(again, "登录");
		until(again::isFinishing);
		assertEquals("", text(launch(EUserLoginActivity.class), "passET"));
	}

	@Test
	public void signInWithoutAnAnswerShowsTheNetworkError() throws Exception {
		// Closing the socket leaves its port unused, so every sign-in request is refused at once.
		try (ServerSocket closed = new ServerSocket(0)) {
			EConsts.PASSPORT_ADDRESS = "http://127.0.0.1:" + closed.getLocalPort();
		}
		EUserLoginActivity login = launch(EUserLoginActivity.class);
		type(login, "acountET", "zhangsan");
		type(login, "passET", "123456");
		tap(login, "登录");
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(EConsts.USERINFO);
		assertFalse(login.isFinishing());

		// All three failures show the same text, so only the shown-toast count proves that each
		// route raised its own toast.
		int shown = ShadowToast.shownToastCount();
		tap(login, "QQ");
		// QQ sign-in opens its auth screen first; starting that screen lets the flow reach the
		// failing request.
		start(nextStarted());
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		tap(login, "新浪微博");
		until(() -> ShadowToast.shownToastCount() > shown + 1);
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(EConsts.USERINFO);
		assertFalse(login.isFinishing());
	}

	@Test
	public void backWhileSigningInClosesTheProgress() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request, never answers
			EConsts.PASSPORT_ADDRESS = "http://127.0.0.1:" + silent.getLocalPort();
			EUserLoginActivity login = launch(EUserLoginActivity.class);
			type(login, "acountET", "zhangsan");
			type(login, "passET", "123456");
			tap(login, "登录");
			Dialog progress = dialog(login);
			assertTrue(progress instanceof ProgressDialog);
			// A full back press, key down then key up, reaches the progress dialog while the
			// request hangs, and it must close the dialog.
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle();
			assertFalse(progress.isShowing());
		}
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void job8_signInWithSinaWeiboLinksAnAccount() {
		EUserLoginActivity login = launch(EUserLoginActivity.class);
		tap(login, "新浪微博");
		until(login::isFinishing);
		assertEquals("lisi", EConsts.USERINFO.getData().getUsername());
		// The server links the Weibo uid, under a sina: prefix, to account 10002, which is the
		// account now signed in.
		assertEquals(Integer.valueOf(10002), server.store().oauthLinks.get("sina:" + AccountAPI.UID));
	}

	@Test
	public void job9_signInWithQQLinksAnAccount() {
		EUserLoginActivity login = launch(EUserLoginActivity.class);
		tap(login, "QQ");
		Intent auth = nextStarted();
		assertEquals(TAuthView.class.getName(), auth.getComponent().getClassName());
		start(auth);
		until(login::isFinishing);
		assertEquals("lisi", EConsts.USERINFO.getData().getUsername());
		// The same holds for QQ: the openid, prefixed qq:, maps to account 10002.
		assertEquals(Integer.valueOf(10002), server.store().oauthLinks.get("qq:" + TencentOpenAPI.OPENID));
	}

	@Test
	public void job6_rightMenuOpensClosesAndAsksForSignIn() {
		EVIPActivity vip = launch(EVIPActivity.class, new Intent().putExtra("type", EConsts.VIP).putExtra("title", "VIP圈子"));
		BidirSlidingLayout menu = (BidirSlidingLayout) view(vip, "bidir_sliding_layout");
		click(vip, "userinfoIV");
		assertTrue(menu.isRightLayoutVisible());
		assertEquals("登录", text(vip, "rightMenuTV_userName"));
		// A rightward drag from x 10 to x 200 closes the open right menu.
		vip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		vip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
		assertFalse(menu.isRightLayoutVisible());

		ESearchActivity search = launch(ESearchActivity.class);
		// Signed out, each members-only item sends the user to sign-in instead of its own screen.
		for (String item : new String[] { "rightMenuTV_subscribe", "rightMenuTV_message", "rightMenuTV_history", "rightMenuTV_account" }) {
			click(search, item);
			assertEquals(EUserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		signIn("chenming", "123456");
		search = launch(ESearchActivity.class);
		click(search, "userinfoIV");
		assertEquals("chenming", text(search, "rightMenuTV_userName"));
		assertEquals("5000", text(search, "rightMenuTV_userMoney"));
		// The message count shows as zero in brackets.
		assertEquals("(0)", text(search, "rightMenuTV_mCount"));
		assertNotNull(((ImageView) view(search, "rightMenuIV_headPic")).getDrawable());
		assertOpens(search, "rightMenuTV_subscribe", EMyBuyActivity.class);
		assertOpens(search, "rightMenuTV_message", EMessageActivity.class);
		assertOpens(search, "rightMenuTV_history", EHistoryBuyActivity.class);
		assertOpens(search, "rightMenuTV_account", EAccountDetailActivity.class);
		assertOpens(search, "rightMenuTV_money", EChargeActivity.class);
		assertOpens(search, "rightMenuTV_search", ESearchActivity.class);
		assertOpens(search, "rightMenuTV_help", EHelpActivity.class);
		assertOpens(search, "rightMenuTV_setup", ESetupActivity.class);
		// The collapse row closes the menu on this screen too.
		tap(search, "收起菜单");
		assertFalse(((BidirSlidingLayout) view(search, "bidir_sliding_layout")).isRightLayoutVisible());
	}

	private static void assertOpens(Activity from, String item, Class<?> screen) {
		click(from, item);
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void job36_accountDetailsShowTheBaseInfo() {
		signIn("lintao", "123456");
		EAccountDetailActivity account = launch(EAccountDetailActivity.class);
		// Waits on the recharge total because the details arrive from the server after launch; the
		// other fields are checked once it shows.
		until(() -> text(account, "rechargeTV").equals("800元"));
		assertEquals("lintao", text(account, "userNameTV"));
		assertEquals("800金币", text(account, "curGoldTV"));
		assertEquals("30朵", text(account, "userCurFlowerTV"));
		assertEquals("13800000004", text(account, "mobileTV"));
		// The flags are judged by which drawable their backgrounds came from: a phone number is
		// set, a mail address is not.
		assertEquals(R.drawable.ico_mobile_yes, background(account, "mobileFlagIV"));
		assertEquals(R.drawable.ico_mail_no, background(account, "mailFlagIV"));
	}

	private static int background(Activity a, String id) {
		return shadowOf(view(a, id).getBackground()).getCreatedFromResId();
	}
}

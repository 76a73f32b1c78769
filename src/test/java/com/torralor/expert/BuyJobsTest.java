/*
 * Exercises the expert profile, purchase and top-up screens under Robolectric, and calls the
 * purchase and payment client methods directly against the server's store. Screens are launched
 * with the extras the lists give, through profile. They are driven by taps and spinner picks, then
 * checked against the shown text and against the store's users, subscriptions and pay records. The
 * static buy helper repeats the screen's purchase call so the server's result codes can be checked
 * without the form. The refusal helper opens the buy screen and returns the tip it shows. Store
 * fields such as minMonth, actor and money are changed mid-test to steer the server's answers.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torralor.expert.activity.EAccountDetailActivity;
import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.activity.EChargeActivity;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import stubserver.Buying;
import stubserver.Store;
import stubserver.StubServer;

/** Jobs 16-18: the expert's profile, buying a subscription and top-up; the purchase rule. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = reset();
	}

	/** What the lists give the profile (AllBaseAdapter, HotBaseAdapter when signed out). */
	private static Intent profile(String type, String groupId) {
		// Only type and groupId are set; callers add headPic where the list would pass it.
		return new Intent().putExtra("type", type).putExtra("groupId", groupId);
	}

	@Test
	public void job16_profileShowsTheExpertAndLeadsToBuying() {
		Store.Expert chen = server.store().expert(10003);
		// A long intro makes the profile fold it to 47 characters plus an ellipsis, so the more
		// and collapse toggle can be checked.
		chen.intro = "十年黄金分析经验，专注短线操作。每日早盘前发布金价走势分析，盘中提示关键支撑与压力位，收盘后复盘总结当日得失。";
		EExpertDetailActivity detail = launch(EExpertDetailActivity.class, profile(EConsts.GOLD, "10003"));
		until(() -> text(detail, "nickNameTV").equals("陈明"));
		assertEquals("100金币/月", text(detail, "moneyTV"));
		assertTrue(view(detail, "liveLL").isShown());
		assertFalse(view(detail, "groupNameTV").isShown());
		assertNotNull(((ImageView) view(detail, "headPicIV")).getDrawable());
		assertEquals(chen.intro.substring(0, 47) + "...", text(detail, "introduceTV"));
		tap(detail, "更多>>");
		assertEquals(chen.intro, text(detail, "introduceTV"));
		tap(detail, "缩起>>");
		assertEquals(chen.intro.substring(0, 47) + "...", text(detail, "introduceTV"));
		String shown = String.join("|", texts(detail));
		// The joined texts check that both articles appear newest first, each followed by its
		// short time.
		assertTrue(shown, shown.contains("下周操作建议|05-21 15:00|今日金价走势分析|05-20 09:30"));

		tap(detail, "今日金价走势分析");
		// Signed out, tapping an article or subscribe leads to the login screen.
		assertEquals(EUserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(detail, "订阅");
		Intent asked = nextStarted();
		EUserLoginActivity login = (EUserLoginActivity) start(asked);
		type(login, "acountET", "lisi");
		type(login, "passET", "123456");
		tap(login, "登录");
		until(login::isFinishing);
		// Handing the login result back refreshes the profile for a user who has not subscribed,
		// so the article tap now asks to subscribe instead.
		returnTo(detail, asked, login);

		tap(detail, "今日金价走势分析");
		assertEquals("请先订阅", ShadowToast.getTextOfLatestToast());
		tap(detail, "订阅");
		Intent buy = nextStarted();
		assertEquals(EBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("10003", buy.getStringExtra("groupId"));
		assertEquals(EConsts.GOLD, buy.getStringExtra("type"));
		// The buy intent carries the group, the type, and the head picture address built from the
		// group id.
		assertEquals(EConsts.EXPERT_ADDRESS + "/head/10003.png", buy.getStringExtra("headPic"));
	}

	@Test
	public void job17_subscribeToAGoldExpertAndAVipCircleThenEnterTheirRooms() throws Exception {
		signIn("zhangsan", "123456");
		// gold: from the hot list's buy button (HotBaseAdapter, signed in)
		EBuyActivity gold = launch(EBuyActivity.class, profile(EConsts.GOLD, "10004")
				.putExtra("headPic", EConsts.EXPERT_ADDRESS + "/head/10004.png"));
		until(() -> text(gold, "nickNameTV").equals("林涛"));
		assertEquals("50金币/月", text(gold, "moneyTV"));
		assertEquals("1000", text(gold, "userGoldTV"));
		assertEquals("最小购买月份数为1个月", text(gold, "minMonthTV"));
		assertEquals(7, ((Spinner) view(gold, "buyTimeSP")).getCount());
		assertTrue(texts(gold).containsAll(Arrays.asList("1个月(含)至6个月(含)", "享10.0折优惠")));
		tap(gold, "《购买说明》");
		assertTrue(texts(gold).contains(EUtil.getStringByAssets(gold.getAssets().open("buyExplain.txt")).trim()));
		tap(gold, "我知道了");
		tap(gold, "我要购买");
		// Buying is checked in order: a month must be chosen, then the terms accepted, and only
		// then does the confirmation appear.
		assertEquals("请选择购买时间", ShadowToast.getTextOfLatestToast());
		pick(gold, "2");
		// At 50 coins a month, two months cost 100 with nothing off, leaving 1000 - 100 = 900.
		assertEquals("本次需消费100个金币。\n已优惠0个金币，消费后账户余额900个金币", text(gold, "consumeTV"));
		// Each click toggles the agreement box: after one click buying is refused, and after the
		// second it goes ahead.
		described(gold, "同意").performClick();
		tap(gold, "我要购买");
		assertEquals("请先阅读购买说明", ShadowToast.getTextOfLatestToast());
		described(gold, "同意").performClick();
		tap(gold, "我要购买");
		assertEquals("是否确认购买?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(gold, "确定");
		until(() -> texts(gold).contains("购买成功!"));
		assertEquals("900", text(gold, "userGoldTV"));
		// The new balance must reach the app's cached user info and the store, along with a new
		// subscription.
		assertEquals("900", EConsts.USERINFO.getData().getMoney());
		assertEquals(900, server.store().user(10001).money);
		assertTrue(server.store().isBuy(10001, "gold", 10004));
		tap(gold, "进入专家");
		assertRoom(nextStarted(), EConsts.GOLD, "10004", "林涛", 0);

		// VIP: through the circle's profile
		EExpertDetailActivity detail = launch(EExpertDetailActivity.class, profile(EConsts.VIP, "1"));
		until(() -> text(detail, "groupNameTV").equals("陈明VIP圈"));
		assertTrue(texts(detail).contains("VIP内参：本周重点"));
		tap(detail, "订阅");
		EBuyActivity vip = (EBuyActivity) follow();
		until(() -> text(vip, "userGoldTV").equals("900"));
		assertTrue(texts(vip).containsAll(Arrays.asList("3个月(含)至12个月(含)", "享9.0折优惠")));
		pick(vip, "6");
		// The circle's price works out to 200 a month: 6 × 200 × 0.9 = 1080, which is above 900,
		// so the top-up prompt shows; 3 months cost 600 × 0.9 = 540, saving 60 and leaving 360.
		assertEquals("本次需消费1080个金币。\n余额不足，请充值", text(vip, "consumeTV"));
		tap(vip, "我要充值");
		assertEquals(EChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
		pick(vip, "3");
		assertEquals("本次需消费540个金币。\n已优惠60个金币，消费后账户余额360个金币", text(vip, "consumeTV"));
		// Turns auto-renewal on; the stored subscription and the room intent must both carry
		// isAuto 1.
		described(vip, "自动续约").performClick();
		tap(vip, "确定");
		tap(vip, "我要购买");
		tap(vip, "确定");
		until(() -> texts(vip).contains("购买成功!"));
		Store.Subscription sub = server.store().subscription(10001, "vip", 1);
		assertEquals(1, sub.isAuto);
		// Only the date part is compared, three months from now, so the time of day does not
		// matter.
		assertEquals(LocalDateTime.now().plusMonths(3).format(Store.TIME).substring(0, 10), sub.expireTime.substring(0, 10));
		assertEquals(360, server.store().user(10001).money);
		tap(vip, "进入专家");
		assertRoom(nextStarted(), EConsts.VIP, "1", "陈明", 1);
		// Entering a bought VIP room leaves EXPERTFLAG false.
		assertFalse(EConsts.EXPERTFLAG);
	}

	private static void assertRoom(Intent room, String type, String expertId, String title, int isAuto) {
		assertEquals(EExpertActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(type, room.getStringExtra("type"));
		assertEquals(expertId, room.getStringExtra("expertId"));
		assertEquals(title, room.getStringExtra("title"));
		// A missing extra reads as -1, so it fails both the 0 and the 1 case.
		assertEquals(isAuto, room.getIntExtra("isAuto", -1));
	}

	/** Chooses a month count in the spinner, as the drop-down does. */
	private static void pick(Activity a, String month) {
		Spinner months = (Spinner) view(a, "buyTimeSP");
		// Every entry equal to the text is selected, so the last match wins; with no match the
		// selection stays as it was, and idle lets the screen react before the caller reads it.
		for (int i = 0; i < months.getCount(); i++) {
			if (month.equals(months.getItemAtPosition(i))) {
				months.setSelection(i);
			}
		}
		idle();
	}

	/** The shown view described so (the check boxes have a description, no id). */
	private static View described(Activity a, String description) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches by content description and keeps only shown image views, so hidden views with
		// the same description are passed over.
		a.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View v : found) {
			if (v.isShown() && v instanceof ImageView) {
				return v;
			}
		}
		throw new AssertionError("nothing described " + description);
	}

	@Test
	public void job18_topUpBindsTheMobileAndIsShownUnpaid() {
		signIn("lisi", "123456");
		EAccountDetailActivity account = launch(EAccountDetailActivity.class);
		tap(account, "充值");
		EChargeActivity charge = (EChargeActivity) follow();
		assertEquals("当前余额：300金币", text(charge, "curMoneyTV"));
		tap(charge, "下一步");
		// Next is refused until an amount is chosen.
		assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());
		tap(charge, "20元");
		tap(charge, "下一步");
		// A user without a bound mobile must bind one before paying.
		assertTrue(texts(charge).contains("充值前请先绑定手机号码"));
		tap(charge, "确定");
		until(() -> texts(charge).contains("验证码已发送至13900000002"));
		// The verify dialog is kept so the right code can be typed into it after the wrong one is
		// rejected.
		Dialog verify = ShadowDialog.getLatestDialog();
		type(charge, "verifyNumET", "000000");
		tap(charge, "确定");
		until(() -> texts(charge).contains("手机验证失败，请检查验证码后重试"));
		tap(charge, "确定");
		Store.User lisi = server.store().user(10002);
		((EditText) verify.findViewById(R.id.verifyNumET)).setText(lisi.verifyCode);
		verify.findViewById(R.id.confirmBtn).performClick();
		until(() -> texts(charge).contains("手机验证成功"));
		tap(charge, "确定");
		assertEquals("13900000002", lisi.mobile);
		assertEquals("充值金额：20元", text(charge, "moneyTV"));
		tap(charge, "确认充值");
		until(() -> view(charge, "stepLL3").isShown());
		// The order is stored unpaid, the balance stays at 300, and the tip lists the order
		// number, the amount and the unchanged balance.
		Store.PayRecord record = server.store().payRecords.get(0);
		assertEquals(20, record.money);
		assertFalse(record.paid);
		assertEquals("充值单号：" + record.orderNo + "\n充值金额：20元\n支付未完成，余额未变\n当前余额：300金币",
				text(charge, "tipTV"));
		assertEquals(300, lisi.money);
	}

	/** The app's client call of the purchase (G30/V29), as EBuyActivity makes it. */
	private static String buy(String type, int userId, int groupId, int month) {
		// Builds the same map the screen sends, with auto-renewal off and actor 1, and returns the
		// server's result code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", String.valueOf(groupId));
		map.put("userId", String.valueOf(userId));
		map.put("month", String.valueOf(month));
		map.put("autoRenewals", "0");
		map.put("actor", "1");
		return new EParseDataImpl().buyExpert(type, map);
	}

	@Test
	public void purchaseRuleRefusesWhatTheFormDoesNotAllowAndExtendsRenewals() {
		Store s = server.store();
		// Months 7 and 0 fall outside this expert's 1 to 6 range and give 1002; buying one's own
		// expert or circle gives 1003; circle 9 gives 1004; an expert with actor 2 gives 1005.
		assertEquals("1002", buy(EConsts.GOLD, 10001, 10004, 7));
		assertEquals("1002", buy(EConsts.GOLD, 10001, 10004, 0));
		assertEquals("1003", buy(EConsts.GOLD, 10003, 10003, 1));
		assertEquals("1003", buy(EConsts.VIP, 10003, 1, 1));
		assertEquals("1001", buy(EConsts.VIP, 10002, 1, 2));
		assertEquals("1004", buy(EConsts.VIP, 10001, 9, 1));
		s.expert(10004).actor = 2;
		assertEquals("1005", buy(EConsts.GOLD, 10001, 10004, 1));
		// None of the refused calls moved any balance or added to the two existing subscriptions.
		assertEquals(1000, s.user(10001).money);
		assertEquals(300, s.user(10002).money);
		assertEquals(5000, s.user(10003).money);
		assertEquals(2, s.subscriptions.size());

		// The existing gold subscription is extended one month from its stored expiry, not from
		// now, while the new VIP 2 subscription runs one month from now.
		assertEquals("1000", buy(EConsts.GOLD, 10001, 10003, 1));
		assertEquals("2100-01-31 23:59:59", s.subscription(10001, "gold", 10003).expireTime);
		assertEquals("1000", buy(EConsts.VIP, 10001, 2, 1));
		assertEquals(LocalDateTime.now().plusMonths(1).format(Store.TIME).substring(0, 10),
				s.subscription(10001, "vip", 2).expireTime.substring(0, 10));
		// The balance falls by 100 and 120, the two one-month prices, and consumeGold rises by 220
		// from 200.
		assertEquals(1000 - 100 - 120, s.user(10001).money);
		assertEquals(200 + 220, s.user(10001).consumeGold);
	}

	@Test
	public void buyScreenRefusesOwnGroupsClosedGroupsShortMonthsAndShowsServerRefusals() {
		signIn("chenming", "123456");
		// Each refusal tip shows before any purchase: buying one's own group, a circle whose actor
		// is 2, and an expert whose minimum of 7 months exceeds what can be bought.
		assertEquals("请不要自己购买自己", refusal(EConsts.GOLD, "10003"));
		signIn("zhangsan", "123456");
		server.store().circle(2).actor = 2;
		assertEquals("该对象已设置禁止订阅或您已免费订阅过，请选择其他订阅对象！", refusal(EConsts.VIP, "2"));
		server.store().expert(10004).minMonth = 7;
		assertEquals("可购买月份数不足，请订阅其他内容。", refusal(EConsts.GOLD, "10004"));

		EBuyActivity buy = launch(EBuyActivity.class, profile(EConsts.VIP, "1"));
		until(() -> text(buy, "userGoldTV").equals("1000"));
		// The balance is lowered after the screen has loaded with 1000, so the form allows the
		// purchase and only the server refuses; nothing is stored or charged.
		server.store().user(10001).money = 100;
		pick(buy, "1");
		tap(buy, "我要购买");
		tap(buy, "确定");
		until(() -> texts(buy).contains("购买失败（错误码：1001）"));
		assertNull(server.store().subscription(10001, "vip", 1));
		assertEquals(100, server.store().user(10001).money);
	}

	/** Opens the buy screen, returns the tip it shows and checks that confirming it closes. */
	private static String refusal(String type, String groupId) {
		EBuyActivity buy = launch(EBuyActivity.class, profile(type, groupId));
		// Waits for a shown alert that is no ProgressDialog, because a ProgressDialog is an
		// AlertDialog too and may be the latest one while loading.
		until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String tip = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		tap(buy, "确定");
		assertTrue(buy.isFinishing());
		return tip;
	}

	@Test
	public void profileOfAnUnknownExpertClosesAndTopUpIsPaidOnlyByATest() {
		EExpertDetailActivity detail = launch(EExpertDetailActivity.class, profile(EConsts.GOLD, "99"));
		// An unknown expert id makes the profile toast and finish itself.
		until(detail::isFinishing);
		assertEquals("专家异常", ShadowToast.getTextOfLatestToast());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", "10002");
		map.put("money", "50");
		// Creates a 50-coin order through the client; the update call answers 0 but leaves the
		// balance at 300, and only Buying.markPaid credits it, bringing money and rechargeMoney to
		// 350.
		String orderNo = new EParseDataImpl().parseMaddPayRecord(map).getResult();
		map.put("orderNo", orderNo);
		assertEquals("0", new EParseDataImpl().parseMupdPayRecord(map).getResult());
		assertEquals(300, server.store().user(10002).money);
		assertTrue(Buying.markPaid(server.store(), orderNo));
		assertEquals(350, server.store().user(10002).money);
		assertEquals(350, server.store().user(10002).rechargeMoney);
	}
}

/*
 * Tests the expert room's flower dialog, paid questions, the Q&A tab for a subscriber and for the
 * owner, the auto-renewal toggle, and the quiz services the room starts and stops. Rooms are
 * opened as a user would open them: from a home tile through the area's own page. Each test then
 * drives dialogs, rows and buttons, and checks the store fields the server changed. The seed gives
 * the subscriber a balance of 1000 and the owner 120 flowers, which the balance checks rely on.
 * runService runs a quiz service once with the intent the room used and reads the flag it
 * broadcasts. A probe receiver catches that broadcast.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.activity.EChargeActivity;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.service.QuizExpertService;
import com.torralor.expert.service.QuizMemberService;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Jobs 24-28 and 51: the expert room's flowers, paid questions, Q&A, auto-renewal and quiz services. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

	private StubServer server;
	private Store store;

	@Before
	public void setUp() {
		server = reset();
		store = server.store();
	}

	@Test
	public void job24_sendFlowersFromTheSubscribersPanel() {
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		tap(room, "送鲜花");
		Dialog flower = ShadowAlertDialog.getLatestAlertDialog();
		// The panel shows the owner, the balance of 1000 and a top-up link; the question area is
		// hidden for a plain gift.
		assertTrue(texts(room).containsAll(List.of("陈明", "1000", "充值")));
		assertGone(flower, "quizContentLL");

		// An empty count and a count of 0 give the same toast.
		type(room, "flowerNumET", "");
		tap(room, "确定");
		assertEquals("请输入鲜花数量并且要大于0", ShadowToast.getTextOfLatestToast());
		type(room, "flowerNumET", "0");
		tap(room, "确定");
		assertEquals("请输入鲜花数量并且要大于0", ShadowToast.getTextOfLatestToast());
		// 1001 is more than the balance of 1000, so the panel swaps its confirm for a shortage
		// warning.
		type(room, "flowerNumET", "1001");
		assertTrue(texts(room).contains("金币余额不足，请先充值"));
		tap(room, "余额不足");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		type(room, "flowerNumET", "30");
		tap(room, "确定");
		assertEquals("确认赠送吗？", confirm());
		toast("赠送鲜花成功");
		assertFalse(flower.isShowing());
		// 1000 - 30 leaves 970, and the owner's 120 + 30 makes 150. The cached user info is
		// updated to match.
		assertEquals(970, store.userByName("zhangsan").money);
		assertEquals(150, store.userByName("chenming").curFlower);
		assertEquals("970", EConsts.USERINFO.getData().getMoney());
		tap(room, "送鲜花");
		tap(room, "充值");
		assertEquals(EChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void job25_askAQuestionPaidWithFlowers() {
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		click(room, "ll4");
		toast("您无提任何问题");
		click(room, "quizIV");
		// The question dialog starts with a count of 100 flowers.
		assertEquals("100", text(ShadowAlertDialog.getLatestAlertDialog(), "flowerNumET"));

		tap(room, "确定");
		assertEquals("请输入您要提问的内容", ShadowToast.getTextOfLatestToast());
		type(room, "quizContentET", "短线止损设在哪里？");
		type(room, "flowerNumET", "0");
		tap(room, "确定");
		assertEquals("请输入鲜花数量并且要大于0", ShadowToast.getTextOfLatestToast());
		type(room, "flowerNumET", "2000");
		tap(room, "余额不足");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		type(room, "flowerNumET", "100");
		tap(room, "确定");
		assertEquals("确认赠送吗？", confirm());
		toast("提问成功");
		until(() -> rowWith(room, "短线止损设在哪里？") != null);
		assertTrue(texts(rowWith(room, "短线止损设在哪里？")).containsAll(List.of("张三", "100")));
		Store.Question q = store.questions.get(0);
		assertEquals(10001, q.userId);
		assertEquals(100, q.flowerNum);
		// 1000 - 100 leaves 900 and the owner's 120 + 100 makes 220, while the cached balance
		// still reads 1000.
		assertEquals(900, store.userByName("zhangsan").money);
		assertEquals(220, store.userByName("chenming").curFlower);
		assertEquals("1000", EConsts.USERINFO.getData().getMoney());
	}

	@Test
	public void job25_askingAfterLoadingMoreKeepsEveryQuestionShown() {
		// Twelve questions make more than one page of the list.
		for (int i = 1; i <= 12; i++) {
			question(EConsts.GOLD, 10003, "问题" + i, 1);
		}
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		click(room, "ll4");
		ListView list = quizList(room);
		// The first page shows 10 rows plus the footer, which is 11. Tapping the footer adds the
		// last 2, which makes 13.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		list.getAdapter().getView(10, null, list).performClick();
		until(() -> list.getAdapter().getCount() == 13);

		click(room, "quizIV");
		type(room, "quizContentET", "第十三问");
		tap(room, "确定");
		confirm();
		toast("提问成功");
		until(() -> rowWith(room, "第十三问") != null);
		// The new question joins the 12 already shown: 12 rows plus the footer plus the new one
		// makes 14.
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void job26_subscribersQandATabAndNewAnswerTip() {
		Store.Question q = question(EConsts.GOLD, 10003, "金价还会涨吗？", 50);
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		click(room, "ll4");
		until(() -> rowWith(room, "金价还会涨吗？") != null);
		assertGone(rowWith(room, "金价还会涨吗？"), "answerLL");

		q.answer = "中线看涨。";
		q.replyTime = Store.now();
		q.questionReplyId = 1;
		// With a new answer, the member service broadcasts flag 1000 and the room shows its tip.
		assertEquals(1000, runService(QuizMemberService.class, EConsts.quizMember));
		assertEquals(View.VISIBLE, view(room, "tipIV").getVisibility());

		pullDown(quizList(room));
		assertEquals(View.GONE, view(room, "tipIV").getVisibility());
		until(() -> texts(rowWith(room, "金价还会涨吗？")).containsAll(List.of("陈明", "中线看涨。")));
		// After the pull refresh, a rerun reports 0 and the tip stays hidden.
		assertEquals(0, runService(QuizMemberService.class, EConsts.quizMember));
		assertEquals(View.GONE, view(room, "tipIV").getVisibility());
	}

	@Test
	public void job27_ownersQandATab() {
		subscribe("zhangsan", EConsts.VIP, 1);
		signIn("chenming", "123456");
		EExpertActivity room = openRoom("iv1", "陈明VIP圈");
		click(room, "ll4");
		toast("没有用户提问题");

		Store.Question asked = question(EConsts.VIP, 1, "非农前要减仓吗？", 30);
		Store.Question later = question(EConsts.VIP, 1, "内参何时更新？", 10);
		// A later ask time than the first question makes this one the newest, so publishTime takes
		// its time after the refresh.
		later.askTime = "2099-01-01 00:00:00";
		assertEquals(1000, runService(QuizExpertService.class, EConsts.quizExpert));
		assertEquals(View.VISIBLE, view(room, "tipIV").getVisibility());
		pullDown(quizList(room));
		assertEquals(View.GONE, view(room, "tipIV").getVisibility());
		until(() -> rowWith(room, "非农前要减仓吗？") != null);
		assertEquals(later.askTime, EConsts.publishTime);

		View row = rowWith(room, "非农前要减仓吗？");
		tapIn(row, "回复");
		tapIn(row, "提交");
		assertEquals("请输入要回复的内容", ShadowToast.getTextOfLatestToast());
		((EditText) in(row, "contentET")).setText("建议减半仓。");
		// Tapping both icons stores the answer as public and shown, read back as 1 below.
		in(row, "publicIV").performClick();
		in(row, "visibleIV").performClick();
		tapIn(row, "提交");
		assertEquals("是否提交?", confirm());
		toast("回复成功");
		assertEquals("建议减半仓。", asked.answer);
		assertEquals(1, asked.isPublic);
		assertEquals(1, asked.isShow);

		until(() -> texts(rowWith(room, "非农前要减仓吗？")).contains("编辑"));
		View answered = rowWith(room, "非农前要减仓吗？");
		tapIn(answered, "编辑");
		EditText edit = (EditText) in(answered, "contentET");
		assertEquals("建议减半仓。", edit.getText().toString());
		edit.setText("建议减至三成仓。");
		tapIn(answered, "提交");
		confirm();
		toast("修改成功");
		assertEquals("建议减至三成仓。", asked.answer);

		tapIn(rowWith(room, "内参何时更新？"), "删除");
		assertEquals("是否删除该问题?", confirm());
		toast("删除成功");
		assertFalse(store.questions.contains(later));
		until(() -> rowWith(room, "内参何时更新？") == null);
	}

	@Test
	public void job28_autoRenewalOnAndOffAndRenew() {
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		Store.Subscription sub = store.subscription(10001, EConsts.GOLD, 10003);
		// The toggle's state is read from the resource its background was made from.
		assertEquals(R.drawable.btn_uncheck, background(room, "autoExtendIV"));
		click(room, "autoExtendIV");
		toast("你设置了自动续费");
		assertEquals(1, sub.isAuto);
		assertEquals(R.drawable.btn_check, background(room, "autoExtendIV"));

		// Reopening the room must show the saved setting, read again from the server.
		room = openRoom("iv3", "陈明黄金专区");
		assertEquals(R.drawable.btn_check, background(room, "autoExtendIV"));
		click(room, "autoExtendIV");
		toast("你取消了自动续费");
		assertEquals(0, sub.isAuto);
		assertEquals(R.drawable.btn_uncheck, background(room, "autoExtendIV"));

		tap(room, "续订");
		Intent buy = nextStarted();
		assertEquals(EBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(EConsts.GOLD, buy.getStringExtra("type"));
		assertEquals("10003", buy.getStringExtra("groupId"));
		assertTrue(buy.getStringExtra("headPic").endsWith("/head/10003.png"));
	}

	@Test
	public void job51_quizServicesStartAndStopWithTheRoom() {
		signIn("chenming", "123456");
		// Launched with the intent the user path produces, so the service extras can be checked.
		EExpertActivity owner = launch(EExpertActivity.class, roomFromMine("iv3", "陈明黄金专区"));
		Intent started = startedService(QuizExpertService.class);
		assertEquals(EConsts.GOLD, started.getStringExtra("type"));
		assertEquals("10003", started.getStringExtra("expertId"));
		// The owner's publishTime starts at midnight, so only questions asked after it count as
		// new.
		assertTrue(EConsts.publishTime.endsWith(" 00:00:00"));
		question(EConsts.GOLD, 10003, "old", 1).askTime = "2000-01-01 00:00:00";
		// A question asked before publishTime gives flag 0; a fresh one gives 1000.
		assertEquals(0, runService(QuizExpertService.class, EConsts.quizExpert));
		question(EConsts.GOLD, 10003, "new", 1);
		assertEquals(1000, runService(QuizExpertService.class, EConsts.quizExpert));
		controller(owner).pause();
		// Pausing the room stops its service.
		assertTrue(stoppedServices().contains(QuizExpertService.class.getName()));

		signIn("zhangsan", "123456");
		EExpertActivity member = launch(EExpertActivity.class, roomFromMine("iv3", "陈明黄金专区"));
		assertEquals("10003", startedService(QuizMemberService.class).getStringExtra("expertId"));
		controller(member).pause();
		assertTrue(stoppedServices().contains(QuizMemberService.class.getName()));
	}

	@Test
	public void balanceChecksOfTheStandInReachTheUser() {
		signIn("zhangsan", "123456");
		// The store holds 10 while the app's cached balance is still 1000. The dialog lets 30
		// through, and the server refuses with code 1002.
		store.userByName("zhangsan").money = 10;
		EExpertActivity room = openRoom("iv3", "陈明黄金专区");
		sendFlowers(room, "30");
		toast("送花失败（错误码：1002）");
		assertEquals(10, store.userByName("zhangsan").money);
		assertEquals("1000", EConsts.USERINFO.getData().getMoney());

		click(room, "ll4");
		click(room, "quizIV");
		type(room, "quizContentET", "还能买吗？");
		tap(room, "确定");
		confirm();
		toast("提问失败（错误码：1002）");
		assertTrue(store.questions.isEmpty());
		// The refused question leaves the owner's flowers at 120.
		assertEquals(120, store.userByName("chenming").curFlower);
	}

	@Test
	public void vipFlowersNeedAnActiveSubscription() {
		subscribe("zhangsan", EConsts.VIP, 1);
		signIn("zhangsan", "123456");
		EExpertActivity room = openRoom("iv1", "陈明VIP圈");
		sendFlowers(room, "5");
		toast("赠送鲜花成功");
		assertEquals(995, store.userByName("zhangsan").money);
		assertEquals(125, store.userByName("chenming").curFlower);

		// Once the VIP subscription has expired, the server refuses with code 1004 and the balance
		// stays at 995.
		store.subscription(10001, EConsts.VIP, 1).expireTime = "2020-01-01 00:00:00";
		sendFlowers(room, "5");
		toast("送花失败（错误码：1004）");
		assertEquals(995, store.userByName("zhangsan").money);
	}

	// ---- the room as its lists open it

	/** Taps the group on its area's "我的" page, as the user does: the intent of the room it opens. */
	private static Intent roomFromMine(String tile, String group) {
		// ll3 opens the area's own page, whose list holds the group to tap.
		click(launch(EMainActivity.class), tile);
		EVIPActivity area = (EVIPActivity) follow();
		click(area, "ll3");
		until(() -> texts(area).contains(group));
		tap(area, group);
		Intent room = nextStarted();
		assertEquals(EExpertActivity.class.getName(), room.getComponent().getClassName());
		return room;
	}

	private static EExpertActivity openRoom(String tile, String group) {
		return (EExpertActivity) start(roomFromMine(tile, group));
	}

	private static int background(EExpertActivity room, String id) {
		return shadowOf(view(room, id).getBackground()).getCreatedFromResId();
	}

	private void subscribe(String user, String area, int groupId) {
		Store.Subscription s = new Store.Subscription();
		s.userId = store.userByName(user).userid;
		s.area = area;
		s.groupId = groupId;
		s.expireTime = "2099-12-31 23:59:59";
		store.subscriptions.add(s);
	}

	/** A question zhangsan has asked, stored as the stand-in stores it. */
	private Store.Question question(String area, int groupId, String text, int flowers) {
		Store.Question q = new Store.Question();
		// Ids count up from 1 in the order questions are added.
		q.questionId = store.questions.size() + 1;
		q.area = area;
		q.groupId = groupId;
		q.userId = 10001;
		q.question = text;
		q.flowerNum = flowers;
		q.askTime = Store.now();
		store.questions.add(q);
		return q;
	}

	// ---- dialogs, rows and services

	private static View in(Dialog d, String id) {
		return in(d.getWindow().getDecorView(), id);
	}

	private static String text(Dialog d, String id) {
		return ((TextView) in(d, id)).getText().toString();
	}

	private static View in(View root, String id) {
		// Turns the id name into a resource id in the app's package; a missing view fails the
		// test.
		View v = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
		assertNotNull("no view " + id, v);
		return v;
	}

	private static void assertGone(Dialog d, String id) {
		assertEquals(View.GONE, in(d, id).getVisibility());
	}

	private static void assertGone(View row, String id) {
		assertEquals(View.GONE, in(row, id).getVisibility());
	}

	private static void sendFlowers(EExpertActivity room, String count) {
		tap(room, "送鲜花");
		type(room, "flowerNumET", count);
		tap(room, "确定");
		confirm();
	}

	private static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The Q&A tab's list (the ViewPager's pages all hold a list of the same id). */
	private static ListView quizList(EExpertActivity room) {
		// Read by reflection because every pager page holds a list with the same id.
		return ((PullDownView) ReflectionHelpers.getField(room, "mPullDownView_Quiz")).getListView();
	}

	/** The Q&A row showing the text, or null. */
	private static View rowWith(EExpertActivity room, String text) {
		ListView list = quizList(room);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void tapIn(View row, String label) {
		for (View v : row.getTouchables()) {
			// Taps only the first shown touchable whose text equals the label exactly, then lets
			// the queued work run.
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("nothing to tap labelled " + label);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The last start of the service the room asked for. */
	private static Intent startedService(Class<? extends Service> cls) {
		Intent found = null;
		// Keeps the last start of the class, so the intent of the newest room is used.
		for (Intent i : shadowOf(app()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				found = i;
			}
		}
		assertNotNull("not started: " + cls.getSimpleName(), found);
		return found;
	}

	private static List<String> stoppedServices() {
		List<String> out = new ArrayList<String>();
		// Each call takes one entry off the shadow's stopped-service queue, so the list holds only
		// stops since the last drain.
		for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null;) {
			out.add(i.getComponent().getClassName());
		}
		return out;
	}

	/**
	 * Runs the service once with the intent the room started it with; returns the flag the room
	 * got (a probe registered after the room's receiver gets the broadcast after it).
	 */
	private static int runService(Class<? extends Service> cls, String action) {
		final List<Intent> got = new ArrayList<Intent>();
		BroadcastReceiver probe = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		};
		// The probe is registered before the service runs, so no broadcast is missed. The flag
		// reads -1 if absent.
		app().registerReceiver(probe, new IntentFilter(action));
		ServiceController<? extends Service> service = Robolectric.buildService(cls, startedService(cls)).create().startCommand(0, 1);
		try {
			until(() -> !got.isEmpty());
			return got.get(0).getIntExtra("flag", -1);
		} finally {
			// The service is destroyed and the probe removed even when the wait fails.
			service.destroy();
			app().unregisterReceiver(probe);
		}
	}
}

/*
 * Robolectric tests of the purchases screen and the purchase-history screen, run against a store
 * that reset() restores to its seed before each test, so a change a test makes to the store is
 * what the app loads next. Each test seeds or edits subscriptions, signs in through AppDriver,
 * opens a screen and waits for its list before reading row texts. Taps are then checked through
 * started(), which takes the next intent the app asked for, so each tap must be matched by exactly
 * one started() call, in order. EConsts.EXPERTFLAG and EConsts.VIP_ADDRESS are static state the
 * app shares with these tests; closeVip() and server() flip the address to make requests fail and
 * then work again.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.activity.EHistoryBuyActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.EMyBuyActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/**
 * Jobs 34-35: all my experts of both areas (owned and subscribed) and the purchase history, signed
 * in as the seeded 张三 (10001: gold 陈明 10003 until 2099, VIP circle 2 of 林涛 expired in 2020) or
 * the owner 陈明 (10003: gold expert 10003 and VIP circle 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MyBuyJobsTest {

	private Store store;

	@Before
	public void setUp() {
		// The store comes from the reset server, so later edits are what the app is served.
		store = reset().store();
	}

	@Test
	public void job34_myExpertsOfBothAreasOpenRoomsRenewHistoryAndAreas() {
		// Adds a 30-day VIP subscription to group 1 for user 10001. The returned date is what the
		// row shows after its expiry label.
		String until = subscribe("vip", 1);
		signIn("zhangsan", "123456");
		EMyBuyActivity mine = myBuy();
		ListView bought = shown(mine, "myBuyLV");
		// The new VIP subscription comes first and the seeded gold one second. The row's text list
		// runs name, live label, group, expiry, renew.
		assertEquals(Arrays.asList("陈明", "直播中", "陈明VIP圈", "到期时间为:" + until, "续订"), texts(bought.getChildAt(0)));
		assertEquals(Arrays.asList("陈明", "直播中", "陈明黄金专区", "到期时间为:2099-12-31", "续订"), texts(bought.getChildAt(1)));
		// The seeded VIP circle 2 subscription has expired, so it is left out of this list.
		assertFalse(texts(mine).contains("林涛VIP圈"));
		// The subscriber owns no group, so the created-groups section is hidden.
		assertEquals(View.GONE, view(mine, "myCreateLL").getVisibility());

		tap(mine, "陈明VIP圈");
		Intent room = started(EExpertActivity.class);
		// A subscriber's row opens the room with isAuto 0 and the group id passed as the expertId
		// string.
		assertEquals(Arrays.asList("vip", "1", "陈明", 0), Arrays.asList(room.getStringExtra("type"),
				room.getStringExtra("expertId"), room.getStringExtra("title"), room.getIntExtra("isAuto", -1)));
		// For a subscriber the room is opened with the expert flag off; the owner case checks the
		// opposite.
		assertFalse(EConsts.EXPERTFLAG);
		// The renew button is clicked inside the row itself, because tapping the row opens the
		// room instead.
		bought.getChildAt(1).findViewById(R.id.buyBtn).performClick();
		Intent buy = started(EBuyActivity.class);
		assertEquals(Arrays.asList("10003", "gold"), Arrays.asList(buy.getStringExtra("groupId"), buy.getStringExtra("type")));
		tap(mine, "历史购买");
		started(EHistoryBuyActivity.class);
		// The side menu must be opened before its gold entry can be clicked.
		tap(mine, "菜单");
		click(mine, "leftMenuTV_gold");
		Intent area = started(EVIPActivity.class);
		assertEquals(Arrays.asList("gold", "黄金专家"), Arrays.asList(area.getStringExtra("type"), area.getStringExtra("title")));
	}

	@Test
	public void job35_historyListsCurrentAndExpiredRenewsAndOpensProfiles() {
		String until = subscribe("vip", 1);
		signIn("zhangsan", "123456");
		EMyBuyActivity mine = myBuy();
		click(mine, "rightMenuTV_history");
		// The cast depends on the history screen being the activity just started by the menu
		// click.
		EHistoryBuyActivity history = (EHistoryBuyActivity) follow();
		ListView rows = shown(history, "historyBuyLV");
		assertEquals(Arrays.asList("陈明", "直播中", "陈明VIP圈", "到期时间为:" + until, "续订"), texts(rows.getChildAt(0)));
		// The expired VIP row has no live label but stays in the history with its old expiry and a
		// renew button.
		assertEquals(Arrays.asList("林涛", "林涛VIP圈", "到期时间为:2020-01-01", "续订"), texts(rows.getChildAt(1)));
		assertEquals(Arrays.asList("陈明", "直播中", "陈明黄金专区", "到期时间为:2099-12-31", "续订"), texts(rows.getChildAt(2)));

		tap(history, "林涛VIP圈");
		Intent profile = started(EExpertDetailActivity.class);
		// In the history, tapping a row opens the expert's profile, not the room the purchases
		// screen opens.
		assertEquals(Arrays.asList("2", "vip"), Arrays.asList(profile.getStringExtra("groupId"), profile.getStringExtra("type")));
		rows.getChildAt(1).findViewById(R.id.buyBtn).performClick();
		Intent buy = started(EBuyActivity.class);
		assertEquals(Arrays.asList("2", "vip"), Arrays.asList(buy.getStringExtra("groupId"), buy.getStringExtra("type")));
	}

	// ---- rules the jobs rest on

	@Test
	public void ownerOpensOwnGroupsAsExpertAndWithoutSubscriptionsSeesRecommendations() {
		// The owner of gold expert 10003 and VIP circle 1 holds no subscriptions.
		signIn("chenming", "123456");
		EMyBuyActivity mine = myBuy();
		ListView created = shown(mine, "myCreateLV");
		assertEquals(Arrays.asList("陈明", "陈明VIP圈"), texts(created.getChildAt(0)));
		assertEquals(Arrays.asList("陈明", "陈明黄金专区"), texts(created.getChildAt(1)));
		tap(mine, "陈明黄金专区");
		Intent room = started(EExpertActivity.class);
		assertEquals(Arrays.asList("gold", "10003"), Arrays.asList(room.getStringExtra("type"), room.getStringExtra("expertId")));
		// Opening one's own group sets the expert flag, unlike the subscriber case in job 34.
		assertTrue(EConsts.EXPERTFLAG);

		// With no active subscription, the recommendation pager is shown under this prompt.
		assertTrue(texts(mine).contains("您还没有订阅,看看以下推荐:"));
		ListView vip = recommendations(mine, 0);
		// Each recommendation row holds two experts, so btn2 and iv2 belong to the second one,
		// circle 2.
		assertEquals(Arrays.asList("陈明", "订阅", "林涛", "订阅"), texts(vip.getChildAt(0)));
		vip.getChildAt(0).findViewById(R.id.btn2).performClick();
		assertEquals("2", started(EBuyActivity.class).getStringExtra("groupId"));
		vip.getChildAt(0).findViewById(R.id.iv2).performClick();
		assertEquals("2", started(EExpertDetailActivity.class).getStringExtra("groupId"));
		// hotGoldTV switches the pager to page 1; recommendations() waits for that page to become
		// current.
		click(mine, "hotGoldTV");
		ListView gold = recommendations(mine, 1);
		gold.getChildAt(0).findViewById(R.id.btn2).performClick();
		Intent buy = started(EBuyActivity.class);
		assertEquals(Arrays.asList("10004", "gold"), Arrays.asList(buy.getStringExtra("groupId"), buy.getStringExtra("type")));
	}

	@Test
	public void expiredSubscriptionLeavesMineAndTheGateButStaysInTheHistory() {
		// Expires the seeded gold subscription one minute ago. Store.TIME is used so the store
		// parses the value in its own format.
		store.subscription(10001, "gold", 10003).expireTime = LocalDateTime.now().minusMinutes(1).format(Store.TIME);
		signIn("zhangsan", "123456");
		EMyBuyActivity mine = myBuy();
		// With no active subscription left, the page shows recommendations and hides the purchases
		// section.
		recommendations(mine, 0);
		assertEquals(View.GONE, view(mine, "myBuyLL").getVisibility());

		tap(mine, "历史购买");
		EHistoryBuyActivity history = (EHistoryBuyActivity) follow();
		assertTrue(texts(shown(history, "historyBuyLV")).containsAll(Arrays.asList("陈明黄金专区", "林涛VIP圈")));
		// Search still finds the group whose subscription expired and opens its profile.
		ESearchActivity search = launch(ESearchActivity.class);
		click(search, "goldTV");
		type(search, "searchET", "陈明");
		tap(search, "搜索");
		until(() -> texts(search).contains("陈明黄金专区"));
		tap(search, "陈明黄金专区");
		assertEquals("10003", started(EExpertDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void emptyHistoryRecommendsAndFailedListsSayNetworkError() throws Exception {
		signIn("lisi", "123456");
		EMainActivity home = launch(EMainActivity.class);
		click(home, "iv6");
		click((Activity) follow(), "rightMenuTV_history");
		EHistoryBuyActivity history = (EHistoryBuyActivity) follow();
		assertTrue(texts(recommendations(history, 0)).containsAll(Arrays.asList("陈明", "林涛")));
		assertTrue(texts(history).contains("您还没有购买记录,看看以下推荐:"));

		// Port 0 gets a free port. Closing the socket leaves nothing listening there, so every VIP
		// request fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			EConsts.VIP_ADDRESS = "http://127.0.0.1:" + closed.getLocalPort();
		}
		launch(EMyBuyActivity.class);
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast stops the second wait from passing on the first screen's message.
		ShadowToast.reset();
		launch(EHistoryBuyActivity.class);
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendationPagesLoadMoreIntoTheirOwnListsAndAFailedPageComesAgain() throws Exception {
		moreExperts(store);
		signIn("lisi", "123456");
		EMyBuyActivity mine = myBuy();
		moreOnBothPages(mine);
		click(mine, "rightMenuTV_history");
		moreOnBothPages((Activity) follow());
	}

	@Test
	public void emptyRecommendationsRefreshIntoAListAndAFailedRefreshEnds() throws Exception {
		// Keeps a copy of the circles so they can be restored after being cleared for each screen.
		List<Store.Circle> circles = new ArrayList<Store.Circle>(store.circles);
		signIn("lisi", "123456");
		for (Class<? extends Activity> screen : Arrays.asList(EMyBuyActivity.class, EHistoryBuyActivity.class)) {
			store.circles.clear();
			ListView vip = recommendations(launch(screen), 0);
			// The pull view is the list's parent, and its header shows the refreshing text.
			View pull = (View) vip.getParent();
			// The refresh must fail and its header text must go away; then server() lets the
			// second pull load both seeded circles.
			closeVip();
			pullBelowRows(vip);
			assertTrue(texts(pull).contains("正在刷新..."));
			until(() -> !texts(pull).contains("正在刷新..."));
			server();
			store.circles.addAll(circles);
			pullBelowRows(vip);
			until(() -> texts(vip).containsAll(Arrays.asList("陈明", "林涛")));
		}
	}

	// ---- helpers

	/** 13 more VIP circles and gold experts: 15 of each, a page of recommendations and one more. */
	static void moreExperts(Store store) {
		// Ids 201 to 213 and 20001 to 20013 keep clear of the seeded ones. Two seeded plus 13
		// makes 15 of each.
		for (int i = 1; i <= 13; i++) {
			Store.Circle c = new Store.Circle();
			c.groupId = 200 + i;
			c.ownerId = 10004;
			c.name = "林涛第" + i + "圈";
			store.circles.add(c);
			Store.Expert e = new Store.Expert();
			e.groupId = 20000 + i;
			e.groupName = e.expertName = "黄金" + i;
			store.experts.add(e);
		}
	}

	/**
	 * VIP page, gold page and back, with 15 recommendations each (7 rows of 2, then 1): a failed
	 * load-more ends and asks for the same page again; each page's rows go to its own list.
	 */
	static void moreOnBothPages(Activity a) throws Exception {
		// Both pages are loaded before any load-more, so each page's added rows can be checked
		// against its own list.
		ListView vip = recommendations(a, 0);
		click(a, "hotGoldTV");
		ListView gold = recommendations(a, 1);
		click(a, "hotVipTV");
		closeVip();
		// With requests failing, the footer goes back to its more label, and the same page is
		// asked for again once the server is back.
		TextView more = more(vip);
		more.performClick();
		until(() -> "更多".equals(more.getText().toString()));
		server();
		more.performClick();
		// 14 experts fill 7 rows, and the footer makes 8. The 15th expert adds one row, so the
		// count is 9.
		until(() -> vip.getCount() == 9);
		click(a, "hotGoldTV");
		more(gold).performClick();
		until(() -> gold.getCount() == 9);
	}

	/** Pulls a short list down from below its rows (the footer takes touches on itself). */
	private static void pullBelowRows(ListView list) {
		// The touch starts on the last pixel row of the list, below the rows, and moves 300 pixels
		// down. Starting on the footer would let the footer take the touch.
		int y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + 300, 0));
	}

	/** The list's footer, which loads more when tapped. */
	private static TextView more(ListView lv) {
		// The footer is the adapter's last position; building it with no convertView gives its
		// TextView.
		return (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Points the app's VIP requests at a port where nothing listens; server() points them back. */
	static void closeVip() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			EConsts.VIP_ADDRESS = "http://127.0.0.1:" + closed.getLocalPort();
		}
	}

	/** Home tile 6 (我的购买, signed in). */
	private static EMyBuyActivity myBuy() {
		EMainActivity home = launch(EMainActivity.class);
		click(home, "iv6");
		return (EMyBuyActivity) follow();
	}

	/** The list once it shows rows. */
	private static ListView shown(Activity a, String id) {
		ListView lv = (ListView) view(a, id);
		until(() -> lv.isShown() && lv.getChildCount() > 0);
		return lv;
	}

	/** The recommendation list of the pager's page (0 VIP, 1 gold) once it shows rows. */
	static ListView recommendations(Activity a, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view(a, "viewPager");
		// The page's child must exist and be current before its list can be searched.
		until(() -> pager.getChildCount() > page && pager.getCurrentItem() == page);
		PullDownView pull = (PullDownView) pager.getChildAt(page).findViewById(R.id.pull_down_view);
		until(() -> pull.getListView().getAdapter() != null && pull.getListView().getChildCount() > 0);
		return pull.getListView();
	}

	/** The activity the app asked for last: its class, and its intent. */
	private static Intent started(Class<? extends Activity> screen) {
		Intent i = nextStarted();
		assertNotNull("nothing started", i);
		// Compares the started component by class name.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A new subscription of 张三 that ends in 30 days; its date. */
	private String subscribe(String area, int group) {
		Store.Subscription s = new Store.Subscription();
		s.userId = 10001;
		s.area = area;
		s.groupId = group;
		s.expireTime = LocalDateTime.now().plusDays(30).format(Store.TIME);
		store.subscriptions.add(s);
		// Returns the first ten characters of the expiry, the date part shown after the row's
		// expiry label.
		return s.expireTime.substring(0, 10);
	}
}

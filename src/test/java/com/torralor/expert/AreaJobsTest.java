/*
 * Checks the VIP and gold areas end to end against the stub server. Each test starts from reset(),
 * adds rows to the server's store through the helpers, opens an area from the home screen and
 * reads or taps the lists the pager pages show. Screens the app asks for are not launched;
 * started() takes the next started intent and checks its class and extras. Waits go through until,
 * since the app loads its lists on background threads.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torralor.expert.activity.EArticleDetailActivity;
import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.activity.EHistoryBuyActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.EMyBuyActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.EUserLoginActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.adapter.AllBaseAdapter;
import com.torralor.expert.adapter.HotBaseAdapter;
import com.torralor.expert.adapter.MyBuyBaseAdapter;
import com.torralor.expert.adapter.MyCreateBaseAdapter;
import com.torralor.expert.adapter.RecommendBaseAdapter;
import com.torralor.expert.adapter.SubjectBaseAdapter;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Jobs 10-15: the VIP and gold areas (articles, hot experts, mine, all experts) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AreaJobsTest {

	/**
	 * The server's data for this test; the helpers add to it between requests, and reset() gives
	 * each test a fresh one.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = reset().store();
	}

	@Test
	public void job10_enterAreaPagesLoadOnceLeftMenuSwitchesArea() {
		EVIPActivity vip = area("iv1");
		assertEquals("VIP圈子", text(vip, "titleTV"));
		// The first row shows title, author and time, in that order.
		ListView subject = list(vip, SubjectBaseAdapter.class);
		assertEquals(Arrays.asList("VIP内参：本周重点", "陈明", "2024-05-22 08:00:00"), texts(subject.getChildAt(0)));

		click(vip, "ll2");
		assertTrue(texts(list(vip, HotBaseAdapter.class)).contains("每日内参与实时直播。"));
		ViewPager pager = (ViewPager) view(vip, "viewPager");
		// Jumps straight to the fourth page, the all-experts list.
		pager.setCurrentItem(3);
		assertTrue(texts(list(vip, AllBaseAdapter.class)).contains("陈明"));

		// Added after the articles page loaded, so the assertion below requires that revisiting
		// page 0 does not load it again.
		post("vip", 1, 10003, "VIP内参：新一周", "2024-06-01 08:00:00");
		pager.setCurrentItem(0);
		idle();
		assertFalse(texts(list(vip, SubjectBaseAdapter.class)).contains("VIP内参：新一周"));

		tap(vip, "菜单");
		// Switching to the gold area from the left menu reloads the pages in the background, hence
		// the waits below.
		click(vip, "leftMenuTV_gold");
		assertEquals("黄金专家", text(vip, "titleTV"));
		until(() -> texts(list(vip, SubjectBaseAdapter.class)).contains("下周操作建议"));
		assertFalse(texts(list(vip, SubjectBaseAdapter.class)).contains("VIP内参：本周重点"));
		click(vip, "ll2");
		until(() -> texts(list(vip, HotBaseAdapter.class)).contains("十年黄金分析经验，专注短线操作。"));
	}

	@Test
	public void job11_latestArticlesRefreshMoreAndTapThroughTheGate() {
		// Eight extra posts in one group; the day part of each time is built as "0" followed by i,
		// so i must stay below 10.
		for (int i = 1; i <= 8; i++) {
			post("gold", 10004, 10004, "林涛早评" + i, "2024-04-0" + i + " 09:00:00");
		}
		signIn("zhangsan", "123456");
		EVIPActivity gold = area("iv3");
		ListView subject = list(gold, SubjectBaseAdapter.class);
		// The first load shows one page of 10 rows.
		assertEquals(10, rows(subject));
		post("gold", 10003, 10003, "午间快评", "2024-06-01 12:00:00");
		pullDown(subject);
		until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh puts the newest post at the top row.
		until(() -> texts(subject.getChildAt(0)).contains("午间快评"));
		scrollToEnd(subject);
		// Reaching the end appends the next page, growing the list from 10 to 12 rows.
		until(() -> rows(subject) == 12);
		// Scrolls back to the top, since row() only finds rows laid out on screen.
		subject.setSelection(0);
		idle();

		tapRow(subject, "下周操作建议");
		Intent article = started(EArticleDetailActivity.class);
		// Extras are passed as strings: a post opened through the gate carries its id, its expert
		// and themeType "1" in the gold area.
		assertEquals("2", article.getStringExtra("postId"));
		assertEquals("10003", article.getStringExtra("expertId"));
		assertEquals("1", article.getStringExtra("themeType"));
		tapRow(subject, "黄金中长线布局");
		// A post the user may not open goes to the expert's profile instead, with the group id.
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void job12_hotExpertsLiveMarkerAndTapThroughTheGate() {
		signIn("zhangsan", "123456");
		EVIPActivity gold = area("iv3");
		click(gold, "ll2");
		ListView hot = list(gold, HotBaseAdapter.class);
		// The first expert shows the live marker and a renew button; the second has no marker and
		// a subscribe button.
		assertEquals(Arrays.asList("陈明", "直播中", "十年黄金分析经验，专注短线操作。", "续订"), texts(row(hot, "陈明")));
		assertEquals(Arrays.asList("林涛", "稳健投资，中长线为主。", "订阅"), texts(row(hot, "林涛")));

		tapRow(hot, "陈明");
		Intent room = started(EExpertActivity.class);
		assertEquals("10003", room.getStringExtra("expertId"));
		assertEquals("陈明", room.getStringExtra("title"));
		// Opening an expert's room clears EXPERTFLAG, which reset() sets back to true.
		assertFalse(EConsts.EXPERTFLAG);
		tapRow(hot, "林涛");
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void job13_subscribeButtonsOpenProfileOrBuyHiddenOnOwnGroup() {
		// Signed out, both the hot list's and the recommendation list's buttons open the profile.
		EVIPActivity gold = area("iv3");
		click(gold, "ll2");
		row(list(gold, HotBaseAdapter.class), "林涛").findViewById(R.id.buyBtn).performClick();
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));
		click(gold, "ll3");
		row(list(gold, RecommendBaseAdapter.class), "林涛").findViewById(R.id.btn2).performClick();
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));

		signIn("chenming", "123456");
		// A fresh area screen, so the lists load again for the new user.
		gold = area("iv3");
		click(gold, "ll2");
		ListView hot = list(gold, HotBaseAdapter.class);
		// INVISIBLE, not GONE: on the user's own group the button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, row(hot, "陈明").findViewById(R.id.buyBtn).getVisibility());
		row(hot, "林涛").findViewById(R.id.buyBtn).performClick();
		Intent buy = started(EBuyActivity.class);
		assertEquals("10004", buy.getStringExtra("groupId"));
		assertEquals("gold", buy.getStringExtra("type"));
		// The head picture is passed as a URL ending in the group's image path.
		assertTrue(buy.getStringExtra("headPic").endsWith("/head/10004.png"));

		click(gold, "ll3");
		assertTrue(texts(list(gold, MyCreateBaseAdapter.class)).contains("陈明黄金专区"));
		assertTrue(texts(gold).contains("您还没有订阅，为您推荐以下专家"));
		row(list(gold, RecommendBaseAdapter.class), "林涛").findViewById(R.id.btn2).performClick();
		assertEquals("10004", started(EBuyActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void job14_minePromptsLoginThenShowsSubscriptionsWithLatestNews() {
		for (int i = 1; i <= 4; i++) {
			// The minute is "0" followed by i, so i stays below 10.
			live("gold", 10003, i, "直播消息" + i, "2024-05-2" + i + " 10:0" + i + ":00");
		}
		EVIPActivity gold = area("iv3");
		click(gold, "ll3");
		ListView recommend = list(gold, RecommendBaseAdapter.class);
		assertTrue(texts(gold).containsAll(Arrays.asList("您还未登录，请先登录", "立即登录")));
		assertTrue(texts(recommend).containsAll(Arrays.asList("陈明", "林涛")));

		tap(gold, "立即登录");
		// The request is kept so returnTo can hand the login result back for it.
		Intent request = started(EUserLoginActivity.class);
		Activity login = start(request);
		type(login, "acountET", "zhangsan");
		type(login, "passET", "123456");
		tap(login, "登录");
		until(login::isFinishing);
		returnTo(gold, request, login);
		// Leaving the page and coming back makes it load again as the signed-in user.
		click(gold, "ll1");
		click(gold, "ll3");
		ListView mine = list(gold, MyBuyBaseAdapter.class);
		// Of four live messages only the newest three appear, newest first, with times cut to
		// month, day, hour and minute; the two strategy posts follow.
		assertEquals(Arrays.asList("陈明", "陈明黄金专区", "到期时间：2099-12-31", "今日有直播", "续订",
				"最新视点", "直播消息4", "05-24 10:04", "直播消息3", "05-23 10:03", "直播消息2", "05-22 10:02",
				"最新策略", "下周操作建议", "05-21 15:00", "今日金价走势分析", "05-20 09:30"), texts(row(mine, "陈明")));
		assertFalse(texts(gold).contains("立即登录"));

		tapRow(mine, "陈明");
		assertEquals("10003", started(EExpertActivity.class).getStringExtra("expertId"));
		tap(gold, "历史购买");
		started(EHistoryBuyActivity.class);
		tap(gold, "全部购买");
		started(EMyBuyActivity.class);
	}

	@Test
	public void job15_allExpertsByLetterRangeAndSearchBox() {
		EVIPActivity gold = goldAllWithTwoMore();
		ListView ag = list(gold, AllBaseAdapter.class);
		// Initials A, B and C fall in one letter range, so the grid holds a single row of three
		// cells.
		until(() -> rows(ag) == 1);
		assertEquals(Arrays.asList("安然", "白露", "陈明"), texts(ag.getChildAt(0)));
		cell(ag, "陈明").performClick();
		assertEquals("10003", started(EExpertDetailActivity.class).getStringExtra("groupId"));

		((TabHost) view(gold, "tabhost")).getTabWidget().getChildAt(1).performClick();
		until(() -> texts(list(gold, AllBaseAdapter.class)).contains("林涛"));
		assertFalse(texts(list(gold, AllBaseAdapter.class)).contains("陈明"));

		// Searching with an empty box only shows a prompt.
		tap(gold, "搜索");
		assertTrue(texts(gold).contains("请输入搜索内容"));
		// Surrounding spaces are trimmed before the text goes into the searchContent extra.
		type(gold, "searchET", " 林涛 ");
		tap(gold, "搜索");
		Intent search = started(ESearchActivity.class);
		assertEquals("林涛", search.getStringExtra("searchContent"));
		assertEquals("gold", search.getStringExtra("searchType"));
		assertTrue(search.getBooleanExtra("isSearch", false));
	}

	// ---- rules the jobs rest on

	@Test
	public void gateOpensArticleOrRoomForOwnerOrActiveSubscriberOnly() {
		EVIPActivity vip = area("iv1");
		// Signed out, an article opens the profile of its group.
		tapRow(list(vip, SubjectBaseAdapter.class), "VIP内参：本周重点");
		assertEquals("1", started(EExpertDetailActivity.class).getStringExtra("groupId"));

		signIn("chenming", "123456");
		vip = area("iv1");
		ListView subject = list(vip, SubjectBaseAdapter.class);
		tapRow(subject, "VIP内参：本周重点");
		// The owner opens an article of their own group directly, with themeType "0" in the VIP
		// area.
		assertEquals("0", started(EArticleDetailActivity.class).getStringExtra("themeType"));
		assertTrue(EConsts.EXPERTFLAG);
		// An article from another group still goes to the profile, even for an expert.
		tapRow(subject, "VIP内参：仓位管理");
		assertEquals("2", started(EExpertDetailActivity.class).getStringExtra("groupId"));

		signIn("zhangsan", "123456");
		vip = area("iv1");
		click(vip, "ll2");
		ListView hot = list(vip, HotBaseAdapter.class);
		assertTrue(texts(row(hot, "林涛")).contains("订阅"));
		// A subscribe button shown on the row means no active subscription, so the tap goes to the
		// profile.
		tapRow(hot, "林涛");
		assertEquals("2", started(EExpertDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void expiryCountdownFromOneToFifteenDaysElseTheDate() {
		// 15 days is the last day count that shows a countdown; 16 shows the expiry date.
		subscribe(10001, "vip", 2, 15);
		subscribe(10001, "vip", 1, 16);
		signIn("zhangsan", "123456");
		EVIPActivity vip = area("iv1");
		click(vip, "ll3");
		ListView mine = list(vip, MyBuyBaseAdapter.class);
		assertTrue(texts(row(mine, "林涛")).containsAll(Arrays.asList("还有", "15", "天到期")));
		// LocalDate.toString gives yyyy-MM-dd, the form the row shows.
		String date = LocalDateTime.now().plusDays(16).toLocalDate().toString();
		assertTrue(texts(row(mine, "陈明")).contains("到期时间：" + date));
		assertFalse(texts(row(mine, "陈明")).contains("天到期"));
	}

	@Test
	public void firstLoadOfflineShowsTheCachedArticlesAndTapsAskForNetwork() {
		EVIPActivity gold = area("iv3");
		list(gold, SubjectBaseAdapter.class);
		// With the server's posts gone and the network off, the second screen can only show rows
		// the first load cached.
		store.posts.clear();
		shadowOf((ConnectivityManager) gold.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		EVIPActivity offline = area("iv3");
		ListView subject = list(offline, SubjectBaseAdapter.class);
		assertTrue(texts(subject).containsAll(Arrays.asList("下周操作建议", "黄金中长线布局")));
		// subjectFlag false marks the articles page as not loaded from the network.
		assertFalse(EVIPActivity.subjectFlag);
		tapRow(subject, "下周操作建议");
		// Offline, tapping an article starts nothing and only shows the network toast.
		assertNull(nextStarted());
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAfterAnEmptyFirstLoadShowsTheRows() {
		// A copy, so the experts can be put back after the empty first load.
		List<Store.Expert> experts = new ArrayList<Store.Expert>(store.experts);
		store.experts.clear();
		EVIPActivity gold = area("iv3");
		click(gold, "ll2");
		// Waits for the empty load to finish before the experts return; otherwise that load might
		// already see them.
		workerDone();
		store.experts.addAll(experts);
		// pageList, since list() waits for rows, which an empty list never gets.
		ListView hot = pageList(gold, 1);
		pullDown(hot);
		until(() -> texts(hot).contains("林涛"));
		click(gold, "ll1");
		ListView subject = pageList(gold, 0);
		pullDown(subject);
		until(() -> texts(subject).contains("下周操作建议"));
	}

	@Test
	public void rangeRefreshedToAShorterRowShowsNoStaleCells() {
		EVIPActivity gold = goldAllWithTwoMore();
		ListView ag = list(gold, AllBaseAdapter.class);
		until(() -> rows(ag) == 1);
		// Drops the two experts added above, leaving one cell in the range row.
		store.experts.removeIf(e -> e.groupId > 20000);
		// Pulled from below the rows: a cell takes the touch itself.
		drag(ag, ag.getHeight() - 10, ag.getHeight() + 600);
		until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> texts(ag.getChildAt(0)).equals(Arrays.asList("陈明")));
		// The second cell's slot must start nothing once the row is shorter.
		ag.getChildAt(0).findViewById(R.id.tv2).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void recommendationRowWithOneExpertShowsNoSecondExpert() {
		// 19 more experts beside the seeded ones give 11 rows of two, with the last row holding
		// one.
		for (int i = 1; i <= 19; i++) {
			expert(20000 + i, "专家" + i, "Z");
		}
		EVIPActivity gold = area("iv3");
		click(gold, "ll3");
		ListView recommend = list(gold, RecommendBaseAdapter.class);
		until(() -> {
			scrollToEnd(recommend);
			// Scrolling may load another page, so it is repeated until the last row is there.
			return rows(recommend) == 11 && texts(recommend).contains("专家19");
		});
		View last = row(recommend, "专家19");
		assertEquals(Arrays.asList("专家19", "订阅", "订阅"), texts(last));
		// The empty second slot of the last row starts nothing.
		last.findViewById(R.id.btn2).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void mineOfflineClosesItsProgressDialogAndLoadsWhenBackOnline() {
		EVIPActivity gold = area("iv3");
		list(gold, SubjectBaseAdapter.class);
		ConnectivityManager cm = (ConnectivityManager) gold.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		click(gold, "ll3");
		// Offline, opening the mine page shows the network toast and must close its progress
		// dialog.
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setDefaultNetworkActive(true);
		// Back online, leaving and reopening the page loads it.
		click(gold, "ll1");
		click(gold, "ll3");
		assertTrue(texts(list(gold, RecommendBaseAdapter.class)).contains("林涛"));
	}

	// ---- helpers

	/** Two more gold experts (安然 A, 白露 B) beside 陈明, then the gold area's 全部 page. */
	private EVIPActivity goldAllWithTwoMore() {
		// Initials A and B sort before the seeded expert's initial, filling one row.
		expert(20001, "安然", "A");
		expert(20002, "白露", "B");
		EVIPActivity gold = area("iv3");
		click(gold, "ll4");
		return gold;
	}

	/** Home, then a tile (iv1 VIP, iv3 gold): the area screen. */
	private static EVIPActivity area(String tile) {
		// A fresh home screen each call; follow() starts and returns the area screen the tile
		// asked for.
		EMainActivity home = launch(EMainActivity.class);
		click(home, tile);
		return (EVIPActivity) follow();
	}

	/** The list of the area's page (0..3) as laid out in the pager, also before it has rows. */
	private static ListView pageList(Activity a, int page) {
		ViewPager pager = (ViewPager) view(a, "viewPager");
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager children are not kept in page order, so a page is found by its left edge: on a
			// 480 px wide pager, page 2 sits at 960.
			if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
				return ((PullDownView) pager.getChildAt(i).findViewById(R.id.pull_down_view)).getListView();
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** Waits until the areas' worker threads have run what was posted to them. */
	private static void workerDone() {
		for (Looper l : ShadowLooper.getAllLoopers()) {
			// The areas' worker thread is recognised by the name "EVIPActivity"; idling its looper
			// runs the loads queued on it.
			if (l.getThread().getName().equals("EVIPActivity") && l.getThread().isAlive()) {
				shadowOf(l).idle();
			}
		}
		idle();
	}

	/** The shown list whose rows the adapter class makes, once it has some. */
	private static ListView list(Activity a, Class<?> adapter) {
		ListView[] found = new ListView[1];
		// Waits up to until's 15 s for a shown list of that adapter with at least one laid-out
		// row.
		until(() -> (found[0] = find(a.getWindow().getDecorView(), adapter)) != null && found[0].getChildCount() > 0);
		return found[0];
	}

	private static ListView find(View v, Class<?> adapter) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			// The pull-down list wraps its adapter for header and footer, so the wrapped one is
			// compared.
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			return adapter.isInstance(a) ? (ListView) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = find(((ViewGroup) v).getChildAt(i), adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Rows of the list's data (without header and footer). */
	private static int rows(ListView lv) {
		// Assumes the wrapped adapter; a list without header or footer would throw
		// ClassCastException here.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The shown row of the list that shows the text. */
	private static View row(ListView lv, String text) {
		// Only laid-out children are searched, so rows scrolled out of view are not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row showing " + text + " in " + texts(lv));
	}

	private static void tapRow(ListView lv, String text) {
		View row = row(lv, text);
		int position = lv.getPositionForView(row);
		// An item click at the row's position, as a tap on the row does.
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** The cell of a grid row that shows the text. */
	private static View cell(ListView lv, String text) {
		ViewGroup row = (ViewGroup) row(lv, text);
		for (int i = 0; i < row.getChildCount(); i++) {
			View c = row.getChildAt(i);
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no cell " + text);
	}

	/** The activity the app asked for last: its class, and its intent. */
	private static Intent started(Class<? extends Activity> screen) {
		// nextStarted drains the queue, so each check consumes what the last action started.
		Intent i = nextStarted();
		assertNotNull("nothing started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Drags the list up until its end shows, as a user scrolls. */
	private static void scrollToEnd(ListView lv) {
		// At most 20 drags; a list that keeps loading more rows stops after that.
		for (int n = 0; n < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; n++) {
			// Each drag runs from 4/5 to 1/5 of the height: on an 800 px list, from 640 to 160.
			drag(lv, lv.getHeight() * 4 / 5, lv.getHeight() / 5);
		}
	}

	private static void drag(ListView lv, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten even steps, 10 ms apart: from 640 to 160, the first step reaches 592.
			float y = fromY + (toY - fromY) * step / 10;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	private void post(String area, int group, int author, String title, String time) {
		Store.Post p = new Store.Post();
		// Ids start at 100 plus the posts already stored, so with 5 posts the first added gets
		// 105.
		p.postId = 100 + store.posts.size();
		p.area = area;
		p.groupId = group;
		p.userId = author;
		p.title = title;
		p.publishTime = time;
		store.posts.add(p);
	}

	private void live(String area, int group, int id, String content, String time) {
		Store.LiveMsg m = new Store.LiveMsg();
		m.playId = id;
		m.area = area;
		m.groupId = group;
		m.content = content;
		m.pics = "";
		m.createTime = time;
		store.liveMsgs.add(m);
	}

	private void expert(int id, String name, String initial) {
		Store.Expert e = new Store.Expert();
		e.groupId = id;
		e.expertName = name;
		// The group name is the expert's name with a fixed suffix, the form the tests look for.
		e.groupName = name + "专区";
		e.intro = "";
		e.initial = initial;
		store.experts.add(e);
	}

	/** A subscription (new or renewed) that ends in the given number of days. */
	private void subscribe(int user, String area, int group, int days) {
		// Reuses an existing subscription to the group, so a second call renews it rather than
		// adding a duplicate.
		Store.Subscription s = store.subscription(user, area, group);
		if (s == null) {
			s = new Store.Subscription();
			s.userId = user;
			s.area = area;
			s.groupId = group;
			store.subscriptions.add(s);
		}
		// The end is set relative to now, formatted with the store's own time pattern.
		s.expireTime = LocalDateTime.now().plusDays(days).format(Store.TIME);
	}
}

/*
 * Drives the search screen, opened from home tile 7, against the server's Store. A word typed into
 * searchET is sent with the search button, and results land in a pull-down list whose adapter also
 * counts a footer row. Tapping a row's group name opens an expert room or a profile, depending on
 * whether the signed-in user owns that group. Reopening the screen reads back the same search
 * history, since each test starts from reset().
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;

/**
 * Jobs 40-41: search of VIP circles and gold experts by a word (nickname, group name or article
 * title) through the same gate as the area lists, and the search history kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private Store store;

	@Before
	public void setUp() {
		store = reset().store();
	}

	@Test
	public void job40_searchByWordThroughTheGateRecommendsWhenNothingMatches() {
		signIn("zhangsan", "123456");
		ESearchActivity search = search();
		// Searching with an empty word shows a prompt dialog, closed with its confirm button,
		// before any real search runs.
		tap(search, "搜索");
		assertTrue(texts(search).contains("请输入搜索条件"));
		tap(search, "确定");

		find(search, "陈明");
		assertEquals(Arrays.asList("陈明", "直播中", "陈明VIP圈", "VIP内参：本周重点"), texts(results(search).getChildAt(0)));
		tap(search, "陈明VIP圈");
		Intent profile = started(EExpertDetailActivity.class);
		// A signed-in user who does not own the VIP group gets the profile screen, passed group id
		// 1 and type vip.
		assertEquals(Arrays.asList("1", "vip"), Arrays.asList(profile.getStringExtra("groupId"), profile.getStringExtra("type")));

		click(search, "goldTV");
		find(search, "金价");
		assertEquals(Arrays.asList("陈明", "直播中", "陈明黄金专区", "今日金价走势分析"), texts(results(search).getChildAt(0)));
		// The adapter counts the footer too, so subtracting one leaves the single matching gold
		// row.
		assertEquals(1, results(search).getAdapter().getCount() - 1);
		tap(search, "陈明黄金专区");
		Intent room = started(EExpertActivity.class);
		assertEquals(Arrays.asList("gold", "10003", "陈明"), Arrays.asList(room.getStringExtra("type"),
				room.getStringExtra("expertId"), room.getStringExtra("title")));
		// The flag stays false because this account does not own the gold zone; in the owner case
		// below it turns true.
		assertFalse(EConsts.EXPERTFLAG);

		find(search, "无此专家");
		until(() -> texts(search).contains("没有找到相关专家，为您推荐："));
		assertTrue(texts(recommendations(search)).containsAll(Arrays.asList("陈明", "林涛")));
	}

	@Test
	public void job41_historyKeepsEachSearchOnceReplaysAndClearsAfterAsking() {
		ESearchActivity search = search();
		assertTrue(texts(search).contains("暂无搜索记录"));
		find(search, "陈明");
		click(search, "goldTV");
		find(search, "金价");

		ESearchActivity again = search();
		// Each entry is the area label, a comma and the word, in the order searched, with the
		// clear row last.
		assertEquals(Arrays.asList("VIP圈子,陈明", "黄金专家,金价", "清空搜索记录"), texts(view(again, "search1_list")));
		tap(again, "黄金专家,金价");
		until(() -> texts(again).contains("今日金价走势分析"));
		assertEquals("金价", text(again, "searchET"));
		ESearchActivity third = search();
		// Replaying an entry searched again but added no duplicate line.
		assertEquals(Arrays.asList("VIP圈子,陈明", "黄金专家,金价", "清空搜索记录"), texts(view(third, "search1_list")));

		tap(third, "清空搜索记录");
		assertTrue(texts(third).contains("是否清空搜索记录?"));
		tap(third, "确定");
		assertEquals(View.GONE, view(third, "search1_list").getVisibility());
		assertTrue(texts(search()).contains("暂无搜索记录"));
	}

	// ---- rules the jobs rest on

	@Test
	public void ownersOpenTheirOwnGroupsAndMoreResultsLoadAtTheEnd() throws Exception {
		// Adds eleven circles owned by account 10003, with group ids 101 to 111. With the existing
		// matching group that makes twelve results: a page of ten, then two more.
		for (int i = 1; i <= 11; i++) {
			Store.Circle c = new Store.Circle();
			c.groupId = 100 + i;
			c.ownerId = 10003;
			c.name = "陈明第" + i + "圈";
			store.circles.add(c);
		}
		signIn("chenming", "123456");
		ESearchActivity search = search();
		find(search, "陈明");
		tap(search, "陈明VIP圈");
		// The owner opening their own group goes straight to the room, keyed by group id 1, and
		// the expert flag is set.
		assertEquals("1", started(EExpertActivity.class).getStringExtra("expertId"));
		assertTrue(EConsts.EXPERTFLAG);
		ListView rows = results(search);
		assertEquals(10, rows.getAdapter().getCount() - 1);
		toEnd(rows);
		// After MyBuyJobsTest.closeVip the load-more request is expected to fail with the network
		// toast. Once server() runs, the retry ends at exactly twelve rows, so the failed attempt
		// added none.
		MyBuyJobsTest.closeVip();
		tap(search, "更多");
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		server();
		toEnd(rows);
		tap(search, "更多");
		until(() -> rows.getAdapter().getCount() - 1 == 12);
		toEnd(rows);
		tap(search, "陈明第11圈");
		// The eleventh circle, which came with the second page, opens with its own group id 111.
		assertEquals("111", started(EExpertActivity.class).getStringExtra("expertId"));

		click(search, "goldTV");
		// One character matches both gold zones: the owner's own zone opens the room, while the
		// other expert's zone opens the profile with that expert's id as groupId.
		find(search, "金");
		tap(search, "陈明黄金专区");
		assertEquals("10003", started(EExpertActivity.class).getStringExtra("expertId"));
		tap(search, "林涛金评");
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));
	}

	@Test
	public void areaSearchBoxSearchesAtOnceSignedOutToProfiles() {
		// Signed out, tile 3 opens the gold area. Its own search box hands the word to the search
		// screen, which searches at once and records the word under the gold label.
		EMainActivity home = launch(EMainActivity.class);
		click(home, "iv3");
		EVIPActivity gold = (EVIPActivity) follow();
		click(gold, "ll4");
		type(gold, "searchET", "中长线");
		tap(gold, "搜索");
		ESearchActivity search = (ESearchActivity) follow();
		until(() -> texts(search).contains("黄金中长线布局"));
		assertTrue(texts(search).containsAll(Arrays.asList("林涛", "林涛金评")));
		tap(search, "林涛金评");
		assertEquals("10004", started(EExpertDetailActivity.class).getStringExtra("groupId"));
		assertEquals(Arrays.asList("黄金专家,中长线", "清空搜索记录"), texts(view(search(), "search1_list")));
	}

	@Test
	public void aFailedSearchClosesItsDialogAndRecommendationPagesLoadMoreIntoTheirOwnLists() throws Exception {
		ESearchActivity search = search();
		MyBuyJobsTest.closeVip();
		find(search, "陈明");
		// The toast can be read here because find waits for the progress dialog to close, so a
		// failed request must close that dialog too.
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		server();
		MyBuyJobsTest.moreExperts(store);
		find(search, "无此专家");
		MyBuyJobsTest.moreOnBothPages(search);
	}

	// ---- helpers

	/** Scrolls the list until its last row (the footer) shows. */
	private static void toEnd(ListView rows) {
		// Capped at twenty screenfuls, so a list that never reaches its footer makes the later tap
		// fail instead of hanging.
		for (int n = 0; n < 20 && rows.getLastVisiblePosition() < rows.getCount() - 1; n++) {
			rows.scrollListBy(rows.getHeight());
			idle();
		}
	}

	/** Home tile 7. */
	private static ESearchActivity search() {
		EMainActivity home = launch(EMainActivity.class);
		click(home, "iv7");
		return (ESearchActivity) follow();
	}

	/** Types the word and searches; waits until the answer is in (the progress dialog closes). */
	private static void find(ESearchActivity search, String word) {
		type(search, "searchET", word);
		tap(search, "搜索");
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The result list (its footer row counts in getCount). */
	private static ListView results(Activity a) {
		ListView lv = ((PullDownView) view(a, "pull_down_view")).getListView();
		until(() -> lv.getChildCount() > 0);
		return lv;
	}

	/** The VIP recommendations shown when nothing matches. */
	private static ListView recommendations(Activity a) {
		ViewPager pager = (ViewPager) view(a, "viewPager");
		ListView lv = ((PullDownView) pager.getChildAt(0).findViewById(R.id.pull_down_view)).getListView();
		until(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		return lv;
	}

	/** The activity the app asked for last: its class, and its intent. */
	private static Intent started(Class<? extends Activity> screen) {
		Intent i = nextStarted();
		assertNotNull("nothing started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}

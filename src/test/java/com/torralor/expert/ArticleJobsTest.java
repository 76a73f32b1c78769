/*
 * Drives the app's article screens under Robolectric against the server returned by reset(), and
 * checks both what the screens show and what the server's store holds afterwards. Each test signs
 * in and opens an article in one of two ways: by tapping it in the gold area's list, or by
 * launching the detail screen with the extras a room tab gives. It then acts through taps and
 * confirmation dialogs, waiting on conditions with until. The static EConsts.EXPERTFLAG and the
 * field asked are shared state: returnTo can hand a result back only for an article opened through
 * open(list, title). Tests change Post and Comment records in the store directly to set up or
 * break server conditions.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.activity.EArticleDetailActivity;
import com.torralor.expert.activity.ECommentActivity;
import com.torralor.expert.activity.ESetupActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import stubserver.Store;
import stubserver.StubServer;

/** Jobs 29, 30, 31 and 33: an article, its operations and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	/**
	 * Set before every test from reset(); tests read and change its store directly to arrange and
	 * check server state.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = reset();
	}

	/** The gold experts' area, entered from the home tile; its first page lists the latest articles. */
	private static EVIPActivity goldArea() {
		// Launched with the extras the home tile passes, type GOLD and the area title; callers
		// wait for the list through open(list, title), not here.
		return launch(EVIPActivity.class, new Intent(RuntimeEnvironment.getApplication(), EVIPActivity.class)
				.putExtra("type", EConsts.GOLD).putExtra("title", "黄金专家"));
	}

	/** The intent the article was opened with, to hand its result back. */
	private Intent asked;

	/** Taps the article in the list and opens it as the app asks. */
	private EArticleDetailActivity open(Activity list, String title) {
		// The title must be listed before the tap, or the tap would find nothing to press.
		until(() -> texts(list).contains(title));
		// Clearing toasts first lets the wait below tell a toast from this screen apart from one
		// left by an earlier screen.
		ShadowToast.reset();
		tap(list, title);
		// Starts the detail screen from the very intent the list asked for, so the extras are the
		// app's own; the intent is kept in asked for a later returnTo.
		asked = nextStarted();
		EArticleDetailActivity article = (EArticleDetailActivity) start(asked);
		// The screen counts as ready once the title is filled or a toast appears, which is how a
		// refused load shows; without the toast branch a refused article would never satisfy the
		// wait.
		until(() -> !text(article, "articleTitleTV").isEmpty() || ShadowToast.getTextOfLatestToast() != null);
		return article;
	}

	/**
	 * Opens an article with the extras the room's tabs give (themeType "0" the expert's posts,
	 * "1" the members' posts); expert says whether the caller found the group the user's own.
	 */
	private static EArticleDetailActivity open(int postId, String type, int groupId, String nick, String themeType,
			boolean expert) {
		// Set before launch because the screen reads this global; with false the owner's marks are
		// absent from the operations menu, as the author test shows.
		EConsts.EXPERTFLAG = expert;
		ShadowToast.reset();
		// Ids travel as strings and headPic is empty; expertId carries the group id, so a VIP
		// circle passes its circle number here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EArticleDetailActivity.class)
				.putExtra("headPic", "").putExtra("postId", String.valueOf(postId))
				.putExtra("expertId", String.valueOf(groupId)).putExtra("expertNick", nick)
				.putExtra("type", type).putExtra("themeType", themeType);
		EArticleDetailActivity article = launch(EArticleDetailActivity.class, intent);
		until(() -> !text(article, "articleTitleTV").isEmpty() || ShadowToast.getTextOfLatestToast() != null);
		return article;
	}

	/** Confirms the open question after checking its text. */
	private static void confirm(String question) {
		// Takes the latest alert dialog, so it must follow directly the step that raised the
		// question; the message check fails on a wrong or missing dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's work run before the caller goes on.
		idle();
	}

	/** Taps the shown item of a list row that reads text. */
	private static void tapIn(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing labelled " + text, v);
		v.performClick();
		idle();
	}

	/**
	 * Depth-first search for a visible TextView with exactly this text; a hidden view cuts off its
	 * whole subtree, so items in collapsed parts of a row never match.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The condition re-checks instanceof on every pass, so a view that is no ViewGroup ends
		// the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the operations menu, picks the item, confirms and waits for the screen to finish. */
	private static int operate(EArticleDetailActivity article, String item, String question) {
		click(article, "operateIV");
		tap(article, item);
		// The question must be the one the chosen item raises, or confirm's assertion fails.
		confirm(question);
		// The screen finishes itself after a successful operation; the result code is read only
		// after that, so it is already set.
		until(article::isFinishing);
		// The tests below expect RESULT_OK for flag changes and 16385 for deletion.
		return shadowOf(article).getResultCode();
	}

	@Test
	public void job29_readAnArticleCountsTheVisitInTheChosenTextSize() {
		// Item 3 of the text size dialog is chosen on the setup screen; the article's WebView
		// later reports LARGER, so the choice carries over to other screens.
		ESetupActivity setup = launch(ESetupActivity.class);
		setup.onClick_setupTextSize(null);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sizes).clickOnItem(3);
		sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Marks post 2 as fine so the good icon is expected to be visible.
		server.store().post(2).fineState = 1;
		signIn("zhangsan", "123456");

		EArticleDetailActivity article = open(goldArea(), "下周操作建议");
		assertEquals("下周操作建议", text(article, "articleTitleTV"));
		assertEquals("陈明", text(article, "nickNameTV"));
		assertEquals("2024-05-21 15:00:00", text(article, "publishTimeTV"));
		// The shown visit count and the stored one are both checked against 31, so the screen
		// shows the count after this visit.
		assertEquals("31", text(article, "visitNumTV"));
		assertEquals("0", text(article, "replyNumTV"));
		assertEquals(View.VISIBLE, view(article, "goodIV").getVisibility());
		assertEquals(View.VISIBLE, view(article, "topIV").getVisibility());
		assertEquals(View.GONE, view(article, "lockIV").getVisibility());
		// The operations icon stays hidden for a reader who does not own the group.
		assertEquals(View.GONE, view(article, "operateIV").getVisibility());
		WebView web = (WebView) view(article, "articleWV");
		assertEquals("逢低布局，严格止损。", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		assertEquals(31, server.store().post(2).visitNum);
	}

	@Test
	public void job30_commentFromTheArticleIsStoredAndCounted() {
		signIn("zhangsan", "123456");
		EArticleDetailActivity article = open(goldArea(), "今日金价走势分析");
		// Publishing with an empty box is refused with a toast before any dialog opens.
		tap(article, "发表");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The padding spaces are deliberate: the stored comment must come back trimmed.
		type(article, "contentET", "  支撑位看1950  ");
		tap(article, "发表");
		confirm("是否发表评论?");
		until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The article's reply count and the comment bar's count both become 1, and the input box
		// is cleared after success.
		assertEquals("1", text(article, "replyNumTV"));
		assertEquals("1", text(article, "numTV"));
		assertEquals("", text(article, "contentET"));
		Store.Comment stored = server.store().commentsOf(1).get(0);
		assertEquals("支撑位看1950", stored.replyContent);
		assertEquals("张三", stored.author);
		assertEquals(1, server.store().post(1).replyNum);
	}

	@Test
	public void job31_ownerMarksAndUndoesEachAndTheListsReload() {
		signIn("chenming", "123456");
		// Each pair is a menu item and the question its confirmation must show; the order sets
		// each flag and then clears each in turn.
		String[][] steps = { { "设为精华", "是否设为精华?" }, { "置顶", "是否置顶?" }, { "锁定", "是否锁定?" },
				{ "设为不可见", "是否设为不可见?" }, { "取消精华", "是否取消精华?" }, { "取消置顶", "是否取消置顶?" },
				{ "解锁", "是否解锁?" }, { "设为可见", "是否设为可见?" } };
		Store.Post post = server.store().post(4);
		int[] after = new int[steps.length];
		for (int i = 0; i < steps.length; i++) {
			// The detail screen is relaunched for every step because each successful operation
			// finishes it; themeType 1 with expert true opens the member post as the group's
			// owner.
			EArticleDetailActivity article = open(4, EConsts.GOLD, 10003, "张三", "1", true);
			assertEquals(Activity.RESULT_OK, operate(article, steps[i][0], steps[i][1]));
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			// Packs the four flags into one number: fineState thousands, topState hundreds,
			// lockState tens, postEnable units; fine and top set on an enabled post gives
			// 1*1000+1*100+0*10+1 = 1101.
			after[i] = post.fineState * 1000 + post.topState * 100 + post.lockState * 10 + post.postEnable;
		}
		// Each step flips one flag from 0,0,0,1: fine 1001, top 1101, lock 1111, hidden 1110, then
		// unfine 110, untop 10, unlock 0, visible 1.
		assertArrayEquals(new int[] { 1001, 1101, 1111, 1110, 110, 10, 0, 1 }, after);

		// A member post in VIP circle 1 is added so visibility is also checked in the VIP area.
		Store.Post member = vipMemberPost();
		EArticleDetailActivity vip = open(member.postId, EConsts.VIP, 1, "张三", "1", true);
		assertEquals(Activity.RESULT_OK, operate(vip, "设为不可见", "是否设为不可见?"));
		assertEquals(0, member.postEnable);
		vip = open(member.postId, EConsts.VIP, 1, "张三", "1", true);
		assertEquals(Activity.RESULT_OK, operate(vip, "设为可见", "是否设为可见?"));
		assertEquals(1, member.postEnable);

		EVIPActivity area = goldArea();
		EArticleDetailActivity own = open(area, "今日金价走势分析");
		// Deleting one's own article opened from the list gives result code 16385 rather than
		// RESULT_OK, and the post leaves the store.
		assertEquals(16385, operate(own, "删除", "是否删除该文章?"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.store().post(1));
		// Hands the delete result back to the area through the intent that opened the article; the
		// list must then reload without the deleted title and keep the other one.
		returnTo(area, asked, own);
		until(() -> !texts(area).contains("今日金价走势分析"));
		assertTrue(texts(area).contains("下周操作建议"));
	}

	@Test
	public void job31_authorMayOnlyDeleteTheirMemberPost() {
		signIn("zhangsan", "123456");
		// With expert false the menu offers none of the owner's marks, only deletion and closing.
		EArticleDetailActivity article = open(4, EConsts.GOLD, 10003, "张三", "1", false);
		click(article, "operateIV");
		for (String item : new String[] { "设为精华", "置顶", "锁定", "设为不可见" }) {
			assertFalse(item, texts(article).contains(item));
		}
		// Closes the menu so operate can reopen it from the icon.
		tap(article, "关闭");
		assertEquals(16385, operate(article, "删除", "是否删除该文章?"));
		assertNull(server.store().post(4));
	}

	/** A member post of zhangsan in chenming's VIP circle 1. */
	private Store.Post vipMemberPost() {
		// Only the fields the detail screen and the area read are set; the rest keep Post's
		// defaults.
		Store.Post p = new Store.Post();
		p.postId = 40;
		p.area = "vip";
		p.groupId = 1;
		p.userId = 10001;
		p.kind = "member";
		p.title = "VIP圈提问";
		p.content = "非农前要减仓吗？";
		p.publishTime = "2024-05-23 09:00:00";
		server.store().posts.add(p);
		return p;
	}

	/**
	 * Stores a comment the way the server would list it, and raises the post's replyNum, so the
	 * counts the screens show match the number of comments.
	 */
	private Store.Comment comment(int postId, int userId, String author, String text) {
		Store.Comment c = new Store.Comment();
		// Ids follow insertion order: the first comment added gets 1, the third gets 3.
		c.postReplyId = server.store().comments.size() + 1;
		c.postId = postId;
		c.userId = userId;
		c.author = author;
		// For id 3 the time is 10:13:00, so each later comment is one minute newer and lists ahead
		// of earlier ones.
		c.replyTime = "2024-05-22 10:" + (10 + c.postReplyId) + ":00";
		c.replyContent = text;
		server.store().comments.add(c);
		server.store().post(postId).replyNum++;
		return c;
	}

	/** The row of the list at position, scrolled into view as a finger would. */
	private static View row(ListView list, int position) {
		// Scrolls 60 pixels toward the position, at most 50 times, until the row is among the
		// visible children; then returns the child at its offset, so position 11 with first
		// visible 8 is child 3.
		for (int i = 0; i < 50 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++) {
			list.scrollListBy(position < list.getFirstVisiblePosition() ? -60 : 60);
		}
		// Lets the list lay out the rows the scroll brought in before a child is read.
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void job33_commentListPagesFoldsAndEditsOwnComments() {
		String longText = "金价短线看震荡，中线看多，建议分批布局，严格止损，关注美联储议息会议和非农数据的影响，不要重仓追高，耐心等待回调机会再入场。";
		// Twelve comments on post 1: the user's own comes first and oldest, the long one second,
		// then ten short ones, so 评论12 lists first.
		comment(1, 10001, "张三", "我的第一条评论");
		comment(1, 10002, "李四", longText);
		for (int i = 3; i <= 12; i++) {
			comment(1, 10002, "李四", "评论" + i);
		}
		signIn("zhangsan", "123456");
		EArticleDetailActivity article = open(goldArea(), "今日金价走势分析");
		assertEquals("12", text(article, "numTV"));
		((View) view(article, "numTV").getParent()).performClick();
		ECommentActivity comments = (ECommentActivity) follow();
		PullDownView pull = (PullDownView) view(comments, "pull_down_view");
		ListView list = pull.getListView();
		// The first page holds 11 rows, ten comments plus a footer row carrying the more button.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals("12", text(comments, "numTV"));
		assertEquals("评论12", ((TextView) row(list, 0).findViewById(R.id.replyContentTV)).getText().toString());
		// Edit is hidden on another user's comment.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.editBtn).getVisibility());

		// The footer at row 10 loads the rest: 12 comments plus the end-of-list footer make 13
		// rows.
		tapIn(row(list, 10), "更多");
		until(() -> list.getAdapter().getCount() == 13);
		assertEquals("我的第一条评论", ((TextView) row(list, 11).findViewById(R.id.replyContentTV)).getText().toString());
		assertNotNull(find(row(list, 12), "没有更多了"));

		// Row 10 now holds the long comment, folded to 48 characters plus an ellipsis; its own
		// more and collapse buttons switch the full text on and off.
		View folded = row(list, 10);
		TextView longTV = (TextView) folded.findViewById(R.id.replyContentTV);
		assertEquals(longText.substring(0, 48) + "...", longTV.getText().toString());
		tapIn(folded, "更多");
		assertEquals(longText, longTV.getText().toString());
		tapIn(folded, "收起");
		assertEquals(longText.substring(0, 48) + "...", longTV.getText().toString());

		// Row 11 is the signed-in user's oldest comment, the only one with edit and delete shown.
		View mine = row(list, 11);
		tapIn(mine, "编辑");
		((TextView) mine.findViewById(R.id.contentET)).setText("改过的评论");
		tapIn(mine, "提交");
		confirm("是否发表?");
		until(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
		// Comment id 1 is the first one added, the signed-in user's own.
		assertEquals("改过的评论", server.store().comment(1).replyContent);

		tapIn(row(list, 11), "删除");
		confirm("是否删除该评论?");
		until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting lowers the shown count and the post's replyNum together, from 12 to 11.
		assertEquals("11", text(comments, "numTV"));
		assertNull(server.store().comment(1));
		assertEquals(11, server.store().post(1).replyNum);

		// Adds a newer comment on the server only, then scrolls until the first row is at the very
		// top, where the pull-down refresh starts.
		comment(1, 10002, "李四", "最新的评论");
		for (int i = 0; i < 50 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-60);
		}
		pullDown(list);
		until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("最新的评论", ((TextView) row(list, 0).findViewById(R.id.replyContentTV)).getText().toString());
	}

	@Test
	public void job33_commentPagesGoOnAfterAnEmptyStartAFailedPageAndAPublish() {
		signIn("zhangsan", "123456");
		EArticleDetailActivity article = open(goldArea(), "今日金价走势分析");
		((View) view(article, "numTV").getParent()).performClick();
		ECommentActivity comments = (ECommentActivity) follow();
		PullDownView pull = (PullDownView) view(comments, "pull_down_view");
		ListView list = pull.getListView();
		// Waits through the first, empty load using the pull view's private flag, so the comments
		// added next are not caught by that load.
		until(() -> !(Boolean) ReflectionHelpers.getField(pull, "isFirstLoading"));
		for (int i = 1; i <= 25; i++) {
			comment(1, 10002, "李四", "评论" + i);
		}
		// The refresh brings the first page: 10 of the 25 comments plus the footer.
		pullDown(list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		Store.Subscription sub = server.store().subscription(10001, EConsts.GOLD, 10003);
		String expires = sub.expireTime;
		// An expired subscription makes the next page fail with the network toast; after it is
		// restored, the same footer must load that page again.
		sub.expireTime = "2020-01-01 00:00:00";
		tapIn(row(list, 10), "更多");
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		sub.expireTime = expires;
		tapIn(row(list, 10), "更多");
		until(() -> list.getAdapter().getCount() == 21);
		// Pages run newest first: 评论25 to 评论16, then 评论15 to 评论6, so row 10 is 评论15.
		assertEquals("评论15", ((TextView) row(list, 10).findViewById(R.id.replyContentTV)).getText().toString());

		((TextView) ReflectionHelpers.getField(comments, "contentET")).setText("第二十六条");
		tap(comments, "发表");
		confirm("是否发表评论?");
		until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment goes to the top, which shifts every loaded row down by one.
		until(() -> "第二十六条".equals(((TextView) row(list, 0).findViewById(R.id.replyContentTV)).getText().toString()));
		// The footer is the last row; the next page must still begin after 评论6 despite the shift,
		// so the five left arrive without repeats and 評论1 sits in row 25 of 27.
		tapIn(row(list, list.getAdapter().getCount() - 1), "更多");
		until(() -> list.getAdapter().getCount() == 27);
		assertEquals("评论1", ((TextView) row(list, 25).findViewById(R.id.replyContentTV)).getText().toString());
	}

	@Test
	public void onlyReadersPastThePaidGateSeeAnArticleOrItsComments() {
		// A user without this expert's subscription is refused: the network toast shows, the visit
		// count stays at 12, and tapping the comment bar starts nothing.
		signIn("lisi", "123456");
		EArticleDetailActivity article = open(1, EConsts.GOLD, 10003, "陈明", "0", false);
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(12, server.store().post(1).visitNum);
		// Drains any intent started while opening, so the null check below concerns only the
		// comment bar tap.
		nextStarted();
		((View) view(article, "numTV").getParent()).performClick();
		assertNull(nextStarted());

		signIn("zhangsan", "123456");
		// The signed-in user is refused in VIP circle 2 as well, and the direct addComment below
		// must leave replyNum at 0.
		open(6, EConsts.VIP, 2, "林涛", "1", false);
		assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("postId", "6");
		map.put("userId", "10001");
		map.put("content", "过期后评论");
		// Refusals are checked only as not being "10000".
		assertNotEquals("10000", new EParseDataImpl().addComment(EConsts.VIP, map));
		assertEquals(0, server.store().post(6).replyNum);
	}

	@Test
	public void onlyTheOwnerOperatesAndOnlyTheAuthorEditsAComment() {
		// Another member's comment on post 1, used to try edit and delete by someone else.
		Store.Comment others = comment(1, 10002, "李四", "别人的评论");
		signIn("zhangsan", "123456");
		EParseDataImpl client = new EParseDataImpl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("postId", "4");
		map.put("userId", "10001");
		map.put("expertId", "10003");
		// Through the client, a non-owner asks to make post 4 top and then to delete post 1; both
		// must be refused and the store left unchanged.
		map.put("operate", "makeTop");
		assertNotEquals("10000", client.updateArticle(map, EConsts.GOLD));
		map.put("postId", "1");
		map.put("operate", "delete");
		assertNotEquals("10000", client.updateArticle(map, EConsts.GOLD));
		assertEquals(0, server.store().post(4).topState);
		assertNotNull(server.store().post(1));

		// The same map now also carries the other member's comment id; edit and delete of it must
		// both be refused.
		map.put("postReplyId", String.valueOf(others.postReplyId));
		map.put("replyContent", "改别人的");
		assertNotEquals("10000", client.updatePostReply(EConsts.GOLD, map));
		assertNotEquals("10000", client.deleteComment(EConsts.GOLD, map));
		assertEquals("别人的评论", others.replyContent);
		assertEquals(1, server.store().post(1).replyNum);

		EArticleDetailActivity article = open(goldArea(), "今日金价走势分析");
		// The screen also hides the operations icon for this user.
		assertEquals(View.GONE, view(article, "operateIV").getVisibility());
	}
}

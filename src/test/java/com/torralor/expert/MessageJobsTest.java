/*
 * Drives the private-message screens against the StubServer under Robolectric. Tests seed users,
 * sessions and mails into the Store, sign in, and open the inbox from the search screen's right
 * menu. They use the send and reply dialogs and the conversation screen, then check row texts,
 * header counts, toasts and what the Store recorded for each side. Network failure is produced by
 * pointing EConsts.PASSPORT_ADDRESS at a local port that was just freed, so nothing is listening
 * there. The row, pullDown and scrollToEnd helpers scroll the ListView inside the PullDownView as
 * a user would, and toast() resets Robolectric's latest toast after each match.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.activity.EMessageActivity;
import com.torralor.expert.activity.EMessageDetailActivity;
import com.torralor.expert.activity.ESearchActivity;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.util.EConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Jobs 37-39: private messages between two seeded users (张三 10001, 陈明 10003, 李四 10002),
 * through the inbox, the send and reply dialogs and one conversation, with the counts of both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = reset();
	}

	@Test
	public void job37_inboxListsConversationsRepliesAndDeletesOne() {
		addConversations(10);
		signIn("zhangsan", "123456");
		EMessageActivity inbox = openInbox();
		// The ten added conversations bring one unread mail each, and the seeded data adds 2 mails
		// with 1 unread, giving 12 and 11.
		assertEquals("(共12封,未读信件11封)", text(inbox, "msgInfoTV"));
		View row = row(inbox, 0);
		assertEquals("陈明", rowText(row, R.id.nickNameTV));
		assertEquals("1", rowText(row, R.id.unReadCntTV));
		assertEquals("今晚有直播，记得来看", rowText(row, R.id.lastMessageTV));
		until(() -> ((ImageView) row.findViewById(R.id.headPicIV)).getDrawable() != null);
		// The first page shows 10 conversations; the footer's "更多" fetches the eleventh.
		assertEquals(10, shownRows(inbox));
		scrollToEnd(inbox);
		tap(inbox, "更多");
		until(() -> shownRows(inbox) == 11);

		row(inbox, 0).findViewById(R.id.replyIV).performClick();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("陈明", ((TextView) reply.findViewById(R.id.nickNameTV)).getText().toString());
		press(reply, R.id.confirmBtn);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.msgContentET)).setText("收到，谢谢");
		// The counter shows the typed length over a 200-character limit; the reply text is 5
		// characters.
		assertEquals("5/200", ((TextView) reply.findViewById(R.id.wordTV)).getText().toString());
		press(reply, R.id.confirmBtn);
		toast("回复成功");
		assertEquals(1, server.store().unreadOf(10003));
		// A refresh returns the list to its first page of 10, with the conversation just replied
		// to on top.
		pullDown(inbox);
		toast("刷新成功");
		until(() -> "收到，谢谢".equals(rowText(row(inbox, 0), R.id.lastMessageTV)));
		assertEquals(10, shownRows(inbox));

		row(inbox, 0).findViewById(R.id.deleteIV).performClick();
		assertEquals("是否删除该会话?", confirm());
		toast("删除成功");
		assertEquals(9, shownRows(inbox));
		assertEquals("(共10封,未读信件10封)", text(inbox, "msgInfoTV"));
		// The deleted session stays in the Store with statusB set to 1, so the other user still
		// sees it.
		assertEquals(1, server.store().session(1).statusB);

		assertOtherSide("chenming", "(共3封,未读信件1封)", "张三", "收到，谢谢");
	}

	@Test
	public void job38_sendByNicknameReachesTheOtherInboxUnread() {
		signIn("chenming", "123456");
		EMessageActivity inbox = openInbox();
		tap(inbox, "写信");
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		// The checks run in order: nickname, then content, then the server's lookup of the
		// nickname.
		press(send, R.id.confirmBtn);
		assertEquals("请输入对方昵称", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.nickNameET)).setText("王五");
		press(send, R.id.confirmBtn);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.msgContentET)).setText("本周直播改到周五");
		press(send, R.id.confirmBtn);
		toast("用户昵称不存在");
		((EditText) send.findViewById(R.id.nickNameET)).setText("李四");
		press(send, R.id.confirmBtn);
		toast("发送成功");
		// The send dialog stays open after a successful send.
		assertTrue(send.isShowing());
		assertEquals(1, server.store().unreadOf(10002));

		assertOtherSide("lisi", "(共1封,未读信件1封)", "陈明", "本周直播改到周五");
	}

	@Test
	public void job39_conversationIsReadThenRepliedAndOneMessageDeleted() {
		signIn("zhangsan", "123456");
		EMessageActivity inbox = openInbox();
		View row = row(inbox, 0);
		row.findViewById(R.id.centerLL).performClick();
		// The unread count of the row drops to 0 as soon as it is tapped, before the conversation
		// screen loads.
		assertEquals("0", rowText(row, R.id.unReadCntTV));
		EMessageDetailActivity talk = (EMessageDetailActivity) follow();
		until(() -> shownRows(talk) == 2);
		assertEquals("陈明", rowText(row(talk, 0), R.id.nickNameTV));
		assertEquals("2024-05-21 18:00:00", rowText(row(talk, 0), R.id.mailTimeTV));
		// Message bodies are shown in a WebView through loadDataWithBaseURL, so the text is read
		// from the shadow.
		assertEquals("今晚有直播，记得来看",
				shadowOf((WebView) row(talk, 0).findViewById(R.id.contentWB)).getLastLoadDataWithBaseURL().data);
		assertEquals(0, server.store().unreadOf(10001));
		assertEquals("0", EConsts.USERINFO.getData().getUnreadMsg());

		row(talk, 0).findViewById(R.id.replyIV).performClick();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reply.findViewById(R.id.msgContentET)).setText("一定准时到");
		press(reply, R.id.confirmBtn);
		toast("回复成功");
		assertEquals(1, server.store().unreadOf(10003));

		row(talk, 1).findViewById(R.id.deleteIV).performClick();
		assertEquals("是否删除该消息?", confirm());
		toast("删除成功");
		assertEquals(1, shownRows(talk));
		// Deleting one message only hides it for this user; the mail remains in the Store.
		assertTrue(server.store().mails.get(0).hiddenFor.contains(10001));
		ESearchActivity search = launch(ESearchActivity.class);
		assertEquals("(0)", text(search, "rightMenuTV_mCount"));
		assertEquals("2", EConsts.USERINFO.getData().getTotalMsg());
	}

	@Test
	public void inboxAndConversationWithoutAnAnswerSayWhatWentWrong() throws Exception {
		signIn("zhangsan", "123456");
		// Binding to port 0 gets a free port, and closing it at once leaves the address refusing
		// connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			EConsts.PASSPORT_ADDRESS = "http://127.0.0.1:" + closed.getLocalPort();
		}
		openInbox();
		toast("网络不给力，请检查网络");
		// The conversation screen reports the same failure with a different toast than the inbox.
		launch(EMessageDetailActivity.class, new Intent().putExtra("sessionId", "1"));
		toast("出错了");
	}

	@Test
	public void refusedSendsAndRepliesSayWhatWentWrong() {
		signIn("chenming", "123456");
		EMessageActivity inbox = openInbox();
		tap(inbox, "写信");
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) send.findViewById(R.id.nickNameET)).setText("陈明");
		((EditText) send.findViewById(R.id.msgContentET)).setText("给自己");
		// Sending to one's own nickname is refused.
		press(send, R.id.confirmBtn);
		toast("发送失败");
		press(send, R.id.cancelBtn);

		// Only the Store's nickname is changed, so the reply made from the row's old name is
		// refused.
		server.store().user(10001).nickname = "张三丰";
		row(inbox, 0).findViewById(R.id.replyIV).performClick();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reply.findViewById(R.id.msgContentET)).setText("还在吗");
		press(reply, R.id.confirmBtn);
		toast("操作失败");
	}

	@Test
	public void emptyInboxAndConversationShowNothingUntilARefreshBringsAMessage() {
		signIn("lisi", "123456");
		EMessageActivity inbox = openInbox();
		assertEquals("(共0封,未读信件0封)", text(inbox, "msgInfoTV"));
		until(() -> texts(inbox).contains("没有更多了"));
		// mail() numbers a new session as 100 plus the session count. Computing that now opens the
		// conversation the next mail will land in: with 3 sessions, id 103.
		String next = String.valueOf(100 + server.store().sessions.size());
		EMessageDetailActivity talk = launch(EMessageDetailActivity.class, new Intent().putExtra("sessionId", next));
		until(() -> texts(talk).contains("没有更多了"));
		mail(10003, 10002, "欢迎加入", Store.now());
		pullDown(talk);
		toast("刷新成功");
		assertEquals("陈明", rowText(row(talk, 0), R.id.nickNameTV));
		pullDown(inbox);
		toast("刷新成功");
		assertEquals("陈明", rowText(row(inbox, 0), R.id.nickNameTV));
	}

	@Test
	public void conversationLoadsOnAfterAFailedRefreshAndAFailedMore() throws Exception {
		// Ten older mails in session 1 fill exactly one page (10 rows) and push the 2 seeded mails
		// onto the second page.
		for (int i = 1; i <= 10; i++) {
			Store.Mail m = new Store.Mail();
			m.messageId = 200 + i;
			m.sessionId = 1;
			m.from = 10003;
			m.to = 10001;
			m.content = "早评" + i;
			m.mailTime = String.format("2024-01-%02d 08:00:00", i);
			server.store().mails.add(m);
		}
		signIn("zhangsan", "123456");
		EMessageDetailActivity talk = launch(EMessageDetailActivity.class, new Intent().putExtra("sessionId", "1"));
		until(() -> shownRows(talk) == 10);
		String address = EConsts.PASSPORT_ADDRESS;
		try (ServerSocket closed = new ServerSocket(0)) {
			EConsts.PASSPORT_ADDRESS = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// Both the refresh and the "更多" load fail here with the error toast, and neither stops the
		// later load.
		pullDown(talk);
		toast("出错了");
		scrollToEnd(talk);
		tap(talk, "更多");
		toast("出错了");
		EConsts.PASSPORT_ADDRESS = address;
		// With the address restored, "更多" adds the 2 remaining mails. The oldest, 早评1, ends up
		// last at position 11.
		tap(talk, "更多");
		until(() -> shownRows(talk) == 12);
		assertEquals("早评1", shadowOf((WebView) row(talk, 11).findViewById(R.id.contentWB)).getLastLoadDataWithBaseURL().data);
		// This scrolls back to the top, because pullDown only refreshes from the top of the list.
		row(talk, 0);
		pullDown(talk);
		toast("刷新成功");
	}

	@Test
	public void aRecycledRowShowsTheDefaultHeadUntilItsOwnArrives() {
		addConversations(10);
		// The cached heads are deleted, so every head has to be downloaded again and can be
		// watched arriving.
		for (File f : new File(EConsts.SAVE_PATH_HEAD).listFiles()) {
			f.delete();
		}
		signIn("zhangsan", "123456");
		EMessageActivity inbox = openInbox();
		View first = row(inbox, 0);
		ImageView head = (ImageView) first.findViewById(R.id.headPicIV);
		until(() -> shown(head) != null);
		ListView list = rows(inbox);
		// The test scrolls until the view held in first has been reused for another conversation,
		// and stops after 10 pages at most.
		for (int i = 0; i < 10 && "陈明".equals(rowText(first, R.id.nickNameTV)); i++) {
			list.scrollListBy(list.getHeight());
		}
		assertNotEquals("陈明", rowText(first, R.id.nickNameTV));
		// A reused row must drop the old head at once, then show its own once it loads.
		assertNull(shown(head));
		until(() -> shown(head) != null);
	}

	private static Bitmap shown(ImageView iv) {
		// This is null when the view has no drawable yet.
		return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/** The other user signs in: the inbox's counts, and on top the sender with one unread and the message. */
	private static void assertOtherSide(String account, String counts, String sender, String message) {
		signIn(account, "123456");
		EMessageActivity inbox = openInbox();
		assertEquals(counts, text(inbox, "msgInfoTV"));
		View top = row(inbox, 0);
		assertEquals(sender, rowText(top, R.id.nickNameTV));
		assertEquals("1", rowText(top, R.id.unReadCntTV));
		assertEquals(message, rowText(top, R.id.lastMessageTV));
	}

	/** Adds n conversations of new users with 张三, one unread mail each, older than the seeded ones. */
	private void addConversations(int n) {
		for (int i = 1; i <= n; i++) {
			Store.User u = new Store.User();
			// The ids start at 20001, away from the seeded users.
			u.userid = 20000 + i;
			u.username = "user" + i;
			u.nickname = "网友" + i;
			server.store().users.add(u);
			mail(u.userid, 10001, "你好" + i, String.format("2024-01-%02d 08:00:00", i));
		}
	}

	/** Puts an unread mail into a new session of the two users. */
	private void mail(int from, int to, String content, String time) {
		Store s = server.store();
		Store.Session session = new Store.Session();
		// The ids derive from the list sizes, so a new session or mail never repeats an id already
		// stored.
		session.sessionId = 100 + s.sessions.size();
		session.userA = from;
		session.userB = to;
		s.sessions.add(session);
		Store.Mail m = new Store.Mail();
		m.messageId = 100 + s.mails.size();
		m.sessionId = session.sessionId;
		m.from = from;
		m.to = to;
		m.content = content;
		m.mailTime = time;
		s.mails.add(m);
	}

	/** The right menu's 消息 of the search screen, signed in. */
	private static EMessageActivity openInbox() {
		ESearchActivity search = launch(ESearchActivity.class);
		click(search, "rightMenuTV_message");
		return (EMessageActivity) follow();
	}

	private static ListView rows(Activity a) {
		return ((PullDownView) view(a, "pull_down_view")).getListView();
	}

	/** Rows the list shows, the footer left out. */
	private static int shownRows(Activity a) {
		// getCount() includes the footer row, so the footer views are subtracted.
		return rows(a).getCount() - rows(a).getFooterViewsCount();
	}

	/** The row at a position, once the list has it, scrolled fully into view as a user would. */
	private static View row(Activity a, int position) {
		ListView list = rows(a);
		// The test waits until the adapter holds the position and the list has laid out children.
		until(() -> list.getCount() - list.getFooterViewsCount() > position && list.getChildCount() > 0);
		// Each step scrolls a page up or down, or nudges the row by its overhang until it lies
		// fully inside. The loop ends after count + 1 steps.
		for (int i = 0; i <= list.getCount(); i++) {
			int first = list.getFirstVisiblePosition();
			View child = list.getChildAt(position - first);
			if (position < first) {
				list.scrollListBy(-list.getHeight());
			} else if (child == null) {
				list.scrollListBy(list.getHeight());
			} else if (child.getTop() < 0) {
				list.scrollListBy(child.getTop());
			} else if (child.getBottom() > list.getHeight()) {
				list.scrollListBy(child.getBottom() - list.getHeight());
			} else {
				return child;
			}
		}
		throw new AssertionError("row " + position + " not shown");
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void press(AlertDialog d, int id) {
		d.findViewById(id).performClick();
		// Idling runs the work the click posted before the caller makes its checks.
		idle();
	}

	private static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after a match keeps the next wait from seeing the same toast again.
		ShadowToast.reset();
	}

	/** Pulls the list at the top down by its lower edge and lets go, as a user refreshes. */
	private static void pullDown(Activity a) {
		ListView list = rows(a);
		// The press starts at the lower edge and moves 300px down, past the distance needed to
		// trigger a refresh.
		int y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y + 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y + 300, 0));
		idle();
	}

	/** Scrolls the list to its last row, where the footer shows. */
	private static void scrollToEnd(Activity a) {
		ListView list = rows(a);
		// The loop stops once the last row is visible, or after as many pages as there are rows.
		for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		idle();
	}
}

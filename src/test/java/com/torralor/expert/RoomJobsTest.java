/*
 * Drives the expert room screen end to end against a stub server. Each test signs in, opens a room
 * with the extras its callers give, and checks the lists, started services, registered receivers
 * and write screen. Picture tests first write the one-pixel PNG into the Camera folder and list
 * its path in MediaStoreStandIn. They then walk the write, picker and preview screens and read the
 * stored post back from the server's store. Static flags such as EConsts.EXPERTFLAG are set right
 * before each launch.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torralor.expert.activity.EArticleDetailActivity;
import com.torralor.expert.activity.EBaseActivity;
import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EPictureActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.activity.EWriteArticleActivity;
import com.torralor.expert.adapter.ExpertBaseAdapter;
import com.torralor.expert.adapter.MemberBaseAdapter;
import com.torralor.expert.broadcast.MyBroadcast;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.service.ManualLiveService;
import com.torralor.expert.service.QuizExpertService;
import com.torralor.expert.service.QuizMemberService;
import com.torralor.expert.showImage.ShowImageActivity;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

import stubserver.Store;
import stubserver.StubServer;

/** Jobs 19-21 and 32: the expert's room, its posts and member posts, writing a post with pictures. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

	/** A 1x1 PNG, the pictures put in the device's Camera folder. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Stub backend handed back by reset(); tests seed and read its store of posts, subscriptions
	 * and uploaded files directly.
	 */
	private StubServer server;
	/**
	 * camera() appends to its paths and insert() appends camera-shot paths, so a row's id always
	 * equals its list index.
	 */
	private MediaStoreStandIn media;

	@Before
	public void setUp() {
		// A fresh server reference for each test; the tests mutate its store directly.
		server = reset();
		// Registered under the media store's authority so the app's queries and inserts there
		// reach MediaStoreStandIn.
		media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void job19_roomOfOwnerAndSubscriberStartsAndStopsItsHelpers() {
		signIn("chenming", "123456");
		// Set before launch; the owner layout (expertIV visible, expertLL gone) and the
		// QuizExpertService start are checked with this flag true.
		EConsts.EXPERTFLAG = true;
		// setup() runs create, start, postCreate, resume and visible, so the helpers the room
		// starts on opening are already queued as started services.
		ActivityController<EExpertActivity> opened = Robolectric.buildActivity(EExpertActivity.class,
				roomIntent(EConsts.GOLD, "10003", "陈明")).setup();
		EExpertActivity owner = opened.get();
		assertTrue(texts(owner).containsAll(List.of("陈明", "专家主题", "会员主题", "直播室", "问答")));
		assertEquals(View.VISIBLE, view(owner, "expertIV").getVisibility());
		assertEquals(View.GONE, view(owner, "expertLL").getVisibility());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// drain empties the queue, so later drains see only services started after this point.
		List<Intent> started = drain(app::getNextStartedService);
		assertEquals("10003", service(started, QuizExpertService.class).getStringExtra("expertId"));
		assertNull(service(started, ManualLiveService.class));
		assertNull(service(started, QuizMemberService.class));
		// Four MyBroadcast registrations while the room is open; receiverActions counts only
		// MyBroadcast instances, so other receivers don't change this number.
		assertEquals(4, receiverActions(app).size());
		// Tearing down through destroy must stop all three helper services, including the two
		// never started for an owner, and leave no MyBroadcast registered.
		opened.pause().stop().destroy();
		List<Intent> stopped = drain(app::getNextStoppedService);
		for (Class<?> helper : List.of(ManualLiveService.class, QuizExpertService.class, QuizMemberService.class)) {
			assertNotNull(service(stopped, helper));
		}
		assertEquals(0, receiverActions(app).size());

		// A signed-in member who is not the owner gets expertLL instead of expertIV and no
		// ManualLiveService.
		EExpertActivity member = openRoom("zhangsan", false, EConsts.GOLD, "10003", "陈明");
		assertEquals(View.VISIBLE, view(member, "expertLL").getVisibility());
		assertEquals(View.GONE, view(member, "expertIV").getVisibility());
		assertNull(service(drain(app::getNextStartedService), ManualLiveService.class));
		// With isRefresh false in userInfo, reopening without a new sign-in starts
		// ManualLiveService for the room's group and QuizMemberService for its type, but not
		// QuizExpertService.
		EPreferenceUtil.putBoolean("isRefresh", false, "userInfo", owner);
		openRoom(null, false, EConsts.GOLD, "10003", "陈明");
		started = drain(app::getNextStartedService);
		assertEquals("10003", service(started, ManualLiveService.class).getStringExtra("groupId"));
		assertEquals(EConsts.GOLD, service(started, QuizMemberService.class).getStringExtra("type"));
		assertNull(service(started, QuizExpertService.class));

		// The same owner's VIP circle labels its first tab differently and lists only that
		// circle's post.
		EExpertActivity circle = openRoom("chenming", true, EConsts.VIP, "1", "陈明VIP圈");
		assertEquals("圈主主题", text(circle, "text1"));
		assertEquals(List.of("VIP内参：本周重点"), titles(circle, ExpertBaseAdapter.class));
	}

	@Test
	public void job20_postsAndMemberPostsRefreshPageCacheAndOpen() {
		// Post 1 gets fineState and lockState 1; row 1 must then show goodIV and lockIV, while the
		// topped row 0 hides goodIV.
		Store.Post first = server.store().post(1);
		first.fineState = 1;
		first.lockState = 1;
		// A member post in the owner's group shows only on the member tab, not among the expert
		// titles asserted next.
		addPost(10003, 10001, "member", "金价会回调吗");
		EExpertActivity room = openRoom("zhangsan", false, EConsts.GOLD, "10003", "陈明");
		ListView posts = list(room, ExpertBaseAdapter.class);
		assertEquals(List.of("下周操作建议", "今日金价走势分析"), titles(room, ExpertBaseAdapter.class));
		assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.topIV).getVisibility());
		assertEquals(View.GONE, row(posts, 0).findViewById(R.id.goodIV).getVisibility());
		assertEquals(View.VISIBLE, row(posts, 1).findViewById(R.id.goodIV).getVisibility());
		assertEquals(View.VISIBLE, row(posts, 1).findViewById(R.id.lockIV).getVisibility());
		// The publish time is shown as month-day hour:minute.
		assertTrue(texts(row(posts, 1)).contains("05-20 09:30"));

		// Ten more expert posts; after the pull-down refresh the list holds exactly 10 rows, with
		// the topped post still first and the newest added post next.
		for (int i = 1; i <= 10; i++) addPost(10003, 10003, "expert", "行情" + i);
		pullDown(posts);
		until(() -> titles(room, ExpertBaseAdapter.class).size() == 10);
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("下周操作建议", titles(room, ExpertBaseAdapter.class).get(0));
		assertEquals("行情10", titles(room, ExpertBaseAdapter.class).get(1));
		// The footer is the last adapter position; clicking it loads the next page, giving 12 rows
		// with the oldest expert post last.
		footer(posts).performClick();
		until(() -> titles(room, ExpertBaseAdapter.class).size() == 12);
		assertEquals("今日金价走势分析", titles(room, ExpertBaseAdapter.class).get(11));

		// ll2 switches to the member tab, whose list is found only once its adapter is a
		// MemberBaseAdapter.
		click(room, "ll2");
		until(() -> list(room, MemberBaseAdapter.class) != null);
		assertEquals(List.of("金价会回调吗", "请教陈老师止损位"), titles(room, MemberBaseAdapter.class));
		ListView members = list(room, MemberBaseAdapter.class);
		// Opening member row 1 starts the article screen for a result, with post 4, themeType 1
		// and the poster's nickname.
		members.performItemClick(row(members, 1), 1, 1);
		Intent asked = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(EArticleDetailActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("4", asked.getStringExtra("postId"));
		assertEquals("1", asked.getStringExtra("themeType"));
		assertEquals("张三", asked.getStringExtra("expertNick"));
		Activity article = start(asked);
		// The post leaves the store before returning, so the reload the room does on this result
		// must drop it, leaving one member row.
		server.store().posts.remove(server.store().post(4));
		article.setResult(16385);
		article.finish();
		// Set true before returning; the room must clear it while handling the article's result.
		EVIPActivity.subjectFlag = true;
		returnTo(room, asked, article);
		until(() -> titles(room, MemberBaseAdapter.class).size() == 1);
		assertFalse(EVIPActivity.subjectFlag);

		// Every NetworkInfo goes disconnected. A room opened without signing in must still show
		// the 12 cached expert rows, and a pull-down must end in the network toast.
		offline(room);
		EExpertActivity cached = openRoom(null, false, EConsts.GOLD, "10003", "陈明");
		assertEquals(12, titles(cached, ExpertBaseAdapter.class).size());
		pullDown(list(cached, ExpertBaseAdapter.class));
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void job20_emptyTabsRefreshIntoRows() {
		// Empties the group so both tabs start with no rows. list() returns null then, so
		// readiness is read from the PullDownView isFirstLoading field instead.
		server.store().posts.removeIf(p -> p.groupId == 10003);
		signIn("zhangsan", "123456");
		EConsts.EXPERTFLAG = false;
		EExpertActivity room = launch(EExpertActivity.class, roomIntent(EConsts.GOLD, "10003", "陈明"));
		// launch rather than openRoom, since openRoom waits for an ExpertBaseAdapter list, which
		// an empty tab lacks before its first rows.
		PullDownView experts = ReflectionHelpers.getField(room, "mPullDownView_Expert");
		until(() -> !(Boolean) ReflectionHelpers.getField(experts, "isFirstLoading"));
		addPost(10003, 10003, "expert", "午间快评");
		pullDown(experts.getListView());
		until(() -> titles(room, ExpertBaseAdapter.class).contains("午间快评"));

		click(room, "ll2");
		PullDownView members = ReflectionHelpers.getField(room, "mPullDownView_Member");
		until(() -> !(Boolean) ReflectionHelpers.getField(members, "isFirstLoading"));
		addPost(10003, 10001, "member", "仓位怎么控");
		pullDown(members.getListView());
		until(() -> titles(room, MemberBaseAdapter.class).contains("仓位怎么控"));
	}

	@Test
	public void job21_ownerAndSubscriberWritePostsWithPictures() throws Exception {
		// Three Camera pictures, of which only two reach the post, because cell 0 is removed
		// before publishing.
		List<File> pictures = camera("a.png", "b.png", "c.png");
		EExpertActivity room = openRoom("chenming", true, EConsts.GOLD, "10003", "陈明");
		click(room, "expertIV");
		ShadowActivity.IntentForResult writing = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(12290, writing.requestCode);
		Intent asked = writing.intent;
		EWriteArticleActivity write = (EWriteArticleActivity) start(asked);
		assertEquals("陈明", text(write, "expertNameTV"));
		// Publishing is refused with a toast, first for an empty title, then for empty content.
		tap(write, "发表");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(write, "titleET", "周线复盘");
		tap(write, "发表");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(write, "contentET", "金价<收复>1950\n下周看多");

		// After three picks the grid holds four cells, the three pictures plus the add cell; iv2
		// on cell 0 removes the first picture, leaving 3.
		pickPictures(write, 3, "confirmBtn");
		GridOf grid = new GridOf(write);
		assertEquals(4, grid.count());
		grid.cell(0).findViewById(R.id.iv2).performClick();
		idle();
		assertEquals(3, grid.count());
		publish(write);
		returnTo(room, asked, write);
		until(() -> titles(room, ExpertBaseAdapter.class).contains("周线复盘"));
		// The new post lands after the topped post and before the older expert post.
		assertEquals(List.of("下周操作建议", "周线复盘", "今日金价走势分析"), titles(room, ExpertBaseAdapter.class));

		Store.Post post = latest();
		assertEquals("expert", post.kind);
		assertEquals(10003, post.groupId);
		// Content is sent HTML-escaped: angle brackets become entities, each newline becomes <br>,
		// and each picture is appended as an img tag pointing at the server's /files/ path.
		assertTrue(post.content.startsWith("金价&lt;收复&gt;1950<br>下周看多<br><img src=\"" + server.baseUrl() + "/files/"));
		// Two img tags, so the picture removed from cell 0 was not uploaded.
		assertEquals(2, post.content.split("<img ").length - 1);
		// The last src belongs to the last picture kept. Picks a, b, c minus a leave b, c, so the
		// served bytes must equal the third Camera file, which shows order is kept.
		String url = post.content.substring(post.content.lastIndexOf("src=\"") + 5, post.content.lastIndexOf('"'));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(pictures.get(2).toPath()), in.readAllBytes());
		}

		// A member writes from the member tab via memberIV; the stored post is of kind member
		// under that member's user id and tops the member list.
		EExpertActivity member = openRoom("zhangsan", false, EConsts.GOLD, "10003", "陈明");
		click(member, "ll2");
		until(() -> list(member, MemberBaseAdapter.class) != null);
		click(member, "memberIV");
		Intent memberAsked = shadowOf(member).getNextStartedActivityForResult().intent;
		EWriteArticleActivity memberWrite = (EWriteArticleActivity) start(memberAsked);
		type(memberWrite, "titleET", "止盈怎么设");
		type(memberWrite, "contentET", "请老师指点");
		publish(memberWrite);
		returnTo(member, memberAsked, memberWrite);
		until(() -> titles(member, MemberBaseAdapter.class).get(0).equals("止盈怎么设"));
		assertEquals("member", latest().kind);
		assertEquals(10001, latest().userId);
	}

	@Test
	public void job32_pickPicturesFromTheCameraFolderOrTakeAPhoto() throws Exception {
		List<File> pictures = camera("a.png", "b.png");
		// A picture outside the Camera folder is in the media store too, yet the album intent must
		// list only the two Camera paths.
		File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "s.png");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), PNG);
		media.paths.add(other.getPath());
		EExpertActivity room = openRoom("chenming", true, EConsts.GOLD, "10003", "陈明");
		click(room, "expertIV");
		EWriteArticleActivity write = (EWriteArticleActivity) follow();

		// iv1 on the only cell, the add cell, opens the popup with the album and camera choices.
		new GridOf(write).cell(0).findViewById(R.id.iv1).performClick();
		tap(write, "从相册选择");
		Intent asked = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(List.of(pictures.get(0).getPath(), pictures.get(1).getPath()), asked.getStringArrayListExtra("picPath"));
		EPictureActivity picker = (EPictureActivity) start(asked);
		GridOf grid = new GridOf(picker);
		assertEquals(2, grid.count());
		// Confirming with nothing selected shows a toast and keeps the picker open.
		tap(picker, "确定");
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());
		// Selection toggles: picking cells 1 and 0 shows 2, clicking cell 1 again drops it to 1,
		// and a third click reselects it. The preview then lists both in grid order, not click
		// order.
		grid.cell(1).findViewById(R.id.iv1).performClick();
		grid.cell(0).findViewById(R.id.iv1).performClick();
		assertEquals("2", text(picker, "pictureNumTV"));
		grid.cell(1).findViewById(R.id.iv1).performClick();
		assertEquals("1", text(picker, "pictureNumTV"));
		grid.cell(1).findViewById(R.id.iv1).performClick();
		tap(picker, "确定");
		Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(List.of(pictures.get(0).getPath(), pictures.get(1).getPath()), preview.getStringArrayListExtra("picPath"));
		Activity show = start(preview);
		assertTrue(show instanceof ShowImageActivity);
		// Confirming the preview finishes the picker as well, and its result adds both pictures to
		// the write grid: 2 plus the add cell is 3.
		tap(show, "确定");
		returnTo(picker, preview, show);
		assertTrue(picker.isFinishing());
		returnTo(write, asked, picker);
		assertEquals(3, new GridOf(write).count());
		assertFalse(write.getPopupWindow().isShowing());

		// Cell 2 is now the add cell.
		new GridOf(write).cell(2).findViewById(R.id.iv1).performClick();
		tap(write, "拍照");
		Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output Uri comes from MediaStoreStandIn.insert, and its id indexes paths, so the
		// test writes the PNG where the camera would have saved it.
		Uri output = camera.getParcelableExtra("output");
		String shot = media.paths.get((int) ContentUris.parseId(output));
		Files.write(new File(shot).toPath(), PNG);
		// RESULT_OK with no data; the write screen must take the shot from the output path it
		// asked for, giving 4 cells.
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertEquals(4, new GridOf(write).count());
		type(write, "titleET", "实拍");
		type(write, "contentET", "金店门口");
		publish(write);
		// Three img tags: two album pictures and the shot.
		assertEquals(3, latest().content.split("<img ").length - 1);
	}

	@Test
	public void postsNeedOwnerOrSubscriptionAndVipPicturesGoAsUploadArrays() throws Exception {
		camera("a.png");
		// Counted first so the refused publish can be shown to store nothing.
		int before = server.store().posts.size();
		// An unsubscribed account's member post is rejected: a failure toast, the write screen
		// stays open, and the post count is unchanged.
		EWriteArticleActivity refused = strangersPost("没订阅也想发");
		tap(refused, "发表");
		tap(refused, "确定");
		until(() -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertEquals(before, server.store().posts.size());

		// In the VIP circle one picture is stored once among the server's files, and the post
		// refers to it by that key, under area vip and group 1.
		EExpertActivity circle = openRoom("chenming", true, EConsts.VIP, "1", "陈明VIP圈");
		click(circle, "expertIV");
		EWriteArticleActivity write = (EWriteArticleActivity) follow();
		type(write, "titleET", "VIP图解");
		type(write, "contentET", "见图");
		pickPictures(write, 1, "confirmBtn");
		publish(write);
		Store.Post post = latest();
		assertEquals("vip", post.area);
		assertEquals(1, post.groupId);
		assertEquals("expert", post.kind);
		assertEquals(1, server.store().files.size());
		assertTrue(post.content.contains("/files/" + server.store().files.keySet().iterator().next()));
	}

	@Test
	public void picturesRemovedAfterAFailedPublishAreNotSent() throws Exception {
		camera("a.png");
		EWriteArticleActivity write = strangersPost("先订阅再发");
		pickPictures(write, 1, "confirmBtn");
		tap(write, "发表");
		tap(write, "确定");
		until(() -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));

		// Subscribing user 10002 to the group lets the retry succeed; the picture is removed
		// first, so the post must carry no img tag though it was picked for the failed try.
		Store.Subscription s = new Store.Subscription();
		s.userId = 10002;
		s.area = EConsts.GOLD;
		s.groupId = 10003;
		s.expireTime = "2099-12-31 23:59:59";
		server.store().subscriptions.add(s);
		new GridOf(write).cell(0).findViewById(R.id.iv2).performClick();
		idle();
		publish(write);
		assertEquals("先订阅再发", latest().title);
		assertFalse(latest().content.contains("<img"));
	}

	@Test
	public void cancelledPreviewAndAMissingMediaStoreBringNoPicture() throws Exception {
		camera("a.png");
		EExpertActivity room = openRoom("chenming", true, EConsts.GOLD, "10003", "陈明");
		click(room, "expertIV");
		EWriteArticleActivity write = (EWriteArticleActivity) follow();
		// cancelBtn on the preview: the picker ends with result code 1 and an empty selectPicPath
		// list, and the write grid keeps only its add cell.
		EPictureActivity picker = pickPictures(write, 1, "cancelBtn");
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(0, shadowOf(picker).getResultIntent().getStringArrayListExtra("selectPicPath").size());
		assertEquals(1, new GridOf(write).count());

		// With noCard set, insert returns null, so asking for a photo must show the SD-card toast
		// and start no activity.
		media.noCard = true;
		// Called once before the tap so the null check after it concerns only what the camera tap
		// starts.
		nextStarted();
		tap(write, "拍照");
		assertEquals("请查看是否有SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	// ---- the room, its lists and the write screen as the user works them

	/** Signs in (unless account is null) and opens a room as its callers do (EVIPActivity, EBuyActivity). */
	/** lisi, not subscribed to 陈明's gold room, writes a member post with this title. */
	private EWriteArticleActivity strangersPost(String title) {
		// ll2 then memberIV opens the member tab's write screen; title and fixed content are typed
		// but nothing is published.
		EExpertActivity stranger = openRoom("lisi", false, EConsts.GOLD, "10003", "陈明");
		click(stranger, "ll2");
		click(stranger, "memberIV");
		EWriteArticleActivity write = (EWriteArticleActivity) follow();
		type(write, "titleET", title);
		type(write, "contentET", "试试");
		return write;
	}

	/**
	 * Sets EXPERTFLAG to owner before launching, and returns only once the expert tab's list has
	 * its adapter, so callers can read rows at once.
	 */
	private EExpertActivity openRoom(String account, boolean owner, String type, String expertId, String title) {
		if (account != null) signIn(account, "123456");
		EConsts.EXPERTFLAG = owner;
		EExpertActivity room = launch(EExpertActivity.class, roomIntent(type, expertId, title));
		until(() -> list(room, ExpertBaseAdapter.class) != null);
		return room;
	}

	/** The extras the room's callers give. */
	private Intent roomIntent(String type, String expertId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EExpertActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("expertId", expertId);
		intent.putExtra("title", title);
		// The head picture URL points at the stub server, under the expert id.
		intent.putExtra("headPic", server.baseUrl() + "/head/" + expertId + ".png");
		intent.putExtra("isAuto", 0);
		return intent;
	}

	/**
	 * Calls next until it returns null; Robolectric's getNext methods remove what they return, so
	 * each queue drains once.
	 */
	private static List<Intent> drain(Supplier<Intent> next) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i; (i = next.get()) != null;) out.add(i);
		return out;
	}

	/**
	 * First intent whose component class matches, or null when none does, which tests use to show
	 * a service was not started.
	 */
	private static Intent service(List<Intent> intents, Class<?> cls) {
		for (Intent i : intents) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	/**
	 * Collects the first action of each registered MyBroadcast's filter and skips other receivers.
	 */
	private static List<String> receiverActions(ShadowApplication app) {
		List<String> out = new ArrayList<String>();
		for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof MyBroadcast) out.add(w.getIntentFilter().getAction(0));
		}
		return out;
	}

	/** The list of a room's tab, by the adapter it shows; null before its first rows. */
	private static ListView list(Activity room, Class<?> adapterType) {
		// Searches the whole window for PullDownView widgets and unwraps HeaderViewListAdapter,
		// which ListView wraps around the adapter once header or footer views exist, to compare
		// the real adapter.
		List<View> all = new ArrayList<View>();
		find(room.getWindow().getDecorView(), PullDownView.class, all);
		for (View v : all) {
			ListView lv = ((PullDownView) v).getListView();
			ListAdapter a = lv.getAdapter();
			if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			if (adapterType.isInstance(a)) return lv;
		}
		return null;
	}

	/**
	 * Depth-first walk that adds every view of the type, the root included.
	 */
	private static void find(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
		}
	}

	/** The titles of the rows shown. */
	private static List<String> titles(Activity room, Class<?> adapterType) {
		List<String> out = new ArrayList<String>();
		ListView lv = list(room, adapterType);
		// Footer rows are left out of the count; each title is the first text of the row's view,
		// and a missing list gives an empty result.
		for (int i = 0; lv != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(texts(row(lv, i)).get(0));
		}
		return out;
	}

	/** A row as the list draws it. */
	private static View row(ListView lv, int position) {
		// A fresh view from the adapter, not a laid-out child, so rows outside the visible area
		// can be read too.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static View footer(ListView lv) {
		// Takes the last adapter position as the footer.
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	private static void offline(Context c) {
		// Marks every network info disconnected in Robolectric's shadow, so connectivity checks
		// report no network.
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	private void addPost(int groupId, int userId, String kind, String title) {
		Store.Post p = new Store.Post();
		// Id and day both follow the store size: with 5 posts stored the new one gets id 105 and
		// day 05, so each addition is newer than the one before.
		p.postId = 100 + server.store().posts.size();
		p.area = "gold";
		p.groupId = groupId;
		p.userId = userId;
		p.kind = kind;
		p.title = title;
		p.publishTime = String.format("2024-06-%02d 08:00:00", server.store().posts.size());
		server.store().posts.add(p);
	}

	private Store.Post latest() {
		// The store's last element, which is where addPost and the server's new posts are expected
		// to land.
		List<Store.Post> posts = server.store().posts;
		return posts.get(posts.size() - 1);
	}

	/** Puts pictures into the device's Camera folder, as the camera app and the media scanner do. */
	private List<File> camera(String... names) throws IOException {
		List<File> out = new ArrayList<File>();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		for (String name : names) {
			File f = new File(dir, name);
			Files.write(f.toPath(), PNG);
			media.paths.add(f.getPath());
			out.add(f);
		}
		return out;
	}

	/**
	 * "+", "从相册选择", the first count pictures, "确定" and the preview's answer (its button's id:
	 * the write screen's popup, still open behind, has a "取消" too), back on the screen.
	 */
	private static EPictureActivity pickPictures(EBaseActivity screen, int count, String answer) {
		GridOf tiles = new GridOf(screen);
		// The last grid cell is the add cell; its iv1 opens the popup.
		tiles.cell(tiles.count() - 1).findViewById(R.id.iv1).performClick();
		tap(screen, "从相册选择");
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		EPictureActivity picker = (EPictureActivity) start(asked);
		GridOf grid = new GridOf(picker);
		// Selects the first count picker cells in order.
		for (int i = 0; i < count; i++) grid.cell(i).findViewById(R.id.iv1).performClick();
		tap(picker, "确定");
		Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
		Activity show = start(preview);
		// answer is a view id name on the preview screen.
		click(show, answer);
		// Results travel back in two steps: preview to picker, then picker to the calling screen.
		returnTo(picker, preview, show);
		returnTo(screen, asked, picker);
		return picker;
	}

	/** "发表", the confirm dialog's "确定", until "发表成功" and the screen closes with RESULT_OK. */
	private static void publish(EWriteArticleActivity write) {
		tap(write, "发表");
		// Publishing asks for confirmation in an alert dialog before anything is sent.
		assertEquals("是否发表?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(write, "确定");
		until(write::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
	}

	/** The picture grid of a screen (pictureGV), cells drawn as its adapter draws them. */
	private static final class GridOf {
		private final AdapterView<?> grid;

		GridOf(Activity a) {
			grid = (AdapterView<?>) view(a, "pictureGV");
		}

		int count() {
			return grid.getAdapter().getCount();
		}

		View cell(int position) {
			// Uses the laid-out child when the cell is on screen, shifting the position by the
			// first visible one; otherwise draws a detached view from the adapter.
			View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
			return child != null ? child : grid.getAdapter().getView(position, null, (ViewGroup) grid);
		}
	}

	/** The device's media store, which Robolectric lacks: rows of picture paths (_data); insert adds one in Camera. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * A row's index in this list is its _id; rows never go away, since delete changes nothing.
		 */
		final List<String> paths = new ArrayList<String>();
		/** No external storage: inserts fail. */
		boolean noCard;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A numeric last segment selects that single row, while any other Uri returns every
			// row; e.g. a Uri ending in 1 gives only row 1.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			String last = uri.getLastPathSegment();
			for (int i = 0; i < paths.size(); i++) {
				if (!last.matches("\\d+") || Integer.parseInt(last) == i) c.addRow(new Object[] { i, paths.get(i) });
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A null Uri tells the caller there is no external storage.
			if (noCard) return null;
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			dir.mkdirs();
			// The new path's index is its id: with two paths stored, the shot becomes IMG_2.jpg
			// with id 2. No file is made here; the caller writes it.
			paths.add(new File(dir, "IMG_" + paths.size() + ".jpg").getPath());
			return ContentUris.withAppendedId(uri, paths.size() - 1);
		}

		@Override
		public String getType(Uri uri) {
			// Every row reports the same image type.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

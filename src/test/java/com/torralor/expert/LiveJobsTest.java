/*
 * Drives the expert live room end to end under Robolectric against the StubServer. Each test
 * writes live messages and subscriptions straight into the server's Store, signs in, and walks
 * from the home screen through the area's hot list to the room's live tab using the static
 * AppDriver helpers. It then checks the rows, toasts, cached files and stored records. The last
 * two tests call EParseDataImpl, KeyTools and ConvertKey directly to check the key, offset,
 * membership and owner rules the screens rest on. Every test shares the server returned by
 * reset(), so setUp must run first.
 */
package com.torralor.expert;

import static com.torralor.expert.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.activity.EExpertActivity;
import com.torralor.expert.activity.EMainActivity;
import com.torralor.expert.activity.EPictureActivity;
import com.torralor.expert.activity.EVIPActivity;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.LiveInfo;
import com.torralor.expert.service.AutoLiveService;
import com.torralor.expert.service.ManualLiveService;
import com.torralor.expert.showImage.ShowImageSingleActivity;
import com.torralor.expert.tool.ConvertKey;
import com.torralor.expert.tool.GetDataFromNetWork;
import com.torralor.expert.tool.KeyTools;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EHttpUtil;
import com.torralor.expert.util.EPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** Jobs 22, 23 and 50: the live room of an expert's room, its keys and its two services. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/** The hot-list rows of gold expert 10003 and VIP circle 1 (both chenming's), by their intros. */
	private static final String GOLD_10003 = "十年黄金分析经验，专注短线操作。";
	private static final String VIP_1 = "每日内参与实时直播。";

	private StubServer server;

	@Before
	public void setUp() {
		// Clearing the live messages matters because post() numbers each message from the list
		// size, so every test's playIds start again at 1.
		server = reset();
		// each test posts the live messages it shows
		server.store().liveMsgs.clear();
	}

	@Test
	public void job22_followTheLiveRoom() throws Exception {
		// The picture bytes are fetched from the server itself, so the file the app caches can be
		// compared byte for byte.
		byte[] png = head();
		server.store().files.put("chart.png", png);
		// This posts playId 1 as text only; the next line posts playId 2 as a picture served from
		// the server's files map.
		post("gold", 10003, "早盘多单进场", "");
		post("gold", 10003, "", server.baseUrl() + "/files/chart.png");
		// This is written before the room opens. The text-size assertion below expects 40sp with
		// this value stored.
		EPreferenceUtil.putInt("pos", 3, "userInfo", RuntimeEnvironment.getApplication());
		EExpertActivity room = liveRoom("zhangsan", "iv3", GOLD_10003);

		// The rows run newest first, so the second post (playId 2) comes before the first.
		assertEquals(Arrays.asList("2", "1"), ids(room));
		List<String> shown = texts(room);
		assertTrue(shown.contains("早盘多单进场"));
		assertTrue(shown.contains(server.store().liveMsgs.get(0).createTime));
		// Position 1 is playId 1 here, the text message whose content view is measured.
		TextView content = (TextView) row(room, 1).findViewById(R.id.playContentTV);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, room.getResources().getDisplayMetrics()),
				content.getTextSize(), 0.01f);

		// With nothing new on the server, a pull-down ends in the no-data toast. Waiting for it
		// ensures that refresh is finished before the next message is posted.
		pullDown(liveList(room));
		until(() -> "无数据刷新".equals(ShadowToast.getTextOfLatestToast()));
		post("gold", 10003, "止盈离场", "");
		// The playIV tap loads again from the newest shown id, and the new message is put on top.
		click(room, "playIV");
		until(() -> ids(room).size() == 3);
		assertEquals(Arrays.asList("3", "2", "1"), ids(room));
		assertTrue(texts(room).contains("止盈离场"));

		// After the refresh, position 1 holds playId 2, the picture message; its picture view
		// carries the local cache path as its tag.
		ImageView picture = (ImageView) ((LinearLayout) row(room, 1).findViewById(R.id.livePicLL)).getChildAt(0);
		File cached = new File(picture.getTag().toString());
		// The picture is downloaded asynchronously, so the test waits for the file before reading
		// it.
		until(() -> cached.exists());
		assertArrayEquals(png, Files.readAllBytes(cached.toPath()));
		picture.performClick();
		// Clicking the cached picture opens the single-image screen with that same path as its
		// "image" extra.
		Activity shownPicture = follow();
		assertTrue(shownPicture instanceof ShowImageSingleActivity);
		assertEquals(cached.getPath(), shownPicture.getIntent().getStringExtra("image"));
	}

	@Test
	public void job22_aLiveTabThatFailedToLoadShowsLaterMessages() {
		// The room is reached by hand rather than through liveRoom, because liveRoom waits for a
		// live adapter and here the first load is meant to fail.
		signIn("zhangsan", "123456");
		click(launch(EMainActivity.class), "iv3");
		EVIPActivity area = (EVIPActivity) follow();
		click(area, "ll2");
		until(() -> texts(area).contains(GOLD_10003));
		tap(area, GOLD_10003);
		EExpertActivity room = (EExpertActivity) follow();
		Store.Subscription sub = server.store().subscription(10001, EConsts.GOLD, 10003);
		String expires = sub.expireTime;
		// With the subscription's expiry moved into the past, opening the live tab ends in the
		// network-failure toast.
		sub.expireTime = "2020-01-01 00:00:00";
		// The toast is reset so that the wait below cannot match a toast shown earlier.
		ShadowToast.reset();
		click(room, "ll3");
		until(() -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));

		// Once the expiry is restored, a later playIV load still fills the tab, which shows the
		// failed first load left it usable.
		sub.expireTime = expires;
		post("gold", 10003, "午盘观望", "");
		click(room, "playIV");
		until(() -> ids(room).size() == 1);
		assertTrue(texts(room).contains("午盘观望"));
	}

	@Test
	public void job23_ownerPostsToTheLiveRoom() throws Exception {
		// The member is subscribed now so that the member can open the same VIP room at the end of
		// the test.
		subscribeVip("zhangsan", 1);
		EExpertActivity room = liveRoom("chenming", "iv1", VIP_1);
		// The input bar is expected to be visible for the owner account posting to its own circle.
		assertEquals(View.VISIBLE, view(room, "bottom").getVisibility());

		// An empty field is refused with a toast; the wait on the list only begins after a real
		// send.
		tap(room, "发送");
		assertEquals("请输入直播内容", ShadowToast.getTextOfLatestToast());
		type(room, "liveContentET", "今晚非农，轻仓");
		tap(room, "发送");
		until(() -> ids(room).size() == 1);
		assertTrue(texts(room).contains("今晚非农，轻仓"));
		assertEquals("今晚非农，轻仓", server.store().liveMsgs.get(0).content);

		// Whitespace is not refused by the same check. The send goes out and its failure code 1002
		// comes back in the toast.
		type(room, "liveContentET", "  ");
		tap(room, "发送");
		until(() -> "直播发送失败（错误码：1002）".equals(ShadowToast.getTextOfLatestToast()));

		// Choosing the gallery option starts EPictureActivity for a result. The test answers it
		// with one path under "selectPicPath", and that upload becomes playId 2.
		tap(room, "图片");
		tap(room, "从相册选择");
		Intent asked = shadowOf(room).getNextStartedActivityForResult().intent;
		// The intent Robolectric recorded is the same one AppDriver's nextStarted() returns.
		assertSame(asked, nextStarted());
		assertEquals(EPictureActivity.class.getName(), asked.getComponent().getClassName());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "k.png");
		Files.write(picked.toPath(), head());
		shadowOf(room).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectPicPath", new ArrayList<String>(Arrays.asList(picked.getPath()))));
		until(() -> ids(room).size() == 2);
		Store.LiveMsg stored = server.store().liveMsgs.get(1);
		// The server stores an upload under the last path segment of the message's pics URL.
		assertArrayEquals(head(), server.store().files.get(stored.pics.substring(stored.pics.lastIndexOf('/') + 1)));
		// Position 0 is the newest row, the picture message, and it shows exactly one picture
		// view.
		assertEquals(1, ((LinearLayout) row(room, 0).findViewById(R.id.livePicLL)).getChildCount());

		// A subscribed member sees both posts in the same order, with the same picture URL.
		EExpertActivity member = liveRoom("zhangsan", "iv1", VIP_1);
		assertEquals(Arrays.asList("2", "1"), ids(member));
		assertTrue(texts(member).contains("今晚非农，轻仓"));
		assertEquals(stored.pics, member.getLiveList().get(0).getPlayPic());
	}

	@Test
	public void job50_theTwoLiveServices() throws Exception {
		post("gold", 10003, "开盘观望", "");
		// This flag is stored before the room opens, so the room and both services read false.
		EPreferenceUtil.putBoolean("isRefresh", false, "userInfo", RuntimeEnvironment.getApplication());
		EExpertActivity room = liveRoom("zhangsan", "iv3", GOLD_10003);
		// These two posts land after the room's first load, and the services are expected to find
		// them.
		post("gold", 10003, "回调做多", "");
		post("gold", 10003, "目标1980", "");

		ManualLiveService manual = runServices(ManualLiveService.class);
		// The manual service reports the 2 messages newer than the loaded one in the count view,
		// without stopping itself.
		until(() -> view(room, "remainCountTV").getVisibility() == View.VISIBLE);
		assertEquals("2", text(room, "remainCountTV"));
		assertFalse(shadowOf(manual).isStoppedBySelf());
		// The service is destroyed by hand so that it cannot run on while the auto service is
		// tested.
		manual.onDestroy();

		// Switching tabs away and back comes before the auto service runs.
		click(room, "ll1");
		click(room, "ll3");
		AutoLiveService auto = runServices(AutoLiveService.class);
		// The auto service brings the two newer messages into the list, giving 3, 2, 1. It holds
		// those 2 in EConsts.autoLiveList and then stops itself.
		until(() -> ids(room).size() == 3);
		assertEquals(Arrays.asList("3", "2", "1"), ids(room));
		assertEquals(2, EConsts.autoLiveList.size());
		until(() -> shadowOf(auto).isStoppedBySelf());
	}

	// ---- the rules the jobs rest on

	@Test
	public void keysAndCipherAgreeBetweenTheAppAndTheStandIn() throws Exception {
		Store.User zhangsan = server.store().userByName("zhangsan");
		// Signing the user in through the Store comes first, because the keys initKeys fetches
		// below are expected to match the stored vipKey1 and vipKey2.
		server.store().signIn(zhangsan);
		subscribeVip("zhangsan", 1);
		post("vip", 1, "VIP内参", "");
		post("gold", 10003, "黄金直播", "");
		KeyTools keys = KeyTools.getInstance();
		keys.initKeys("10001");
		assertEquals(zhangsan.vipKey1, keys.getVipAfterKey());
		String vipKey = new GetDataFromNetWork().vipGroupDecipherKey("10001");
		assertEquals(zhangsan.vipKey2, vipKey);
		EParseDataImpl parse = new EParseDataImpl();
		LiveInfo vip = parse.getLive(EConsts.VIP, query("10001", "1", "0", "10"), keys.getVipAfterKey(), vipKey).get(0);
		assertEquals("VIP内参", vip.getPlayContent());
		// A message posted with empty pics comes back with an empty play picture, not null.
		assertEquals("", vip.getPlayPic());

		String goldKey = keys.getExpertDecipherKey();
		// The raw gold response is fetched without the parser to show that the text is not
		// readable on the wire.
		String wire = EHttpUtil.queryStringForGet(server.baseUrl()
				+ "/gold/livemsgExpertinfo.html?userID=10001&groupId=10003&offsetid=0&key=" + goldKey, "UTF-8");
		assertFalse(wire.contains("黄金直播"));
		// Gold messages are read with the key from KeyTools plus the one ConvertKey derives from
		// it.
		assertEquals("黄金直播", parse.getLive(EConsts.GOLD, query("10001", "10003", "0", "10"), goldKey,
				ConvertKey.getInstance().getTrueKey(goldKey)).get(0).getPlayContent());

		// After a fresh Store sign-in the earlier keys no longer work, and getLive answers null.
		server.store().signIn(zhangsan);
		assertNull(parse.getLive(EConsts.VIP, query("10001", "1", "0", "10"), keys.getVipAfterKey(), vipKey));
	}

	@Test
	public void onlyNewerThanTheOffsetOnlyToMembersOnlyFromTheOwner() throws Exception {
		for (String text : new String[] { "一", "二", "三" }) {
			post("gold", 10003, text, "");
		}
		KeyTools.getInstance().initKeys("10001");
		String falseKey = KeyTools.getInstance().getExpertDecipherKey();
		String trueKey = ConvertKey.getInstance().getTrueKey(falseKey);
		EParseDataImpl parse = new EParseDataImpl();
		// Offset 1 returns only ids above 1 (3 and 2, newest first); offset 0 with page size 2
		// cuts the same three to 3 and 2.
		assertEquals(Arrays.asList("3", "2"), playIds(parse.getLive(EConsts.GOLD, query("10001", "10003", "1", "10"), falseKey, trueKey)));
		assertEquals(Arrays.asList("3", "2"), playIds(parse.getLive(EConsts.GOLD, query("10001", "10003", "0", "2"), falseKey, trueKey)));
		// Nothing newer than offset 3 gives an empty list. A non-member (10002) or a wrong key
		// gives null instead.
		assertEquals(0, parse.getLive(EConsts.GOLD, query("10001", "10003", "3", "10"), falseKey, trueKey).size());
		assertNull(parse.getLive(EConsts.GOLD, query("10002", "10003", "0", "10"), falseKey, trueKey));
		assertNull(parse.getLive(EConsts.GOLD, query("10001", "10003", "0", "10"), "zz", trueKey));

		HashMap<String, String> byMember = new HashMap<String, String>();
		byMember.put("userId", "10001");
		byMember.put("groupId", "10003");
		byMember.put("playContent", "冒充");
		// A member posting to the gold room is refused with code 1001.
		assertEquals(1001, parse.sendLive(byMember, EConsts.GOLD));
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gold.png");
		Files.write(picture.toPath(), head());
		String url = server.baseUrl() + "/gold/livemsgAdd.html?isText=1&groupId=10003";
		// With a picture the upload answers flag 1000 and stores a fourth message. With no files
		// it answers flag 1003.
		assertEquals("{\"flag\":1000}", parse.addPersonDynamic(EConsts.GOLD, url, "upload", new ArrayList<File>(Arrays.asList(picture)), null, "utf-8"));
		assertEquals("{\"flag\":1003}", parse.addPersonDynamic(EConsts.GOLD, url, "upload", new ArrayList<File>(), null, "utf-8"));
		// Index 3 is the fourth message, the only one that carries a picture.
		String pics = server.store().liveMsgs.get(3).pics;
		assertArrayEquals(head(), server.store().files.get(pics.substring(pics.lastIndexOf('/') + 1)));
		HashMap<String, String> group = new HashMap<String, String>();
		group.put("groupId", "10003");
		// The count covers all four messages in the room: three text messages and one picture.
		assertEquals(4, parse.getExpertLivemsgCount(EConsts.GOLD, group));
	}

	// ---- helpers

	/** Signs in and opens the room from its area's hot list, then its live tab, waiting for the first load. */
	private EExpertActivity liveRoom(String account, String tile, final String intro) {
		signIn(account, "123456");
		EMainActivity home = launch(EMainActivity.class);
		click(home, tile);
		final EVIPActivity area = (EVIPActivity) follow();
		click(area, "ll2");
		// The hot list loads asynchronously, so the test waits for the intro text before tapping
		// that row.
		until(() -> texts(area).contains(intro));
		tap(area, intro);
		final EExpertActivity room = (EExpertActivity) follow();
		click(room, "ll3");
		// A non-null adapter marks the end of the first live load.
		until(() -> room.getLiveAdapter() != null);
		return room;
	}

	private void post(String area, int groupId, String content, String pics) {
		Store.LiveMsg m = new Store.LiveMsg();
		// Ids run 1, 2, 3 in posting order, as long as setUp cleared the list.
		m.playId = server.store().liveMsgs.size() + 1;
		m.area = area;
		m.groupId = groupId;
		m.content = content;
		m.pics = pics;
		m.createTime = Store.now();
		server.store().liveMsgs.add(m);
	}

	private void subscribeVip(String account, int groupId) {
		Store.Subscription s = new Store.Subscription();
		s.userId = server.store().userByName(account).userid;
		s.area = "vip";
		s.groupId = groupId;
		// The expiry is far in the future, so the subscription stays valid whenever the test runs.
		s.expireTime = "2099-12-31 23:59:59";
		server.store().subscriptions.add(s);
	}

	private byte[] head() throws Exception {
		// Any server image serves as picture content; only its bytes are compared.
		try (InputStream in = new URL(server.baseUrl() + "/head/10003.png").openStream()) {
			return in.readAllBytes();
		}
	}

	private static List<String> ids(EExpertActivity room) {
		return playIds(room.getLiveList());
	}

	private static List<String> playIds(List<LiveInfo> list) {
		List<String> out = new ArrayList<String>();
		for (LiveInfo info : list) {
			out.add(info.getPlayID());
		}
		return out;
	}

	/** The map the room asks getLive with. */
	private static HashMap<String, String> query(String userId, String groupId, String offsetId, String pageSize) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", "1.0");
		map.put("userID", userId);
		map.put("groupId", groupId);
		map.put("offsettype", "1");
		map.put("offsetid", offsetId);
		map.put("pageSize", pageSize);
		return map;
	}

	/** The live row at a position as the list shows it. */
	private static View row(EExpertActivity room, int position) {
		ListView list = liveList(room);
		// Header rows come before the data in the ListView, so the position is shifted past them
		// before getView.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static ListView liveList(EExpertActivity room) {
		// The list is found by going two parents up from the input field to the page that also
		// holds the pull-down view; this depends on how the layout is nested.
		View page = (View) view(room, "liveContentET").getParent().getParent();
		return ((com.torralor.expert.custom.listview.PullDownView) page.findViewById(R.id.pull_down_view)).getListView();
	}
}

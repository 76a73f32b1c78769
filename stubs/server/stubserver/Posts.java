/*
 * Server stand-in (stubs/server): the posts of a room, for the gold experts (/gold/...) and the VIP
 * circles (/vapit/...) of the stand-in for the app's servers, which can't be had here. The
 * expert's posts (G8/V8, G8 with showType 3 for the profile) and the members' posts (G9/V9), read
 * from Store.posts.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

public final class Posts {

	private Posts() {
	}

	static void register(StubServer s) {
		s.on("/gold/getExpertPostList.html", (req, st) -> expertPosts(req, st, "gold"));   // G8
		s.on("/vapit/getgrouppostlist", (req, st) -> expertPosts(req, st, "vip"));        // V8
		s.on("/gold/getMemberPostList.html", (req, st) -> memberPosts(req, st, "gold"));  // G9
		s.on("/vapit/getmemberpostlist", (req, st) -> memberPosts(req, st, "vip"));       // V9
	}

	/** Top posts first, then the newest. */
	static final Comparator<Store.Post> ROOM_ORDER = Comparator
			.comparingInt((Store.Post p) -> -p.topState)
			.thenComparing((Store.Post p) -> p.publishTime, Comparator.reverseOrder());

	/** The posts of a kind ("expert" or "member") in a group, in the room's order. */
	static List<Store.Post> postsOf(Store s, String area, int groupId, String kind) {
		List<Store.Post> out = new ArrayList<>();
		for (Store.Post p : s.posts) {
			if (p.area.equals(area) && p.groupId == groupId && p.kind.equals(kind)) out.add(p);
		}
		out.sort(ROOM_ORDER);
		return out;
	}

	/**
	 * G8/V8: the owner's posts of expertId (gold: the expert's userid; VIP: the circle), a page of
	 * them; showType 3 (the profile) asks for the latest ones, newest first, without paging.
	 */
	static Resp expertPosts(Req req, Store s, String area) {
		int groupId = req.i("expertId", 0);
		List<Store.Post> posts = postsOf(s, area, groupId, "expert");
		if (req.p("showType", "").equals("3")) {
			posts.sort(Comparator.comparing((Store.Post p) -> p.publishTime, Comparator.reverseOrder()));
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Post p : StubServer.page(posts, req)) {
			Store.User author = s.user(p.userId);
			rows.add(obj("postId", p.postId, "publishTime", p.publishTime,
					"expertName", author == null ? "" : author.username,
					"expertNick", author == null ? "" : author.nickname, "title", p.title,
					"fineState", p.fineState, "topState", p.topState, "replyNum", p.replyNum,
					"lockState", p.lockState, "User_IconUrl", Passport.headUrl(req, p.userId)));
		}
		return Resp.list(rows);
	}

	/**
	 * G9/V9: the members' posts in the group, a page of them. A post whose author the owner has
	 * hidden (postEnable 0) is listed only to the owner and its author.
	 */
	static Resp memberPosts(Req req, Store s, String area) {
		int groupId = req.i("expertId", 0);
		int viewer = req.i("userId", 0);
		boolean owner = s.isMyself(viewer, area, groupId);
		List<Store.Post> shown = new ArrayList<>();
		for (Store.Post p : postsOf(s, area, groupId, "member")) {
			if (p.postEnable == 1 || owner || p.userId == viewer) shown.add(p);
		}
		Store.User expert = s.user(s.ownerOf(area, groupId));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Post p : StubServer.page(shown, req)) {
			Store.User author = s.user(p.userId);
			rows.add(obj("postId", p.postId, "publishTime", p.publishTime,
					"userName", author == null ? "" : author.username,
					"userNick", author == null ? "" : author.nickname,
					"userRealName", author == null ? "" : author.nickname,
					"expertNick", expert == null ? "" : expert.nickname, "title", p.title,
					"fineState", p.fineState, "topState", p.topState, "replyNum", p.replyNum,
					"lockState", p.lockState, "User_IconUrl", Passport.headUrl(req, p.userId)));
		}
		return Resp.list(rows);
	}
}

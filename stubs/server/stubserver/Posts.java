/*
 * Server stand-in (stubs/server): the posts of a room, for the gold experts (/gold/...) and the VIP
 * circles (/vapit/...) of the stand-in for the app's servers, which can't be had here. The
 * expert's posts (G8/V8, G8 with showType 3 for the profile) and the members' posts (G9/V9), read
 * from Store.posts; and the new post with pictures (G16/V15), whose pictures are served under /files/.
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
		s.on("/gold/add.html", (req, st) -> add(req, st, "gold"));                         // G16
		s.on("/vapit/add", (req, st) -> add(req, st, "vip"));                              // V15
	}

	/** Top posts first, then the newest (of one second, the later post). */
	static final Comparator<Store.Post> ROOM_ORDER = Comparator
			.comparingInt((Store.Post p) -> -p.topState)
			.thenComparing((Store.Post p) -> p.publishTime, Comparator.reverseOrder())
			.thenComparingInt((Store.Post p) -> -p.postId);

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

	/**
	 * G16/V15: a new post, multipart. userID, title and content come in the query, with expertId
	 * (gold: none when the expert posts in their own area, the group is then userID). The group's
	 * owner writes an expert theme, a subscriber a member post; anyone else is refused. The
	 * pictures (parts "upload", VIP "upload[]") are stored under /files/ and follow the text as
	 * <img>. Answers {"flag":"10000"}, or another ASCII flag that the client shows as a failure.
	 */
	static Resp add(Req req, Store s, String area) {
		Store.User u = s.user(req.p("userID"));
		if (u == null) return Resp.json(obj("flag", "10001"));
		int groupId = req.i("expertId", "gold".equals(area) ? u.userid : 0);
		boolean owner = s.isMyself(u.userid, area, groupId);
		if (!owner && !s.isBuy(u.userid, area, groupId)) return Resp.json(obj("flag", "10002"));
		String title = req.p("title", "").trim();
		String text = req.p("content", "");
		if (title.isEmpty() || text.trim().isEmpty()) return Resp.json(obj("flag", "10003"));
		Store.Post p = new Store.Post();
		for (Store.Post q : s.posts) p.postId = Math.max(p.postId, q.postId);
		p.postId++;
		p.area = area;
		p.groupId = groupId;
		p.userId = u.userid;
		p.kind = owner ? "expert" : "member";
		p.title = title;
		p.publishTime = Store.now();
		StringBuilder html = new StringBuilder(escape(text).replace("\r\n", "\n").replace("\n", "<br>"));
		String field = "vip".equals(area) ? "upload[]" : "upload";
		int n = 0;
		for (StubServer.Part part : StubServer.parts(req)) {
			if (!part.name().equals(field) || part.data().length == 0) continue;
			String name = "post" + p.postId + "_" + (++n) + "_" + Store.randomKey(6) + pictureType(part);
			s.files.put(name, part.data());
			html.append("<br><img src=\"").append(req.base).append("/files/").append(name).append("\">");
		}
		p.content = html.toString();
		s.posts.add(p);
		return Resp.json(obj("flag", "10000"));
	}

	/** ".png", ".gif" or ".jpg", from the bytes (the client's file name may be mangled). */
	static String pictureType(StubServer.Part part) {
		byte[] d = part.data();
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return ".png";
		if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return ".gif";
		return ".jpg";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

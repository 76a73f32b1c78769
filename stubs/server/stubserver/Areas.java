/*
 * Server stand-in (stubs/server): the area lists of the stand-in for the app's servers, which
 * can't be had here. Gold (/gold/...) and VIP (/vapit/...) twins: G1/V1 latest articles, G2/V2 hot
 * experts, G5/V5 all experts by letter range, G6/V6 the user's own and subscribed groups. The row
 * builders below (subjectRow, hotRow, expertInfoRow, myExpertRow) are shared: every list that
 * answers those models builds its rows with them. isMyself and isBuy come from Store's records.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

public final class Areas {

	static final String GOLD = "gold";
	static final String VIP = "vip";

	private Areas() {
	}

	static void register(StubServer s) {
		s.on("/gold/latestExpertPostForAnd.html", (r, st) -> latest(r, st, GOLD));   // G1
		s.on("/vapit/indexpost", (r, st) -> latest(r, st, VIP));                     // V1
		s.on("/gold/hotexperts.html", (r, st) -> hot(r, st, GOLD));                  // G2
		s.on("/vapit/gethotgroup", (r, st) -> hot(r, st, VIP));                      // V2
		s.on("/gold/allexperts.html", (r, st) -> all(r, st, GOLD));                  // G5
		s.on("/vapit/Allexperts", (r, st) -> all(r, st, VIP));                       // V5
		s.on("/gold/dynamicExpert.html", (r, st) -> mine(r, st, GOLD));              // G6
		s.on("/vapit/dynamicexpert.html", (r, st) -> mine(r, st, VIP));              // V6
	}

	// ---- the requests

	/** G1/V1: pageSize, pageNumber, userId (signed in); the owners' latest posts, newest first. */
	static Resp latest(Req req, Store s, String area) {
		int userId = req.i("userId", 0);
		List<Store.Post> posts = new ArrayList<>();
		for (Store.Post p : s.posts) {
			if (p.area.equals(area) && "expert".equals(p.kind) && group(s, area, p.groupId) != null) posts.add(p);
		}
		posts.sort(NEWEST_FIRST);
		List<Object> rows = new ArrayList<>();
		for (Store.Post p : StubServer.page(posts, req)) rows.add(subjectRow(req, s, p, userId));
		return Resp.list(rows);
	}

	/** G2/V2: pageSize, pageNumber, userId (optional); groups by active subscribers, most first. */
	static Resp hot(Req req, Store s, String area) {
		int userId = req.i("userId", 0);
		List<Integer> ids = groupIds(s, area);
		ids.sort(Comparator.comparingInt((Integer g) -> -subscribers(s, area, g)).thenComparingInt(g -> g));
		List<Object> rows = new ArrayList<>();
		for (int g : StubServer.page(ids, req)) rows.add(hotRow(req, s, area, g, userId));
		return Resp.list(rows);
	}

	/** G5/V5: pageSize (39), pageNumber, type = "A-G", "H-N", "O-U" or "V-Z"; by initial. */
	static Resp all(Req req, Store s, String area) {
		String range = req.p("type", "");
		if (!range.matches("[A-Z]-[A-Z]")) return Resp.list(List.of());
		List<Integer> ids = new ArrayList<>();
		for (int g : groupIds(s, area)) {
			char c = initial(s, area, g);
			if (c >= range.charAt(0) && c <= range.charAt(2)) ids.add(g);
		}
		ids.sort(Comparator.comparingInt((Integer g) -> initial(s, area, g)).thenComparingInt(g -> g));
		List<Object> rows = new ArrayList<>();
		for (int g : StubServer.page(ids, req)) rows.add(expertInfoRow(req, s, area, g, 0));
		return Resp.list(rows);
	}

	/**
	 * G6/V6: userID ("" signed out, answered with an empty list). The groups the user owns, then
	 * those with an active subscription, each with its last three posts and live messages.
	 */
	static Resp mine(Req req, Store s, String area) {
		int userId = req.i("userID", 0);
		List<Object> rows = new ArrayList<>();
		if (s.user(userId) == null) return Resp.list(rows);
		for (int g : groupIds(s, area)) {
			if (s.isMyself(userId, area, g)) rows.add(myExpertRow(req, s, area, g, userId));
		}
		for (Store.Subscription sub : s.subscriptions) {
			if (sub.userId == userId && sub.area.equals(area) && Store.active(sub)
					&& group(s, area, sub.groupId) != null && !s.isMyself(userId, area, sub.groupId)) {
				rows.add(myExpertRow(req, s, area, sub.groupId, userId));
			}
		}
		return Resp.list(rows);
	}

	// ---- the shared row builders (userId 0 = signed out)

	/** A post as a SubjectInfo row: isMyself/isBuy "1"/"0" and expiredTime for that user. */
	static Map<String, Object> subjectRow(Req req, Store s, Store.Post p, int userId) {
		Store.User author = s.user(p.userId);
		Store.Subscription sub = s.subscription(userId, p.area, p.groupId);
		return obj("expertId", p.groupId, "expiredTime", sub == null ? "" : sub.expireTime,
				"isPlay", String.valueOf(isPlay(s, p.area, p.groupId)), "postId", p.postId,
				"publishTime", p.publishTime, "title", p.title, "userId", p.userId,
				"userNick", author == null ? "" : author.nickname,
				"userIcon", Passport.headUrl(req, p.userId),
				"isMyself", s.isMyself(userId, p.area, p.groupId) ? "1" : "0",
				"isBuy", s.isBuy(userId, p.area, p.groupId) ? "1" : "0");
	}

	/** A gold expert or VIP circle as a HotExpertModel row (ints; isAuto of the subscription). */
	static Map<String, Object> hotRow(Req req, Store s, String area, int groupId, int userId) {
		int owner = s.ownerOf(area, groupId);
		Store.Subscription sub = s.subscription(userId, area, groupId);
		return obj("groupId", groupId, "headPic", Passport.headUrl(req, owner),
				"introduce", intro(s, area, groupId), "isPlay", isPlay(s, area, groupId),
				"nickName", nickName(s, area, groupId), "isBuy", s.isBuy(userId, area, groupId) ? 1 : 0,
				"userId", owner, "isMyself", s.isMyself(userId, area, groupId) ? 1 : 0,
				"isAuto", sub == null ? 0 : sub.isAuto);
	}

	/**
	 * A gold expert or VIP circle as an ExpertInfo row: price, intro, ownership under both
	 * spellings (ismyself, isMyself), and expireTime when the user ever subscribed.
	 */
	static Map<String, Object> expertInfoRow(Req req, Store s, String area, int groupId, int userId) {
		int owner = s.ownerOf(area, groupId);
		Store.Subscription sub = s.subscription(userId, area, groupId);
		Map<String, Object> row = obj("groupId", groupId, "headPic", Passport.headUrl(req, owner),
				"nickName", nickName(s, area, groupId), "groupName", groupName(s, area, groupId),
				"expertName", groupName(s, area, groupId), "introduce", intro(s, area, groupId),
				"money", price(s, area, groupId), "isPlay", isPlay(s, area, groupId),
				"isAuto", sub == null ? 0 : sub.isAuto);
		int mine = s.isMyself(userId, area, groupId) ? 1 : 0;
		row.put("ismyself", mine);
		row.put("isMyself", mine);
		if (sub != null) row.put("expireTime", sub.expireTime);
		return row;
	}

	/**
	 * A group as a MyExpertInfo row for that user: expertInfo (expiredTime of the subscription;
	 * an owner's group does not expire, so the time of the answer), the last three owner's posts
	 * and the last three live messages, newest first; null where there are none.
	 */
	static Map<String, Object> myExpertRow(Req req, Store s, String area, int groupId, int userId) {
		int owner = s.ownerOf(area, groupId);
		Store.Subscription sub = s.subscription(userId, area, groupId);
		Map<String, Object> expert = obj("userId", owner, "expertName", groupName(s, area, groupId),
				"expiredTime", sub == null ? Store.now() : sub.expireTime,
				"isPlay", String.valueOf(isPlay(s, area, groupId)), "userIcon", Passport.headUrl(req, owner),
				"expertId", groupId, "userNick", nickName(s, area, groupId),
				"isAuto", sub == null ? 0 : sub.isAuto, "isMyself", s.isMyself(userId, area, groupId) ? 1 : 0);
		List<Store.Post> posts = new ArrayList<>();
		for (Store.Post p : s.posts) {
			if (p.area.equals(area) && p.groupId == groupId && "expert".equals(p.kind)) posts.add(p);
		}
		posts.sort(NEWEST_FIRST);
		List<Object> threePost = new ArrayList<>();
		for (Store.Post p : posts.subList(0, Math.min(3, posts.size()))) {
			threePost.add(obj("title", p.title, "publishTime", p.publishTime));
		}
		List<Store.LiveMsg> live = new ArrayList<>();
		for (Store.LiveMsg m : s.liveMsgs) {
			if (area.equals(m.area) && m.groupId == groupId) live.add(m);
		}
		live.sort(Comparator.comparing((Store.LiveMsg m) -> m.createTime).thenComparingInt(m -> m.playId).reversed());
		List<Object> threeLive = new ArrayList<>();
		for (Store.LiveMsg m : live.subList(0, Math.min(3, live.size()))) {
			threeLive.add(obj("content", m.content, "createTime", m.createTime));
		}
		// Gson leaves out null members: the client then reads null and hides that part.
		return obj("expertInfo", expert, "threePost", threePost.isEmpty() ? null : threePost,
				"threeLiveMsg", threeLive.isEmpty() ? null : threeLive);
	}

	// ---- about a group of either area (gold: an expert, groupId = owner; VIP: a circle)

	static final Comparator<Store.Post> NEWEST_FIRST =
			Comparator.comparing((Store.Post p) -> p.publishTime).thenComparingInt(p -> p.postId).reversed();

	/** The expert or circle, or null. */
	static Object group(Store s, String area, int groupId) {
		return VIP.equals(area) ? s.circle(groupId) : s.expert(groupId);
	}

	/** The groupIds of the area, in the store's order. */
	static List<Integer> groupIds(Store s, String area) {
		List<Integer> ids = new ArrayList<>();
		if (VIP.equals(area)) {
			for (Store.Circle c : s.circles) ids.add(c.groupId);
		} else {
			for (Store.Expert e : s.experts) ids.add(e.groupId);
		}
		return ids;
	}

	/** Active subscriptions to the group (the hot list's rank). */
	static int subscribers(Store s, String area, int groupId) {
		int n = 0;
		for (Store.Subscription sub : s.subscriptions) {
			if (sub.area.equals(area) && sub.groupId == groupId && Store.active(sub)) n++;
		}
		return n;
	}

	/** The owner's nickname (the name the lists show). */
	static String nickName(Store s, String area, int groupId) {
		Store.User u = s.user(s.ownerOf(area, groupId));
		if (u != null) return u.nickname;
		Store.Expert e = VIP.equals(area) ? null : s.expert(groupId);
		return e == null ? "" : e.expertName;
	}

	static String groupName(Store s, String area, int groupId) {
		if (VIP.equals(area)) {
			Store.Circle c = s.circle(groupId);
			return c == null ? "" : c.name;
		}
		Store.Expert e = s.expert(groupId);
		return e == null ? "" : e.groupName;
	}

	static String intro(Store s, String area, int groupId) {
		Object g = group(s, area, groupId);
		return g instanceof Store.Circle ? ((Store.Circle) g).intro : g == null ? "" : ((Store.Expert) g).intro;
	}

	static int isPlay(Store s, String area, int groupId) {
		Object g = group(s, area, groupId);
		return g instanceof Store.Circle ? ((Store.Circle) g).isPlay : g == null ? 0 : ((Store.Expert) g).isPlay;
	}

	static int price(Store s, String area, int groupId) {
		Object g = group(s, area, groupId);
		return g instanceof Store.Circle ? ((Store.Circle) g).price : g == null ? 0 : ((Store.Expert) g).price;
	}

	/** The initial letter (upper case) of the group's name for the letter ranges. */
	static char initial(Store s, String area, int groupId) {
		Object g = group(s, area, groupId);
		String i = g instanceof Store.Circle ? ((Store.Circle) g).initial : g == null ? null : ((Store.Expert) g).initial;
		if (i == null || i.isEmpty()) i = nickName(s, area, groupId);
		return i.isEmpty() ? ' ' : Character.toUpperCase(i.charAt(0));
	}
}

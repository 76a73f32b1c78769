/*
 * Server stand-in (stubs/server): the user's purchases and the search of the stand-in for the
 * app's servers, which can't be had here. Gold (/gold/...) and VIP (/vapit/...) twins: G10/V10 my
 * experts (the groups I own and my active subscriptions), G11/V11 the history (every subscription,
 * current or expired), G7/V7 search by keyword (nickname, group name or article title). Rows are
 * built with Areas' builders; ownership and subscriptions come from Store's records.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.obj;

public final class Purchases {

	private Purchases() {
	}

	static void register(StubServer s) {
		s.on("/gold/getMyExpert.html", (r, st) -> mine(r, st, Areas.GOLD));        // G10
		s.on("/vapit/getmyexpert.html", (r, st) -> mine(r, st, Areas.VIP));        // V10
		s.on("/gold/historyExpert.html", (r, st) -> history(r, st, Areas.GOLD));   // G11
		s.on("/vapit/joinedgroup", (r, st) -> history(r, st, Areas.VIP));          // V11
		s.on("/gold/findexpert.html", (r, st) -> search(r, st, Areas.GOLD));       // G7
		s.on("/vapit/searchgroup", (r, st) -> search(r, st, Areas.VIP));           // V7
	}

	/**
	 * G10/V10: userId. ExpertInfo rows of the groups the user owns, then of the groups with an
	 * active subscription (an expired one is left out); an unknown user gets an empty list.
	 */
	static Resp mine(Req req, Store s, String area) {
		int userId = req.i("userId", 0);
		List<Object> rows = new ArrayList<>();
		if (s.user(userId) == null) return Resp.list(rows);
		for (int g : Areas.groupIds(s, area)) {
			if (s.isMyself(userId, area, g)) rows.add(Areas.expertInfoRow(req, s, area, g, userId));
		}
		for (Store.Subscription sub : subscriptionsOf(s, userId, area)) {
			if (Store.active(sub) && !s.isMyself(userId, area, sub.groupId)) {
				rows.add(Areas.expertInfoRow(req, s, area, sub.groupId, userId));
			}
		}
		return Resp.list(rows);
	}

	/** G11/V11: userId. ExpertInfo rows of every subscription the user bought, latest expiry first. */
	static Resp history(Req req, Store s, String area) {
		int userId = req.i("userId", 0);
		List<Store.Subscription> subs = subscriptionsOf(s, userId, area);
		subs.sort(Comparator.comparing((Store.Subscription sub) -> sub.expireTime).reversed());
		List<Object> rows = new ArrayList<>();
		for (Store.Subscription sub : subs) rows.add(Areas.expertInfoRow(req, s, area, sub.groupId, userId));
		return Resp.list(rows);
	}

	/**
	 * G7/V7: pageSize, pageNumber, searchContent, userId (signed in). The groups whose
	 * owner's nickname, group name or an owner's post title holds the word (any case), in the
	 * store's order, each with the newest matching post (else the newest post) as its article.
	 */
	static Resp search(Req req, Store s, String area) {
		String word = req.p("searchContent", "").trim().toLowerCase(Locale.ROOT);
		int userId = req.i("userId", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (word.isEmpty()) return Resp.list(rows);
		for (int g : Areas.groupIds(s, area)) {
			List<Store.Post> posts = ownerPosts(s, area, g);
			Store.Post article = null;
			for (Store.Post p : posts) {
				if (p.title.toLowerCase(Locale.ROOT).contains(word)) {
					article = p;
					break;
				}
			}
			boolean named = Areas.nickName(s, area, g).toLowerCase(Locale.ROOT).contains(word)
					|| Areas.groupName(s, area, g).toLowerCase(Locale.ROOT).contains(word);
			if (article == null && !named) continue;
			if (article == null && !posts.isEmpty()) article = posts.get(0);
			String title = article == null ? "" : article.title;
			rows.add(obj("groupName", Areas.groupName(s, area, g), "title", title,
					"isBuy", s.isBuy(userId, area, g) ? 1 : 0, "isMySelf", s.isMyself(userId, area, g) ? 1 : 0,
					"groupId", g, "headPic", Passport.headUrl(req, s.ownerOf(area, g)),
					"isPlay", Areas.isPlay(s, area, g), "nickName", Areas.nickName(s, area, g),
					"articleID", article == null ? 0 : article.postId, "articleTitle", title));
		}
		return Resp.list(StubServer.page(rows, req));
	}

	// ---- helpers

	/** The user's subscriptions (current or expired) to groups of the area that still exist. */
	static List<Store.Subscription> subscriptionsOf(Store s, int userId, String area) {
		List<Store.Subscription> out = new ArrayList<>();
		for (Store.Subscription sub : s.subscriptions) {
			if (sub.userId == userId && sub.area.equals(area) && Areas.group(s, area, sub.groupId) != null) out.add(sub);
		}
		return out;
	}

	/** The owner's posts of a group, newest first. */
	static List<Store.Post> ownerPosts(Store s, String area, int groupId) {
		List<Store.Post> out = new ArrayList<>();
		for (Store.Post p : s.posts) {
			if (p.area.equals(area) && p.groupId == groupId && "expert".equals(p.kind)) out.add(p);
		}
		out.sort(Areas.NEWEST_FIRST);
		return out;
	}
}

/*
 * Server stand-in (stubs/server): the articles and comments part of the stand-in for the app's
 * servers, which can't be had here, gold (/gold/...) and VIP (/vapit/...) twins alike. G12/V12
 * the article (counts the visit), G17/V16 the owner's and author's operations, V31 the VIP
 * member-post switch, G24/V23 the comments, G26/V25 add, G25/V24 edit, G27/V26 delete.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

public final class Articles {

	/** The flag every operation here answers on success (read with getString). */
	static final String OK = "10000";

	private Articles() {
	}

	static void register(StubServer s) {
		s.on("/gold/getPostContent.html", (r, st) -> article(r, st, "gold"));     // G12
		s.on("/vapit/getpostcontent", (r, st) -> article(r, st, "vip"));          // V12
		s.on("/gold/update.html", (r, st) -> update(r, st, "gold"));              // G17
		s.on("/vapit/update.html", (r, st) -> update(r, st, "vip"));              // V16
		s.on("/vapit/setmempost.html", Articles::setMempost);                     // V31
		s.on("/gold/getPostComments.html", (r, st) -> comments(r, st, "gold"));   // G24
		s.on("/vapit/getCommentList.html", (r, st) -> comments(r, st, "vip"));    // V23
		s.on("/gold/addComment.html", (r, st) -> addComment(r, st, "gold"));      // G26
		s.on("/vapit/addComment.html", (r, st) -> addComment(r, st, "vip"));      // V25
		s.on("/gold/updatePostReply.html", (r, st) -> editComment(r, st, "gold")); // G25
		s.on("/vapit/updatePostReply", (r, st) -> editComment(r, st, "vip"));     // V24
		s.on("/gold/delPostReply.html", (r, st) -> deleteComment(r, st, "gold")); // G27
		s.on("/vapit/delPostReply", (r, st) -> deleteComment(r, st, "vip"));      // V26
	}

	/** The post of the area named by postId, or null. */
	private static Store.Post post(Req req, Store s, String area) {
		Integer id = Store.toInt(req.p("postId"));
		Store.Post p = id == null ? null : s.post(id);
		return p != null && p.area.equals(area) ? p : null;
	}

	private static boolean owns(Store s, int userId, Store.Post p) {
		return s.isMyself(userId, p.area, p.groupId);
	}

	/**
	 * The paid gate: the group's owner, the post's author or a subscriber whose time runs (a
	 * member's post the owner hid only for the first two, as in the room's list).
	 */
	static boolean mayRead(Store s, Store.User u, Store.Post p) {
		return u != null && (owns(s, u.userid, p) || p.userId == u.userid
				|| p.postEnable == 1 && s.isBuy(u.userid, p.area, p.groupId));
	}

	private static Resp refused(String info) {
		return Resp.json(obj("flag", "0", "info", info));
	}

	/**
	 * G12/V12: postId, expertId, userId. Plain ArticleDetailInfo; visitNum++. A reader past the
	 * gate gets no article ([], which the client reads as a failure).
	 */
	static Resp article(Req req, Store s, String area) {
		Store.Post p = post(req, s, area);
		if (p == null || !mayRead(s, s.user(req.p("userId")), p)) return Resp.text("[]");
		p.visitNum++;
		Map<String, Object> a = obj("title", p.title, "content", p.content, "publishTime", p.publishTime,
				"visitNum", p.visitNum, "replyNum", p.replyNum, "fineState", p.fineState,
				"topState", p.topState, "lockState", p.lockState, "Post_Enable", p.postEnable,
				"post_Enable", p.postEnable, "userId", p.userId, "expertId", p.groupId);
		return Resp.json(a);
	}

	/**
	 * G17/V16: postId, userId, expertId, operate. The group's owner may do every operation; the
	 * author may delete. A deleted post goes with its comments.
	 */
	static Resp update(Req req, Store s, String area) {
		Store.Post p = post(req, s, area);
		Store.User u = s.user(req.p("userId"));
		if (p == null || u == null) return refused("文章不存在");
		String op = req.p("operate", "");
		boolean owner = owns(s, u.userid, p);
		if (!owner && !(op.equals("delete") && p.userId == u.userid)) return refused("没有权限");
		switch (op) {
		case "makeFine": p.fineState = 1; break;
		case "makeFineCancel": p.fineState = 0; break;
		case "makeTop": p.topState = 1; break;
		case "makeTopCancel": p.topState = 0; break;
		case "lock": p.lockState = 1; break;
		case "unlock": p.lockState = 0; break;
		case "visible": p.postEnable = 1; break;
		case "invisible": p.postEnable = 0; break;
		case "delete":
			s.posts.remove(p);
			s.comments.removeIf(c -> c.postId == p.postId);
			break;
		default: return refused("参数错误");
		}
		return Resp.json(obj("flag", OK));
	}

	/**
	 * V31: userId (the member, not the one asking), operate setcontent (hide) or cancelcontent
	 * (show), expertId (the circle). Switches every member post of that member in the circle.
	 */
	static Resp setMempost(Req req, Store s) {
		Integer member = Store.toInt(req.p("userId"));
		Integer group = Store.toInt(req.p("expertId"));
		String op = req.p("operate", "");
		if (member == null || group == null || s.circle(group) == null
				|| !(op.equals("setcontent") || op.equals("cancelcontent"))) return refused("参数错误");
		for (Store.Post p : s.posts) {
			if (p.area.equals("vip") && p.groupId == group && p.userId == member && p.kind.equals("member")) {
				p.postEnable = op.equals("setcontent") ? 0 : 1;
			}
		}
		return Resp.json(obj("flag", OK));
	}

	/** G24/V23: postId, userId, groupId, pageSize, pageNumber. Wrapped CommentInfo, newest first. */
	static Resp comments(Req req, Store s, String area) {
		Store.Post p = post(req, s, area);
		if (p == null || !mayRead(s, s.user(req.p("userId")), p)) return refused("请先订阅");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Comment c : StubServer.page(s.commentsOf(p.postId), req)) {
			rows.add(obj("postReplyId", c.postReplyId, "userId", String.valueOf(c.userId), "author", c.author,
					"replyTime", c.replyTime, "replyContent", c.replyContent));
		}
		return Resp.list(rows);
	}

	/** G26/V25: postId, userId, content, expertId, title. Stores the comment; replyNum++. */
	static Resp addComment(Req req, Store s, String area) {
		Store.Post p = post(req, s, area);
		Store.User u = s.user(req.p("userId"));
		String content = req.p("content", "").trim();
		if (p == null || !mayRead(s, u, p)) return refused("请先订阅");
		if (content.isEmpty()) return refused("评论内容为空");
		Store.Comment c = new Store.Comment();
		for (Store.Comment o : s.comments) c.postReplyId = Math.max(c.postReplyId, o.postReplyId);
		c.postReplyId++;
		c.postId = p.postId;
		c.userId = u.userid;
		c.author = u.nickname;
		c.replyTime = Store.now();
		c.replyContent = content;
		s.comments.add(c);
		p.replyNum++;
		return Resp.json(obj("flag", OK));
	}

	/** The comment named by postReplyId on a post of the area, when the user wrote it; else null. */
	private static Store.Comment own(Req req, Store s, String area) {
		Integer id = Store.toInt(req.p("postReplyId"));
		Store.Comment c = id == null ? null : s.comment(id);
		Store.User u = s.user(req.p("userId"));
		Store.Post p = c == null ? null : s.post(c.postId);
		return p != null && p.area.equals(area) && u != null && c.userId == u.userid ? c : null;
	}

	/** G25/V24: userId, title, groupId, postReplyId, replyContent. Only the comment's author. */
	static Resp editComment(Req req, Store s, String area) {
		Store.Comment c = own(req, s, area);
		String content = req.p("replyContent", "");
		if (c == null) return refused("没有权限");
		if (content.trim().isEmpty()) return refused("评论内容为空");
		c.replyContent = content;
		return Resp.json(obj("flag", OK));
	}

	/** G27/V26: postId, userId, postReplyId, groupId. Only the comment's author; replyNum--. */
	static Resp deleteComment(Req req, Store s, String area) {
		Store.Comment c = own(req, s, area);
		if (c == null) return refused("没有权限");
		s.comments.remove(c);
		s.post(c.postId).replyNum--;
		return Resp.json(obj("flag", OK));
	}
}

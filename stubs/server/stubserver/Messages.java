/*
 * Server stand-in (stubs/server): the private messages of the passport part
 * (EConsts.PASSPORT_ADDRESS) of the stand-in for the app's servers, which can't be had here.
 * P7 the conversations, P8 one conversation (read from then on), P9 send or reply by nickname,
 * P10 delete a message, P11 delete a conversation. The counts of P5 (Passport) come from the
 * same sessions and mails (Store.mailsOf, unreadOf).
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

/**
 * Sessions and mails live in the shared Store, and deleting only hides: deleteSession sets that
 * side's status to 1 and adds the user to each mail's hiddenFor, deleteMail hides one mail, and
 * send resets both statuses to 0. shown filters Store.mailsOf by session and sorts newest first by
 * time, then by id. sessions orders by each session's newest visible mail, and mails marks all the
 * reader's received mails read before paging. New session and message ids are one above the
 * largest in use.
 */
public final class Messages {

	private Messages() {
	}

	static void register(StubServer s) {
		s.on("/api/userinfo/usermangeList", Messages::sessions);   // P7
		s.on("/api/userinfo/mesList", Messages::mails);            // P8
		s.on("/api/userinfo/sendusermsg", Messages::send);         // P9
		s.on("/api/userinfo/delmsg", Messages::deleteMail);        // P10
		s.on("/api/userinfo/userdelmsg", Messages::deleteSession); // P11
	}

	/** The session's mails the user may see, newest first. */
	static List<Store.Mail> shown(Store s, Store.Session session, int userid) {
		List<Store.Mail> out = new ArrayList<>();
		for (Store.Mail m : s.mailsOf(userid)) {
			if (m.sessionId == session.sessionId) out.add(m);
		}
		out.sort(Comparator.comparing((Store.Mail m) -> m.mailTime).thenComparingInt(m -> m.messageId).reversed());
		return out;
	}

	static int unread(List<Store.Mail> mails, int userid) {
		int n = 0;
		for (Store.Mail m : mails) {
			if (m.to == userid && !m.read) n++;
		}
		return n;
	}

	/** P7 usermangeList: userId, pageSize, pageNumber; the user's sessions (MessageInfo), newest first. */
	static Resp sessions(Req req, Store s) {
		Store.User me = s.user(req.p("userId"));
		List<Map<String, Object>> rows = new ArrayList<>();
		if (me == null) return Resp.list(rows);
		List<Store.Session> mine = new ArrayList<>();
		for (Store.Session ses : s.sessions) {
			if ((ses.userA == me.userid || ses.userB == me.userid) && s.sessionShownFor(ses, me.userid)
					&& !shown(s, ses, me.userid).isEmpty()) {
				mine.add(ses);
			}
		}
		mine.sort(Comparator.comparing((Store.Session ses) -> shown(s, ses, me.userid).get(0).mailTime)
				.thenComparingInt(ses -> ses.sessionId).reversed());
		for (Store.Session ses : StubServer.page(mine, req)) {
			Store.User a = s.user(ses.userA);
			Store.User b = s.user(ses.userB);
			List<Store.Mail> ofA = shown(s, ses, ses.userA);
			List<Store.Mail> ofB = shown(s, ses, ses.userB);
			boolean isA = ses.userA == me.userid;
			Store.User other = isA ? b : a;
			List<Store.Mail> own = isA ? ofA : ofB;
			Map<String, Object> row = obj("SessionID", str(ses.sessionId),
					"UserID", str(other.userid), "UserName", other.username, "NickName", other.nickname,
					"UnReadCnt", str(unread(own, me.userid)), "LastMessage", own.get(0).content,
					"LastMailTime", own.get(0).mailTime);
			row.putAll(obj("UserIDA", str(a.userid), "UserAName", a.username, "ANickName", a.nickname,
					"UserIDB", str(b.userid), "UserBName", b.username, "BNickName", b.nickname,
					"MessageCntA", str(ofA.size()), "MessageCntB", str(ofB.size()),
					"UnReadCntA", str(unread(ofA, a.userid)), "UnReadCntB", str(unread(ofB, b.userid)),
					"StatusA", str(ses.statusA), "StatusB", str(ses.statusB), "SessionType", "0",
					"LastMessageA", ofA.isEmpty() ? "" : ofA.get(0).content,
					"LastMailTimeA", ofA.isEmpty() ? "" : ofA.get(0).mailTime,
					"LastMessageB", ofB.isEmpty() ? "" : ofB.get(0).content,
					"LastMailTimeB", ofB.isEmpty() ? "" : ofB.get(0).mailTime));
			rows.add(row);
		}
		return Resp.list(rows);
	}

	/**
	 * P8 mesList: userId, sessionId, pageSize, pageNumber; the session's mails the user may see
	 * (MessageDetailInfo), newest first. Every mail of the session to the user is read from then on.
	 */
	static Resp mails(Req req, Store s) {
		Store.User me = s.user(req.p("userId"));
		Integer id = Store.toInt(req.p("sessionId"));
		Store.Session ses = id == null ? null : s.session(id);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (me == null || ses == null || (ses.userA != me.userid && ses.userB != me.userid)
				|| !s.sessionShownFor(ses, me.userid)) {
			return Resp.list(rows);
		}
		List<Store.Mail> all = shown(s, ses, me.userid);
		for (Store.Mail m : all) {
			if (m.to == me.userid) m.read = true;
		}
		for (Store.Mail m : StubServer.page(all, req)) {
			Store.User to = s.user(m.to);
			Store.User from = s.user(m.from);
			rows.add(obj("MessageID", str(m.messageId), "Content", m.content,
					"ToUserID", str(to.userid), "ToUserName", to.username, "ToNickName", to.nickname,
					"FromUserID", str(from.userid), "FromUserName", from.username, "FromNickName", from.nickname,
					"MailTime", m.mailTime));
		}
		return Resp.list(rows);
	}

	/**
	 * P9 sendusermsg: userId (sender), nickname (recipient), content (at most 200). 1000 sent,
	 * 1003 no user of that nickname; 1001 no content, 1002 too long, 1004 to oneself. The
	 * session of the two is found or made and shown again to a side that had deleted it.
	 */
	static Resp send(Req req, Store s) {
		Store.User from = s.user(req.p("userId"));
		if (from == null) return Resp.json(obj("flag", 0, "info", "请先登录"));
		Store.User to = s.userByNick(req.p("nickname", ""));
		if (to == null) return Resp.json(obj("flag", 1003, "info", "用户昵称不存在"));
		String content = req.p("content", "");
		if (content.trim().isEmpty()) return Resp.json(obj("flag", 1001, "info", "内容不能为空"));
		if (content.length() > 200) return Resp.json(obj("flag", 1002, "info", "内容不能超过200字"));
		if (to.userid == from.userid) return Resp.json(obj("flag", 1004, "info", "不能给自己发信"));
		Store.Session ses = null;
		int lastSession = 0;
		for (Store.Session x : s.sessions) {
			lastSession = Math.max(lastSession, x.sessionId);
			if ((x.userA == from.userid && x.userB == to.userid) || (x.userA == to.userid && x.userB == from.userid)) {
				ses = x;
			}
		}
		if (ses == null) {
			ses = new Store.Session();
			ses.sessionId = lastSession + 1;
			ses.userA = from.userid;
			ses.userB = to.userid;
			s.sessions.add(ses);
		}
		ses.statusA = 0;
		ses.statusB = 0;
		Store.Mail m = new Store.Mail();
		for (Store.Mail x : s.mails) {
			m.messageId = Math.max(m.messageId, x.messageId);
		}
		m.messageId++;
		m.sessionId = ses.sessionId;
		m.from = from.userid;
		m.to = to.userid;
		m.content = content;
		m.mailTime = Store.now();
		s.mails.add(m);
		return Resp.json(obj("flag", 1000, "info", "发送成功"));
	}

	/** P10 delmsg: userId, msgId; the mail is gone for this user only. */
	static Resp deleteMail(Req req, Store s) {
		Store.User me = s.user(req.p("userId"));
		Integer id = Store.toInt(req.p("msgId"));
		if (me != null && id != null) {
			for (Store.Mail m : s.mailsOf(me.userid)) {
				if (m.messageId == id) {
					m.hiddenFor.add(me.userid);
					return Resp.json(obj("flag", 1000, "info", "删除成功"));
				}
			}
		}
		return Resp.json(obj("flag", 1001, "info", "信件不存在"));
	}

	/** P11 userdelmsg: userId, sessionId; the session and its mails are gone for this side only. */
	static Resp deleteSession(Req req, Store s) {
		Store.User me = s.user(req.p("userId"));
		Integer id = Store.toInt(req.p("sessionId"));
		Store.Session ses = id == null ? null : s.session(id);
		if (me == null || ses == null || !s.sessionShownFor(ses, me.userid)) {
			return Resp.json(obj("flag", 1001, "info", "会话不存在"));
		}
		if (ses.userA == me.userid) ses.statusA = 1;
		else ses.statusB = 1;
		for (Store.Mail m : s.mails) {
			if (m.sessionId == ses.sessionId && !m.hiddenFor.contains(me.userid)) m.hiddenFor.add(me.userid);
		}
		return Resp.json(obj("flag", 1000, "info", "删除成功"));
	}

	private static String str(int n) {
		return String.valueOf(n);
	}
}

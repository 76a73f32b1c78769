/*
 * Server stand-in (stubs/server): the expert room's paid parts, for the gold experts
 * (EConsts.EXPERT_ADDRESS, /gold/...) and their VIP twins (EConsts.VIP_ADDRESS, /vapit/...), which
 * can't be had here: flowers (G29/V28), paid questions (G21/V20), the owner's and the asker's
 * question lists (G18/V17, G19/V18), answers (G20/V19, G22/V21), deleting a question (G23/V22),
 * auto-renewal (G31/V30) and the two checks the quiz services poll (G32/V33, G33/V34).
 * Flowers and questions are paid with the account's gold: checked, lowered, and credited to the
 * owner's flowers; a refusal is one of the integer codes below.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

public final class Quiz {

	/** Success of every request here but gold's sendFlower, whose success is "0". */
	static final int OK = 1000;
	/** Unknown user or group, or a parameter missing or malformed. */
	static final int BAD_PARAM = 1001;
	/** The count is more than the user's gold. */
	static final int NO_BALANCE = 1002;
	/** An empty question or answer, or a count that is not above 0. */
	static final int EMPTY = 1003;
	/** No subscription (active, for flowers and questions) to the group. */
	static final int NOT_SUBSCRIBED = 1004;
	/** The owner can't send flowers or ask questions to the own group. */
	static final int OWN_GROUP = 1005;
	/** No such question (or answer) in the group. */
	static final int NO_QUESTION = 1006;
	/** Only the owner may delete a question. */
	static final int NOT_OWNER = 1007;
	/** The question already has its answer (edit it instead). */
	static final int ANSWERED = 1008;
	/** The checks' "nothing new". */
	static final int NOTHING_NEW = 0;

	private Quiz() {
	}

	static void register(StubServer s) {
		for (String area : new String[] { "gold", "vip" }) {
			boolean gold = area.equals("gold");
			s.on(gold ? "/gold/sendFlower.html" : "/vapit/sendFlower", (r, st) -> sendFlower(r, st, area));               // G29 V28
			s.on(gold ? "/gold/questionAdd.html" : "/vapit/questionadd", (r, st) -> questionAdd(r, st, area));             // G21 V20
			s.on(gold ? "/gold/expertQuestionList.html" : "/vapit/expertquestionlist", (r, st) -> expertList(r, st, area)); // G18 V17
			s.on(gold ? "/gold/userQuestionList.html" : "/vapit/userquestionlist", (r, st) -> userList(r, st, area));      // G19 V18
			s.on(gold ? "/gold/questionreplyAdd.html" : "/vapit/questionreplyAdd", (r, st) -> reply(r, st, area));         // G20 V19
			s.on(gold ? "/gold/questionReplyUpdate.html" : "/vapit/questionreplyupdate.html", (r, st) -> replyUpdate(r, st, area)); // G22 V21
			s.on(gold ? "/gold/deleteQueston.html" : "/vapit/deleteQueston.html", (r, st) -> delete(r, st, area));        // G23 V22
			s.on(gold ? "/gold/autorenewals.html" : "/vapit/autorenewals.html", (r, st) -> autoRenewals(r, st, area));     // G31 V30
			s.on(gold ? "/gold/IsnewQuestion.html" : "/vapit/IsnewQuestion.html", (r, st) -> newQuestion(r, st, area));    // G32 V33
			s.on(gold ? "/gold/IsnewReply.html" : "/vapit/IsnewReply.html", (r, st) -> newReply(r, st, area));             // G33 V34
		}
	}

	private static Resp flag(int code) {
		return Resp.json(obj("flag", code));
	}

	/**
	 * The check of a payment of count gold from user to the group's owner: 0 when it may go,
	 * else the code refusing it.
	 */
	static int payCheck(Store s, Store.User user, String area, int groupId, Integer count) {
		int owner = s.ownerOf(area, groupId);
		if (user == null || owner == 0) return BAD_PARAM;
		if (owner == user.userid) return OWN_GROUP;
		if (!s.isBuy(user.userid, area, groupId)) return NOT_SUBSCRIBED;
		if (count == null || count <= 0) return EMPTY;
		if (count > user.money) return NO_BALANCE;
		return 0;
	}

	/** Lowers the user's gold by count and credits the owner's flowers. */
	static void pay(Store s, Store.User user, String area, int groupId, int count) {
		user.money -= count;
		user.consumeGold += count;
		Store.User owner = s.user(s.ownerOf(area, groupId));
		if (owner != null) {
			owner.curFlower += count;
			owner.sumFlower += count;
		}
	}

	/** G29/V28 sendFlower: userId, groupId, flowerNum. Gold's success is "0", VIP's 1000. */
	static Resp sendFlower(Req req, Store s, String area) {
		Store.User user = s.user(req.p("userId"));
		int groupId = req.i("groupId", 0);
		Integer count = Store.toInt(req.p("flowerNum"));
		int code = payCheck(s, user, area, groupId, count);
		if (code != 0) return flag(code);
		pay(s, user, area, groupId, count);
		return area.equals("gold") ? Resp.json(obj("flag", "0")) : flag(OK);
	}

	/** G21/V20 questionAdd: userID, groupId, flowerCount, question. Paid like flowers. */
	static Resp questionAdd(Req req, Store s, String area) {
		Store.User user = s.user(req.p("userID"));
		int groupId = req.i("groupId", 0);
		Integer count = Store.toInt(req.p("flowerCount"));
		String text = req.p("question", "").trim();
		int code = payCheck(s, user, area, groupId, count);
		if (code == 0 && text.isEmpty()) code = EMPTY;
		if (code != 0) return flag(code);
		pay(s, user, area, groupId, count);
		Store.Question q = new Store.Question();
		q.questionId = s.questions.stream().mapToInt(x -> x.questionId).max().orElse(0) + 1;
		q.area = area;
		q.groupId = groupId;
		q.userId = user.userid;
		q.question = text;
		q.flowerNum = count;
		q.askTime = Store.now();
		s.questions.add(q);
		return flag(OK);
	}

	/** G18/V17 expertQuestionList: groupId, pageSize, pageNumber; the group's questions. */
	static Resp expertList(Req req, Store s, String area) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Store.Question q : StubServer.page(s.questions(area, req.i("groupId", 0), 0), req)) {
			out.add(info(s, q));
		}
		return Resp.list(out);
	}

	/** G19/V18 userQuestionList: userID, groupId, pageSize, pageNumber; marks the answers seen. */
	static Resp userList(Req req, Store s, String area) {
		int userId = req.i("userID", 0);
		List<Map<String, Object>> out = new ArrayList<>();
		if (userId > 0) {
			for (Store.Question q : StubServer.page(s.questions(area, req.i("groupId", 0), userId), req)) {
				if (!q.answer.isEmpty()) q.answerSeen = true;
				out.add(info(s, q));
			}
		}
		return Resp.list(out);
	}

	/** QuizInfo: the asker's and the owner's nicknames, "" for no answer yet. */
	static Map<String, Object> info(Store s, Store.Question q) {
		Store.User asker = s.user(q.userId);
		Store.User owner = s.user(s.ownerOf(q.area, q.groupId));
		return obj("questionID", q.questionId, "questUserID", q.userId,
				"asker", asker == null ? "" : asker.nickname, "askTime", q.askTime, "question", q.question,
				"flowerNum", q.flowerNum, "answer", q.answer,
				"answerer", q.answer.isEmpty() || owner == null ? "" : owner.nickname,
				"replyTime", q.replyTime, "questionReplyId", q.questionReplyId,
				"isPublic", q.isPublic, "isShow", q.isShow);
	}

	/** The group's question by its questionID, or by its answer's questionReplyId; null when none. */
	private static Store.Question question(Store s, String area, int groupId, int questionId, int replyId) {
		for (Store.Question q : s.questions(area, groupId, 0)) {
			if (questionId > 0 && q.questionId == questionId || replyId > 0 && q.questionReplyId == replyId) return q;
		}
		return null;
	}

	/** Stores the answer and the VIP switches; the asker hasn't seen it yet. */
	private static Resp answer(Req req, Store.Question q) {
		String answer = req.p("answer", "").trim();
		if (answer.isEmpty()) return flag(EMPTY);
		q.answer = answer;
		q.replyTime = Store.now();
		q.isPublic = req.i("isPublic", 0);
		q.isShow = req.i("isShow", 0);
		q.answerSeen = false;
		return flag(OK);
	}

	/** G20/V19 questionreplyAdd: groupId, questionID, answer, isPublic, isShow, quesuserID. */
	static Resp reply(Req req, Store s, String area) {
		Store.Question q = question(s, area, req.i("groupId", 0), req.i("questionID", 0), 0);
		if (q == null) return flag(NO_QUESTION);
		if (!q.answer.isEmpty()) return flag(ANSWERED);
		Resp r = answer(req, q);
		if (!q.answer.isEmpty() && q.questionReplyId == 0) {
			q.questionReplyId = s.questions.stream().mapToInt(x -> x.questionReplyId).max().orElse(0) + 1;
		}
		return r;
	}

	/** G22/V21 questionReplyUpdate: groupId, questionReplyId, answer, isPublic, isShow, quesuserID. */
	static Resp replyUpdate(Req req, Store s, String area) {
		Store.Question q = question(s, area, req.i("groupId", 0), 0, req.i("questionReplyId", 0));
		return q == null ? flag(NO_QUESTION) : answer(req, q);
	}

	/** G23/V22 deleteQueston: groupId, questionID, userId (the owner). */
	static Resp delete(Req req, Store s, String area) {
		int groupId = req.i("groupId", 0);
		if (!s.isMyself(req.i("userId", 0), area, groupId)) return flag(NOT_OWNER);
		Store.Question q = question(s, area, groupId, req.i("questionID", 0), 0);
		if (q == null) return flag(NO_QUESTION);
		s.questions.remove(q);
		return flag(OK);
	}

	/** G31/V30 autorenewals: groupId, userId, autoRenewals "1" on / "0" off; sets isAuto. */
	static Resp autoRenewals(Req req, Store s, String area) {
		Store.Subscription sub = s.subscription(req.i("userId", 0), area, req.i("groupId", 0));
		if (sub == null) return flag(NOT_SUBSCRIBED);
		String value = req.p("autoRenewals", "").trim();
		if (!value.equals("0") && !value.equals("1")) return flag(BAD_PARAM);
		sub.isAuto = Integer.parseInt(value);
		return flag(OK);
	}

	/** G32/V33 IsnewQuestion: groupId, publishTime (the newest askTime the owner has seen). */
	static Resp newQuestion(Req req, Store s, String area) {
		String seen = req.p("publishTime", "");
		for (Store.Question q : s.questions(area, req.i("groupId", 0), 0)) {
			if (q.askTime.compareTo(seen) > 0) return flag(OK);
		}
		return flag(NOTHING_NEW);
	}

	/** G33/V34 IsnewReply: userID, groupId; an answer the asker hasn't loaded yet. */
	static Resp newReply(Req req, Store s, String area) {
		int userId = req.i("userID", 0);
		if (userId <= 0) return flag(BAD_PARAM);
		for (Store.Question q : s.questions(area, req.i("groupId", 0), userId)) {
			if (!q.answer.isEmpty() && !q.answerSeen) return flag(OK);
		}
		return flag(NOTHING_NEW);
	}
}

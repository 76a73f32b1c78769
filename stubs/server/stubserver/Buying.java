/*
 * Server stand-in (stubs/server): the expert's profile, buying a subscription and top-up, for the
 * gold experts (/gold/...), the VIP circles (/vapit/...) and the passport, of the stand-in for the
 * app's servers, which can't be had here. The profile (G3/V3, V32 the circle's top posts; G8 with
 * showType 3 is in Posts), the purchase form (G4/V4) and the purchase (G30/V29) under the app's
 * rule, the mobile code and binding (P12/P13: the SMS code is printed and kept on the user, not
 * sent) and the pay records (P14/P15). Top-up is billing: a record stays unpaid and the balance
 * stays; only a test's own call to markPaid pays one.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

/**
 * Maps the buying paths to handlers that read and change the shared Store; offer folds an Expert
 * or a Circle into one Offer, so detail, form and buy serve both areas alike. buy checks owner,
 * actor, month range and gold in that order before charging and extending the Subscription; with
 * price 100, 3 months and a tier rate of 8, charge gives 300 - (int)(300 * 2 * 0.1) = 240.
 * bindMobile needs sendCode first and clears the kept code, so one code binds once. updPayRecord
 * only reports a record's status, and only markPaid credits gold, once per record.
 */
public final class Buying {

	/** Purchase refusals (G30/V29 flag): too little gold, a month count the form does not offer,
	 * one's own group, no such user or group, a group closed for purchase. */
	static final int NO_GOLD = 1001;
	static final int BAD_MONTH = 1002;
	static final int OWN_GROUP = 1003;
	static final int UNKNOWN = 1004;
	static final int CLOSED = 1005;

	/** P12/P13 flags. */
	static final int OK = 1000;
	static final int BAD_MOBILE = 1001;
	static final int BAD_CODE = 1002;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private Buying() {
	}

	static void register(StubServer s) {
		s.on("/gold/detailinfo.html", (req, st) -> detail(req, st, "gold"));            // G3
		s.on("/vapit/detailinfo", (req, st) -> detail(req, st, "vip"));                 // V3
		// V32 getgrouppost: expertId only, so the circle's first ten posts in the room's order
		s.on("/vapit/getgrouppost", (req, st) -> Posts.expertPosts(req, st, "vip"));     // V32
		s.on("/gold/tosubscribe.html", (req, st) -> form(req, st, "gold"));             // G4
		s.on("/vapit/tosubscribe.html", (req, st) -> form(req, st, "vip"));             // V4
		s.on("/gold/savesubscribe.html", (req, st) -> Resp.json(obj("flag", String.valueOf(buy(req, st, "gold")))));  // G30
		s.on("/vapit/buygroup.html", (req, st) -> Resp.json(obj("flag", buy(req, st, "vip"))));  // V29
		s.on("/api/userinfo/sendverifycode", Buying::sendCode);                         // P12
		s.on("/api/userinfo/perfectuser", Buying::bindMobile);                          // P13
		s.on("/api/userinfo/maddPayRecord", Buying::addPayRecord);                      // P14
		s.on("/api/userinfo/mupdPayRecord", Buying::updPayRecord);                      // P15
	}

	/** What a gold expert and a VIP circle share for the profile and the form. */
	record Offer(int groupId, int ownerId, String groupName, int price, String intro, int isPlay,
			int minMonth, int maxMonth, int actor, List<Store.Rate> rates) {
	}

	static Offer offer(Store s, String area, int groupId) {
		if (area.equals("vip")) {
			Store.Circle c = s.circle(groupId);
			return c == null ? null : new Offer(c.groupId, c.ownerId, c.name, c.price, c.intro, c.isPlay,
					c.minMonth, c.maxMonth, c.actor, c.rates);
		}
		Store.Expert e = s.expert(groupId);
		return e == null ? null : new Offer(e.groupId, e.groupId, e.groupName, e.price, e.intro, e.isPlay,
				e.minMonth, e.maxMonth, e.actor, e.rates);
	}

	/**
	 * G3/V3 detailinfo: groupId, userId (when signed in). [{ExpertInfo}]; an unknown group gives
	 * groupId 0 (the app says "专家异常").
	 */
	static Resp detail(Req req, Store s, String area) {
		Offer o = offer(s, area, req.i("groupId", 0));
		if (o == null) return Resp.one(obj("groupId", 0));
		Store.User owner = s.user(o.ownerId);
		int userId = req.i("userId", 0);
		Store.Subscription sub = s.subscription(userId, area, o.groupId);
		int mine = s.isMyself(userId, area, o.groupId) ? 1 : 0;
		Map<String, Object> info = obj("groupId", o.groupId, "headPic", Passport.headUrl(req, o.ownerId),
				"nickName", owner == null ? "" : owner.nickname, "groupName", o.groupName,
				"expertName", owner == null ? "" : owner.username, "introduce", o.intro, "money", o.price,
				"isPlay", o.isPlay, "isAuto", sub == null ? 0 : sub.isAuto, "ismyself", mine, "isMyself", mine);
		if (sub != null) info.put("expireTime", sub.expireTime);
		return Resp.one(info);
	}

	/**
	 * G4/V4 tosubscribe: groupId, userId. Plain BuyExpertInfo: the price rules, the user's
	 * subscription (expiry, auto-renewal) and gold. An unknown user or group gets an empty answer
	 * (the app: network error), since a form without nickName would stop the app.
	 */
	static Resp form(Req req, Store s, String area) {
		Offer o = offer(s, area, req.i("groupId", 0));
		Store.User u = s.user(req.p("userId"));
		if (o == null || u == null) return Resp.text("");
		Store.User owner = s.user(o.ownerId);
		Store.Subscription sub = s.subscription(u.userid, area, o.groupId);
		return Resp.json(obj("groupId", o.groupId, "headPic", Passport.headUrl(req, o.ownerId),
				"nickName", owner == null ? "" : owner.nickname, "minMonth", o.minMonth, "month", o.maxMonth,
				"actor", o.actor, "expiredTime", sub == null ? "" : sub.expireTime,
				"isauto", sub == null ? 0 : sub.isAuto, "money", o.price, "userGold", u.money, "info", o.rates));
	}

	/** The sum the buy screen shows: price x months less the first matching tier's discount. */
	static int charge(Offer o, int month) {
		int consume = o.price * month;
		float rate = 10;
		for (Store.Rate r : o.rates) {
			if (month >= r.startNum && month <= r.endNum) {
				rate = (float) r.preferentialRulesNum;
				break;
			}
		}
		return consume - (int) (consume * (10.0f - rate) * 0.1);
	}

	/**
	 * G30/V29 (savesubscribe, buygroup): groupId, userId, month, autoRenewals, actor. The app's
	 * rule: a month count the form offers, never one's own group, a group open for purchase, and
	 * gold that covers the charge. Then the gold is lowered and the subscription extended from
	 * its expiry (or now) with auto-renewal as chosen. Answers 1000 or a refusal code.
	 */
	static int buy(Req req, Store s, String area) {
		Offer o = offer(s, area, req.i("groupId", 0));
		Store.User u = s.user(req.p("userId"));
		if (o == null || u == null) return UNKNOWN;
		if (s.isMyself(u.userid, area, o.groupId)) return OWN_GROUP;
		if (o.actor != 1 && o.actor != 3) return CLOSED;
		int month = req.i("month", 0);
		if (month < o.minMonth || month > (o.maxMonth == 0 ? 12 : o.maxMonth)) return BAD_MONTH;
		int charge = charge(o, month);
		if (u.money < charge) return NO_GOLD;
		u.money -= charge;
		u.consumeGold += charge;
		Store.Subscription sub = s.subscription(u.userid, area, o.groupId);
		LocalDateTime from = Store.active(sub) ? LocalDateTime.parse(sub.expireTime, Store.TIME) : LocalDateTime.now();
		if (sub == null) {
			sub = new Store.Subscription();
			sub.userId = u.userid;
			sub.area = area;
			sub.groupId = o.groupId;
			s.subscriptions.add(sub);
		}
		sub.expireTime = from.plusMonths(month).format(Store.TIME);
		sub.isAuto = req.p("autoRenewals", "0").equals("1") ? 1 : 0;
		return OK;
	}

	/**
	 * P12 sendverifycode: userId, mobile. Makes a 6-digit code for that mobile and keeps it on the
	 * user; the SMS is not sent but printed, where a reader of the stand-in's output finds it.
	 */
	static Resp sendCode(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		String mobile = req.p("mobile", "").trim();
		if (u == null || !mobile.matches("1\\d{10}")) {
			return Resp.json(obj("flag", BAD_MOBILE, "info", "手机号码错误"));
		}
		u.verifyMobile = mobile;
		u.verifyCode = String.valueOf(100000 + RANDOM.nextInt(900000));
		System.out.println("StubServer: SMS to " + mobile + " (user " + u.username + "): 验证码 " + u.verifyCode);
		return Resp.json(obj("flag", OK, "info", "验证码已发送"));
	}

	/** P13 perfectuser: userId, mobile, verifyNum. The code of P12 for that mobile binds it. */
	static Resp bindMobile(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		String mobile = req.p("mobile", "").trim();
		if (u == null || u.verifyCode == null || !mobile.equals(u.verifyMobile)
				|| !u.verifyCode.equals(req.p("verifyNum", "").trim())) {
			return Resp.json(obj("flag", BAD_CODE, "info", "验证码错误"));
		}
		u.mobile = mobile;
		u.umobile = "";
		u.verifyCode = null;
		u.verifyMobile = null;
		return Resp.json(obj("flag", OK, "info", "手机绑定成功"));
	}

	/**
	 * P14 maddPayRecord: userId, money (yuan). Records an unpaid top-up and answers its number;
	 * "-1" for a bad user or amount. No payment happens here, so the balance stays.
	 */
	static Resp addPayRecord(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		int money = req.i("money", 0);
		if (u == null || money <= 0) return Resp.json(obj("result", "-1"));
		Store.PayRecord r = new Store.PayRecord();
		r.orderNo = LocalDateTime.now().format(ORDER_TIME)
				+ String.format("%04d", s.payRecords.size() + 1);
		r.userId = u.userid;
		r.money = money;
		r.createTime = Store.now();
		s.payRecords.add(r);
		return Resp.json(obj("result", r.orderNo));
	}

	/**
	 * P15 mupdPayRecord: the app's word that a record was paid can't be checked here (no payment
	 * provider), so nothing is paid: it answers the record's status, "0" unpaid, "1" paid, "-1"
	 * for no such record of the user.
	 */
	static Resp updPayRecord(Req req, Store s) {
		Store.PayRecord r = s.payRecord(req.p("orderNo", req.p("result", "")));
		if (r == null || r.userId != req.i("userId", 0)) return Resp.json(obj("result", "-1"));
		return Resp.json(obj("result", r.paid ? "1" : "0"));
	}

	/** A test's own call: marks a record paid and credits its amount (1 yuan = 1 gold coin). */
	public static boolean markPaid(Store s, String orderNo) {
		Store.PayRecord r = s.payRecord(orderNo);
		Store.User u = r == null ? null : s.user(r.userId);
		if (u == null || r.paid) return false;
		r.paid = true;
		u.money += r.money;
		u.rechargeMoney += r.money;
		return true;
	}
}

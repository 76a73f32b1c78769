/*
 * Server stand-in (stubs/server): the in-memory state of the stand-in for the app's three servers
 * (passport, gold experts, VIP circles), which can't be had here. It is seeded from
 * stubs/server/seed.json; handlers read and change it, and tests assert on its plain public fields.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** The one time format of every answer (api.md section 0). */
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Salt of the message-count key: key = md5(uid + MSG_SALT), hex (P5). */
	public static final String MSG_SALT = "MSG_KEY_SALT_PLACEHOLDER";

	/** An account on the passport. */
	public static class User {
		public int userid;
		public String username;
		public String password;
		public String nickname;
		/** Bound mobile, "" when none; umobile is the unverified number shown instead. */
		public String mobile = "";
		public String umobile = "";
		/** Bound e-mail, "" when none; uemail is the unverified address shown instead. */
		public String email = "";
		public String uemail = "";
		/** Gold coins (P1 data.money). */
		public int money;
		/** Account figures of getuserbaseinfo (P6). */
		public int rechargeMoney;
		public int consumeGold;
		public int unusableGold;
		public int curFlower;
		public int sumFlower;
		public int canExchange;
		/** A QQ or Sina id seen for the first time is linked to the first user with this mark. */
		public boolean linkOauth;
		/** Per-login key (P4), rotated by every sign-in; null before the first one. */
		public String loginKey;
		/** VIP live keys: uk1 (V35) rotated by every sign-in, uk2 (V36) stable. */
		public String vipKey1;
		public String vipKey2;
		/** JPush registration id stored by recordExpert (G34), null when signed out. */
		public String pushId;
		/** Gold expert whose live room is open (G35), 0 for none. */
		public int watchingExpert;
		/** The SMS code of P12 and the mobile it was sent to, until P13 binds it. */
		public String verifyCode;
		public String verifyMobile;
	}

	/** A discount tier of a price: rate in tenths (10 = none), bounds inclusive. */
	public static class Rate {
		public int startNum;
		public int endNum;
		public double preferentialRulesNum = 10;
	}

	/** A gold expert. groupId == the owner's userid (the client's rule expertId == userid). */
	public static class Expert {
		public int groupId;
		public String groupName;
		public String expertName;
		/** Gold coins per month. */
		public int price;
		public String intro;
		public int isPlay;
		/** Initial letter of the nickname (pinyin), for the A-G/H-N/O-U/V-Z pages. */
		public String initial;
		public int minMonth = 1;
		/** Most months one purchase may buy; 0 means 12. */
		public int maxMonth = 12;
		/** 1 or 3 = open for purchase (BuyExpertInfo.actor). */
		public int actor = 1;
		public List<Rate> rates = new ArrayList<>();
	}

	/** A VIP circle, with its own groupId and an owner. */
	public static class Circle {
		public int groupId;
		public int ownerId;
		public String name;
		public int price;
		public String intro;
		public int isPlay;
		public String initial;
		public int minMonth = 1;
		public int maxMonth = 12;
		public int actor = 1;
		public List<Rate> rates = new ArrayList<>();
	}

	/** A post (theme) in a gold expert's area or a VIP circle. */
	public static class Post {
		public int postId;
		/** "gold" or "vip" (EConsts.GOLD / EConsts.VIP). */
		public String area;
		/** Gold: the expert's userid; VIP: the circle's groupId. */
		public int groupId;
		/** The author. */
		public int userId;
		/** "expert" (the owner's theme) or "member" (a member's post). */
		public String kind = "expert";
		public String title;
		/** HTML. */
		public String content = "";
		public String publishTime;
		public int fineState;
		public int topState;
		public int lockState;
		public int replyNum;
		public int visitNum;
		public int postEnable = 1;
	}

	/** A bought subscription of a user to a gold expert or VIP circle. */
	public static class Subscription {
		public int userId;
		public String area;
		public int groupId;
		public String expireTime;
		public int isAuto;
	}

	/** A private-message session between A and B; status 0 = shown, 1 = deleted by that side. */
	public static class Session {
		public int sessionId;
		public int userA;
		public int userB;
		public int statusA;
		public int statusB;
	}

	/** A private message of a session. */
	public static class Mail {
		public int messageId;
		public int sessionId;
		public int from;
		public int to;
		public String content;
		public String mailTime;
		/** Read by the recipient. */
		public boolean read;
		/** Users who deleted this message (P10). */
		public List<Integer> hiddenFor = new ArrayList<>();
	}

	/** A message of a live room (G13/V13 list them; G6/V6 show the last three). */
	public static class LiveMsg {
		public int playId;
		public String area;
		public int groupId;
		public String content;
		/** ";"-joined absolute picture URLs, "" for none. */
		public String pics;
		public String createTime;
	}

	/** A top-up (P14): unpaid until a test marks it paid (Buying.markPaid). */
	public static class PayRecord {
		public String orderNo;
		public int userId;
		public int money;
		public String createTime;
		public boolean paid;
	}

	/** A paid question to a gold expert or VIP circle, with the owner's answer ("" = none). */
	public static class Question {
		public int questionId;
		public String area;
		public int groupId;
		/** The asker. */
		public int userId;
		public String question;
		public int flowerNum;
		public String askTime;
		public String answer = "";
		public String replyTime = "";
		/** 0 until answered. */
		public int questionReplyId;
		public int isPublic;
		public int isShow;
		/** The asker has loaded the answer in their list (IsnewReply reads this). */
		public boolean answerSeen;
	}

	/** A comment on a post (G24-G27, V23-V26). */
	public static class Comment {
		public int postReplyId;
		public int postId;
		public int userId;
		/** The commenter's nickname. */
		public String author;
		public String replyTime;
		public String replyContent;
	}

	public List<User> users = new ArrayList<>();
	public List<Expert> experts = new ArrayList<>();
	public List<Circle> circles = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Subscription> subscriptions = new ArrayList<>();
	public List<Session> sessions = new ArrayList<>();
	public List<Mail> mails = new ArrayList<>();
	public List<LiveMsg> liveMsgs = new ArrayList<>();
	public List<PayRecord> payRecords = new ArrayList<>();
	public List<Question> questions = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	/** "qq:<openid>" or "sina:<uid>" -> userid (P2, P3). */
	public Map<String, Integer> oauthLinks = new LinkedHashMap<>();
	/** Served files (uploads) by name, under /files/<name>. */
	public transient Map<String, byte[]> files = new HashMap<>();

	/** Reads a seed file; missing lists become empty. */
	public static Store load(Path seed) throws IOException {
		Store s = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Store.class);
		if (s.users == null) s.users = new ArrayList<>();
		if (s.experts == null) s.experts = new ArrayList<>();
		if (s.circles == null) s.circles = new ArrayList<>();
		if (s.posts == null) s.posts = new ArrayList<>();
		if (s.subscriptions == null) s.subscriptions = new ArrayList<>();
		if (s.sessions == null) s.sessions = new ArrayList<>();
		if (s.mails == null) s.mails = new ArrayList<>();
		if (s.liveMsgs == null) s.liveMsgs = new ArrayList<>();
		if (s.payRecords == null) s.payRecords = new ArrayList<>();
		if (s.questions == null) s.questions = new ArrayList<>();
		if (s.comments == null) s.comments = new ArrayList<>();
		if (s.oauthLinks == null) s.oauthLinks = new LinkedHashMap<>();
		if (s.files == null) s.files = new HashMap<>();
		for (User u : s.users) {
			if (u.mobile == null) u.mobile = "";
			if (u.umobile == null) u.umobile = "";
			if (u.email == null) u.email = "";
			if (u.uemail == null) u.uemail = "";
		}
		for (Mail m : s.mails) {
			if (m.hiddenFor == null) m.hiddenFor = new ArrayList<>();
		}
		return s;
	}

	// ---- look-ups

	public User user(int userid) {
		for (User u : users) {
			if (u.userid == userid) return u;
		}
		return null;
	}

	/** By a userid parameter as sent (a numeric string); null when blank, not a number or unknown. */
	public User user(String userid) {
		Integer id = toInt(userid);
		return id == null ? null : user(id);
	}

	public User userByName(String username) {
		for (User u : users) {
			if (u.username.equals(username)) return u;
		}
		return null;
	}

	public User userByNick(String nickname) {
		for (User u : users) {
			if (u.nickname.equals(nickname)) return u;
		}
		return null;
	}

	public Expert expert(int groupId) {
		for (Expert e : experts) {
			if (e.groupId == groupId) return e;
		}
		return null;
	}

	public Circle circle(int groupId) {
		for (Circle c : circles) {
			if (c.groupId == groupId) return c;
		}
		return null;
	}

	public Post post(int postId) {
		for (Post p : posts) {
			if (p.postId == postId) return p;
		}
		return null;
	}

	// ---- ownership and subscriptions (the gate of every list: isMyself, isBuy)

	/** The owner's userid of a gold expert (groupId itself) or a VIP circle; 0 when unknown. */
	public int ownerOf(String area, int groupId) {
		if ("vip".equals(area)) {
			Circle c = circle(groupId);
			return c == null ? 0 : c.ownerId;
		}
		return expert(groupId) == null ? 0 : groupId;
	}

	public boolean isMyself(int userId, String area, int groupId) {
		return userId != 0 && ownerOf(area, groupId) == userId;
	}

	/** The user's subscription to the group, expired or not; null when never bought. */
	public Subscription subscription(int userId, String area, int groupId) {
		for (Subscription s : subscriptions) {
			if (s.userId == userId && s.area.equals(area) && s.groupId == groupId) return s;
		}
		return null;
	}

	/** A subscription counts until its expireTime; an expired one stays in the history only. */
	public static boolean active(Subscription s) {
		return s != null && s.expireTime.compareTo(now()) > 0;
	}

	public boolean isBuy(int userId, String area, int groupId) {
		return active(subscription(userId, area, groupId));
	}

	// ---- sign-in

	/** Starts a login session: rotates the login key and uk1 (an older device counts as kicked). */
	public void signIn(User u) {
		u.loginKey = randomKey(32);
		u.vipKey1 = randomKey(8);
		if (u.vipKey2 == null) u.vipKey2 = randomKey(8);
	}

	// ---- mail counts (P5)

	public boolean sessionShownFor(Session s, int userid) {
		return s.userA == userid ? s.statusA == 0 : s.userB == userid && s.statusB == 0;
	}

	public Session session(int sessionId) {
		for (Session s : sessions) {
			if (s.sessionId == sessionId) return s;
		}
		return null;
	}

	/** Messages to or from the user that the user has not deleted (nor their session). */
	public List<Mail> mailsOf(int userid) {
		List<Mail> out = new ArrayList<>();
		for (Mail m : mails) {
			if (m.from != userid && m.to != userid) continue;
			if (m.hiddenFor.contains(userid)) continue;
			Session s = session(m.sessionId);
			if (s != null && !sessionShownFor(s, userid)) continue;
			out.add(m);
		}
		return out;
	}

	public int unreadOf(int userid) {
		int n = 0;
		for (Mail m : mailsOf(userid)) {
			if (m.to == userid && !m.read) n++;
		}
		return n;
	}

	// ---- top-up (Buying)

	public PayRecord payRecord(String orderNo) {
		for (PayRecord r : payRecords) {
			if (r.orderNo.equals(orderNo)) return r;
		}
		return null;
	}

	// ---- questions (Quiz)

	/** The group's questions (or one asker's, userId > 0), newest first. */
	public List<Question> questions(String area, int groupId, int userId) {
		List<Question> out = new ArrayList<>();
		for (Question q : questions) {
			if (q.area.equals(area) && q.groupId == groupId && (userId <= 0 || q.userId == userId)) out.add(q);
		}
		out.sort((a, b) -> a.askTime.equals(b.askTime) ? b.questionId - a.questionId : b.askTime.compareTo(a.askTime));
		return out;
	}

	// ---- articles and comments (Articles)

	public Comment comment(int postReplyId) {
		for (Comment c : comments) {
			if (c.postReplyId == postReplyId) return c;
		}
		return null;
	}

	/** The post's comments, newest first. */
	public List<Comment> commentsOf(int postId) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.postId == postId) out.add(0, c);
		}
		return out;
	}

	// ---- helpers

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** Random letters and digits (URL-safe). */
	public static String randomKey(int len) {
		StringBuilder b = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			b.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
		}
		return b.toString();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Integer.valueOf of a trimmed parameter, or null. */
	public static Integer toInt(String s) {
		if (s == null) return null;
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

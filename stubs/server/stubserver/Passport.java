/*
 * Server stand-in (stubs/server): the passport part (EConsts.PASSPORT_ADDRESS) of the stand-in for
 * the app's servers, which can't be had here. Sign-in with the seeded accounts (P1), QQ and Sina
 * links (P2, P3), the login key (P4), message counts (P5), account figures (P6) and the users'
 * head pictures (GET /head/<userid>.png, the rule of EUtil.getUserHeadUrl).
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static stubserver.StubServer.obj;

public final class Passport {

	private Passport() {
	}

	static void register(StubServer s) {
		// "/index.php" in front is stripped by the frame, so both forms reach these.
		s.on("/userlogin/applogin", Passport::login);                 // P1
		s.on("/api/userinfo", Passport::userinfo);                    // P2, P3, P4 (by operate)
		s.on("/api/msginfo/getusermsgcount", Passport::msgCount);     // P5
		s.on("/api/userinfo/getuserbaseinfo", Passport::baseInfo);    // P6
		s.onPrefix("/head/", Passport::head);                         // head pictures
	}

	/** The head picture URL of a user (EUtil.getUserHeadUrl: PASSPORT_ADDRESS/head/<id>.png). */
	static String headUrl(Req req, int userid) {
		return req.base + "/head/" + userid + ".png";
	}

	/** UserInfo.data (UserInfo_User): lower-case keys, all strings, mobile and email never null. */
	static Map<String, Object> userData(Store.User u) {
		return obj("userid", String.valueOf(u.userid), "username", u.username, "nickname", u.nickname,
				"money", String.valueOf(u.money), "mobile", u.mobile, "umobile", u.umobile,
				"email", u.email, "uemail", u.uemail);
	}

	/** P1 applogin: username + password; flag 111 with the user data, else a Chinese info. */
	static Resp login(Req req, Store s) {
		String name = req.p("username", "").trim();
		String password = req.p("password", "");
		if (name.isEmpty() || password.isEmpty()) {
			return Resp.json(obj("flag", 0, "info", "用户名和密码不能为空"));
		}
		Store.User u = s.userByName(name);
		if (u == null || !u.password.equals(password)) {
			return Resp.json(obj("flag", 0, "info", "用户名或密码错误"));
		}
		s.signIn(u);
		return Resp.json(obj("flag", 111, "info", "登录成功", "data", userData(u)));
	}

	/** /api/userinfo?operate=..: getuseroauthinfo (original=1 QQ, 2 Sina) and getuserloginkey. */
	static Resp userinfo(Req req, Store s) {
		String operate = req.p("operate", "");
		if (operate.equals("getuseroauthinfo")) {
			String original = req.p("original", "");
			if (original.equals("1")) return oauth(req, s, "qq", "QQ");
			if (original.equals("2")) return oauth(req, s, "sina", "新浪微博");
			return Resp.json(obj("flag", 0, "info", "不支持的登录方式", "data", ""));
		}
		if (operate.equals("getuserloginkey")) return loginKey(req, s);
		return Resp.json(obj("flag", 0, "info", "未知操作", "data", ""));
	}

	/**
	 * P2/P3: signs in the account linked to the QQ openid or Sina uid. An id seen for the first
	 * time is linked to the first seeded user marked "linkOauth" (the token can't be checked
	 * offline, only that one was given). Success is flag 1.
	 */
	static Resp oauth(Req req, Store s, String kind, String label) {
		String openid = req.p("openid", "").trim();
		String token = req.p("token", "").trim();
		if (openid.isEmpty() || openid.equals("null") || token.isEmpty() || token.equals("null")) {
			return Resp.json(obj("flag", 0, "info", label + "授权失败", "data", ""));
		}
		String link = kind + ":" + openid;
		Store.User u = null;
		Integer linked = s.oauthLinks.get(link);
		if (linked != null) {
			u = s.user(linked);
		} else {
			for (Store.User c : s.users) {
				if (c.linkOauth) {
					u = c;
					break;
				}
			}
			if (u != null) s.oauthLinks.put(link, u.userid);
		}
		if (u == null) {
			return Resp.json(obj("flag", 0, "info", "没有可绑定的帐号", "data", ""));
		}
		s.signIn(u);
		return Resp.json(obj("flag", 1, "info", "登录成功", "data", userData(u)));
	}

	/** P4 getuserloginkey: data = the current per-login key (one is issued if none yet). */
	static Resp loginKey(Req req, Store s) {
		Store.User u = s.user(req.p("userid"));
		if (u == null) return Resp.json(obj("flag", 0, "info", "用户不存在", "data", ""));
		if (u.loginKey == null) s.signIn(u);
		return Resp.json(obj("flag", 1, "info", "成功", "data", u.loginKey));
	}

	/** P5 getusermsgcount: uid + key = md5(uid + salt) hex; {"total":N,"unread":M}. */
	static Resp msgCount(Req req, Store s) {
		String uid = req.p("uid", "").trim();
		String key = req.p("key", "").trim();
		if (uid.isEmpty() || !Store.md5(uid + Store.MSG_SALT).equalsIgnoreCase(key)) {
			return Resp.json(obj("flag", 0, "info", "校验失败"));
		}
		Store.User u = s.user(uid);
		int total = u == null ? 0 : s.mailsOf(u.userid).size();
		int unread = u == null ? 0 : s.unreadOf(u.userid);
		return Resp.json(obj("total", total, "unread", unread));
	}

	/** P6 getuserbaseinfo: [{UserInfo_Info}] with string figures; [] for an unknown user. */
	static Resp baseInfo(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		if (u == null) return Resp.one(null);
		return Resp.one(obj("rechargemoney", String.valueOf(u.rechargeMoney),
				"consumegold", String.valueOf(u.consumeGold),
				"unusablegold", String.valueOf(u.unusableGold),
				"userCurFlower", String.valueOf(u.curFlower),
				"userSumFlower", String.valueOf(u.sumFlower),
				"CanExchange", String.valueOf(u.canExchange)));
	}

	/** GET /head/<userid>.png: a small solid PNG, one colour per user (grey for unknown ids). */
	static Resp head(Req req, Store s) throws IOException {
		String name = req.path.substring("/head/".length());
		if (!name.matches("\\d{1,9}\\.png")) return Resp.notFound();
		Store.User u = s.user(name.substring(0, name.length() - 4));
		int rgb = u == null ? 0x999999 : (0x3060a0 + u.userid * 0x2f1b37) & 0xffffff;
		return Resp.png(solidPng(16, 16, rgb));
	}

	/** A w x h PNG of one colour (RGB, 8 bit), written by hand with zlib and CRC32. */
	static byte[] solidPng(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 }); // depth 8, RGB, deflate, no filter set, no interlace
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}

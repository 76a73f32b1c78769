/*
 * Server stand-in (stubs/server): the live room of the stand-in for the app's servers, which can't
 * be had here. It issues the VIP live keys (V35, V36), lists a room's messages encrypted as the
 * app decrypts them (G13 gold, V13 VIP), takes the owner's text and pictures (G15, V14), counts
 * them (G28, V27) and answers the push-opened mark (G14). The key mapping and the cipher mirror
 * the app's tool.ConvertKey and tool.Des2: the live room's protocol, shared by both sides.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static stubserver.StubServer.obj;

/**
 * A VIP client must call liveKey first, which creates any missing key of the user and keeps it;
 * messages then accepts only the current vipKey1 and encrypts each item with vipKey2, while gold
 * turns the sent false key back with trueKey and encrypts the whole JSON array. add numbers a
 * message one above the highest playId over all rooms, keeps pictures in the Store's files and
 * marks the room live. newestFirst gives messages and count the same per-room order, so paging
 * stops at the first playId not above offsetid.
 */
public final class Live {

	/** The only flag that counts as sent (G15, V14); other codes are the app's error texts. */
	static final int OK = 1000;
	static final int NOT_OWNER = 1001;
	static final int EMPTY = 1002;
	static final int NO_PICTURE = 1003;

	private Live() {
	}

	static void register(StubServer s) {
		s.on("/system/LiveKey", Live::liveKey);                                         // V35, V36
		s.on("/gold/livemsgExpertinfo.html", (r, st) -> messages(r, st, "gold"));      // G13
		s.on("/vapit/LivemsgExpertinfo.html", (r, st) -> messages(r, st, "vip"));      // V13
		s.on("/updateLiveMsgUser.html", (r, st) -> Resp.json(obj("flag", OK)));        // G14
		s.on("/gold/livemsgAdd.html", (r, st) -> add(r, st, "gold"));                  // G15
		s.on("/vapit/livemsgadd", (r, st) -> add(r, st, "vip"));                       // V14 text
		s.on("/vapit/livemsgadd.html", (r, st) -> add(r, st, "vip"));                  // V14 pictures
		s.on("/gold/getExpertLivemsgCount.html", (r, st) -> count(r, st, "gold"));    // G28
		s.on("/vapit/getexpertlivemsgcount", (r, st) -> count(r, st, "vip"));          // V27
	}

	/**
	 * V35 (optype=1) and V36 (optype=2): {"uniqueKey": the false form of the user's uk1 or uk2}.
	 * The app turns it back into the true key: uk1 goes into V13's key, uk2 decrypts the items.
	 */
	static Resp liveKey(Req req, Store s) {
		Store.User u = s.user(req.p("userid"));
		if (u == null) return Resp.json(obj("flag", 0, "info", "用户不存在"));
		if (u.vipKey1 == null) u.vipKey1 = Store.randomKey(8);
		if (u.vipKey2 == null) u.vipKey2 = Store.randomKey(8);
		String optype = req.p("optype", "");
		if (optype.equals("1")) return Resp.json(obj("uniqueKey", falseKey(u.vipKey1)));
		if (optype.equals("2")) return Resp.json(obj("uniqueKey", falseKey(u.vipKey2)));
		return Resp.json(obj("flag", 0, "info", "参数错误"));
	}

	/**
	 * G13/V13: the room's messages newer than offsetid (offsettype=1), newest first, at most
	 * pageSize, for the owner or an active subscriber. Gold: the key is the false form of the
	 * app's own random key, and the whole array is encrypted with its true form. VIP: the key is
	 * the user's current uk1 (an older login's key gets nothing), the array is bare and each
	 * item's text and pictures are encrypted with uk2. A refusal is no list at all.
	 */
	static Resp messages(Req req, Store s, String area) throws Exception {
		Store.User u = s.user(req.p("userID"));
		int groupId = req.i("groupId", 0);
		String key = req.p("key", "");
		String cipherKey = area.equals("vip") ? (u != null && key.equals(u.vipKey1) ? u.vipKey2 : null) : trueKey(key);
		if (u == null || cipherKey == null || cipherKey.length() != 8) {
			return Resp.json(obj("flag", 0, "info", "密钥无效"));
		}
		if (!s.isMyself(u.userid, area, groupId) && !s.isBuy(u.userid, area, groupId)) {
			return Resp.json(obj("flag", 0, "info", "未订阅"));
		}
		int offset = req.p("offsettype", "1").equals("1") ? req.i("offsetid", 0) : 0;
		List<Map<String, Object>> items = new ArrayList<>();
		int pageSize = Math.max(1, req.i("pageSize", 10));
		for (Store.LiveMsg m : newestFirst(s, area, groupId)) {
			if (m.playId <= offset || items.size() == pageSize) break;
			String pics = m.pics == null ? "" : m.pics;
			String content = m.content == null ? "" : m.content;
			items.add(obj("playID", String.valueOf(m.playId), "groupId", String.valueOf(m.groupId),
					"playTime", m.createTime,
					"playContent", area.equals("vip") ? encrypt(cipherKey, content) : content,
					"playPic", area.equals("vip") ? encrypt(cipherKey, pics) : pics));
		}
		if (area.equals("vip")) return Resp.json(items);
		return Resp.text(encrypt(cipherKey, StubServer.GSON.toJson(items)));
	}

	/**
	 * G15/V14: the owner posts. A form (userId, groupId, isText=0, playContent) is a text; a
	 * multipart body is pictures (gold: no userId, the poster is the group; VIP: userId in the
	 * query), stored as files served under /files/. The room then shows as live in the lists.
	 */
	static Resp add(Req req, Store s, String area) {
		int groupId = req.i("groupId", 0);
		int poster = req.isMultipart() && area.equals("gold") ? groupId : req.i("userId", 0);
		if (!s.isMyself(poster, area, groupId)) return Resp.json(obj("flag", NOT_OWNER));
		Store.LiveMsg m = new Store.LiveMsg();
		m.area = area;
		m.groupId = groupId;
		m.content = "";
		m.pics = "";
		m.createTime = Store.now();
		m.playId = 1;
		for (Store.LiveMsg o : s.liveMsgs) m.playId = Math.max(m.playId, o.playId + 1);
		if (req.isMultipart()) {
			List<String> names = new ArrayList<>();
			for (StubServer.Part p : StubServer.parts(req)) {
				if (p.filename() == null || p.data().length == 0) continue;
				String name = "live" + m.playId + "_" + names.size() + "_" + Store.randomKey(6) + Posts.pictureType(p);
				s.files.put(name, p.data());
				names.add(req.base + "/files/" + name);
			}
			if (names.isEmpty()) return Resp.json(obj("flag", NO_PICTURE));
			m.pics = String.join(";", names);
		} else {
			m.content = req.p("playContent", "");
			if (m.content.trim().isEmpty()) return Resp.json(obj("flag", EMPTY));
		}
		s.liveMsgs.add(m);
		if (area.equals("vip") && s.circle(groupId) != null) s.circle(groupId).isPlay = 1;
		if (area.equals("gold") && s.expert(groupId) != null) s.expert(groupId).isPlay = 1;
		return Resp.json(obj("flag", OK));
	}

	/** G28/V27: {"count": the number of messages of the room}. */
	static Resp count(Req req, Store s, String area) {
		return Resp.json(obj("count", newestFirst(s, area, req.i("groupId", 0)).size()));
	}

	static List<Store.LiveMsg> newestFirst(Store s, String area, int groupId) {
		List<Store.LiveMsg> out = new ArrayList<>();
		for (Store.LiveMsg m : s.liveMsgs) {
			if (m.area.equals(area) && m.groupId == groupId) out.add(m);
		}
		out.sort(Comparator.comparingInt((Store.LiveMsg m) -> m.playId).reversed());
		return out;
	}

	// ---- the app's key mapping (ConvertKey) and cipher (Des2), mirrored

	/** ConvertKey.getTrueKey: each pair of hex digits XOR 0x5A is one char; null if malformed. */
	static String trueKey(String falseKey) {
		String k = falseKey.trim();
		if (k.isEmpty() || k.length() % 2 != 0 || !k.matches("[0-9a-fA-F]+")) return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < k.length(); i += 2) {
			b.append((char) (Integer.parseInt(k.substring(i, i + 2), 16) ^ 0x5A));
		}
		return b.toString();
	}

	/** ConvertKey.getFalseKey: each char XOR 0x5A as two lower-case hex digits. */
	static String falseKey(String trueKey) {
		StringBuilder b = new StringBuilder();
		for (char c : trueKey.toCharArray()) b.append(String.format("%02x", c ^ 0x5A));
		return b.toString();
	}

	/** Des2.encodeValue: DES/CBC/PKCS5Padding, key and IV the key's first 8 UTF-8 bytes, Base64. */
	static String encrypt(String key, String plain) throws Exception {
		if (plain == null || plain.isEmpty()) return "";
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec),
				new IvParameterSpec(spec.getKey()));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}

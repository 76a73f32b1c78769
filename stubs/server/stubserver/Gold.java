/*
 * Server stand-in (stubs/server): the gold-expert part (EConsts.EXPERT_ADDRESS, paths /gold/...)
 * of the stand-in for the app's servers, which can't be had here: the device registration of push
 * (G34 recordExpert) and the open live room (G35 updateExpert). The other gold requests are served
 * with their VIP twins by the feature classes (Areas, Posts, Buying, Live, Quiz, Articles,
 * Purchases).
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.obj;

/**
 * recordExpert sets the user's pushId on island "1" and clears it and watchingExpert on "0";
 * updateExpert sets watchingExpert; other input is refused unchanged.
 */
public final class Gold {

	/** The only flag registMyId and updateMyExpert take for success (a literal). */
	static final String OK = "成功";

	private Gold() {
	}

	static void register(StubServer s) {
		s.on("/gold/recordExpert.html", Gold::recordExpert);   // G34
		s.on("/gold/updateExpert.html", Gold::updateExpert);   // G35
	}

	/**
	 * G34 recordExpert: userId, sessionid (JPush registration id), island "1" login / "0" logout
	 * or switch user, extras. Stores or clears the user's push registration.
	 */
	static Resp recordExpert(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		if (u == null) return Resp.json(obj("flag", "用户不存在"));
		String island = req.p("island", "").trim();
		if (island.equals("1")) {
			String id = req.p("sessionid", "").trim();
			if (id.isEmpty()) return Resp.json(obj("flag", "参数错误"));
			u.pushId = id;
		} else if (island.equals("0")) {
			u.pushId = null;
			u.watchingExpert = 0;
		} else {
			return Resp.json(obj("flag", "参数错误"));
		}
		return Resp.json(obj("flag", OK));
	}

	/** G35 updateExpert: userId, expertId (the gold live room open now, 0 when left). */
	static Resp updateExpert(Req req, Store s) {
		Store.User u = s.user(req.p("userId"));
		if (u == null) return Resp.json(obj("flag", "用户不存在"));
		Integer expertId = Store.toInt(req.p("expertId"));
		if (expertId == null) return Resp.json(obj("flag", "参数错误"));
		u.watchingExpert = expertId;
		return Resp.json(obj("flag", OK));
	}
}

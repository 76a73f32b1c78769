/*
 * Keeps the user's session keys in memory in one shared instance. initKeys must run first: it
 * fetches four keys in a fixed order through GetDataFromNetWork. The kick check compares a fresh
 * server key with the one stored there. Most accessors are synchronized on the instance, so
 * callers see a complete set of keys.
 */
package com.torralor.expert.tool;

import com.torralor.expert.model.UserInfo;

import java.util.List;

//获取到放在内存中
public final class KeyTools {
	private UserInfo expertAfterKey;
	private String vipAfterKey;
	private String expertDecipherKey;
	private String vipDecipherKey;
	private String vipPostViewKey;

	private GetDataFromNetWork data;
	private static KeyTools instance;
	//唯一的构造函数，私有化实现单例模式
	private KeyTools() {
		data = GetDataFromNetWork.getInstance();
	}

	public static KeyTools getInstance() {
		if (instance == null) {
			instance = new KeyTools();
		}
		return instance;
	}

	//初始化各个秘钥，任一为空则抛出异常
	public synchronized void  initKeys(String userid) throws Exception {
			// Each step throws NullPointerException on an empty result, so a later key is never
			// fetched when an earlier one fails and the earlier fields keep their new values.
			expertAfterKey = data.expertAfterKickBeforeKey(userid);
			if (expertAfterKey.getData() == null) {
				throw new NullPointerException();
			}

			vipAfterKey = data.vipGroupAfterKickBeforeKey(userid);
			// Null or blank keys become "", and other keys are stored trimmed.
			vipAfterKey = (vipAfterKey != null && vipAfterKey.trim().length() != 0) ? vipAfterKey.trim() : "";
			if (vipAfterKey.length() == 0) {
				throw new NullPointerException();
			}

			expertDecipherKey = data.expertDecipherKey(userid);
			expertDecipherKey = (expertDecipherKey != null && expertDecipherKey.trim().length() != 0) ? expertDecipherKey.trim() : "";
			if (expertDecipherKey.length() == 0) {
				throw new NullPointerException();
			}

			vipDecipherKey = data.vipGroupDecipherKey(userid);
			vipDecipherKey = (vipDecipherKey != null && vipDecipherKey.trim().length() != 0) ? vipDecipherKey.trim() : "";
			if (vipDecipherKey.length() == 0) {
				throw new NullPointerException();
		}
	}

	//专家判断是否被挤号
	public synchronized boolean experthasBeKicked(Integer userid) throws Exception {
		// 重新获取服务器上的秘钥，与本地保存的比较
		String anotherAfterKey = data.expertAfterKickBeforeKey(String.valueOf(userid)).getData().getUniqueKey();
		// Needs a prior successful initKeys; otherwise expertAfterKey is null and this throws.
		String meAfterKey = expertAfterKey.getData().getUniqueKey();

		// Any difference between the server's current key and the stored one counts as kicked out.
		if (anotherAfterKey.equals(meAfterKey) == false) {
			return true;
		}

		return false;
	}

	// 聊天室
	public synchronized boolean viphasBeKicked(List liveMsgList) throws Exception {
		// A null message list counts as kicked; any list, even an empty one, does not.
		if (liveMsgList == null) {
          return true;
		}
		return false;
	}

	public synchronized String getVipAfterKey() {
		return vipAfterKey;
	}

	public synchronized String getVipDecipherKey() {
		return vipDecipherKey;
	}

	public synchronized String getExpertDecipherKey() {
		return expertDecipherKey;
	}

	/**
	 * Not synchronized, unlike the other accessors; each call overwrites the stored key, which can
	 * be null for a URL that doesn't match.
	 */
	public String getVipPostViewKey(String url) throws Exception{
		 vipPostViewKey= data.vipGroupPostViewerKey(url);
		return vipPostViewKey;
	}

}

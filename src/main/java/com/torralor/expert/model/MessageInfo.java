/*
 * Holds one conversation summary in two shapes. The first group describes a single counterpart:
 * session id, user id, names, unread count, last message and its time. The A and B groups describe
 * both participants symmetrically, adding message counts, status and a session type. Every value
 * is a String, so counts and ids must be parsed before any arithmetic or numeric comparison.
 */
package com.torralor.expert.model;

/**
 * 对方会话信息
 *
 */
public class MessageInfo {

	/**
	 * The trailing comments show sample values, some unquoted and some quoted, but every field is
	 * stored as a String whatever the sample's form.
	 */
	private String SessionID;// 152139,
	private String UserID; // 2,
	private String UserName;
	private String NickName; // "",
	/**
	 * Parse this before comparing it with zero, for example Integer.parseInt("0") gives 0.
	 * Non-numeric or null text throws instead.
	 */
	private String UnReadCnt; // "0",
	private String LastMessage; // "ceshiiis",
	private String LastMailTime;

	/**
	 * The A and B groups mirror each other field for field. A new per-participant field needs both
	 * an A and a B version, each with its own getter and setter.
	 */
	private String UserIDA;
	private String UserAName;
	private String ANickName;
	private String UserIDB;
	private String UserBName;
	private String BNickName;
	private String MessageCntA;
	private String MessageCntB;
	private String UnReadCntA;
	private String UnReadCntB;
	private String StatusA;
	private String StatusB;
	/**
	 * A free string with no values checked in this class.
	 */
	private String SessionType;
	private String LastMessageA;
	private String LastMailTimeA;
	private String LastMessageB;
	private String LastMailTimeB;

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUnReadCnt() {
		return UnReadCnt;
	}

	public void setUnReadCnt(String unReadCnt) {
		UnReadCnt = unReadCnt;
	}

	public String getLastMessage() {
		return LastMessage;
	}

	public void setLastMessage(String lastMessage) {
		LastMessage = lastMessage;
	}

	public String getLastMailTime() {
		return LastMailTime;
	}

	public void setLastMailTime(String lastMailTime) {
		LastMailTime = lastMailTime;
	}

	public String getUserIDA() {
		return UserIDA;
	}

	public void setUserIDA(String userIDA) {
		UserIDA = userIDA;
	}

	public String getUserAName() {
		return UserAName;
	}

	public void setUserAName(String userAName) {
		UserAName = userAName;
	}

	/**
	 * The accessors keep the field's capitalisation, so ANickName maps to getANickName and
	 * setANickName, not getaNickName.
	 */
	public String getANickName() {
		return ANickName;
	}

	public void setANickName(String aNickName) {
		ANickName = aNickName;
	}

	public String getUserIDB() {
		return UserIDB;
	}

	public void setUserIDB(String userIDB) {
		UserIDB = userIDB;
	}

	public String getUserBName() {
		return UserBName;
	}

	public void setUserBName(String userBName) {
		UserBName = userBName;
	}

	public String getBNickName() {
		return BNickName;
	}

	public void setBNickName(String bNickName) {
		BNickName = bNickName;
	}

	public String getMessageCntA() {
		return MessageCntA;
	}

	public void setMessageCntA(String messageCntA) {
		MessageCntA = messageCntA;
	}

	public String getMessageCntB() {
		return MessageCntB;
	}

	public void setMessageCntB(String messageCntB) {
		MessageCntB = messageCntB;
	}

	public String getUnReadCntA() {
		return UnReadCntA;
	}

	public void setUnReadCntA(String unReadCntA) {
		UnReadCntA = unReadCntA;
	}

	public String getUnReadCntB() {
		return UnReadCntB;
	}

	public void setUnReadCntB(String unReadCntB) {
		UnReadCntB = unReadCntB;
	}

	public String getStatusA() {
		return StatusA;
	}

	public void setStatusA(String statusA) {
		StatusA = statusA;
	}

	public String getStatusB() {
		return StatusB;
	}

	public void setStatusB(String statusB) {
		StatusB = statusB;
	}

	public String getSessionType() {
		return SessionType;
	}

	public void setSessionType(String sessionType) {
		SessionType = sessionType;
	}

	public String getLastMessageA() {
		return LastMessageA;
	}

	public void setLastMessageA(String lastMessageA) {
		LastMessageA = lastMessageA;
	}

	public String getLastMailTimeA() {
		return LastMailTimeA;
	}

	public void setLastMailTimeA(String lastMailTimeA) {
		LastMailTimeA = lastMailTimeA;
	}

	public String getLastMessageB() {
		return LastMessageB;
	}

	public void setLastMessageB(String lastMessageB) {
		LastMessageB = lastMessageB;
	}

	public String getLastMailTimeB() {
		return LastMailTimeB;
	}

	public void setLastMailTimeB(String lastMailTimeB) {
		LastMailTimeB = lastMailTimeB;
	}

}

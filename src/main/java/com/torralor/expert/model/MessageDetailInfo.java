/*
 * Holds one message of a conversation as strings: its id, text, the receiver's and sender's ids,
 * login names and nicknames, and the send time. Each getter and setter only reads or replaces its
 * field.
 */
package com.torralor.expert.model;

/**
 * 对方会话内容
 *
 */
public class MessageDetailInfo {

	private String MessageID;// "0",
	private String Content;// "dss",
	/**
	 * The To* fields describe the receiver and the From* fields the sender. Each side has the same
	 * three parts (id, login name, nickname), so a change to one side should be made to the other
	 * as well.
	 */
	private String ToUserID;// "1",
	private String ToUserName;
	private String ToNickName;// "",
	private String FromUserID;// "2",
	private String FromUserName;
	private String FromNickName;// "",
	/**
	 * Kept as text with no format checked here, so sorting by time needs parsing first.
	 */
	private String MailTime;

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getToUserID() {
		return ToUserID;
	}

	public void setToUserID(String toUserID) {
		ToUserID = toUserID;
	}

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getToNickName() {
		return ToNickName;
	}

	public void setToNickName(String toNickName) {
		ToNickName = toNickName;
	}

	public String getFromUserID() {
		return FromUserID;
	}

	public void setFromUserID(String fromUserID) {
		FromUserID = fromUserID;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	public String getFromNickName() {
		return FromNickName;
	}

	public void setFromNickName(String fromNickName) {
		FromNickName = fromNickName;
	}

	public String getMailTime() {
		return MailTime;
	}

	public void setMailTime(String mailTime) {
		MailTime = mailTime;
	}

}

/*
 * Holds one topic post in a member forum list: its ID, author names, expert nickname, title,
 * publish time, reply count and the essence, pinned and lock states. Every field except lockState
 * has a matching setter, so lockState can only take a value through direct field population and
 * reads 0 on an instance built by hand. The class is a plain holder with no validation or derived
 * values.
 */
package com.torralor.expert.model;

/**
 * 会员主题帖
 *
 */
public class MemberThemeInfo {

	/** 帖子ID */
	private int postId;
	/** 发布时间 */
	private String publishTime;
	/** 用户名 */
	private String userName;
	/** 用户昵称 */
	private String userNick;
	/** 真实姓名 */
	private String userRealName;
	/** 专家昵称 */
	private String expertNick;
	/** 标题 */
	private String title;
	/** 精华状态 */
	private int fineState;
	/** 置顶状态 */
	private int topState;
	/** 回复数量 */
	private int replyNum;
	/** 头像URL */
	private String User_IconUrl;
	/** lockState为  1:帖子为私密状态 */
	private int lockState;

	/**
	 * @return the postId
	 */
	public int getPostId() {
		return postId;
	}

	/**
	 * @param postId the postId to set
	 */
	public void setPostId(int postId) {
		this.postId = postId;
	}

	/**
	 * @return the publishTime
	 */
	public String getPublishTime() {
		return publishTime;
	}

	/**
	 * @param publishTime the publishTime to set
	 */
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userNick
	 */
	public String getUserNick() {
		return userNick;
	}

	/**
	 * @param userNick the userNick to set
	 */
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	/**
	 * @return the userRealName
	 */
	public String getUserRealName() {
		return userRealName;
	}

	/**
	 * @param userRealName the userRealName to set
	 */
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	/**
	 * @return the expertNick
	 */
	public String getExpertNick() {
		return expertNick;
	}

	/**
	 * @param expertNick the expertNick to set
	 */
	public void setExpertNick(String expertNick) {
		this.expertNick = expertNick;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the fineState
	 */
	public int getFineState() {
		return fineState;
	}

	/**
	 * @param fineState the fineState to set
	 */
	public void setFineState(int fineState) {
		this.fineState = fineState;
	}

	/**
	 * @return the topState
	 */
	public int getTopState() {
		return topState;
	}

	/**
	 * @param topState the topState to set
	 */
	public void setTopState(int topState) {
		this.topState = topState;
	}

	/**
	 * @return the replyNum
	 */
	public int getReplyNum() {
		return replyNum;
	}

	/**
	 * @param replyNum the replyNum to set
	 */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	/**
	 * @return the user_IconUrl
	 */
	public String getUser_IconUrl() {
		// The field is named User_IconUrl with a capital U, the only field here not in lower camel
		// case; keep that exact spelling if the object is filled by field name.
		return User_IconUrl;
	}

	/**
	 * @param user_IconUrl the user_IconUrl to set
	 */
	public void setUser_IconUrl(String user_IconUrl) {
		// No this. is needed because the parameter user_IconUrl differs from the field
		// User_IconUrl in the case of its first letter.
		User_IconUrl = user_IconUrl;
	}

	/**
	 * @return the lockState
	 */
	public int getLockState() {
		// No setter exists, so a hand-built instance always reads 0 here.
		return lockState;
	}

}

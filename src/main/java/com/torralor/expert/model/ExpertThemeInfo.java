package com.torralor.expert.model;

import android.graphics.Bitmap;

/**
 * 专家主题帖
 *
 */
public class ExpertThemeInfo {

	/** 帖子ID */
	private int postId;
	/** 发布时间 */
	private String publishTime;
	/** 用戶名 */
	private String expertName;
	/** 昵称 */
	private String expertNick;
	/** 标题 */
	private String title;
	/** 精华状态 */
	private int fineState;
	/** 置顶状态 */
	private int topState;
	/** 回复数量 */
	private int replyNum;
	/**头像URL*/
	private String User_IconUrl;

	/**
	 * Bitmap held with the post. The expert table in EDataBaseImpl has no column for it, so it
	 * does not survive a save and reload there.
	 */
	private transient Bitmap bm;
	/**
	 * lockState为  1:帖子为私密状态 
	 */
	private int lockState;
	
	
	/**
	 * The expert table has no lockState column either. Only this object carries it, and it reads
	 * 0, not private, until it is set.
	 */
	public int getLockState() {
		return lockState;
	}

	public void setLockState(int lockState) {
		this.lockState = lockState;
	}

	/**
	 * @return the postId
	 */
	public int getPostId() {
		return postId;
	}

	/**
	 * @param postId
	 *            the postId to set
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
	 * @param publishTime
	 *            the publishTime to set
	 */
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	/**
	 * @return the expertName
	 */
	public String getExpertName() {
		return expertName;
	}

	/**
	 * @param expertName
	 *            the expertName to set
	 */
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	/**
	 * @return the expertNick
	 */
	public String getExpertNick() {
		return expertNick;
	}

	/**
	 * @param expertNick
	 *            the expertNick to set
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
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the fineState
	 */
	public int getFineState() {
		// fineState and topState are ints that read 0 when never set. They match the integer
		// columns of the same names in the expert table.
		return fineState;
	}

	/**
	 * @param fineState
	 *            the fineState to set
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
	 * @param topState
	 *            the topState to set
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
	 * @param replyNum
	 *            the replyNum to set
	 */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	/**
	 * @return the user_IconUrl
	 */
	public String getUser_IconUrl() {
		// The capitalised field name matches the User_IconUrl column in the expert and member
		// tables.
		return User_IconUrl;
	}

	/**
	 * @param user_IconUrl the user_IconUrl to set
	 */
	public void setUser_IconUrl(String user_IconUrl) {
		User_IconUrl = user_IconUrl;
	}

	/**
	 * @return the bm
	 */
	public Bitmap getBm() {
		return bm;
	}

	/**
	 * @param bm the bm to set
	 */
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	

}

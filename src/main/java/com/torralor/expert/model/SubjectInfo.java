/*
 * Mutable bean for one subject entry, pairing post details with a user id, nick and icon string.
 * Every field is reached only through a plain getter and setter, with no checks, and times stay
 * strings as given.
 */
package com.torralor.expert.model;

import android.graphics.Bitmap;

/**
 * 信息体
 */
public class SubjectInfo {
	private int expertId;
	private String expiredTime;
	/**
	 * isPlay, isMyself and isBuy are strings rather than ints or booleans, so an unset one reads
	 * as null and any test must compare text. SearchExpertInfo keeps similarly named markers as
	 * ints.
	 */
	private String isPlay;
	private int postId;
	private String publishTime;
	private String title;
	private int userId;
	private String userNick;
	private String userIcon;
	/**
	 * It is transient, so serializers that honour the modifier skip it. It is held separately from
	 * userIcon, which only keeps the string.
	 */
	private transient Bitmap bm;
	private String isMyself;
	private String isBuy;

	public String getIsMyself() {
		return isMyself;
	}

	public void setIsMyself(String isMyself) {
		this.isMyself = isMyself;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public int getExpertId() {
		return expertId;
	}

	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(String isPlay) {
		this.isPlay = isPlay;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	
}

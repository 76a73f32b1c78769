package com.torralor.expert.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 头条信息
 * 
 *
 */
@SuppressWarnings("serial")
public class MyExpertInfo_Expert implements Serializable {

	private int userId;
	/** 用戶名 */
	private String expertName;
	/** 过期时间 */
	private String expiredTime;
	/** 是否播放 */
	private String isPlay;
	/** 头像URL */
	private String userIcon;
	/** 角色ID */
	private int expertId;
	/** 用戶昵称 */
	private String userNick;
	/**
	 * Bitmap kept with the headline data. Nothing here loads it, so it stays null until setBm is
	 * called.
	 */
	private transient Bitmap bm;
	/**
	 * Read as 0 when never set.
	 */
	private int isAuto;
	/** -1：用戶還沒登陸或不是專家； 0：登陸後，自己的頭條 ；>0 ：點擊其它專家頭條，返回的是其他專家 */
	private int isMyself;

	/**
	 * @return the isAuto
	 */
	public int getIsAuto() {
		return isAuto;
	}

	/**
	 * @param isAuto
	 *            the isAuto to set
	 */
	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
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
	 * @return the expertId
	 */
	public int getExpertId() {
		return expertId;
	}

	/**
	 * @param expertId
	 *            the expertId to set
	 */
	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

	/**
	 * @return the expiredTime
	 */
	public String getExpiredTime() {
		return expiredTime;
	}

	/**
	 * @param expiredTime
	 *            the expiredTime to set
	 */
	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	/**
	 * @return the isPlay
	 */
	public String getIsPlay() {
		// isPlay is a String here, matching the varchar isPlay column of the subject table. The
		// hot table stores isPlay as an integer instead.
		return isPlay;
	}

	/**
	 * @param isPlay
	 *            the isPlay to set
	 */
	public void setIsPlay(String isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * @return the userIcon
	 */
	public String getUserIcon() {
		return userIcon;
	}

	/**
	 * @param userIcon
	 *            the userIcon to set
	 */
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the userNick
	 */
	public String getUserNick() {
		return userNick;
	}

	/**
	 * @param userNick
	 *            the userNick to set
	 */
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	/**
	 * @return the bm
	 */
	public Bitmap getBm() {
		return bm;
	}

	/**
	 * @param bm
	 *            the bm to set
	 */
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	/**
	 * An object that never had isMyself set reads 0, the value that means the user's own headline.
	 * Set it explicitly so another expert's headline is not taken for one's own.
	 */
	public int getIsMyself() {
		return isMyself;
	}

	public void setIsMyself(int isMyself) {
		this.isMyself = isMyself;
	}
}

/*
 * Describes one entry in the hot-experts list: identity, avatar URL, introduction and several 0/1
 * flags. Every field has a setter except isMyself and isAuto, so an instance built by hand through
 * the setters always reports 0 for those two and cannot be marked as the user's own or as
 * auto-renewing.
 */
package com.torralor.expert.model;

/**
 * 热点专家
 *
 */
public class HotExpertModel {

	/** 专家ID */
	private int groupId;
	/** 头像url */
	private String headPic;
	/** 简介 */
	private String introduce;
	/** 是否直播中 1:直播中 */
	private int isPlay;
	/** 昵称 */
	private String nickName;
	/** 是否已购买 1:已购买 */
	private int isBuy;
	/** 用户ID */
	private int userId;
	/** 是否本人 1:本人 */
	private int isMyself;
	/** 是否自动续费 */
	private int isAuto;

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the headPic
	 */
	public String getHeadPic() {
		return headPic;
	}

	/**
	 * @param headPic the headPic to set
	 */
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * @return the introduce
	 */
	public String getIntroduce() {
		return introduce;
	}

	/**
	 * @param introduce the introduce to set
	 */
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * @return the isPlay
	 */
	public int getIsPlay() {
		return isPlay;
	}

	/**
	 * @param isPlay the isPlay to set
	 */
	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the isBuy
	 */
	public int getIsBuy() {
		// A fresh instance reads 0 here until setIsBuy is called, so it counts as not purchased by
		// default.
		return isBuy;
	}

	/**
	 * @param isBuy the isBuy to set
	 */
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the isMyself
	 */
	public int getIsMyself() {
		// No setter exists, so this reads 0 for any instance built through the setters alone.
		return isMyself;
	}

	/**
	 * @return the isAuto
	 */
	public int getIsAuto() {
		return isAuto;
	}

}

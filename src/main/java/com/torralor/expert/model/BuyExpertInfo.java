package com.torralor.expert.model;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * 购买专家
 *
 */
public class BuyExpertInfo {

	/** 头像url */
	private String headPic;
	/** 姓名 */
	private String nickName;
	/** 最小月数 */
	private int minMonth;
	/** 角色数 */
	private int actor;
	/** 到期时间 */
	private String expiredTime;
	/**是否续用*/
	private int isauto;
	/**月数*/
	private int month;
	/**总价格*/
	private int money;
	/**用户金币*/
	private int userGold;
	/**排名集合*/
	private LinkedList<BuyExpertInfo_Rate> info;
	/**专家ID*/
	private int groupId;
	
	/**
	 * Bitmap kept next to the data fields. Nothing in this class loads it or ties it to headPic,
	 * so it stays null until setBm is called.
	 */
	private transient Bitmap bm;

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
	 * @param headPic
	 *            the headPic to set
	 */
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the minMonth
	 */
	public int getMinMonth() {
		return minMonth;
	}

	/**
	 * @param minMonth
	 *            the minMonth to set
	 */
	public void setMinMonth(int minMonth) {
		this.minMonth = minMonth;
	}

	/**
	 * @return the actor
	 */
	public int getActor() {
		return actor;
	}

	/**
	 * @param actor
	 *            the actor to set
	 */
	public void setActor(int actor) {
		this.actor = actor;
	}

	/**
	 * @return the money
	 */
	public int getMoney() {
		return money;
	}

	/**
	 * @param money the money to set
	 */
	public void setMoney(int money) {
		// Price and gold are whole ints, so sums and comparisons between them need no rounding.
		this.money = money;
	}

	/**
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * @param month the month to set
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * @return the expiredTime
	 */
	public String getExpiredTime() {
		return expiredTime;
	}

	/**
	 * @param expiredTime the expiredTime to set
	 */
	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	/**
	 * @return the isauto
	 */
	public int getIsauto() {
		return isauto;
	}

	/**
	 * @param isauto the isauto to set
	 */
	public void setIsauto(int isauto) {
		this.isauto = isauto;
	}

	/**
	 * @return the userGold
	 */
	public int getUserGold() {
		return userGold;
	}

	/**
	 * @param userGold the userGold to set
	 */
	public void setUserGold(int userGold) {
		this.userGold = userGold;
	}

	/**
	 * @return the info
	 */
	public LinkedList<BuyExpertInfo_Rate> getInfo() {
		// Returns the stored list itself, not a copy. Changes made by the caller show up in this
		// object, and the result is null until setInfo is called.
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(LinkedList<BuyExpertInfo_Rate> info) {
		// Keeps the caller's list as is, so later changes to that list also change this object.
		this.info = info;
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

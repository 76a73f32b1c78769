/*
 * Carries one expert's profile, price and subscription flags as delivered by the server, plus two
 * values the client attaches afterwards: the vip or gold category and the loaded avatar bitmap.
 * Only those two have setters, so the server fields are read-only to the rest of the app and keep
 * their defaults (0 or null) when absent from the data.
 */
package com.torralor.expert.model;

import android.graphics.Bitmap;

/**
 * 专家信息
 *
 */
public class ExpertInfo {

	/** 专家ID */
	private int groupId;
	/** 头像url */
	private String headPic;
	/** 昵称 */
	private String nickName;
	/** 专家名称 */
	private String groupName;
	/** 简介 */
	private String introduce;
	/** 价格（金币/月） */
	private int money;
	/** 是否直播中 1:直播中 */
	private int isPlay;
	/** 是否本人 1:本人 */
	private int ismyself;
	/** 是否自动续费 */
	private int isAuto;
	/** 用户名 */
	private String expertName;
	/** 到期时间 */
	private String expireTime;
	/** 类别（vip/gold），本地设置 */
	private String type;
	/** 头像，本地加载，不参与解析 */
	private transient Bitmap bm;

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @return the headPic
	 */
	public String getHeadPic() {
		return headPic;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @return the introduce
	 */
	public String getIntroduce() {
		return introduce;
	}

	/**
	 * @return the money
	 */
	public int getMoney() {
		// Monthly price in gold coins kept as an int, unlike the String coin balance held in
		// UserInfo_User.
		return money;
	}

	/**
	 * @return the isPlay
	 */
	public int getIsPlay() {
		return isPlay;
	}

	/**
	 * @return the ismyself
	 */
	public int getIsmyself() {
		return ismyself;
	}

	/**
	 * @return the isAuto
	 */
	public int getIsAuto() {
		return isAuto;
	}

	/**
	 * @return the expertName
	 */
	public String getExpertName() {
		return expertName;
	}

	/**
	 * @return the expireTime
	 */
	public String getExpireTime() {
		return expireTime;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the bm
	 */
	public Bitmap getBm() {
		// Null until setBm is called; because the field is transient it is dropped whenever the
		// object is serialized.
		return bm;
	}

	/**
	 * @param bm the bm to set
	 */
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

}

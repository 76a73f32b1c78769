/*
 * Account data for the signed-in user: IDs, names, contact details and coin balance from the
 * server, plus message counts, a login key and an avatar bitmap that the client sets later. Only
 * money and the client-side fields have setters, so identity and contact fields are read-only once
 * populated. Counts and balance are all strings, so any arithmetic requires parsing them first.
 */
package com.torralor.expert.model;

import android.graphics.Bitmap;

/**
 * 登录用户数据
 *
 */
public class UserInfo_User {

	/** 用户ID */
	private String userid;
	/** 用户名 */
	private String username;
	/** 昵称 */
	private String nickname;
	/** 金币 */
	private String money;
	/** 邮箱 */
	private String email;
	/** 邮箱（备用） */
	private String uemail;
	/** 手机号 */
	private String mobile;
	/** 手机号（备用） */
	private String umobile;
	/** 消息总数，本地设置 */
	private String totalMsg;
	/** 未读消息数，本地设置 */
	private String unreadMsg;
	/** 登录唯一密钥，本地设置 */
	private String uniqueKey;
	/** 头像，本地加载，不参与解析 */
	private transient Bitmap bm;

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return the money
	 */
	public String getMoney() {
		// The balance is a String, unlike the int price in ExpertInfo; parse it before comparing
		// it with a price.
		return money;
	}

	/**
	 * @param money the money to set
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the uemail
	 */
	public String getUemail() {
		return uemail;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @return the umobile
	 */
	public String getUmobile() {
		return umobile;
	}

	/**
	 * @return the totalMsg
	 */
	public String getTotalMsg() {
		return totalMsg;
	}

	/**
	 * @param totalMsg the totalMsg to set
	 */
	public void setTotalMsg(String totalMsg) {
		this.totalMsg = totalMsg;
	}

	/**
	 * @return the unreadMsg
	 */
	public String getUnreadMsg() {
		return unreadMsg;
	}

	/**
	 * @param unreadMsg the unreadMsg to set
	 */
	public void setUnreadMsg(String unreadMsg) {
		this.unreadMsg = unreadMsg;
	}

	/**
	 * @return the uniqueKey
	 */
	public String getUniqueKey() {
		// Null until setUniqueKey is called.
		return uniqueKey;
	}

	/**
	 * @param uniqueKey the uniqueKey to set
	 */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * @return the bm
	 */
	public Bitmap getBm() {
		// Null until setBm is called; being transient, it is never restored from serialized data.
		return bm;
	}

	/**
	 * @param bm the bm to set
	 */
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

}

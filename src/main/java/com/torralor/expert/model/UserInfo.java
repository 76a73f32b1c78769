/*
 * Envelope of the login response: a status flag, a message and the nested UserInfo_User account
 * data. All three have setters; data stays null until set, so check it before reading account
 * fields through getData().
 */
package com.torralor.expert.model;

/**
 * 登录用户信息
 *
 */
public class UserInfo {

	/** 返回标识 */
	private int flag;
	/** 返回信息 */
	private String info;
	/** 用户数据 */
	private UserInfo_User data;

	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the data
	 */
	public UserInfo_User getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(UserInfo_User data) {
		this.data = data;
	}

}

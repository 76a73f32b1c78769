/*
 * Holds account and flower figures as strings only. Amounts are stored and returned unparsed, and
 * an unset figure reads as null rather than 0.
 */
package com.torralor.expert.model;

/**
 * 用户我的信息界面数据
 */
public class UserInfo_Info {
	private String rechargemoney;

	private String consumegold;

	private String unusablegold;

	private String userCurFlower;

	private String userSumFlower;

	private String CanExchange;

	public String getRechargemoney() {
		return rechargemoney;
	}

	public void setRechargemoney(String rechargemoney) {
		this.rechargemoney = rechargemoney;
	}

	public String getConsumegold() {
		return consumegold;
	}

	public void setConsumegold(String consumegold) {
		this.consumegold = consumegold;
	}

	public String getUnusablegold() {
		return unusablegold;
	}

	public void setUnusablegold(String unusablegold) {
		this.unusablegold = unusablegold;
	}

	public String getUserCurFlower() {
		return userCurFlower;
	}

	public void setUserCurFlower(String userCurFlower) {
		this.userCurFlower = userCurFlower;
	}

	public String getUserSumFlower() {
		return userSumFlower;
	}

	public void setUserSumFlower(String userSumFlower) {
		this.userSumFlower = userSumFlower;
	}

	public String getCanExchange() {
		return CanExchange;
	}

	/**
	 * The field name is capitalised and the parameter is not, so this plain assignment reaches the
	 * field without needing this. Renaming either one to match the other would turn it into a
	 * self-assignment that changes nothing.
	 */
	public void setCanExchange(String canExchange) {
		CanExchange = canExchange;
	}
}

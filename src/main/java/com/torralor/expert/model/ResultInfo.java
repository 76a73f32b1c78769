/*
 * Read-only flag and message from phone verification; compare the flag with 1000 to detect
 * success.
 */
package com.torralor.expert.model;

/**
 * 手机验证返回结果
 *
 */
public class ResultInfo {

	/** 结果标志，1000为成功 */
	private int flag;
	/** 结果说明 */
	private String info;

	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}
}

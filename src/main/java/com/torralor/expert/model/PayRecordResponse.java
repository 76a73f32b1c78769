/*
 * Wraps the top-up record response as a single raw result string, left unparsed for the caller.
 */
package com.torralor.expert.model;

/**
 * 充值记录返回结果
 *
 */
public class PayRecordResponse {

	/** 返回结果 */
	private String result;

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}

}

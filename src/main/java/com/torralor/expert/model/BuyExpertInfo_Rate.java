/*
 * Holds one buying discount rule: an inclusive month range and the discount that applies within
 * it. For example, startNum 3, endNum 6 and preferentialRulesNum 9 cover 3 to 6 months at 9 on a
 * scale where 10 is the full price.
 */
package com.torralor.expert.model;

/**
 * 购买优惠规则
 *
 */
public class BuyExpertInfo_Rate {

	/** 起始月数（含） */
	private int startNum;
	/** 结束月数（含） */
	private int endNum;
	/** 折扣（10为原价） */
	private float preferentialRulesNum;

	/**
	 * @return the startNum
	 */
	public int getStartNum() {
		return startNum;
	}

	/**
	 * @return the endNum
	 */
	public int getEndNum() {
		return endNum;
	}

	/**
	 * @return the preferentialRulesNum
	 */
	public float getPreferentialRulesNum() {
		return preferentialRulesNum;
	}

}

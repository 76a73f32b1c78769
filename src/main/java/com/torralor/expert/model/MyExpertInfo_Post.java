/*
 * Read-only holder for an expert's latest post title and publish time; Serializable, so instances
 * can be stored in an Intent or Bundle.
 */
package com.torralor.expert.model;

import java.io.Serializable;

/**
 * 我的专家最新帖子
 *
 */
@SuppressWarnings("serial")
public class MyExpertInfo_Post implements Serializable {

	/** 标题 */
	private String title;
	/** 发布时间 */
	private String publishTime;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the publishTime
	 */
	public String getPublishTime() {
		return publishTime;
	}

}

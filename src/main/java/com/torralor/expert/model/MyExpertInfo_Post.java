package com.torralor.expert.model;

/**
 * 我的专家最新帖子
 *
 */
public class MyExpertInfo_Post {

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

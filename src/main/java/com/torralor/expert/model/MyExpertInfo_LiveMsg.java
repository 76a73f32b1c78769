/*
 * Read-only holder for an expert's latest live message text and its creation time; Serializable,
 * so instances can be stored in an Intent or Bundle.
 */
package com.torralor.expert.model;

import java.io.Serializable;

/**
 * 我的专家最新直播
 *
 */
@SuppressWarnings("serial")
public class MyExpertInfo_LiveMsg implements Serializable {

	/** 直播内容 */
	private String content;
	/** 发布时间 */
	private String createTime;

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

}

/*
 * Carries one article's detail as read-only data: text for content, title and publish time, counts
 * of visits and replies, integer state codes, and author and expert ids. There are getters but no
 * setters or constructor, so a default instance has null strings and zero numbers until its fields
 * are filled from outside.
 */
package com.torralor.expert.model;

/**
 * 文章详情
 *
 */
public class ArticleDetailInfo {

	/** 内容 */
	private String content;
	/** 标题 */
	private String title;
	/** 发布时间 */
	private String publishTime;
	/** 访问数量 */
	private int visitNum;
	/** 回复数量 */
	private int replyNum;
	/** 精华状态 */
	private int fineState;
	/** 置顶状态 */
	private int topState;
	/** 私密状态 */
	private int lockState;
	/** 是否允许操作 0:不允许 */
	private int Post_Enable;
	/** 作者ID */
	private int userId;
	/** 专家ID */
	private int expertId;

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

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

	/**
	 * @return the visitNum
	 */
	public int getVisitNum() {
		return visitNum;
	}

	/**
	 * @return the replyNum
	 */
	public int getReplyNum() {
		return replyNum;
	}

	/**
	 * @return the fineState
	 */
	public int getFineState() {
		return fineState;
	}

	/**
	 * @return the topState
	 */
	public int getTopState() {
		return topState;
	}

	/**
	 * @return the lockState
	 */
	public int getLockState() {
		return lockState;
	}

	/**
	 * @return the post_Enable
	 */
	public int getPost_Enable() {
		// Reads the field under its capitalised name Post_Enable; 0 means not allowed, and other
		// values are returned as they are.
		return Post_Enable;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @return the expertId
	 */
	public int getExpertId() {
		return expertId;
	}

}

/*
 * Holds one comment with its author, time, text and ids, plus two display flags. Only
 * replyContent, moreFlag and editFlag have setters, so a list can expand or edit a comment in
 * place while author, time and ids stay read-only.
 */
package com.torralor.expert.model;

/**
 * 评论信息
 *
 */
public class CommentInfo {

	/** 评论人 */
	private String author;
	/** 评论时间 */
	private String replyTime;
	/** 评论内容 */
	private String replyContent;
	/** 展开标识 1:展开全部内容 */
	private int moreFlag;
	/** 编辑标识 1:编辑状态 */
	private int editFlag;
	/** 评论ID */
	private int postReplyId;
	/** 评论人ID */
	private String userId;

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the replyTime
	 */
	public String getReplyTime() {
		return replyTime;
	}

	/**
	 * @return the replyContent
	 */
	public String getReplyContent() {
		return replyContent;
	}

	/**
	 * @param replyContent the replyContent to set
	 */
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	/**
	 * @return the moreFlag
	 */
	public int getMoreFlag() {
		return moreFlag;
	}

	/**
	 * @param moreFlag the moreFlag to set
	 */
	public void setMoreFlag(int moreFlag) {
		// 1 means show the whole content; any other value is stored without checks.
		this.moreFlag = moreFlag;
	}

	/**
	 * @return the editFlag
	 */
	public int getEditFlag() {
		return editFlag;
	}

	/**
	 * @param editFlag the editFlag to set
	 */
	public void setEditFlag(int editFlag) {
		this.editFlag = editFlag;
	}

	/**
	 * @return the postReplyId
	 */
	public int getPostReplyId() {
		return postReplyId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		// The commenter id is a String while postReplyId is an int, so comparing it with numeric
		// ids needs a conversion.
		return userId;
	}

}

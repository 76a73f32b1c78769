package com.torralor.expert.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 我的专家实体类
 *
 */
@SuppressWarnings("serial")
public class MyExpertInfo implements Serializable {

	private MyExpertInfo_Expert expertInfo;
	/**
	 * The names say three, but nothing here limits the list sizes. Both lists are stored and
	 * returned as given, not copied, and are null until set.
	 */
	private LinkedList<MyExpertInfo_Post> threePost;
	private LinkedList<MyExpertInfo_LiveMsg> threeLiveMsg;

	/**
	 * @return the expertInfo
	 */
	public MyExpertInfo_Expert getExpertInfo() {
		return expertInfo;
	}

	/**
	 * @param expertInfo
	 *            the expertInfo to set
	 */
	public void setExpertInfo(final MyExpertInfo_Expert expertInfo) {
		this.expertInfo = expertInfo;
	}

	/**
	 * @return the threePost
	 */
	public LinkedList<MyExpertInfo_Post> getThreePost() {
		return threePost;
	}

	/**
	 * @param threePost
	 *            the threePost to set
	 */
	public void setThreePost(final LinkedList<MyExpertInfo_Post> threePost) {
		this.threePost = threePost;
	}

	/**
	 * @return the threeLiveMsg
	 */
	public LinkedList<MyExpertInfo_LiveMsg> getThreeLiveMsg() {
		return threeLiveMsg;
	}

	/**
	 * @param threeLiveMsg
	 *            the threeLiveMsg to set
	 */
	public void setThreeLiveMsg(final LinkedList<MyExpertInfo_LiveMsg> threeLiveMsg) {
		this.threeLiveMsg = threeLiveMsg;
	}

}

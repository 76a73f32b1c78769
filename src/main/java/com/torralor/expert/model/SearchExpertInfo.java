/*
 * Carries one search result entry as a mutable bean of strings and int markers, each read and
 * written only through its getter and setter, with no checks. A decoded Bitmap can optionally be
 * attached next to the plain values.
 */
package com.torralor.expert.model;

import android.graphics.Bitmap;

/**
 * 信息体
 */
public class SearchExpertInfo {
	private String groupName;
	private String title;
	/**
	 * Markers such as isBuy, isMySelf and isPlay are ints here, while SubjectInfo stores similarly
	 * named markers as strings, so values moved between the two need converting.
	 */
	private int isBuy;
	private int isMySelf;
	private int groupId;
	private String headPic;
	private int isPlay;
	private String nickName;
	private int articleID;
	private String articleTitle;
	/**
	 * It is transient, so serializers that honour the modifier leave the image out. After such a
	 * round trip it is null until setBm is called again.
	 */
	private transient Bitmap bm;
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
	public int getIsMySelf() {
		return isMySelf;
	}
	public void setIsMySelf(int isMySelf) {
		this.isMySelf = isMySelf;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public int getIsPlay() {
		return isPlay;
	}
	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getArticleID() {
		return articleID;
	}
	public void setArticleID(int articleID) {
		this.articleID = articleID;
	}
	public String getArticleTitle() {
		return articleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	
}

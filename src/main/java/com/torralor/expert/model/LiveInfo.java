/*
 * Holds one live-room entry as plain strings, ids included, so values pass through without number
 * parsing. It is Serializable but declares no serialVersionUID, so the runtime computes one from
 * the class shape.
 */
package com.torralor.expert.model;

import java.io.Serializable;

/**
 * 直播間
 *
 */
public class LiveInfo implements Serializable {

	private String playContent;
	private String playTime;
	private String groupId;
	private String playID;
	private String playPic;
	
	public String getPlayContent() {
		return playContent;
	}
	public void setPlayContent(String playContent) {
		this.playContent = playContent;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPlayID() {
		return playID;
	}
	public void setPlayID(String playID) {
		this.playID = playID;
	}
	public String getPlayPic() {
		return playPic;
	}
	public void setPlayPic(String playPic) {
		this.playPic = playPic;
	}
	
	
}

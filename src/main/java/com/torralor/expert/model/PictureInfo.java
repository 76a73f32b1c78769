/*
 * Pairs a local image file path with an int selection flag so a picker list can record which
 * pictures are chosen; new instances start unselected at 0.
 */
package com.torralor.expert.model;

/**
 * 本地图片
 *
 */
public class PictureInfo {

	/** 图片路径 */
	private String picPath;
	/** 是否选中 1:选中 */
	private int isSelect;

	/**
	 * @return the picPath
	 */
	public String getPicPath() {
		return picPath;
	}

	/**
	 * @param picPath the picPath to set
	 */
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	/**
	 * @return the isSelect
	 */
	public int getIsSelect() {
		return isSelect;
	}

	/**
	 * @param isSelect the isSelect to set
	 */
	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

}

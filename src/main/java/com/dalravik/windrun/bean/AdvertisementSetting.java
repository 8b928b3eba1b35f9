/*
 * Holds one splash advertisement's settings as a Serializable record that the xUtils database
 * layer can store, keyed by functionTag; every field is a plain value with unchecked accessors.
 */
package com.dalravik.windrun.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/***
 * 启动页广告设置类
 *
 */
public class AdvertisementSetting implements Serializable{
	/**
	 * Public as well as wrapped by accessors, so callers may read or write it directly.
	 */
	public int showingIndex;
	public int getShowingIndex() {
		return showingIndex;
	}
	public void setShowingIndex(int showingIndex) {
		this.showingIndex = showingIndex;
	}
	/**
	 * 广告的校验码
	 */
	private String checkcode;
	/**
	 * These xUtils annotations apply to functionTag below, despite the doc comment between them:
	 * it is the primary key and is never generated, so it must be set before saving.
	 */
	@Id@NoAutoIncrement
	/**
	 * 广告的功能标识
	 */
	private String functionTag;
	/**
	 * 最后一次更新时间
	 */
	private int lastUpDataTime;
	
	/**
	 * 0未下载图片1已经下载图片
	 */
	private int downLoadState;
	
	public String getCheckcode() {
		return checkcode;
	}
	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
	public String getFunctionTag() {
		return functionTag;
	}
	public void setFunctionTag(String functionTag) {
		this.functionTag = functionTag;
	}
	public int getLastUpDataTime() {
		return lastUpDataTime;
	}
	public void setLastUpDataTime(int lastUpDataTime) {
		this.lastUpDataTime = lastUpDataTime;
	}
	public int getDownLoadState() {
		return downLoadState;
	}
	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}
	
}

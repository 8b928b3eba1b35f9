/*
 * Launch-ad record filled from server data and stored through the xUtils database annotations. The
 * id is the primary key and is never generated locally. The times and ad fields are plain strings,
 * and filePath holds where the picture was saved on the device.
 */
package com.dalravik.windrun.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 启动页广告（同时保存在数据库中）
 */
public class Advertisement {
	/** 服务器的广告 id，保存时保留（图片文件名用到） */
	@Id
	@NoAutoIncrement
	private int id;
	private String ad_pic;
	private String to_url;
	/** 开始时间（秒） */
	private String start_time;
	/** 结束时间（秒） */
	private String end_time;
	/**
	 * Kept as text like the other times; nothing in this class parses or compares it.
	 */
	private String update_time;
	/** 本地图片路径 */
	private String filePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAd_pic() {
		return ad_pic;
	}

	public void setAd_pic(String ad_pic) {
		this.ad_pic = ad_pic;
	}

	public String getTo_url() {
		return to_url;
	}

	public void setTo_url(String to_url) {
		this.to_url = to_url;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}

/*
 * One change to a user's run-bean balance, Serializable so it can be passed between screens.
 * Unlike most records here, its time is held in a long.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

/**
 * 跑豆变动记录
 */
public class RunBeanRecord implements Serializable {

	private int id;
	// 变动的跑豆数：正数为获得，负数为消耗
	private int beans;
	// 变动原因，如 "跑步奖励"、"兑换xxx"
	private String title;
	// 变动时间（秒）
	private long addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBeans() {
		return beans;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

}

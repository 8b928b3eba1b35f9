/*
 * One point of a stored run track: a position as two doubles, the pointType code and a time in
 * milliseconds, all set through plain setters.
 */
package com.dalravik.windrun.bean;

/**
 * 跑步轨迹文件中的一个点
 */
public class DataPoint {
	private double lat;
	private double lon;
	/** 1 起点，2 跑步中，3 暂停，4 终点，5 暂停后恢复 */
	private int pointType;
	/** 毫秒 */
	private long time;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getPointType() {
		return pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

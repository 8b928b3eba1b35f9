/*
 * Wraps a map LatLng that is fixed at construction and has no setter. It adds a time, a point type
 * and the isAddPoline flag, which callers set and read.
 */
package com.dalravik.windrun.bean;

import com.amap.api.maps.model.LatLng;

/**
 * 跑步轨迹上的点（地图坐标、时间、类型）
 */
public class MyLatLng {
	private LatLng latlng;
	/** 毫秒 */
	private long time;
	/** 点的类型，同 DataPoint */
	private int type;
	private boolean isAddPoline;

	public MyLatLng(LatLng latlng) {
		this.latlng = latlng;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAddPoline() {
		return isAddPoline;
	}

	public void setIsAddPoline(boolean isAddPoline) {
		this.isAddPoline = isAddPoline;
	}
}

/*
 * Holds chart data for a run: a list of per-entry items plus three totals. It has only plain
 * accessors, and none of them validate or copy anything.
 */
package com.dalravik.windrun.bean.chart;

import java.util.List;

public class RunChart {
	private int actimer;
	/**
	 * The same list reference is stored and returned, so callers share it; it stays null until
	 * setList is called.
	 */
	private List<RunChartItem> list;
	private double acjourney;
	private double accalorie;
	
	public int getActimer() {
		return actimer;
	}
	public void setActimer(int actimer) {
		this.actimer = actimer;
	}
	public List<RunChartItem> getList() {
		return list;
	}
	public void setList(List<RunChartItem> list) {
		this.list = list;
	}
	public double getAcjourney() {
		return acjourney;
	}
	public void setAcjourney(double acjourney) {
		this.acjourney = acjourney;
	}
	public double getAccalorie() {
		return accalorie;
	}
	public void setAccalorie(double accalorie) {
		this.accalorie = accalorie;
	}
	
	
	
}

/*
 * One chart entry: a date held as text, with an int and a double, read and written through plain
 * accessors.
 */
package com.dalravik.windrun.bean.chart;

public class RunChartItem {
	/**
	 * Kept as raw text; no parsing or format check happens here.
	 */
	private String nowdate;
	private int actimer;
	private double acjourney;
	
	public int getActimer() {
		return actimer;
	}
	public void setActimer(int actimer) {
		this.actimer = actimer;
	}
	public String getNowdate() {
		return nowdate;
	}
	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}
	public double getAcjourney() {
		return acjourney;
	}
	public void setAcjourney(double acjourney) {
		this.acjourney = acjourney;
	}
	
	
}

/*
 * A gift offered in exchange for run beans. It is Serializable, so a chosen item can be passed on
 * in an Intent or Bundle, and it carries a stock count next to its price and detail page.
 */
package com.dalravik.windrun.bean.chart;

import java.io.Serializable;

/**
 * 跑豆兑换的礼品
 */
@SuppressWarnings("serial")
public class RunBeanPrize implements Serializable {
	private int id;
	/**
	 * Display name of the gift; pic holds its picture string.
	 */
	private String giftname;
	private String pic;
	/** 所需跑豆 */
	private int shopbeans;
	private int stock;
	private String summary;
	/** 详情页地址 */
	private String wapurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getShopbeans() {
		return shopbeans;
	}

	public void setShopbeans(int shopbeans) {
		this.shopbeans = shopbeans;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getWapurl() {
		return wapurl;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}
}

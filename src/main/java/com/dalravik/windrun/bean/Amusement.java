/*
 * Activity record as received from the server. It is Serializable, so a whole instance, including
 * its picture list and the organiser's Userinfo, can be put into an Intent or Bundle. Times are
 * whole seconds in int fields, yes/no settings are int flags, and the location is a latitude and
 * longitude pair.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 活动
 */
@SuppressWarnings("serial")
public class Amusement implements Serializable {
	private int id;
	private int userid;
	private String title;
	private String address;
	private String content;
	private String shareurl;
	/** 时间均为秒 */
	private int starttime;
	private int endtime;
	private int signuptime;
	/** 费用 */
	private float fee;
	/**
	 * The is... fields and regaudit are int flags. AddAmusementsActivity submits regaudit and
	 * isphone as "1" for on and "0" for off.
	 */
	private int isreg;
	private int issign;
	private int isstopreg;
	private int islottery;
	private int isphone;
	private int regaudit;
	/**
	 * regcount and messagenum are counts, and statu is a state code; this class gives its values
	 * no meaning.
	 */
	private int regcount;
	private int statu;
	private int messagenum;
	/**
	 * AddAmusementsActivity fills these from the device position at publish time. They are the
	 * same kind of pair that ShowAddressActivity reads as its Lat and Lon extras.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Has no default, so it stays null until set.
	 */
	private List<AmusementImage> piclist;
	/**
	 * Organiser details, also null until set. The nested class must stay Serializable for the
	 * enclosing record to serialize.
	 */
	private Userinfo userinfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public int getEndtime() {
		return endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	public int getSignuptime() {
		return signuptime;
	}

	public void setSignuptime(int signuptime) {
		this.signuptime = signuptime;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public int getIsreg() {
		return isreg;
	}

	public void setIsreg(int isreg) {
		this.isreg = isreg;
	}

	public int getIssign() {
		return issign;
	}

	public void setIssign(int issign) {
		this.issign = issign;
	}

	public int getIsstopreg() {
		return isstopreg;
	}

	public void setIsstopreg(int isstopreg) {
		this.isstopreg = isstopreg;
	}

	public int getIslottery() {
		return islottery;
	}

	public void setIslottery(int islottery) {
		this.islottery = islottery;
	}

	public int getIsphone() {
		return isphone;
	}

	public void setIsphone(int isphone) {
		this.isphone = isphone;
	}

	public int getRegaudit() {
		return regaudit;
	}

	public void setRegaudit(int regaudit) {
		this.regaudit = regaudit;
	}

	public int getRegcount() {
		return regcount;
	}

	public void setRegcount(int regcount) {
		this.regcount = regcount;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public int getMessagenum() {
		return messagenum;
	}

	public void setMessagenum(int messagenum) {
		this.messagenum = messagenum;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<AmusementImage> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<AmusementImage> piclist) {
		this.piclist = piclist;
	}

	public Userinfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	/**
	 * 活动发起人的信息
	 */
	@SuppressWarnings("serial")
	public static class Userinfo implements Serializable {
		/**
		 * The only organiser detail carried is the phone number.
		 */
		private String tel;

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}
	}
}

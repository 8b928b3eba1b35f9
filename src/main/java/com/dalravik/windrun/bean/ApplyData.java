/*
 * Sign-up record for an activity as sent by the server. It combines the activity's title, address,
 * times and pictures with the applicant's nickname, picture, message and audit state. It is
 * Serializable, so it can travel in an Intent or Bundle, and its times are whole seconds like
 * those in Amusement.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 活动报名信息
 */
@SuppressWarnings("serial")
public class ApplyData implements Serializable {
	/**
	 * activeid and userid are plain ints, and 0 is what an unset id reads as.
	 */
	private int activeid;
	private int userid;
	private String title;
	private String address;
	private String nickname;
	private String headpic;
	private String message;
	private String pic;
	private String auditmessage;
	/**
	 * audit, issign, level and statu are int codes; this class gives them no fixed values.
	 */
	private int audit;
	private int issign;
	private int level;
	private int statu;
	/** 时间均为秒 */
	private int starttime;
	private int endtime;
	private int signuptime;
	/**
	 * Same picture list type as in Amusement, and null until set.
	 */
	private List<AmusementImage> piclist;

	public int getActiveid() {
		return activeid;
	}

	public void setActiveid(int activeid) {
		this.activeid = activeid;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAuditmessage() {
		return auditmessage;
	}

	public void setAuditmessage(String auditmessage) {
		this.auditmessage = auditmessage;
	}

	public int getAudit() {
		return audit;
	}

	public void setAudit(int audit) {
		this.audit = audit;
	}

	public int getIssign() {
		return issign;
	}

	public void setIssign(int issign) {
		this.issign = issign;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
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

	public List<AmusementImage> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<AmusementImage> piclist) {
		this.piclist = piclist;
	}
}

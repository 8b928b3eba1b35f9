/*
 * One message left on an activity, with the poster's id, nickname and picture. addtime is an int
 * count of seconds, like the time fields in Amusement.
 */
package com.dalravik.windrun.bean;

/**
 * 活动留言
 */
public class Word {
	private int id;
	private int userid;
	private String nickname;
	private String headpic;
	/**
	 * Message text as received; this class neither trims nor limits it.
	 */
	private String message;
	/** 秒 */
	private int addtime;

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

	public int getAddtime() {
		return addtime;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
}

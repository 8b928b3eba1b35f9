/*
 * Public profile of a prize winner. It is not Serializable; headpic and wxpic are separate picture
 * strings, and level is an int code.
 */
package com.dalravik.windrun.bean;

/**
 * 中奖用户
 */
public class LotteryUser {
	private int userid;
	private String nickname;
	private String headpic;
	private String wxpic;
	private int level;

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

	public String getWxpic() {
		return wxpic;
	}

	public void setWxpic(String wxpic) {
		this.wxpic = wxpic;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}

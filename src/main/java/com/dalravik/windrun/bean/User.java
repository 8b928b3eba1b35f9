/*
 * The logged-in user's account and profile, with running totals and the run-bean balance. Besides
 * the plain accessors, checkIsDataFinished tells whether the two required profile fields are
 * filled in. Unlike the activity records, it is not Serializable.
 */
package com.dalravik.windrun.bean;

/**
 * 登录用户
 */
public class User {
	private int userId;
	/**
	 * Read from MyApplication.loginUser and sent as the loginkey parameter on requests such as
	 * publishing an activity.
	 */
	private String loginkey;
	/** 1 为手机号密码账号 */
	private int logintype;
	/**
	 * username, nickname and realname are three separate names; only nickname is required by
	 * checkIsDataFinished.
	 */
	private String username;
	private String password;
	private String nickname;
	private String headpic;
	private String wxpic;
	/**
	 * phone and tel are separate fields; only phone counts toward checkIsDataFinished.
	 */
	private String phone;
	private String tel;
	private String email;
	/** M 男，F 女 */
	private String sex;
	private String realname;
	private String work;
	private String workplace;
	private String summary;
	private String address;
	/**
	 * Height and weight are floats, and this class states no unit for them.
	 */
	private float height;
	private float weight;
	/** 邀请人 id，0 为未绑定 */
	private int invuserid;
	private String invitecode;
	/** 跑豆 */
	private int runbeans;
	/** 跑步次数 */
	private int account;
	/** 总里程（公里） */
	private double alljourney;
	/** 总时间（秒） */
	private int alltimer;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getInvuserid() {
		return invuserid;
	}

	public void setInvuserid(int invuserid) {
		this.invuserid = invuserid;
	}

	public String getInvitecode() {
		return invitecode;
	}

	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}

	public int getRunbeans() {
		return runbeans;
	}

	public void setRunbeans(int runbeans) {
		this.runbeans = runbeans;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public double getAlljourney() {
		return alljourney;
	}

	public void setAlljourney(double alljourney) {
		this.alljourney = alljourney;
	}

	public int getAlltimer() {
		return alltimer;
	}

	public void setAlltimer(int alltimer) {
		this.alltimer = alltimer;
	}

	/**
	 * 个人信息的必填项（昵称、手机号）是否已填写
	 */
	public boolean checkIsDataFinished() {
		// Values that are only blank do not count. A nickname of three spaces trims to length 0
		// and gives false, as does a null phone. A nickname "Ann" with a non-blank phone gives
		// true.
		return nickname != null && nickname.trim().length() > 0 && phone != null && phone.trim().length() > 0;
	}
}

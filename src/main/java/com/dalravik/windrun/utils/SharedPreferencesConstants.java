/*
 * Holds the string constants that name SharedPreferences files and the keys stored in them. The
 * values themselves are what gets written on the device, so changing one makes data saved under
 * the old name unreadable through the new one. Most values are dotted names, while the login name,
 * password and member-login keys are short plain words.
 */
package com.dalravik.windrun.utils;

/**
 * 存放SharedPreferences的文件名常量
 * 
 */
public class SharedPreferencesConstants {
	
	/** 用户的登录名比如手机号 */
	public static final String SP_KEY_USERINFO_LOGINNAME = "loginname";

	/** 用户密码 */
	public static final String SP_KEY_USERINFO_PASSWORD = "password";

	/** 保存用户基本信息的sp文件名 */
	public static final String SP_NAME_USERINFO = "com.dalravik.winrun.userinfo";
	
	/** 第一次启动app */
	public static final String SP_NAME_IS_FIRST_OPPEN_APP = "com.dalravik.winrun.isfirstopen";

	/** 保存缓存城市的sp文件名 */
	public static final String SP_KEY_CACHE_CITY_MAP = "com.dalravik.windrun.city.map";

	/** 第一次注册app */
	public static final String SP_NAME_IS_FIRST_REGISTER_APP = "com.dalravik.winrun.isfirstregister";

	/** 新版本信息缓存 */
	public static final String SP_NAME_NEW_VERSION = "com.dalravik.windrun.setting.newVersion";

	/** 跑步配置缓存 */
	public static final String SP_RUN_SETTING = "com.dalravik.winrun.run.setting";

	//记录跑步轨迹
	public static final String SP_KEY_RUN_STATE = "com.dalravik.windrun.run.state";
	public static final String SP_KEY_RUNNING_RECORD = "com.dalravik.windrun.running.record";
	
	/** 保存未上传的轨迹数据列表 */
	public static final String SP_NAME_LIST_OF_UN_UPLOAD = "com.dalravik.winrun.unuploadfiles";
	
	/**进入雷达页面的信息数量*/
	public static final String SP_NAME_MESSAGENUM = "com.dalravik.winrun.amusement.message.num";
	
	/**记步的时候需要保存记步的开始时间等数据 */
	public static final String SP_KEY_RUN_STEP_COUNT = "com.dalravik.windrun.num.stepcount";
	
	/**新的会员登录方式 */
	public static final String SP_KEY_RUNING_LOGIN_KEY = "runing_key";
	/**
	 * Falls under the same doc comment as SP_KEY_RUNING_LOGIN_KEY, which makes the two a pair of
	 * short keys for the newer member login.
	 */
	public static final String SP_KEY_RUNING_USER = "runing_user";
	
	public static final String SP_KEY_IS_SHAKE_SOUND_ON = "com.dalravik.windrun.shake_on";
	
	/**存储是否第一次打开软件 判断是否已经查看订单状态*/
	public static final String SP_NAME_IS_ORDER_STATE_READ = "com.dalravik.winrun.isread";

}

/*
 * Declares string constants that act as action names, under an app prefix and a messaging prefix.
 * The class holds no logic or state. A broadcast or service intent built from one of these names
 * only matches a receiver that uses the same exact string.
 */
package com.dalravik.windrun.utils;

/**
 * 类 描 述:Action定义
 */
public class ActionConstants {

	public static final String USER_CHANGE_ACITON = "com.dalravik.wendao.app.USER_CHANGE"; //用户登录状态改变
	/**
	 * The two values below are described as broadcast names. They are matched only by their full
	 * string, so changing one breaks any receiver registered for the old value.
	 */
	public static final String ACTION_NOTIFICATION = "com.dalravik.wendao.app.notification.action";//广播名称
	public static final String ACTION_LUNXUN="com.dalravik.wendao.app.LUN.XUN";//广播名称
	
	public static final String CHEKCK_AND_UOLOAD="com.dalravik.wendao.app.UPDATA_RUNFILE";//检测本地跑步文件
	public static final String REFRESH_DATA="com.dalravik.wendao.app.refesh_data";//更新本地记录
	public static final String CLOSE_LOCK_SCRENN="com.dalravik.wendao.app.close.lockscreen";//关闭锁屏界面
	public static final String USER_USERINFO_UPDATE_ACITON = "com.dalravik.wendao.app.USER_USER_USERINFO_UPDATE"; //用户数据库信息更新
	public static final String USER_GET_RUNBEAN_ACITON = "com.dalravik.wendao.app.GETING_RUNBEAN"; // 获取跑步数据信息
	public static final String SWITCH_CHANNEL_ACITON = "com.dalravik.wendao.app.CHANGE_CHANNEL";//切换频道
	/**
	 * This value uses a shorter prefix than the other app-level actions.
	 */
	public static final String WEBSOCKET_SERVICE = "com.dalravik.myservice"; //WebSocket连接
	public static final String GAME_DOWNLOAD_ACITON = "com.dalravik.wendao.app.GAME_DOWNLOAD_ACITON"; //游戏下载中
	public static final String ORDER_STATE_CHANGED = "com.dalravik.wendao.app.ORDER_STATUE_CHANGED"; //订单状态改变，全局广播
	//---------- 即时通讯Action ------------------------------
	public static final String SEND_MSG = "com.dalravik.msg.action.SEND_MSG";//点击发消息
	/**
	 * The messaging actions below share one prefix and differ only in their last segment.
	 */
	public static final String UPDATE_CONTACTS = "com.dalravik.msg.action.UPDATE_CONTACTS";//更新联系人
	public static final String RECEIVER_MSG_SYSTEM = "com.dalravik.msg.action.RECEIVER_MSG_SYSTEM";//接收系统推送消息
	public static final String RECEIVER_MSG_PERSONAL = "com.dalravik.msg.action.RECEIVER_MSG_PERSONAL";//接收私信
	/**
	 * Default and general avatar uploads differ only in the final segment, so a receiver can tell
	 * the two cases apart from the action alone.
	 */
	public static final String UPLOAD_HEAD_DEFAULT = "com.dalravik.msg.action.UPLOAD_HEAD_DEFAULT"; //上传的是默认头像
	public static final String UPLOAD_HEAD_GENERAL = "com.dalravik.msg.action.UPLOAD_HEAD_GENERAL"; //上传的是普通头像
}

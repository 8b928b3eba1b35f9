/*
 * Holds the constant strings and numbers that the URL helpers and screens share. The uppercase
 * FUNCTION and FUNCION fields are the templates URLUtils.getConnectUrl selects by identical
 * UrlType name; a {name} segment is a placeholder that concatRestUriTemplate replaces with the map
 * value under that exact braced key, and a template with no braces only has its spaces encoded.
 * The prefix strings mark local drawable and file locations, amusement_links builds default image
 * links from them, and the int codes at the end form a consecutive series of distinct values.
 */
package com.dalravik.windrun.utils.url;

import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.Amusement;

import java.util.ArrayList;
import java.util.List;

/**
 * Each template spells out its host in full instead of building on APP_ADDRESS, so changing
 * APP_ADDRESS or APP_ADDRESS2 leaves every template pointing where it did; each template has to be
 * edited on its own.
 */
public class UrlConstants {
	// //////////////////////////////////////////域名地址列表////////////////////////////////////////////////////
	public static final String APP_ADDRESS2 = "http://192.168.0.31/";
	// 正式版
	public static final String APP_ADDRESS = "http://203.0.113.5/";

	/**
	 * Concatenating an int resource id onto this prefix, as amusement_links does, gives the prefix
	 * followed by the id's decimal digits.
	 */
	public static final String localDrawablePath = "drawable://";
	/**
	 * Prefix for local file locations, the file counterpart of localDrawablePath.
	 */
	public static final String localFilePath = "file://";
	/**
	 * scale により画像拡大縮小する
	 */
	public static final String thumUrlPath = "!thum";


	// //////////////////////////////////////////线路地址列表///////////////////////////////////////////////////
	// ////////////////////////////////活动/////////////////////////////////////////////////////////
	// 加载活动列表
	public static final String FUNCTION_LOAD_ALL_LIST_AMUSEMENTS = "http://203.0.113.5/joggle/active/lists?pagesize={pagesize}&offset={offset}&memberid={memberid}";
	// 加载身边的活动
	public static final String FUNCTION_LOAD_NEARBY_LIST_AMUSEMENTS = "http://203.0.113.5/joggle/active/lists?pagesize={pagesize}&offset={offset}&longitude={longitude}&latitude={latitude}&distance={distance}&memberid={memberid}&sort={sort}";
	// 加载我的活动
	public static final String FUNCTION_LOAD_MY_LIST_AMUSEMENTS = "http://203.0.113.5/joggle/useractive/lists?pagesize={pagesize}&offset={offset}";
	// 删除我参加的活动
	public static final String FUNCTION_DEL_MY_AMUSEMENTS = "http://203.0.113.5/joggle/useractive/delactive";
	// 删除我的报名
	public static final String FUNCTION_DEL_MY_APPLY = "http://203.0.113.5/joggle/useractive/delreg";
	// 发布活动（不带id）/修改活动详情（带id）
	public static final String FUNCTION_ORDER_AMUSEMENTT_RESULT = "http://203.0.113.5/joggle/useractive/setactive";
	// 加载活动详情
	public static final String FUNCTION_LOAD_AMUSEMENT_DETAIL = "http://203.0.113.5/joggle/active/detail?id={id}&memberid={memberid}";
	// 提交报名
	public static final String FUNCTION_SUBMIT_APPLY = "http://203.0.113.5/joggle/useractive/submitreg";
	// 加载报名名单
	public static final String FUNCTION_LOAD_AMUSEMENT_APPLYDATA = "http://203.0.113.5/joggle/active/reglist?activeid={activeid}&pagesize={pagesize}&offset={offset}&audit={audit}";
	// 加载报名名单 我参加的
	public static final String FUNCTION_LOAD_MYAMUSEMENT_APPLYDATA = "http://203.0.113.5/joggle/useractive/reglist";
	// 加载查看我的报名 我报名的
	public static final String FUNCTION_LOAD_MY_APPLYDATA = "http://203.0.113.5/joggle/useractive/myreglist";
	// 删除报名用户
	public static final String FUNCTION_DELETE_APPLY= "http://203.0.113.5/joggle/useractive/delreguser";
	// 处理报名
	public static final String FUNCTION_HANDLE_APPLY = "http://203.0.113.5/joggle/useractive/auditreg";
	// 显示活动留言列表
	public static final String FUNCTION_LOAD_WORDS = "http://203.0.113.5/joggle/active/messagelist?activeid={activeid}&pagesize={pagesize}&offset={offset}";
	// 发送留言
	public static final String FUNCTION_SEND_WORDS = "http://203.0.113.5/joggle/activemessage/sendmessage";
	// 删除留言
	public static final String FUNCTION_DELETE_WORDS  = "http://203.0.113.5/joggle/activemessage/del";
	// 加载用户数据文件列表
	public static final String FUNCION_USER_LOAD_DATEFILE="http://203.0.113.5/joggle/userfiles/lists?pagesize={pagesize}&offset={offset}&userid={userid}";
	// 个人资料修改
	public static final String FUNCION_UPDATE_USERDATA = "http://203.0.113.5/joggle/user/setuser";
	// 抽奖提交
	public static final String FUNCION_SUBMIT_LOTTERY = "http://203.0.113.5/joggle/activelottery/setlottery";
	// 加载抽奖数据
	public static final String FUNCION_LOAD_LOTTERY = "http://203.0.113.5/joggle/lottery/detail?activeid={activeid}";
	// 删除抽奖数据
	public static final String FUNCION_DEL_LOTTERY = "http://203.0.113.5/joggle/activelottery/dellottery";
	// 领取奖项
	public static final String FUNCION_LOTTERY_PRIZE_GETLUCKER = "http://203.0.113.5/joggle/activelottery/drawlottery";
	// 报名用户列表
	public static final String FUNCION_LOTERY_USER_LIST= "http://203.0.113.5/joggle/activelottery/activeselectlist";
	// 活动签到
	public static final String FUNCION_AMUSEMENT_SIGNG = "http://203.0.113.5/joggle/sign/activesign";




	
	// ////////////////////////////////通用/////////////////////////////////////////////////////////
	// 用户登录
	public static final String FUNCION_USER_LOGIN =	"http://203.0.113.5/joggle/userlogin/login";
	// 用户注册
	public static final String FUNCION_USER_REGISTER = "http://203.0.113.5/joggle/userlogin/reg";
	// 忘记密码
	public static final String FUNCTION_FORGETPWD = "http://203.0.113.5/joggle/userlogin/backpassword";
	// 上传用户数据文件
	public static final String FUNCTION_UPLOAD_DATAFILE = "http://203.0.113.5/joggle/userfiles/upload";
	// 上传本地错误日志
	public static final String FUNCTION_UPLOAD_ERROR_FILE = "http://203.0.113.5/joggle/userlogfiles/upload";
	// 删除上传文件
	public static final String FUNCION_USER_DELETE = "http://203.0.113.5/joggle/userfiles/del";
	// 设置手机号码
	public static final String FUNCION_CHECK_PHONE = "http://203.0.113.5/joggle/user/setmobile";
	// 提交建议
	public static final String FUNCTION_SUBMIT_ADVICE="http://203.0.113.5/joggle/suggest/submit?userid={userid}&client={client}&content={content}&system={system}&mobile={mobile}";
	// 跑吧币
	public static final String FUNCTION_MY_RUN_BEAN = "http://203.0.113.5/joggle/userbeans/detail";
	//跑吧币记录
	public static final String FUNCTION_MY_RUN_BEAN_CHANGE = "http://203.0.113.5/joggle/userbeans/changelists";
	//跑吧币商品列表
	public static final String FUNCTION_RUNBEAN_PRIZE_LIST = "http://203.0.113.5/joggle/gift/lists?userid={userid}&categoryid={categoryid}&offset={offset}&pagesize={pagesize}";
	//领取跑吧币奖品
	public static final String FUNCTION_RUNBEAN_PRIZE_SUNBMIT = "http://203.0.113.5/joggle/giftcash/cash";
	
	// 以下为不规则地址
	// 广告列表
	public static final String FUNCTION_AD= "http://203.0.113.5/joggle/ad/lists";


	// ////////////////Exercise//////////////////////////////////
	// 运动统计图表数据
	public static final String FUNCION_CHART_WEEK = "http://203.0.113.5/joggle/account/yundong?userid={userid}&type={type}&starttime={starttime}&endtime={endtime}";

	// ////////////////super///////////////////////////////////
	// 获得邀请码
	public static final String FUNCION_LOAD_INVITE_CODE ="http://203.0.113.5/joggle/share/invitefriend";
	// 提交邀请码
	public static final String FUNCION_SUBMIT_INVATECODE ="http://203.0.113.5/joggle/user/bindinvcode";




	// /////////////////////////////////////////////////上传文件///////////////////////////////////////////////////////
	// 分享跑步路线
	public static final String FUNCION_UPLOAD_SHARE_IAMGE = "http://203.0.113.5/joggle/share/routeshare";
	// 修改密码
	public static final String FUNCTION_MEMBER_CHANGE_PWD="http://203.0.113.5/joggle/user/setpassword";
	// 会員のアイコン変更
	public static final String FUNCTION_MEMBER_UPDATE_ICO="http://203.0.113.5/joggle/user/sethead";

	// 活动默认图片链接
	public static final String amusement_links[] = { localDrawablePath
			+ R.drawable.a_after00_selected_button,
			localDrawablePath + R.drawable.a_after00_selected_button,
			localDrawablePath + R.drawable.a_after00_selected_button, };


	/**
	 * Returns a new, empty ArrayList on each call, so callers can fill or change their list
	 * without affecting other callers; no Amusement objects are created here.
	 */
	public static List<Amusement> getStaticData() {
		List<Amusement> amusements = new ArrayList<Amusement>();
		return amusements;

	}


	/**
	 * The seventeen codes from here to ChoiceTag run from 10000 to 10016, each one higher than the
	 * last, with no repeats; a new code needs a value outside that range to keep all of them
	 * distinct.
	 */
	public static final int LoginRegisteCode = 10000;
	public static final int LoginRequestCode =10001;
	public static final int AddAmusementRequestCode =10002;
	public static final int HandleApplyUserRequestCode =10003;
	public static final int ShowAmusementDetail =10004;
	public static final int ApplyAmusement = 10005;
	public static final int GetAmusementAddress =10006;
	public static final int AddPrize = 10007;
	public static final int AddLottery = 10008;
	public static final int UpdataPrize = 10009;
	public static final int ChosePrize = 10010;
	public static final int SingnAmusement = 10011;
	public static final int SETPHONE = 10012;
	public static final int EexchangePrize = 10013;
	public static final int EditAmusementContent = 10014;
	public static final int ForgetPwd= 10015;
	public static final int ChoiceTag=10016;


}

/*
 * Turns recorded run data into results and summaries, flags implausible paces, filters new
 * location fixes, and keeps run settings and run state in SharedPreferences. Point lists read by
 * FileHelper go through getResultData, which sums the straight-line distances between points and
 * computes pace in minutes per kilometre. A RunDataRecord goes through initRunResultDataFile,
 * which sets the record's speed before checkDataErrcodeByRecord reads it. Settings are stored as
 * JSON under a key built from the user id. Run state is kept as the last file name plus a boolean
 * flag keyed by that file name.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.DataPoint;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.MyLatLng;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.bean.RunSetting;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 所有计算和跑步数据相关的一些方法
 * 
 */
public class CaculateDataUtils {

	/**
	 * 获得多个文件的dataPoint集合
	 * @param fileNmaes
	 * @return
	 */
	public static List<RunResultData> getgetResultDataList(List<String> fileNmaes ){
		// Files that read back as null or empty are skipped, so the result can be shorter than the
		// input. A null or empty input gives an empty list.
		List<RunResultData> rds = new ArrayList<RunResultData>();
		if(fileNmaes!=null&&fileNmaes.size()>0){
			for (int i = 0; i < fileNmaes.size(); i++) {
				List<DataPoint> dps = FileHelper.readFile(fileNmaes.get(i));
				if(dps!=null&&dps.size()>0){
					RunResultData data = getResultData(dps);
					rds.add(data);
				}
			}
		}
		return rds;
	}
	
	/**
	 * 获取polineColor 透明度属性
	 * 
	 * @param distance
	 * @param time
	 * @return
	 */
	public static int getPolineColor(float distance,int time){
		// The ratio distance/time divided by 8 sets the value. Distance 400 and time 100 give 0.5,
		// so the result is 127. A ratio of 8 or more clamps to 0. Time 0 also yields 0, because
		// the float division gives Infinity or NaN.
		float f = (distance/time)/8f;
		int val = (int) (255-255*f);
		if (val<0) {
			val = 0;
		}else if (val>255) {
			val = 255;
		}
		return val;
	}
	

	/**
	 * 获得跑步成绩
	 * 
	 * @param dps
	 * @return 包含 runDistance(总里程)、startTime、finishTime、totalSecond、runTimes(跑步秒数)、
	 *         speed(平均配速，分钟/公里)
	 * 
	 */
	public static RunResultData getResultData(List<DataPoint> dps) {
		// Precondition: dps must not be empty, because get(0) throws on an empty list.
		// getgetResultDataList only passes lists that are not empty.
		RunResultData data = new RunResultData();
		// 设置开始时间 【1】
		data.setStartTime(dps.get(0).getTime());
		LatLng newPosition = new LatLng(dps.get(0).getLat(), dps.get(0).getLon());
		// 坐标上一个点
		LatLng lastPosition = newPosition;
		// The distance is the sum of straight-line metre distances between consecutive points,
		// starting from the first point.
		for (int i = 1; i < dps.size(); i++) {
			// 获得当前点 信息
			LatLng currentPosition = new LatLng(dps.get(i).getLat(), dps.get(i).getLon());
			// 获得类型
			switch (dps.get(i).getPointType()) {
			case 3:
				if (i == dps.size() - 1) {
					// 说明这是最后一个点
				}
				break;
			default:
				break;
			}
			// 运算距离
			float distance = AMapUtils.calculateLineDistance(lastPosition, currentPosition);
			// 获得临时距离
			data.setRunDistance(data.getRunDistance() + distance);
			// 刷新上一个点的位置
			lastPosition = currentPosition;
		}

		// 设置结束时间
		data.setFinishTime( dps.get(dps.size() - 1).getTime());
		// 基本成绩已经得到，剩下的就是运算平均速度
		int totalSecond = (int) (data.getFinishTime() - data.getStartTime()) / 1000;
		// Timestamps are in milliseconds, so the difference is divided by 1000 to give seconds.
		int runTime = (int) ((data.getFinishTime() - data.getStartTime()) / 1000);
		Double runDistance = Double.parseDouble(String.valueOf(data.getRunDistance())); 
		// Pace is minutes per kilometre. For example, 1800 s over 5000 m gives 30 / 5 = 6.0. A
		// zero distance gives Infinity, or NaN if the time is also zero.
		Double runspeed = (runTime/60.0)/(runDistance/1000);
		data.setTotalSecond(totalSecond);
		data.setRunDistance(((data.getRunDistance())));
		data.setRunTimes(runTime);
		data.setSpeed(runspeed);
		// This clears the caller's list, so callers must not reuse dps after this call.
		dps.clear();
		return data;
	}

	
	/**
	 * 保存当前用户的 跑步设置
	 * @param ct
	 * @param rs
	 */
	public static void saveRunSetting(Context ct,RunSetting rs){
		// Settings are saved only for a logged-in user, as JSON under "setting" plus the user id.
		// Otherwise the call does nothing.
		if (rs!=null&&MyApplication.loginUser!=null) {
			SharedPreferences sp = ct.getSharedPreferences("com.dalravik.winrun.run.setting",Context.MODE_PRIVATE);
			String s = "setting"+MyApplication.loginUser.getUserId();
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(s, FastjsonUtils.toJSONString(rs));
			edit.commit();
		}
	}
	/**
	 * 对于登陆用户，获取当前用户的跑步设置；未登录时返回默认设置
	 * @param ct
	 * @return 
	 */
	public static RunSetting getRunSetting(Context ct){
		RunSetting rs = null;
		// Users who are not logged in get a new default with sound set to 1 each time, and it is
		// not stored.
		if (MyApplication.loginUser ==null) {
			rs = new RunSetting();
			rs.setRunSound(1);
			return rs;
		}
		 SharedPreferences sp = ct.getSharedPreferences("com.dalravik.winrun.run.setting",Context.MODE_PRIVATE);
		 String s = "setting"+MyApplication.loginUser.getUserId();
		 String string = sp.getString(s, "");
		if (!TextUtils.isEmpty(string)) {
			 rs = FastjsonUtils.getBeanObject(string, RunSetting.class);
		}else {
			// The first read for a user writes the default back, so later reads find stored JSON.
			rs = new RunSetting();
			rs.setRunSound(1);
			saveRunSetting(ct, rs);
		}
		return rs;
	} 
	
	/**
	 * 根据每公里配速检测跑步成绩是否异常
	 * @param endRunData
	 * @return 1异常 0正常
	 */
	public static int checkDataErrcode(RunResultData endRunData){
		// The speed is a pace in minutes per km, so a value at or below the threshold means the
		// run was implausibly fast. The threshold rises with distance. For example, 1500 m at pace
		// 2.4 falls under the 2.5 limit and returns 1. A zero distance always returns 0.
		int err = 0;
		if(endRunData.getRunDistance()==0){
			return 0;
		}else if (endRunData.getRunDistance()<1000) {
			if (endRunData.getSpeed()<=2.0) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<2000) {
			if (endRunData.getSpeed()<=2.5) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<3000) {
			if (endRunData.getSpeed()<=2.8) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<5000) {
			if (endRunData.getSpeed()<=3) {
				err = 1;// 是异常数据
			}
		}else {
			if (endRunData.getSpeed()<=3.2) {
				err = 1;// 是异常数据
			}
		}
		return err;
	}

	/**
	 * 改变本地存储的跑步记录的状态
	 * @param ct
	 * @param filename
	 * @param isFinish
	 */
	public static void changeRunState(Context ct,String filename,boolean isFinish){
		// Delegates with a tag distance of 0.
		changeRunState(ct, filename, isFinish, 0f);
	}
	/**
	 * 改变本地存储的跑步记录的状态
	 * @param ct
	 * @param filename
	 * @param isFinish
	 * @param numKm
	 */
	public static void changeRunState(Context ct,String filename,boolean isFinish,float numKm){
		// Writes three entries at once: LastRecord holds this file name, TagDistance holds numKm,
		// and a boolean stored under the file name itself records whether that run finished.
		SharedPreferences sp = ct.getSharedPreferences("com.dalravik.windrun.run.state",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("LastRecord", filename);
		edit.putFloat("TagDistance", numKm);
		edit.putBoolean(filename, isFinish);
		edit.commit();
	}
	
	public static String getLastRunfileName(Context ct){
		SharedPreferences sp = ct.getSharedPreferences("com.dalravik.windrun.run.state",Context.MODE_PRIVATE);
		String lastRecordFileName = sp.getString("LastRecord", "");
		return lastRecordFileName;
	}

	/**
	 * 获取当前是否处于正常结束，默认为是正常的。
	 * @param ct
	 * @return
	 */
	public static boolean getRunState(Context ct){
		// Returns true when no last record exists or when that record has no stored flag.
		SharedPreferences sp = ct.getSharedPreferences("com.dalravik.windrun.run.state",Context.MODE_PRIVATE);
		String lastRecordFileName = sp.getString("LastRecord", "");
		if (!TextUtils.isEmpty(lastRecordFileName)) {
			return sp.getBoolean(lastRecordFileName, true);
		}else {
			return true;
		}
	}
	

	/**
	 * 获得最大的速度
	 * @param speeds
	 * @param type max 获得max值，否则min值
	 * @return
	 */
	public static int  getMaxOrMinSpeed(List<Integer> speeds,String type){
		// min starts at 0, which counts as unset, so any value replaces it while it is 0. For
		// [5,3,8], max is 8 and min is 3. For [0,4], min ends at 4. With only negative values, max
		// stays 0. Any type other than "max" returns min, and a null type throws.
		int max = 0;
		int min = 0;
		if (speeds.size()==0) {
			return 0;
		}
		for (int i = 0; i < speeds.size(); i++) {
			if (speeds.get(i)>=max) {
				max = speeds.get(i);
			}
			if (speeds.get(i)<=min||min==0) {
				min = speeds.get(i);
			}
			LogUtils.d("输出速度素组："+String.valueOf(speeds.get(i)));
		}
		if (type.equals("max")) {
			LogUtils.d("max："+max);
			return max;
		}else {
			LogUtils.d("min："+min);
			return min;
		}
	}

	/**
	 * 根据跑步记录的result生成一份简略的MyDatafile数据，为了是每日跑步的 成绩生成一份包含速度、里程的信息
	 * @param data
	 * @return
	 */
	public static MyDataFile getunUploadDataFileByResultdata(RunResultData data){
		// Copies the values already formatted on RunResultData; nothing is computed here.
		MyDataFile mdf = new MyDataFile();
		mdf.setJourney(data.getFileJourney());//设置最大的公里数（保留两位小数，单位是Km）
		mdf.setTimer(data.getFileTimer());//这里表示的是跑步耗费的总的时间，秒
		mdf.setPlaytime(data.getFileName());//设置文件时间作为唯一的成绩查看
		mdf.setTitle(data.getFileName());//设置 跑步成绩的标题
		mdf.setSpeed(data.getFileSpeed());//设置跑步的平均速度，用于简单的质检成绩是否正确
		mdf.setErrcode(data.getErrorCode());
		return mdf;
	}
	
	/**
	 * 
	 * @param runRecord
	 * @return MyDataFile
	 */
	public static MyDataFile initRunResultDataFile(RunDataRecord runRecord){
		String fileJourney = "";
		String fileTimer ="";
		String fileSpeed = "";
		// Locale.US forces a '.' decimal separator. RoundingMode.DOWN set below truncates instead
		// of rounding, so 5.678 km formats as "5.67".
		DecimalFormat d =new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		int ss = (int) (runRecord.getRunTime()/1000);
		d.setRoundingMode(RoundingMode.DOWN);
		fileJourney = d.format(runRecord.getRunDistance()/1000);
		fileTimer = String.valueOf(runRecord.getRunTime()/1000);
		// Pace is computed only when both time and distance are nonzero; otherwise the speed text
		// is "- -". The pace is stored back on runRecord, which checkDataErrcodeByRecord reads at
		// the end, so it must be set before that call.
		if (runRecord.getRunTime() != 0 && runRecord.getRunDistance() !=0) {
			Double runDistance = Double.parseDouble(String.valueOf(runRecord.getRunDistance())); 
			Double runspeed = (ss/60.0)/(runDistance/1000);
			runRecord.setRunSpeed(runspeed);
			fileSpeed = StringUtils.getHMSTSpeed(runspeed);
		}else {
			fileSpeed = "- -";
		}
		
		MyDataFile mdf = new MyDataFile();
		mdf.setJourney(fileJourney);//设置最大的公里数（保留两位小数，单位是Km）
		mdf.setTimer(fileTimer);//这里表示的是跑步耗费的总的时间，秒
		mdf.setPlaytime(runRecord.getFileName());//设置文件时间作为唯一的成绩查看 --
		mdf.setTitle(runRecord.getFileName());//设置 跑步成绩的标题
		mdf.setSpeed(fileSpeed);//设置跑步的平均速度，用于简单的质检成绩是否正确
		mdf.setErrcode(checkDataErrcodeByRecord(runRecord));
		return mdf;
	}

	
	/**
	 * 根据每公里配速检测跑步成绩是否异常
	 * @param endRunData
	 * @return 1异常 0正常
	 */
	public static int checkDataErrcodeByRecord(RunDataRecord endRunData){
		// Uses the same distance bands and pace limits as checkDataErrcode, but reads runSpeed
		// from a RunDataRecord. That field is set in initRunResultDataFile.
		int err = 0;
		if(endRunData.getRunDistance()==0){
			return 0;
		}else if (endRunData.getRunDistance()<1000) {
			if (endRunData.getRunSpeed()<=2.0) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<2000) {
			if (endRunData.getRunSpeed()<=2.5) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<3000) {
			if (endRunData.getRunSpeed()<=2.8) {
				err = 1;// 是异常数据
			}
		}else if (endRunData.getRunDistance()<5000) {
			if (endRunData.getRunSpeed()<=3) {
				err = 1;// 是异常数据
			}
		}else {
			if (endRunData.getRunSpeed()<=3.2) {
				err = 1;// 是异常数据
			}
		}
		return err;
	}
	
	/**
	 * 新增一个点的时候，对相邻点的距离，和速度 进行过滤，保证轨迹的正确率
	 * @param lastPosition
	 * @param newPosition
	 * @param aMapLocation
	 * @return
	 */
	public static boolean nextPorintFiltration(MyLatLng lastPosition,MyLatLng newPosition,AMapLocation aMapLocation){
		boolean shouldNext = false;
		boolean gpsRemove = true;
		if (gpsRemove) {
			// 定位类型 8 和 4 的点不要
			if (aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_OFFLINE||aMapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_FIX_CACHE) {
				shouldNext = false;
				return false;
			}
		}
		float calculateLineDistance = AMapUtils.calculateLineDistance(lastPosition.getLatlng(), newPosition.getLatlng());
		// Point times are in milliseconds. If two points share a timestamp, speed becomes Infinity
		// and falls through to the reject branch, since a distance under 6 m is already rejected
		// above.
		float useTime = (newPosition.getTime()-lastPosition.getTime())/1000f;
		float speed = calculateLineDistance/useTime;
		if (calculateLineDistance<6) {//六米内不要
			shouldNext = false;
			return false;
		}else if (speed<=15) {//单位米/秒
			if (aMapLocation.getAccuracy()<=35) {
				shouldNext = true;// 是正常数据
			}else {
				shouldNext = false;
			}
		}else if (speed<=30) {//单位米/秒
			if (aMapLocation.getAccuracy()<=20) {
				shouldNext = true;// 是正常数据
			}else {
				shouldNext = false;
			}
		}else{
			shouldNext = false;
		}
		return shouldNext;
	}
}

/*
 * Static helpers for the running screen: a button animation and the local bookkeeping of run
 * records. checkNewRecordOrRecover2 either saves a new RunDataRecord named after the current epoch
 * second, or reloads the record named by the last run file. Records are saved repeatedly through
 * saveRunDataRecord2. readUnuploadFile2 finds the logged-in user's records with currentState 4 and
 * uploadState 0. getUnLoadFileByMap2 turns those records into upload entries, and
 * upLoadUnFinishLoadFile2 uses the same query to decide whether to start ReUploadDataFileService.
 * All database access goes through DbHelper.getInstance.
 */
package com.dalravik.windrun.run.activity.newactivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.component.service.ReUploadDataFileService;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.DbHelper;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跑步界面帮助类---
 * 1.按钮动画集合
 * 2.保存本次记录
 * 3.恢复本地数据库记录
 * 4.保存本地数据从本地数据库
 */
public class RunningHelper {

	/**
	 * 跑步运动的飞行的动画
	 */
	public static void btnAnimator(Context mContext,final View stopView,final View finishView, final boolean isStop, final OnClickStopBtn callback) {
		// mContext must be an Activity or the cast throws; a quarter of the screen width is the
		// slide distance, for example 270 px when the width is 1080.
		int width = AppUtils.getDevicesPix(((Activity) mContext)).width;
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator stopAnimator1 = null;
		ObjectAnimator stopAnimator2 = null;
		ObjectAnimator stopAnimator3 = null;
		ObjectAnimator stopAnimator4 = null;

		// Stopping slides stopView right and finishView left by that distance while both fade out;
		// otherwise both start offset and return to 0 while fading in.
		if (isStop) {
			// With a single value, ofFloat animates from the view's current translation to the
			// target.
			stopAnimator1 = ObjectAnimator.ofFloat(stopView, "translationX", width / 4.0f);
			stopAnimator2 = ObjectAnimator.ofFloat(stopView, "alpha", 1f, 0f);
			stopAnimator3 = ObjectAnimator.ofFloat(finishView, "translationX", -width / 4.0f);
			stopAnimator4 = ObjectAnimator.ofFloat(finishView, "alpha", 1f, 0f);
		} else {
			stopAnimator1 = ObjectAnimator.ofFloat(stopView, "translationX", width / 4.0f, 0f);
			stopAnimator2 = ObjectAnimator.ofFloat(stopView, "alpha", 0f, 1f);
			stopAnimator3 = ObjectAnimator.ofFloat(finishView, "translationX", -width / 4.0f, 0f);
			stopAnimator4 = ObjectAnimator.ofFloat(finishView, "alpha", 0f, 1f);
		}

		// Duration set on the AnimatorSet applies to all four child animators.
		set.setDuration(250);
		set.setInterpolator(new AccelerateInterpolator());
		set.playTogether(stopAnimator1, stopAnimator2, stopAnimator3, stopAnimator4);
		// The callback fires when the whole set ends, not at click time; onAnimationEnd is also
		// delivered after a cancel.
		if (callback != null) {
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					callback.onClick();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
		set.start();
	}

	public interface OnClickStopBtn {
		void onClick();
	}

	/**
	 * 根据运动状态新建一条记录，或者从本地数据库恢复上次没有运动完的记录
	 */
	public static RunDataRecord checkNewRecordOrRecover2(Context mContext) {
		RunDataRecord mSpeedFileRecord;
		// When getRunState is true a fresh record is created; otherwise the unfinished one is
		// looked up.
		if (CaculateDataUtils.getRunState(mContext)) {
			mSpeedFileRecord = new RunDataRecord();
			// Epoch seconds: 1500000000123 ms gives "1500000000", so the name is unique only to
			// the second.
			String name = String.valueOf((System.currentTimeMillis() / 1000));
			mSpeedFileRecord.setFileName(name);
			mSpeedFileRecord.setUserid(MyApplication.loginUser.getUserId());
			DbHelper.getInstance(mContext).save(mSpeedFileRecord);
			// The returned object is the row read back by fileName, not the in-memory instance
			// that was saved.
			mSpeedFileRecord = (RunDataRecord) DbHelper.getInstance(mContext).searchOneByCriteria(RunDataRecord.class, "fileName", name);
		} else {
			//用于恢复上次没有运动完的纪录
			String lastFileName = CaculateDataUtils.getLastRunfileName(mContext);
			mSpeedFileRecord = (RunDataRecord) DbHelper.getInstance(mContext).searchOneByCriteria(RunDataRecord.class, "fileName", lastFileName);
		}
		LogUtils.d("读取本地缓存record:" + FastjsonUtils.toJSONString(mSpeedFileRecord));
		return mSpeedFileRecord;
	}

	public static  void saveRunDataRecord2(Context ct,RunDataRecord rdr){
     	// saveOrUpdate lets the same record be written many times during one run.
     	DbHelper.getInstance(ct).saveOrUpdate(rdr);
	}

	/**
	 * 本地有数据没有上传成功的纪录，该方法在准备上传之前加入
	 */
	public static void getUnLoadFileByMap2(Context mContext, List<MyDataFile> dataFiles) {
		 // Never null, because readUnuploadFile2 always returns a list.
		 List<RunDataRecord> datas = readUnuploadFile2(mContext);
		for (int i = 0; i < datas.size(); i++) {
			File file = FileHelper.getFileByName(datas.get(i).getFileName());
			// Records whose data file is missing or empty are skipped.
			if (file != null && file.length() > 0) {
				String dataString = datas.get(i).getRunResultDataString();
				MyDataFile uploadFile = null;
				// A stored result string is preferred; without one, the entry is rebuilt from the
				// record itself.
				if (!TextUtils.isEmpty(dataString)) {
					RunResultData data = FastjsonUtils.getBeanObject(dataString, RunResultData.class);
					uploadFile = CaculateDataUtils.getunUploadDataFileByResultdata(data);
				} else {
					uploadFile = CaculateDataUtils.initRunResultDataFile(datas.get(i));
				}
				// Every entry added here gets file type 1.
				uploadFile.setFileType(1);
				// Appends to the caller's list without removing existing items or checking for
				// duplicates.
				dataFiles.add(uploadFile);
			}
		}
	}

	/** 查询未加载成功的 且是结束的文件，启动上传后台服务 */
	public static void upLoadUnFinishLoadFile2(Context mContext) {
         List<RunDataRecord> datas = readUnuploadFile2(mContext);
		LogUtils.d("数据库查询没上传的有：" + datas.size());
		// The service is started only when at least one pending record exists.
		if (datas.size() > 0) {
			Intent serviceIntent = new Intent(mContext, ReUploadDataFileService.class);
			mContext.startService(serviceIntent);
		}
	}
	public static  List<RunDataRecord> readUnuploadFile2(Context ct){
		List<RunDataRecord>	datas = new ArrayList<>();
		// With no logged-in user, an empty list is returned.
		if (MyApplication.loginUser != null) {
			WhereBuilder whereBuilder = WhereBuilder.b("currentState", "==", Integer.valueOf(4))
					.and("userid", "==", MyApplication.loginUser.getUserId()).and("uploadState", "==", 0);
			List<RunDataRecord> tem = DbHelper.getInstance(ct).searchByWhereBuilder(RunDataRecord.class, whereBuilder);
			// A null or empty query result adds nothing.
			if (tem != null && tem.size() > 0) datas.addAll(tem);
		}
       return datas;
	}

}

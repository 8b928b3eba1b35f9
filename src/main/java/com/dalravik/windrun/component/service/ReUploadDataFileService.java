/*
 * Uploads run data files that have not yet been sent, one after another. onHandleIntent loads the
 * pending records, and uploadDataFile posts the current one. A record without a usable file is
 * skipped and the next is tried. httpRequestHandler handles each reply: on errcode 40000 it marks
 * the record uploaded, refreshes the cached user totals, broadcasts the result and moves to the
 * next record. Any other reply stops the service and leaves the remaining records. The steps share
 * record, uLoadDatas and currentUploadTag.
 */
package com.dalravik.windrun.component.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResult;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReUploadDataFileService extends IntentService {
	/*********************************************** 网络请求上传跑步数据文件 ***/
	private final int UPLOAD_REQUEST = 1;// 上传跑步数据文件

	/**
	 * The record of the upload in flight; the handler reads it when the reply comes, so it is set
	 * before each post.
	 */
	private RunDataRecord record;

	public ReUploadDataFileService() {
		super("");
	}

	public ReUploadDataFileService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Index into uLoadDatas; it advances both when a record is skipped and after a successful
	 * upload.
	 */
	private int currentUploadTag = 0;
	List<RunDataRecord> uLoadDatas = new ArrayList<RunDataRecord>();

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			uLoadDatas = RunningHelper.readUnuploadFile2(this);
			if (uLoadDatas.size() > 0) {
				uploadDataFile();
			}
		}
	}

	/********************************************************** 上传未上传的跑步数据文件 ***/
	public void uploadDataFile() {
		// Requires currentUploadTag < uLoadDatas.size(); every caller checks this before calling.
		record = uLoadDatas.get(currentUploadTag);
		RunResultData data;
		// Uses the stored JSON result when present; otherwise it rebuilds the fields from the
		// record and sets orbit to 100.
		if (!TextUtils.isEmpty(record.getRunResultDataString())) {
			data = FastjsonUtils.getBeanObject(record.getRunResultDataString(), RunResultData.class);
		} else {
			MyDataFile dataFile = CaculateDataUtils.initRunResultDataFile(record);
			data = new RunResultData();
			data.setFileName(dataFile.getPlaytime());
			data.setFileSpeed(dataFile.getSpeed());
			data.setFileTimer(dataFile.getTimer());
			data.setFileJourney(dataFile.getJourney());
			data.setOrbit(100);
		}

		File file = FileHelper.getFileByName(data.getFileName());
		if (file == null || file.length() <= 0) {
			// 没有数据文件的记录跳过，接着上传下一条
			if (++currentUploadTag < uLoadDatas.size()) {
				uploadDataFile();
			}
			return;
		}
		Map<String, String> reqParam = new HashMap<String, String>();
		// The log field is sent only when per-km data exists.
		if (data.getKmDatas() != null) {
			reqParam.put("log", FastjsonUtils.toJSONString(data.getKmDatas()));
		}
		// Expects MyApplication.loginUser to be set.
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("title", data.getFileName());
		reqParam.put("filesize", String.valueOf(file.length()));
		reqParam.put("playtime", data.getFileName());
		reqParam.put("timer", data.getFileTimer());
		reqParam.put("speed", data.getFileSpeed());
		reqParam.put("journey", data.getFileJourney());
		reqParam.put("orbit", String.valueOf(data.getOrbit()));
		// The calorie value below uses a fixed weight of 68.0, with timer parsed as an int and
		// journey as a double. A non-numeric string throws NumberFormatException.
		reqParam.put("errcode", String.valueOf(CaculateDataUtils.checkDataErrcode(data)));
		// 计算热量消耗
		reqParam.put(
				"calorie",
				String.valueOf(AppUtils.getRunCostKcal(68.0F, Integer
						.parseInt(data.getFileTimer()), Double.parseDouble(data
						.getFileJourney()))));
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_UPLOAD_DATAFILE);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		// The data file itself goes in the request body under "Filedata".
		params.addBodyParameter("Filedata", file);
		// The reply arrives on httpRequestHandler under UPLOAD_REQUEST.
		HttpRequestUtils.post(null, url, params, httpRequestHandler, UPLOAD_REQUEST, true);
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null
					&& !TextUtils.isEmpty(msg.obj.toString())) {
				String dto = msg.obj.toString();
				String state = FastjsonUtils.getJsonString(dto, "errcode");
				// 如果服务器回传状态为 40000 表示请求数据成功
				if (!TextUtils.isEmpty(state) && state.equals("40000")) {
					LogUtils.d("文件上传成功！！！！！！！！！"+record.getFileName());
					/** 上传标记更改后保存 */
					record.setUploadState(1);
					// Saves the record with upload state 1 before the optional result handling
					// runs.
					RunningHelper.saveRunDataRecord2(getApplication(), record);
					// The result is parsed only when the reply text contains "data".
					if (!TextUtils.isEmpty(dto) && dto.contains("data")) {
						String datString = FastjsonUtils.getJsonString(dto,
								"data");
						RunResult runResult = FastjsonUtils
								.getBeanObject(datString, RunResult.class);

						if (runResult != null) {
							setCacheDataAndUI(runResult);
							showRunBeanCard(runResult);
						}
					}
					// Example with two records: after the second success the index is 2, which
					// equals the size, so the service stops.
					currentUploadTag++;
					if (currentUploadTag < uLoadDatas.size()) {
						uploadDataFile();
					} else {
						stopSelf();
					}
				} else {
					// A non-40000 reply ends the whole run; records not yet sent stay unsent.
					stopSelf();
				}
			} else {
				stopSelf();
			}
		}
	};

	/** 数据上传成功，展示积分卡片 */
	private void showRunBeanCard(RunResult runResult) {
		// The broadcast goes out before the login check, so listeners get the result even with no
		// user cached.
		Intent intent = new Intent("com.dalravik.wendao.app.GETING_RUNBEAN");
		intent.putExtra("RunResult", runResult);
		sendBroadcast(intent);
		if (MyApplication.loginUser == null) {
			return;
		}
		// The cached bean total is updated and saved only when this upload added beans.
		if (runResult != null && runResult.getAddbeans() != 0) {
			MyApplication.loginUser.setRunbeans(runResult.getRunbeans());// 更新用户信息缓存
			AppUtils.SaveOrClearInstanceState(getApplicationContext(), 0);
		}
	}

	/** 更新数据库数据，发送广播通知更新UI */
	public void setCacheDataAndUI(RunResult result) {
		// Overwrites the cached totals with the server's strings parsed as numbers; a bad value
		// throws NumberFormatException.
		MyApplication.loginUser.setAccount(Integer.parseInt(result.getAccount()));
		MyApplication.loginUser.setAlljourney(Double.parseDouble(result.getAlljourney()));
		MyApplication.loginUser.setAlltimer(Integer.parseInt(result.getAlltimer()));
		sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
	}

}

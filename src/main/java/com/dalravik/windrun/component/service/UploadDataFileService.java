/*
 * Uploads one recorded run per intent: its data file plus summary fields such as time, distance,
 * speed, track and computed calories. onHandleIntent runs on the worker thread; it stores the
 * record, resets the attempt count, starts the upload, then blocks on the semaphore. The HTTP
 * reply reaches the handler on the main thread, which either marks the record uploaded or retries.
 * On success it also updates the cached user totals and sends the change broadcasts. The semaphore
 * is released when the reply succeeds, when retries run out, or when the file is missing or empty.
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 上传数据文件
 */
public class UploadDataFileService extends IntentService {
    /**
     * Passed to HttpRequestUtils.post as the request code; the handler does not check msg.what.
     */
    private final int UPLOAD_REQUEST = 1;

    /**
     * 重试次数。
     */
    private final int MAXTRYLOADTIMES = 2;

    /**
     * 当次重试次数。
     */
    private int times = 1;
    /**
     * Written on the worker thread before each upload and read by the main-thread handler when the
     * reply arrives.
     */
    private RunDataRecord record;
    private boolean isreload = false;
    /**
     * 这条记录上传完（成功或放弃）时放行：onHandleIntent 等到它才返回，下一条记录才开始，
     * 最后一条处理完后 IntentService 自己停止服务。
     */
    private final Semaphore uploadDone = new Semaphore(0);
    /**
     * Created when the service object is built on the main thread, so replies are handled there
     * while the worker thread waits.
     */
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null or empty reply counts as a failed attempt and goes to the retry check.
            if (msg == null || msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                //重新上传;
                checkIfReUpload();
                return;
            }
            String dto = msg.obj.toString();
            String state = FastjsonUtils.getJsonString(dto, "errcode");
            // Only errcode "40000" counts as success; a missing or different code goes to the
            // retry check.
            if (!TextUtils.isEmpty(state) && state.equals("40000")) {
                LogUtils.d("文件上传成功！！！！！！！！！"+ record.getFileName());
                record.setUploadState(1);//上传成功
                RunningHelper.saveRunDataRecord2(getApplication(), record);
                if (!TextUtils.isEmpty(dto) && dto.contains("data")) {
                    dto = FastjsonUtils.getJsonString(dto, "data");
                    RunResult runResult = FastjsonUtils.getBeanObject(dto,
                            RunResult.class);
                    if (null != runResult) {
                        setCacheDataAndUI(runResult);
                        showRunBeanCard(runResult);
                    }
                }
                // Releasing here, after the record is saved and the broadcasts are sent, lets
                // onHandleIntent return and the next queued intent start.
                uploadDone.release();
            } else {
                checkIfReUpload();
            }
        }
    };

    public UploadDataFileService() {
        // The system instantiates the service through this no-argument constructor; the worker
        // thread gets an empty name.
        super("");
    }

    public UploadDataFileService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            record = (RunDataRecord) intent
                    .getSerializableExtra("data");
            times = 1;
            uploadDataFile();
            // The semaphore starts with zero permits, so this waits until exactly one release
            // comes from the handler, the retry limit or the missing-file check.
            uploadDone.acquireUninterruptibly();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上传
     */
    public void uploadDataFile() {

        RunResultData data = FastjsonUtils.getBeanObject(
                record.getRunResultDataString(), RunResultData.class);
        File file = FileHelper.getFileByName(data.getFileName());

        // With no file or an empty one, nothing is sent and the record is not marked uploaded;
        // releasing here keeps onHandleIntent from waiting forever.
        if (null == file || file.length() <= 0) {
            uploadDone.release();
            return;
        }
        Map<String, String> reqParam = new HashMap<String, String>();
        if (null != data.getKmDatas()) {
            reqParam.put("log", FastjsonUtils.toJSONString(data.getKmDatas()));
        }
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("title", data.getFileName());
        reqParam.put("filesize", String.valueOf(file.length()));
        reqParam.put("playtime", data.getFileName());
        reqParam.put("timer", data.getFileTimer());
        reqParam.put("speed", data.getFileSpeed());
        reqParam.put("journey", data.getFileJourney());
        reqParam.put("orbit", String.valueOf(data.getOrbit()));
        reqParam.put("errcode",String.valueOf(CaculateDataUtils.checkDataErrcode(data)));

        //现在没有体重，写死
        float weight = 68.0F;
        // The timer and journey strings must hold numeric text, or parseInt and parseDouble throw
        // before the request is built.
        int timer =  Integer.parseInt(data.getFileTimer());
        double juorney = Double.parseDouble(data.getFileJourney());
        reqParam.put("calorie", String.valueOf(AppUtils.getRunCostKcal(weight ,timer,juorney)));


        String url = URLUtils.getConnectUrl(
                new HashMap<String, Object>(),
                URLUtils.UrlType.FUNCTION_UPLOAD_DATAFILE);
        RequestParams mparams = StringUtils.getRequestParamstData(reqParam);

        mparams.addBodyParameter("Filedata", file);
        // The reply is delivered to httpRequestHandler, tagged with UPLOAD_REQUEST.
        HttpRequestUtils.post(null, url, mparams,
                httpRequestHandler, UPLOAD_REQUEST, true);
    }

    private void showRunBeanCard(RunResult runResult) {
        Intent intent = new Intent("com.dalravik.wendao.app.GETING_RUNBEAN");
        intent.putExtra("RunResult", runResult);
        sendBroadcast(intent);
        // The run-bean broadcast is always sent. The stored bean count and saved state change only
        // when the reply reports a nonzero number of added beans.
        if (null != MyApplication.loginUser && null != runResult
                && runResult.getAddbeans() != 0) {
            MyApplication.loginUser.setRunbeans(runResult.getRunbeans());
            AppUtils.SaveOrClearInstanceState(getApplicationContext(), 0);
        }
    }

    /**
     * 缓存用户信息
     *
     * @param result
     */
    public void setCacheDataAndUI(RunResult result) {
        // The server's account, journey and timer strings must be numeric, or these parse calls
        // throw.
        MyApplication.loginUser.setAccount(Integer.parseInt(result.getAccount()));
        MyApplication.loginUser.setAlljourney(Double.parseDouble(result
                .getAlljourney()));
        MyApplication.loginUser
                .setAlltimer(Integer.parseInt(result.getAlltimer()));
        sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));

    }

    /**
     * times starts at 1 and MAXTRYLOADTIMES is 2. The first failure sees 1 < 2, uploads again and
     * sets times to 2. The second failure sees 2 < 2 is false and releases, so a record gets at
     * most two attempts.
     */
    public void checkIfReUpload() {
        if (times < MAXTRYLOADTIMES) {
            uploadDataFile();
            times++;
        } else {
            uploadDone.release();
        }
    }
}

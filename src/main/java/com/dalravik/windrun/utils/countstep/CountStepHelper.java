/*
 * Picks a step source and caches per-user step counts. startStepDetector gets the SensorManager
 * and, from KitKat on, registers the caller's listener on the hardware step counter, else on the
 * step detector, else falls back to the accelerometer-based StepDcretor, whose callback fills
 * startStep and toalstepCount. stepSensor records the chosen source so destroyStepDetector can
 * unregister the right listener. saveCacheStep stores toalstepCount as JSON in SharedPreferences
 * under a user-and-id key, and getCacheStep reads it back.
 */
package com.dalravik.windrun.utils.countstep;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.bean.StepCache;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.mycountstep.StepDcretor;

/**
 * 步数统计辅助工具类
 */
public class CountStepHelper {

    /**
     * sensorManager对象(全局统一)
     */
    private SensorManager sensorManager;
    /**
     * 传感器的类型  0 TYPE_STEP_COUNTER ==19 1 TYPE_STEP_DETECTOR== 18
     */
    public int stepSensor = -1;

    /**
     * Caller-supplied listener that receives hardware step-sensor events; this class only
     * registers and unregisters it and never reads its events.
     */
    private SensorEventListener sensorEventListener;
    /**
     * 步数监听器
     */
    private StepDcretor stepDetector;
    /**
     * 运动开始时步数的基数
     */
    public int startStep = 0;

    /**
     * 运动时当前步数
     */
    public int toalstepCount = 0;
    private Context mComtext;
    public int whenStopStepCount = 0;

    public CountStepHelper(Context ct, SensorEventListener activity) {

        this.mComtext = ct;

        this.sensorEventListener = activity;

    }


    /**
     *  缓存当前步数
     */
    public void saveCacheStep(String stepSpid, long stepTimes, boolean isEffectiveStep) {
        saveCacheStep(stepSpid, stepTimes, isEffectiveStep, "无");
    }

    /**
     *  缓存当前步数，logtext 附加在日志中
     */
    public void saveCacheStep(String stepSpid, long stepTimes, boolean isEffectiveStep, String logtext) {
        // parseInt throws NumberFormatException if stepSpid is not numeric. The count saved is
        // toalstepCount, so it must be current before this call.
        StepCache stepCache = new StepCache(Integer.parseInt(stepSpid), stepTimes, toalstepCount, isEffectiveStep);
        String Stepdata = FastjsonUtils.toJSONString(stepCache);
        // Key joins user id and record id, e.g. user 42 and id "7" give "42_7", so different
        // users' caches stay separate.
        String key = MyApplication.loginUser.getUserId() + "_" + stepSpid;
        LogUtils.d("缓存的stepdata：" + Stepdata + logtext);
        SharedPreferences defaultPreferences = mComtext.getSharedPreferences("com.dalravik.windrun.num.stepcount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(key, Stepdata);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * 直接获取缓存的步数，不进行误差处理
     */
    public StepCache getCacheStep(String stepSpid) {
        SharedPreferences preferences = mComtext.getSharedPreferences("com.dalravik.windrun.num.stepcount", Context.MODE_PRIVATE);
        String key = MyApplication.loginUser.getUserId() + "_" + stepSpid;
        // A missing key yields "", which falls through to the all-zero StepCache below.
        String Stepdata = preferences.getString(key, "");
        StepCache stepCache;
        if (!TextUtils.isEmpty(Stepdata)) {
            stepCache = FastjsonUtils.getBeanObject(Stepdata, StepCache.class);
        } else {
            stepCache = new StepCache(0, 0, 0, false);
        }
        LogUtils.d("取出的stepdata：" + Stepdata);
        return stepCache;
    }

    public void destroyStepDetector() {
        // For hardware sensors only the listener is removed and sensorManager is kept. The
        // accelerometer branch also nulls both fields so the next start builds a fresh detector.
        if ((stepSensor == 1 || stepSensor == 0) && sensorManager != null) {
            // 注销计步传感器监听
            sensorManager.unregisterListener(sensorEventListener);
        } else {
            if (sensorManager != null && stepDetector != null) {
                sensorManager.unregisterListener(stepDetector);
                sensorManager = null;
                stepDetector = null;
            }
        }
    }


    public void startStepDetector() {
        // Drops an earlier accelerometer detector so a restart does not leave two registered.
        if (sensorManager != null && stepDetector != null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        // 获取传感器管理器的实例
        sensorManager = (SensorManager) mComtext.getSystemService(mComtext.SENSOR_SERVICE);
        //android4.4以后可以使用计步传感器
        int sdkInt = Build.VERSION.SDK_INT;
        LogUtils.d("设备版本：" + sdkInt);
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener();
        } else {
            addBasePedoListener();
        }
    }

    private void addCountStepListener() {
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSendor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Step counter is preferred over step detector. The stored 0 or 1 later tells
        // destroyStepDetector to unregister sensorEventListener.
        if (countSensor != null) {
            stepSensor = 0;
            sensorManager.registerListener(sensorEventListener, countSensor, SensorManager.SENSOR_DELAY_UI);

        } else if (detectorSendor != null) {
            stepSensor = 1;
            sensorManager.registerListener(sensorEventListener, detectorSendor, SensorManager.SENSOR_DELAY_UI);

        } else {
            // With neither step sensor present, stepSensor is not set here and keeps its previous
            // value, -1 on first use.
            addBasePedoListener();
        }
        LogUtils.d("传感器类型：" + stepSensor);
    }

    private void addBasePedoListener() {
        stepDetector = new StepDcretor(mComtext);
        Sensor detectorSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, detectorSensor,
                SensorManager.SENSOR_DELAY_UI);
        stepDetector.setOnSensorChangeListener(new StepDcretor.OnSensorChangeListener() {

            @Override
            public void onChange() {
                // The first callback captures the baseline and later ones store the raw running
                // total. E.g. CURRENT_SETP 120 then 125 gives startStep 120 and toalstepCount 125,
                // so 5 steps were walked. If the first value is 0, the baseline capture repeats on
                // the next callback.
                if (startStep == 0) {
                    startStep = StepDcretor.CURRENT_SETP;
                } else {
                    toalstepCount = StepDcretor.CURRENT_SETP;
                    LogUtils.d("toalstepCount:" + toalstepCount);
                }
            }
        });

    }


}

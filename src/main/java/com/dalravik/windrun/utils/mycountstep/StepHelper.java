/*
 * Tracks a step count from whichever step source the device offers. initSensorManager picks one
 * and records it in sensorType: on KitKat and later it prefers the hardware step detector, then
 * the step counter, and otherwise registers an accelerometer-driven StepDcretor. Callers pass the
 * sensor events (or StepDcretor updates) to handleStepSensorEvent, which builds up setpCount.
 * Pausing re-bases the count so that steps taken while stopped are left out. initSensorManager
 * must run before any events arrive, and unRegisterSensor undoes the registration.
 */
package com.dalravik.windrun.utils.mycountstep;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 计步工厂类
 *
 */
public class StepHelper {

    /**
     * Used to get the sensor service and to build the StepDcretor.
     */
    private Context mComtext;

    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;//对应sensor检测器
    /**
     * Handed to StepDcretor, and only in accelerometer mode.
     */
    private StepDcretor.OnSensorChangeListener mysensorEventListener;
    //检测类型
    private String sensorType = "TYPE_STEP_DETECTOR";
    /**
     * Created only by addBasePedoListener, so it is null in the hardware sensor modes.
     */
    public StepDcretor stepDetector;

    //本次记录的步数
    public int setpCount = 0;
    //本次步数起点值
    private int startStepCounts = 0;
    //上一次数据占位点
    public int lastTimeStopCount = 0;


    /**
     * Registers nothing; initSensorManager must be called to start counting.
     */
    public StepHelper(Context mComtext, SensorEventListener sensorEventListener, StepDcretor.OnSensorChangeListener mysensorEventListener) {
        this.mComtext = mComtext;
        this.sensorEventListener = sensorEventListener;
        this.mysensorEventListener = mysensorEventListener;
    }


    /**
     * In detector mode, each event with the value 1.0 adds one step while not stopped. In counter
     * mode, the count is the current reading minus the baseline plus the steps kept from before
     * the last pause; e.g. baseline 1000, reading 1030 and 50 kept give 80.
     */
    public void handleStepSensorEvent(SensorEvent event, boolean isStop) {
        if (sensorType.equals("TYPE_STEP_DETECTOR")) {
            if (event.values[0] == 1.0 && !isStop) {
                setpCount++;
            }
        } else if (sensorType.equals("TYPE_STEP_COUNTER")) {
            // Zero means no baseline yet, so the first reading only sets the baseline and counts
            // nothing.
            if (startStepCounts == 0) {
                startStepCounts = (int) event.values[0];
            } else if (!isStop) {
                setpCount = (int) event.values[0] - startStepCounts + lastTimeStopCount;
            } else {
                // Moving the baseline and keeping the total means steps taken during the pause are
                // not counted after resuming.
                startStepCounts = (int) event.values[0];
                lastTimeStopCount = setpCount;
            }
        }
    }

    /**
     * Same baseline arithmetic as the counter mode, but it reads StepDcretor's CURRENT_SETP, so it
     * needs the accelerometer fallback to be active.
     */
    public synchronized void handleStepSensorEvent(boolean isStop) {
        if (startStepCounts == 0) {
            startStepCounts = stepDetector.CURRENT_SETP;
        } else if (!isStop) {
            setpCount = stepDetector.CURRENT_SETP - startStepCounts + lastTimeStopCount;
        } else {
            startStepCounts = stepDetector.CURRENT_SETP;
            lastTimeStopCount = setpCount;
        }
    }


    public void initSensorManager() {

        // Drops an earlier accelerometer registration so that calling this again does not register
        // a second detector.
        if (sensorManager != null && stepDetector != null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        sensorManager = (SensorManager) mComtext.getSystemService(mComtext.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener();
        } else {
            addBasePedoListener();
        }
    }

    /**
     * onStop时注销
     */
    public void unRegisterSensor() {
        // The hardware modes unregister the caller's listener and keep the manager; accelerometer
        // mode also clears both references.
        if (sensorType.equals("TYPE_STEP_DETECTOR") || sensorType.equals("TYPE_STEP_COUNTER")) {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } else {
            if (sensorManager != null && stepDetector != null) {
                sensorManager.unregisterListener(stepDetector);
                sensorManager = null;
                stepDetector = null;
            }
        }
    }

    /**
     * android 4.4以上可以使用硬件的低功耗计步
     */
    private void addCountStepListener() {
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // The detector is chosen ahead of the counter when both exist.
        if (detectorSensor != null) {
            sensorType = "TYPE_STEP_DETECTOR";
            sensorManager.registerListener(sensorEventListener, detectorSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (countSensor != null) {
            sensorType = "TYPE_STEP_COUNTER";
            sensorManager.registerListener(sensorEventListener, countSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            addBasePedoListener();
        }

    }

    /**
     * 没有集成硬件功能的，则手机注册sersor进行计步
     */
    private void addBasePedoListener() {
        stepDetector = new StepDcretor(mComtext);
        //获得传感器的类型，这里获得的类型是加速度传感器
        //此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        sensorType = "TYPE_ACCELEROMETER";
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_UI);
        // Hooks the caller's listener up so that StepDcretor updates reach it.
        stepDetector.setOnSensorChangeListener(mysensorEventListener);
    }

}

/*
 * Holds the state of one run as a Serializable bean: ids, start and record times, file name,
 * per-kilometre count and last kilometre time, distance, time, speed, step count, run state,
 * upload state, a goal type and value, and a result string. Every accessor stores or returns its
 * value as is. None derives one field from another, so keeping distance, steps and time consistent
 * is the caller's job.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

/**
 * 跑步状态记录类
 *
 */
@SuppressWarnings("serial")
public class RunDataRecord implements Serializable {
    /**
     * 记录Id
     */
    private int id;
    /**
     * 用户Id
     */
    private int userid;
    /**
     * 开始跑步时间,文件名
     */
    private long startRunningTime;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 记录跑步的时间,which time
     */
    private long whenRecordRunTime;
    /**
     * Has no doc comment; it is an int that is set and read only through its accessors, and this
     * class does not tie it to runDistance.
     */
    private int currentKmCount;
    /**
     * 跑步的总距离,5303.0
     */
    private float runDistance;
    /**
     * 跑步的总时间,66101
     */
    private long runTime;
    /**
     * 跑步速度
     */
    private double runSpeed;
    /**
     * 记录当前跑步的状态
     * <p/>
     * 0表示未开始,1表示暂停,2表示开始
     */
    private int currentState;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 上次Km记录时间
     */
    private long LastKMrunTime;
    /**
     * 跑步总步数
     */
    private int runStepCount;

    /**
     * 每步对应的距离
     */
    public final float step2distance = 0.8f;

    /**
     * 表明是否上传
     */
    private int uploadState;
    private String RunResultDataString;

    public String getRunResultDataString() {
        return RunResultDataString;
    }

    /**
     * The field name starts with a capital letter, so the bare name on the left is the field; the
     * parameter differs only in case and does not shadow it.
     */
    public void setRunResultDataString(String runResultDataString) {
        RunResultDataString = runResultDataString;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public long getWhenRecordRunTime() {
        return whenRecordRunTime;
    }

    public void setWhenRecordRunTime(long whenRecordRunTime) {
        this.whenRecordRunTime = whenRecordRunTime;
    }

    /**
     * 记录用户设置的目标类型
     * <p/>
     * 0 表示没有目标,1表示距离,2表示时间,3表示卡路里
     */
    private int targetState;

    /**
     * 记录用户设置的目标值
     */
    private float targetValue;

    public int getRunStepCount() {
        return runStepCount;
    }

    public void setRunStepCount(int runStepCount) {
        this.runStepCount = runStepCount;
    }

    public long getLastKMrunTime() {
        return LastKMrunTime;
    }

    /**
     * Same case-differing pattern as the result string setter: the bare name on the left is the
     * field.
     */
    public void setLastKMrunTime(long lastKMrunTime) {
        LastKMrunTime = lastKMrunTime;
    }

    /**
     * Leaves every field at its Java default: zero counts and times, state 0, target type 0, and a
     * null file name and result string.
     */
    public RunDataRecord() {

    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * Accepts any int; values outside the target types listed on the field are stored unchanged.
     */
    public void setTargetState(int targetState) {
        this.targetState = targetState;
    }

    public float getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(float runDistance) {
        this.runDistance = runDistance;
    }

    public double getRunSpeed() {
        return runSpeed;
    }

    public void setRunSpeed(double runSpeed) {
        this.runSpeed = runSpeed;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public long getStartRunningTime() {
        return startRunningTime;
    }

    public void setStartRunningTime(long startRunningTime) {
        this.startRunningTime = startRunningTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * No check against the 0, 1 and 2 states documented on the field; any int is kept.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public int getCurrentKmCount() {
        return currentKmCount;
    }

    public void setCurrentKmCount(int currentKmCount) {
        this.currentKmCount = currentKmCount;
    }

}

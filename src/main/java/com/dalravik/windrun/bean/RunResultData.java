/*
 * Collects the outcome of one run as a Serializable bean: start and finish times, totals,
 * distance, speed, an image path, per-kilometre times and KMData entries, text forms of speed,
 * journey and timer, an error code and an orbit value. The constructor gives each new instance a
 * file name taken from the current time in seconds. Every other field keeps its Java default until
 * set.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;
import java.util.List;

public class RunResultData implements Serializable {

    private int distanceTag;
    private String fileName;
    private long startTime;
    private long finishTime;
    /**
     * totalSecond is an int while startTime and finishTime are longs; nothing here computes one
     * from the others.
     */
    private int totalSecond;
    private int runTimes;
    private float runDistance;
    private String imagePath;
    private long lastKMSoundTime;
    private int errorCode;
    /**
     * Null until setPerKmTimes is called; the setter stores the caller's list itself, so later
     * changes to that list show through here.
     */
    private List<Integer> perKmTimes;
    private double speed;
    private List<KMData> kmDatas;
    private String fileSpeed;
    private String fileJourney;
    private String fileTimer;
    private int orbit;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public int getTotalSecond() {
        return totalSecond;
    }

    public void setTotalSecond(int totalSecond) {
        this.totalSecond = totalSecond;
    }


    public int getRunTimes() {
        return runTimes;
    }

    public void setRunTimes(int runTimes) {
        this.runTimes = runTimes;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(float runDistance) {
        this.runDistance = runDistance;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getLastKMSoundTime() {
        return lastKMSoundTime;
    }

    public void setLastKMSoundTime(long lastKMSoundTime) {
        this.lastKMSoundTime = lastKMSoundTime;
    }

    public int getDistanceTag() {
        return distanceTag;
    }

    public void setDistanceTag(int distanceTag) {
        this.distanceTag = distanceTag;
    }

    /**
     * Java deserialization restores fileName from the stream without running this constructor, so
     * a deserialized record keeps its stored name.
     */
    public RunResultData() {
        long currentRunTime = System.currentTimeMillis();
        // Dividing by 1000 drops the milliseconds: 1234567890123 ms gives the name "1234567890".
        // Two instances made in the same second get the same name unless setFileName changes one.
        setFileName(String.valueOf(currentRunTime / 1000));
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<Integer> getPerKmTimes() {
        return perKmTimes;
    }

    public void setPerKmTimes(List<Integer> perKmTimes) {
        this.perKmTimes = perKmTimes;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public List<KMData> getKmDatas() {
        return kmDatas;
    }

    /**
     * Stores the given list without copying it; null is accepted and later returned as is.
     */
    public void setKmDatas(List<KMData> kmDatas) {
        this.kmDatas = kmDatas;
    }

    public String getFileSpeed() {
        return fileSpeed;
    }

    public void setFileSpeed(String fileSpeed) {
        this.fileSpeed = fileSpeed;
    }

    public String getFileJourney() {
        return fileJourney;
    }

    public void setFileJourney(String fileJourney) {
        this.fileJourney = fileJourney;
    }

    public String getFileTimer() {
        return fileTimer;
    }

    public void setFileTimer(String fileTimer) {
        this.fileTimer = fileTimer;
    }

    public int getOrbit() {
        return orbit;
    }

    public void setOrbit(int orbit) {
        this.orbit = orbit;
    }
}

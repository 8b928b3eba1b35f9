/*
 * Holds one stored data file's record as a Serializable bean: an id, a title and file reference,
 * an add time, text fields for speed, journey, timer and play time, a type, an error code, a share
 * URL, an added bean count, an orbit value and a calorie figure. All accessors are plain
 * pass-throughs.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

public class MyDataFile implements Serializable {
    private int id;
    private String title;
    private String file;
    /**
     * addtime is a long, unlike the int times in Lottery and AppMessage.
     */
    private long addtime;
    /**
     * speed, journey, timer and playtime are Strings, so they keep whatever formatting the sender
     * used and cannot be compared as numbers without parsing.
     */
    private String speed;
    private String journey;
    private String timer;
    private String playtime;
    private int fileType;
    private int errcode;
    private String shareurl;
    private int addbeans;
    private int orbit;

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    /**
     * Declared after its accessors; field order in Java does not affect them. It is the only
     * double field in the class.
     */
    private double calorie;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getJourney() {
        return journey;
    }

    public void setJourney(String journey) {
        this.journey = journey;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public int getAddbeans() {
        return addbeans;
    }

    public void setAddbeans(int addbeans) {
        this.addbeans = addbeans;
    }

    public int getOrbit() {
        return orbit;
    }

    public void setOrbit(int orbit) {
        this.orbit = orbit;
    }
}

package com.dalravik.windrun.bean;

/**
 * Public fields with no accessors, all zero until filled.
 */
public class DeviceInfo {
    //设备的屏幕宽高(width x height)
    public int width;
    public int height;
    //设备屏幕像素密度
    public float density;
    //比density较为精确的屏幕像素密度
    public int densityDpi;
}

package com.dalravik.windrun.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * 相机操作接口
 */
public interface CameraOperation
{

    /**
     * 切换摄像头
     */
    public void switchCamera();

    /**
     * 拍摄照片
     * 
     * @param shutterCallback
     * @param takePictureListener
     */
    public void takePicture(final Camera.PictureCallback shutterCallback, CameraContainer.TakePictureListener takePictureListener);

    /**
     * 开始录制视频
     * 
     * @return
     */
    public boolean startRecord();

    /**
     * 停止录制视频
     * 
     * @return
     */
    public Bitmap stopRecord();

    /**
     * 设置摄像头缩放级别
     * 
     * @param zoom
     */
    public void setZoom(int zoom);

    /**
     * 返回摄像头支持的最大缩放级别
     * 
     * @return
     */
    public int getMaxZoom();

    /**
     * 设置闪光灯模式
     */
    public void setFlashMode(CameraView.FlashMode flashMode);

    /**
     * 返回当前闪光灯模式
     * 
     * @return
     */
    public CameraView.FlashMode getFlashMode();

    /**
     * 返回系统当前摄像头缩放级别
     * 
     * @return
     */
    public int getZoom();

}

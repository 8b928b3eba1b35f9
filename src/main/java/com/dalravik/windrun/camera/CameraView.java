/*
 * Shows a live camera preview on its surface. Creating the surface opens the camera chosen by
 * mCameraId and starts preview, and destroying it stops and releases the camera, so mCamera is set
 * and cleared with the surface. Switching releases the current camera, moves the id on modulo the
 * camera count, and reopens. Zoom and flash read and write the camera's Parameters, so they need
 * an open camera.
 */
package com.dalravik.windrun.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览：SurfaceView 显示 android.hardware.Camera 的预览，负责打开、预览、拍照
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/** 闪光灯模式 */
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	private Camera mCamera;
	/** 当前摄像头 id，0 一般为后置 */
	private int mCameraId = 0;
	private FlashMode mFlashMode = FlashMode.OFF;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * 打开摄像头并开始预览（竖屏）
	 */
	private void openCamera() {
		mCamera = Camera.open(mCameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		// 预览方向：前置摄像头是镜像的
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front images are mirrored, so the angle is counted the other way: a sensor at 270
			// gives (360 - 270) % 360 = 90, and the modulo keeps 0 at 0 instead of 360.
			mCamera.setDisplayOrientation((360 - info.orientation) % 360);
		} else {
			mCamera.setDisplayOrientation(info.orientation);
		}
		// 照片方向
		Camera.Parameters parameters = mCamera.getParameters();
		// setRotation applies to the saved JPEG, separately from the on-screen orientation set
		// above; both cameras use the raw sensor angle here.
		parameters.setRotation(info.orientation);
		mCamera.setParameters(parameters);
		try {
			// If attaching the surface fails, the error is only logged and preview is still
			// started.
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			LogUtils.e("相机预览失败", e);
		}
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Preview is stopped before release, and the field is cleared so a second call does
			// nothing.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 切换前后摄像头
	 */
	public void switchCamera() {
		releaseCamera();
		// The current camera must be released before another is opened; with two cameras, 0
		// becomes 1 and 1 becomes 0.
		mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
		openCamera();
	}

	/**
	 * 拍照，照片数据交给 callback
	 */
	public void takePicture(Camera.PictureCallback callback) {
		// Only the JPEG callback is given, so no shutter or raw data is delivered; preview stops
		// afterwards and CameraContainer restarts it.
		mCamera.takePicture(null, null, callback);
	}

	public void setZoom(int zoom) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setZoom(zoom);
		mCamera.setParameters(parameters);
	}

	public int getZoom() {
		return mCamera.getParameters().getZoom();
	}

	public int getMaxZoom() {
		return mCamera.getParameters().getMaxZoom();
	}

	public void setFlashMode(FlashMode flashMode) {
		// The requested mode is stored before the support check, so getFlashMode reports it even
		// when the camera lists no such mode and nothing is applied.
		mFlashMode = flashMode;
		String mode;
		switch (flashMode) {
		case ON:
			mode = Camera.Parameters.FLASH_MODE_ON;
			break;
		case AUTO:
			mode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		case TORCH:
			mode = Camera.Parameters.FLASH_MODE_TORCH;
			break;
		default:
			mode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// 前置摄像头一般没有闪光灯
		List<String> supported = parameters.getSupportedFlashModes();
		if (supported != null && supported.contains(mode)) {
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
	}

	public FlashMode getFlashMode() {
		return mFlashMode;
	}

}

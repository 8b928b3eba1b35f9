/*
 * Wraps a full-size CameraView in a FrameLayout and exposes it through CameraOperation, passing
 * switch, zoom and flash calls straight to the view. When a picture is taken, the optional caller
 * callback sees the JPEG bytes first. The bytes are then written to a timestamped file under
 * FileUtils.SDPATH, preview is restarted, and the listener gets the saved path or null. Recording
 * is not supported: startRecord returns false and stopRecord returns null.
 */
package com.dalravik.windrun.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机容器：包含 CameraView，拍照后把照片存为 FileUtils.SDPATH 下的 JPEG 文件
 */
public class CameraContainer extends FrameLayout implements CameraOperation {

	/** 拍照结束回调 */
	public interface TakePictureListener {
		/**
		 * @param path 照片文件路径，保存失败为 null
		 */
		void onTakePictureEnd(String path);
	}

	/**
	 * Created once in the constructor and never replaced, so every forwarded call reaches the same
	 * view.
	 */
	private CameraView mCameraView;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void switchCamera() {
		mCameraView.switchCamera();
	}

	@Override
	public void takePicture(final Camera.PictureCallback shutterCallback,
			final TakePictureListener takePictureListener) {
		// Order inside the callback matters: the raw bytes go to shutterCallback before saving, so
		// it sees them even when the write later fails.
		mCameraView.takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (shutterCallback != null) {
					shutterCallback.onPictureTaken(data, camera);
				}
				// The write runs on the thread that delivers the picture, so a slow write delays
				// both the preview restart and the listener.
				String path = savePicture(data);
				// 拍照后预览会停止，重新开始
				camera.startPreview();
				// A null path means saving failed; TakePhotoActivity uses that to re-enable its
				// shutter.
				if (takePictureListener != null) {
					takePictureListener.onTakePictureEnd(path);
				}
			}
		});
	}

	/**
	 * 保存到 SDPATH + 时间戳 + ".JPEG"
	 */
	private String savePicture(byte[] data) {
		// The directory is created first so opening the stream does not fail for a missing parent;
		// at millisecond 123456789 the file would be SDPATH + "123456789.JPEG".
		FileUtils.createSDDirByFullDir(FileUtils.SDPATH);
		File file = new File(FileUtils.SDPATH + System.currentTimeMillis() + ".JPEG");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			// The path is returned before the finally block closes the stream, and a failing close
			// is ignored, so the path is still reported.
			return file.getPath();
		} catch (IOException e) {
			LogUtils.e("照片保存失败", e);
			// null tells the listener that no photo file was written.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 只拍照，不录像 */
	@Override
	public boolean startRecord() {
		return false;
	}

	/** 只拍照，不录像 */
	@Override
	public Bitmap stopRecord() {
		return null;
	}

	@Override
	public void setZoom(int zoom) {
		mCameraView.setZoom(zoom);
	}

	@Override
	public int getMaxZoom() {
		return mCameraView.getMaxZoom();
	}

	@Override
	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	@Override
	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	@Override
	public int getZoom() {
		return mCameraView.getZoom();
	}

}

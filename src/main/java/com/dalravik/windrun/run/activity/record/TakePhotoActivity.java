/*
 * Full-screen camera screen: the shutter asks the CameraContainer for a picture, with this
 * activity as listener, and the activity closes once the photo is saved. The shutter stays
 * disabled from the tap until the result arrives, and it is re-enabled only when saving failed, so
 * the user can try again.
 */
package com.dalravik.windrun.run.activity.record;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.camera.CameraContainer;

/**
 * 类描述：拍照，照片存到 SD 卡<br>
 */
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener,
		CameraContainer.TakePictureListener {

	private CameraContainer camera_container;
	private ImageView img_back;
	private ImageView img_shutter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		initView();
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		camera_container = (CameraContainer) findViewById(R.id.camera_container);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_shutter = (ImageView) findViewById(R.id.img_shutter);
		img_shutter.setOnClickListener(this);
	}

	/**
	 * 
	 * 点击事件OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_shutter:
			// 拍照完成前不能再拍
			img_shutter.setEnabled(false);
			// null means no extra raw-data callback; only the saved path is wanted here.
			camera_container.takePicture(null, this);
			break;
		default:
			break;
		}
	}

	/** 照片已保存 */
	@Override
	public void onTakePictureEnd(String path) {
		// A null path means the file write failed; the activity stays open and shows a message
		// instead of closing.
		if (path == null) {
			showShortToast("照片保存失败");
			img_shutter.setEnabled(true);
			return;
		}
		showShortToast("照片已保存到" + path);
		finish();
	}

}

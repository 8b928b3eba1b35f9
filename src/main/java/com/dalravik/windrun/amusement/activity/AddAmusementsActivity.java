/*
 * Lets a logged-in user fill in and publish an activity, optionally with a square picture. Tapping
 * the details line opens an editor for result and keeps its text in content. Tapping the picture
 * offers camera or gallery; both go through the system crop screen, whose result fills the preview
 * and points file at the cropped image. The publish button runs checkData and, only if it passes,
 * submitAmusement, which posts the form with the picture when there is one. httpRequestHandler
 * gets the reply, closes the upload dialog and, on errcode 40000, returns a result code to the
 * caller and closes the screen.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.member.fragment.WRMember;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.popupwin.PopupWindows;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 发布活动
 */
public class AddAmusementsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView txt_more;

	private EditText et_title;
	private EditText et_address;
	private EditText et_starttime;
	private EditText et_endtime;
	private EditText et_signuptime;
	private EditText et_fee;
	private CheckBox cb_regaudit;
	private CheckBox cb_isphone;
	private ImageView iv_pic;
	private TextView tv_clear;
	private TextView tv_content;

	private String content = "";// 活动详情
	private File file;// 活动图片
	/**
	 * Passed to HttpRequestUtils.post and read back as msg.what in httpRequestHandler. It shares
	 * the value 1 with TAKE_PICTURE without conflict, because one is a handler message code and
	 * the other an activity request code.
	 */
	private final int HTTP_SUBMIT_AMUSEMENT = 1;// 发布活动

	/**
	 * These request codes must differ from each other and from UrlConstants.EditAmusementContent.
	 * onActivityResult tests EditAmusementContent first and then these in turn, and the first
	 * match wins.
	 */
	private final int TAKE_PICTURE = 1;// 打开相机标记
	private final int CHOICE_IMAGE = 3;// 从相册选择标记
	private final int CROP_PICTURE = 2;// 截图标记

	private Dialog SubmitDialog;// 上传数据对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giveMeExciteEffect(R.color.oriag2);
		setContentView(R.layout.activity_add_amusements);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发布活动");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.VISIBLE);
		txt_more.setText("发布");
		txt_more.setOnClickListener(this);

		et_title = (EditText) findViewById(R.id.et_title);
		et_address = (EditText) findViewById(R.id.et_address);
		et_starttime = (EditText) findViewById(R.id.et_starttime);
		et_endtime = (EditText) findViewById(R.id.et_endtime);
		et_signuptime = (EditText) findViewById(R.id.et_signuptime);
		et_fee = (EditText) findViewById(R.id.et_fee);
		cb_regaudit = (CheckBox) findViewById(R.id.cb_regaudit);
		cb_isphone = (CheckBox) findViewById(R.id.cb_isphone);

		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic.setOnClickListener(this);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content:// 编辑活动详情
			Intent intent = new Intent(mContext,
					EditAmusementContentActivity.class);
			// Hands the current text to the editor, so a second edit starts from what was entered
			// before.
			intent.putExtra("content", content);
			startActivityForResult(intent, UrlConstants.EditAmusementContent);
			break;
		case R.id.iv_pic:
			AppUtils.hideKeybord(mContext);
			showPopupWindows();
			break;
		case R.id.tv_clear:
			// With file dropped, the next submit sends no Filedata part, and the preview goes back
			// to the add placeholder.
			tv_clear.setVisibility(View.GONE);
			file = null;
			iv_pic.setImageDrawable(getResources().getDrawable(R.drawable.jia));
			break;
		case R.id.txt_more:
			// Nothing is sent while any check fails; checkData has already shown the reason.
			if (checkData()) {
				submitAmusement();
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查必填项，时间格式为 yyyy-MM-dd HH:mm
	 */
	private boolean checkData() {
		// Checks run in a fixed order and only the first failure is reported. With both title and
		// address empty, only the title toast appears. The time format check runs once all three
		// times are non-empty, and details come last. Fee is never checked, because an empty fee
		// is sent as 0.
		if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
			showShortToast("请填写活动标题");
		} else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
			showShortToast("请填写活动地点");
		} else if (TextUtils.isEmpty(et_starttime.getText().toString().trim())) {
			showShortToast("请填写活动开始时间");
		} else if (TextUtils.isEmpty(et_endtime.getText().toString().trim())) {
			showShortToast("请填写活动结束时间");
		} else if (TextUtils.isEmpty(et_signuptime.getText().toString().trim())) {
			showShortToast("请填写报名截止时间");
		} else if (getSeconds(et_starttime) < 0 || getSeconds(et_endtime) < 0
				|| getSeconds(et_signuptime) < 0) {
			showShortToast("时间格式如 2016-05-01 08:00");
		} else if (TextUtils.isEmpty(content)) {
			showShortToast("请填写活动详情");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 输入的时间转成秒，格式不对返回-1
	 */
	private long getSeconds(EditText et) {
		// With lenient parsing off, impossible values such as month 13 are rejected instead of
		// rolled over. Only the locale is set, so the text is read in the device's default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		format.setLenient(false);
		String text = et.getText().toString().trim();
		// This form of parse returns null on failure instead of throwing, and moves the index to
		// the end of what it used.
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// 整个输入都要符合格式
		if (date == null || position.getIndex() != text.length()) {
			// For "2016-05-01 08:00" the index stops at 16, equal to the length, so the date is
			// kept. For "2016-05-01 08:00x" the date parses, but the index 16 differs from the
			// length 17, so -1 is returned.
			return -1;
		}
		// Milliseconds since the epoch divided by 1000. A time before 1970 gives a negative value,
		// which checkData reports the same as a bad format.
		return date.getTime() / 1000L;
	}

	/**
	 * 发布提交
	 */
	private void submitAmusement() {
		SubmitDialog = LoadingDialogUtills.createUploadGifDialog(mContext,
				"活动数据提交中...");
		SubmitDialog.show();

		Map<String, String> reqParam = new HashMap<String, String>();
		// The login key is read from MyApplication.loginUser without a check, so a user must be
		// logged in before this screen submits.
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("title", et_title.getText().toString().trim());
		reqParam.put("address", et_address.getText().toString().trim());
		// 活动地点坐标取当前位置
		reqParam.put("latitude", String.valueOf(MyApplication.lat));
		reqParam.put("longitude", String.valueOf(MyApplication.lon));
		// The times are parsed again here; checkData has already made sure each one is
		// non-negative.
		reqParam.put("starttime", String.valueOf(getSeconds(et_starttime)));
		reqParam.put("endtime", String.valueOf(getSeconds(et_endtime)));
		reqParam.put("signuptime", String.valueOf(getSeconds(et_signuptime)));
		// 不填为免费
		String fee = et_fee.getText().toString().trim();
		reqParam.put("fee", TextUtils.isEmpty(fee) ? "0" : fee);
		reqParam.put("regaudit", cb_regaudit.isChecked() ? "1" : "0");
		reqParam.put("isphone", cb_isphone.isChecked() ? "1" : "0");
		reqParam.put("content", content);

		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_ORDER_AMUSEMENTT_RESULT);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		// The picture is attached as Filedata only when one has been cropped and not cleared
		// since.
		if (file != null) {
			params.addBodyParameter("Filedata", file);
		}
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_AMUSEMENT, true);
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, so it goes away on success, failure and unknown codes
			// alike.
			if (SubmitDialog != null && SubmitDialog.isShowing()) {
				SubmitDialog.dismiss();
			}
			if (msg == null || TextUtils.isEmpty(msg.obj.toString())) {
				showShortToast("发布失败,请稍后再尝试");
				return;
			}
			String state = FastjsonUtils.getJsonString(msg.obj.toString(),
					"errcode");
			switch (msg.what) {
			case HTTP_SUBMIT_AMUSEMENT:
				// Only errcode "40000" counts as success. Any other code closes the dialog and
				// leaves the form as it was, with no message.
				if (state.equals("40000")) {
					showShortToast("发布成功");
					// AddAmusementRequestCode is returned as the result code, so the calling
					// screen sees it in resultCode, not in requestCode.
					setResult(UrlConstants.AddAmusementRequestCode);
					AddAmusementsActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any messages already queued for this handler, so they are not handled after the
		// screen is destroyed.
		if (httpRequestHandler != null) {
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
	}

	// 打开选择相机或者相册叠加面板
	private void showPopupWindows() {
		new PopupWindows(mContext, iv_pic, new PopupWindows.PopOnClickListener() {

			@Override
			public void onClickMenuOfPhoto() {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_PICK);
				startActivityForResult(intentFromGallery, CHOICE_IMAGE);
			}

			@Override
			public void onClickMenuOfCamera() {
				takePhoto();
			}
		});
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (WRMember.Tools.hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileUtils.getUserImageIco()));
		}
		startActivityForResult(intentFromCapture, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from any screen returns here, so cancelling the crop keeps the previous picture
		// and file.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 活动详情编辑完成
		if (requestCode == UrlConstants.EditAmusementContent) {
			// Only the editor's result code 10001 updates content, and data must be present as
			// well.
			if (resultCode == 10001 && data != null) {
				content = data.getStringExtra("content");
				tv_content.setText(content);
			}
		}
		// 拍照
		else if (requestCode == TAKE_PICTURE) {
			startPhotoZoom(Uri.fromFile(FileUtils.getUserImageIco()));
		}
		// 读取相册缩放图片
		else if (requestCode == CHOICE_IMAGE) {
			startPhotoZoom(data.getData());// 相册的路径
		}
		// 处理结果
		else if (requestCode == CROP_PICTURE) {
			// file is pointed at the crop output file even when no bitmap came back for the
			// preview.
			getImageToView(data);
			file = FileUtils.getUserImageIco();
		}
	}

	/**
	 * 调用系统的裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		// return-data makes the crop screen put a bitmap under the "data" extra, which
		// getImageToView reads for the preview.
		intent.putExtra("return-data", true);
		if (WRMember.Tools.hasSdcard()) {
			// The crop is also written to the getUserImageIco file, which becomes the uploaded
			// picture. For a camera photo, this overwrites the source file with its crop.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileUtils.getUserImageIco()));
		}
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * 将裁剪后图片显示于界面
	 */
	private void getImageToView(Intent data) {
		// Without data or extras, the preview and the clear button stay as they were.
		Bundle extras = data != null ? data.getExtras() : null;
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			iv_pic.setImageDrawable(drawable);
			tv_clear.setVisibility(View.VISIBLE);
		}
	}

}

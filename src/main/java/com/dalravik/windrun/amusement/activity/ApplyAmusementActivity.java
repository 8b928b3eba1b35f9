/*
 * Runs the sign-up form for one Amusement, which arrives as the "amusement" intent extra. The user
 * writes a note, may enter a phone number when the activity's getIsphone() flag is 1, and may
 * attach an image. The image is taken with the camera or picked from the gallery, then passed
 * through the system crop screen, and the cropped file at FileUtils.getUserImageIco() becomes the
 * attachment. The title-bar text button validates the form and posts it as a multipart request.
 * The reply comes back to httpRequestHandler, which closes the loading dialog and decides whether
 * the screen finishes.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.imagepickertool.util.Bimp;
import com.dalravik.windrun.member.fragment.WRMember;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.popupwin.PopupWindows;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Field `file` is the attachment state shared by the crop result, the clear button and
 * submitApply.
 */
public class ApplyAmusementActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private ImageView img_menu;
	private TextView tv_title;
	private TextView txt_more;

	private ImageView iv_apply;

	private EditText et_phone;
	private TextView tv_clear;
	private TextView tv_count;
	private EditText et_content;
	private Amusement amusement;
	private LinearLayout lly_phone;

	private File file;
	/**
	 * Message.what tag for the HTTP reply. It shares the value 1 with TAKE_PICTURE without
	 * conflict, because one goes to the Handler and the other to onActivityResult.
	 */
	private final int HTTP_SUBMIT_APPLY = 1;// 申请活动

	/**
	 * Request codes for the image chain: camera (1) or gallery (3) leads to crop (2), and the crop
	 * result sets `file`.
	 */
	private final int TAKE_PICTURE = 1;// 打开相机标记
	private final int CHOICE_IMAGE = 3;// 从相册选择标记
	private final int CROP_PICTURE = 2;// 截图标记

	/**
	 * A new dialog is built on every submit, and the handler dismisses it whatever the reply.
	 */
	private Dialog SubmitDialog;// 上传数据对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() does not end onCreate, so the else branch is what keeps initView from running
		// without an Amusement.
		if (getIntent() == null || getIntent().getSerializableExtra("amusement")==null) {
			Toast.makeText(mContext, "活动报名表加载失败", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			amusement=(Amusement)getIntent().getSerializableExtra("amusement");
			setContentView(R.layout.activity_apply_amusement);
			initView();
		}
	}

	private void initView() {
		
		lly_phone=(LinearLayout)findViewById(R.id.lly_phone);
		et_phone=(EditText)findViewById(R.id.et_phone);
		
		// This same flag also decides whether validation checks the phone and whether submitApply
		// sends it.
		if (amusement.getIsphone()==1) {
			lly_phone.setVisibility(View.VISIBLE);
		}else {
			lly_phone.setVisibility(View.GONE);
		}
		
		et_content = (EditText) findViewById(R.id.et_content);
		tv_count = (TextView) findViewById(R.id.tv_count);

		iv_apply = (ImageView) findViewById(R.id.iv_apply);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		iv_apply.setOnClickListener(this);
		tv_clear.setOnClickListener(this);

		// 添加监听器
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Display only: 12 characters shows "12/100". The 100 is fixed text.
				tv_count.setText(et_content.getText().length() + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动报名表");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.VISIBLE);
		txt_more.setOnClickListener(this);
		txt_more.setText("报名");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_apply:
			AppUtils.hideKeybord(mContext);
			showPopupWindows();
			break;
		case R.id.tv_clear:
			// Resetting `file` to null means the next submit sends no Filedata part. The
			// placeholder image comes back.
			tv_clear.setVisibility(View.GONE);
			file = null;
			iv_apply.setImageDrawable(getResources().getDrawable(
					R.drawable.jia));
			break;
		case R.id.txt_more:
			// Nothing is sent unless the note, and the phone when required, are filled in.
			if (checkIsUserFullApply()) {
				submitApply();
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
	 * 申请提交
	 */
	private void submitApply() {

		SubmitDialog = LoadingDialogUtills.createUploadDialog(this, "申请提交中...");
		SubmitDialog.show();

		Map<String, String> reqParam = new HashMap<String, String>();
		// Requires a logged-in user in MyApplication.loginUser.
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("activeid", String.valueOf(amusement.getId()));
		reqParam.put("message", et_content.getText().toString());
		
		if (amusement.getIsphone()==1) {
			reqParam.put("phone", et_phone.getText().toString());
		}
		
		// The URL gets no parameters; every form value travels in the POST body.
		Map<String, String> url_params = new HashMap<String, String>();

		String url = URLUtils.getConnectUrl(url_params,
				URLUtils.UrlType.FUNCTION_SUBMIT_APPLY);
		RequestParams params = StringUtils.getRequestParamstData(reqParam);

		// The image part is added only after a completed crop, or never after the clear button.
		if (file != null) {
			params.addBodyParameter("Filedata", file);
		}

		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_SUBMIT_APPLY, true);

	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The dialog is closed first so that it never stays up on any reply path.
			if (SubmitDialog != null && SubmitDialog.isShowing()) {
				SubmitDialog.dismiss();
			}

			// An empty reply body gives the server-fault toast and stops here.
			if (msg == null || TextUtils.isEmpty(msg.obj.toString())) {

				Toast.makeText(mContext, "服务器故障", Toast.LENGTH_SHORT).show();
				return;
			}

			String state = FastjsonUtils
					.getJsonString(msg.obj.toString(), "errcode");

			switch (msg.what) {
			case HTTP_SUBMIT_APPLY:
				if (TextUtils.isEmpty(state)) {
					Toast.makeText(mContext, "提交失败,请稍后再尝试",
							Toast.LENGTH_SHORT).show();
				} else if (state.equals("40000")) {
					// On errcode 40000 the form counts as accepted. The shared Bimp selection is
					// reset and the result code UrlConstants.ApplyAmusement is returned to the
					// caller before closing.
					Toast.makeText(mContext, "提交成功",
							Toast.LENGTH_SHORT).show();
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					setResult(UrlConstants.ApplyAmusement);
					
					et_content.setText("");
					
					ApplyAmusementActivity.this.finish();

				} else if (state.equals("42110")) {

					ApplyAmusementActivity.this.finish();
				}
				break;

			default:
				break;

			}
		}

	};

	/**
	 * Files over 1024*1000*2 = 2,048,000 bytes are decoded and saved again at lower quality, and
	 * `file` then points at the result.
	 */
	private void makeLowQulityFile() {

		if (file.length() > 1024 * 1000 * 2) {

			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			file = FileUtils.saveLowQualityFile(bitmap, file.getPath());
		}
	}

	// 打开选择相机或者相册叠加面板
	private void showPopupWindows() {

		// Popup anchored on the image button, offering the gallery or the camera.
		new PopupWindows(mContext, iv_apply, new PopupWindows.PopOnClickListener() {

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

		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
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
		// A cancel at any step ends the chain and leaves `file` as it was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 拍照
		if (requestCode == TAKE_PICTURE) {

			startPhotoZoom(Uri.fromFile(FileUtils.getUserImageIco()));
		}
		// 读取相册缩放图片
		else if (requestCode == CHOICE_IMAGE) {

			// The gallery returns the chosen image as the intent's data URI.
			startPhotoZoom(data.getData());// 相册的路径
		}
		// 处理结果
		else if (requestCode == CROP_PICTURE) {

			// The thumbnail comes from the returned bitmap, while the attachment is the crop
			// output file on storage.
			getImageToView(data);

			 file =FileUtils.getUserImageIco();
			 LogUtils.d("文件长度:"+file.length());

		}
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 */
	public void startPhotoZoom(Uri uri) {
		// Square 1:1 crop scaled to 180x180. return-data puts the bitmap into the result extras
		// for getImageToView, and EXTRA_OUTPUT also writes it to the user image path.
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
		intent.putExtra("return-data", true);

		if (WRMember.Tools.hasSdcard()) {

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileUtils.getUserImageIco()));
		}

		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * 将裁剪后图片显示于界面
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// With no extras the preview and the clear button stay as they were.
		Bundle extras = data != null ? data.getExtras() : null;
		if (extras != null) {

			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			iv_apply.setImageDrawable(drawable);
			tv_clear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查参会者是否填写完整
	 * 
	 * @return
	 */
	private boolean checkIsUserFullApply() {

		// Checks stop at the first failure: the note first, then the phone only when required. The
		// phone is only checked for being non-empty.
		if (TextUtils.isEmpty(et_content.getText().toString())) {

			Toast.makeText(mContext, "请填写备注", Toast.LENGTH_SHORT).show();
			return false;

		}else if (amusement.getIsphone()==1 && TextUtils.isEmpty(et_phone.getText().toString())) {
			
			Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检查是否有未提交的备注或图片
	 * 
	 * @return
	 */
	private boolean checkIsUnFinshedApply() {

		// True when either a note is typed or an image is attached.
		if (!TextUtils.isEmpty(et_content.getText().toString())
				|| file != null) {
			return true;
		}

		return false;
	}

}

/*
 * Changes the signed-in member's password. checkParameters validates the three fields, Modify
 * posts the old and new password with the login key, and httpRequestHandler acts on the returned
 * errcode. On success, the username and new password, each passed through getDESString, replace
 * the cached credentials in shared preferences before the screen closes.
 */
package com.dalravik.windrun.member.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back, img_menu;
	private TextView tv_title, txt_submit;
	private EditText edit_old_pwd, edit_new_pwd, edit_confirm_pwd;

	private String oldPassword;
	private String confirmPassword;
	private String newPassword;

	// http
	private static final int MODIFY = 0x00;
	/**
	 * Created only in Modify, so it exists whenever a MODIFY reply arrives.
	 */
	private Dialog submitDialog;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.user_infosetting_edit_pwd, null);
		setContentView(view);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		edit_old_pwd = (EditText) findViewById(R.id.edit_old_pwd);
		edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
		edit_confirm_pwd = (EditText) findViewById(R.id.edit_confirm_pwd);
		txt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Animation shake = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.shake);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.txt_submit:
			// Validation runs first and may send the request; the shake plays on every submit,
			// valid or not.
			checkParameters();
			v.startAnimation(shake);
			break;
		default:
			break;
		}
	}

	Handler httpRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY:
				// 40000 means success and 42108 means a wrong old password. Any other code shows
				// nothing, but the dialog is still closed below.
				String errcode = null;
				errcode = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");
				if (!TextUtils.isEmpty(errcode)) {
					if (errcode.equals("40000")) {// 修改成功
						Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT)
								.show();
						localCacheUserInfo();
						finish();
					} else if (errcode.equals("42108")) {// 原始密码输入错误，修改失败
						Toast.makeText(mContext, "原始密码错误，修改失败",
								Toast.LENGTH_SHORT).show();
						edit_old_pwd.setText("");
						edit_old_pwd.setFocusable(true);
						edit_old_pwd.requestFocus();
					}
				}

				if (submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Stops at the first failure, in this order: empty old, new or confirm; either new value over
	 * 16 or under 6 characters; new differing from confirm; new equal to old. Example: old
	 * "pass123" with new and confirm "pass123" passes the length and match checks but is rejected
	 * as unchanged.
	 */
	private void checkParameters() {
		oldPassword = edit_old_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, getString(R.string.editPwd_oldpwd_isEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		newPassword = edit_new_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, getString(R.string.editPwd_newpwd_isEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		confirmPassword = edit_confirm_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(this,
					getString(R.string.editPwd_confirmpwd_isEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassword.length() > 16 || confirmPassword.length() > 16) {
			Toast.makeText(this, getString(R.string.register_pwd_format_length_height),
					Toast.LENGTH_SHORT).show();
		} else if (newPassword.length() < 6 || confirmPassword.length() < 6) {
			Toast.makeText(this, getString(R.string.register_pwd_format_length_low),
					Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(confirmPassword)) {
			Toast.makeText(this, getString(R.string.editPwd_confirmpwd_isEmpty),
					Toast.LENGTH_SHORT).show();
		} else if (newPassword.equals(oldPassword)) {
			Toast.makeText(this, "新密码不能与旧密码相同", Toast.LENGTH_SHORT).show();
		} else {
			Modify();
		}

	}

	private void Modify() {
		submitDialog = LoadingDialogUtills.createUploadDialog(this,
				getString(R.string.editPwd_loading));
		submitDialog.show();

		Map<String, String> reqParam = new HashMap<String, String>();
		// Requires MyApplication.loginUser to be set by an earlier login.
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("oldpassword", edit_old_pwd.getText().toString().trim());
		// The new password is read from the confirm field, which equals the new field once
		// checkParameters has passed.
		reqParam.put("newpassword", edit_confirm_pwd.getText().toString().trim());
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_MEMBER_CHANGE_PWD);
		HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(reqParam), httpRequestHandler,
				MODIFY, true);
	}
	
	/**
	 * Overwrites loginname and password in the private userinfo preferences. commit writes
	 * synchronously and finishes before the success branch calls finish.
	 */
	private void localCacheUserInfo(){
		SharedPreferences sp = getSharedPreferences("com.dalravik.winrun.userinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loginname",StringUtils.getDESString( MyApplication.loginUser.getUsername()));
		editor.putString("password",StringUtils.getDESString(edit_confirm_pwd.getText().toString().trim()));
		editor.commit();
	}
}

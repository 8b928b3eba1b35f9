/*
 * Collects a shipping address, recipient name, phone and optional remark for one prize passed in
 * the launching Intent, then posts an exchange request. A submit tap runs checkData, then a
 * confirmation dialog whose OK callback calls submitData. The server reply comes back through
 * httpRequestHandler with request code 1, which closes the loading dialog and, on errcode "40000",
 * sets a result code and finishes. The back button asks for confirmation only when any of the
 * three required fields holds text.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.BeanData;
import com.dalravik.windrun.bean.chart.RunBeanPrize;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class ExchangePrizeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;	
	private TextView tv_submit;
	private ImageView img_back;
	private ImageView img_menu;
	private EditText et_address;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_content;

	/**
	 * Set once in onCreate from the "RunBeanPrize" extra; submitData reads its id when building
	 * the request.
	 */
	private RunBeanPrize runBeanPrize;
	/**
	 * Shared between submitData, which creates and shows it, and the handler, which dismisses it
	 * when the reply arrives.
	 */
	private Dialog SubmitDialog;
	private BeanData beansdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_exchange);
		if (getIntent() != null && getIntent().getSerializableExtra("RunBeanPrize") != null) {
			runBeanPrize = (RunBeanPrize) getIntent().getSerializableExtra("RunBeanPrize");
		} else {
			// finish() only schedules the close, so initView below still runs for this instance.
			finish();
		}
		initView();
	}

	private void submitData() {
		SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext, "奖品兑换中...");
		SubmitDialog.show();
		Map<String, String> reqParam = new HashMap<String, String>();
		// The login key comes from the shared application user; onResume finishes the screen when
		// that user is null.
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("giftid", String.valueOf(runBeanPrize.getId()));
		reqParam.put("address", et_address.getText().toString());
		reqParam.put("consignee", et_name.getText().toString());
		reqParam.put("tel", et_phone.getText().toString());
		reqParam.put("userremark", et_content.getText().toString());
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCTION_RUNBEAN_PRIZE_SUNBMIT);
		// Request code 1 is the value httpRequestHandler switches on to handle this reply.
		HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(reqParam), httpRequestHandler, 1, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a user cleared elsewhere closes this screen when it returns
		// to the front.
		if (MyApplication.loginUser == null) {
			finish();
		}
	};

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("奖品兑换");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);

		et_address = (EditText) findViewById(R.id.et_address);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			if (checkData()) {
				// Nothing is sent until the user confirms in this dialog; its OK callback starts
				// the upload.
				LoadingDialogUtills.showSureExchangePrizeDialog(mContext, runBeanPrize, new LoadingDialogUtills.ShowDialogCallBack() {

					@Override
					public void onClickOk() {
						submitData();
					}
				});
			}
			break;
		case R.id.img_back:
			// Only address, name and phone are checked here, so text typed only in the remark
			// field still closes the screen without asking.
			if (TextUtils.isEmpty(et_address.getText().toString()) && TextUtils.isEmpty(et_name.getText().toString()) && TextUtils.isEmpty(et_phone.getText().toString())) {
				finish();
			} else {
				LoadingDialogUtills.showConfirmDialog(mContext, "兑换单尚未完成，确定退出吗？", new LoadingDialogUtills.ShowDialogCallBack() {

					@Override
					public void onClickOk() {
						finish();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in the order address, name, phone, and only the first failure shows a toast. The
	 * address needs at least 5 characters: "abcd" (length 4) fails and "abcde" passes. The phone
	 * must be non-empty and pass StringUtils.isMobileNO; the remark is never checked.
	 */
	private boolean checkData() {
		boolean isOk = false;
		String address = et_address.getText().toString();
		String irealname = et_name.getText().toString();
		String phone = et_phone.getText().toString();
		if (!TextUtils.isEmpty(address) && !(TextUtils.isEmpty(address) || address.length() < 5)) {
			if (TextUtils.isEmpty(irealname)) {
				Toast.makeText(mContext, "请填写收货人真实姓名", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNO(phone)) {
					Toast.makeText(mContext, "请填写有效的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					isOk = true;
				}
			}
		} else {
			Toast.makeText(mContext, "请填写完整有效的收货地址", Toast.LENGTH_SHORT).show();
		}

		return isOk;
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The text of msg.obj is treated as the JSON reply body.
			String dto = msg.obj.toString();
			switch (msg.what) {
			case 1:
				if (SubmitDialog != null && SubmitDialog.isShowing()) {
					SubmitDialog.dismiss();
				}
				if (!TextUtils.isEmpty(dto)) {
					String errcode = FastjsonUtils.getJsonString(dto, "errcode");
					String data = FastjsonUtils.getJsonString(dto, "data");
					String beansdata = FastjsonUtils.getJsonString(dto, "beansdata");
					// Any other errcode leaves the form open with its input kept, so the user can
					// submit again.
					if (errcode.equals("40000")) {
							Toast.makeText(mContext, "兑换成功", Toast.LENGTH_SHORT).show();
							// Hands UrlConstants.EexchangePrize back to the screen that started
							// this one for a result.
							setResult(UrlConstants.EexchangePrize);
							finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Loads one activity's details by id and lets the user edit only its content text and resubmit it.
 * The id comes either from the "id" int extra in onCreate or from a view Intent's URI query in
 * onNewIntent; both paths show the loading dialog, then call initView and initData. initData
 * fetches the detail through the application's disk cache or an HTTP GET. httpRequestHandler
 * routes the reply to setData, which fills the views, records oldString and dismisses the dialog.
 * Tapping txt_more runs checkData, which stores newString, and then subMitData posts it; a "40000"
 * reply closes the screen.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateAmusementActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tag for the detail load, shared by the cache path and the GET so both replies reach the same
	 * handler case.
	 */
	private final int HTTP_LOAD_DETAIL = 1;
	/**
	 * Tag for the content update POST.
	 */
	private final int HTTP_SUBMIT_AMUSEMENHT = 2;
	private ImageView img_back;
	private LinearLayout lly_map;
	private TextView tv_title, tv_amusementtitle, tv_fee, tv_address, tv_time,
			tv_applyendtime, txt_more, tv_call;
	private EditText tv_content;
	/**
	 * oldString keeps the loaded content for comparison; newString holds the edited text that
	 * checkData approved.
	 */
	private String oldString = "", newString = "";
	private Amusement amusement;
	/**
	 * One field serves both the loading dialog and the submit dialog; each reply dismisses
	 * whichever is current.
	 */
	private Dialog SubmitDialog;
	/**
	 * Zero is treated as "no id" by onCreate.
	 */
	private int amusementId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giveMeExciteEffect(R.color.oriag2);
		setContentView(R.layout.activity_update_amusement);
		// An absent or zero id skips loading entirely, leaving only the inflated layout on screen.
		if (getIntent() != null && getIntent().getIntExtra("id", 0) != 0) {
			amusementId = getIntent().getIntExtra("id", 0);
			SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,
					"活动详情加载中...");
			SubmitDialog.show();
			initView();
			initData();
		}
	}

	/**
	 * Returns true only for non-empty text that differs from oldString, storing it in newString as
	 * a side effect; unchanged content gives a toast and false.
	 */
	private boolean checkData() {
		boolean pass = false;
		String dataString = tv_content.getText().toString();
		if (TextUtils.isEmpty(dataString)) {
			showShortToast("活动详情不能为空");
		} else if (dataString.equals(oldString)) {
			showShortToast("请修改后再提交");
		} else {
			newString = dataString;
			pass = true;
		}
		return pass;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is required because handleWebIntent reads getIntent(), which would otherwise
		// still return the first Intent.
		setIntent(intent);
		handleWebIntent();
	}

	private void handleWebIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				uri.getHost();
				String id = uri.getQuery();
				LogUtils.d(id);
				// 取查询串中 "=" 之后到倒数第二个字符为止的部分作为活动id
				amusementId = Integer.parseInt(id.substring(
						id.indexOf("=") + 1, id.length() - 1));
				SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,
						"活动详情加载中...");
				SubmitDialog.show();
				initView();
				initData();
			}

		}
	}

	Handler httpRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (TextUtils.isEmpty(msg.obj.toString())) {
				return;
			}

			switch (msg.what) {
			case HTTP_LOAD_DETAIL:
				String dataString = FastjsonUtils.getJsonString(msg.obj
						.toString(), "data");
				String code = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");
				// A load counts as successful only when "data" is non-empty and errcode is
				// "40000"; otherwise the dialog closes and the screen finishes.
				if (!TextUtils.isEmpty(dataString)
						&& code.equals("40000")) {
					amusement = FastjsonUtils.getBeanObject(
							dataString, Amusement.class);
					if (amusement != null) {
						setData();
					}
				} else {
					if (SubmitDialog != null && SubmitDialog.isShowing()) {
						SubmitDialog.dismiss();
					}
					finish();
				}
				break;
			case HTTP_SUBMIT_AMUSEMENHT:
				// On a non-"40000" reply the dialog is dismissed but the screen stays open with
				// the edited text.
				if (SubmitDialog != null && SubmitDialog.isShowing()) {
					SubmitDialog.dismiss();
				}
				if ("40000".equals(FastjsonUtils.getJsonString(msg.obj.toString(), "errcode"))) {
					showShortToast("修改成功");
					finish();
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpRequestHandler != null) {
			// Drops replies already queued on this handler so none are handled after the activity
			// is destroyed.
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_call:// 拨打电话
			LoadingDialogUtills.showTelClick(mContext, tv_call.getText()
					.toString());
			break;
		case R.id.txt_more:
			// Submission happens only after validation, so subMitData always sends a non-empty,
			// changed newString.
			if (checkData()) {
				subMitData();
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动详情");

		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setOnClickListener(this);
		txt_more.setText("修改");
		txt_more.setVisibility(View.VISIBLE);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_amusementtitle = (TextView) findViewById(R.id.tv_amusementtitle);
		lly_map = (LinearLayout) findViewById(R.id.lly_map);
		lly_map.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_applyendtime = (TextView) findViewById(R.id.tv_applyendtime);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (EditText) findViewById(R.id.tv_content);
	}

	private void initData() {

		if (MyApplication.loginUser == null) {
			showShortToast("活动读取失败！");
			finish();
			return;
		}

		Map<String, String> reqParam = new HashMap<String, String>();
		// Keys written in braces go to getConnectUrl for building the URL itself, unlike the plain
		// body keys used in subMitData.
		reqParam.put("{id}", String.valueOf(amusementId));
		reqParam.put("{memberid}",
				String.valueOf(MyApplication.loginUser.getUserId()));

		final String url = URLUtils.getConnectUrl(reqParam,
				URLUtils.UrlType.FUNCTION_LOAD_AMUSEMENT_DETAIL);

		// getDiskCache receives the handler and tag, and the fallback callback issues a GET with
		// the same pair, so a cached or fresh reply both land in the HTTP_LOAD_DETAIL case.
		myApp.getDiskCache(
				url,
				AppUtils.getCacheTime(mContext),
				httpRequestHandler,
				HTTP_LOAD_DETAIL,
				new MyApplication.GetDiskCacheCallBack() {
					@Override
					public void httpRequest() {
						HttpRequestUtils.get(myApp.mDiskCache, url, null,
								httpRequestHandler, HTTP_LOAD_DETAIL, false);
					}
				});
	}

	private void subMitData() {
		// Replaces the loading dialog reference with a new submit dialog that the submit reply
		// dismisses.
		SubmitDialog = LoadingDialogUtills.createUploadGifDialog(mContext,
				"活动数据提交中...");
		SubmitDialog.show();
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		// 详细信息
		reqParam.put("content", newString);
		// 活动id
		reqParam.put("id", String.valueOf(amusementId));
		Map<String, String> connectParam = new HashMap<String, String>();
		String url = URLUtils.getConnectUrl(connectParam,
				URLUtils.UrlType.FUNCTION_ORDER_AMUSEMENTT_RESULT);
		HttpRequestUtils.post(null, url,
				StringUtils.getRequestParamstData(reqParam), httpRequestHandler,
				HTTP_SUBMIT_AMUSEMENHT, true);
	}

	private void setData() {
		// 拨打电话
		if (amusement.getUserinfo() == null
				|| TextUtils.isEmpty(amusement.getUserinfo().getTel())) {
			tv_call.setText("不详");
		} else {
			// The number is underlined and made tappable only when present; "不详" gets no click
			// listener.
			tv_call.setText(Html.fromHtml("<u>"
					+ amusement.getUserinfo().getTel() + "</u>"));
			tv_call.setOnClickListener(this);
		}
		// 活动标题
		if (!TextUtils.isEmpty(amusement.getTitle())) {
			tv_amusementtitle.setText(amusement.getTitle());
		}
		// 活动地址
		if (!TextUtils.isEmpty(amusement.getAddress())) {
			tv_address.setText(amusement.getAddress());
		}
		// 活动内容
		if (!TextUtils.isEmpty(amusement.getContent())) {
			tv_content.setText(amusement.getContent());
			// oldString changes only for non-empty content; if content is empty it stays "", which
			// checkData rejects anyway.
			oldString = amusement.getContent();
		}
		// 费用
		if (amusement.getFee() > 0.0F) {
			// Fee is a float joined to the text, e.g. 30 shows as "30.0/人"; zero or less shows
			// "免费".
			tv_fee.setText(amusement.getFee() + "/人");
		} else {
			tv_fee.setText("免费");
		}
		// 报名截止时间
		tv_applyendtime.setText(StringUtils.getNormalTimeString(amusement
				.getSignuptime() * 1000L));
		// 活动时间
		tv_time.setText(StringUtils.getNormalTimeNYR(amusement.getStarttime()
				* 1000L)
				+ "至\n"
				+ StringUtils.getNormalTimeNYR(amusement.getEndtime() * 1000L));

		// The loading dialog closes only after every view is filled.
		if (SubmitDialog != null && SubmitDialog.isShowing()) {
			SubmitDialog.dismiss();
		}
	}

}

/*
 * Shows one join application passed in the launching Intent and lets the viewer approve or reject
 * it. onCreate reads the Serializable "applydata" extra before initView binds the views and
 * setData fills them, so both depend on that field being set; without the extra the screen shows a
 * toast and closes. Approve and reject both go through submitApply, which shows a progress dialog
 * and posts the decision. The reply arrives on httpRequestHandler, which dismisses that dialog
 * and, on errcode "40000", returns a result code and finishes.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.imageview.CircleImageView;
import com.dalravik.windrun.view.photozoom.PhotoZoomActivity;

import java.util.HashMap;
import java.util.Map;

public class ShowApplyFormActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_back, img_menu;
	private TextView tv_content, tv_yes, tv_no, tv_title, tv_state, tv_name;
	private LinearLayout lly_extra_data, lly_hanlde;
	private ImageView iv_apply;
	private CircleImageView user_photo;
	/**
	 * Application on display; set once in onCreate, then changed by the reject dialog
	 * (auditmessage) before submitApply copies its fields into the request.
	 */
	private ApplyData applydata;
	/**
	 * Message "what" tag given to HttpRequestUtils.post and matched in httpRequestHandler to route
	 * the submit reply.
	 */
	private final int HTTP_SUBMIT_APPLY = 1;
	/**
	 * Created anew on each submit; the handler dismisses it when any reply comes back.
	 */
	private Dialog SubmitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null
				&& getIntent().getSerializableExtra("applydata") != null) {
			applydata = (ApplyData) getIntent().getSerializableExtra(
					"applydata");
			// The layout is inflated only when data exists, so initView and setData never run with
			// a null applydata.
			setContentView(R.layout.activity_show_apply_amusement);
			initView();
			setData();
		} else {
			Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setData() {
		String ImgUrl = "";
		// 用户头像
		if (!TextUtils.isEmpty(applydata.getHeadpic())) {
			ImgUrl = StringUtils.getTotalImageUrl(applydata.getHeadpic());
		} else {
			// With no head picture, a bundled drawable URI is used so ImageLoader always has a
			// source for the avatar.
			ImgUrl = "drawable://2130837600";
		}
		ImageLoader.getInstance().displayImage(ImgUrl, user_photo,
				ImageLoaderUtils.getDisplayImageOptions());
		// 申请信息
		if (!TextUtils.isEmpty(applydata.getMessage())) {
			tv_content.setText(applydata.getMessage());
		}
		if (!TextUtils.isEmpty(applydata.getPic())) {
			// 申请图片
			ImageLoader.getInstance().displayImage(
					StringUtils.getTotalImageUrl(applydata.getPic()), iv_apply,
					ImageLoaderUtils.getDisplayImageOptions());
			// The extra block holding the picture is shown only when the application carries one.
			lly_extra_data.setVisibility(View.VISIBLE);
		} else {
			lly_extra_data.setVisibility(View.GONE);
		}
		// 申请人昵称
		if (!TextUtils.isEmpty(applydata.getNickname())) {
			tv_name.setText(applydata.getNickname());
		} else {
			// Without a nickname, the numeric user id is shown instead, e.g. a user id of 57 gives
			// "用户ID：57".
			tv_name.setText("用户ID：" + applydata.getUserid());
		}
		// Only audit values 1, 2 and 4 set the label, colour and handle row; any other value
		// leaves them as the layout defines.
		switch (applydata.getAudit()) {
		case 1:// 待审核
			tv_state.setText("待审核");
			tv_state.setTextColor(getResources().getColor(R.color.app_blue));
			lly_hanlde.setVisibility(View.VISIBLE);
			break;

		case 2:// 通过
			tv_state.setText("通过");
			tv_state.setTextColor(getResources().getColor(R.color.green));
			lly_hanlde.setVisibility(View.VISIBLE);
			break;

		case 4:// 拒绝
			tv_state.setText("拒绝");
			tv_state.setTextColor(getResources().getColor(R.color.red));
			lly_hanlde.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("申请详情");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);
		lly_extra_data = (LinearLayout) findViewById(R.id.lly_extra_data);
		lly_hanlde = (LinearLayout) findViewById(R.id.lly_hanlde);
		iv_apply = (ImageView) findViewById(R.id.iv_apply);
		iv_apply.setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		tv_yes.setOnClickListener(this);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_no.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_name = (TextView) findViewById(R.id.tv_name);
		user_photo = (CircleImageView) findViewById(R.id.user_photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_apply:// 申请图片
			if (!TextUtils.isEmpty(applydata.getPic())) {
				Intent photoZoomIntent = new Intent(mContext,
						PhotoZoomActivity.class);
				// The viewer gets a one-element array holding the raw pic value, not the full URL
				// built by getTotalImageUrl.
				photoZoomIntent.putExtra("imageUrls",
						new String[] { applydata.getPic() });
				startActivity(photoZoomIntent);
			}
			break;
		case R.id.tv_yes:// 同意
			submitApply(2);
			break;
		case R.id.tv_no:// 拒绝
			// Reject first asks for a reason; non-empty text becomes auditmessage, while empty
			// input keeps any earlier message, then status 4 is submitted.
			LoadingDialogUtills.showInputDialog(mContext, "",
					new LoadingDialogUtills.ShowInputDialogCallBack() {
						@Override
						public void onClickOk(String data) {
							// 审核说明
							if (!TextUtils.isEmpty(data)) {
								applydata.setAuditmessage(data);
							}
							submitApply(4);
						}
					});
			break;
		case R.id.img_back:// 返回键
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 处理申请
	 * 
	 * @param status
	 *            1.未处理； 2.通过； 4.拒绝
	 */
	private void submitApply(int status) {
		SubmitDialog = LoadingDialogUtills.createUploadDialog(this, "提交中...");
		SubmitDialog.show();
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("reguserid", String.valueOf(applydata.getUserid()));
		reqParam.put("activeid", String.valueOf(applydata.getActiveid()));
		// A null auditmessage is sent as an empty string, so an approve with no prior reject sends
		// "".
		reqParam.put("auditmessage",
				applydata.getAuditmessage() != null ? applydata.getAuditmessage() : "");
		reqParam.put("audit", String.valueOf(status));
		// The URL is built from an empty map; every field of the decision travels in the POST
		// body.
		Map<String, String> connectParam = new HashMap<String, String>();
		String url = URLUtils.getConnectUrl(connectParam,
				URLUtils.UrlType.FUNCTION_HANDLE_APPLY);
		HttpRequestUtils.post(null, url,
				StringUtils.getRequestParamstData(reqParam), httpRequestHandler,
				HTTP_SUBMIT_APPLY, true);
	}

	Handler httpRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (SubmitDialog != null && SubmitDialog.isShowing()) {
				SubmitDialog.dismiss();
			}
			// The dialog is already dismissed above, so an empty reply just ends with no toast.
			if (msg == null || TextUtils.isEmpty(msg.obj.toString())) {
				return;
			}

			String state = FastjsonUtils
					.getJsonString(msg.obj.toString(), "errcode");

			switch (msg.what) {
			case HTTP_SUBMIT_APPLY:
				if (!TextUtils.isEmpty(state) && state.equals("40000")) {
					Toast.makeText(mContext, "申请处理成功", Toast.LENGTH_SHORT).show();
					// Success hands HandleApplyUserRequestCode back to the launching activity
					// before closing.
					setResult(UrlConstants.HandleApplyUserRequestCode);
					finish();
				} else {
					// Any other errcode, including an empty one, is shown in the toast and the
					// screen stays open so the user can retry.
					Toast.makeText(mContext, "处理失败，错误码：" + state,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

		};
	};

}

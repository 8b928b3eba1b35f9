/*
 * Loads the logged-in user's invite code and invite link from the server and lets the user share
 * them. onCreate requests them only when a user is logged in, and the reply handler stores both
 * values and shows the code only when errcode is "40000" and both are non-empty. Tapping share
 * needs both values, then fills a OnekeyShare with a title from the user's nickname, the code, a
 * logo image saved to a file and the link.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的邀请码
 * 
 */
public class InviteFriendActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private Dialog SubmitDialog;
	private Dialog loadingDialog;
	private TextView tv_code;
	private TextView tv_share;
	/** 请求邀请码和分享连接的标识 **/
	private final int HTTP_LOAD_INVITE = 1;
	private OnekeyShare oks;
	/**
	 * Both stay null until a matching reply arrives; onClick uses them to decide whether sharing
	 * can start.
	 */
	private String invitecode;
	private String inviteurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
		// With no user no request is made, so both values stay null and the share button only
		// shows a toast.
		if (MyApplication.loginUser != null) {
			initData();
		}
	}

	private void initView() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("邀请好友");
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_code.setOnClickListener(this);

		// A long press does the same as a tap on the code, and returning true consumes it so the
		// tap listener does not also fire.
		tv_code.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				LoadingDialogUtills.showCodeClick(mContext,tv_code.getText().toString());
				return true;
			}
		});
		tv_share.setOnClickListener(this);
	}

	private void initData() {
		SubmitDialog = LoadingDialogUtills.createUploadDialog(this, "邀请码生成中...");
		SubmitDialog.show();
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		RequestParams params = StringUtils.getRequestParamstData(reqParam);
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_LOAD_INVITE_CODE);
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_LOAD_INVITE, true);
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply closes the loading dialog, even one with an empty body.
			if (SubmitDialog != null && SubmitDialog.isShowing()) {
				SubmitDialog.dismiss();
			}
			String dto = msg.obj.toString();
			if (!TextUtils.isEmpty(dto)) {
				String errcode = FastjsonUtils.getJsonString(dto, "errcode");
				String data = FastjsonUtils.getJsonString(dto, "data");
				switch (msg.what) {
				case HTTP_LOAD_INVITE:
					if (!TextUtils.isEmpty(errcode) && errcode.equals("40000")) {
						String invite_url = FastjsonUtils.getJsonString(data,
								"inviteurl");
						String invite_code = FastjsonUtils.getJsonString(data,
								"invitecode");
						// Requiring both keeps invitecode and inviteurl set together, which the
						// share check in onClick relies on.
						if (!TextUtils.isEmpty(invite_url)
								&& !TextUtils.isEmpty(invite_code)) {
							invitecode = invite_code;
							inviteurl = invite_url;
							tv_code.setText(String.valueOf(invite_code));
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			LoadingDialogUtills.showCodeClick(mContext,tv_code.getText().toString());
			break;
		case R.id.tv_share:
			if (TextUtils.isEmpty(invitecode) || TextUtils.isEmpty(inviteurl)) {
				Toast.makeText(mContext, "邀请码加载失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				showShare();
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void showShare() {
		// ShareSDK is initialised and the share object built once per activity instance, then
		// reused on later taps.
		if (oks == null) {
			ShareSDK.initSDK(this);
			oks = new OnekeyShare();
		}
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Reads the nickname from the shared application user, the same object initData took the
		// login key from.
		String nickname = MyApplication.loginUser.getNickname();
		// 分享参数
		String title = nickname+"邀请你加入风跑！";
		String content = "邀请码: "+ invitecode+ "\n赶紧来瞧瞧吧";
		oks.setTitle(title);
		oks.setText(content);
		oks.setComment(content);
		oks.setSite(getString(R.string.app_name));
		// The drawable is written out through FileUtils.saveBitmap and its returned path is
		// passed, since setImagePath takes a file path rather than a resource id.
		Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.share_log);
		String path = FileUtils.saveBitmap(bitmap, "amusement_temp_logo");
		oks.setImagePath(path);
		// The same invite link is used as the title link, the site link and the content link.
		String url = inviteurl;
		oks.setTitleUrl(url);
		oks.setSiteUrl(url);
		oks.setUrl(url);
		// 启动分享GUI
		oks.show(mContext);
	}
}

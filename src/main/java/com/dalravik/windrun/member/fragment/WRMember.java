/*
 * Shows the member screen: the logged-in user's name, run-bean count and avatar, a set of entries
 * that open other screens, and a flow for replacing the avatar. onCreateView finds the widgets.
 * onActivityCreated then registers a broadcast receiver and fills the widgets from the global
 * login user, and that broadcast refreshes them later. Changing the avatar chains activity
 * results: a gallery pick or camera capture leads to a square crop, and the crop leads to a
 * multipart upload of a shared file. The server reply arrives on a Handler that stores and shows
 * the new picture. Tapping the header while logged out opens login instead, and its result may
 * lead to a one-time prompt to complete the profile.
 */
package com.dalravik.windrun.member.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AmusementManageActivity;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.member.activity.AppDetailActivity;
import com.dalravik.windrun.member.activity.InviteFriendActivity;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.member.activity.MyRunBeanActivity;
import com.dalravik.windrun.member.activity.PrizeListActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.member.activity.UserSettingActivity;
import com.dalravik.windrun.run.activity.record.ShowRecordListActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.ImageLoaderUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.imageview.CircleImageView;
import com.dalravik.windrun.view.popupwin.PopupWindows;
import com.dalravik.windrun.view.pulltozoom.PullToZoomScrollViewEx;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description :个人中心主界面
 */
public class WRMember extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, routed in onActivityResult, so they must stay
	 * distinct from each other and from UrlConstants.LoginRequestCode.
	 */
	private final int TAKE_PICTURE = 1;
	private final int CHOICE_IMAGE = 3;
	private final int CROP_PICTURE = 2;
	private final int CHANGE_READ_STATE = 4;
	/**
	 * Message what for the avatar upload, compared only in httpRequestHandler, so sharing the
	 * value 1 with the TAKE_PICTURE request code does not mix the two.
	 */
	private final int UPLOAD_REQUEST = 1;

	private PullToZoomScrollViewEx scroll_view;
	private TextView tv_messagenum, txt_user_name, tv_login_tip, txt_runbeannum;
	private RelativeLayout rly_invite, rly_exchange, rly_setting, rly_userdata,
			rly_show_chart, rly_myamusement, rly_record;
	private LinearLayout lly_runbean, layout_head;
	private ImageView img_setting;
	private CircleImageView user_photo;

	/**
	 * Upload progress dialog, created under CROP_PICTURE in onActivityResult and dismissed either
	 * by the upload's missing-file branch or by the response handler.
	 */
	private Dialog loadingDialog;

	// 全局变量
	private File file;

	/**
	 * Parts of scroll_view's layout, taken from it in initView; widget lookups below go through
	 * headView or contentView.
	 */
	private View headView;
	private View zoomView;
	private View contentView;
	private View view;

	/**
	 * Set in initReceiver and unregistered in onDestroy; it is still null if the fragment is
	 * destroyed before onActivityCreated runs, which onDestroy checks for.
	 */
	UserInfoUpdateReceiver updateReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onCreateView has already run by this point, so the widgets that setUserData writes to
		// exist.
		super.onActivityCreated(savedInstanceState);
		initReceiver();
		// initDate sets file to the path from FileUtils.getUserImageIco. The camera, the cropper
		// and the upload all read or write that one path, so no avatar step may run before this
		// call.
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the container does not apply the root's layout
		// parameters; the fragment system attaches the returned view.
		view = inflater.inflate(R.layout.layout_fragment_usermember, null);
		initView();
		return view;
	}

	/**
	 * Description 加载控件
	 */
	private void initView() {
		scroll_view = (PullToZoomScrollViewEx) view
				.findViewById(R.id.scroll_view);

		headView = scroll_view.getHeaderView();
		contentView = scroll_view.getRootView();
		zoomView = scroll_view.getZoomView();
		// Deferred with post because the zoom view has no measured size until its first layout
		// pass; read earlier, its width and height would be 0 and the header would get no size.
		zoomView.post(new Runnable() {

			@Override
			public void run() {
				scroll_view.setHeaderViewSize(
						scroll_view.getZoomView().getWidth(),
						scroll_view.getZoomView().getHeight());
			}
		});
		layout_head = (LinearLayout) headView.findViewById(R.id.layout_head);
		layout_head.setOnClickListener(this);
		user_photo = (CircleImageView) headView.findViewById(R.id.user_photo);
		tv_login_tip = (TextView) headView.findViewById(R.id.tv_login_tip);
		txt_user_name = (TextView) headView.findViewById(R.id.txt_user_name);
		img_setting = (ImageView) headView.findViewById(R.id.img_setting);
		img_setting.setOnClickListener(this);

		lly_runbean = (LinearLayout) contentView.findViewById(R.id.lly_runbean);
		lly_runbean.setOnClickListener(this);

		rly_exchange = (RelativeLayout) contentView
				.findViewById(R.id.rly_exchange);
		rly_exchange.setOnClickListener(this);
		txt_runbeannum = (TextView) contentView
				.findViewById(R.id.txt_runbeannum);

		rly_show_chart = (RelativeLayout) contentView
				.findViewById(R.id.rly_show_chart);
		rly_show_chart.setOnClickListener(this);

		rly_setting = (RelativeLayout) contentView
				.findViewById(R.id.rly_setting);
		rly_setting.setOnClickListener(this);

		rly_record = (RelativeLayout) contentView.findViewById(R.id.rly_record);
		rly_record.setOnClickListener(this);
		rly_myamusement = (RelativeLayout) contentView
				.findViewById(R.id.rly_myamusement);
		rly_myamusement.setOnClickListener(this);
		rly_invite = (RelativeLayout) contentView.findViewById(R.id.rly_invite);
		rly_invite.setOnClickListener(this);
		rly_userdata = (RelativeLayout) contentView
				.findViewById(R.id.rly_userdata);
		rly_userdata.setOnClickListener(this);
		tv_messagenum = (TextView) contentView.findViewById(R.id.tv_messagenum);

		if (!AppUtils.isOrderStateRead(mContext)) {

		}

	}

	/**
	 * Description 初始化userdata更新的receiver
	 */
	private void initReceiver() {
		// Listens only for the user-change action; it is registered on the host activity, so it
		// must also be unregistered there.
		updateReceiver = new UserInfoUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalravik.wendao.app.USER_CHANGE");
		getActivity().registerReceiver(updateReceiver, intentFilter);

	}

	/**
	 * Description 加载数据
	 */
	private void initDate() {
		// 加载用户全局变量
		file = FileUtils.getUserImageIco();
		setUserData();
	}

	/**
	 * Fills the header from MyApplication.loginUser on first load and again each time the receiver
	 * fires. With a user, the run-bean row and name are shown and the login hint is hidden;
	 * without one, the reverse.
	 */
	private void setUserData() {
		// 设置用户的信息
		String imageUrlString;
		if (MyApplication.loginUser != null) {

			txt_runbeannum.setText(String.valueOf(MyApplication.loginUser
					.getRunbeans()));
			// Shows the nickname, falling back to the username when the nickname is empty.
			if (!TextUtils.isEmpty(MyApplication.loginUser.getNickname())) {
				txt_user_name.setText(MyApplication.loginUser.getNickname());
			} else {
				txt_user_name.setText(MyApplication.loginUser.getUsername());
			}
			lly_runbean.setVisibility(View.VISIBLE);
			txt_user_name.setVisibility(View.VISIBLE);
			tv_login_tip.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(MyApplication.loginUser.getHeadpic())) {
				imageUrlString = StringUtils
						.getTotalImageUrl(MyApplication.loginUser.getHeadpic());
			} else if (!TextUtils.isEmpty(MyApplication.loginUser.getWxpic())) {
				imageUrlString = StringUtils.getTotalImageUrl(MyApplication.loginUser.getWxpic());
			} else {
				imageUrlString = "drawable://2130837600";
			}

			if (!TextUtils.isEmpty(MyApplication.loginUser.getNickname())) {
				txt_user_name.setText(MyApplication.loginUser.getNickname());
			}
		} else {
			// Logged out: the run-bean row and name are hidden, the login hint appears, and a
			// built-in drawable becomes the avatar.
			lly_runbean.setVisibility(View.GONE);
			tv_login_tip.setVisibility(View.VISIBLE);
			txt_user_name.setVisibility(View.GONE);
			imageUrlString = "drawable://2131624107";
		}
		// Every branch above assigns imageUrlString, so one display call covers them all.
		ImageLoader.getInstance().displayImage(imageUrlString, user_photo,
				ImageLoaderUtils.getHeadImgOptions());
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id. Most entries need a logged-in user and otherwise show a toast
		// and open LoginActivity. The prize list and app detail rows open with no check, and the
		// amusement row only shows the toast when logged out.
		switch (v.getId()) {
		case R.id.rly_exchange:
			Intent intent_prize = new Intent(mContext, PrizeListActivity.class);
			startActivity(intent_prize);
			break;
		case R.id.rly_invite:
			if (MyApplication.loginUser == null) {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent_invite = new Intent(mContext,
						InviteFriendActivity.class);
				startActivity(intent_invite);
			}
			break;
		case R.id.rly_record:
			if (MyApplication.loginUser != null) {
				// Runs before the record list opens; which files count as useless is decided
				// inside FileHelper.
				FileHelper.deleteAllUeslessFile();
				Intent intent_record = new Intent(mContext,
						ShowRecordListActivity.class);
				startActivity(intent_record);
			} else {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			}
			break;
		case R.id.rly_myamusement:
			if (MyApplication.loginUser == null) {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_myamusement = new Intent(mContext,
						AmusementManageActivity.class);
				startActivity(intent_myamusement);
			}

			break;
		case R.id.rly_userdata:
			if (MyApplication.loginUser == null) {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent_userdata = new Intent(mContext,
						UserDataActivity.class);
				startActivity(intent_userdata);
			}
			break;
		case R.id.rly_show_chart:
			Intent intent_appdetail = new Intent(mContext,
					AppDetailActivity.class);
			startActivity(intent_appdetail);
			break;
		case R.id.rly_setting:
			if (MyApplication.loginUser == null) {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent_setting = new Intent(mContext,
						UserSettingActivity.class);
				startActivity(intent_setting);
			}
			break;
		case R.id.layout_head:
			if (MyApplication.loginUser == null) {
				// Only this entry starts login for a result, so onActivityResult runs doFirstLogin
				// just after a login begun from the header.
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent, UrlConstants.LoginRequestCode);
			} else {
				// For a logged-in user the header offers a choice of avatar source instead.
				showPopupWindows();
			}
			break;
		case R.id.lly_runbean:
			if (MyApplication.loginUser == null) {
				Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
				Intent intent_login = new Intent(mContext, LoginActivity.class);
				startActivity(intent_login);

			} else {
				Intent intent_myporint = new Intent(mContext,
						MyRunBeanActivity.class);
				startActivity(intent_myporint);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Description 选择图片
	 */
	private void showPopupWindows() {
		// Only construction is needed here; the two callbacks start the gallery pick or the camera
		// capture, whose results come back through onActivityResult.
		@SuppressWarnings("unused")
		PopupWindows popupWindows = new PopupWindows(mContext, user_photo,
				new PopupWindows.PopOnClickListener() {

					@Override
					public void onClickMenuOfPhoto() {
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*");
						intentFromGallery
								.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery,
								CHOICE_IMAGE);
					}

					@Override
					public void onClickMenuOfCamera() {
						takePhoto();
					}

				});
	}

	/**
	 * Description 拍照
	 */
	private void takePhoto() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Tools.hasSdcard()) {
			// With external storage mounted, the camera writes the full image into file, and the
			// TAKE_PICTURE branch then crops it from that path.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file));
		}
		startActivityForResult(intentFromCapture, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result other than a cancel is processed, so RESULT_OK and any custom result code
		// are treated alike.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The camera result is read back from file, not from the returned intent.
				startPhotoZoom(Uri.fromFile(file));
				break;
			case CHOICE_IMAGE:
				startPhotoZoom(data.getData());
				break;
			case CROP_PICTURE:
				// The crop is done; the dialog stays up until the upload's response or its
				// missing-file branch closes it.
				loadingDialog = LoadingDialogUtills.createUploadDialog(
						mContext, "头上上传中");
				loadingDialog.show();
				upLoadUserImageIco();
				break;
			case UrlConstants.LoginRequestCode:
				doFirstLogin();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Description 执行首次登陆操作
	 */
	private void doFirstLogin() {
		// Shows the profile prompt at most once per user on this device. It requires a logged-in
		// user whose login type is not 1 and who has no phone number on record.
		if (MyApplication.loginUser != null) {
			//登录类型不为1时，要判断是否是第一次登陆
			if (MyApplication.loginUser.getLogintype() != 1) {
				//将手机号作为判断依据
				if (TextUtils.isEmpty(MyApplication.loginUser
						.getPhone())) {
					SharedPreferences defaultPreferences = mContext
							.getSharedPreferences(
									"com.dalravik.winrun.isfirstregister",
									Context.MODE_PRIVATE);
					// The flag is stored per user: a user id of 42 gives the key
					// "42isFirstRegister". A missing key reads as true, so the first qualifying
					// login shows the dialog.
					String keyName = MyApplication.loginUser.getUserId()
							+ "isFirstRegister";
					boolean isFirstStart = defaultPreferences.getBoolean(
							keyName, true);
					if (isFirstStart) {
						// The flag is cleared before the dialog appears, so the prompt never
						// repeats, even if the user closes it without choosing OK.
						AppUtils.changeBooleanPreferences(
								mContext,
								"com.dalravik.winrun.isfirstregister",
								keyName, false);
						LoadingDialogUtills
								.showConfirmDialog(
										mContext,
										"首次登陆，完善资料将能体验更多功能哦，立刻前往？",
										new LoadingDialogUtills.ShowDialogCallBack() {

											@Override
											public void onClickOk() {
												Intent start_checkPhone = new Intent(
														mContext,
														UserDataActivity.class);
												startActivity(start_checkPhone);
											}
										});
					}

				}
			}
		}
	}

	/**
	 * Description 上传用户头像
	 */
	private void upLoadUserImageIco() {
		// The upload needs the cropped image at the shared path. If the file is absent, only the
		// dialog is closed and nothing is sent. It reads loginUser without a check, since this
		// step is reached through the header menu offered only to a logged-in user.
		if (file.exists()) {
			Map<String, String> reqParam = new HashMap<String, String>();
			reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
			// filesize is the file's length in bytes, written as a decimal string.
			reqParam.put("filesize", String.valueOf(file.length()));
			RequestParams params = StringUtils.getRequestParamstData(reqParam);

			// The image travels as the multipart field Filedata, next to the parameters built from
			// reqParam.
			params.addBodyParameter("Filedata", file);

			Map<String, String> params_url = new HashMap<String, String>();
			// With an empty parameter map, the URL depends only on the member-update-icon type.
			String url = URLUtils
					.getConnectUrl(params_url,
							URLUtils.UrlType.FUNCTION_MEMBER_UPDATE_ICO);
			// The reply is posted to httpRequestHandler with what set to UPLOAD_REQUEST.
			HttpRequestUtils.post(null, url, params, httpRequestHandler,
					UPLOAD_REQUEST, true);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Description 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a 1:1 region scaled to 320 by 320 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Asks for the bitmap in the result extras. When storage is mounted, EXTRA_OUTPUT also
		// writes the crop to file, and the upload reads it from there.
		intent.putExtra("return-data", true);

		// 调用公共类
		if (Tools.hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}

		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Description 将裁剪结果显示到头像
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Reads the bitmap stored under "data" in the result extras and shows it in the avatar
		// view; with no extras nothing changes.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			user_photo.setImageDrawable(drawable);

		}
	}

	public static class Tools {
		/**
		 * 判断SDCard是否可用
		 */
		public static boolean hasSdcard() {
			// Only the fully mounted state counts, so storage mounted read-only returns false.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Description http的请求处理方式
	 */
	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, whatever the response holds.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// msg.obj is treated as a JSON string, and both errcode and data are pulled out of it
			// as strings.
			String dto = msg.obj.toString();
			String state = FastjsonUtils.getJsonString(dto, "errcode");
			String dataString = FastjsonUtils.getJsonString(dto, "data");
			switch (msg.what) {
			case UPLOAD_REQUEST:
				if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(dataString)) {
					// Only errcode 40000 is handled; any other code, or an empty errcode or data,
					// ends here with no message once the dialog has closed.
					if (state.equals("40000")) {
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT)
								.show();
						String newHeadUrl = FastjsonUtils.getJsonString(
								dataString, "headpic");
						if (!TextUtils.isEmpty(newHeadUrl)) {
							// Stores the new path on the global user, persists it through
							// AppUtils.SaveOrClearInstanceState, and displays it from its full
							// URL.
							MyApplication.loginUser.setHeadpic(newHeadUrl);

							// 保存数据
							AppUtils.SaveOrClearInstanceState(mContext, 0);
							ImageLoader.getInstance().displayImage(StringUtils.getTotalImageUrl(newHeadUrl),
									user_photo,
									ImageLoaderUtils.getHeadImgOptions());
						}
					}

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * class UserInfoUpdateReceiver
	 * 
	 * @description 更新个人信息的receiver
	 */
	class UserInfoUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the global user into the header whenever the user-change broadcast arrives.
			if (intent.getAction().equals("com.dalravik.wendao.app.USER_CHANGE")) {
				setUserData();
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			// Unregistered from the activity it was registered on in initReceiver.
			getActivity().unregisterReceiver(updateReceiver);
		}
	}
}

/*
 * Lets a user check in to an activity by shaking the phone. An accelerometer listener waits for a
 * burst of strong shakes to settle, then onShake vibrates, optionally plays a sound and starts a
 * scale animation. When the animation ends, the last accepted location fix is compared with the
 * activity's coordinates, and only a user in range gets the sign-in POST. The location callback
 * stores coordinates in MyApplication and sets isLocationFinish. The loadFinish flag lets only one
 * shake run this chain at a time, and each failure path and every HTTP reply turn it back on.
 */
package com.dalravik.windrun.amusement.activity.shakesingn;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.LocationHelper;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShakeSingnActivity extends BaseActivity implements
		AMapLocationListener {

	/**
	 * Set in onCreate. Registration in onResume and removal in onPause mean the accelerometer is
	 * read only while this screen is in front.
	 */
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
	private ShakeListener shakeListener;
	private ImageView img_shake_ico;
	private ImageView img_sound;
	private ImageView imgView_back;
	/**
	 * Decides whether playMedia runs on a shake. It is loaded from and saved to the "soundon"
	 * shared preference, which defaults to true.
	 */
	private boolean soundon = true;
	private Amusement amusement;
	/**
	 * Becomes true after the first fix with error code 0 and accuracy under 100 m, and nothing
	 * here sets it back to false. Until then the animation end only shows a "locating" toast.
	 */
	private boolean isLocationFinish = false;
	private Dialog submitDialog;// 上传加载对话框
	/**
	 * Gate for the shake-to-sign flow: true means a new shake may start it. onShake sets it false,
	 * and it returns to true when there is no fix yet, when the user is out of range, or when the
	 * HTTP handler gets any message.
	 */
	private boolean loadFinish = true;

	private LocationHelper locationHelper = null;

	/**
	 * Request code passed to HttpRequestUtils.post and matched in httpRequestHandler's switch to
	 * recognise the sign-in reply.
	 */
	private final int HTTP_SINGN = 1;
	/**
	 * Maximum straight-line distance, in meters, between the user and the activity for sign-in.
	 * The comparison is inclusive, so 1050 m passes and 1051 m fails.
	 */
	private int distance = 1050;

	private Dialog SubmitDialog;// 上传加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.amusement_shake);

		// The screen needs the serialized "amusement" extra. Location is first requested here and
		// requested again in each onResume.
		if (this.getIntent() != null
				&& getIntent().getSerializableExtra("amusement") != null) {
			this.amusement = (Amusement) this.getIntent().getSerializableExtra(
					"amusement");
			locationHelper = new LocationHelper(this.mContext);
			locationHelper.getLocation(this); // 获取定位的经纬度

			// 初始化SensorManager传感器管理器
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);

			shakeListener = new ShakeListener();
			initView();
		} else {
			Toast.makeText(this.mContext, "活动加载失败", Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}
	

	/** methods 的注释： 【重写】】 重新注册 **/
	@Override
	protected void onResume() {
		super.onResume();
		// 注册listener，第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		sensorManager.registerListener(shakeListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// locationHelper stays null only when onCreate closed the screen early. Requesting again
		// here refreshes the fix after the user returns to the screen.
		if (locationHelper != null)
			locationHelper.getLocation(this);
	}

	/** methods 的注释： 【重写】】在页面被停止的时候，停止定位服务 **/
	@Override
	protected void onStop() {
		super.onStop();
		if (locationHelper != null)
			locationHelper.stopLcation();
	}

	/** methods 的注释： 【重写】】摧毁高德定位 **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any reply messages still queued, so handleMessage does not run for them after the
		// activity is destroyed.
		if (httpRequestHandler != null) {
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
		if (locationHelper != null)
			locationHelper.destroyLcation();

	}

	/** methods 的注释： 【声音button 的状态 **/
	private void initSoundBtState() {
		// Restores the saved sound choice. Image level 0 means sound on and level 1 means off, the
		// same levels the click listener toggles.
		SharedPreferences soundState = this.getSharedPreferences(
				"com.dalravik.windrun.shake_on", Context.MODE_PRIVATE);
		soundon = soundState.getBoolean("soundon", true);
		if (soundon) {
			img_sound.setImageLevel(0);
		} else {
			img_sound.setImageLevel(1);
		}
	}

	/******************************************************************************************
	 ********************************** class 摇一摇监听 *******************************************
	 * ***************************************************************************************
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 取消listener监听
		sensorManager.unregisterListener(shakeListener);
	}

	/** methods 的注释： 【摇一摇监听listener】 **/
	private class ShakeListener implements SensorEventListener {
		/**
		 * count is the number of above-threshold readings in the current burst. lastCount is the
		 * value the previous delayed check recorded.
		 */
		int lastCount = 0, count;
		Handler handler = new Handler();

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			// 判断如果手机不是摇晃静止的状态，摇晃的时候三个轴的数据一直会变化，判断是否是摇动，
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A reading counts as a shake when any axis exceeds 12 m/s². Gravity alone is
				// about 9.8, so a phone lying still does not trigger it.
				if ((Math.abs(values[0]) > 12 || Math.abs(values[1]) > 12 || Math
						.abs(values[2]) > 12)) {
					count++;
					// Each strong reading posts a check to run 700 ms later. A check that finds
					// count changed since the last check only records it. The first check that
					// finds count unchanged fires onShake, clears the remaining checks and resets
					// count. Example: readings at 0, 100 and 200 ms schedule checks at 700, 800
					// and 900 ms. At 700 ms count is 3 and lastCount is 0, so lastCount becomes 3.
					// At 800 ms they match, onShake(3) runs and the 900 ms check is removed.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 延时判断，如果在规定时间内一直晃动，则不开启线程加载数据。否则两个count一样，则开始执行。
							if (lastCount != count) {
								lastCount = count;
							} else {
								onShake(count);
								handler.removeCallbacksAndMessages(null);
								count = 0;
							}

						}
					}, 700);
				}
			}
		}
	}

	/******************************************************************************************
	 ************************************************************************************
	 * ****** 摇一摇，加载数据*************************************
	 * ***************************************************************
	 */
	/** methods 的注释： 【view_Init 初始化数据】 **/
	private void initView() {
		img_shake_ico = (ImageView) this.findViewById(R.id.img_shake_ico);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		imgView_back = (ImageView) this.findViewById(R.id.imgView_back);
		// Called after img_sound is bound, because it sets that view's image level.
		initSoundBtState();

		imgView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShakeSingnActivity.this.finish();
			}
		});
		img_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The drawable level is the source of truth for the toggle. The new state is then
				// written with commit, which saves it synchronously.
				if (img_sound.getDrawable().getLevel() == 0) {
					img_sound.getDrawable().setLevel(1);
					soundon = false;
				} else {
					img_sound.getDrawable().setLevel(0);
					soundon = true;
				}
				SharedPreferences soundState = getSharedPreferences(
						"com.dalravik.windrun.shake_on", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = soundState.edit();
				edit.putBoolean("soundon", soundon);
				edit.commit();
			}
		});
	}

	public void onShake(int count) {
		// A shake while a previous sign-in attempt is still running is ignored.
		if (loadFinish) {
			loadFinish = false;
			vibrator.vibrate(200);
			if (soundon)
				playMedia();
			startAnim();// 开始 摇一摇手掌动画
		}
	}

	/** methods 的注释： 【playMedia 声音】 **/
	private void playMedia() {
		try {
			// A new MediaPlayer is built from the raw resource URI for every shake and released in
			// its completion listener. An IOException is swallowed, so playMedia returns normally
			// and startAnim still runs in onShake.
			MediaPlayer mSystemMediaPlayer = new MediaPlayer();
			Uri uri = Uri.parse("android.resource://"
					+ mContext.getPackageName() + "/" + R.raw.service_hint);
			mSystemMediaPlayer.setDataSource(mContext, uri);
			mSystemMediaPlayer.prepare();
			mSystemMediaPlayer.start();
			mSystemMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
		} catch (IOException e) {

		}
	}

	/** methods 的注释： 【Anim 放大】 **/
	public void startAnim() {
		// The 1000 ms scale animation delays the distance check. Sign-in starts only in
		// onAnimationEnd, about one second after the shake.
		Animation animation = AppUtils.scaleBigAnim(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With no accepted fix yet, the gate is reopened so the user can shake again
				// later.
				if (isLocationFinish) {
					checkDistanceAndSingn();
				} else {
					Toast.makeText(mContext, "定位中，请稍后再试", Toast.LENGTH_SHORT).show();
					loadFinish=true;
				}
			}
		});
		img_shake_ico.startAnimation(animation);
	}

	/******************************************************************************************
	 ****************************************** 定位监听 **********************************************
	 * **********************************************************************************/
	/** methods 的注释：【高德 定位 获取经纬度】 **/
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes with an error code or accuracy of 100 m or worse are ignored, leaving earlier
		// coordinates in place. MyApplication.lat and lon are shared fields that the list adapter
		// also reads.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0
				&& aMapLocation.getAccuracy() < 100f) {
			MyApplication.lat = aMapLocation.getLatitude();
			MyApplication.lon = aMapLocation.getLongitude();
			isLocationFinish = true;
		}
	}

	/******************************************** 检测距离和签到 ****************************************************/

	/** methods 的注释： 【这里计算2点 之间的距离完全用得的是自动的方法，无需利用 ARc 公式计算 】 **/
	private void checkDistanceAndSingn() {
		// calculateLineDistance returns meters as a float, and the cast truncates, so 1050.9
		// becomes 1050 and passes the check.
		int disntanceofMypozition = (int) AMapUtils
				.calculateLineDistance(new LatLng(MyApplication.lat,
						MyApplication.lon),
						new LatLng(amusement.getLatitude(), amusement
								.getLongitude()));
		if (disntanceofMypozition <= distance) {
			HttpSingn();
		} else {
			Toast.makeText(this.mContext, "您未在活动签到范围内，请靠近活动地点，然后重新尝试",
					Toast.LENGTH_SHORT).show();
			loadFinish=true;
		}
	}

	/******************************************** 请求网络签到 ****************************************************/
	private void HttpSingn() {
		// The dialog stays up until httpRequestHandler dismisses it on the reply.
		SubmitDialog = LoadingDialogUtills.createUploadDialog(this,
				"签到中...");
		SubmitDialog.show();

		// The form body carries the logged-in user's loginkey and the activity id.
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("activeid", String.valueOf(amusement.getId()));

		// An empty parameter map is passed, so the URL is chosen by the url type alone.
		Map<String, Object> uriParams = new HashMap<String, Object>();
		// 设置请求servlet路径
		String url = URLUtils.getConnectUrl(uriParams,
				URLUtils.UrlType.FUNCION_AMUSEMENT_SIGNG);
		RequestParams reqParams = StringUtils.getRequestParamstData(reqParam);
		// 设置请求
		HttpRequestUtils.post(null, url, reqParams, httpRequestHandler,
				HTTP_SINGN, true);
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply reopens the gate and closes the dialog before its content is checked, so
			// a failed request still lets the user shake again.
			loadFinish = true;
			if (SubmitDialog != null && SubmitDialog.isShowing()) {
				SubmitDialog.dismiss();
			}
			if (msg == null || TextUtils.isEmpty(msg.obj.toString())) {
				Toast.makeText(mContext, "服务器故障", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only errcode "40000" counts as success. It sets the SingnAmusement result and closes
			// the screen, while other codes leave the screen open without a message.
			String state = FastjsonUtils.getJsonString(msg.obj.toString(),
					"errcode");
			switch (msg.what) {
			case HTTP_SINGN:
				if (!TextUtils.isEmpty(state) && state.equals("40000")) {
					Toast.makeText(mContext, "恭喜，签到成功", Toast.LENGTH_SHORT).show();
					setResult(UrlConstants.SingnAmusement);
					finish();
				}
				break;
			default:
				break;
			}

		}
	};
}

/*
 * Shows the logged-in user's total distance, total time and account count from
 * MyApplication.loginUser, and opens the record list, target picker, running screen and offline
 * map from its controls. The root view is inflated once and kept across onCreateView calls.
 * onActivityCreated fills in the totals and registers a receiver. That receiver refreshes the
 * totals on a user-change broadcast and starts uploads of unfinished files on a run-file broadcast
 * or when connectivity returns. The target and sport type chosen here are held in fields and
 * passed to RunningActivity as extras.
 */
package com.dalravik.windrun.run.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.run.activity.ChoiceTagDistanceActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.run.activity.offlinemap.OffLineMapUtils;
import com.dalravik.windrun.run.activity.offlinemap.OfflineMapActivity;
import com.dalravik.windrun.run.activity.record.ShowRecordListActivity;
import com.dalravik.windrun.utils.AdvertisementHelper;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.GPSHelperUtils;
import com.dalravik.windrun.utils.NetworkInfoUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.textview.shimmer.ShimmerTextView;
import com.dalravik.windrun.view.topsnackbar.TSnackbar;

import java.text.DecimalFormat;

public class RunTabFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ShimmerTextView tv_distance;
	private TextView tv_tagdistance;
	private TextView tv_counts;
	private TextView tv_time;
	private TextView tv_record;
	private ImageView iv_runbg_out;

	private TSnackbar snackbar;

	private AlertDialog noticeDialogForType;
	/**
	 * Index into types, 0 being the first entry; it is sent to RunningActivity as the "type"
	 * extra.
	 */
	private int choiceTypeId = 0;
	private String[] types = { "跑步", "走路", "骑行" };

	/**
	 * tagValue is 0 when no target is set; onActivityResult reads it as km when tagType is 1 and
	 * as seconds when tagType is 2. tagType is a float field, so it is sent as a float extra even
	 * though it arrives as an int.
	 */
	private float tagValue = 0.0f;
	private float tagType = 0.0f;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the distance total first calls FileHelper.deleteAllUeslessFile, then opens the
		// record list; a user who is not logged in is sent to the login screen instead.
		case R.id.tv_distance:
			// 打开历史记录界面
			if (MyApplication.loginUser != null) {
				FileHelper.deleteAllUeslessFile();
				Intent intent_record = new Intent(mContext,
						ShowRecordListActivity.class);
				startActivity(intent_record);
			} else {
				Toast.makeText(mContext, "为了方便记录您的运动数据，请先登陆", Toast.LENGTH_SHORT)
						.show();
				// 进入登陆页面
				Intent it = new Intent(mContext, LoginActivity.class);
				startActivity(it);

			}
			break;
		case R.id.tv_tagdistance:

			// 打开标签设定界面
			Intent intent_choicetag = new Intent(mContext,
					ChoiceTagDistanceActivity.class);
			startActivityForResult(intent_choicetag, UrlConstants.ChoiceTag);
			break;
		case R.id.iv_runbg_out:

			// GPS must be on before anything else happens. A missing network only shows a toast,
			// and the run still starts.
			if (!GPSHelperUtils.isOPen(mContext)) {
				GPSHelperUtils.showGPSDialog(mContext);
			} else {
				if (new NetworkInfoUtils(mContext).getNetType() == -1) {
					Toast.makeText(mContext, "请检查网络链接状态", Toast.LENGTH_SHORT)
							.show();
				}
				// 打开跑步界面（分模式）
				if (MyApplication.loginUser != null) {
					
					
					Intent it = new Intent(mContext, RunningActivity.class);
					// Target extras are added only when a target is set, so RunningActivity sees
					// no TagValue for a run without a target.
					if (tagValue != 0) {
						it.putExtra("TagValue", tagValue);
						it.putExtra("TagType", tagType);
					}
					it.putExtra("type", choiceTypeId);
					startActivity(it);
				} else {
					Toast.makeText(mContext, "为了方便记录您的运动数据，请先登陆",
							Toast.LENGTH_SHORT).show();
					// 进入登陆页面
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivity(it);

				}

			}
			break;
		case R.id.img_back:
			showTypeDialog();
			break;
		case R.id.img_menu:
			Intent offlineMap_Intent = new Intent(mContext,
					OfflineMapActivity.class);
			startActivity(offlineMap_Intent);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls reuse the kept view and detach it from its old parent first, since adding a
		// view that still has a parent throws IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_fragment_tab_run, null);
			initView();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {

		tv_distance = (ShimmerTextView) view.findViewById(R.id.tv_distance);
		tv_distance.setOnClickListener(this);
		tv_tagdistance = (TextView) view.findViewById(R.id.tv_tagdistance);
		tv_tagdistance.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_counts = (TextView) view.findViewById(R.id.tv_counts);
		tv_counts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		iv_runbg_out = (ImageView) view.findViewById(R.id.iv_runbg_out);
		iv_runbg_out.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRunData();
		// The null check registers the receiver only once per fragment instance, matching the
		// single unregister in onDestroy.
		if (updateReceiver == null) initReceiver();
	}

	/**
	 * The dialog is rebuilt on each call with the current type preselected. Picking an item stores
	 * it and closes the dialog at once, with no confirm button.
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择运动类型");
		builder.setCancelable(true);
		builder.setSingleChoiceItems(types, choiceTypeId,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						choiceTypeId = which;
						noticeDialogForType.dismiss();
					}
				});
		noticeDialogForType = builder.create();
		noticeDialogForType.show();
	}

	// 刷新数据
	public void setRunData() {
		if (MyApplication.loginUser != null) {
			tv_distance.setAnimation(AppUtils.ShowRunDataAnimation(1000, 0));
			// The total distance is formatted to two decimals, e.g. 12.3456 becomes "12.35".
			DecimalFormat df = new DecimalFormat("0.00");
			String journey = df.format(MyApplication.loginUser.getAlljourney());
			tv_distance.setText(journey);
			tv_time.setAnimation(AppUtils.ShowRunDataAnimation(1000, 400));
			tv_time.setText(StringUtils.getHMSTime(MyApplication.loginUser
					.getAlltimer()));
			tv_counts.setAnimation(AppUtils.ShowRunDataAnimation(1000, 800));
			tv_counts.setText(String.valueOf(MyApplication.loginUser
					.getAccount()));
		} else {
			// Without a logged-in user, placeholders replace the totals.
			tv_distance.setAnimation(AppUtils.ShowRunDataAnimation(1000, 0));
			tv_distance.setText("X");
			tv_time.setAnimation(AppUtils.ShowRunDataAnimation(1000, 400));
			tv_time.setText("-");
			tv_counts.setAnimation(AppUtils.ShowRunDataAnimation(1000, 800));
			tv_counts.setText("-");

		}
	}

	private void initReceiver() {
		// 注册广播接受器
		updateReceiver = new UserInfoUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalravik.wendao.app.USER_CHANGE");
		intentFilter.addAction("com.dalravik.wendao.app.UPDATA_RUNFILE");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver is registered on the host activity, so getActivity() must be non-null here
		// and again in onDestroy.
		getActivity().registerReceiver(updateReceiver, intentFilter);
	}

	class UserInfoUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalravik.wendao.app.USER_CHANGE")) {
				setRunData();
			} else if (intent.getAction().equals("com.dalravik.wendao.app.UPDATA_RUNFILE")) {
				// Uploads start only once MyApplication.loginFinshed is set.
				if (MyApplication.loginFinshed) {
					// 上传未完成的文件
					RunningHelper.upLoadUnFinishLoadFile2(mContext);
				}
			} else if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				// A net type of -1 means no connection, and only a toast is shown. Once a
				// connection exists, the ad check runs immediately. The upload and the city-map
				// check follow 3000 ms later through a Handler created in onReceive.
				if (new NetworkInfoUtils(mContext).getNetType() == -1) {
					showShortToast("请检查网络状态");
				} else {
					LogUtils.d("监测AD");
					// 检测广告情况
					AdvertisementHelper.checkShouldOpenAdService(mContext);
					// 3 秒后
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 上传未完成的文件
							RunningHelper.upLoadUnFinishLoadFile2(mContext);
							// 检查自己定位的地址是否有地图
							OffLineMapUtils.checkAndLoadMyCityMap(mContext);
						}
					}, 3000);

				}
			}
		}
	}

	UserInfoUpdateReceiver updateReceiver;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is taken only when both codes equal ChoiceTag and data is present; otherwise
		// the previous target stays.
		if(requestCode==UrlConstants.ChoiceTag&&resultCode==UrlConstants.ChoiceTag&&data!=null){
			tagValue=data.getFloatExtra("TagValue", 0.0f);
			tagType=data.getIntExtra("TagType", 0);
			// Type 1 shows km, e.g. 5.0 gives "目标:5.0km". Type 2 casts the seconds to int for
			// getHMSDate. Anything else resets the label to "设置目标".
			if(tagValue>0&&tagType==1){
				tv_tagdistance.setText("目标:"+tagValue+"km");
			}else if(tagValue>0&&tagType==2){
				tv_tagdistance.setText("目标:"+StringUtils.getHMSDate((int)tagValue));
			}else{
				tv_tagdistance.setText("设置目标");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// updateReceiver is null if onActivityCreated never ran, so nothing is unregistered in
		// that case.
		if (updateReceiver != null)
			getActivity().unregisterReceiver(updateReceiver);
	}
}

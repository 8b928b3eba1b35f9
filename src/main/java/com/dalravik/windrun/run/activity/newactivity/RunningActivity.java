/*
 * Records one running session on a map and keeps its progress in a RunDataRecord. A new run shows
 * a 3-2-1-Go countdown. A restored run rebuilds its track from the stored file instead. After
 * that, each AMap location fix is checked, filtered, appended to the record's track file with a
 * point type, drawn as a polyline and added to the run distance. A one-second handler timer
 * accumulates run time, redraws the figures, saves the record and checks the run target. Until the
 * first usable GPS fix arrives, a step counter estimates distance instead. The pause, resume and
 * finish buttons move the record between states 2, 3 and 4 and write the matching track points.
 * The record must be loaded before the views and target are set up, because both read it.
 */
package com.dalravik.windrun.run.activity.newactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.DataPoint;
import com.dalravik.windrun.bean.MyLatLng;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.component.service.RunningService;
import com.dalravik.windrun.run.activity.record.ShowRecordActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.MapHelper;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.mycountstep.StepDcretor;
import com.dalravik.windrun.utils.mycountstep.StepHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's own location source: AMap hands its listener to activate(), and each fix from
 * the location client is forwarded to it only after checks.
 */
public class RunningActivity extends BaseActivity implements
		AMapLocationListener, LocationSource, View.OnClickListener, SensorEventListener ,StepDcretor.OnSensorChangeListener{
	private RelativeLayout rly_delay;
	private TextView tv_delay;
	/**
	 * Location fixes are ignored until this is true; it is set by the "Go!" countdown tick or at
	 * once when a run is restored.
	 */
	boolean isDelayFinshed = false;
	/**
	 * Counts 3, 2, 1, then 0 for "Go!" and then -1, which hides the countdown overlay on the next
	 * tick.
	 */
	private int delayhTime = 3;
	private MapView mapView;
	private AMap aMap;
	/**
	 * The last accepted track point. Type 3 marks it as a pause point, which the next usable fix
	 * turns into the start of a new segment.
	 */
	private MyLatLng lastPosition;
	private MyLatLng newPosition;
	private AlertDialog noticeDialog;
	private Dialog loadingDialog;
	/**
	 * Wall-clock time of the previous timer tick; mTime accumulates run time in milliseconds from
	 * these differences.
	 */
	private long mStart;
	private MHandler mHandler;
	private long mTime;
	private RunDataRecord record;
	private boolean isRunStop = false;
	private LocationSource.OnLocationChangedListener onLocationChangedListener;
	private AMapLocationClient aMapLocationClient;
	/**
	 * Null means no segment is drawn yet, so makeRuningPolyline starts a new Polyline. Resetting
	 * it after a pause keeps the line from bridging the gap.
	 */
	private PolylineOptions po = null;
	private Polyline pl = null;
	/*
	 * 坐标集合
	 */
	List<DataPoint> dps = null;
	/**
	 * Points of the current segment only; the whole list is pushed into pl with setPoints on each
	 * update.
	 */
	List<LatLng> linePorints = new ArrayList<LatLng>();
	// 地图数据绘制 开始结束 runService 都初始化完毕
	private boolean isInitRunningFinished = false;
	/*
	 * 用于控制第一次加载地图时moveCamera的调用
	 */
	private boolean isfirstMoveCamenFinished =false;
	//放在中间两个界面的
	private LinearLayout lly_control_one;
	private LinearLayout lly_control_two;
	private TextView tv_stop;
	private TextView tv_finish;
	private TextView tv_recover;
	//底部定位信息显示
	private ImageView iv_gps;
	private LinearLayout lly_showLowGps;
	private LinearLayout lly_showGps;
	private LinearLayout lly_locationFaild;
	private TextView tv_info;
	//定位失败的时候返回按钮
	private TextView tv_back;
	/*
	 * 显示速度，距离，时间
	 */
	private TextView tv_speed;
	private TextView tv_distance;
	private TextView counter;
	/*
	 * 步数的获取
	 */
	private StepHelper stepHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the volume keys adjust the music stream that the voice prompts are played on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.locationmodesource_activity);
		LogUtils.d("TTT跑步界面onCreate");
		
		/*
		 * 检测到用户系统识别到跑步进入后台的时候，要请求后台持续运行权限
		 */
		if (savedInstanceState!=null&&savedInstanceState.getBoolean("isRecover")==true) {
			com.lidroid.xutils.util.LogUtils.d("TTT走了onSaveInstanceState");
			if (noticeDialog==null) {
				noticeDialog = LoadingDialogUtills.showTips(
						mContext,
						"检测到风跑被禁止后台运行，为实时记录运动数据，请设置允许(保护)风跑后台运行",
						null);
				noticeDialog.show();
			} else {
				noticeDialog.show();
			}
		}
		// Loaded before initView and setRunTarget, which both read the record's state and target.
		record=RunningHelper.checkNewRecordOrRecover2(mContext);
		
		initView();
		setRunTarget();
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the same bundle so it can restore its own state.
		mapView.onCreate(savedInstanceState);
		aMap = MapHelper.initAmap(mapView, mContext, this);
		aMapLocationClient = MapHelper.initAMapLocationClient(this, mContext);
		MapHelper.openRunService(mContext);
		MapHelper.checkAndForceopenGPS(mContext);
		//判断是新建还是恢复
		if (record.getCurrentState()==0) {
			initStarRunStuff();
			LogUtils.d("新建");
		} else {
			recoverRunStuff();
			LogUtils.d("恢复");
		}
		// Set last, so location processing waits until the record, track and timer are prepared.
		isInitRunningFinished = true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//用isRecover来判断是否恢复销毁的了activity
		outState.putBoolean("isRecover", true);
		// Read back in onCreate to detect the recreation.
		mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}
	private void setRunTarget() {
		// Both extras must be non-zero. The target is taken only when the record has none yet, so
		// a restored target is kept.
		if (getIntent().getFloatExtra("TagValue", 0)!=0&&getIntent().getFloatExtra("TagType", 0)!=0) {
			//恢复状态，并恢复targetname
			if (record.getTargetValue()==0) {
				record.setTargetState((int)getIntent().getFloatExtra("TagType", 0));
				record.setTargetValue(getIntent().getFloatExtra("TagValue", 0));
			}
		}
	}
	/**
	 * For a paused record (state 3) the stored run time is kept. Otherwise, the wall time since
	 * the record was last saved is added. For example, a run time of 600000 ms saved 5000 ms ago
	 * restores to 605000 ms.
	 */
	private void recoverRunStuff() {
		String filename = record.getFileName();
		if (!TextUtils.isEmpty(filename)) {
			dps = FileHelper.readFile(filename);
			if (dps !=null&&dps.size()>0) {
				recoverMarkAndPolyline();
			}
			isRunStop = record.getCurrentState()==3 ? true:false;
			if (isRunStop) {
				mTime=record.getRunTime();
			} else {
				mTime=record.getRunTime()+System.currentTimeMillis()-record.getWhenRecordRunTime();
			}
		}//恢复里程
		record.setRunDistance(record.getRunDistance());
		tv_stop.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		tv_recover.setOnClickListener(this);
		// Runs even when paused: the first tick refreshes the display once, and then the handler
		// stops the timer because isRunStop is set.
		startTimer();
		// Restored runs skip the countdown, so fixes are accepted immediately.
		isDelayFinshed = true;
		//设置层级
		if (isRunStop) {
			lly_control_one.setVisibility(View.GONE);
			lly_control_two.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 恢复Marker和轨迹
	 */
	public void  recoverMarkAndPolyline() {
		// The caller guarantees dps is non-empty. The first stored point gets the start marker.
		newPosition = new MyLatLng(new LatLng(dps.get(0).getLat(), dps.get(0).getLon()));
		newPosition.setTime(dps.get(0).getTime());
		newPosition.setType(dps.get(0).getPointType());
		MapHelper.makeMarke(1, aMap, newPosition.getLatlng(),mContext);
		lastPosition = newPosition;
		//画线
		po = new PolylineOptions();
		po.width(20);
		po.useGradient(true);
		po.color(Color.argb(255, 255, 127, 0));
		po.add(lastPosition.getLatlng());
		for (int i = 1; i < dps.size(); i++) {
			LogUtils.d("正在恢复第："+i+"个点，类型为"+dps.get(i).getPointType());
			newPosition = new MyLatLng(new LatLng(dps.get(i).getLat(), dps.get(i).getLon()));
			newPosition.setTime(dps.get(i).getTime());
			newPosition.setType(dps.get(i).getPointType());
			po.add(newPosition.getLatlng());
			lastPosition = newPosition;
		}
		// Seeding linePorints and leaving po non-null makes later fixes extend this restored line
		// instead of starting a new one.
		linePorints.addAll(po.getPoints());
		pl = aMap.addPolyline(po); 
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// onLocationChanged does nothing until the map has supplied this listener.
		onLocationChangedListener = listener;
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the client also makes onDestroy skip it.
		onLocationChangedListener = null;
		if (aMapLocationClient != null) {
			aMapLocationClient.stopLocation();
			aMapLocationClient.onDestroy();
			aMapLocationClient = null;
		}
	}
	private void initStarRunStuff() {
		//创建文件
		FileHelper.creatFile(record.getFileName());
		//设置状态为跑步中
		record.setCurrentState(2);
		// The record is marked running (state 2) before the countdown finishes.
		CaculateDataUtils.changeRunState(mContext, record.getFileName(), false);
		tv_stop.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		tv_recover.setOnClickListener(this);
		// 4000 ms matches the countdown: its ticks at 1, 2, 3 and 4 seconds show 3, 2, 1 and
		// "Go!". So the start time, timer and start sound begin together with "Go!".
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Avoids saving a start time for a session that is already closing.
				if (isFinishing()) return;
				record.setStartRunningTime(System.currentTimeMillis());
				RunningHelper.saveRunDataRecord2(mContext, record);
				startTimer();
				MapHelper.makeStartSound();
			}
		}, 4000);
	}
	
	/** 
	 * 当定位改变的时候回调此函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (record != null) {
			if (amapLocation != null && onLocationChangedListener != null) {
				//GPS信号的级别显示
				setGpsIco(amapLocation);
				//第一次定位成功，移动视角到当前坐标
				fristMoveCameraTolocation(amapLocation);
				logCatePorintData(amapLocation);
				// 定位失败后的信号显示和错误提示
				if (!handleErrorCode(amapLocation)) {
					// Points are recorded only while running, after the countdown and after
					// onCreate has finished.
					if (!isRunStop&&isDelayFinshed&&isInitRunningFinished) {
						// 设置最新的一个点
						newPosition = new MyLatLng(new LatLng(
								amapLocation.getLatitude(), amapLocation.getLongitude()));
						newPosition.setTime(System.currentTimeMillis());
						// 第一个定位成功的点
						if (lastPosition == null&&MapHelper.checkIsUsefullGpsPorint(amapLocation)) {
							//释放掉stepHelper
							if (stepHelper != null) {
								stepHelper.unRegisterSensor();
								stepHelper=null;
							}
							//如果第一个点就是好的点，那么标记为起点和重启创建线点
							FileHelper.writeFile(newPosition.getLatlng(), 1, record.getFileName());
							MapHelper.makeMarke(1, aMap, newPosition.getLatlng(),mContext);
							makeRuningPolyline(newPosition);
							lastPosition = newPosition;
							// 第一次定位失败,或者暂停后重新开始失败，标记定位的最后一个点为开始点，并持续监测用户gps信息
						} else if(lastPosition != null) {
							// 检测这个点，检测重启机制
							if (lastPosition.getType()==3&&MapHelper.checkIsUsefullGpsPorint(amapLocation)) {
								//记录并恢复线点
								MoveCameraTolocation(amapLocation);
								aMap.moveCamera(CameraUpdateFactory
										.changeLatLng(newPosition.getLatlng()));
								FileHelper.writeFile(newPosition.getLatlng(), 5, record.getFileName());
								po=null;
								makeRuningPolyline(newPosition);
								lastPosition = newPosition;
							}else if (lastPosition.getType()!=3) {
								// 常规记录点，检测是否终点
								if (CaculateDataUtils.nextPorintFiltration(lastPosition,newPosition,amapLocation)) {
									// A fix at exactly 0,0 is dropped, and the camera stays on the
									// last valid point.
									if (amapLocation.getLatitude() == 0
											&& amapLocation.getLongitude() == 0) {
										com.lidroid.xutils.util.LogUtils.d("经纬度0,0-跳转到上个有效点");
										aMap.moveCamera(CameraUpdateFactory
												.changeLatLng(lastPosition.getLatlng()));
									} else {
										// 不是坏点，则记录当前点
										onLocationChangedListener
												.onLocationChanged(amapLocation);
										// 跳转地图位置
										aMap.moveCamera(CameraUpdateFactory
												.changeLatLng(newPosition.getLatlng()));
										FileHelper.writeFile(newPosition.getLatlng(), 2, record.getFileName());
										// 恢复线点,并记录当前点为最新点
										makeRuningPolyline(newPosition);
										// Measured before lastPosition is replaced, so it is the
										// length of this single segment in metres, added to the
										// record total.
										float distanceBetweenPorint = AMapUtils.calculateLineDistance(
												lastPosition.getLatlng(), newPosition.getLatlng());	
										record.setRunDistance(record.getRunDistance()+distanceBetweenPorint);
										// Tells doStopStuff that this point is already part of the
										// drawn line.
										newPosition.setIsAddPoline(true);
										lastPosition = newPosition;
										// 语音播报
										MapHelper.makeLastKMSound(record,mTime, mContext);
									}
								}
							}
						}else if (lastPosition == null) {
							if (stepHelper == null) {
								stepHelper = new StepHelper(mContext, this,this);
								//设置步数
								stepHelper.setpCount = record.getRunStepCount();
								stepHelper.lastTimeStopCount = record.getRunStepCount();
								stepHelper.initSensorManager();
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 画轨迹，没有就添加一圈
	 */
	public void makeRuningPolyline(MyLatLng newporint) {
		// A null po starts a new Polyline with only this point. Earlier Polylines stay on the map
		// as separate segments, because linePorints is cleared.
		if (po==null) {
			po = new PolylineOptions();
			po.width(20);
			po.useGradient(true);
			po.color(Color.argb(255, 255, 127, 0));
			linePorints.clear();
			linePorints.add(newporint.getLatlng());
			pl = aMap.addPolyline(po);
			pl.setPoints(linePorints);
		} else {
			linePorints.add(newporint.getLatlng());
			pl.setPoints(linePorints);
		}
	}
	
	/**
	 * Returns true for any error code except 0 and 4, and shows the error text. A permission
	 * failure also offers a dialog that discards the run.
	 */
	private boolean handleErrorCode(AMapLocation amapLocation) {
		boolean hasError = false;
		int errorType = amapLocation.getErrorCode();
		//4：表示没有返回任何结果表示当前处于静止状态，正常返回0
		if (errorType != 0 && errorType != 4) {
			lly_locationFaild.setVisibility(View.VISIBLE);
			tv_info.setText(amapLocation.getErrorInfo());
			if (errorType==AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
				LoadingDialogUtills.showCommonOkDialog(mContext,"定位需要gps定位权限，请在设备的\n'设置-定位权限'中添加风跑\n或'设置-应用管理-风跑'中允许风跑gps定位", new LoadingDialogUtills.ShowDialogCallBack() {	
					@Override
					public void onClickOk() {
						// Discarding marks the run state as ended, stops the timer, deletes the
						// track file and closes the screen.
						CaculateDataUtils.changeRunState(mContext,record.getFileName(), true);
						stopTimer();
						FileHelper.delFile(record.getFileName());
						finish();
					}
				});
			}
			hasError = true;
		}
		return hasError;
	}
	
	/**
	 * 停止相关的东西
	 */
	private void doStopStuff() {
		//定位结束标志
		if (aMapLocationClient != null) {
			isRunStop = true;
		}
		//停止计时
		stopTimer();
		// Without an accepted point, no pause point is written. Otherwise lastPosition and
		// newPosition are made the same type-3 point: the newest fix if it was drawn, else the
		// last accepted one. onLocationChanged checks that type to detect a resume.
		if (lastPosition != null) {
			//last 和 new要一致，看看是不是创建了线的数据，有的话就更新线类型
			if (newPosition.isAddPoline()) {
				newPosition.setType(3);
				lastPosition = newPosition;
			} else {
				lastPosition.setType(3);
				newPosition = lastPosition;
			}
			FileHelper.writeFile(newPosition.getLatlng(), 3, record.getFileName());
		}
		// State 3, the run time and the save timestamp let recoverRunStuff restore a paused run
		// exactly.
		record.setCurrentState(3);
		record.setRunTime(mTime);
		record.setWhenRecordRunTime(System.currentTimeMillis());
		RunningHelper.saveRunDataRecord2(mContext, record);
		LogUtils.d("暂停存入的record:"+FastjsonUtils.toJSONString(record));
	}
	/**
	 * startTimer resets mStart, so the paused interval is never added to mTime.
	 */
	private void doRecoverStuff() {
		isRunStop =false;
		startTimer();
		//设置状态为跑步中
		record.setCurrentState(2);
		RunningHelper.saveRunDataRecord2(mContext, record);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stop:
			MapHelper.makeStopSound();
			// The callback swaps the control rows after the button animation; doStopStuff runs at
			// once, not after it.
			RunningHelper.btnAnimator(mContext,tv_stop, tv_finish,true,new RunningHelper.OnClickStopBtn() {
				@Override
				public void onClick() {
					lly_control_one.setVisibility(View.GONE);
					lly_control_two.setVisibility(View.VISIBLE);
				}
			});
			doStopStuff();
			break;
		case R.id.tv_finish:
			// Runs of at least 100 m get a confirm-and-save dialog. Shorter runs get a dialog that
			// discards them.
			if (record.getRunDistance() >= 100) {
				initDialogCallBack(1);
				LoadingDialogUtills.showConfirmDialog(mContext,DialogCallBack);
			} else {
				initDialogCallBack(0);
				LoadingDialogUtills.showUesLessConfirmDialog(mContext,DialogCallBack);
			}
			break;
		case R.id.tv_recover:
			MapHelper.makeRecoverSound();
			RunningHelper.btnAnimator(mContext,tv_stop, tv_finish,false,null);
			lly_control_two.setVisibility(View.GONE);
			lly_control_one.setVisibility(View.VISIBLE);
			doRecoverStuff();
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Created first, because the countdown message is posted below and the timer depends on
		// it.
		mHandler = new MHandler();
		//检测是恢复还是新开始
		if (record !=null&&record.getCurrentState()==0) {
			rly_delay = (RelativeLayout)findViewById(R.id.rly_delay);
			rly_delay.setVisibility(View.VISIBLE);
			tv_delay = (TextView)findViewById(R.id.tv_delay);
			// The first countdown tick, showing "3", arrives after one second.
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
		lly_control_one = (LinearLayout) findViewById(R.id.lly_control_one);
		lly_control_two = (LinearLayout) findViewById(R.id.lly_control_two);
		
		lly_showLowGps = (LinearLayout) findViewById(R.id.lly_showLowGps);
		lly_showGps = (LinearLayout) findViewById(R.id.lly_showGps);
		iv_gps = (ImageView) findViewById(R.id.iv_gps);
		
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		tv_stop.setText("暂停");
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_recover = (TextView) findViewById(R.id.tv_recover);
		
		lly_locationFaild = (LinearLayout) findViewById(R.id.lly_locationFaild);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		/*
		 * 显示速度，距离，时间
		 */
		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		counter = (TextView) findViewById(R.id.counter);
		counter.setText(DateUtils.formatElapsedTime(0));
	}
	private  LoadingDialogUtills.ShowDialogCallBack DialogCallBack;
	/**
	 * Type 1 builds a callback that saves and shows the result; any other type builds one that
	 * discards the run. It must run before the dialog is shown, since the dialog receives the
	 * field.
	 */
	public void initDialogCallBack(int type) {
		if (type == 1) {
			DialogCallBack = new LoadingDialogUtills.ShowDialogCallBack() {
				@Override
				public void onClickOk() {
					
						if (record!=null) {
							CaculateDataUtils.changeRunState(mContext,record.getFileName(), true);
							//不包括暂停的情况，不然不能区分普通暂停和手动结束
							record.setCurrentState(4);
							RunningHelper.saveRunDataRecord2(mContext, record);
						}
						stopTimer();
						MapHelper.makeEndSound();
						// Stops location updates, so no point can follow the end point.
						deactivate();
						// The end point written is the last accepted point if there is one, else
						// the latest fix. The marker always goes on newPosition. With no fix at
						// all, a fixed coordinate is written so the file still has an end point.
						if (newPosition!=null) {
							if (lastPosition==null) {
								FileHelper.writeFile(newPosition.getLatlng(), 4, record.getFileName());
							} else {
								FileHelper.writeFile(lastPosition.getLatlng(), 4, record.getFileName());
							}
							MapHelper.makeMarke(4, aMap, newPosition.getLatlng(),mContext);
						} else {
							LatLng latlng = new LatLng(22.539887, 114.050278);
							FileHelper.writeFile(latlng, 4, record.getFileName());
							MapHelper.makeMarke(4, aMap, latlng,mContext);
						}
						//点击“完成”后，杀死service
						Intent myServiceIntent = new Intent(mContext, RunningService.class);
						stopService(myServiceIntent);
						//模拟图片加载过程
						loadingDialog = LoadingDialogUtills.createUploadGifDialog(mContext,"运动结果初始化中...");
						loadingDialog.show();
						// Waits 1500 ms behind a loading dialog, then opens the result screen with
						// the prepared result file and the upload flag.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null) {
									if (loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
								Intent intent = new Intent(mContext, ShowRecordActivity.class);
								intent.putExtra("MYFILE", CaculateDataUtils.initRunResultDataFile(record));
								//运动结果上传
								intent.putExtra("upload", true);
								startActivity(intent);
								finish();
							}
						}, 1500);
					}
			};
		} else {
			DialogCallBack = new LoadingDialogUtills.ShowDialogCallBack() {
				@Override
				public void onClickOk() {
					// The discard path deletes the track file, stops the service and returns to
					// the main screen.
					CaculateDataUtils.changeRunState(mContext,record.getFileName(), true);
					stopTimer();
					//删除文件
					FileHelper.delFile(record.getFileName());
					//杀死service
					Intent myServiceIntent = new Intent(mContext, RunningService.class);
					stopService(myServiceIntent);
					//小于100米，清空恢复数据
					MainActivity.startSelf(mContext);
					finish();
					}
			};
		} 
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
		if (aMap !=null) {
			//设置默认放大倍数
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
			//移动相机到动态点
			if (lastPosition != null) {
				com.lidroid.xutils.util.LogUtils.d("TTT  onResume");
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(lastPosition.getLatlng()));
			} else {
				if (newPosition != null && (newPosition.getLatlng().latitude != 0f
						&& newPosition.getLatlng().longitude != 0f)) {
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(newPosition.getLatlng()));
				}
			}
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (aMapLocationClient != null) {
			aMapLocationClient.onDestroy();
		}
		if (stepHelper != null) {
			stepHelper.unRegisterSensor();
			stepHelper=null;
		}
		LogUtils.d("TTT跑步界面销毁");
		// Removes pending countdown and timer messages so none reach the views after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed. The screen is left through finish, discard or the back button
		// on the error panel.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	class MHandler extends Handler {
		public MHandler() {
			super();
		}
		@Override
		public void handleMessage(Message msg) {
			// Message 1 drives the countdown and message 0 drives the run timer. Removing one
			// never touches the other.
			if (msg.what == 1) {
				if (delayhTime > 0) {
					tv_delay.setText(String.valueOf(delayhTime));
					tv_delay.setAnimation(AppUtils.scaleBigAnim(1000));
					delayhTime--;
					sendEmptyMessageDelayed(1, 1000);
				} else if(delayhTime == 0){
					tv_delay.setText("Go!");
					tv_delay.setAnimation(AppUtils.scaleBigAnim(1000));
					delayhTime--;
					isDelayFinshed = true;
					sendEmptyMessageDelayed(1, 1000);
				}else{
					rly_delay.setVisibility(View.GONE);
				}
			} else {
				// Adds the time since the previous tick, about 1000 ms, to mTime, then refreshes
				// the figures and saves the record on every tick.
				long current =System.currentTimeMillis();
				mTime+=(current-mStart);
				mStart=current;
				MapHelper.showRunningdata(tv_distance,tv_speed,counter,record,mTime);
				//存放record
				RunningHelper.saveRunDataRecord2(mContext, record);
				checkRunTarget();
				// The next tick is queued before the pause check, so stopTimer removes it again
				// and the loop ends when the run is paused.
				mHandler.sendEmptyMessageDelayed(0, 1000);
				if (isRunStop) {
					stopTimer();
				}
			}
		}
	}
	
	/**
	 * 检测跑步目标是否完成
	 */
	private void checkRunTarget() {
		// Target type 1 is a distance in km compared with metres. For example, a target of 5
		// finishes at 5000 m. Setting state 3 makes it fire only once. The finish click shows the
		// confirmation dialog.
		if (record.getTargetState()==1) {
			if (record.getTargetValue()*1000 <= record.getRunDistance()) {
				record.setTargetState(3);
				MapHelper.makeTagDistanceSound(record.getTargetValue());
				onClick(tv_finish);
				RunningHelper.saveRunDataRecord2(mContext, record);
			}
		} else if (record.getTargetState()==2) {
			// Target type 2 is compared in seconds against the record's run time divided by 1000.
			if (record.getTargetValue() <= (record.getRunTime()/1000)) {
				record.setTargetState(3);
				onClick(tv_finish);
				MapHelper.makeTagTimeSound((int) record.getTargetValue());
				RunningHelper.saveRunDataRecord2(mContext, record);
			}
		}
	}
	
	/**
	 * 开始计时
	 */
	private void startTimer() {
		mStart = System.currentTimeMillis();
		// Removing queued ticks first keeps two timer loops from running and counting time twice.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
	/**
	 * 暂停计时
	 */
	private void stopTimer() {
		mHandler.removeMessages(0);
	}
	/**
	 * 0-10精度最佳
	 * 10-25精度次之
	 * 25以上精度较差
	 */
	private void setGpsIco(AMapLocation amapLocation) {
		// Only GPS fixes show the signal icon. Accuracy below 10 m gives level 3, below 25 m gives
		// level 2, and anything else gives level 1; for example, 18 m gives level 2. Other fix
		// types show the low-GPS panel.
		if (amapLocation.getLocationType()==AMapLocation.LOCATION_TYPE_GPS) {
			lly_showLowGps.setVisibility(View.GONE);
			if (amapLocation.getAccuracy()<10.0f) {
				iv_gps.setImageLevel(3);
			} else if ( amapLocation.getAccuracy()<25.0f) {
				iv_gps.setImageLevel(2);
			} else {
				iv_gps.setImageLevel(1);
			}
			lly_showGps.setVisibility(View.VISIBLE);
		} else {
			lly_showLowGps.setVisibility(View.VISIBLE);
			lly_showGps.setVisibility(View.GONE);
		}
	}
	/**
	 * Passes the fix to the map's location layer and resets the zoom.
	 */
	private void MoveCameraTolocation(AMapLocation amapLocation) {
		onLocationChangedListener.onLocationChanged(amapLocation);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
	}

	private void logCatePorintData(AMapLocation amapLocation) {
	}
	private void fristMoveCameraTolocation(AMapLocation amapLocation) {
		// Runs once, on the first fix that is not 0,0, even while paused or before the countdown
		// ends.
		if ((amapLocation.getLatitude()!=0||amapLocation.getLongitude()!=0)&&!isfirstMoveCamenFinished) {
			onLocationChangedListener.onLocationChanged(amapLocation);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
			isfirstMoveCamenFinished=true;
		}
	}
	@Override
	public void onChange() {
		// Distance is replaced, not added, as steps × 0.8 m; for example, 1250 steps gives 1000 m.
		if (stepHelper!=null) {
			stepHelper.handleStepSensorEvent(isRunStop);
			//每步估算长度为0.8米
			record.setRunDistance(stepHelper.setpCount*(float)0.80);
			record.setRunStepCount(stepHelper.setpCount);
			com.lidroid.xutils.util.LogUtils.d("自定义的测量的步数："+stepHelper.setpCount);
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (stepHelper!=null) {
			stepHelper.handleStepSensorEvent(event,isRunStop);
			//每步估算长度为0.8米
			record.setRunDistance(stepHelper.setpCount*(float)0.80);
			record.setRunStepCount(stepHelper.setpCount);
			// Kilometre voice prompts come from steps only while no GPS point has been accepted.
			if (lastPosition==null) {
				MapHelper.makeLastKMSound(record,mTime, mContext);
			}
			com.lidroid.xutils.util.LogUtils.d("官方的测量的步数："+stepHelper.setpCount);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent!=null) {
			// An "ACTION_SHUTDOWN" extra pauses a running session through the same path as the
			// stop button.
			if (intent.getStringExtra("ACTION")!=null) {
				String tag =intent.getStringExtra("ACTION");
				if (!TextUtils.isEmpty(tag)&&tag.equals("ACTION_SHUTDOWN")) {
					if (!isRunStop) {
						onClick(tv_stop);
					}
				}
			}
		}
	}
}

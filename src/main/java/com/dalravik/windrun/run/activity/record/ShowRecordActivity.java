/*
 * Shows one saved run. The run's MyDataFile arrives as the "MYFILE" extra, and once the map has
 * loaded its point file is read from storage or downloaded. The points are replayed to draw the
 * track, drop a marker at each whole kilometre and fill the per-km, pause, half- and full-marathon
 * split data. After that the summary views are filled, and the record can be saved and handed to
 * the upload service. Replay state lives in shared fields (data, the three positions, distanceTag,
 * perKmTime, stopKmTime, kmDatas), so showData must run after recoverRunningMap. Sharing takes a
 * map screenshot, builds a card image, asks the server for a share URL and opens the share panel.
 */
package com.dalravik.windrun.run.activity.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.DataPoint;
import com.dalravik.windrun.bean.DeviceInfo;
import com.dalravik.windrun.bean.KMData;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.MyLatLng;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResult;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.component.service.UploadDataFileService;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.DbHelper;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.ImageUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.MapHelper;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one finished run, reached with a MyDataFile extra; back navigation always returns to
 * the record list.
 */
public class ShowRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_time, tv_distance, tv_speed, tv_sendLog,tv_hideBtText,tv_version;
    private MapView mapView;
    private AMap aMap;
    private MyDataFile mdf;

    private RunDataRecord record;

    /**
     * Result object built up during replay; runDistance first sums segment lengths, and
     * caculateResultData later replaces it with the file's journey.
     */
    private RunResultData data = new RunResultData();
    /**
     * Points read from the run file; set to null once recoverRunningMap has drawn them.
     */
    List<DataPoint> dps = null;
    /**
     * Count of whole kilometres passed so far in the replay; also the index of the current km in
     * stopKmTime.
     */
    private int distanceTag = 0;
    /**
     * Counts failed downloads so loadData stops retrying.
     */
    private int tryLoadTime = 0;
    DeviceInfo dio;
    LatLngBounds.Builder builder;
    /**
     * newPosition is the point being replayed and lastPosition the one before it. temPosition
     * marks where the current kilometre began (the start point or the last km marker) and is used
     * to time each km.
     */
    private MyLatLng newPosition, lastPosition, temPosition;
    /**
     * Km markers, created lazily at the first kilometre and toggled together by showOrHideMaker.
     */
    private List<Marker> tagMarkers;
    /**
     * Seconds per completed km with pauses removed; entry i is kilometre i+1.
     */
    private List<Integer> perKmTime = new ArrayList<Integer>();
    /**
     * Paused seconds per km index, padded with zeros as pauses are found.
     */
    private List<Integer> stopKmTime = new ArrayList<Integer>();
    private TextView tv_title, tv_min, tv_max, tv_data;

    private boolean isHideMap = false;
    private ImageView img_back, img_menu, img_menu_two, iv_km;
    private OnekeyShare oks;
    private LinearLayout fly_share, tv_chart, tv_hide, tv_card, rly_speed, lly_km;
    private Dialog SubmitDialog;
    private GroundOverlay groundoverlay;
    private File file;
    private AlertDialog cardDialog;
    private KMData halfData;// 半马
    private KMData fullData;// 全马
    /**
     * Per-km entries in the order reached, with the half and full split entries inserted when
     * those distances are crossed.
     */
    private List<KMData> kmDatas = new ArrayList<KMData>();

    /**
     * Without the MYFILE extra the activity finishes at once and none of the loading runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showrecordmap_activity);
        if (getIntent() == null || getIntent().getSerializableExtra("MYFILE") == null) {
            finish();
        } else {
            initView();
            // initView runs before this line because later steps write into the views.
            mdf = (MyDataFile) getIntent().getSerializableExtra("MYFILE");
            showTips();
            LogUtils.d("开始时间：" + StringUtils.getHourMin(Long.parseLong(data.getFileName())));
            data.setFileName(mdf.getTitle());
            // May be null if no stored record matches this file name; uploadFile then saves and
            // uploads nothing.
            record = (RunDataRecord) DbHelper.getInstance(mContext).searchOneByCriteria(RunDataRecord.class, "fileName",
                    data.getFileName());
            // The MapView must receive its lifecycle onCreate before getMap is used.
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                MapHelper.setUpMap(aMap, null, mContext);
            }

            // Loading waits for the map so the projection, overlay bounds and camera fitting have
            // a laid-out map to work on.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {


                @Override
                public void onMapLoaded() {
                    // Covers the area now visible with the mask image at zIndex 100, below the
                    // track lines at 1000; tv_hide later switches its background.
                    if (aMap.getCameraPosition() != null && aMap.getCameraPosition().target != null) {
                        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
                        groundOverlayOptions.image(BitmapDescriptorFactory.fromResource(R.drawable.mask));
                        groundOverlayOptions.zIndex(100);
                        groundOverlayOptions.visible(true);
                        groundoverlay = aMap.addGroundOverlay(groundOverlayOptions);

                        groundoverlay.setPositionFromBounds(aMap.getProjection().getMapBounds(
                                aMap.getCameraPosition().target, 0));
                        MapHelper.setGroundlayoutBackgroud(1, groundoverlay);
                    }

                    // A local .wr copy is read directly; otherwise it is downloaded first and read
                    // in the download callback.
                    if (FileHelper.ifFileExist(mdf.getTitle() + ".wr")) {
                        LogUtils.d("文件存在：");
                        readRunFile();
                    } else {
                        LogUtils.d("文件不存在");
                        loadData();
                    }
                }
            });

        }
    }

    private void recoverRunningMap() {
        dio = AppUtils.getDevicesPix(this);
        builder = LatLngBounds.builder();
        PolylineOptions po = new PolylineOptions();
        // Line width scales with screen width, e.g. 1080 px / 65 = 16 px.
        int lineWidth = dio.width / 65;
        po.width(lineWidth);
        po.geodesic(false);
        po.zIndex(1000.0f);
        po.useGradient(true);
        po.color(Color.argb(255, 255, 255, 0));
        for (int i = 0; i < dps.size(); i++) {
            // Points with both coordinates 0 have no position, so they extend neither the bounds
            // nor the line.
            if (dps.get(i).getLat() != 0 || dps.get(i).getLon() != 0) {
                newPosition = new MyLatLng(new LatLng(dps.get(i).getLat(), dps.get(i).getLon()));
                newPosition.setTime(dps.get(i).getTime());
                newPosition.setType(dps.get(i).getPointType());
                LogUtils.d("精度：" + newPosition.getLatlng().latitude + "维度：" + newPosition.getLatlng().longitude + "类型:"
                        + newPosition.getType());
                builder.include(newPosition.getLatlng());
                po.add(newPosition.getLatlng());
                // The first valid point sets the start time and start marker and opens the first
                // kilometre at temPosition.
                if (lastPosition == null) {// 起点
                    data.setStartTime(dps.get(i).getTime());
                    MapHelper.makeMarke(1, aMap, newPosition.getLatlng(), mContext);
                    temPosition = newPosition;
                    LogUtils.d("时间是：" + StringUtils.getHourMin(dps.get(i).getTime()));
                } else {
                    // recordData adds distance and may flush the polyline at each km boundary it
                    // crosses.
                    recordData(po);
                }
                lastPosition = newPosition;
            }
        }
        // With no valid point nothing is drawn, and caculateResultData and the camera fit are
        // skipped.
        if (newPosition == null) return;
        // Colours the last partial km from its metres past the last marker and its seconds, e.g.
        // runDistance 3450 with distanceTag 3 gives 450 m.
        int interval =(int)(newPosition.getTime() - temPosition.getTime()) / 1000;
       int colorValue =  CaculateDataUtils.getPolineColor(data.getRunDistance() - data.getDistanceTag() * 1000,interval);
        po.color(Color.argb(255, 255, colorValue, 0));
        aMap.addPolyline(po);
        MapHelper.makeMarke(4, aMap, newPosition.getLatlng(), mContext);
        // Must come after the colour step above, because it overwrites runDistance with the file's
        // journey value.
        caculateResultData();
        changeBounds(80, 65);
        dps = null;
        LogUtils.d("计算的总距离：" + data.getRunDistance());
    }

    private void changeBounds(int wPercent, int hPercent) {
        if (builder != null && dio != null) {
            // Fits the track into a box that is wPercent of the screen width and hPercent of the
            // height minus 50 dp, e.g. 80% of 1080 px = 864 px. Nothing happens if no track was
            // drawn, because builder is then null.
            LatLngBounds bounds = builder.build();
            int boundWidth = dio.width * wPercent / 100;
            int boundHight = (dio.height - AppUtils.dip2px(mContext, 50)) * hPercent / 100;
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundWidth, boundHight, 0));
            LogUtils.d("边缘间隔：" + boundWidth);
        }
    }

    /**
     * 显示提示
     */
    public void showTips() {
        // Any nonzero errcode on the file shows the tip dialog.
        if (mdf != null && mdf.getErrcode() != 0) {
            LoadingDialogUtills.showTipDialog(mContext);
        }
    }

    public void loadData() {
        HttpUtils http = new HttpUtils();
        // The target path always ends in ".wr" so readRunFile finds it under the same name the
        // existence check uses.
        String downLoadFileName = FileHelper.PRIVATESDPATH + mdf.getTitle();
        if (!downLoadFileName.contains(".wr")) {
            downLoadFileName = downLoadFileName + ".wr";
        }
        http.download(mdf.getFile(), downLoadFileName, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.d("下载成功");
                data.setFileName(mdf.getTitle());
                readRunFile();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("下载失败：" + e.getMessage() + "s:" + s);
                // The counter starts at 0 and rises before each retry, so after the first attempt
                // up to four more are made, then failure is silent.
                if (tryLoadTime <= 3) {
                    tryLoadTime++;
                    loadData();
                }
            }
        });
    }

    public void readRunFile() {
        LogUtils.d("文件名:" + data.getFileName());
        // Points are read only when FileHelper reports the record as finished; otherwise the map
        // stays empty.
        if (FileHelper.checkIsLastRecordFinshd(data.getFileName())) {
            LogUtils.d("记录完整:");
            dps = FileHelper.readFile(data.getFileName());
            if (dps != null && dps.size() > 0) {
                LogUtils.d("点的数量:" + dps.size());
                LogUtils.d("读取记录成功:");
                String dataString;
                // A file name made only of digits is read as seconds and multiplied by 1000 for
                // the date label; any other name uses the first point's time.
                if (StringUtils.isNumeric(data.getFileName())) {
                    dataString = StringUtils.getNormalTimeNYR(Long.parseLong(data.getFileName()) * 1000);
                    tv_data.setText(dataString);
                } else {
                    dataString = StringUtils.getNormalTimeNYR(dps.get(0).getTime());
                    tv_data.setText(dataString);
                }

                if (aMap != null) {
                    // Two or more points are drawn as a track. A single point only centres the
                    // camera at zoom 10, marks the file's orbit as 1 and hides the chart and hide
                    // buttons.
                    if (dps.size() > 1) {
                        LogUtils.d("开始扫面轨迹之前读取计步数据的结果是：" + (record == null ? "未知" : record.getRunStepCount() + "步"));
                        recoverRunningMap();
                    } else {
                        LatLng latlng;
                        // A point without a fix falls back to a fixed coordinate so the camera
                        // still has a target.
                        if (dps.get(0).getLat() == 0 && dps.get(0).getLon() == 0) {
                            latlng = new LatLng(22.539887, 114.050278);
                        } else {
                            latlng = new LatLng(dps.get(0).getLat(), dps.get(0).getLon());
                        }
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
                        mdf.setOrbit(1);
                        LogUtils.d("计步的结束点的坐标" + dps.get(0).getLat() + dps.get(0).getLon());
                        tv_chart.setVisibility(View.GONE);
                        tv_hide.setVisibility(View.GONE);
                    }
                    // Runs after the replay because the fastest and slowest km come from
                    // perKmTime, which recoverRunningMap fills.
                    showData();
                    LogUtils.d("作弊检测的结果是："+CaculateDataUtils.checkDataErrcode(data));
                    uploadFile();

                }
            }
        }

    }

    private void showOrHideMaker() {
        if (tagMarkers != null && tagMarkers.size() > 0) {
            boolean value;
            // The km icon's drawable level stores the toggle state: level 0 means markers are
            // shown, so this click hides them and switches to level 1.
            if (iv_km.getDrawable().getLevel() == 0) {
                value = false;
                iv_km.setImageLevel(1);
            } else {
                value = true;
                iv_km.setImageLevel(0);
            }
            for (int i = 0; i < tagMarkers.size(); i++) {
                tagMarkers.get(i).setVisible(value);
            }
        }

    }

    private void showRunCard() {
        // The card is never shown for errcode 1. The dialog is built once and reused, and its OK
        // button starts the share flow as if the menu icon were tapped.
        if (mdf.getErrcode() != 1) {
            if (cardDialog == null) {
                cardDialog = LoadingDialogUtills.showRunCardDialog(mContext, mdf,new LoadingDialogUtills.ShowDialogCallBack() {

                    @Override
                    public void onClickOk() {
                        onClick(img_menu);
                    }
                });
            } else {
                cardDialog.show();
            }
        }
    }

    private void uploadFile() {
        // Upload runs only when the caller passes upload=true. A local check result of 1 marks the
        // file and shows the tip.
        if (getIntent().getBooleanExtra("upload", false)) {
            if(CaculateDataUtils.checkDataErrcode(data)==1){
                mdf.setErrcode(1);
                showTips();
            }
            // The receiver is registered before the service starts, so the result broadcast can
            // reach this screen.
            initReceiver();
            data.setFileJourney(mdf.getJourney());
            data.setFileSpeed(mdf.getSpeed());
            data.setFileTimer(mdf.getTimer());
            data.setErrorCode(mdf.getErrcode());
            data.setOrbit(mdf.getOrbit());
            // Without a stored record the receiver stays registered but nothing is saved or
            // uploaded.
            if (record == null) return;
            // The record carries the whole result as a JSON string, including the per-km lists set
            // in showData.
            record.setRunResultDataString(FastjsonUtils.toJSONString(data));
            RunningHelper.saveRunDataRecord2(mContext, record);
            Intent intentServer = new Intent(mContext,UploadDataFileService.class);
            intentServer.putExtra("data", record);
            mContext.startService(intentServer);
        }

    }

    private void showData() {
        tv_distance.setText(mdf.getJourney());
        // The file's timer must be an integer string of seconds; the same parse is repeated in
        // recordData, caculateResultData and showShare.
        tv_time.setText(StringUtils.getHMSTime(Integer.parseInt(mdf.getTimer())));
        tv_speed.setText(mdf.getSpeed());
        // A result of 0 means there is no km time to show, so the label keeps its layout text;
        // only the slowest branch makes the speed row visible.
        if (CaculateDataUtils.getMaxOrMinSpeed(perKmTime, "min") != 0) {
            String min = StringUtils.getHMSTSpeedByCount(CaculateDataUtils.getMaxOrMinSpeed(perKmTime, "min"));
            tv_min.setText("最快" + min);
        }
        if (CaculateDataUtils.getMaxOrMinSpeed(perKmTime, "max") != 0) {
            String max = StringUtils.getHMSTSpeedByCount(CaculateDataUtils.getMaxOrMinSpeed(perKmTime, "max"));
            tv_max.setText("最慢" + max);
            rly_speed.setVisibility(View.VISIBLE);
        }
        // These lists are attached here so the chart screen and the upload both see the replay
        // results.
        data.setPerKmTimes(perKmTime);
        data.setKmDatas(kmDatas);
        img_menu.setOnClickListener(this);
    }

    private void makeMarkBetweenTwoPoint(float distance, PolylineOptions po) {
        // Metres from lastPosition to the next whole km. Example: runDistance 3150 after a 250 m
        // segment with distanceTag 2 gives 3000 − 3150 + 250 = 100, so rate = 0.4.
        float distanceToKm = (distanceTag + 1) * 1000 - data.getRunDistance() + distance;
        float rate = distanceToKm / distance;
        // Latitude, longitude and time of the boundary point are all interpolated linearly between
        // lastPosition and newPosition by the same rate.
        double nextPorintX = lastPosition.getLatlng().latitude - rate
                * (lastPosition.getLatlng().latitude - newPosition.getLatlng().latitude);
        double nextPorintY = lastPosition.getLatlng().longitude - rate
                * (lastPosition.getLatlng().longitude - newPosition.getLatlng().longitude);
        MyLatLng nextPorint = new MyLatLng(new LatLng(nextPorintX, nextPorintY));
        long nextPorintTime = lastPosition.getTime() + (long) ((newPosition.getTime() - lastPosition.getTime()) * rate);
        nextPorint.setTime(nextPorintTime);
        distanceTag++;
        data.setDistanceTag(distanceTag);
        if (tagMarkers == null) {
            tagMarkers = new ArrayList<Marker>();
        }
        Marker tagMaker = MapHelper.makeMarke(0, aMap, nextPorint.getLatlng(), mContext, distanceTag);
        tagMaker.setVisible(true);
        tagMarkers.add(tagMaker);
        // Seconds from the start of this km (previous marker or start point) to the boundary.
        int interval =(int)(nextPorint.getTime() - temPosition.getTime()) / 1000;
        int colorValue =  CaculateDataUtils.getPolineColor(1000, interval);
        po.color(Color.argb(255, 255, colorValue,0));
        LogUtils.d("本公里总时间：" + interval);

        // Paused seconds recorded for the km just completed (index distanceTag − 1) are
        // subtracted; if none were recorded, the raw interval is kept.
        if (stopKmTime.size() > distanceTag - 1) {// 除掉暂停时间
            perKmTime.add(interval - stopKmTime.get(distanceTag - 1));
        } else {
            perKmTime.add(interval);
        }

        // The segment's last point, newPosition, is replaced by the boundary point, so the drawn
        // km ends exactly at its marker.
        if (po.getPoints().size() > 0) {
            po.getPoints().remove(po.getPoints().size() - 1);
            po.add(nextPorint.getLatlng());
        }

        // Always true after the increment above; the entry holds the km number, the boundary time
        // in seconds and that km's net seconds.
        if (distanceTag >= 1) {
            KMData dataKM = new KMData();
            dataKM.setDistance(String.valueOf(distanceTag));
            dataKM.setCurr_time(String.valueOf(nextPorint.getTime() / 1000));
            dataKM.setSpend_time(String.valueOf(perKmTime.get(distanceTag - 1)));
            kmDatas.add(dataKM);
        }

        // The finished km is drawn in its own colour, and the options then restart from the
        // boundary to newPosition for the next km.
        aMap.addPolyline(po);
        po.getPoints().clear();
        temPosition = nextPorint;
        lastPosition = nextPorint;
        po.add(nextPorint.getLatlng());
        po.add(newPosition.getLatlng());
        // A single segment can span several km. Example: 2900 m before and a 2300 m jump give 5200
        // m; boundaries sit at 100 m, then 1000 m and 1000 m more, leaving 200 m, so markers 3, 4
        // and 5 are placed.
        float restdistance = distance - distanceToKm;
        if (restdistance >= 1000) {

            makeMarkBetweenTwoPoint(restdistance, po);
        }

    }

    private void recordData(PolylineOptions po) {
        // A type-3 point followed by a type-5 point is a pause and resume. It adds no distance, is
        // drawn by makePolyline, and its seconds are added to the current km's pause total.
        if (lastPosition.getType() == 3 && newPosition.getType() == 5) {// 暂停与继续
            // 循环添加停止时间集合,防止集合数组越界
            while (stopKmTime.size() <= distanceTag) {
                stopKmTime.add(0);
            }
            MapHelper.makePolyline(lastPosition, newPosition, aMap, true, dio);
            int stopTime = (int) (newPosition.getTime() - lastPosition.getTime()) / 1000;
            int currentKMStopTime = stopKmTime.get(distanceTag) + stopTime;
            stopKmTime.set(distanceTag, currentKMStopTime);
            LogUtils.d("stopTime:" + stopTime);
            LogUtils.d("本公里累计暂停:" + String.valueOf(stopKmTime.get(distanceTag)));
            LogUtils.d("当前的总距离是：" + data.getRunDistance());
        } else {
            float distance = AMapUtils.calculateLineDistance(lastPosition.getLatlng(), newPosition.getLatlng());
            // Segments over 100 km are dropped entirely: no distance, markers or splits.
            if (distance > 100000) {// 小于百公里才计算
                return;
            }
            // The km count is taken from the distance before this segment is added, so the check
            // below spots a crossed boundary.
            distanceTag = (int) data.getRunDistance() / 1000;// 获取当前公里单位
            data.setRunDistance(data.getRunDistance() + distance);
            LogUtils.d("当前的总距离是：" + data.getRunDistance());
            if ((int) data.getRunDistance() / 1000 > distanceTag) {
                makeMarkBetweenTwoPoint(distance, po);
            }
            // 半马记时
            int totalTime = Integer.parseInt(mdf.getTimer());
            float totalDistance = Float.parseFloat(mdf.getJourney());
            // Seconds per journey unit from the file totals, e.g. 3600 s over journey 10 gives
            // 360; the splits below add a tenth or a fifth of it.
            int speend = (int) (totalTime / totalDistance);
            // The half split is made once, at the first point at or past 21090 m. With enough km
            // times it is the first 21 km times plus speend/10, e.g. 360 → +36 s; otherwise it is
            // the elapsed time since the start.
            if (data.getRunDistance() >= 21090 && halfData == null) {
                halfData = new KMData();
                halfData.setDistance("half");
                halfData.setCurr_time(String.valueOf(newPosition.getTime() / 1000));
                if (perKmTime.size() >= 20) {
                    halfData.setSpend_time(String.valueOf(getTotalTimeByKMTag(21) + speend / 10));
                } else {
                    halfData.setSpend_time(String.valueOf((newPosition.getTime() - data.getStartTime()) / 1000));
                }
                kmDatas.add(halfData);
                com.lidroid.xutils.util.LogUtils.d("提交的Log:" + FastjsonUtils.toJSONString(kmDatas));

            }

            // The full split works the same way at 42190 m, using the first 42 km times plus
            // speend/5.
            if (data.getRunDistance() >= 42190 && fullData == null) {
                fullData = new KMData();
                fullData.setDistance("full");
                fullData.setCurr_time(String.valueOf(newPosition.getTime() / 1000));
                if (perKmTime.size() >= 41) {
                    fullData.setSpend_time(String.valueOf(getTotalTimeByKMTag(42) + speend / 5));
                } else {
                    fullData.setSpend_time(String.valueOf((newPosition.getTime() - data.getStartTime()) / 1000));
                }
                kmDatas.add(fullData);
                com.lidroid.xutils.util.LogUtils.d("提交的Log:" + FastjsonUtils.toJSONString(kmDatas));
            }

        }
    }

    public void caculateResultData() {// 配速，总時間，距离
        // The finish time is the last point's time, even if that point has no position.
        data.setFinishTime(dps.get(dps.size() - 1).getTime());
        data.setTotalSecond(Integer.parseInt(mdf.getTimer()));
        data.setRunTimes(Integer.parseInt(mdf.getTimer()));
        // The summary distance comes from the file's journey in km, not the replayed sum. Pace is
        // minutes per km, e.g. 3000 s over 10 km = 50 min / 10 = 5.0.
        data.setRunDistance(Float.parseFloat(mdf.getJourney()) * 1000);
        Double runspeed = (data.getRunTimes() / 60.0) / (data.getRunDistance() / 1000);
        data.setSpeed(runspeed);
    }

    /**
     * Sums the first tag km times; perKmTime must hold at least tag entries.
     */
    private int getTotalTimeByKMTag(int tag) {
        int totalSec = 0;
        for (int i = 0; i < tag; i++) {
            totalSec = totalSec + perKmTime.get(i);
        }
        return totalSec;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Back reopens the record list instead of relying on the back stack.
                ShowRecordListActivity.startSelf(mContext);
                finish();
                break;
            case R.id.img_menu:
                // An existing card image for this file is shared at once. Otherwise the camera
                // refits into 30% of the height to leave room for the card, then a screenshot is
                // taken.
                file = new File(FileUtils.SDPATH + data.getFileName() + ".JPEG");
                if (file != null && file.exists()) {
                    showShare();
                } else {
                    SubmitDialog = LoadingDialogUtills.createUploadGifDialog(mContext, "分享初始化...");
                    SubmitDialog.show();
                    changeBounds(80, 30);
                    handleShareStuff();
                }

                break;
            case R.id.img_menu_two:
                Intent intent_camera = new Intent(mContext, TakePhotoActivity.class);
                startActivity(intent_camera);
                break;
            case R.id.lly_km:
            case R.id.iv_km:
                showOrHideMaker();
                break;
            case R.id.tv_card:
                // Each tap moves to the next of four map types; any other type is left unchanged.
                switch (aMap.getMapType()) {
                    case AMap.MAP_TYPE_NORMAL:
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        break;
                    case AMap.MAP_TYPE_SATELLITE:
                        aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                        break;
                    case AMap.MAP_TYPE_NIGHT:
                        aMap.setMapType(AMap.MAP_TYPE_NAVI);
                        break;
                    case AMap.MAP_TYPE_NAVI:
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        break;
                }
                break;
            case R.id.tv_hide:
                // Switches the mask overlay between backgrounds 1 and 2 and flips the button label
                // to match.
                if (isHideMap) {
                    isHideMap = false;
                    MapHelper.setGroundlayoutBackgroud(1, groundoverlay);
                    tv_hideBtText.setText("隐");
                } else {
                    isHideMap = true;
                    MapHelper.setGroundlayoutBackgroud(2, groundoverlay);
                    tv_hideBtText.setText("显");
                }

                break;
            case R.id.tv_chart:
                Intent intent_chart = new Intent(mContext, SpeedStatisticsActivity.class);
                // Passes the result object, which carries perKmTimes and kmDatas from showData.
                intent_chart.putExtra("data", data);
                intent_chart.putExtra("speed", mdf.getSpeed());
                startActivity(intent_chart);
                break;

        }

    }

    private void handleShareStuff() {
        // The 100 ms delay lets the camera move from changeBounds settle before the screenshot.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        // Status 1 with a bitmap builds the card image from the screenshot and
                        // fly_share and stores its path. showShare is called even when the image
                        // path is empty.
                        if (status == 1) {
                            if (bitmap == null && SubmitDialog != null) {
                                SubmitDialog.dismiss();
                                Toast.makeText(mContext, "高德api调用失败", Toast.LENGTH_SHORT).show();
                            }else{
                                String filePath = ImageUtils.MakeTotalCanvasImage2(bitmap, fly_share, data.getFileName()
                                        + "");
                                if (!TextUtils.isEmpty(filePath)) {
                                    data.setImagePath(filePath);
                                } else {
                                    Toast.makeText(mContext, "分享失败,请检查手机存储空间", Toast.LENGTH_SHORT).show();
                                }
                                showShare();
                            }
                        }else{
                            // Any other status means the map is not ready; the progress dialog is
                            // closed and the user is asked to wait.
                            if (SubmitDialog != null&&SubmitDialog.isShowing()) {
                                SubmitDialog.dismiss();
                            }
                            
                            Toast.makeText(mContext, "地图加载中，请稍后", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Receives the share-URL upload response. Only errcode "40000" with a non-empty shareurl opens
     * the panel, and the URL is cached on mdf so the next share skips the request.
     */
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SubmitDialog != null && SubmitDialog.isShowing()) {
                SubmitDialog.dismiss();
            }
            String dto = msg.obj.toString();

            if (!TextUtils.isEmpty(dto)) {
                String state = FastjsonUtils.getJsonString(dto, "errcode");
                String dateString = FastjsonUtils.getJsonString(dto, "data");
                if (state.equals("40000")) {
                    String Url = FastjsonUtils.getJsonString(dateString, "shareurl");
                    // do/while(false) acts as a block that break can leave when the URL is empty.
                    do {
                        if (TextUtils.isEmpty(Url)) {
                            break;
                        }

                        oks.setImagePath(FileUtils.SDPATH + data.getFileName() + ".JPEG");// 确保SDcard下面存在此张图片
                        oks.setTitleUrl(Url); // 标题的超链接
                        oks.setSiteUrl(Url);
                        oks.setUrl(Url);
                        oks.show(mContext);
                        mdf.setShareurl(Url);
                    } while (false);

                }
            }

        }
    };

    /**
     * 请求分享网址
     */
    private void HttpGetURL() {
        // Uploads the card JPEG as the "Filedata" part with loginkey, size and play time. It
        // relies on file being set in the img_menu click, and the reply goes to
        // httpRequestHandler.
        Map<String, String> reqParam = new HashMap<String, String>();
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("filesize", String.valueOf(file.length()));
        reqParam.put("playtime", mdf.getPlaytime());
        String url = URLUtils.getConnectUrl(new HashMap<String, Object>(), URLUtils.UrlType.FUNCION_UPLOAD_SHARE_IAMGE);
        RequestParams params = StringUtils.getRequestParamstData(reqParam);
        params.addBodyParameter("Filedata", file);
        HttpRequestUtils.post(null, url, params, httpRequestHandler, 1, true);
    }

    private void initView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_sendLog = (TextView) findViewById(R.id.tv_sendLog);
        // Wraps the existing label in an HTML underline tag.
        tv_sendLog.setText(Html.fromHtml("<u>" + tv_sendLog.getText().toString() + "</u>"));
        tv_sendLog.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("运动轨迹");
        img_menu = (ImageView) findViewById(R.id.img_menu);
        img_menu.setOnClickListener(this);
        img_menu.setVisibility(View.VISIBLE);
        img_menu_two = (ImageView) findViewById(R.id.img_menu_two);
        img_menu_two.setOnClickListener(this);
        img_menu_two.setVisibility(View.VISIBLE);
        fly_share = (LinearLayout) findViewById(R.id.fly_share);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_max = (TextView) findViewById(R.id.tv_max);
        tv_min = (TextView) findViewById(R.id.tv_min);
        rly_speed = (LinearLayout) findViewById(R.id.rly_speed);
        iv_km = (ImageView) findViewById(R.id.iv_km);
        iv_km.setOnClickListener(this);
        tv_chart = (LinearLayout) findViewById(R.id.tv_chart);
        tv_chart.setOnClickListener(this);
        tv_hide = (LinearLayout) findViewById(R.id.tv_hide);
        tv_hide.setOnClickListener(this);
        tv_hideBtText =(TextView)findViewById(R.id.tv_hideBtText);
        tv_card = (LinearLayout) findViewById(R.id.tv_card);
        tv_card.setOnClickListener(this);
        lly_km = (LinearLayout) findViewById(R.id.lly_km);
        lly_km.setOnClickListener(this);
        tv_version =(TextView)findViewById(R.id.tv_version);
        tv_version.setText("v-"+myApp.getVersionName());
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (groundoverlay != null) {
            com.lidroid.xutils.util.LogUtils.d("背景图片：" + groundoverlay.isVisible());
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The share SDK is stopped and the handler cleared only if the share panel was ever
        // created.
        super.onDestroy();
        mapView.onDestroy();
        if (oks != null) {
            ShareSDK.stopSDK();
            if (httpRequestHandler != null) {
                httpRequestHandler.removeCallbacksAndMessages(null);
                httpRequestHandler = null;
            }
        }
        // The receiver exists only if uploadFile registered it, so this check avoids unregistering
        // an unregistered receiver.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }

    }

    private void showShare() {
        // The share SDK and panel are created on first use and reused afterwards.
        if (oks == null) {
            ShareSDK.initSDK(this);
            oks = new OnekeyShare();
        }
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The title and text use the values on screen, so showData must have filled them first.
        String kmText = tv_distance.getText().toString();
        oks.setTitle("风跑，陪我跑了" + kmText + "公里");
        String shareText = "";
        String timeText = StringUtils.getHMSDateByDFTimer(tv_time.getText().toString());
        String speedText = tv_speed.getText().toString();
        // Calorie count from the file's timer and journey, passed with a fixed first argument.
        String costKcalText = String.valueOf(AppUtils.getRunCostKcal(60.0f, Integer.parseInt(mdf.getTimer()),
                Double.parseDouble(mdf.getJourney())));
        if (!TextUtils.isEmpty(timeText)) {
            shareText = shareText + "用时" + timeText + "\n";
        }
        if (!TextUtils.isEmpty(speedText)) {
            shareText = shareText + "平均配速" + speedText + "/km\n";
        }
        if (!TextUtils.isEmpty(costKcalText)) {
            shareText = shareText + "消耗" + costKcalText + "大卡";
        }
        oks.setText(shareText);
        oks.setComment(shareText);
        oks.setSite(getString(R.string.app_name));
        if (new File(FileUtils.SDPATH + data.getFileName() + ".JPEG").exists()) {
            LogUtils.d("分享图片地址存在：" + FileUtils.SDPATH + data.getFileName() + ".JPEG");
        } else {
            LogUtils.d("分享图片地址不存在：" + FileUtils.SDPATH + data.getFileName() + ".JPEG");
        }
        // With a cached share URL the thumbnail image is shared at once; otherwise the full image
        // is uploaded to get a URL, and httpRequestHandler opens the panel.
        if (!TextUtils.isEmpty(mdf.getShareurl())) {
            if (SubmitDialog != null && SubmitDialog.isShowing()) {
                SubmitDialog.dismiss();
            }
            oks.setImagePath(FileUtils.SDPATH + data.getFileName() + "thumbnail.JPEG");// 确保SDcard下面存在此张图片
            oks.setTitleUrl(mdf.getShareurl()); // 标题的超链接
            oks.setSiteUrl(mdf.getShareurl());
            oks.setUrl(mdf.getShareurl());
            oks.show(mContext);
        } else {
            HttpGetURL();
        }
    }

    private void initReceiver() {
        // Called only from uploadFile, so results are listened for only when an upload was started
        // here.
        updateReceiver = new UserInfoUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalravik.wendao.app.GETING_RUNBEAN");
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Null unless an upload was started; onDestroy checks it before unregistering.
     */
    UserInfoUpdateReceiver updateReceiver;

    class UserInfoUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without a RunResult is ignored.
            if (intent != null && intent.getSerializableExtra("RunResult") != null) {
                RunResult rr = (RunResult) intent.getSerializableExtra("RunResult");
                // When both the file and the server report errcode 0, a positive bean reward is
                // stored and the run card shown. A server error is adopted only if the file had
                // none.
                if (mdf.getErrcode() == 0 && rr.getErrcode() == 0) {
                    if (rr.getAddbeans() > 0) {
                        mdf.setAddbeans(rr.getAddbeans());
                        showRunCard();
                    }

                } else if (mdf.getErrcode() == 0 && rr.getErrcode() != 0) {
                    mdf.setErrcode(rr.getErrcode());
                    showTips();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back key presses go to the record list and are consumed; all other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ShowRecordListActivity.startSelf(mContext);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

}

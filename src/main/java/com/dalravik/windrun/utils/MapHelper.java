/*
 * Static helpers for a running screen built on AMap: they set up the map and the location client,
 * draw markers, ground overlays and track segments, filter GPS fixes, write distance, time and
 * pace into TextViews, and announce each new whole kilometre. initAmap and setUpMap configure a
 * map. initAMapLocationClient starts periodic fixes and checkIsUsefullGpsPorint judges each one.
 * makePolyline draws one segment between two fixes, and showRunningdata with makeLastKMSound
 * refresh the figures and the voice. All voice output goes through the one static RunVoiceHelper.
 * The kilometre methods keep their progress in the RunResultData or RunDataRecord passed in, so
 * the same object has to be passed on every update for the counting to carry on.
 */
package com.dalravik.windrun.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.bean.DeviceInfo;
import com.dalravik.windrun.bean.MyLatLng;
import com.dalravik.windrun.bean.RunDataRecord;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.component.service.RunningService;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MapHelper {
    /**
     * Built during class initialization from MyApplication.getInstance(), so the first use of any
     * static member of MapHelper triggers that call; every sound method shares this one instance.
     */
    private static RunVoiceHelper rvh = RunVoiceHelper.getInstance(MyApplication.getInstance());
    private static final float ACCURACY=35;

    /**
     * Android runs onStartCommand again when startService is called on an already running
     * RunningService, so calling this more than once delivers another start intent but creates no
     * second service.
     */
    public static void openRunService(Context mContext) {

            Intent intent = new Intent(mContext, RunningService.class);
            mContext.startService(intent);

    }



    /**
     * Only asks GPSHelperUtils to force GPS on when its check reports that GPS is not already
     * open.
     */
    public static void checkAndForceopenGPS(Context mContext) {
        if (!GPSHelperUtils.isOPen(mContext))
            GPSHelperUtils.ForceopenGPS(mContext);
    }

    /**
     * Tag 1 gives the overlay a translucent black fill made in code; any other tag shows the tk
     * drawable.
     */
    public static void setGroundlayoutBackgroud(int tag,GroundOverlay groundoverlay) {
        if(tag==1){
            // One pixel is enough because a ground overlay stretches its image over its bounds;
            // black at alpha 131 of 255, about 51 %, darkens the map beneath it.
            Bitmap mBackgourndBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(mBackgourndBitmap);
            canvas.drawColor(Color.argb(131, 0, 0, 0));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(mBackgourndBitmap);
            groundoverlay.setImage(descriptor);
        }else{
            groundoverlay.setImage(BitmapDescriptorFactory.fromResource(R.drawable.tk));
        }
    }

    /**
     * 设置一些amap的属性
     */
    public static void setUpMap(AMap mAMap,LocationSource activity,Context mContext) {
        // 设置定位监听
        if(activity!=null)
        mAMap.setLocationSource(activity);

        // 隐藏默认的定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // 控制地图缩放按钮
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        // 控制指南针
        mAMap.getUiSettings().setCompassEnabled(false);
        //标注比例尺
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        // 开关实时路况
        mAMap.setTrafficEnabled(false);
        //开启离线地图
        mAMap.setLoadOfflineData(true);
        // Unlike initAmap, this skips setLocationSource when activity is null and leaves the
        // rotate and tilt gestures at their defaults.
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // 自定义路况颜色
        MyTrafficStyle myTrafficStyle = new MyTrafficStyle();
        // All four congestion levels are drawn red, but traffic is switched off above, so this
        // style only matters if traffic is turned on later.
        myTrafficStyle.setCongestedColor(Color.RED);
        myTrafficStyle.setSeriousCongestedColor(Color.RED);
        myTrafficStyle.setSlowColor(Color.RED);
        myTrafficStyle.setSmoothColor(Color.RED);
        mAMap.setMyTrafficStyle(myTrafficStyle);
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The icon comes from a freshly inflated layout_marker view, and anchor (0.5, 1) puts the
        // bottom centre of the icon on the fix.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(getLocationViewByXML(mContext,R.drawable.mypozition2))).anchor(0.5f, 1);
        // A transparent stroke and fill hide the accuracy circle, so only the icon marks the
        // position; the later anchor call repeats the same value.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(1.0f).anchor(0.5f, 1);
        mAMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * The make*Sound wrappers each forward one fixed code to the shared RunVoiceHelper; code 1,
     * with a kilometre count and times, is the one that makeSound and makeLastKMSound use.
     */
    public static void makeStopSound(){
        rvh.MakeSound(3);
    }
    public static void makeRecoverSound(){
        rvh.MakeSound(4);
    }
    public static void makeStartSound(){
        rvh.MakeSound(0);
    }
    public static void makeEndSound(){
        rvh.MakeSound(2);
    }
    public static void makeTagDistanceSound(Float tagdistance){
        rvh.MakeFinishTagDistanceSound(tagdistance);
    }
    public static void makeTagTimeSound(int totalsec){
        rvh.MakeFinishTagTimeSound(totalsec);
    }

    /**
     * Announces a kilometre only when the whole-kilometre count rises above data's distanceTag,
     * then raises the tag so the same kilometre is not announced twice. Example: the tag is 1 and
     * the distance is 2350.7, so the count is 2 and one announcement plays with the total seconds
     * and the split since the last one.
     */
    public static void makeSound(RunResultData data,long time){

        // The cast binds before the division, so the distance is first cut to an int and then
        // divided by 1000 as integers: 2350.7 becomes 2350 and then 2.
        if ((int) data.getRunDistance()/1000 >data.getDistanceTag()) {
            data.setDistanceTag((int) data.getRunDistance()/1000);
            int count = (int) data.getRunDistance()/1000;
            if(count>0){
                // A stored time of 0 marks the first announcement: no split exists yet, so 0 is
                // passed and the current time becomes the base for the next split. Example: km 1
                // at 290000 and km 2 at 600000 give 600 s in total and a 310 s split.
                if(data.getLastKMSoundTime()>0){
                    long lastKMTime=time-data.getLastKMSoundTime();
                    data.setLastKMSoundTime(time);
                    rvh.MakeSound(1, count,(int)(time/1000),(int)(lastKMTime/1000));
                }else{
                    data.setLastKMSoundTime(time);
                    rvh.MakeSound(1, count,(int)(time/1000),0);
                }
            }
        }
    }
    /**
     * Passes distance straight through as the count and time in whole seconds, without touching
     * any run state.
     */
    public static void makeTESTSound(int distance,long time){

            rvh.MakeSound(1, distance,(int)(time/1000),(int)time/3);


    }
    /**
     * Inflates a new make_maker view on each call and writes num into its label, for use as a
     * numbered marker icon.
     */
    public static View makeViewForMaker(Context mContext, int num) {
        View view = View.inflate(mContext, R.layout.make_maker, null);
        TextView tv_make_num = (TextView) view.findViewById(R.id.tv_make_num);
        tv_make_num.setText(num + "");
        return view;
    }
    /**
     * The start, finish and location builders each inflate a fresh layout_marker with no parent,
     * make one ImageView visible and set the given drawable; they differ only in the ImageView id.
     */
    private static View getStartViewByXML(Context mContext,int id) {
        View MarkerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_marker, null, false);
        ImageView MarkerPic = (ImageView) MarkerLayout.findViewById(R.id.start_maker);
        MarkerPic.setVisibility(View.VISIBLE);
        MarkerPic.setImageResource(id);
        return MarkerLayout;
    }
    private static View getFinishViewByXML(Context mContext,int id) {
        View MarkerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_marker, null, false);
        ImageView MarkerPic = (ImageView) MarkerLayout.findViewById(R.id.finish_maker);
        MarkerPic.setVisibility(View.VISIBLE);
        MarkerPic.setImageResource(id);
        return MarkerLayout;
    }
    private static View getLocationViewByXML(Context mContext,int id) {
        View MarkerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_marker, null, false);
        ImageView MarkerPic = (ImageView) MarkerLayout.findViewById(R.id.maker_location);
        MarkerPic.setVisibility(View.VISIBLE);
        MarkerPic.setImageResource(id);
        return MarkerLayout;
    }
    /**
     * Needs MyApplication.loginUser to be set. ImageLoader fills the finish_maker image
     * asynchronously, so the image may still be loading when the view is returned.
     */
    private static View getMyHeadPicByXML(Context mContext) {
        View MarkerLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_marker, null, false);
        ImageView MarkerPic = (ImageView) MarkerLayout.findViewById(R.id.finish_maker);
        ImageLoader.getInstance().displayImage(MyApplication.loginUser.getHeadpic(),MarkerPic, ImageLoaderUtils.getHeadImgOptions());
        return MarkerLayout;
    }
    /**
     * Adds a marker and returns it, with the icon chosen by makerType: 1 gives the start image at
     * zIndex 101; 4 gives the finish image at zIndex 102, so it draws over the start when both
     * share a point; 3 and 5 get no icon; any other value gets a badge showing num.
     */
    public static Marker makeMarke(int makerType, AMap aMap, LatLng newPosition,Context mContext, int num){
        MarkerOptions markerOptions = new MarkerOptions();
        // The anchor starts at the centre, and every branch that sets an icon moves it to the
        // bottom centre, so only types 3 and 5 keep the centre anchor.
        markerOptions.anchor(0.5f, 0.5f);
        if (makerType == 1) {
            markerOptions.icon(BitmapDescriptorFactory.fromView(getStartViewByXML(mContext,R.drawable.start))).anchor(0.5f, 1).zIndex(101);
        } else if (makerType == 4) {
            markerOptions.icon(BitmapDescriptorFactory.fromView(getFinishViewByXML(mContext,R.drawable.end))).anchor(0.5f, 1).zIndex(102);
        } else if(makerType == 3||makerType == 5) {
            // 这两种类型不设置图标
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromView(makeViewForMaker(mContext, num))).anchor(0.5f, 1).zIndex(101);
        }
        markerOptions.visible(true);
        markerOptions.position(newPosition);
        markerOptions.perspective(true).draggable(false);
        // Flat markers lie on the map surface instead of facing the screen.
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }
    /**
     * Matches the default branch of makeMarke: makerType is ignored and the numbered badge is
     * always used.
     */
    public static Marker TestmakeMarke(int makerType, AMap aMap, LatLng newPosition,Context mContext, int num){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromView(makeViewForMaker(mContext, num))).anchor(0.5f, 1).zIndex(101);
        markerOptions.visible(true);
        markerOptions.position(newPosition);
        markerOptions.perspective(true).draggable(false);
        markerOptions.setFlat(true);
        return aMap.addMarker(markerOptions);
    }
    /**
     * Passes num 0 and does not return the created Marker.
     */
    public static void makeMarke(int makerType, AMap aMap, LatLng newPosition,Context context){
        makeMarke(makerType,aMap,newPosition,context,0);
    }
    /**
     * Adds a titled marker with the mypozition icon and opens its info window at once, so the
     * address shows without a tap.
     */
    public static Marker makeAddressMake(AMap aMap, LatLng newPosition,String address,Context mContext) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 1);
        markerOptions.visible(true);
        markerOptions.title(address);
        markerOptions.icon(BitmapDescriptorFactory.fromView(getFinishViewByXML(mContext,R.drawable.mypozition))).anchor(0.5f, 1).zIndex(101);
        markerOptions.position(newPosition);
        markerOptions.draggable(false);
        markerOptions.setFlat(true);
        Marker m = aMap.addMarker(markerOptions);
        m.showInfoWindow();
        return m;
    }
    /**
     * Same as makeAddressMake except that it passes a null icon and needs no Context.
     */
    public static Marker makeAddressMake2(AMap aMap, LatLng newPosition,String address) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 1);
        markerOptions.visible(true);
        markerOptions.title(address);
        markerOptions.icon(null);
        markerOptions.position(newPosition);
        markerOptions.draggable(false);
        markerOptions.setFlat(true);
        Marker m = aMap.addMarker(markerOptions);
        m.showInfoWindow();
        return m;
    }
    /**
     * Fills the info window with title and snippet and opens it at once; the icon is loaded from a
     * drawable resource, not from an inflated view.
     */
    public static Marker makeMyChoice(AMap aMap, LatLng newPosition, String title,
                               String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 1);
        markerOptions.visible(true);
        markerOptions.title(title);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mypozition));
        markerOptions.position(newPosition);
        markerOptions.draggable(false);
        markerOptions.snippet(snippet);
        markerOptions.setFlat(true);
        Marker m = aMap.addMarker(markerOptions);
        m.showInfoWindow();
        return m;
    }
    /**
     * Identical to makeMyChoice except for the location_map icon.
     */
    public static Marker makeSearchResult(AMap aMap, LatLng newPosition, String title,
                                      String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 1);
        markerOptions.visible(true);
        markerOptions.title(title);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map));
        markerOptions.position(newPosition);
        markerOptions.draggable(false);
        markerOptions.snippet(snippet);
        markerOptions.setFlat(true);
        Marker m = aMap.addMarker(markerOptions);
        m.showInfoWindow();
        return m;
    }
    /**
     * Draws a 20 px blue dotted geodesic segment from the player to the target and returns it, so
     * the caller can remove it later.
     */
    public static Polyline makeDistanceLine(LatLng playerLat, LatLng target,
                                      AMap aMap) {
        PolylineOptions po = new PolylineOptions();
        po.add(playerLat, target);
        po.width(20);
        po.setDottedLine(true);
        po.geodesic(true);
        po.color(Color.BLUE);
        return aMap.addPolyline(po);
    }
    /**
     * Draws one track segment between two fixes and does not return it. dio is read only for
     * stopped segments, so it is not needed while moving.
     */
    public static void makePolyline(MyLatLng lastPosition, MyLatLng newPosition, AMap aMap, boolean isStop,DeviceInfo dio) {
        PolylineOptions po = new PolylineOptions();
           po.add(lastPosition.getLatlng(), newPosition.getLatlng());
            po.useGradient(true);
            po.width(20);
            // Elapsed whole seconds between the fixes, taking getTime as milliseconds; for example
            // 4500 gives 4.
            int interval = (int) (newPosition.getTime() - lastPosition.getTime()) / (1000);
            // The straight-line distance and the interval go to CaculateDataUtils, and the value
            // it returns becomes the green channel below.
            int colorValue = CaculateDataUtils.getPolineColor(AMapUtils.calculateLineDistance(newPosition.getLatlng(), lastPosition.getLatlng()), interval);
             if(isStop){
                 // A stopped segment is black, is drawn above moving segments at zIndex 1001, and
                 // its width scales with dio.width: 1080 / 65 gives 16 px.
                 int  lineWidth=dio.width/65;
                 po.width(lineWidth);
                 po.color(Color.BLACK);
                 po.zIndex(1001);
             }else{
                 // Moving segments vary only the green channel: 0 gives pure red and 255 gives
                 // yellow.
                 po.color(Color.argb(255, 255, colorValue, 0));
             }
        aMap.addPolyline(po);
    }
    /**
     * Always shows the elapsed time; distance and pace change only once the distance reads above
     * 0.00, which also keeps the pace division away from a zero distance.
     */
    public static void showRundata(TextView tv_distance, TextView tv_speed, TextView tv_time,RunResultData data,long mTime){
        tv_time.setText(android.text.format.DateUtils.formatElapsedTime(mTime / 1000));
        // Locale.US keeps the decimal point a '.', which Double.valueOf below needs; a comma would
        // make it throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // Truncates instead of rounding: 1234.567 becomes 1.234567 and shows as "1.23", so 9.999
        // km never appears as 10.00.
        df.setRoundingMode(RoundingMode.DOWN);
        String distance = df.format(data.getRunDistance() / 1000);
        if (Double.valueOf(distance) > 0) {
            tv_distance.setText(distance);
            // Seconds per distance unit; times 1000 / 60 gives minutes per 1000 units. Example:
            // 300 s over 1000 gives 0.3, then 5 minutes.
            double speed = (double) (mTime / 1000) / data.getRunDistance();
            String speeds = StringUtils.getHMSTSpeed(speed * 1000 / 60);
            // Above 1000 seconds per unit, about 16.7 minutes per unit, the pace is shown as "- -"
            // instead.
            if (Double.valueOf(speed) > 1000) {
                tv_speed.setText("- -");
            } else
                tv_speed.setText(speeds);
        }
    }


    /**
     * The returned client is already running and sends fixes to locationListener; the caller holds
     * the only reference that can stop it.
     */
    public static AMapLocationClient initAMapLocationClient(AMapLocationListener locationListener,Context mContext) {
        AMapLocationClient aMapLocationClient = new AMapLocationClient(mContext);
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // High-accuracy mode, a fix every 2000 ms with an address lookup, and continuous updates
        // rather than a single fix.
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setInterval(2000);
        aMapLocationClientOption.setNeedAddress(true);
        aMapLocationClientOption.setOnceLocation(false);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.setLocationListener(locationListener);
        aMapLocationClient.startLocation();

        return aMapLocationClient;
    }

    /**
     * Keeps only latitude and longitude; the accuracy, type and time of the fix are dropped.
     */
    public static LatLng getLatLngByAmapLocation(AMapLocation aMapLocation) {

        return new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
    }

    /**
     * Same setup as setUpMap, but it always sets the location source, also turns off the rotate
     * and tilt gestures, and returns the map taken from mapView.
     */
    public static AMap initAmap(MapView mapView,Context mContext,LocationSource activity) {

        AMap aMap = mapView.getMap();
        // 设置定位监听
        aMap.setLocationSource(activity);
        // 隐藏默认的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // 控制地图缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 控制指南针
        aMap.getUiSettings().setCompassEnabled(false);
        //标注比例尺
        aMap.getUiSettings().setScaleControlsEnabled(true);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // 开关实时路况
        aMap.setTrafficEnabled(false);
        //开启离线地图
        aMap.setLoadOfflineData(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // 自定义路况颜色
        MyTrafficStyle myTrafficStyle = new MyTrafficStyle();
        myTrafficStyle.setCongestedColor(Color.RED);
        myTrafficStyle.setSeriousCongestedColor(Color.RED);
        myTrafficStyle.setSlowColor(Color.RED);
        myTrafficStyle.setSmoothColor(Color.RED);
        aMap.setMyTrafficStyle(myTrafficStyle);

        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(getLocationViewByXML(mContext,R.drawable.mypozition2))).anchor(0.5f, 1);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(1.0f).anchor(0.5f, 1);
        aMap.setMyLocationStyle(myLocationStyle);

        return aMap;

    }

    /**
     * Same display as showRundata, and it also writes into record: the speed when the distance
     * reads above zero, and always the elapsed time and the wall-clock time of this update.
     */
    public static void showRunningdata(TextView tv_distance, TextView tv_speed, TextView tv_time, RunDataRecord record, long mTime){
        tv_time.setText(android.text.format.DateUtils.formatElapsedTime(mTime / 1000));
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        df.setRoundingMode(RoundingMode.DOWN);
        String distance = df.format(record.getRunDistance() / 1000);
        if (Double.valueOf(distance) > 0) {
            tv_distance.setText(distance);
            double speed = (double) (mTime / 1000) / record.getRunDistance();
            String speeds = StringUtils.getHMSTSpeed(speed * 1000 / 60);
            // Stored before the 1000 check, so a speed shown as "- -" is still saved.
            record.setRunSpeed(speed);
            if (Double.valueOf(speed) > 1000) {
                tv_speed.setText("- -");
            } else
                tv_speed.setText(speeds);
        }
        // Runs even while the distance still reads 0.00, so the time is recorded from the first
        // update.
        record.setRunTime(mTime);
        record.setWhenRecordRunTime(System.currentTimeMillis());
    }


    /**
     * Plays the kilometre announcement once with fixed arguments.
     */
    public static void TestSound(){
        rvh.MakeSound(1, 21,2521,3263);
    }

    /**
     * Same split logic as makeSound, but the progress lives in the record's currentKmCount and
     * lastKMrunTime.
     */
    public static void makeLastKMSound(RunDataRecord record, long time, Context context) {

        if ((int) record.getRunDistance()/1000 >record.getCurrentKmCount()) {
            record.setCurrentKmCount((int) record.getRunDistance()/1000);
            int count = (int) record.getRunDistance()/1000;
            if(count>0){
                if(record.getLastKMrunTime()>0){
                    long lastKMTime=time-record.getLastKMrunTime();
                    record.setLastKMrunTime(time);
                    rvh.MakeSound(1, count,(int)(time/1000),(int)(lastKMTime/1000));
                }else{
                    record.setLastKMrunTime(time);
                    rvh.MakeSound(1, count,(int)(time/1000),0);
                }
            }
            // Saves the record every time the kilometre count rises, so the stored count and split
            // base stay in step with what was announced.
            RunningHelper.saveRunDataRecord2(context,record);

        }
    }

    /**
     * Accepts a fix only when it is non-null, comes from GPS, has an accuracy above 0 and at most
     * 30, and is not at latitude 0 and longitude 0 together. Example: a GPS fix at accuracy 25
     * passes, while accuracy 31, accuracy 0 or a network fix are all rejected.
     */
    public static boolean checkIsUsefullGpsPorint(AMapLocation amapLocation) {
        if(amapLocation==null)
            return false;
        if(amapLocation.getAccuracy()<=30&&amapLocation.getAccuracy()>0&&amapLocation.getLocationType()== AMapLocation.LOCATION_TYPE_GPS&&(amapLocation.getLatitude()!=0 ||amapLocation.getLongitude()!=0))
            return true;
        else
            return false;

    }
}

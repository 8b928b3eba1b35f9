/*
 * Shows one activity location on a map. It reads the Lat, Lon and AddressName extras, falling back
 * to 0, 0 and an empty name. It centres the map on that point at zoom 16 with a labelled marker,
 * and forwards each lifecycle callback to the MapView.
 */
package com.dalravik.windrun.amusement.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;

/**
 * 在地图上显示活动地点
 */
public class ShowAddressActivity extends BaseActivity {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_address;
	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private double lat, lon;
	private String addressName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giveMeExciteEffect(R.color.oriag2);
		setContentView(R.layout.activity_show_address);
		// The extras are read before initView, because initView puts addressName into the address
		// line.
		if (getIntent() != null) {
			lat = getIntent().getDoubleExtra("Lat", 0);
			lon = getIntent().getDoubleExtra("Lon", 0);
			if (!TextUtils.isEmpty(getIntent().getStringExtra("AddressName"))) {
				addressName = getIntent().getStringExtra("AddressName");
			}
		}
		initView();
		// The MapView must get onCreate before getMap is called and the marker is added in
		// showAddress.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		showAddress();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动地点");
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setText(addressName);
		mapView = (MapView) findViewById(R.id.map);
	}

	/**
	 * 活动地点加标记并移到地图中心
	 */
	private void showAddress() {
		LatLng latLng = new LatLng(lat, lon);
		// An anchor of 0.5, 1 puts the bottom centre of the pin image on the point. showInfoWindow
		// then opens the title bubble without a tap.
		marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.title(addressName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map))
				.anchor(0.5f, 1));
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is given the activity's resume, pause, save and destroy calls, as the map
		// SDK expects.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}

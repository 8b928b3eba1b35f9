/*
 * Lists the cities that the AMap offline map manager offers, with the user's city moved to the
 * top, and lets each row download, pause, resume, update or delete that city's map. Manager
 * callbacks drive the screen: onDownload copies status and progress into the matching city object
 * and redraws the list. onVerifyComplete and a successful onRemove reload the whole list from the
 * manager. The storage directory is set before the manager is created, and the manager is
 * destroyed along with the activity.
 */
package com.dalravik.windrun.run.activity.offlinemap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.cache.FileUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：离线地图（城市列表，当前城市在第一位）<br>
 */
public class OfflineMapActivity extends BaseActivity implements View.OnClickListener,
		OfflineMapManager.OfflineMapDownloadListener, OfflineMapManager.OfflineLoadedListener {

	private ImageView img_back;
	private TextView tv_title;
	private ListView lv_city;
	private CityAdapter cityAdapter;
	private OfflineMapManager amapManager;
	/**
	 * Shared by initData, the adapter and onDownload; it is refilled in place, so the adapter
	 * always reads the same list object.
	 */
	private List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		initView();
		// 与 OffLineMapUtils 自动下载用同一个目录
		MapsInitializer.sdcardDir = FileUtils.getCacheDirectoryDefault(mContext, "wdw_app_map").getPath();
		// The activity serves as the download listener through the constructor and as the loaded
		// listener through the setter.
		amapManager = new OfflineMapManager(mContext, this);
		amapManager.setOnOfflineLoadedListener(this);
		initData();
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("离线地图");
		lv_city = (ListView) findViewById(R.id.lv_city);
		cityAdapter = new CityAdapter();
		lv_city.setAdapter(cityAdapter);
	}

	/**
	 * 
	 * 读取全部城市，当前城市排在第一位
	 */
	private void initData() {
		// Also called from onVerifyComplete and after a successful removal, so the list is rebuilt
		// from scratch each time instead of being merged.
		cities.clear();
		cities.addAll(amapManager.getOfflineMapCityList());
		for (int i = 0; i < cities.size(); i++) {
			OfflineMapCity city = cities.get(i);
			// The city code is used when known, otherwise a name prefix; only the first match is
			// moved, so with the prefix test the first city whose name starts with the app's city
			// wins.
			boolean isMyCity = TextUtils.isEmpty(MyApplication.cityCode) ? city.getCity().startsWith(MyApplication.city)
					: MyApplication.cityCode.equals(city.getCode());
			if (isMyCity) {
				// Removing and then inserting at 0 shifts the earlier cities down by one; the
				// break stops the loop from revisiting moved entries.
				cities.remove(i);
				cities.add(0, city);
				break;
			}
		}
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * 下载；需要更新的则更新
	 */
	private void download(OfflineMapCity city) {
		try {
			// Only a city with a newer version is updated; every other state, including paused,
			// goes through downloadByCityCode, which is how the resume button continues a paused
			// city.
			if (city.getState() == OfflineMapStatus.NEW_VERSION) {
				amapManager.updateOfflineCityByCode(city.getCode());
			} else {
				amapManager.downloadByCityCode(city.getCode());
			}
		} catch (AMapException e) {
			// Concatenating with "" turns a null message into the text "null" rather than passing
			// null to the logger.
			LogUtils.d("" + e.getMessage());
			showShortToast("离线地图下载失败");
		}
	}

	private void remove(final OfflineMapCity city) {
		LoadingDialogUtills.showConfirmDialog(mContext, "确定删除" + city.getCity() + "的离线地图吗？",
				new LoadingDialogUtills.ShowDialogCallBack() {
					@Override
					public void onClickOk() {
						// Removal is by city name, and its result arrives later in onRemove.
						amapManager.remove(city.getCity());
					}
				});
	}

	/** 下载状态变化 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Matched by name against downName; only the first city with that name is updated, and the
		// list is redrawn even when none matched.
		for (OfflineMapCity city : cities) {
			if (city.getCity().equals(downName)) {
				city.setState(status);
				city.setCompleteCode(completeCode);
				break;
			}
		}
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckUpdate(boolean hasNew, String name) {
	}

	@Override
	public void onRemove(boolean success, String name, String describe) {
		// A successful removal reloads the list so every state comes fresh from the manager.
		if (success) {
			initData();
		} else {
			showShortToast("删除失败：" + describe);
		}
	}

	/** 离线城市列表加载完成 */
	@Override
	public void onVerifyComplete() {
		initData();
	}

	/**
	 * 
	 * 点击事件OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after the superclass teardown; no further manager callbacks are expected once
		// it is destroyed.
		amapManager.destroy();
	}

	/** 城市状态文字 */
	private static String getStateText(OfflineMapCity city) {
		// Progress states add completeCode as a percentage, so LOADING at 42 reads "下载中 42%"; all
		// error statuses share one failure label, and any unlisted state shows as not downloaded.
		switch (city.getState()) {
		case OfflineMapStatus.LOADING:
			return "下载中 " + city.getcompleteCode() + "%";
		case OfflineMapStatus.UNZIP:
			return "解压中 " + city.getcompleteCode() + "%";
		case OfflineMapStatus.WAITING:
			return "等待下载";
		case OfflineMapStatus.PAUSE:
			return "已暂停 " + city.getcompleteCode() + "%";
		case OfflineMapStatus.SUCCESS:
			return "已下载";
		case OfflineMapStatus.NEW_VERSION:
			return "有更新";
		case OfflineMapStatus.ERROR:
		case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
		case OfflineMapStatus.EXCEPTION_AMAP:
		case OfflineMapStatus.EXCEPTION_SDCARD:
		case OfflineMapStatus.START_DOWNLOAD_FAILD:
			return "下载失败";
		default:
			return "未下载";
		}
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids carry no identity here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline_city, parent,
						false);
				viewHolder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
				viewHolder.tv_city_size = (TextView) convertView.findViewById(R.id.tv_city_size);
				viewHolder.tv_city_state = (TextView) convertView.findViewById(R.id.tv_city_state);
				viewHolder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
				viewHolder.tv_remove = (TextView) convertView.findViewById(R.id.tv_remove);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final OfflineMapCity city = cities.get(position);
			viewHolder.tv_city_name.setText(city.getCity());
			// getSize is in bytes: 52428800 / 1024 / 1024 = 50.0, shown as "50.0M".
			viewHolder.tv_city_size.setText(new DecimalFormat("0.0").format(city.getSize() / 1024.0 / 1024.0) + "M");
			viewHolder.tv_city_state.setText(getStateText(city));

			int state = city.getState();
			// 下载中、等待中可暂停；已暂停可继续；有更新可更新；其它可下载
			viewHolder.tv_download.setVisibility(View.VISIBLE);
			if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING) {
				viewHolder.tv_download.setText("暂停");
			} else if (state == OfflineMapStatus.PAUSE) {
				viewHolder.tv_download.setText("继续");
			} else if (state == OfflineMapStatus.NEW_VERSION) {
				viewHolder.tv_download.setText("更新");
			} else if (state == OfflineMapStatus.SUCCESS || state == OfflineMapStatus.UNZIP) {
				viewHolder.tv_download.setVisibility(View.GONE);
			} else {
				viewHolder.tv_download.setText("下载");
			}
			// The click reads the state again when it happens, not the value captured while
			// drawing, since onDownload can change the city in between; pause is called without
			// naming a city.
			viewHolder.tv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int state = city.getState();
					if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING) {
						amapManager.pause();
					} else {
						download(city);
					}
				}
			});
			// 已有数据的才可删除
			boolean hasData = state == OfflineMapStatus.SUCCESS || state == OfflineMapStatus.PAUSE
					|| state == OfflineMapStatus.NEW_VERSION;
			// Delete appears only for cities with local data, so a city still loading or never
			// downloaded has no delete button.
			viewHolder.tv_remove.setVisibility(hasData ? View.VISIBLE : View.GONE);
			viewHolder.tv_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(city);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_city_name;
		TextView tv_city_size;
		TextView tv_city_state;
		TextView tv_download;
		TextView tv_remove;
	}

}

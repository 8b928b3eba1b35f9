/*
 * Shows a paged list of nearby activities under a header that holds a banner carousel and four
 * sort buttons. The first onCreateView inflates the layout and wires every view; onActivityCreated
 * registers a user-change receiver, starts a location request and asks for the first page.
 * initAmusementList builds the query from offSet, pageSize, listType and the globally stored
 * position, then goes through the disk cache or an HTTP GET, both given httpRequestHandler with
 * HTTP_AMUSEMENT. The handler fills the banner, appends the page and advances offSet. Swipe, sort
 * change, activity results and the broadcast all reset offSet and loadFinish before requesting
 * again.
 */
package com.dalravik.windrun.amusement.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.AddAmusementsActivity;
import com.dalravik.windrun.amusement.activity.AmusementDetailActivity;
import com.dalravik.windrun.amusement.activity.AmusementManageActivity;
import com.dalravik.windrun.amusement.adapter.AmusementListAdapter;
import com.dalravik.windrun.amusement.adapter.IndexAmusementImagesViewFlowAdapter;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.component.myinterface.OnIndexAmusementListClickInterface;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.run.activity.offlinemap.OffLineMapUtils;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.LocationHelper;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.scrollview.SwipeRefreshLayoutFixHorizon;
import com.dalravik.windrun.view.viewflow.CircleFlowIndicator;
import com.dalravik.windrun.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WRAmusement extends BaseFragment implements AMapLocationListener {
	private SwipeRefreshLayoutFixHorizon swipe_container;
	private ListView lv_amusements;

	private AmusementListAdapter amusementListAdapter;

	private TextView txt_titleback, txt_more, tv_title;
	private View view;
	private Dialog loadingDialog;
	/**
	 * Count of items already requested; sent as the offset, grown by pageSize after each non-empty
	 * page, and reset to 0 by every refresh path.
	 */
	private int offSet = 0;
	private int pageSize = 15;
	private final int HTTP_AMUSEMENT = 1;
	private RadioButton rb_defalt, rb_time, rb_num, rb_distance;
	private View headview;
	private ViewFlow viewflow;
	private View footView;
	private TextView tv_foot;
	private ImageView img_loading;
	private List<Amusement> headAmusements = new ArrayList<Amusement>();
	private RelativeLayout rlayout_viewflow;
	private IndexAmusementImagesViewFlowAdapter amusementImagesViewFlowAdapter;
	private List<Amusement> amusements = new ArrayList<Amusement>();
	/**
	 * Gate for initAmusementList: cleared before a request is sent and set again only after a
	 * non-empty page, so an empty page or a non-40000 code stops scroll loading until a refresh
	 * path sets it back to true.
	 */
	private Boolean loadFinish = true;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private TextView tv_tip;
	/**
	 * Sort mode chosen by the header radio buttons: 0 sends an empty sort, 1 "new", 2 "hot", 3
	 * "range".
	 */
	private int listType = 0;
	private LocationHelper locationHelper = null;
	private ImageView iv_add_amusemment;
	/**
	 * Created once in onActivityCreated and unregistered in onDestroy.
	 */
	UserInfoUpdateReceiver updateReceiver;

	private void initReceiver() {
		updateReceiver = new UserInfoUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalravik.wendao.app.USER_CHANGE");
		getActivity().registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is kept across calls, so inflating, showing the loading dialog and wiring views
		// happen only on the first call; later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.amusement_list_view, container,
					false);
			loadingDialog = LoadingDialogUtills.createUploadDialog(mContext,
					"运动记录初始化......");
			// Stays up until httpRequestHandler handles its first message.
			loadingDialog.show();
			initView();

		}
		// 缓存的viewpager应该移除旧的父view
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (updateReceiver == null) {
			initReceiver();
		}
		if (locationHelper == null) {
			locationHelper = new LocationHelper(mContext);
		}
		// The first page is requested right after, with whatever MyApplication.lat/lon hold now;
		// the fix from onLocationChanged only affects later requests.
		locationHelper.getLocation(this);
		initAmusementList();
	}

	private void initView() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("活动");
		this.txt_titleback = (TextView) this.view
				.findViewById(R.id.txt_titleback);
		this.txt_more = (TextView) this.view.findViewById(R.id.txt_more);

		txt_more.setText("我的活动");

		txt_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.loginUser != null) {
					Intent intent_myamusement = new Intent(mContext,
							AmusementManageActivity.class);
					startActivity(intent_myamusement);
				} else {
					Intent intent_login = new Intent(mContext,
							LoginActivity.class);
					startActivity(intent_login);
				}

			}
		});
		this.iv_add_amusemment = (ImageView) this.view
				.findViewById(R.id.iv_add_amusemment);

		this.iv_add_amusemment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three outcomes: logged in with complete data opens the add screen, logged in
				// without it opens the profile screen, otherwise the login screen.
				if (MyApplication.loginUser != null) {
					// 是否完成了资料
					if (MyApplication.loginUser.checkIsDataFinished()) {
						Intent intent = new Intent(mContext,
								AddAmusementsActivity.class);
						// The add screen's result comes back to onActivityResult under this
						// request code.
						startActivityForResult(intent, UrlConstants.AddAmusementRequestCode);
					} else {
						Toast.makeText(mContext, "发布活动前请完善您的个人信息中的必填项", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mContext,
								UserDataActivity.class);
						startActivity(intent);
					}

				} else {
					Toast.makeText(mContext, "您尚未登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		this.swipe_container = (SwipeRefreshLayoutFixHorizon) this.view
				.findViewById(R.id.swipe_container);
		this.swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarts paging from the first page; the old items are cleared only when the
				// response arrives, because the swipe indicator is then showing.
				offSet = 0;
				loadFinish = true;
				footView.setVisibility(View.INVISIBLE);
				initAmusementList();
			}
		});
		this.lv_amusements = (ListView) this.view
				.findViewById(R.id.lv_amusement);
		// Posted so it runs after layout; the minimum height comes from twice the device height
		// passed through px2dip.
		lv_amusements.post(new Runnable() {

			@Override
			public void run() {
				lv_amusements.setMinimumHeight(AppUtils.px2dip(mContext,
						AppUtils.getDevicesPix(WRAmusement.this.getActivity()).height * 2));
			}
		});
		this.lv_amusements
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), true, true));
		footView = AppUtils.getFootView(mContext);
		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
		img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		// The footer is added before setAdapter below; older ListView versions reject header or
		// footer views added after an adapter is set.
		this.lv_amusements.addFooterView(footView);

		amusementListAdapter = new AmusementListAdapter(amusements,
				new OnIndexAmusementListClickInterface() {
					@Override
					public void onItemClick(int id) {
						Intent intent = new Intent(mContext,
								AmusementDetailActivity.class);
						intent.putExtra("id", id);
						// onActivityResult reloads the list when this screen ends with
						// ApplyAmusement or AddLottery.
						startActivityForResult(intent, UrlConstants.ShowAmusementDetail);
					}

				});
		// Adds the header view to the list, so it must run before setAdapter on the next line.
		initHeadView();
		lv_amusements.setAdapter(amusementListAdapter);

		this.lv_amusements.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				// 头部视图占一项，最后一项为底部视图
				int itemsLastIndex = amusementListAdapter.getCount() + 1;
				int lastIndex = itemsLastIndex;
				// Loads the next page only when scrolling stops with the footer as the last
				// visible row and no request pending. With 15 items the header is position 0,
				// items 1 to 15 and the footer 16, so lastIndex is 16.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && loadFinish) {
					footView.setVisibility(View.VISIBLE);
					initAmusementList();
				} else {
					footView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Position of the last visible row, counting the header and footer as rows.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		}));
	}

	/**
	 * Parses the banner JSON into headAmusements and rebinds the ViewFlow; an empty list leaves
	 * the current banner and its visibility unchanged.
	 */
	private void setHeadViewData(String data) {
		List<Amusement> tempList = new ArrayList<Amusement>();
		tempList = FastjsonUtils.getBeanList(data, Amusement.class);

		if (tempList.size() > 0) {
			rlayout_viewflow.setVisibility(View.VISIBLE);
			headAmusements.clear();
			headAmusements.addAll(tempList);
			viewflow.setSideBuffer(headAmusements.size()); // 实际图片张数，
			CircleFlowIndicator indicator = (CircleFlowIndicator) headview
					.findViewById(R.id.viewflowindic);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			indicator.setLayoutParams(rlp);
			viewflow.setFlowIndicator(indicator);
			viewflow.setAdapter(amusementImagesViewFlowAdapter);
			viewflow.setSelection(headAmusements.size() * 1000); // 设置初始位置
		}

	}

	/**
	 * Puts the footer back to its loading text and spinning image after a refresh.
	 */
	private void ResetFootView() {
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}

	/**
	 * Receives every list response from either the disk cache or the network.
	 */
	Handler httpRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The list is cleared here only for refreshes, which all show the swipe indicator;
			// page loads from scrolling append instead.
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
				ResetFootView();
				amusements.clear();
				amusementListAdapter.notifyDataSetChanged();
			}

			// The response is JSON with "data" for the page, "errcode" for the status and
			// "lunboindexdata" for the banner.
			switch (msg.what) {
				case HTTP_AMUSEMENT:
					String dataString = FastjsonUtils.getJsonString(
							msg.obj.toString(), "data");
					String code = FastjsonUtils.getJsonString(
							msg.obj.toString(), "errcode");
					String indexdata = FastjsonUtils.getJsonString(
							msg.obj.toString(), "lunboindexdata");
					// The banner is updated whenever its field is present, whatever the errcode.
					if (!TextUtils.isEmpty(indexdata)) {
						setHeadViewData(indexdata);
					}
					if (!TextUtils.isEmpty(dataString)
							&& code.equals("40000")) {
						List<Amusement> list = FastjsonUtils.getBeanList(
								dataString, Amusement.class);

						if (list != null && list.size() > 0) {
							amusements.addAll(list);
							amusementListAdapter.notifyDataSetChanged();
							footView.setVisibility(View.GONE);
							loadFinish = true;
							// Advances by pageSize, not by the number returned: after two pages
							// offSet is 30.
							offSet += pageSize;
							// A page with fewer than 10 items is shown as the last one. A page of
							// 12 items hides the footer and leaves loadFinish true, so scrolling
							// to the end asks for offset +15 again.
							if (list.size() < 10) {
								footView.setVisibility(View.VISIBLE);
								tv_foot.setText("已经是最后一页了！");
								img_loading.clearAnimation();
								img_loading.setVisibility(View.GONE);
							}
						} else {
							// A successful but empty page leaves loadFinish false, so scrolling to
							// the end sends no further request.
							footView.setVisibility(View.VISIBLE);
							tv_foot.setText("已经是最后一页了！");
							img_loading.clearAnimation();
							img_loading.setVisibility(View.GONE);
						}
					} else if (code.equals("40000")) {
						// 数据为空时刷新列表并更新底部状态
						amusementListAdapter.notifyDataSetChanged();
						footView.setVisibility(View.VISIBLE);
						tv_foot.setText("已经是最后一页了！");
						img_loading.clearAnimation();
						img_loading.setVisibility(View.GONE);
					}

					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a response delivered after destruction does not update released
		// views.
		if (httpRequestHandler != null) {
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
		if (locationHelper != null) {
			// Releases the location client created in onActivityCreated.
			locationHelper.destroyLcation();
		}
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationHelper != null) {
			// Location is paused while the fragment is stopped and requested again in onResume; on
			// first start onResume also runs after onActivityCreated, so getLocation is called
			// twice.
			locationHelper.stopLcation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locationHelper != null) {
			locationHelper.getLocation(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode:" + requestCode);
		LogUtils.d("resultCode:" + resultCode);
		// Reloads only when the add screen returns its own request code as the result code.
		if (requestCode == UrlConstants.AddAmusementRequestCode
				&& resultCode == UrlConstants.AddAmusementRequestCode) {
			reFreshData();

		} else if (requestCode == UrlConstants.ShowAmusementDetail
				&& (resultCode == UrlConstants.ApplyAmusement || resultCode == UrlConstants.AddLottery)) {
			reFreshData();
		}
	}

	/**
	 * Showing the swipe indicator first makes httpRequestHandler clear the old items when the new
	 * first page arrives.
	 */
	private void reFreshData() {
		this.swipe_container.setRefreshing(true);
		this.offSet = 0;
		this.loadFinish = true;
		initAmusementList();
	}



	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// Accepts only a fix with error code 0 and accuracy under 100 meters; other fixes are
			// ignored and updates continue.
			if (aMapLocation.getErrorCode() == 0
					&& aMapLocation.getAccuracy() < 100.0F) {
				// 定位成功
				String locationText = aMapLocation.getProvince()
						+ aMapLocation.getCity() + aMapLocation.getDistrict()
						+ aMapLocation.getStreet();
				// Without a province the fix is not stored and location keeps running.
				if (!TextUtils.isEmpty(aMapLocation.getProvince())) {
					txt_titleback.setText(aMapLocation.getProvince()
							+ aMapLocation.getCity());
					txt_titleback.setVisibility(View.VISIBLE);
					// Distance sort is offered only once a position is known.
					rb_distance.setVisibility(View.VISIBLE);
					// Stored globally and sent as latitude and longitude by the next
					// initAmusementList.
					MyApplication.lat = aMapLocation.getLatitude();
					MyApplication.lon = aMapLocation.getLongitude();
					MyApplication.city = aMapLocation.getCity();
					MyApplication.cityCode = aMapLocation.getCityCode();

					if (!TextUtils.isEmpty(aMapLocation.getCityCode())) {
						OffLineMapUtils.checkAndLoadMyCityMap(mContext);
					}
					// Stops after the first fix that has a province, so the position is not
					// refreshed again until onResume.
					locationHelper.stopLcation();
				}

				LogUtils.d(aMapLocation.getCountry() + aMapLocation.getProvince()
						+ aMapLocation.getCity() + aMapLocation.getStreet());
			}

		}

	}

	class UserInfoUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any user change, such as login or logout, reloads from the first page so memberid in
			// the request matches.
			if (intent.getAction()
					.equals("com.dalravik.wendao.app.USER_CHANGE")) {
				reFreshData();
			}
		}

	}

	/**
	 * Requests one page. Query values are keyed by names in braces, passed to
	 * URLUtils.getConnectUrl, and the distance is fixed at 2.0.
	 */
	private void initAmusementList() {
		// Does nothing while a request is pending or after an empty page; callers that want a
		// fresh load set loadFinish to true first.
		if (loadFinish) {
			loadFinish = false;
			Map<String, String> reqParam = new HashMap<String, String>();
			reqParam.put("{pagesize}", String.valueOf(pageSize));
			reqParam.put("{offset}", String.valueOf(offSet));
			reqParam.put("{distance}", String.valueOf(2.0d));
			reqParam.put("{latitude}", String.valueOf(MyApplication.lat));
			reqParam.put("{longitude}", String.valueOf(MyApplication.lon));
			if (MyApplication.loginUser != null) {
				reqParam.put("{memberid}",
						String.valueOf(MyApplication.loginUser.getUserId()));
			} else {
				// A logged-out user is sent as member "0".
				reqParam.put("{memberid}", "0");
			}

			// A listType outside 0 to 3 leaves "{sort}" out of the map.
			switch (listType) {
				case 0:
					reqParam.put("{sort}", "");
					break;

				case 1:
					reqParam.put("{sort}", "new");
					break;
				case 2:
					reqParam.put("{sort}", "hot");
					break;
				case 3:
					reqParam.put("{sort}", "range");
					break;

				default:
					break;
			}

			LogUtils.d("页面offset：" + offSet);
			final String url = URLUtils
					.getConnectUrl(
							reqParam,
							URLUtils.UrlType.FUNCTION_LOAD_NEARBY_LIST_AMUSEMENTS);
			// The cache lookup and the fallback GET get the same handler and HTTP_AMUSEMENT, so
			// both paths end in httpRequestHandler.
			myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),
					httpRequestHandler, HTTP_AMUSEMENT,
					new MyApplication.GetDiskCacheCallBack() {

						@Override
						public void httpRequest() {
							HttpRequestUtils.get(myApp.mDiskCache, url, null,
									httpRequestHandler, HTTP_AMUSEMENT, false);

						}
					});
		}

	}

	/**
	 * Builds the header with the banner and the sort buttons and attaches it to the list.
	 */
	private void initHeadView() {
		headview = getActivity().getLayoutInflater().inflate(
				R.layout.head_view_amusement_list, null);
		rlayout_viewflow = (RelativeLayout) headview
				.findViewById(R.id.rlayout_viewflow);
		amusementImagesViewFlowAdapter = new IndexAmusementImagesViewFlowAdapter(
				mContext, headAmusements);
		tv_tip = (TextView) headview.findViewById(R.id.tv_tip);
		viewflow = (ViewFlow) headview.findViewById(R.id.viewflow);
		// Posted so the width is known; height is width*9/16, so 1080 pixels wide gives 607 high
		// with integer division.
		viewflow.post(new Runnable() {

			@Override
			public void run() {
				int width = viewflow.getWidth();
				int height = width * 9 / 16;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, height);
				viewflow.setLayoutParams(params);
			}
		});
		viewflow.setViewGroup(lv_amusements);
		viewflow.startAutoFlowTimer();
		viewflow.setTimeSpan(8000);
		rb_defalt = (RadioButton) headview.findViewById(R.id.rb_defalt);
		rb_time = (RadioButton) headview.findViewById(R.id.rb_time);
		rb_num = (RadioButton) headview.findViewById(R.id.rb_num);
		rb_distance = (RadioButton) headview.findViewById(R.id.rb_distance);

		// Tapping the active sort does nothing; any other sort sets listType and reloads from
		// offset 0 the same way a swipe refresh does.
		View.OnClickListener rbClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.rb_time:
						if (listType != 1) {
							listType = 1;
						} else {
							return;
						}
						break;
					case R.id.rb_distance:
						if (listType != 3) {
							listType = 3;
						} else {
							return;
						}
						break;
					case R.id.rb_defalt:
						if (listType != 0) {
							listType = 0;
						} else {
							return;
						}
						break;
					case R.id.rb_num:
						if (listType != 2) {
							listType = 2;
						} else {
							return;
						}
						break;

					default:
						break;
				}
				swipe_container.setRefreshing(true);
				offSet = 0;
				loadFinish = true;
				initAmusementList();
			}
		};

		rb_defalt.setOnClickListener(rbClickListner);
		rb_time.setOnClickListener(rbClickListner);
		rb_num.setOnClickListener(rbClickListner);
		rb_distance.setOnClickListener(rbClickListner);
		lv_amusements.addHeaderView(headview);
	}
}

/*
 * Shows the signed-in user's apply records as a paged list, reloaded by pull-to-refresh, by a
 * broadcast, by an activity result or after a delete, and extended when scrolling reaches the
 * footer. initApplyData sends one page request at a time; the loadFinish flag keeps a second
 * request from starting before a page arrives. Every response comes back through
 * httpRequestHandler, keyed by msg.what. That handler clears the rows when a refresh spinner is
 * showing, appends each page, moves offSet forward and switches the footer to end-of-list text
 * once a page is empty or short.
 */
package com.dalravik.windrun.amusement.fragment;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.MyAmusementListAdapter;
import com.dalravik.windrun.amusement.adapter.MyJoinApplyRecordListAdataper;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.scrollview.SwipeRefreshLayoutFixHorizon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJoinApplyListFragment extends BaseFragment
		implements MyAmusementListAdapter.OnListViewItemClick {

	private View view;

	/**
	 * Values of msg.what that route a response to the delete branch or the list branch of
	 * httpRequestHandler.
	 */
	private final int HTTP_DETELE_APPLY = 2;
	private final int HTTP_LIST_MYAPPLYDATA = 1;

	private ListView lv_applys;

	private ImageView img_loading;

	private View footView;

	private TextView tv_foot;

	private Amusement amusement;

	private MyJoinApplyRecordListAdataper myJoinApplyRecordListAdataper;

	/**
	 * Start position of the next page. It grows by pageSize only after a non-empty page and is set
	 * back to 0 by each full reload; after two full pages of 10 it is 20.
	 */
	private int offSet = 0;
	private int pageSize = 10;

	private List<ApplyData> applyDatas = new ArrayList<ApplyData>();
	/**
	 * True means initApplyData may start a request. It is cleared before each request and set
	 * again only by a full page, so an empty or short page stops further scroll loads until a
	 * reload sets it true.
	 */
	private Boolean loadFinish = true;
	/**
	 * Last visible list position, footer included, written in onScroll.
	 */
	private int visibleLastIndex = 0;

	private SwipeRefreshLayoutFixHorizon swipe_container;

	BroadcastReceiver myBroadcastReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initApplyData();
		setBordcastReciver();
	}

	private void setBordcastReciver() {

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.dalravik.wendao.app.refesh_data");

		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent data) {
				// Both checks run before equals, so an intent with no "type" extra is ignored.
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("type")))
					if (data.getStringExtra("type").equals("activeaudit")) {
						swipe_container.setRefreshing(true);
						offSet = 0;
						loadFinish = true;
						initApplyData();
					}
			}
		};

		// Registered on every onActivityCreated and unregistered in onDestroyView, so each view
		// lifetime holds one registration.
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (myBroadcastReceiver != null)
			getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept across view recreation, so initView runs once per fragment
		// instance.
		if (view == null) {
			view = inflater.inflate(R.layout.myamusement_apply_list_view, container,
					false);

			initView();
		}

		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();

		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initApplyData() {
		if (loadFinish) {
			loadFinish = false;
			if (MyApplication.loginUser != null) {
				Map<String, String> reqParam = new HashMap<String, String>();
				reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
				reqParam.put("offset", String.valueOf(offSet));
				reqParam.put("pagesize", String.valueOf(pageSize));
				final RequestParams params = StringUtils
						.getRequestParamstData(reqParam);
				// The URL is built from an empty map, so it is the same for every page; offset and
				// pagesize travel only in the POST params.
				final String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
						URLUtils.UrlType.FUNCTION_LOAD_MY_APPLYDATA);

				// The handler and HTTP_LIST_MYAPPLYDATA go both to getDiskCache and to the POST in
				// its callback, so whichever path answers lands in the same handler branch.
				myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler,
						HTTP_LIST_MYAPPLYDATA, new MyApplication.GetDiskCacheCallBack() {

							@Override
							public void httpRequest() {
								HttpRequestUtils.post(myApp.mDiskCache, url, params, httpRequestHandler,
										HTTP_LIST_MYAPPLYDATA, true);
							}
						});
			}
		}
	}

	private void initView() {
		swipe_container = (SwipeRefreshLayoutFixHorizon) view
				.findViewById(R.id.swipe_container);
		// The rows are not cleared here; the handler clears them when the response arrives while
		// the spinner is showing.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				offSet = 0;
				loadFinish = true;
				footView.setVisibility(View.INVISIBLE);
				initApplyData();
			}
		});

		lv_applys = (ListView) view.findViewById(R.id.lv_applys);

		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		footView = AppUtils.getFootView(mContext);

		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);

		img_loading = (ImageView) footView.findViewById(R.id.img_loading);

		lv_applys.addFooterView(footView);

		myJoinApplyRecordListAdataper = new MyJoinApplyRecordListAdataper(
				applyDatas, this);

		lv_applys.setAdapter(myJoinApplyRecordListAdataper);

		// This replaces the listener set above. PauseOnScrollListener pauses image loading during
		// scrolls and passes scroll events to the inner listener.
		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = myJoinApplyRecordListAdataper.getCount();
				int lastIndex = itemsLastIndex;
				// The footer sits right after the adapter's rows, so a position equal to
				// getCount() means the footer is on screen. With 10 rows the footer is position
				// 10, and a visibleLastIndex of 10 triggers the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && loadFinish) {
					footView.setVisibility(View.VISIBLE);
					initApplyData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		}));

	}

	/**
	 * Puts back the loading text and restarts the footer animation, replacing any end-of-list text
	 * from an earlier pass.
	 */
	private void ResetFootView() {
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}

	Handler httpRequestHandler = new Handler() {

		public void handleMessage(Message msg) {

			// A response that arrives while the spinner shows belongs to a reload from offset 0,
			// so the old rows are dropped before the new page is added.
			if (swipe_container != null && swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
				ResetFootView();
				applyDatas.clear();
				myJoinApplyRecordListAdataper.notifyDataSetChanged();
			}

			switch (msg.what) {
				case HTTP_LIST_MYAPPLYDATA:
					String dataString2 = FastjsonUtils.getJsonString(msg.obj.toString(),
							"data");

					String code2 = FastjsonUtils.getJsonString(msg.obj.toString(),
							"errcode");

					// A page counts only when "data" is non-empty and errcode is "40000".
					if (!TextUtils.isEmpty(dataString2)
							&& code2.equals("40000")) {

						List<ApplyData> datas = FastjsonUtils.getBeanList(dataString2,
								ApplyData.class);

						// An empty page leaves loadFinish false, so scrolling to the footer starts
						// no further request.
						if (datas == null || datas.size() <= 0) {
							footView.setVisibility(View.VISIBLE);
							tv_foot.setText("已经是最后一页了！");
							img_loading.clearAnimation();
							img_loading.setVisibility(View.GONE);
						} else {

							applyDatas.addAll(datas);
							myJoinApplyRecordListAdataper.notifyDataSetChanged();

							footView.setVisibility(View.GONE);

							loadFinish = true;

							// The offset moves by pageSize, not by the rows received; a short page
							// also ends paging below, so that gap is never requested.
							offSet += pageSize;

							// A short page ends the list. For example, 7 rows with pageSize 10 are
							// appended, offSet becomes 10, the footer shows the end text and
							// loadFinish turns false.
							if (datas.size() < pageSize) {
								footView.setVisibility(View.VISIBLE);
								tv_foot.setText("已经是最后一页了！");
								img_loading.clearAnimation();
								img_loading.setVisibility(View.GONE);
								loadFinish = false;
							}
						}
					} else {

						// A success code with no data gets the same end-of-list footer; any other
						// code leaves the footer unchanged.
						if (code2.equals("40000")) {
							footView.setVisibility(View.VISIBLE);
							tv_foot.setText("已经是最后一页了！");
							img_loading.clearAnimation();
							img_loading.setVisibility(View.GONE);
						}
					}

					break;
				case HTTP_DETELE_APPLY:

					String code3 = FastjsonUtils.getJsonString(msg.obj.toString(),
							"errcode");

					// A successful delete reloads the whole list from offset 0 with the spinner
					// shown; any other code shows a toast with the returned errcode.
					if (!TextUtils.isEmpty(code3)
							&& code3.equals("40000")) {
						swipe_container.setRefreshing(true);
						offSet = 0;
						loadFinish = true;
						initApplyData();

					} else {
						Toast.makeText(mContext, "处理失败，错误码：" + code3,
								Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages and clears the field so no response is handled after the fragment
		// is destroyed.
		if (httpRequestHandler != null) {
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtils.d("requestCode:" + requestCode);
		LogUtils.d("resultCode:" + resultCode);

		// A reload happens only when both the request code and the result code equal
		// HandleApplyUserRequestCode.
		if (requestCode == UrlConstants.HandleApplyUserRequestCode) {
			if (resultCode == UrlConstants.HandleApplyUserRequestCode) {
				swipe_container.setRefreshing(true);
				offSet = 0;
				loadFinish = true;
				initApplyData();
			}
		}
	}

	public void OnUpdate(int id) {

	}

	/**
	 * Nothing is sent until the user confirms the dialog. The delete request carries the login key
	 * and the given id as activeid, and its result goes to the HTTP_DETELE_APPLY branch.
	 */
	public void OnDelte(final int id) {

		LoadingDialogUtills.showCommonDialog(mContext, "确定删除吗",
				new LoadingDialogUtills.ShowDialogCallBack() {

					@Override
					public void onClickOk() {

						String url = URLUtils.getConnectUrl(
								new HashMap<String, String>(),
								URLUtils.UrlType.FUNCTION_DEL_MY_APPLY);

						Map<String, String> reqParam = new HashMap<String, String>();
						reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
						reqParam.put("activeid", String.valueOf(id));
						RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);
						HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata,
								httpRequestHandler, HTTP_DETELE_APPLY, true);

					}
				});
	}

	public void OnManage(Amusement amusement) {
	}
}

/*
 * Shows a paged list of users who applied to the Amusement passed in the intent extra "amusement",
 * and finishes at once when that extra is missing. initApplyData builds a page URL from offSet and
 * pageSize and passes it to the app's disk-cache lookup, whose callback issues the network GET.
 * Both report to httpRequestHandler under HTTP_LIST_APPLYDATA, and the handler appends each page
 * to applyDatas and advances offSet. Pull-to-refresh, stopping at the list bottom and a matching
 * activity result all call initApplyData, while loadFinish blocks new requests until a page is
 * accepted.
 */
package com.dalravik.windrun.amusement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.VertivalApplyUserListAdataper;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.scrollview.SwipeRefreshLayoutFixHorizon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名用户列表
 */
public class AmusementApplyListActivity extends BaseActivity {
	private SwipeRefreshLayoutFixHorizon swipe_container;
	private ImageView img_back;
	private TextView tv_title, txt_more;
	private TextView tv_foot;
	private ImageView img_loading;
	/**
	 * 数据列表
	 */
	private ListView lv_applys;
	private View footView;
	private VertivalApplyUserListAdataper applyUserListAdapter;
	private final int HTTP_LIST_APPLYDATA = 2;
	/**
	 * offSet is the row index where the next page starts; it begins at 0, grows by pageSize (10)
	 * after each non-empty page, and the refresh paths set it back to 0.
	 */
	private int offSet = 0, pageSize = 10;
	private final int HTTP_AMUSEMENT = 1;
	private List<ApplyData> applyDatas = new ArrayList<>();
	/**
	 * True means no page request is pending. initApplyData sets it false; only a non-empty page in
	 * the handler or a refresh path sets it true again.
	 */
	private Boolean loadFinish = true;
	private Amusement amusement;
	/**
	 * Index of the last visible list row, footer included; it is updated on every scroll and
	 * compared with the adapter count when scrolling stops.
	 */
	private int visibleLastIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_amusement_apply_list_view);
		if (getIntent() != null && getIntent().getSerializableExtra("amusement") != null) {
			amusement = (Amusement) getIntent().getSerializableExtra("amusement");
			initView();
			initApplyData();
		} else {
			finish();
		}
	}
	/**
	 * 获取报名用户信息
	 */
	private void initApplyData() {
		// Skips the request while an earlier page is pending, so repeated idle scroll events do
		// not send duplicate requests.
		if (loadFinish) {
			loadFinish = false;
			Map<String, String> reqParam = new HashMap<String, String>();
			// The braced keys and the FUNCTION_LOAD_AMUSEMENT_APPLYDATA type build the page URL;
			// audit is "2" for every request.
			reqParam.put("{activeid}", String.valueOf(amusement.getId()));
			reqParam.put("{offset}", String.valueOf(offSet));
			reqParam.put("{pagesize}", String.valueOf(pageSize));
			reqParam.put("{audit}", "2");
			final String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCTION_LOAD_AMUSEMENT_APPLYDATA);
			// The callback's GET uses the same handler and what-code as the cache lookup, so
			// handleMessage treats both results the same way.
			myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler, HTTP_LIST_APPLYDATA,
					new MyApplication.GetDiskCacheCallBack() {
						@Override
						public void httpRequest() {
							HttpRequestUtils.get(myApp.mDiskCache, url, null, httpRequestHandler, HTTP_LIST_APPLYDATA,
									true);
						}
					});
		}
	}
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("报名用户列表");
		swipe_container = (SwipeRefreshLayoutFixHorizon) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting offSet and loadFinish lets the refresh request go out even while a
				// page is pending; the old rows are cleared only when the response arrives, in
				// handleMessage.
				offSet = 0;
				loadFinish = true;
				footView.setVisibility(View.INVISIBLE);
				initApplyData();
			}
		});
		lv_applys = (ListView) findViewById(R.id.lv_applys);
		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		footView = AppUtils.getFootView(mContext);
		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
		img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		// The footer is a list row after all adapter rows, so its index equals
		// applyUserListAdapter.getCount().
		lv_applys.addFooterView(footView);
		applyUserListAdapter = new VertivalApplyUserListAdataper(applyDatas);
		lv_applys.setAdapter(applyUserListAdapter);
		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = applyUserListAdapter.getCount();
				int lastIndex = itemsLastIndex;
				// Example: with 10 rows loaded the footer is at index 10; if scrolling stops with
				// first visible 4 and 7 rows visible, visibleLastIndex is 4+7-1=10, which equals
				// the count, so the next page is requested.
				if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loadFinish) {
					footView.setVisibility(View.VISIBLE);
					// 请求加载数据
					initApplyData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		}));
	}
	private void ResetFootView() {
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}
	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response that arrives while the refresh spinner shows replaces the list: the
			// spinner stops, the footer text and animation reset, and the old rows are dropped
			// before the new page is appended.
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
				ResetFootView();
				applyDatas.clear();
				applyUserListAdapter.notifyDataSetChanged();
			}
			switch (msg.what) {
			case HTTP_LIST_APPLYDATA:// 加载报名用户信息
				String dataString2 = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
				String code2 = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
				// The response is used only when data is non-empty and errcode equals this string;
				// any other response changes nothing and leaves loadFinish false.
				if (!TextUtils.isEmpty(dataString2) && code2.equals("40000")) {
					List<ApplyData> datas = FastjsonUtils.getBeanList(dataString2, ApplyData.class);
					if (datas != null && datas.size() > 0) {
						applyDatas.addAll(datas);
						applyUserListAdapter.notifyDataSetChanged();
						footView.setVisibility(View.GONE);
						loadFinish = true;
						offSet += pageSize;
						// A short page marks the end. For example, 7 rows from offset 20 raise
						// offSet to 30 and show the last-page footer without the spinner.
						if (datas.size() < 10) {
							footView.setVisibility(View.VISIBLE);
							tv_foot.setText("已经是最后一页了！");
							img_loading.clearAnimation();
							img_loading.setVisibility(View.GONE);
						}
					} else {
						// An empty page shows the same last-page footer but leaves loadFinish
						// false, so scrolling requests no further pages.
						footView.setVisibility(View.VISIBLE);
						tv_foot.setText("已经是最后一页了！");
						img_loading.clearAnimation();
						img_loading.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpRequestHandler != null) {
			// Dropping queued messages and the handler reference keeps pending results from
			// reaching views after the activity is destroyed.
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode:" + requestCode);
		LogUtils.d("resultCode:" + resultCode);
		// Both codes must equal HandleApplyUserRequestCode. The list then reloads from offset 0,
		// and turning the spinner on makes handleMessage clear the old rows when the first page
		// returns.
		if (requestCode == UrlConstants.HandleApplyUserRequestCode && resultCode == UrlConstants.HandleApplyUserRequestCode) {
			swipe_container.setRefreshing(true);
			offSet = 0;
			loadFinish = true;
			initApplyData();
		}
	}
}

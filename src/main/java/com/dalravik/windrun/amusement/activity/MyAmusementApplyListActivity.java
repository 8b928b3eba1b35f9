/*
 * Lists the users who applied to an amusement passed in as the "amusement" extra, and lets its
 * organizer review, delete or export them. Pages of applicants are fetched by offset through
 * myApp.getDiskCache and a POST, and every response comes back to httpRequestHandler keyed by its
 * what code. offSet, loadFinish and applyDatas are shared by the swipe refresh, the scroll-to-end
 * loader, the broadcast receiver, the form result and the apply actions. Each reload path resets
 * offSet to 0 and loadFinish to true before calling initApplyData. Delete and audit requests post
 * to their own URLs and, on success, trigger that same full reload.
 */
package com.dalravik.windrun.amusement.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.MyVertivalApplyUserListAdataper;
import com.dalravik.windrun.base.BaseActivity;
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
import com.dalravik.windrun.view.swipelistview.Menu;
import com.dalravik.windrun.view.swipelistview.MenuItem;
import com.dalravik.windrun.view.swipelistview.SlideAndDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动报名用户列表
 * 
 * 
 */
public class MyAmusementApplyListActivity extends BaseActivity implements
		MyVertivalApplyUserListAdataper.OnShowDetaillInterFace {
	private Amusement amusement;// 活动
	private ImageView img_loading;// 加载数据图标
	private TextView tv_foot;// 加载数据的文本
	private View footView;// 底部加载更多View
	private TextView tv_title;// 菜单
	private TextView txt_more;
	private ImageView img_back;// 返回
	BroadcastReceiver myBroadcastReceiver;

	// 刷新控件
	private SwipeRefreshLayoutFixHorizon swipe_container;

	private SlideAndDragListView<ApplyData> lv_applys;
	/**
	 * These what codes let the shared handler tell list responses apart from delete and audit
	 * responses.
	 */
	private final int HTTP_HANDLE_APPLY = 2;
	private final int HTTP_LIST_MYAPPLYDATA = 1;// 报名列表
	/**
	 * Export link for the name list, overwritten from the "exporturl" field of each list response;
	 * when it is empty, showNameListUrl shows the not-started dialog instead.
	 */
	private String nameUrl = "";

	private MyVertivalApplyUserListAdataper applyUserListAdapter;

	private int offSet = 0;
	private int pageSize = 10;
	private List<ApplyData> applyDatas = new ArrayList<ApplyData>();
	/**
	 * Gate for initApplyData: true means a new page may be requested; it is set false when a
	 * request starts and after the last page, so scroll events can't fire duplicate or useless
	 * loads.
	 */
	private Boolean loadFinish = true;
	private int visibleLastIndex = 0; // 最后的可视项索引

	private Menu mMenu;// 菜单按钮

	@SuppressLint("HandlerLeak")
	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A refresh clears the old rows only when its response arrives, so the list keeps its
			// stale rows until then, and the new first page replaces them instead of being
			// appended. This runs for both what codes.
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
				ResetFootView();
				applyDatas.clear();
				applyUserListAdapter.notifyDataSetChanged();
			}

			switch (msg.what) {

			case HTTP_LIST_MYAPPLYDATA: {
				String dataString = FastjsonUtils.getJsonString(
						msg.obj.toString(), "data");
				String code = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");

				nameUrl = FastjsonUtils.getJsonString(msg.obj.toString(),
						"exporturl");

				if (!TextUtils.isEmpty(dataString)
						&& code.equals("40000")) {
					List<ApplyData> datas = FastjsonUtils.getBeanList(
							dataString, ApplyData.class);
					// After a full page the offset moves forward by pageSize: with pageSize 10, a
					// first page of 10 rows leaves offSet at 10, so the next request asks from row
					// 10.
					if (datas != null && datas.size() > 0) {
						applyDatas.addAll(datas);
						applyUserListAdapter.notifyDataSetChanged();
						footView.setVisibility(View.GONE);
						loadFinish = true;
						offSet += pageSize;

						// A short page marks the end: if the second page returns 7 rows, offSet
						// still goes from 10 to 20, but loadFinish becomes false, so scrolling
						// stops loading until a reload resets it.
						if (datas.size() < 10) {
							footView.setVisibility(View.VISIBLE);
							tv_foot.setText("已经是最后一页了！");
							img_loading.clearAnimation();
							img_loading.setVisibility(View.GONE);

							loadFinish = false;
						}

					} else {
						// An empty page also shows the last-page footer, and loadFinish stays
						// false from initApplyData, so no further scroll load is attempted.
						footView.setVisibility(View.VISIBLE);
						tv_foot.setText("已经是最后一页了！");
						img_loading.clearAnimation();
						img_loading.setVisibility(View.GONE);
					}

				}

			}
				break;
			// 执行报名处理
			case HTTP_HANDLE_APPLY: {
				String code = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");
				if (!TextUtils.isEmpty(code) && code.equals("40000")) {

					// After a successful delete or audit the list is reloaded from offset 0 with
					// the spinner on, so the handler clears the old rows when the first page
					// returns.
					swipe_container.setRefreshing(true);
					offSet = 0;
					loadFinish = true;
					initApplyData();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amusement_apply_list_view);

		// Without an amusement the activity finishes before any view, request or receiver is set
		// up.
		if (getIntent() != null
				&& getIntent().getSerializableExtra("amusement") != null) {

			amusement = (Amusement) getIntent().getSerializableExtra(
					"amusement");

			initView();
			initApplyData();
			setBordcastReciver();
		} else {
			finish();
		}

	}

	private void setBordcastReciver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalravik.wendao.app.refesh_data");
		myBroadcastReceiver = new BroadcastReceiver() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(final Context context, Intent intent) {
				// Only broadcasts whose "type" extra is "activereg" trigger the reload; other
				// types on the same action are ignored.
				if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("activereg")) {
					swipe_container.setRefreshing(true);
					offSet = 0;
					loadFinish = true;
					initApplyData();

				}
			}
		};

		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	/**
	 * 请求活动报名列表
	 */
	@SuppressWarnings("unchecked")
	private void initApplyData() {
		// If the current user is not the organizer, loadFinish is still set false and no request
		// is sent, so later scroll events don't retry.
		if (loadFinish) {
			loadFinish = false;
			// 只有活动发起人才请求报名列表
			if (MyApplication.loginUser != null && amusement.getUserid() == MyApplication.loginUser
					.getUserId()) {

				Map<String, String> reqParam = new HashMap<String, String>();
				reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
				reqParam.put("activeid", String.valueOf(amusement.getId()));
				reqParam.put("offset", String.valueOf(offSet));
				reqParam.put("pagesize", String.valueOf(pageSize));
				reqParam.put("audit", "1,2,4");
				
				final RequestParams params = StringUtils
						.getRequestParamstData(reqParam);
				final String url = URLUtils
						.getConnectUrl(
								new HashMap<String, String>(),
								URLUtils.UrlType.FUNCTION_LOAD_MYAMUSEMENT_APPLYDATA);

				// The callback passes myApp.mDiskCache to the POST, while httpDelete and
				// handleApply pass null; all three deliver to httpRequestHandler under their what
				// code.
				myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),
						httpRequestHandler, HTTP_LIST_MYAPPLYDATA,
						new MyApplication.GetDiskCacheCallBack() {

							@Override
							public void httpRequest() {
								HttpRequestUtils.post(myApp.mDiskCache, url,
										params, httpRequestHandler,
										HTTP_LIST_MYAPPLYDATA, true);
							}
						});
			}
		}
	}

	/**
	 * 获取名单链接地址
	 */
	private void showNameListUrl() {
		// An empty link falls back to a confirm dialog whose OK does nothing.
		if (!TextUtils.isEmpty(nameUrl)) {
			LoadingDialogUtills.showNameListUrlDialog(mContext, nameUrl,
					new LoadingDialogUtills.ShowDialogCallBack() {

						@Override
						public void onClickOk() {
							// 复制链接地址到剪切板
							AppUtils.copyToboard(mContext, nameUrl);
						}
					});
		} else {
			LoadingDialogUtills.showConfirmDialog(mContext, "活动尚未开始",
					new LoadingDialogUtills.ShowDialogCallBack() {

						@Override
						public void onClickOk() {

						}
					});
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initView() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAmusementApplyListActivity.this.finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("报名用户列表");

		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.VISIBLE);

		txt_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNameListUrl();
			}
		});

		txt_more.setText("获取名单");

		swipe_container = (SwipeRefreshLayoutFixHorizon) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				offSet = 0;
				loadFinish = true;
				footView.setVisibility(View.INVISIBLE);
				initApplyData();
			}
		});

		lv_applys = (SlideAndDragListView<ApplyData>) findViewById(R.id.lv_applys);
		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		footView = AppUtils.getFootView(mContext);
		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
		img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		// 添加底部加载更多的View
		lv_applys.addFooterView(footView);

		// The menu holds a single delete button, twice the slv_item_bg_btn_width dimension wide,
		// which is why the click listener ignores buttonPosition and direction.
		mMenu = new Menu(true, false);
		mMenu.addItem(new MenuItem.Builder()
				.setWidth(
						(int) getResources().getDimension(
								R.dimen.slv_item_bg_btn_width) * 2)
				.setBackground(
						mContext.getResources().getDrawable(R.drawable.btn_left0))
				.setText("删除").setDirection(-1).setTextColor(Color.WHITE)
				.setTextSize(14).build());
		lv_applys.setMenu(mMenu);

		lv_applys
				.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
					@Override
					public int onMenuItemClick(View v,
							final int itemPosition, int buttonPosition,
							int direction) {
						// only "删除”
						if (applyDatas.get(itemPosition).getUserid() != amusement
								.getUserid()) {
							// The organizer's own application row (same userid as the amusement)
							// can't be deleted. Other rows ask for confirmation, then httpDelete
							// sends that applicant's userid.
							LoadingDialogUtills.showCommonDialog(mContext,
									"确定删除吗？", new LoadingDialogUtills.ShowDialogCallBack() {

										@Override
										public void onClickOk() {
											httpDelete(applyDatas
													.get(itemPosition)
													.getUserid());
										}
									});
						} else {
							showShortToast("活动发起人不能删除自己");
						}

						return 1;
					}
				});

		applyUserListAdapter = new MyVertivalApplyUserListAdataper(
				applyDatas, this);

		lv_applys.setAdapter(applyUserListAdapter);

		// The load-more listener is wrapped in a PauseOnScrollListener so image loading pauses
		// while the list scrolls or flings.
		lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = applyUserListAdapter.getCount(); // 数据集最后一项的索引

				int lastIndex = itemsLastIndex;
				// The footer is the extra row after the adapter's items, so its position equals
				// getCount(): with 10 rows the footer sits at index 10. Loading starts once the
				// list comes to rest with that row as the last visible one.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && loadFinish) {
					footView.setVisibility(View.VISIBLE);
					initApplyData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// This is the index of the last visible row, footer included: a first visible row
				// of 3 with 8 rows visible gives 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

			}
		}));
	}

	/**
	 * 请求删除报名用户 reguserid
	 * 
	 * @param userId
	 */
	private void httpDelete(int userId) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("reguserid", String.valueOf(userId));
		// 活动id
		reqParam.put("activeid", String.valueOf(amusement.getId()));

		final RequestParams params = StringUtils.getRequestParamstData(reqParam);

		final String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_DELETE_APPLY);

		// null is passed where the list request passes myApp.mDiskCache. The response arrives as
		// HTTP_HANDLE_APPLY and triggers the reload in the handler.
		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_HANDLE_APPLY, true);
	}

	/**
	 * 重置脚布局
	 */
	private void ResetFootView() {
		// Restores the footer's loading text and restarts its animation before a refreshed list is
		// refilled.
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpRequestHandler != null) {
			// Queued messages are dropped and the handler is cleared, so pending responses don't
			// reach this activity's views after it is destroyed.
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler = null;
		}

		// 未传入活动时不会注册广播
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode:" + requestCode);
		LogUtils.d("resultCode:" + resultCode);
		// Only a result that carries the same code as the request from showDetail reloads the list
		// from the first page.
		if (requestCode == UrlConstants.HandleApplyUserRequestCode && resultCode == UrlConstants.HandleApplyUserRequestCode) {
			

			swipe_container.setRefreshing(true);
			offSet = 0;
			loadFinish = true;
			initApplyData();

		}
	}

	@Override
	public void showDetail(ApplyData data) {
		// 显示报名表
		Intent intent = new Intent(mContext, ShowApplyFormActivity.class);
		intent.putExtra("applydata", data);
		// The form activity is started for a result, so a change made there comes back through
		// onActivityResult.
		startActivityForResult(intent, UrlConstants.HandleApplyUserRequestCode);

	}

	@Override
	public void handleApply(int type, int userid) {
		// The type argument is sent as the audit value for this applicant. The response shares
		// HTTP_HANDLE_APPLY with delete, so any success reloads the whole list.
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("reguserid", String.valueOf(userid));
		// 活动id
		reqParam.put("activeid", String.valueOf(amusement.getId()));

		// 处理状态
		reqParam.put("audit", String.valueOf(type));

		final RequestParams params = StringUtils.getRequestParamstData(reqParam);

		final String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCTION_HANDLE_APPLY);

		HttpRequestUtils.post(null, url, params, httpRequestHandler,
				HTTP_HANDLE_APPLY, true);
	}
}

/*
 * Shows the user's run records as a paged list, with entries filled in by
 * RunningHelper.getUnLoadFileByMap2 placed first and pages fetched from the server appended after
 * them. onCreate fills the list and calls initData. initData asks MyApplication's disk cache for
 * the page and falls back to an HTTP POST; both routes report to httpRequestHandler under
 * LOAD_DATA_FILE_LIST. Scrolling onto the footer loads the next page, and pull-to-refresh restarts
 * from offset 0. A long press deletes a record locally and, when logged in, on the server, after
 * which a refresh is forced. offSet and loadFinish hold the paging state these paths share.
 */
package com.dalravik.windrun.run.activity.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.run.activity.chart.ChartActivity;
import com.dalravik.windrun.run.activity.newactivity.RunningHelper;
import com.dalravik.windrun.run.adapter.RecordListAdapter;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：运动记录列表<br>
 */
public class ShowRecordListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_show_nodata;
	private ListView lv_record;
	private TextView tv_title;
	private RecordListAdapter recordAdapter;
	private ImageView img_back;
	private TextView txt_more;//统计
	private SwipeRefreshLayout swipe_container;
	/**
	 * Backs the adapter directly, so each change needs notifyDataSetChanged; its indexes match
	 * ListView positions because only a footer, no header, is added.
	 */
	private List<MyDataFile> files = new ArrayList<MyDataFile>();

	private Dialog loadingDialog;

	private View footView;
	private TextView tv_foot;
	private ImageView img_loading;
	/**
	 * Gate for initData. It is cleared when a request starts and set again only by a non-empty
	 * page, a pull refresh or a successful delete. So after an empty or missing page, scrolling
	 * loads nothing more until a refresh.
	 */
	private Boolean loadFinish = true;
	/**
	 * Index of the last row on screen, set in onScroll and compared in onScrollStateChanged with
	 * the adapter count, which is the footer's position.
	 */
	private int visibleLastIndex = 0;

	/**
	 * Message codes that route replies in httpRequestHandler; the list load and the delete share
	 * one Handler.
	 */
	private final int LOAD_DATA_FILE_LIST = 1;

	private final int DELETE_FILE = 2;
	
	/**请求数据参数*/
	private int offSet = 0;//偏移量
	/**
	 * offSet grows by this amount only after a non-empty page arrives, so after two loaded pages
	 * the next request asks for offset 40.
	 */
	private int pageSize = 20;//每页数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_record);
		// Stays up until the first LOAD_DATA_FILE_LIST message reaches the handler, whichever path
		// produced it.
		loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "运动记录初始化......");
		loadingDialog.show();
		initView();
		// initView must run first because it builds the adapter over files; these entries then sit
		// ahead of every server page.
		RunningHelper.getUnLoadFileByMap2(mContext, files);
		initData();
	}

	/**
	 * 
	 * 上拉加载、下拉刷新
	 */
	private void initData() {
		// Drops calls while a page request is outstanding or after the last page; callers that
		// want a fresh load set loadFinish to true first.
		if (loadFinish) {
			loadFinish = false;
			//请求数据
			Map<String, String> reqParam = new HashMap<String, String>();
			// The paging values go into the POST body and are also passed as the {pagesize},
			// {offset} and {userid} entries of the URL map.
			reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
			reqParam.put("pagesize", String.valueOf(pageSize));
			reqParam.put("offset", String.valueOf(offSet));
			Map<String, String> reqParamURL = new HashMap<String, String>();
			reqParamURL.put("{pagesize}", String.valueOf(pageSize));
			reqParamURL.put("{offset}", String.valueOf(offSet));
			reqParamURL.put("{userid}", String.valueOf(MyApplication.loginUser.getUserId()));
			final String url = URLUtils.getConnectUrl(reqParamURL, URLUtils.UrlType.FUNCION_USER_LOAD_DATEFILE);
			// The callback's httpRequest issues the actual POST; both it and the cache path end in
			// httpRequestHandler with LOAD_DATA_FILE_LIST.
			myApp.getDiskCache(url, -1L, httpRequestHandler, LOAD_DATA_FILE_LIST, new MyApplication.GetDiskCacheCallBack() {
				@Override
				public void httpRequest() {
					//没有网络数据，则请求网络
					HttpRequestUtils.post(myApp.mDiskCache, url, StringUtils.getRequestParamstData(reqParam),
							httpRequestHandler, LOAD_DATA_FILE_LIST, true);
				}
			});
		}
	}

	public static void startSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ShowRecordListActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought forward and
		// the activities above it are closed, instead of a second list being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 初始化相关控件
	 */
	private void initView() {
		tv_show_nodata = (TextView) findViewById(R.id.tv_show_nodata);
		lv_record = (ListView) findViewById(R.id.lv_record);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("运动记录");
		img_back = (ImageView) findViewById(R.id.img_back);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setOnClickListener(this);
		txt_more.setText("统计");
		txt_more.setVisibility(View.VISIBLE);

		img_back.setOnClickListener(this);
		recordAdapter = new RecordListAdapter(files);
		/** 底部自动加载显示 start */
		footView = AppUtils.getFootView(mContext);
		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
		img_loading = (ImageView) footView.findViewById(R.id.img_loading);
		// The footer is added before setAdapter and sits at position files.size(), which the click
		// listeners and the scroll check rely on.
		lv_record.addFooterView(footView);
		/** 底部自动加载显示 end */
		lv_record.setAdapter(recordAdapter);
		
		/****** 添加下拉刷新  start********/
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // The list is cleared only when the reply arrives, in the handler's isRefreshing branch,
        // so the old rows stay visible meanwhile.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                 @Override
                                                 public void onRefresh() {
                                                     //重新去服务器请求数据。偏移量为0，即重新请求
                                                     offSet = 0;
                                             		loadFinish = true;
                                             		/** 底部自动加载显示 start */
                                             		footView.setVisibility(View.INVISIBLE);
                                             		/** 底部自动加载显示 end */
                                             		
                                                     initData();
                                                 }
                                             }
        );
        /**************** 下拉刷新end*******************/

		/** 设置滚动监听事件start */
		lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = recordAdapter.getCount(); // 数据项数量，即底部视图的位置
				// Loads only when scrolling stops with the footer as the last visible row. For
				// example, 20 records put the footer at 20, and rows 12 to 20 on screen give 12 +
				// 9 - 1 = 20.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
						&& loadFinish) {
					footView.setVisibility(View.VISIBLE);
					initData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		/** 设置滚动监听事件end */

		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部视图不对应记录
				if (position >= files.size()) {
					return;
				}
				Intent showResultIntent = new Intent(mContext, ShowRecordActivity.class);
				showResultIntent.putExtra("MYFILE", files.get(position));
				ShowRecordListActivity.this.startActivity(showResultIntent);

			}
		});

		lv_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部视图不对应记录
				if (position >= files.size()) {
					return false;
				}
				// The title is handed on as the local file name and the id as the server id.
				showDelDialog(mContext, files.get(position).getTitle(), files.get(position).getId());
				return true;
			}
		});

	}
	
	private void showDelDialog(Context ct, final String name,final int id) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(ct).inflate(R.layout.alert_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle("提示");
		// The dialog can be closed only by its two buttons, not by back or an outside touch.
		builder.setCancelable(false);
		final AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
		noticeDialog.setContentView(layout);

		TextView textDialog = (TextView) layout.findViewById(R.id.dialog_msg);
		textDialog.setText("是否删除本条记录?");
		Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
		Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				LogUtils.d(name);
				// The local file goes at once, but the list changes only after the server reply
				// triggers a refresh, so without a login the row stays until the next reload.
				FileHelper.delFile(name);
				if(MyApplication.loginUser != null){
					//需要服务器端同步删除文件
					httpDelteFile(id);
				}
			}
		});
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * 请求服务器端删除该文件
	 * 
	 * @param id 服务器文件ID
	 */
	public void httpDelteFile(final int id) {
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("id", String.valueOf(id));
		// Unlike the list request, the parameters are turned into JSON, passed through
		// StringUtils.getDESString and sent as a single data body field.
		String data = StringUtils.getDESString(FastjsonUtils.toJSONString(reqParam));
		LogUtils.d("data" + data);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", data);
		String url = URLUtils.getConnectUrl(new HashMap<String, String>(),
				URLUtils.UrlType.FUNCION_USER_DELETE);
		// A null cache is passed here, unlike the list request; the reply arrives as DELETE_FILE.
		HttpRequestUtils.post(null, url, params, httpRequestHandler, DELETE_FILE, true);
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FILE_LIST:
				// Dismisses the opening dialog on the first reply; later replies find it already
				// hidden.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				// 刷新状态：正在请求数据
				if (swipe_container.isRefreshing()) {
		    		// 下拉刷新完成，隐藏刷新控件
		    		swipe_container.setRefreshing(false);
		    		// After a refresh, the footer text and animation are restored and the list is
		    		// rebuilt from the RunningHelper entries before the first server page is
		    		// appended below.
		    		ResetFootView();
		    		files.clear();
		    		RunningHelper.getUnLoadFileByMap2(mContext, files);
		    		recordAdapter.notifyDataSetChanged();
		    	}

				// An empty or missing data field is treated like an empty page: the footer shows
				// the last-page text and loadFinish stays false.
				String jsonString = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
				if (!TextUtils.isEmpty(jsonString)) {
					List<MyDataFile> list = FastjsonUtils.getBeanList(jsonString, MyDataFile.class);
					// Only a non-empty page advances offSet and reopens the gate; the footer is
					// hidden until the next scroll load shows it.
					if (list != null && list.size() > 0) {
						files.addAll(list);
						recordAdapter.notifyDataSetChanged();
						footView.setVisibility(View.GONE);
						loadFinish = true;
						offSet = offSet + pageSize;
					} else {
						footView.setVisibility(View.VISIBLE);
						tv_foot.setText("已经是最后一页了！");
						img_loading.clearAnimation();
						img_loading.setVisibility(View.GONE);
					}
				} else {
					footView.setVisibility(View.VISIBLE);
					tv_foot.setText("已经是最后一页了！");
					img_loading.clearAnimation();
					img_loading.setVisibility(View.GONE);
				}
				break;
			case DELETE_FILE:
				String errcode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
				// setRefreshing(true) does not call onRefresh, so initData is called here, and the
				// refreshing flag makes the LOAD_DATA_FILE_LIST branch clear the old rows. Any
				// other errcode leaves the list unchanged.
				if (errcode.equals("40000")) {
					//删除成功。同步服务器端数据
					swipe_container.setRefreshing(true);
					offSet = 0;
					loadFinish = true;
					initData();
				}
				break;
			default:
			}
		}
	};

	/**
	 * 
	 * 点击事件OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_more :
				Intent intent = new Intent(mContext, ChartActivity.class);
				startActivity(intent);
				break;
			case R.id.img_back :
				// The title-bar back icon and the hardware back key both reopen MainActivity and
				// finish this screen.
				MainActivity.startSelf(mContext);
				finish();
				break;
			default :
				break;
		}
	}
	
	/** 底部提示随下拉初始化 */
	private void ResetFootView() {
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back press so that the MainActivity route replaces the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MainActivity.startSelf(mContext);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

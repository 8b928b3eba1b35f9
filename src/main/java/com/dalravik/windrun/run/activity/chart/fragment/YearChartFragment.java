/*
 * Shows the logged-in user's running statistics for the current year as a horizontal bar chart.
 * Once the activity exists, it shows a loading dialog and builds a URL from the user id and the
 * year's first and last day times. It asks the app's disk cache for that URL, falling back to an
 * HTTP GET, and both paths post to httpRequestHandler. The handler parses the reply and, on
 * success with a non-empty list, replaces the chart container with a HorizontalBarChartFragment
 * labelled by month.
 */
package com.dalravik.windrun.run.activity.chart.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragment;
import com.dalravik.windrun.bean.chart.RunChart;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 年度统计
 *
 */
public class YearChartFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Starts empty and is overwritten by each successful parse; the handler null-checks it because
	 * the parse result is assigned directly.
	 */
	private RunChart runChart = new RunChart();

	private FragmentManager fm;
	private FragmentTransaction ft;

	private Dialog loadingDialog;
	private View view;

	/**
	 * Message code shared by the cache lookup, the HTTP request and the handler switch;
	 * handleMessage acts only on messages carrying this value.
	 */
	private final int HTTP_WEEK = 1;

	/**
	 * Filled by getXItem just before a chart is built.
	 */
	protected String[] yearItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so recreating the fragment's view reuses it and
		// initView runs only once.
		if (view == null) {
			view = inflater.inflate(R.layout.year_fragment, null);
			initView();
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned for a new one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is dismissed by the handler on the first message it receives, whether or not
		// the reply is usable.
		loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "玩儿命加载中...");
		loadingDialog.show();
		initData();
	}

	private void initData() {
		LogUtils.d("年度第一天" + AppUtils.getYearFirstDayTime());
		LogUtils.d("年度最后一天" + AppUtils.getYearLastDayTime());
		Map<String, String> reqParam = new HashMap<String, String>();
		// Requires MyApplication.loginUser to be set; the brace-wrapped keys are handed to
		// URLUtils.getConnectUrl with the URL type.
		reqParam.put("{userid}", String.valueOf(MyApplication.loginUser.getUserId())); // userid
		reqParam.put("{type}", "year"); // 类型
		reqParam.put("{starttime}", String.valueOf(AppUtils.getYearFirstDayTime())); // 开始时间
		reqParam.put("{endtime}", String.valueOf(AppUtils.getYearLastDayTime())); // 结束时间
		final String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCION_CHART_WEEK);
		// The callback's GET reuses the same handler and HTTP_WEEK, so a cached reply and a
		// network reply both arrive in the same switch case.
		myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler, HTTP_WEEK, new MyApplication.GetDiskCacheCallBack() {
			@Override
			public void httpRequest() {
				HttpRequestUtils.get(myApp.mDiskCache, url, null, httpRequestHandler, HTTP_WEEK, false);
			}
		});

	}

	Handler httpRequestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch keeps the dialog from staying up when the reply is
			// empty or an error.
			if (loadingDialog != null) loadingDialog.dismiss();
			switch (msg.what) {
			case HTTP_WEEK:
				String dataString = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
				String code = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
				// Only errcode "40000" with a non-empty data field is parsed; any other reply
				// leaves the previous runChart and the current chart unchanged.
				if (!TextUtils.isEmpty(dataString) && code.equals("40000")) {
					runChart = FastjsonUtils.getBeanObject(dataString, RunChart.class);
					// An empty or missing list means no chart fragment is added.
					if (runChart != null && runChart.getList() != null && runChart.getList().size() > 0) setData();
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Cached only once here; setData fetches the manager again before each transaction.
		if (null == fm) {
			fm = getFragmentManager();
		}
	}

	private void getXItem() {
		// Twelve labels, with index 0 for the first month.
		yearItem = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一", "十二" };
	}

	/** 设置数据 */
	private void setData() {
		// A reply can arrive after the fragment has left its activity; in that case no chart is
		// built.
		if (getActivity() == null) return;
		getXItem();
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		HorizontalBarChartFragment fragment = new HorizontalBarChartFragment(runChart, HorizontalBarChartFragment.reversed(yearItem));
		ft.replace(R.id.lly_chartContainyear, fragment);
		// commitAllowingStateLoss lets the replace run even when the reply lands after state has
		// been saved, where commit() would throw; the change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
	}

}

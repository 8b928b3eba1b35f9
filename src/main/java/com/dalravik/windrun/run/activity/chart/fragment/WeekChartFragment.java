/*
 * Loads the signed-in user's run totals for the current week and shows them in a
 * HorizontalBarChartFragment with weekday labels. onActivityCreated shows a loading dialog and
 * requests the span from this week's Monday to seven days later. The handler dismisses the dialog,
 * checks and parses the reply, and setData commits a chart fragment into the week container.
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
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class WeekChartFragment extends BaseFragment {

	private View view;
	private Dialog loadingDialog;
	private RunChart runChart = new RunChart();

	private FragmentManager fm;
	private FragmentTransaction ft;
	private final int HTTP_WEEK = 1;

	/**
	 * Seven weekday labels, Monday to Sunday; setData passes them reversed because the chart puts
	 * list element count-1-i at bar i, so with seven elements bar 0 reads 周日 and holds element 6.
	 */
	protected String[] weeksItem = new String[] { "周一", "周二", "周三", "周四",
			"周五", "周六", "周日" };

	public WeekChartFragment() {

	}

	private void initView() {// 初始化view

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.week_fragment, null);
			initView();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingDialog = LoadingDialogUtills.createUploadDialog(mContext,
				"玩儿命加载中...");
		loadingDialog.show();
		initData();
	}

	private void initData() {

		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("{userid}", String.valueOf(MyApplication.loginUser.getUserId()));
		reqParam.put("{type}", "week");// 明确提交参数类型
		// starttime is this week's Monday from AppUtils; endtime adds 60*60*24*7 = 604800, one
		// week when counted in seconds.
		reqParam.put("{starttime}", String.valueOf(AppUtils
				.getWeekMondayTime()));// 周度第一天时间戳
		reqParam.put("{endtime}", String.valueOf(AppUtils.getWeekMondayTime()
				+ (60 * 60 * 24 * 7)));// 周度最后一天时间戳
		final String url = URLUtils.getConnectUrl(reqParam,
				URLUtils.UrlType.FUNCION_CHART_WEEK);

		// getDiskCache and the network fallback both report to httpRequestHandler with HTTP_WEEK,
		// so cached and fetched replies follow one path.
		myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),
				httpRequestHandler, HTTP_WEEK, new MyApplication.GetDiskCacheCallBack() {
					@Override
					public void httpRequest() {
						HttpRequestUtils.get(myApp.mDiskCache, url, null,
								httpRequestHandler,
								HTTP_WEEK, false);
					}
				});
	}

	Handler httpRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog closes on every reply, before any check, so a rejected reply ends the
			// loading state without changing the chart.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case HTTP_WEEK:
				String dataString = FastjsonUtils.getJsonString(msg.obj
						.toString(), "data");// 解析数据
				String code = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");// code码
				// A chart is built only when the data field is non-empty, errcode equals "40000"
				// and the parsed list has at least one element.
				if (!TextUtils.isEmpty(dataString)
						&& code.equals("40000")) {// 访问成功
					runChart = FastjsonUtils.getBeanObject(
							dataString, RunChart.class);
					if (runChart != null && runChart.getList() != null
							&& runChart.getList().size() > 0) {
						setData();
					}
				}

				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (fm == null) {
			fm = getFragmentManager();
		}
	}

	private void setData() {
		// The reply can come after the fragment has left its activity, when getFragmentManager has
		// nothing to return, so the chart is skipped.
		if (getActivity() == null) return;

		fm = getFragmentManager();
		ft = fm.beginTransaction();
		// The label array is always seven long, so the chart shows the week caption and pairs
		// label i with list element 6-i.
		HorizontalBarChartFragment barChartFragment = new HorizontalBarChartFragment(
				runChart, HorizontalBarChartFragment.reversed(weeksItem));
		ft.replace(R.id.lly_chartContain, barChartFragment);
		// Allows the commit after the activity has saved its state; the replace is then lost if
		// that state is restored.
		ft.commitAllowingStateLoss();
	}
}

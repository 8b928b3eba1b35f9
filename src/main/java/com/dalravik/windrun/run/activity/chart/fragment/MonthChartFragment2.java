/*
 * Month tab variant that lets the user pick a month from a wheel and reloads the chart for it.
 * initView records the current month as the wheel's preselection and wires the choice text.
 * onActivityCreated shows a loading dialog and requests month 0. Tapping the choice text opens a
 * wheel dialog whose confirm button requests selectedItem + 1. Replies go through the same handler
 * and setData path as the other tabs, each accepted one replacing the chart in the container.
 */
package com.dalravik.windrun.run.activity.chart.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.dalravik.windrun.view.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MonthChartFragment2 extends BaseFragment implements View.OnClickListener {

	private View view;
	private Dialog loadingDialog;

	private RunChart runChart = new RunChart();

	private FragmentManager fm;
	private FragmentTransaction ft;
	private final int HTTP_WEEK = 1;

	protected String[] monthItem;

	public MonthChartFragment2() {

	}

	private TextView tv_choice;

	private void initView() {// 初始化view
		// Calendar.MONTH is zero-based, so in March this is 2, the index of the third entry in
		// MONTHS.
		selectedItem = Calendar.getInstance().get(Calendar.MONTH);

		tv_choice = (TextView) view.findViewById(R.id.tv_choice);
		tv_choice.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.month_fragment2, null);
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
		// The first load passes 0; later wheel choices pass 1 to 12.
		initData(0);
	}

	/**
	 * month goes unchanged to AppUtils for both ends of the requested range.
	 */
	private void initData(int month) {
		LogUtils.d("本月1号时间戳:" + AppUtils.getMonthFristDayTime(0));
		LogUtils.d("本月最后一天时间戳:" + AppUtils.getMonthLastDayTime(month));
		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("{userid}", String.valueOf(MyApplication.loginUser.getUserId()));
		reqParam.put("{type}", "month");// 明确提交参数类型
		reqParam.put("{starttime}", String.valueOf(AppUtils
				.getMonthFristDayTime(month)));// 月度第一天时间戳
		reqParam.put("{endtime}", String.valueOf(AppUtils
				.getMonthLastDayTime(month)));// 月度最后一天时间戳
		final String url = URLUtils.getConnectUrl(reqParam,
				URLUtils.UrlType.FUNCION_CHART_WEEK);

		// The cache lookup and the network fallback share one handler and one code, so either
		// reply is handled the same way.
		myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),
				httpRequestHandler, HTTP_WEEK, new MyApplication.GetDiskCacheCallBack() {
					@Override
					public void httpRequest() {
						HttpRequestUtils.get(myApp.mDiskCache, url, null,
								httpRequestHandler, HTTP_WEEK, false);
					}
				});
	}

	Handler httpRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case HTTP_WEEK:
				String dataString = FastjsonUtils.getJsonString(msg.obj
						.toString(), "data");// 解析数据
				String code = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");// code码
				// Only a non-empty data field with errcode "40000" and a non-empty list leads to a
				// chart; any other reply just closes the dialog.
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

	private void getXItem() {
		monthItem = new String[runChart.getList().size()];
		for (int i = 0; i < monthItem.length; i++) {
			// Labels run from 1 to n here and are reversed in setData to n..1; with 31 elements,
			// bar 0 reads "31" and holds list element 30.
			monthItem[i] = String.valueOf(i + 1);

		}
	}

	private void setData() {
		// Skips the chart when the reply arrives after the fragment has left its activity.
		if (getActivity() == null) return;
		getXItem();

		fm = getFragmentManager();
		ft = fm.beginTransaction();
		HorizontalBarChartFragment monthBarChartFragment = new HorizontalBarChartFragment(runChart,
				HorizontalBarChartFragment.reversed(monthItem));
		ft.replace(R.id.lly_chartContainMonth, monthBarChartFragment);
		// Lets the replace happen after state is saved, at the cost of losing it if that state is
		// restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Only the choice text is wired to this listener, in initView.
		case R.id.tv_choice:
			showWheelView();
			break;
		}
	}

	private static final String[] MONTHS = { "一月", "二月", "三月", "四月", "五月",
			"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	/**
	 * Zero-based month index shared by the wheel preselection, the wheel callback and the confirm
	 * button.
	 */
	private int selectedItem = 0;

	public void showWheelView() {
		View outerView = LayoutInflater.from(mContext).inflate(
				R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		// With offset 2 the wheel reports a month's MONTHS index plus 2; for example, picking the
		// third month reports 4, which is stored as 2, and confirming then requests month 3.
		wv.setOffset(2);
		wv.setItems(Arrays.asList(MONTHS));
		wv.setSeletion(selectedItem);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				com.lidroid.xutils.util.LogUtils.d("选择：" + selectedIndex);
				// the wheel index includes the offset of 2
				selectedItem = selectedIndex - 2;
			}
		});
		// The dialog offers only a confirm button; closing it any other way keeps the new
		// selectedItem for the next preselection but sends no request.
		new AlertDialog.Builder(mContext).setTitle("请选择月份").setView(outerView)
				.setPositiveButton("切换",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Turns the zero-based index into the range 1 to 12 before
								// requesting.
								initData(selectedItem + 1);
							}
						}).show();
	}
}

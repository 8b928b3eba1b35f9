/*
 * Shows the logged-in user's run bean balance above a list of bean records. onCreate builds the
 * views and then posts one request. The views include a list header that holds the balance and
 * three tip links. The response arrives on httpRequestHandler, which appends records to the shared
 * lists field that the adapter reads and writes the balance into the header. The tip links open
 * info dialogs and the back icon closes the screen.
 */
package com.dalravik.windrun.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.BeanData;
import com.dalravik.windrun.bean.RunBeanRecord;
import com.dalravik.windrun.member.adapter.RunBeanRecordListAdapter;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的跑豆
 */
public class MyRunBeanActivity extends BaseActivity implements View.OnClickListener{

	private ImageView img_back;
	private ImageView img_menu;
	private TextView tv_title;
	private TextView tv_beans;
	private TextView tv_showtip_one;
	private TextView tv_showtip_two;
	private TextView tv_showtip_three;
	
	/**
	 * Shared with the adapter by reference. The handler appends to this same instance and then
	 * notifies the adapter, so it must not be replaced with a new list.
	 */
	private List<RunBeanRecord> lists = new ArrayList<>();
	private ListView listView;
	private RunBeanRecordListAdapter adapter;
	private TextView tv_show_nodata;
	private View headView;
	/**
	 * Sent with the request as the message what, and matched in httpRequestHandler to route the
	 * response.
	 */
	private final int HTTP_LOAD_CHANGE_LIST = 0X01;
	private BeanData beansdata;
	/**
	 * Sent as the strings "30" and "0" in the request body.
	 */
	private int pagesize = 30;
	private int offset = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrun_bean);
		initView();
		initData();
	}
	/**
	 * Sends loginkey, offset and pagesize as the POST body. The URL map is empty, so no
	 * placeholders are filled. MyApplication.loginUser must be non-null here, because this runs
	 * from onCreate before onResume's check.
	 */
	private void initData() {
		Map<String,String> reqParam = new HashMap<String,String>();
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("offset",String.valueOf(offset));
		reqParam.put("pagesize",String.valueOf(pagesize));
		String url = URLUtils.getConnectUrl(new HashMap<String,String>(), URLUtils.UrlType.FUNCTION_MY_RUN_BEAN_CHANGE);
		HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(reqParam), httpRequestHandler, HTTP_LOAD_CHANGE_LIST,true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen whenever it resumes with no logged-in user.
		if(MyApplication.loginUser==null){
			finish();
		}
	}
	private void initHeadView(){
		// Inflated without a parent because ListView.addHeaderView attaches it. tv_beans lives in
		// this header, so setUIStuff relies on this method having run.
		headView = this.getLayoutInflater().inflate(R.layout.head_view_runbean, null);
		tv_showtip_one = (TextView)headView.findViewById(R.id.tv_showtip_one);
		tv_showtip_one.setOnClickListener(this);
		tv_showtip_two = (TextView)headView.findViewById(R.id.tv_showtip_two);
		tv_showtip_two.setOnClickListener(this);
		tv_showtip_three = (TextView)headView.findViewById(R.id.tv_showtip_three);
		tv_showtip_three.setOnClickListener(this);
		tv_beans = (TextView)headView.findViewById(R.id.tv_beans);
	}
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		tv_title.setText("我的跑豆");
		initHeadView();
		
		tv_show_nodata = (TextView) findViewById(R.id.tv_show_nodata);
		adapter = new RunBeanRecordListAdapter(lists);
		listView = (ListView)findViewById(R.id.listView);
		// The header is added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_showtip_two:
			LoadingDialogUtills.showRunBeanInfoDialog(mContext,2);
			break;
		case R.id.tv_showtip_one:
			LoadingDialogUtills.showRunBeanInfoDialog(mContext,1);
			break;
		case R.id.tv_showtip_three:
			LoadingDialogUtills.showRunBeanInfoDialog(mContext,3);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	Handler httpRequestHandler =  new Handler(){
		public void handleMessage(Message msg){
			String jsonString = msg.obj.toString();//服务端返回的json字串
			switch(msg.what){
			case HTTP_LOAD_CHANGE_LIST:
				// loadingDialog is not declared here, so it comes from BaseActivity. It is
				// dismissed for every response, before any parsing.
				if(loadingDialog!=null)loadingDialog.dismiss();
				if(!TextUtils.isEmpty(jsonString)){
					String result = FastjsonUtils.getJsonString(jsonString, "errcode");
					String dataString = FastjsonUtils.getJsonString(jsonString, "data");
					String beanDataString = FastjsonUtils.getJsonString(jsonString, "beansdata");
					// Any errcode other than 40000 leaves the list and the no-data label as they
					// were, and shows no message.
					if(result.equals("40000")){
						List<RunBeanRecord> temList = FastjsonUtils.getBeanList(dataString, RunBeanRecord.class);
						beansdata = FastjsonUtils.getBeanObject(beanDataString, BeanData.class);
						
						// Both the records and beansdata must parse. If either is null, the
						// no-data label shows and rows already in lists stay. New records are
						// appended, not swapped in.
						if(temList!=null&&beansdata!=null){
							lists.addAll(temList);
							setUIStuff();
							tv_show_nodata.setVisibility(View.GONE);
						}else{
							tv_show_nodata.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
		}
	};
	
	private void setUIStuff(){
		// beansdata is non-null here because the handler calls this only after checking it.
		tv_beans.setText(String.valueOf(beansdata.getRunbeans()));
		adapter.notifyDataSetChanged();
	}
	
}

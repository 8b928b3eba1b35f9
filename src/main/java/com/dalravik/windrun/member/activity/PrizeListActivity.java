/*
 * Loads a page of prizes and the user's run bean balance, and lets a logged-in user open the
 * exchange screen for a prize. initData shows a loading dialog and sends a GET request.
 * httpRequestHandler dismisses the dialog and replaces the prizes list that the adapter reads.
 * When a user is logged in, it also shows the balance in the title, stores it on the user, saves
 * the user and broadcasts a change. Returning from the exchange screen with the expected result
 * reloads everything, so the balance and prizes refresh after an exchange.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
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
import com.dalravik.windrun.bean.chart.RunBeanPrize;
import com.dalravik.windrun.component.myinterface.OnPrizeListClickInterface;
import com.dalravik.windrun.member.adapter.RunBeanPrizeListAdapter;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrizeListActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private TextView txt_more;
	private ImageView img_back;
	private ImageView img_menu;
	private ListView list_prize;
	private Dialog SubmitDialog;
	private BeanData beansdata;
	
	private RunBeanPrizeListAdapter runBeanPrizeListAdapter;
	
	/**
	 * Shared by reference with runBeanPrizeListAdapter. The handler clears and refills this same
	 * instance.
	 */
	private List<RunBeanPrize> prizes = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_list);
		initView();
		initData();
	}
	
	private void initData() {
		// Each call creates and shows a new dialog, which the handler dismisses when the response
		// arrives.
		SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext, "奖品列表加载中...");
		SubmitDialog.show();
		Map<String, String> reqParam = new HashMap<String, String>();
		   // The braced keys are placeholders that URLUtils.getConnectUrl fills into the URL.
		   // Without a logged-in user, the userid is sent as 0. Category 0, offset 0 and pagesize
		   // 30 are fixed, so every load asks for the same page.
		   if(MyApplication.loginUser!=null)
	        	reqParam.put("{userid}", String.valueOf(MyApplication.loginUser.getUserId()));
	        else
	        	reqParam.put("{userid}", "0");
		reqParam.put("{categoryid}", "0");
		reqParam.put("{offset}",String.valueOf(0) );
		reqParam.put("{pagesize}",   String.valueOf(30));
		String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCTION_RUNBEAN_PRIZE_LIST);
		HttpRequestUtils.get(null, url, null, httpRequestHandler, HTTP_LOAD_PRIZE_LIST, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("奖品兑换");
		
		txt_more = (TextView)findViewById(R.id.txt_more);
		txt_more.setText("如何获取");
		txt_more.setVisibility(View.VISIBLE);
		txt_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialogUtills.showHowTogetRunBeanDialog(mContext);
			}
		});
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		img_menu = (ImageView)findViewById(R.id.img_menu);
		img_menu.setOnClickListener(this);
		
		list_prize = (ListView)findViewById(R.id.list_prize);
		
		// The click callback needs a logged-in user. RunBeanPrize is put as an extra, so it is
		// Serializable or Parcelable, and the request code lets onActivityResult recognise the
		// return.
		runBeanPrizeListAdapter = new RunBeanPrizeListAdapter(prizes,new OnPrizeListClickInterface() {
			
			@Override
			public void onItemClick(RunBeanPrize item) {
				if(MyApplication.loginUser!=null){
					Intent intent = new Intent(mContext,ExchangePrizeActivity.class);
					intent.putExtra("RunBeanPrize", item);
					startActivityForResult(intent, UrlConstants.EexchangePrize);
				}else{
					showShortToast("您尚未登录");
				}
			}
		});
		list_prize.setAdapter(runBeanPrizeListAdapter);
		
	}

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal UrlConstants.EexchangePrize, so the exchange screen has to set
		// that result for the list to reload. Any other result changes nothing.
		if(resultCode==UrlConstants.EexchangePrize && requestCode==UrlConstants.EexchangePrize){
			initData();
		}
	}
	
	//获取奖品列表
	private final static int HTTP_LOAD_PRIZE_LIST = 0X01;
	Handler httpRequestHandler =  new Handler(){
		public void handleMessage(Message msg){
			String jsonString = msg.obj.toString();//服务端返回的json字串
			switch(msg.what){
			case HTTP_LOAD_PRIZE_LIST:
				if(SubmitDialog!=null&&SubmitDialog.isShowing()){
					SubmitDialog.dismiss();
				}
				
				if(!TextUtils.isEmpty(jsonString)){
					String result = FastjsonUtils.getJsonString(jsonString, "errcode");
					String dataString = FastjsonUtils.getJsonString(jsonString, "data");
					String beanDataString = FastjsonUtils.getJsonString(jsonString, "beansdata");
					if(result.equals("40000")){
						List<RunBeanPrize> temList = FastjsonUtils.getBeanList(dataString, RunBeanPrize.class);
						beansdata = FastjsonUtils.getBeanObject(beanDataString, BeanData.class);
						
						if(temList!=null&&beansdata!=null){
							// Clearing first means a reload replaces the rows instead of adding
							// duplicates.
							prizes.clear();
							prizes.addAll(temList);
							runBeanPrizeListAdapter.notifyDataSetChanged();
							
							// Without a user, the title shows only the label and nothing is stored
							// or broadcast.
							if(MyApplication.loginUser!=null){
								tv_title.setText("跑豆"+beansdata.getRunbeans());
								MyApplication.loginUser.setRunbeans(beansdata.getRunbeans());//保存比的数量
								AppUtils.SaveOrClearInstanceState(mContext, 0);//保存用户信息
								// Tells any receiver registered for this action that the user's
								// data, here the bean count, has changed.
								sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
							}else{
								tv_title.setText("跑豆");
							}
						}
					}
				}
				break;
			}
		}
	};
	
}

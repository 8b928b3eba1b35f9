/*
 * Shows one activity's detail page, chosen either by an int "id" extra or by a query value in a
 * launching URI. Both paths show a loading dialog, bind the views, then request the detail through
 * the disk-cache helper; the reply reaches httpRequestHandler, which stores the parsed Amusement,
 * asks for the applicant list and fills the screen in setData. Most click handlers, setData and
 * the share dialog read the shared amusement field, so they expect the detail reply to have
 * arrived. Results from the login, apply, sign-in and lottery screens, and matching broadcasts,
 * start the detail request again, so the page repaints from fresh data.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.activity.lottery.AddLotteryActivity;
import com.dalravik.windrun.amusement.activity.map.ShowAddressActivity;
import com.dalravik.windrun.amusement.activity.shakesingn.ShakeSingnActivity;
import com.dalravik.windrun.amusement.adapter.AmusementImagesViewFlowAdapter;
import com.dalravik.windrun.amusement.adapter.HorizonApplyUserListAdataper;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.bean.AmusementImage;
import com.dalravik.windrun.bean.AppMessage;
import com.dalravik.windrun.bean.ApplyData;
import com.dalravik.windrun.member.activity.LoginActivity;
import com.dalravik.windrun.member.activity.UserDataActivity;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.FileUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.listview.HorizontalListView;
import com.dalravik.windrun.view.viewflow.CircleFlowIndicator;
import com.dalravik.windrun.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmusementDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set only by a successful detail reply; stays null until then.
	 */
	private Amusement amusement;
	private OnekeyShare oks;
	/**
	 * Taken from the intent extra or the URI query. It is sent as {id} and {activeid}, used as the
	 * message-count preference key, and matched against incoming broadcasts.
	 */
	private int amusementId;
	/**
	 * Message.what codes that let httpRequestHandler tell the detail reply apart from the
	 * applicant-list reply.
	 */
	private final int HTTP_LOAD_DETAIL=1;
	private final int HTTP_LIST_APPLYDATA=2;
    private TextView tv_title;
    private ImageView img_back,iv_state,iv_share,iv_message;
	private TextView tv_address,tv_fee,tv_applyendtime,tv_time,tv_content;
	private TextView tv_amusementtitle,tv_singn,tv_apply,tv_tip,tv_show_state,tv_call;
	private ViewFlow viewflow;
	private LinearLayout lly_map,lly_addlottery;
	private FrameLayout lly_applylist,lly_communication;
	private AmusementImagesViewFlowAdapter amusementImagesViewFlowAdapter;
	/**
	 * Picture list handed to the view-flow adapter; setPicData refills it in place with
	 * clear/addAll.
	 */
	private List<AmusementImage>tops=new ArrayList<AmusementImage>();
	private ScrollView sc_rrot;
	private HorizonApplyUserListAdataper horizonApplyUserListAdataper;
	/**
	 * Applicant list handed to the horizontal adapter; the handler replaces its contents in place,
	 * then notifies the adapter.
	 */
	private List<ApplyData>applyUsers=new ArrayList<ApplyData>();
	private HorizontalListView horizontalListView;
    private TextView show_allApplys;
    /**
     * Loading dialog shown before the first request and dismissed by setData or by a failed detail
     * reply.
     */
    private Dialog SubmitDialog;
    BroadcastReceiver myBroadcastReceiver;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		giveMeExciteEffect(R.color.oriag2);
		setContentView(R.layout.activity_amusement_detail);
		// A missing or zero "id" extra sends the launch down the URI path instead.
		if(getIntent()!=null&&getIntent().getIntExtra("id", 0)!=0)
		{
			amusementId = getIntent().getIntExtra("id", 0);
			SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,"活动详情加载中...");
			SubmitDialog.show();
			// Views are bound before initData, because the reply handler writes into them.
			initView();
			initHeadView();
			initData();
			setBordcastReciver();
		}
		else
		{
			Toast.makeText(mContext, "网页端唤起的详情", Toast.LENGTH_SHORT).show();
			handleWebIntent();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		handleWebIntent();
	}
	
	private void handleWebIntent()
	{
		Intent webIntent = getIntent();
		if(webIntent!=null)
		{
			Uri uri = webIntent.getData();
			if(uri!=null)
			{
				uri.getHost();
				String query = uri.getQuery();
				LogUtils.d(query);
				amusementId = Integer.parseInt(query.substring(query.indexOf("=")+1,query.length()-1));
				SubmitDialog = LoadingDialogUtills.createUploadDialog(mContext,"活动详情加载中...");
				SubmitDialog.show();
				initView();
				initHeadView();
				initData();
				setBordcastReciver();
			}
		}
	}
	
	/**
	 * Type 0 compares the stored count for this activity with the server's message count and shows
	 * the badge when they differ. Any other type stores the current count and hides the badge.
	 * Example: stored 3, server 5 shows the badge; opening the chat then stores 5.
	 */
	private void CacheOrSaveMessageNum(int type)
	{
		if(type==0)
		{
			SharedPreferences preferences = getSharedPreferences("com.dalravik.winrun.amusement.message.num", Context.MODE_PRIVATE);
			// The key is the activity id as a string; 0 is the default when nothing has been
			// stored yet.
			int cacheNum=preferences.getInt(String.valueOf(amusementId), 0);
			if(cacheNum!=amusement.getMessagenum())
			{
				iv_message.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			SharedPreferences preferences = getSharedPreferences("com.dalravik.winrun.amusement.message.num", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putInt(String.valueOf(amusementId), amusement.getMessagenum());
			// commit writes synchronously, so the stored count is already saved when the chat
			// screen opens.
			editor.commit();
			iv_message.setVisibility(View.INVISIBLE);;
		}
		
	}
	

	private void setBordcastReciver()
	{
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.dalravik.wendao.app.refesh_data");
		// Reloads the detail only when the broadcast carries an AppMessage whose activeid equals
		// this page's id; other broadcasts on the action are ignored.
		myBroadcastReceiver= new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(intent!=null)
				{
					if(intent.getSerializableExtra("appMessage")!=null)
					{
						AppMessage appMessage=(AppMessage) intent.getSerializableExtra("appMessage");
						if(appMessage.getActiveid()==amusementId)
						{
							initData();
						}
					}
				}
			}
		};
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(myBroadcastReceiver!=null)
		{
			unregisterReceiver(myBroadcastReceiver);
		}
		// Drops pending replies and nulls the handler, so no queued message reaches views after
		// the activity is destroyed.
		if(httpRequestHandler!=null)
		{
			httpRequestHandler.removeCallbacksAndMessages(null);
			httpRequestHandler=null;
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_apply:
			// Three outcomes: not logged in opens login for a result; a complete profile opens the
			// apply form; otherwise the user is sent to fill in their profile.
			if (MyApplication.loginUser == null)
			{
				Toast.makeText(mContext, "您尚未登录，请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivityForResult(intent, UrlConstants.LoginRequestCode);
			} 
			else if(MyApplication.loginUser.checkIsDataFinished())
			{
				Intent intent = new Intent(mContext,ApplyAmusementActivity.class);
				intent.putExtra("amusement", amusement);
				startActivityForResult(intent,UrlConstants.ApplyAmusement);
			}
			else 
			{
				Toast.makeText(mContext, "报名前需要您完善您的个人信息", Toast.LENGTH_SHORT).show();
				Intent intent= new Intent(mContext,UserDataActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_singn:
			// Start time is in seconds, so the current millis are divided by 1000. Sign-in is
			// allowed when 1800 seconds (30 minutes) or less remain. Example: start 10000, now
			// 8500 leaves 1500, so it is allowed. Any moment after the start gives a negative
			// value and also passes.
			if((amusement.getStarttime()-System.currentTimeMillis()/1000)<=1800)
			{
				Intent intent_singn=new Intent(mContext,ShakeSingnActivity.class);
				intent_singn.putExtra("amusement", amusement);
				startActivityForResult(intent_singn,UrlConstants.SingnAmusement);
			}
			else
			{
				Toast.makeText(mContext, "活动开始前半小时才能签到", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lly_map:
			Intent intent_map=new Intent(mContext,ShowAddressActivity.class);
			intent_map.putExtra("Lat", amusement.getLatitude());
			intent_map.putExtra("Lon", amusement.getLongitude());
			intent_map.putExtra("AddressName", amusement.getAddress());
			startActivity(intent_map);
			break;
		case R.id.tv_call:
			LoadingDialogUtills.showTelClick(mContext, tv_call.getText().toString());
			break;
		case R.id.lly_applylist:
		case R.id.show_allApplys:
			// The organiser, whose user id matches the activity's userid, gets the management
			// list; everyone else gets the read-only applicant list.
			if(MyApplication.loginUser!=null&&MyApplication.loginUser.getUserId()==amusement.getUserid())
			{
				Intent intent_applys=new Intent(mContext,MyAmusementApplyListActivity.class);
				intent_applys.putExtra("amusement", amusement);
				startActivity(intent_applys);
			}
			else
			{
				Intent intent_applys=new Intent(mContext,AmusementApplyListActivity.class);
				intent_applys.putExtra("amusement", amusement);
				startActivity(intent_applys);
			}
			break;
		case R.id.lly_communication:
			// Only registered users (isreg 1) or the organiser may open the chat. The unread count
			// is stored first, so the badge clears.
			if(amusement.getIsreg()==1||(MyApplication.loginUser!=null&&MyApplication.loginUser.getUserId()==amusement.getUserid()))
			{
				CacheOrSaveMessageNum(1);
				Intent intent =new Intent(mContext,CommunicationActivity.class);
				intent.putExtra("amusement", amusement);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(mContext, "非组员或发起者无权查看", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lly_addlottery:
			Intent intentlottery=new Intent(mContext,AddLotteryActivity.class);
			intentlottery.putExtra("amusement", amusement);
			startActivityForResult(intentlottery, UrlConstants.AddLottery);
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.img_menu:
			showShare();
			break;

		default:
			break;
		}
	}
	

	
	/**
	 * Requests the first page of applicants: offset 0, page size 15, audit "2". The callback
	 * supplies the network GET to getDiskCache, and the reply arrives on httpRequestHandler as
	 * HTTP_LIST_APPLYDATA.
	 */
	private void initApplyData()
	{
		Map<String,String> reqParam = new HashMap<String,String>();
        reqParam.put("{activeid}", String.valueOf(amusementId));
        reqParam.put("{offset}", String.valueOf(0));
        reqParam.put("{pagesize}", String.valueOf(15));
        reqParam.put("{audit}", "2");
        final String url = URLUtils.getConnectUrl(reqParam,URLUtils.UrlType.FUNCTION_LOAD_AMUSEMENT_APPLYDATA);
        myApp.getDiskCache(url,AppUtils.getCacheTime(mContext),httpRequestHandler,HTTP_LIST_APPLYDATA, new MyApplication.GetDiskCacheCallBack()
		{
			@Override
			public void httpRequest()
			{
				HttpRequestUtils.get(myApp.mDiskCache, url, null, httpRequestHandler,HTTP_LIST_APPLYDATA, true);
			}
		});
	}
	
	
	/**初始化控件*/
	private void initView()
	{
		lly_communication=(FrameLayout)findViewById(R.id.lly_communication);
		// Hidden until setData decides whether this user may use the chat.
		lly_communication.setVisibility(View.INVISIBLE);
		lly_communication.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动详情");
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		iv_message=(ImageView)findViewById(R.id.iv_showMessage);
		tv_amusementtitle=(TextView)findViewById(R.id.tv_amusementtitle);
		lly_map=(LinearLayout)findViewById(R.id.lly_map);
		lly_map.setOnClickListener(this);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_fee=(TextView)findViewById(R.id.tv_fee);
		tv_call=(TextView)findViewById(R.id.tv_call);
		tv_applyendtime=(TextView)findViewById(R.id.tv_applyendtime);
		tv_show_state=(TextView)findViewById(R.id.tv_apply_state);
		iv_state=(ImageView)findViewById(R.id.iv_state);
		tv_singn=(TextView)findViewById(R.id.tv_singn);
		tv_singn.setOnClickListener(this);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_apply=(TextView)findViewById(R.id.tv_apply);
		tv_apply.setOnClickListener(this);
		iv_share=(ImageView)findViewById(R.id.img_menu);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setOnClickListener(this);
		lly_addlottery=(LinearLayout)findViewById(R.id.lly_addlottery);
		lly_addlottery.setOnClickListener(this);
		show_allApplys=(TextView)findViewById(R.id.show_allApplys);
		show_allApplys.setOnClickListener(this);
		lly_applylist=(FrameLayout)findViewById(R.id.lly_applylist);
		lly_applylist.setOnClickListener(this);
		// Any finger-up on the frame is routed to the same branch as a click. Returning true
		// consumes every touch event that reaches the frame.
		lly_applylist.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					onClick(lly_applylist);
				}
				return true;
			}
		});
		horizontalListView=(HorizontalListView)findViewById(R.id.list);
		horizonApplyUserListAdataper=new HorizonApplyUserListAdataper(applyUsers);
		horizontalListView.setAdapter(horizonApplyUserListAdataper);
		// A tap on any applicant opens the whole list, using the same organiser check as onClick.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(MyApplication.loginUser!=null&&MyApplication.loginUser.getUserId()==amusement.getUserid())
				{
					Intent intent_applys=new Intent(mContext,MyAmusementApplyListActivity.class);
					intent_applys.putExtra("amusement", amusement);
					startActivity(intent_applys);
				}
				else
				{
					Intent intent_applys=new Intent(mContext,AmusementApplyListActivity.class);
					intent_applys.putExtra("amusement", amusement);
					startActivity(intent_applys);
				}
			}
		});
		horizonApplyUserListAdataper.notifyDataSetChanged();
	}
	

	/**
	 * Sends {memberid} 0 when nobody is logged in. The reply comes back through httpRequestHandler
	 * as HTTP_LOAD_DETAIL. Every refresh path in this class calls this.
	 */
	private void initData()
	{
		Map<String,String> reqParam = new HashMap<String,String>();
	    reqParam.put("{id}", String.valueOf(amusementId));
	    if(MyApplication.loginUser!=null)
	    {
	        reqParam.put("{memberid}", String.valueOf(MyApplication.loginUser.getUserId()));
	    }
	    else
	    {
	        reqParam.put("{memberid}", "0");
	    }
        final String url = URLUtils.getConnectUrl(reqParam,URLUtils.UrlType.FUNCTION_LOAD_AMUSEMENT_DETAIL);
        myApp.getDiskCache(url,AppUtils.getCacheTime(mContext),httpRequestHandler,HTTP_LOAD_DETAIL, new MyApplication.GetDiskCacheCallBack()
		{
			@Override
			public void httpRequest()
			{
				HttpRequestUtils.get(myApp.mDiskCache, url, null, httpRequestHandler,HTTP_LOAD_DETAIL, false);
			}
		});
	}
	
	
	/**初始化顶部的控件*/
	private void initHeadView()
	{
		sc_rrot=(ScrollView)findViewById(R.id.sc_root);
		amusementImagesViewFlowAdapter=new AmusementImagesViewFlowAdapter(mContext,tops);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		viewflow=(ViewFlow)findViewById(R.id.viewflow);
		// Posted so it runs after layout, when the width is known. Height is 9/16 of the width
		// with integer division. Example: width 1080 gives 9720/16 = 607.
		viewflow.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				int width=viewflow.getWidth();
				int height=width*9/16;
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, height);
				viewflow.setLayoutParams(params);
			}
		});
		viewflow.setViewGroup(sc_rrot);
		// Auto-advance starts here, before any pictures are loaded; 8000 is passed as the
		// interval.
		viewflow.startAutoFlowTimer();
		viewflow.setTimeSpan(8000);
	}
	
	
	/**
	 * Called only after a detail reply has set amusement. It fills the text, then sets button
	 * visibility from login state, registration (isreg), audit state (regaudit), closed
	 * registration (isstopreg) and status.
	 */
	private void setData()
	{
		setPicData();
		if(amusement.getUserinfo()!=null&&!TextUtils.isEmpty(amusement.getUserinfo().getTel()))
		{
			tv_call.setText(Html.fromHtml("<u>"+amusement.getUserinfo().getTel()+"</u>"));
			tv_call.setOnClickListener(this);
		}
		else
		{
			tv_call.setText("不详");
		}
		if(!TextUtils.isEmpty(amusement.getTitle()))
		{
			tv_amusementtitle.setText(amusement.getTitle());
		}
		if(!TextUtils.isEmpty(amusement.getAddress()))
		{
			tv_address.setText(amusement.getAddress());
		}
		if(!TextUtils.isEmpty(amusement.getContent()))
		{
			tv_content.setText("\t\t"+amusement.getContent());
		}
		if(amusement.getFee()>0)
		{
			tv_fee.setText(amusement.getFee()+"/人");
		}
		else
		{
			tv_fee.setText("免费");
		}
		
		// Logged-out users see only the apply button; tapping it leads to login.
		if(MyApplication.loginUser==null)
		{
			tv_apply.setVisibility(View.VISIBLE);
			lly_communication.setVisibility(View.GONE);
			tv_singn.setVisibility(View.GONE);
		}
		else
		{		
			if(amusement.getIsreg()==1)
			{
				// Only regaudit 2 reveals sign-in and chat. With any other value, a registered
				// user sees neither.
				if(amusement.getRegaudit()==2)
				{
					if((amusement.getStarttime()-System.currentTimeMillis()/1000)<=1800)
					{
						tv_singn.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_singn.setVisibility(View.INVISIBLE);
					}
					LogUtils.d("距离活动开始："+(amusement.getStarttime()-System.currentTimeMillis()/1000)/3600+"小时");
					// An already signed-in user gets a grey "已签到" label that no longer responds to
					// clicks.
					if(amusement.getIssign()==1)
					{
						tv_singn.setText("已签到");
						tv_singn.setBackgroundColor(getResources().getColor(R.color.gray));
						tv_singn.setClickable(false);
						tv_singn.setEnabled(true);
					}
					lly_communication.setVisibility(View.VISIBLE);
					CacheOrSaveMessageNum(0);
				}
				else
				{
					tv_singn.setVisibility(View.GONE);
					lly_communication.setVisibility(View.GONE);
				}
				// A registered user never sees the apply button.
				tv_apply.setVisibility(View.GONE);
			}
			else 
			{
				// An unregistered user can apply unless registration is closed (isstopreg 1). The
				// chat opens to them only if they are the organiser.
				if(amusement.getIsstopreg()==1)
				{
					tv_apply.setVisibility(View.GONE);
				}
				else
				{
					tv_apply.setVisibility(View.VISIBLE);
				}	
				tv_singn.setVisibility(View.GONE);
				if(amusement.getUserid()==MyApplication.loginUser.getUserId())
				{
					lly_communication.setVisibility(View.VISIBLE);
					CacheOrSaveMessageNum(0);
				}
				else
				{
					lly_communication.setVisibility(View.GONE);
				}
			}
		}
		
		// Only the organiser sees the add-lottery entry.
		if(MyApplication.loginUser!=null&&amusement.getUserid()==MyApplication.loginUser.getUserId())
		{
			lly_addlottery.setVisibility(View.VISIBLE);
		}
		else
		{
			lly_addlottery.setVisibility(View.GONE);
		}
		
		if(amusement.getRegcount()>0)
		{
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(amusement.getRegcount()+"人已报名");
		}
		else
		{
			tv_tip.setVisibility(View.GONE);
		}
		
		// Server times are in seconds. The 1000L factor makes the product a long, so any seconds
		// value above about 2.1 million does not overflow int when turned into milliseconds.
		tv_applyendtime.setText(StringUtils.getNormalTimeString(amusement.getSignuptime()*1000L));
		tv_time.setText(StringUtils.getNormalTimeNYR(amusement.getStarttime()*1000L)+"至\n"+StringUtils.getNormalTimeNYR(amusement.getEndtime()*1000L));
		// The dialog is dismissed only after all fields are filled.
		if(SubmitDialog!=null&&SubmitDialog.isShowing())
		{
			SubmitDialog.dismiss();
		}
		// With registration closed, the state label shows. Its text changes to "活动结束" only once
		// the end time has passed, and sign-in is then hidden.
		if(amusement.getIsstopreg()==1)
		{
			tv_show_state.setVisibility(View.VISIBLE);
			if(amusement.getEndtime()<=System.currentTimeMillis()/1000)
			{
				tv_show_state.setText("活动结束");
				tv_singn.setVisibility(View.GONE);
			}
		}
		else
		{
			tv_show_state.setVisibility(View.INVISIBLE);
		}
		// Status 1, 2 or 3 selects drawable level 0, 1 or 2. Status 3 also hides sign-in. Any
		// other status leaves the level as it was.
		switch (amusement.getStatu())
		{
		case 1:
			iv_state.getDrawable().setLevel(0);
			break;
		case 2:
			iv_state.getDrawable().setLevel(1);
			break;
		case 3:
			iv_state.getDrawable().setLevel(2);
			tv_singn.setVisibility(View.INVISIBLE);
			break;	
		default:
			break;
		}
		iv_state.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Fills the picture carousel from piclist. The indicator is hidden when there are no pictures
	 * and gone when there is exactly one.
	 */
	private void setPicData()
	{
		 	CircleFlowIndicator indicator=(CircleFlowIndicator)findViewById(R.id.viewflowindic);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        indicator.setLayoutParams(rlp);
			if(amusement.getPiclist()!=null&&amusement.getPiclist().size()>0)
			{
				LogUtils.d("封面的数量是:"+amusement.getPiclist().size());
				tops.clear();
				tops.addAll(amusement.getPiclist());
				// The side buffer equals the picture count. The start position is count × 1000, so
				// 3 pictures start at 3000, a multiple of the count.
				viewflow.setSideBuffer(tops.size());
				viewflow.setFlowIndicator(indicator);
				viewflow.setAdapter(amusementImagesViewFlowAdapter);
				viewflow.setSelection(tops.size() * 1000);
				if(amusement.getPiclist().size()==1)
				{
					indicator.setVisibility(View.GONE);
				}
				else
				{
					indicator.setVisibility(View.VISIBLE);
				}
			}
			else 
			{
				indicator.setVisibility(View.INVISIBLE);
			}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Login counts only if a user is now logged in. The result is passed on to whoever started
		// this page, and the detail is reloaded with the new memberid.
		if (requestCode == UrlConstants.LoginRequestCode&&MyApplication.loginUser!=null)
		{
			setResult(UrlConstants.LoginRequestCode);
			initData();
		}
		else if(requestCode == UrlConstants.ApplyAmusement&&resultCode==UrlConstants.ApplyAmusement)
		{
			setResult(UrlConstants.ApplyAmusement);
			initData();
		}
		else if(requestCode == UrlConstants.AddLottery&&resultCode==UrlConstants.AddLottery)
		{
			setResult(UrlConstants.AddLottery);
			// The flag is set locally before the reload, so it already holds in case the reply
			// does not arrive.
			amusement.setIslottery(1);
			initData();
		}
		else if(requestCode==UrlConstants.SingnAmusement&&resultCode==UrlConstants.SingnAmusement)
		{
			amusement.setIssign(1);
			initData();
		}
	}
	
	
	/**
	 * Receives both replies on the main thread, keyed by msg.what. An empty payload is dropped.
	 */
	Handler httpRequestHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(TextUtils.isEmpty(msg.obj.toString())) return;
				switch (msg.what)
				{
				case HTTP_LOAD_DETAIL:
					String dataString = FastjsonUtils.getJsonString(msg.obj.toString(),"data");
					String code = FastjsonUtils.getJsonString(msg.obj.toString(),"errcode");
					// The bean is parsed only when data is non-empty and errcode equals "40000".
					// Any other reply dismisses the dialog and closes the page.
					if(!TextUtils.isEmpty(dataString)&&code.equals("40000"))
					{
						amusement = FastjsonUtils.getBeanObject(dataString, Amusement.class);
						if (amusement != null)
						{
							// The applicant request is fired before setData, which needs the
							// amusement just parsed.
							initApplyData();
							setData();
						}
					}
					else
					{
						if(SubmitDialog!=null&&SubmitDialog.isShowing())
						{
							SubmitDialog.dismiss();
						}
						finish();
					}
					break;
					case HTTP_LIST_APPLYDATA:
						String dataString1 = FastjsonUtils.getJsonString(msg.obj.toString(),"data");
						String code1 = FastjsonUtils.getJsonString(msg.obj.toString(),"errcode");
						if(!TextUtils.isEmpty(dataString1)&&code1.equals("40000"))
						{
							List<ApplyData>datas=FastjsonUtils.getBeanList(dataString1, ApplyData.class);
							// An empty or failed list reply leaves the previous applicants and the
							// list's visibility untouched.
							if(datas!=null&&datas.size()>0)
							{
								if(applyUsers.size()>0)
								{
									applyUsers.clear();
								}
								applyUsers.addAll(datas);
								horizonApplyUserListAdataper.notifyDataSetChanged();
								lly_applylist.setVisibility(View.VISIBLE);
							}
						}
						break;
				}
		};
	};
	
	/**
	 * The share dialog and SDK init are created once and reused. Title, text and image are reset
	 * on every call from the current amusement.
	 */
	private void showShare()
	{
		if (oks == null)
		{
			ShareSDK.initSDK(this);
			oks = new OnekeyShare();
		}
		oks.disableSSOWhenAuthorize();
		oks.setTitle(amusement.getTitle());
		oks.setText(amusement.getContent());
		oks.setComment(amusement.getContent());
		oks.setSite(getString(R.string.app_name));
		// Uses the first picture's URL when there is one. Otherwise a bundled drawable is saved as
		// "amusement_temp_logo" and shared by file path.
		if(amusement.getPiclist()!=null&&amusement.getPiclist().size()>0)
		{
			oks.setImageUrl(amusement.getPiclist().get(0).getPic());
		}
		else
		{
			String path = FileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.test1), "amusement_temp_logo");
			oks.setImagePath(path);
		}
		// The one share URL is used as title link, site link and content link.
		String url=amusement.getShareurl();
		oks.setTitleUrl(url);
		oks.setSiteUrl(url);
		oks.setUrl(url);
		oks.show(mContext);
	}

}

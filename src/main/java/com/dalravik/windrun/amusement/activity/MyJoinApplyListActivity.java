/*
 * Shows the signed-in user's application records as a paged list, with pull-to-refresh,
 * load-on-scroll and a confirmed delete for each record. initApplyData posts the login key, offset
 * and page size through the app's disk cache, and each reply comes back to httpRequestHandler,
 * routed by msg.what. loadFinish gates new page requests. A page shorter than ten rows, an empty
 * page or a failed reply leaves it false, which stops scroll paging until a refresh, a successful
 * delete or a matching activity result resets offSet to 0 and reloads with the spinner on. The
 * spinner state tells the handler to clear the old rows before it appends the new page.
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
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.MyAmusementListAdapter;
import com.dalravik.windrun.amusement.adapter.MyJoinApplyRecordListAdataper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJoinApplyListActivity extends BaseActivity  implements MyAmusementListAdapter.OnListViewItemClick {

    private SwipeRefreshLayoutFixHorizon swipe_container;


    private ImageView img_back;
    private TextView tv_title;
    private TextView txt_more;
    private MyJoinApplyRecordListAdataper myJoinApplyRecordListAdataper;
    private ListView lv_applys;
    /**************************************************************/

    private View footView; //加载动画
    private TextView tv_foot;
    private ImageView img_loading;
    /**************************************************************/
    private final int HTTP_DETELE_APPLY=2;
    /**
     * msg.what codes for the page request and the delete request, both answered on
     * httpRequestHandler.
     */
    private final int HTTP_LIST_MYAPPLYDATA=1;
    /**
     * Offset of the next page: 0, then 10, then 20 after each non-empty page, and reset to 0 on
     * every reload.
     */
    private int offSet=0;
    private int pageSize=10;
    /**
     * Rows shown by the adapter. Pages are appended here, and the list is cleared when a reset
     * load answers.
     */
    private List<ApplyData> applyDatas=new ArrayList<>();
    private Amusement amusement;

    /**
     * True when a page request may start. It is set false at the start of initApplyData and again
     * after a short page, so reaching the footer after the last page sends nothing.
     */
    private Boolean loadFinish=true;
    /**
     * Position of the last visible row, footer included, updated by onScroll.
     */
    private int visibleLastIndex =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amusement_apply_list_view);
        initView();
        initApplyData();
    }
    private void initApplyData() {
        if(loadFinish){
            loadFinish=false;
            // With no signed-in user nothing is sent, and loadFinish stays false until a reset.
            if(MyApplication.loginUser!=null){
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
                reqParam.put("offset",String.valueOf(offSet));
                reqParam.put("pagesize",String.valueOf(pageSize));
                final RequestParams params=StringUtils.getRequestParamstData(reqParam);
                // This URL takes no page values; offset and page size travel only in the POST
                // body.
                final String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCTION_LOAD_MY_APPLYDATA);
                // getDiskCache gets the URL, cache time, handler and what code, and its callback
                // posts the same request to the same handler under the same code.
                myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler, HTTP_LIST_MYAPPLYDATA,
                        new MyApplication.GetDiskCacheCallBack() {
                            @Override
                            public void httpRequest() {
                                HttpRequestUtils.post(myApp.mDiskCache, url, params, httpRequestHandler, HTTP_LIST_MYAPPLYDATA, true);
                            }
                        });
            }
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
        tv_title.setText("报名记录");
        txt_more = (TextView) findViewById(R.id.txt_more);
        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        txt_more.setText("筛选");
        swipe_container = (SwipeRefreshLayoutFixHorizon) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the first page. Forcing loadFinish true lets the request start even
                // if an earlier one has not answered.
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
        // Added before setAdapter, so the footer's position equals the adapter's row count.
        lv_applys.addFooterView(footView);
        myJoinApplyRecordListAdataper = new MyJoinApplyRecordListAdataper(applyDatas, this);
        lv_applys.setAdapter(myJoinApplyRecordListAdataper);
        lv_applys.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 20 rows the footer is position 20. If rows 14 to 20 are on screen,
                // visibleLastIndex is 14 + 7 - 1 = 20, so coming to rest there loads the next
                // page.
                int itemsLastIndex = myJoinApplyRecordListAdataper.getCount();
                int lastIndex = itemsLastIndex;   //底部loadMoreView项的索引
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loadFinish ) {
                    footView.setVisibility(View.VISIBLE);
                    initApplyData();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        }));
    }
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A showing spinner marks a reset load, so the old rows are dropped and the footer's
            // loading look is restored before the reply is applied. This also runs for delete
            // replies.
            if (swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
                ResetFootView();
                applyDatas.clear();
                myJoinApplyRecordListAdataper.notifyDataSetChanged();
            }
            switch (msg.what) {
                case HTTP_LIST_MYAPPLYDATA:
                    String dataString=  FastjsonUtils.getJsonString(msg.obj.toString(), "data");
                    String code= FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    // Only errcode "40000" with a non-empty data field is applied. Otherwise
                    // nothing changes and loadFinish stays false.
                    if(!TextUtils.isEmpty(dataString)&&code.equals("40000")){
                        List<ApplyData> datas = FastjsonUtils.getBeanList(dataString, ApplyData.class);
                        if(datas!= null && datas.size()>0) {
                            applyDatas.addAll(datas);
                            myJoinApplyRecordListAdataper.notifyDataSetChanged();
                            footView.setVisibility(View.GONE);
                            loadFinish = true;
                            offSet = offSet + pageSize;
                            // A page shorter than ten rows is the last one. With 7 rows returned,
                            // they are shown and offSet still advances by 10, then the footer
                            // shows the last-page text and loadFinish goes back to false, so
                            // scrolling sends no further request.
                            if(datas.size()<10){
                                footView.setVisibility(View.VISIBLE);
                                tv_foot.setText("已经是最后一页了！");
                                img_loading.clearAnimation();
                                img_loading.setVisibility(View.GONE);
                                loadFinish=false;
                            }
                        }else{
                            footView.setVisibility(View.VISIBLE);
                            tv_foot.setText("已经是最后一页了！");
                            img_loading.clearAnimation();
                            img_loading.setVisibility(View.GONE);
                        }
                    }
                    break;
                case HTTP_DETELE_APPLY:
                    String code_del=  FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    if(!TextUtils.isEmpty(code_del)&&code_del.equals("40000")){
                        // A successful delete reloads the first page with the spinner on, so the
                        // handler replaces the list.
                        swipe_container.setRefreshing(true);
                        offSet = 0;
                        loadFinish = true;
                        initApplyData();
                    } else {
                        Toast.makeText(mContext, "处理失败，错误码："+code_del, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Restores the footer's loading text and animation after a last-page message cleared them.
     */
    private void ResetFootView(){
        tv_foot.setText("努力加载中...");
        img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));//加载动画
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止加载线程
        if(httpRequestHandler!=null){
            // Clears queued replies so the handler does no work once the screen is destroyed.
            httpRequestHandler.removeCallbacksAndMessages(null);
            httpRequestHandler=null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode:"+requestCode);
        LogUtils.d("resultCode:"+resultCode);
        // Reloads only when both the request code and the result code equal
        // HandleApplyUserRequestCode.
        if(requestCode==UrlConstants.HandleApplyUserRequestCode&&resultCode==UrlConstants.HandleApplyUserRequestCode){
            swipe_container.setRefreshing(true);
            offSet = 0;
            loadFinish = true;
            initApplyData();
        }
    }
    @Override
    public void OnDelte(final int id) {
        // The delete is sent only after confirmation. The record goes to the server as "activeid",
        // and the reply comes back as HTTP_DETELE_APPLY.
        LoadingDialogUtills.showCommonDialog(mContext, "确定删除吗", new LoadingDialogUtills.ShowDialogCallBack() {
            @Override
            public void onClickOk() {
                Map<String, String> navMaps = new HashMap<>();
                final String url = URLUtils.getConnectUrl(navMaps, URLUtils.UrlType.FUNCTION_DEL_MY_APPLY);
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
                reqParam.put("activeid",String.valueOf(id));
                RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);
                HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata, httpRequestHandler, HTTP_DETELE_APPLY, true);

            }
        });
    }
    @Override
    public void OnUpdate(int id){

    }
    @Override
    public void OnManage(Amusement amusement){

    }
}

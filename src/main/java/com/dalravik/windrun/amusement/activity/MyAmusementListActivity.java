/*
 * Shows the signed-in user's published activities as a paged list, with pull-to-refresh,
 * load-on-scroll, and delete, edit and manage actions on each row. loadAmusements builds a page
 * request from offSet and pageSize and hands it to the app's disk cache, whose fallback callback
 * posts it. Each reply, whether a page or a delete result, comes back to httpRequestHandler on the
 * main thread and is routed by msg.what. loadFinish is the shared gate: it is cleared when a
 * request starts and set again only after a non-empty page or an explicit reset, so the scroll
 * trigger cannot fire while a page is pending or after the last page. A refresh, a successful
 * delete and a returned add screen all reset offSet to 0 with the spinner on, which tells the
 * handler to clear the list before appending.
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
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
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

public class MyAmusementListActivity extends BaseActivity  implements MyAmusementListAdapter.OnListViewItemClick {

    private SwipeRefreshLayoutFixHorizon swipe_container;
    private TextView txt_more;
    private ListView lv_amusements;
    /**************************************************************/

    private View footView; //加载动画
    private TextView tv_foot;
    private ImageView img_loading;
    /**************************************************************/
    private MyAmusementListAdapter myamusementListAdapter;
    /**
     * Offset of the next page to request. It advances by pageSize after each non-empty page, as in
     * 0, 10, 20, and is reset to 0 on every reload.
     */
    private int offSet=0;
    private int pageSize=10;
    /**
     * msg.what codes that route replies; the page request and the delete request share
     * httpRequestHandler.
     */
    private final int HTTP_AMUSEMENT=1;
    private final int HTTP_DEL_MYAMUSEMENT=2;
    private ImageView img_back;
    private TextView tv_title;
    /**
     * Backing list the adapter was built with. The handler appends pages to it and clears it on a
     * reset load, and each change is followed by notifyDataSetChanged.
     */
    private List<Amusement> amusements=new ArrayList<>();
    /**
     * True when a new page request may start. After an empty page it stays false, so reaching the
     * footer sends nothing until a reset sets it back.
     */
    private Boolean loadFinish=true;
    /**
     * Adapter position of the last row on screen, kept by onScroll; the footer row counts.
     */
    private int visibleLastIndex =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myamusement_list_view);
        initView();
        loadAmusements();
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
        tv_title.setText("我发布的活动");
        txt_more = (TextView) findViewById(R.id.txt_more);
        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a signed-in user can open the add screen, and its result returns to
                // onActivityResult under the same request code.
                if (MyApplication.loginUser != null) {
                    Intent intent = new Intent(mContext, AddAmusementsActivity.class);
                    startActivityForResult(intent, UrlConstants.AddAmusementRequestCode);
                }
            }
        });
        txt_more.setText("发布活动");
        swipe_container = (SwipeRefreshLayoutFixHorizon) findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from the first page. Forcing loadFinish true lets the load run even if
                // an earlier request has not answered, and the spinner state makes the handler
                // drop the old rows when the reply arrives.
                offSet = 0;
                loadFinish = true;
                footView.setVisibility(View.INVISIBLE);
                loadAmusements();
            }
        });
        lv_amusements = (ListView) findViewById(R.id.lv_amusement);
        lv_amusements.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        footView = AppUtils.getFootView(mContext);
        tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
        img_loading = (ImageView) footView.findViewById(R.id.img_loading);
        // The footer is added before setAdapter, so its position equals the adapter's row count,
        // one past the last data row.
        lv_amusements.addFooterView(footView);
        myamusementListAdapter = new MyAmusementListAdapter(amusements, this);
        lv_amusements.setAdapter(myamusementListAdapter);
        lv_amusements.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 10 rows the footer is position 10. If rows 5 to 10 are on screen, onScroll
                // sets visibleLastIndex to 5 + 6 - 1 = 10, so coming to rest there loads the next
                // page.
                int itemsLastIndex = myamusementListAdapter.getCount();
                int lastIndex = itemsLastIndex;   //底部loadMoreView项的索引
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loadFinish ) {
                    footView.setVisibility(View.VISIBLE);
                    loadAmusements();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        }));
    }
    public void loadAmusements(){
        // Blocks a second page load until the handler accepts a non-empty page or a reset sets the
        // flag again.
        if(loadFinish){
            loadFinish=false;
            Map<String, String> URLParam = new HashMap<>();
            // The same page size and offset go both into the URL map and into the POST body.
            URLParam.put("{pagesize}",String.valueOf(pageSize));
            URLParam.put("{offset}",String.valueOf(offSet));
            final String url = URLUtils.getConnectUrl(URLParam, URLUtils.UrlType.FUNCTION_LOAD_MY_LIST_AMUSEMENTS);
            Map<String, String> reqParam = new HashMap<>();
            reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
            reqParam.put("pagesize", String.valueOf(pageSize));
            reqParam.put("offset", String.valueOf(offSet));
            reqParam.put("obj","oneself");
            final RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);
            // getDiskCache receives the URL, cache time, handler and what code, and its callback
            // posts the same request to the same handler under the same code.
            myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler,HTTP_AMUSEMENT,
                    new MyApplication.GetDiskCacheCallBack() {
                        @Override
                        public void httpRequest(){
                            HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata, httpRequestHandler,HTTP_AMUSEMENT, true);
                        }
                    });
        }
    }
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A showing spinner marks a reset load. The spinner is stopped, the footer's loading
            // look is restored, and the old rows are dropped so the incoming page replaces the
            // list rather than extending it; this runs for delete replies too.
            if (swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
                ResetFootView();
                amusements.clear();
                myamusementListAdapter.notifyDataSetChanged();
            }
            switch (msg.what) {
                case HTTP_AMUSEMENT:
                    // Both fields are read from the raw reply text, and only errcode "40000" is
                    // treated as success.
                    String dataString=  FastjsonUtils.getJsonString(msg.obj.toString(), "data");
                    String code= FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    if(!TextUtils.isEmpty(dataString)&&code.equals("40000")){
                        List<Amusement> list = FastjsonUtils.getBeanList(dataString, Amusement.class);
                        // A non-empty page is appended and reopens paging. An empty list marks the
                        // end, so the footer shows the last-page text and loadFinish stays false.
                        if(list!= null && list.size()>0) {
                            amusements.addAll(list);
                            myamusementListAdapter.notifyDataSetChanged();
                            footView.setVisibility(View.GONE);
                            loadFinish = true;
                            offSet = offSet + pageSize;
                        }else{
                            footView.setVisibility(View.VISIBLE);
                            tv_foot.setText("已经是最后一页了！");
                            img_loading.clearAnimation();
                            img_loading.setVisibility(View.GONE);
                        }
                    } else if(code.equals("40000")){
                        footView.setVisibility(View.VISIBLE);
                        tv_foot.setText("已经是最后一页了！");
                        img_loading.clearAnimation();
                        img_loading.setVisibility(View.GONE);
                    }
                    break;
                case HTTP_DEL_MYAMUSEMENT:
                    String codeDel= FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    if(codeDel.equals("40000")){
                        Toast.makeText(mContext, "删除成功",Toast.LENGTH_SHORT).show();
                        // Turning the spinner on before reloading the first page makes the handler
                        // clear the list when that reply arrives.
                        swipe_container.setRefreshing(true);
                        offSet = 0;
                        loadFinish = true;
                        loadAmusements();
                    }else{
                        Toast.makeText(mContext, "删除失败，错误码："+codeDel, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };
    /**
     * Puts the footer back into its loading look after a last-page message stopped the animation.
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
            // Drops queued replies so none is handled after the screen is gone.
            httpRequestHandler.removeCallbacksAndMessages(null);
            httpRequestHandler=null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode:"+requestCode);
        LogUtils.d("resultCode:"+resultCode);
        // Reloads only when the add screen returns the request code as its result code.
        if(requestCode==UrlConstants.AddAmusementRequestCode&&resultCode==UrlConstants.AddAmusementRequestCode){
            swipe_container.setRefreshing(true);
            offSet = 0;
            loadFinish = true;
            loadAmusements();
        }

    }

    @Override
    public void OnDelte(final int id) {
        // The delete is sent only after the user confirms, and its reply arrives as
        // HTTP_DEL_MYAMUSEMENT.
        LoadingDialogUtills.showCommonDialog(mContext, "确定删除吗", new LoadingDialogUtills.ShowDialogCallBack() {
            @Override
            public void onClickOk() {
                Map<String, String> navMaps = new HashMap<>();
                final String url = URLUtils.getConnectUrl(navMaps, URLUtils.UrlType.FUNCTION_DEL_MY_AMUSEMENTS);
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
                reqParam.put("id",String.valueOf(id));
                RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);
                HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata, httpRequestHandler, HTTP_DEL_MYAMUSEMENT, true);
            }
        });
    }

    @Override
    public void OnUpdate(int id) {
        // Opens the edit screen with the row's id under the extra "id".
        Intent intent_update = new Intent(mContext, UpdateAmusementActivity.class);
        intent_update.putExtra("id", id);
        startActivity(intent_update);
    }
    @Override
    public void OnManage(Amusement amusement) {
        // Passes the whole Amusement to the applicant-management screen.
        Intent intent_applys=new Intent(mContext,MyAmusementApplyListActivity.class);
        intent_applys.putExtra("amusement",amusement);
        startActivity(intent_applys);
    }
}

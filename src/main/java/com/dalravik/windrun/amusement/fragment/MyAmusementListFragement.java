/*
 * Shows the signed-in user's own amusements in a paged, pull-to-refresh list and lets each row be
 * deleted, managed or edited. loadAmusements posts a request for one page of pageSize rows at
 * offSet, and the reply comes back to httpRequestHandler under HTTP_AMUSEMENT, where the rows are
 * appended and offSet moves on. The loadFinish flag is shared by refresh, scroll paging, deletion
 * and activity results so that only one page request is in flight at a time. Every path that
 * reloads from the start sets offSet to 0 and loadFinish to true before calling loadAmusements.
 */
package com.dalravik.windrun.amusement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalravik.windrun.amusement.activity.MyAmusementApplyListActivity;
import com.dalravik.windrun.amusement.activity.UpdateAmusementActivity;
import com.dalravik.windrun.amusement.adapter.MyAmusementListAdapter;
import com.dalravik.windrun.base.BaseFragment;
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

/**
 * The adapter calls back into this fragment through OnListViewItemClick when a row's delete,
 * manage or update control is used.
 */
public class MyAmusementListFragement extends BaseFragment implements MyAmusementListAdapter.OnListViewItemClick {

    private View view;

    private SwipeRefreshLayoutFixHorizon swipe_container;
    private ListView lv_amusements;

    private ImageView img_loading;
    private TextView tv_foot;
    private View footView;

    private MyAmusementListAdapter myamusementListAdapter;


    /**
     * Offset of the next page to request; it grows by pageSize only after a non-empty page
     * arrives, so 0, 10, 20 and so on.
     */
    private int offSet = 0;
    private int pageSize = 10;

    /**
     * Used as Message.what codes so handleMessage can tell list replies from delete replies.
     */
    private final int HTTP_AMUSEMENT = 1;
    private final int HTTP_DEL_MYAMUSEMENT = 2;


    private List<Amusement> amusements = new ArrayList<Amusement>();
    /**
     * Acts as a lock: loadAmusements runs only while it is true and clears it. Only a successful
     * non-empty page sets it back, so after an empty page or an error code no more scroll loads
     * start until a refresh resets it.
     */
    private Boolean loadFinish = true;
    /**
     * Adapter position of the last row on screen, updated on every scroll and read when scrolling
     * stops.
     */
    private int visibleLastIndex = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAmusements();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The inflated view is kept across view recreation, so initView and its listeners run only
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.myamusement_list_view, container, false);
            initView();
        }
        // 缓存的view需要判断是否已经被加过parent
        // 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        swipe_container = (SwipeRefreshLayoutFixHorizon) view.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from the first page and forces the lock open even if a
                // request is still pending.
                offSet = 0;
                loadFinish = true;
                footView.setVisibility(View.INVISIBLE);
                loadAmusements();
            }
        });
        lv_amusements = (ListView) view.findViewById(R.id.lv_amusement);
        //防止滑动的时候加载图片卡顿
        lv_amusements.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        //初始化foot
        footView = AppUtils.getFootView(mContext);
        tv_foot = (TextView) footView.findViewById(R.id.txt_loading);
        img_loading = (ImageView) footView.findViewById(R.id.img_loading);
        lv_amusements.addFooterView(footView);

        myamusementListAdapter = new MyAmusementListAdapter(amusements, this);
        lv_amusements.setAdapter(myamusementListAdapter);
        // PauseOnScrollListener pauses image loading while scrolling and flinging, and passes
        // every scroll event on to the inner listener below.
        lv_amusements.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The ListView places the footer right after the adapter's rows, so the footer's
                // position equals the adapter's count. With 10 rows the footer is at position 10,
                // and loading starts when the list is idle with that footer as the last visible
                // item.
                int itemsLastIndex = myamusementListAdapter.getCount();
                int lastIndex = itemsLastIndex;

                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loadFinish) {
                    footView.setVisibility(View.VISIBLE);
                    loadAmusements();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 5 with 6 visible items gives 5 + 6 - 1 = 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        }));
    }


    public void loadAmusements() {

        if (loadFinish) {
            loadFinish = false;
            //url参数
            Map<String, String> URLParam = new HashMap<String, String>();
            // The URL map is keyed by the brace tokens for the URL template, while reqParam
            // carries the same paging values as POST fields.
            URLParam.put("{pagesize}", String.valueOf(pageSize));
            URLParam.put("{offset}", String.valueOf(offSet));
            //请求地址
            final String url = URLUtils.getConnectUrl(URLParam, URLUtils.UrlType.FUNCTION_LOAD_MY_LIST_AMUSEMENTS);
            //请求参数
            Map<String, String> reqParam = new HashMap<String, String>();
            reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
            reqParam.put("pagesize", String.valueOf(pageSize));
            reqParam.put("offset", String.valueOf(offSet));
            // "oneself" asks for the current user's amusements rather than all of them.
            reqParam.put("obj", "oneself");
            final RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);
            // The disk cache is checked first with the configured cache time, and the callback
            // posts the request only when the cache lookup asks for it. Both routes report to the
            // same handler under HTTP_AMUSEMENT.
            myApp.getDiskCache(url, AppUtils.getCacheTime(mContext), httpRequestHandler, HTTP_AMUSEMENT, new MyApplication.GetDiskCacheCallBack() {
                @Override
                public void httpRequest() {
                    HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata, httpRequestHandler, HTTP_AMUSEMENT, true);
                }
            });
        }

    }


    /**
     * Restores the footer's loading text and spinning animation after a refresh, undoing the
     * last-page text set in handleMessage.
     */
    private void ResetFootView() {
        tv_foot.setText("努力加载中...");
        img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
    }

    //异步请求handler，请求部分数据后的返回处理
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The old rows are cleared only when a reply arrives, not when the refresh starts, so
            // the list stays filled while waiting. This runs for any message that arrives while
            // the spinner is showing, including a delete reply.
            if (swipe_container != null && swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
                ResetFootView();
                amusements.clear();
                myamusementListAdapter.notifyDataSetChanged();
            }

            switch (msg.what) {
                case HTTP_AMUSEMENT: {
                    String dataString = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
                    String code = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    // Any errcode other than "40000" is treated as a failure and ignored without
                    // touching the footer, and loadFinish stays false.
                    if (TextUtils.isEmpty(dataString) || !code.equals("40000")) {
                        // A success code with empty data means there are no more pages.
                        if (code.equals("40000")) {
                            footView.setVisibility(View.VISIBLE);
                            tv_foot.setText("已经是最后一页了！");
                            img_loading.clearAnimation();
                            img_loading.setVisibility(View.GONE);
                        }
                        return;
                    }
                    List<Amusement> list = FastjsonUtils.getBeanList(dataString, Amusement.class);

                    // A parsed page with no rows is also treated as the last page, and the lock
                    // stays closed.
                    if (list == null || list.size() <= 0) {
                        footView.setVisibility(View.VISIBLE);
                        tv_foot.setText("已经是最后一页了！");
                        img_loading.clearAnimation();
                        img_loading.setVisibility(View.GONE);
                        return;
                    }

                    amusements.addAll(list);
                    myamusementListAdapter.notifyDataSetChanged();
                    footView.setVisibility(View.GONE);
                    loadFinish = true;
                    // offSet advances by the page size, not by the row count, so a short page of 3
                    // rows still moves 0 to 10.
                    offSet = offSet + pageSize;
                    break;
                }
                case HTTP_DEL_MYAMUSEMENT: {
                    String codeDel = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    // After a successful delete, the spinner is shown first so that the next reply
                    // clears the stale rows before the first page is added again.
                    if (codeDel.equals("40000")) {
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        //删除成功后重新加载列表
                        swipe_container.setRefreshing(true);
                        offSet = 0;
                        loadFinish = true;
                        loadAmusements();
                    } else {
                        Toast.makeText(mContext, "删除失败，错误码：" + codeDel, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued replies are dropped and the field is set to null so that late messages cannot
        // touch views after destruction.
        if (httpRequestHandler != null) {
            httpRequestHandler.removeCallbacksAndMessages(null);
            httpRequestHandler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("requestCode:" + requestCode);
        LogUtils.d("resultCode:" + resultCode);

        // The same constant is checked as both request code and result code, and a match reloads
        // the list from the first page with the spinner shown.
        if (requestCode == UrlConstants.AddAmusementRequestCode && resultCode == UrlConstants.AddAmusementRequestCode) {
            swipe_container.setRefreshing(true);
            offSet = 0;
            loadFinish = true;
            loadAmusements();
        }


    }


    /**
     * 删除自己的活动
     *
     * @param id 活动ID
     */
    @Override
    public void OnDelte(final int id) {

        // The delete request is sent only after the user confirms the dialog, and its reply is
        // handled under HTTP_DEL_MYAMUSEMENT.
        LoadingDialogUtills.showCommonByRadomCodeDialog(mContext, "确定删除吗", new LoadingDialogUtills.ShowDialogCallBack() {
            @Override
            public void onClickOk() {
                //url参数
                Map<String, String> URLParam = new HashMap<String, String>();
                //请求地址
                final String url = URLUtils.getConnectUrl(URLParam, URLUtils.UrlType.FUNCTION_DEL_MY_AMUSEMENTS);
                //请求参数
                Map<String, String> reqParam = new HashMap<String, String>();
                reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
                reqParam.put("id", String.valueOf(id));
                final RequestParams Rpdata = StringUtils.getRequestParamstData(reqParam);

                // The delete URL takes no template values, so an empty map is passed, and the row
                // id goes in the POST fields.
                HttpRequestUtils.post(myApp.mDiskCache, url, Rpdata, httpRequestHandler, HTTP_DEL_MYAMUSEMENT, true);
            }
        });

    }

    /**
     * 管理自己的活动
     *
     * @param amusement 要管理的活动
     */
    @Override
    public void OnManage(Amusement amusement) {
        // The whole amusement object is passed to the apply-list screen as the "amusement" extra.
        Intent intent_applys = new Intent(mContext, MyAmusementApplyListActivity.class);
        intent_applys.putExtra("amusement", amusement);
        startActivity(intent_applys);
    }

    @Override
    public void OnUpdate(int id) {
        // The update screen receives only the id and is started without asking for a result.
        Intent intent_update = new Intent(mContext, UpdateAmusementActivity.class);
        intent_update.putExtra("id", id);
        startActivity(intent_update);
    }

}

/*
 * Shows and edits the message board for one Amusement given as the "amusement" intent extra.
 * Messages load in pages of pageSize through myApp's disk cache or a network GET. They are
 * appended to `words`, which WordsListAdataper displays with a footer row for loading status.
 * Scrolling the footer into view, pulling to refresh, sending and deleting all reset or advance
 * the shared offSet and loadFinish state before reloading. Every reply arrives at
 * httpRequestHandler, which tells them apart by what: load, send or delete. The adapter calls back
 * copyText and deleteText on long press.
 */
package com.dalravik.windrun.amusement.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.WordsListAdataper;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.bean.Word;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.view.scrollview.SwipeRefreshLayoutFixHorizon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationActivity extends BaseActivity implements
		View.OnClickListener,WordsListAdataper.OnTextLongclick {
	private ImageView img_back;
	private TextView tv_title;

	private EditText et_message;
	private TextView tv_sendmessage;

	private ListView lv_words;
	/**
	 * Offset of the next page. It grows by pageSize after each non-empty page and returns to 0 on
	 * refresh, send or delete.
	 */
	private int offSet = 0;
	private int pageSize = 10;

	private SwipeRefreshLayoutFixHorizon swipe_container;
	private View footView;
	private TextView tv_foot;
	private ImageView img_loading;
	private RelativeLayout relativelayout;

	private WordsListAdataper wordsListAdataper;

	private final int HTTP_LOAD_WORDS = 1;// 加载活动留言
	private final int HTTP_SEND_WORDS = 2;// 发送活动留言
	private final int HTTP_DELETE_WORDS = 3;// 删除活动留言

	private List<Word> words = new ArrayList<Word>();
	/**
	 * Gate that allows one page request at a time. initData clears it, and only a non-empty page
	 * or a reset sets it again, so after an empty page scrolling loads nothing more until a
	 * refresh.
	 */
	private Boolean loadFinish = true;
	/**
	 * Updated by onScroll and compared with the adapter count to detect that the footer is
	 * visible.
	 */
	private int visibleLastIndex = 0; // 最后一个可见条目的位置

	private Amusement amusement;

	/**
	 * Time of the last successful send. It starts at 0, so the first send is never throttled.
	 */
	private long sendMessageTime;
	private AlertDialog functionDialog;
	private TextView txt_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication);

		// Without an Amusement the screen closes before any view or request is set up.
		if (getIntent() == null
				|| getIntent().getSerializableExtra("amusement") == null) {

			finish();
		} else {

			amusement = (Amusement) getIntent().getSerializableExtra("amusement");

			initView();

			initData();
		}

	}

	private void initView() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_title);
	
		tv_title.setText("活动交流区");

		et_message = (EditText) findViewById(R.id.et_message);
		tv_sendmessage = (TextView) findViewById(R.id.tv_sendmessage);
		tv_sendmessage.setOnClickListener(this);

		swipe_container = (SwipeRefreshLayoutFixHorizon) findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// The old list is not cleared here. The handler clears it when the reply arrives
				// while the spinner is still showing, so the list stays filled during the reload.
				offSet = 0;
				loadFinish = true;
				footView.setVisibility(View.INVISIBLE);
				initData();
			}
		});

		lv_words = (ListView) findViewById(R.id.lv_words);

		lv_words.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		footView = AppUtils.getFootView(mContext);

		relativelayout = (RelativeLayout) footView.findViewById(R.id.relativelayout);
		relativelayout.setBackgroundResource(R.color.white);

		tv_foot = (TextView) footView.findViewById(R.id.txt_loading);

		img_loading = (ImageView) footView.findViewById(R.id.img_loading);

		lv_words.addFooterView(footView);

		wordsListAdataper = new WordsListAdataper(words, this);
		lv_words.setAdapter(wordsListAdataper);

		lv_words.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits right after the adapter rows, so its position equals getCount().
				// With 10 words, first visible 3 and 8 visible, the last position is 3+8-1=10,
				// which is the footer, so the next page loads.
				int itemsLastIndex = wordsListAdataper.getCount();
				int lastIndex = itemsLastIndex;

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && loadFinish) {

					footView.setVisibility(View.VISIBLE);

					initData();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendmessage:
			if (!TextUtils.isEmpty(et_message.getText().toString())) {

				// 间隔小于5s不能执行
				if ((System.currentTimeMillis() - sendMessageTime) / 1000L < 5) {
					Toast.makeText(mContext, "您发言太快，请不要刷屏", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				AppUtils.hideKeybord(mContext);
				sendMessage();
			} else {
				Toast.makeText(mContext, "发言不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 发表评论
	 */
	private void sendMessage() {

		Map<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("activeid", String.valueOf(amusement.getId()));
		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		reqParam.put("parentid", String.valueOf(0));
		reqParam.put("message", et_message.getText().toString());

		Map<String, String> url_params = new HashMap<String, String>();

		String url = URLUtils.getConnectUrl(url_params,
				URLUtils.UrlType.FUNCTION_SEND_WORDS);

		// The reply comes back as HTTP_SEND_WORDS; its data is treated as the refreshed first
		// page.
		HttpRequestUtils.post(myApp.mDiskCache, url,
				StringUtils.getRequestParamstData(reqParam), httpRequestHandler,
				HTTP_SEND_WORDS, true);
	}

	/**
	 * 初始化活动留言数据
	 */
	private void initData() {

		// A second trigger while a page is in flight is ignored.
		if (loadFinish) {
			loadFinish = false;

			Map<String, String> reqParam = new HashMap<String, String>();
			// Unlike the POST calls, these values are passed to getConnectUrl to build the GET URL
			// rather than a body.
			reqParam.put("{activeid}", String.valueOf(amusement.getId()));
			reqParam.put("{offset}", String.valueOf(offSet));
			reqParam.put("{pagesize}", String.valueOf(pageSize));

			final String url = URLUtils.getConnectUrl(reqParam,
					URLUtils.UrlType.FUNCTION_LOAD_WORDS);

			// getDiskCache receives the handler and the HTTP_LOAD_WORDS tag, plus a callback whose
			// GET posts its reply to the same handler under the same tag.
			myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),
					httpRequestHandler, HTTP_LOAD_WORDS, new MyApplication.GetDiskCacheCallBack() {

						@Override
						public void httpRequest() {
							HttpRequestUtils.get(myApp.mDiskCache, url, null,
									httpRequestHandler, HTTP_LOAD_WORDS, false);
						}
					});
		}
	}

	Handler httpRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Any reply during pull-to-refresh stops the spinner, restores the footer's loading
			// look and empties the list, so the incoming page replaces the old one.
			if (swipe_container.isRefreshing()) {
				swipe_container.setRefreshing(false);
				ResetFootView();
				words.clear();
				wordsListAdataper.notifyDataSetChanged();
			}

			switch (msg.what) {
			case HTTP_LOAD_WORDS:

				String data = FastjsonUtils.getJsonString(msg.obj.toString(),
						"data");
				String state = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");

				// Only errcode 40000 passes the page on to handleData; any other code shows the
				// load-failure toast.
				if (state.equals("40000")) {

					// 处理数据
					handleData(data);

				} else {

					Toast.makeText(mContext, "数据加载失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case HTTP_SEND_WORDS:

				String sendCode = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");

				String sendGetback = FastjsonUtils.getJsonString(msg.obj.toString(),
						"data");

				if (sendCode.equals("40000")) {

					// 发送成功
					sendMessageTime = System.currentTimeMillis();

					et_message.setText("");// 清空编辑内容

					// 重新刷新 留言列表,从第一条开始，每次10条增量加载

					words.clear();
					wordsListAdataper.notifyDataSetChanged();
					offSet = 0;
					loadFinish = true;
					footView.setVisibility(View.INVISIBLE);

					// 处理数据
					handleData(sendGetback);

					lv_words.setSelection(0);

				}

				break;
			case HTTP_DELETE_WORDS:

				String delete = FastjsonUtils.getJsonString(msg.obj.toString(),
						"errcode");
				String deleteGetback = FastjsonUtils.getJsonString(
						msg.obj.toString(), "data");

				// A successful delete rebuilds the list from the reply's data, the same way a send
				// does.
				if (delete.equals("40000")) {

					// 重新刷新 留言列表,从第一条开始，每次10条增量加载

					words.clear();
					wordsListAdataper.notifyDataSetChanged();
					offSet = 0;
					loadFinish = true;
					footView.setVisibility(View.INVISIBLE);

					// 处理数据
					handleData(deleteGetback);

					lv_words.setSelection(0);

					
				} else {

					Toast.makeText(mContext, "留言删除失败", Toast.LENGTH_SHORT)
							.show();

				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Undoes the end-of-list footer: gray background, loading text and a restarted animation.
	 */
	private void ResetFootView() {

		relativelayout.setBackgroundResource(R.color.gray);
		tv_foot.setText("努力加载中...");
		img_loading.startAnimation(AppUtils.getFootImaAnimation(mContext));
	}

	/**
	 * 处理从服务器获取的留言数据数据
	 */
	private void handleData(String data) {

		// A non-empty page is appended and offSet advances by pageSize. A page shorter than 10
		// marks the end: 7 items moves offSet 0 to 10 and shows the all-shown footer. Empty or
		// missing data shows the same end footer without reopening the gate.
		if (!TextUtils.isEmpty(data)) {
			List<Word> datas = FastjsonUtils.getBeanList(data, Word.class);

			if (datas != null && datas.size() > 0) {

				words.addAll(datas);
				wordsListAdataper.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
				loadFinish = true;
				offSet = offSet + pageSize;

				// The literal 10 matches pageSize, the requested page length.
				if (datas.size() < 10) {

					footView.setVisibility(View.VISIBLE);
					tv_foot.setText("已显示全部留言");

					img_loading.clearAnimation();
					img_loading.setVisibility(View.GONE);
				}

			} else {
				// 没有数据

				footView.setVisibility(View.VISIBLE);
				tv_foot.setText("已显示全部留言！");
				img_loading.clearAnimation();
				img_loading.setVisibility(View.GONE);
			}

		} else {
			// 没有数据

			footView.setVisibility(View.VISIBLE);
			tv_foot.setText("已显示全部留言！");
			img_loading.clearAnimation();
			img_loading.setVisibility(View.GONE);
		}

	}

	/**
	 * Adapter long-press callback that copies a message's text to the clipboard.
	 */
	@Override
	public void copyText(String text) {

		AppUtils.copyToboard(mContext, text);
	}

	@Override
	public void deleteText(int id) {
		// 删除留言

		Map<String, String> reqParam = new HashMap<String, String>();

		// 判断是主办方还是留言发表者删除数据

		if (amusement.getUserid() == MyApplication.loginUser.getUserId()) {

			reqParam.put("activeid", String.valueOf(amusement.getId()));
		} else {
			reqParam.put("activeid", String.valueOf(0));// 活动传0
		}

		reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
		// A single message id goes in the "ids" field, and the reply comes back as
		// HTTP_DELETE_WORDS.
		reqParam.put("ids", String.valueOf(id));

		Map<String, String> url_params = new HashMap<String, String>();

		String url = URLUtils.getConnectUrl(url_params,
				URLUtils.UrlType.FUNCTION_DELETE_WORDS);

		HttpRequestUtils.post(myApp.mDiskCache, url,
				StringUtils.getRequestParamstData(reqParam), httpRequestHandler,
				HTTP_DELETE_WORDS, true);
	}
}

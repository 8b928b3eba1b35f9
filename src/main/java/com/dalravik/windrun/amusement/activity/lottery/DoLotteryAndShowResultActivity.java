/*
 * Shows one prize passed in the intent under "prize", and either lets the user set how many
 * winners to draw or loads and lists the winners already drawn. onCreate reads the prize, initView
 * binds the views and an adapter over lotteryUsers, and setData fills the text and starts
 * loadLotteryResult when selectcount is above zero. Tapping tv_chose runs checkNum, which writes
 * the entered count into the prize, and then httpChooseLuckUser posts the draw. Both requests
 * report to httpRequestHandler, which tells them apart by msg.what; a successful draw calls
 * setData again, which now sees the count and loads the winner list.
 */
package com.dalravik.windrun.amusement.activity.lottery;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.LotteryUser;
import com.dalravik.windrun.bean.Prize;
import com.dalravik.windrun.bean.User;
import com.dalravik.windrun.utils.AppUtils;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;
import com.dalravik.windrun.view.listview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 详情中，选择中奖者
 * </p>
 */

public class DoLotteryAndShowResultActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    private ImageView img_back;
    private TextView tv_count;
    private EditText et_count;
    private TextView tv_level;
    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_chose;
    private Prize prize;
    private TextView show_alluser;
    private LinearLayout lly_list;
    private HorizontalListView horizontalListView;
    /**
     * Shared by both requests: each request replaces it with a new dialog, and the handler
     * dismisses whichever one is current.
     */
    private Dialog SubmitDialog;
    /**
     * msg.what code that marks the draw response in httpRequestHandler.
     */
    private final  int HTTP_CHOSE_PRIZE_LUCKER =1;
    private List<User> dfgdf=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_lottery);
        // When there is no prize, nothing is bound and the activity closes, so setData and
        // initView never run with a null prize.
        if (getIntent()!=null&& getIntent().getSerializableExtra("prize")!=null){
            prize= (Prize) getIntent().getSerializableExtra("prize");
            initView();
            setData();
        }else{
            finish();
        }

    }

    private void setData() {
        // Levels other than 1 to 3 leave the title and level text as the layout sets them.
        switch (prize.getLevel()) {
            case 1:
                tv_title.setText("一等奖");
                tv_level.setText("一等奖");
                break;
            case 2:
                tv_title.setText("二等奖");
                tv_level.setText("二等奖");
                break;
            case 3:
                tv_title.setText("三等奖");
                tv_level.setText("三等奖");
                break;
        }
        tv_name.setText(prize.getPrizename());
        tv_content.setText(prize.getMessage());
        // Result mode: the count input and choose button are hidden, so a drawn prize cannot be
        // drawn again from this screen.
        if (prize.getSelectcount()>0){//已抽奖
            tv_count.setText("("+prize.getSelectcount()+"份)");
            et_count.setVisibility(View.GONE);
            tv_chose.setVisibility(View.GONE);
            loadLotteryResult();
        }
    }
    private void initView() {
        tv_title= (TextView) findViewById(R.id.tv_title);
        img_back= (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_count= (TextView) findViewById(R.id.tv_count);
        et_count= (EditText) findViewById(R.id.et_count);
        tv_level= (TextView) findViewById(R.id.tv_level);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_content= (TextView) findViewById(R.id.tv_content);
        tv_chose= (TextView) findViewById(R.id.tv_chose);
        tv_chose.setOnClickListener(this);
        show_alluser= (TextView) findViewById(R.id.show_alluser);
        show_alluser.setOnClickListener(this);
        lly_list= (LinearLayout) findViewById(R.id.lly_list);
        horizontalListView= (HorizontalListView) findViewById(R.id.list_user);
        // The adapter holds this same lotteryUsers instance, which the handler later clears and
        // refills in place. The field initializer has already run at construction, so the list is
        // non-null here.
        lotteryHorizonLuckUserListAdataper=new LotteryHorizonLuckUserListAdataper(lotteryUsers);
        horizontalListView.setAdapter(lotteryHorizonLuckUserListAdataper);
        lotteryHorizonLuckUserListAdataper.notifyDataSetChanged();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_chose://选择中奖人
                if (checkNum()){
                    httpChooseLuckUser();
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    //验证中奖人
    private boolean checkNum() {
        boolean inRight=false;
        if (TextUtils.isEmpty(et_count.getText().toString())){
            Toast.makeText(mContext,"请根据奖品数量设置中奖人数",Toast.LENGTH_SHORT).show();
        }else{
            // parseInt throws NumberFormatException on text that is not an int, such as a value
            // above 2147483647.
            int count_num= Integer.parseInt(et_count.getText().toString());
            if (count_num>0){
                // The count is stored on the prize before the request, because httpChooseLuckUser
                // reads selectnum from it and a later setData reads it to switch into result mode.
                prize.setSelectcount(count_num);
                inRight=true;
            }else{
                Toast.makeText(mContext,"中奖人数不能为0",Toast.LENGTH_SHORT).show();
            }
        }

        return inRight;
    }

    private void httpChooseLuckUser() {
        SubmitDialog = LoadingDialogUtills.createUploadGifDialog(mContext,"抽奖结果生成中...");
        SubmitDialog.show();
        Map<String, String> reqParam = new HashMap<String,String>();
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("activeid", String.valueOf(prize.getActiveid()));
        reqParam.put("level", String.valueOf(prize.getLevel()));
        reqParam.put("selectnum", String.valueOf(prize.getSelectcount()));
        String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_LOTTERY_PRIZE_GETLUCKER);
        RequestParams params = StringUtils.getRequestParamstData(reqParam);
        // Unlike loadLotteryResult, which passes myApp.mDiskCache, this request passes null as the
        // first argument.
        HttpRequestUtils.post(null, url, params, httpRequestHandler, HTTP_CHOSE_PRIZE_LUCKER,true);

    }
    private List<LotteryUser> lotteryUsers=new ArrayList<>();
    private LotteryHorizonLuckUserListAdataper lotteryHorizonLuckUserListAdataper;
    Handler httpRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first on every message, so a response with an unexpected
            // errcode or msg.what still clears the loading dialog.
            if (SubmitDialog != null && SubmitDialog.isShowing()) {
                SubmitDialog.dismiss();
            }
            // msg.obj is read through toString, so every message sent to this handler must carry a
            // non-null body.
            String state = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
            switch (msg.what) {
               // List responses do nothing here and fall through to the shared data parsing below.
               case HTTP_LIST_LUCKUSERDATA:
                    break;
                case HTTP_CHOSE_PRIZE_LUCKER:
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("40000")) {
                            // Example: the user enters 3, so selectcount is 3. On success the
                            // caller gets the ChosePrize result code, and setData shows "(3份)",
                            // hides the input and calls loadLotteryResult, which opens a new
                            // dialog.
                            setResult(UrlConstants.ChosePrize);
                            setData();

                        } else if (state.equals("42245")) {

                        }
                    }
                    break;
                default:
                    // Any other what code stops here without touching the list.
                    return;
            }

            String user_data_string= FastjsonUtils.getJsonString(msg.obj.toString(), "data");
            if (TextUtils.isEmpty(user_data_string))
                return;
            // Both message codes can reach this point. The list is replaced only when errcode is
            // 40000 and data parses to at least one user, so an empty result keeps the old rows
            // and leaves lly_list as it was.
            if ("40000".equals(state)) {
                List<LotteryUser> datas= FastjsonUtils.getBeanList(user_data_string, LotteryUser.class);
                if (datas!=null&&datas.size()>0){
                    lotteryUsers.clear();
                    lotteryUsers.addAll(datas);
                    lotteryHorizonLuckUserListAdataper.notifyDataSetChanged();
                    lly_list.setVisibility(View.VISIBLE);

                }

            }
        }
    };
    private final int HTTP_LIST_LUCKUSERDATA=2;
    private void loadLotteryResult() {
        SubmitDialog = LoadingDialogUtills.createUploadGifDialog(mContext,"抽奖结果加载中...");
        SubmitDialog.show();
         final Map<String, String> reqParam = new HashMap<String,String>();
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("activeid", String.valueOf(prize.getActiveid()));
        reqParam.put("level", String.valueOf(prize.getLevel()));
        final String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_LOTERY_USER_LIST);
        // The callback posts the list request with the same handler and what code, so its response
        // takes the HTTP_LIST_LUCKUSERDATA path above.
        myApp.getDiskCache(url, AppUtils.getCacheTime(mContext),httpRequestHandler,HTTP_LIST_LUCKUSERDATA,

                new MyApplication.GetDiskCacheCallBack() {
                    @Override
                    public void httpRequest() {
                        HttpRequestUtils.post(myApp.mDiskCache, url,
                                StringUtils.getRequestParamstData(reqParam),
                                httpRequestHandler, HTTP_LIST_LUCKUSERDATA,true);
                    }
                });
    }

}

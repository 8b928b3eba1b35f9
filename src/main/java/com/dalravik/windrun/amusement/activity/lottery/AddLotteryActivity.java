/*
 * Lets the user create, edit or clear the lottery attached to the Amusement passed in the intent
 * under "amusement", and finishes at once if that extra is missing. When the amusement already has
 * a lottery, it fetches the stored one, fills the form through setData and marks every loaded
 * prize as saved. Prizes are edited in AddLotteryItemActivity, which receives the current list as
 * JSON and returns the whole replacement list. Once any prize has been drawn (selectcount above
 * zero), editing is locked and taps open DoLotteryAndShowResultActivity instead. All three network
 * calls report to httpRequestHandler, which dismisses the shared loadingDialog and, on errcode
 * "40000" after a submit or delete, sets result AddLottery and closes.
 */
package com.dalravik.windrun.amusement.activity.lottery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Amusement;
import com.dalravik.windrun.bean.Lottery;
import com.dalravik.windrun.bean.Prize;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.HttpRequestUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.url.URLUtils;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加抽奖活动
 */
public class AddLotteryActivity extends BaseActivity implements View.OnClickListener, PrizeAdapter.OnHandelPrize {

    private ImageView img_back;
    private TextView tv_title;
    private TextView txt_more;

    private Dialog loadingDialog;
    /**
     * These message codes are passed to HttpRequestUtils as the `what` value and switched on in
     * httpRequestHandler, so they must stay distinct.
     */
    private final int HTTP_SUBMIT_LOTTERY = 1;
    private final int HTTP_LOAD_LOTTERY = 2;
    private final int HTTP_DEL_LOTTERY = 3;


    private Amusement amusement;
    /**
     * Starts empty for a new lottery and is replaced by the parsed server object after a load;
     * checkData sets activeid again before a submit, so the id survives that replacement.
     */
    private Lottery lottery = new Lottery();
    private EditText et_title, et_content;

    private ListView list_prizes;
    private  PrizeAdapter prizeAdapter;
    /**
     * The same list instance is held by prizeAdapter, so every update uses clear and addAll on it;
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private List<Prize> prizes = new ArrayList<Prize>();
    private TextView tv_addprize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlottery);
        if (getIntent() != null && getIntent().getSerializableExtra("amusement") != null) {
            // Views are bound before the load starts because the load response calls setData,
            // which writes into these views.
            initView();
            amusement = (Amusement) getIntent().getSerializableExtra("amusement");
            lottery.setActiveid(amusement.getId());
            //如果已经设置过抽奖
            if (amusement.getIslottery() != 0) {
                loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "数据加载中...");
                loadingDialog.show();
                initData();
            }
        } else {
            finish();
        }

    }

    public void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发布抽奖活动");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_more = (TextView) findViewById(R.id.txt_more);
        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(this);
        txt_more.setText("提交");

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_addprize = (TextView) findViewById(R.id.tv_addprize);
        tv_addprize.setOnClickListener(this);
        list_prizes = (ListView) findViewById(R.id.list_prizes);
        prizeAdapter = new PrizeAdapter(prizes,this);
        list_prizes.setAdapter(prizeAdapter);
    }

    public void initData() {
        Map<String, String> reqParam = new HashMap<String, String>();
        // The id goes into the map handed to getConnectUrl, while submit and delete send their
        // values in the POST body instead.
        reqParam.put("{activeid}", String.valueOf(amusement.getId()));
        String url = URLUtils.getConnectUrl(reqParam, URLUtils.UrlType.FUNCION_LOAD_LOTTERY);
        HttpRequestUtils.get(null, url, null, httpRequestHandler, HTTP_LOAD_LOTTERY, false);
    }

    /**
     * Checks title, then rules, then at least one prize, showing a toast for the first failure.
     * The form is copied into lottery only when all three pass, with the prizes serialized to a
     * JSON string for prizelist.
     */
    public boolean checkData() {
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            Toast.makeText(mContext, "请填写抽奖标题", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(et_content.getText().toString())) {
            Toast.makeText(mContext, "请填写抽奖规则", Toast.LENGTH_SHORT).show();
            return false;
        } else if (prizes.size() == 0) {
            Toast.makeText(mContext,"请至少添加一项奖品",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            lottery.setTitle(et_title.getText().toString());
            lottery.setContent(et_content.getText().toString());
            lottery.setPrizelist(FastjsonUtils.toJSONString(prizes));
            lottery.setActiveid(amusement.getId());
            return true;
        }
    }

    /**
     * Expects checkData to have filled lottery first, as the submit click does. The login key
     * comes from MyApplication.loginUser.
     */
    public void SubmitData() {

        Map<String, String> reqParam = new HashMap<String, String>();
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("activeid", String.valueOf(lottery.getActiveid()));
        reqParam.put("title", lottery.getTitle());
        reqParam.put("content", lottery.getContent());
        reqParam.put("prizelist", lottery.getPrizelist());
        String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_SUBMIT_LOTTERY);
        HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(reqParam), httpRequestHandler, HTTP_SUBMIT_LOTTERY, true);
    }

    /**
     * Removes the whole lottery for this activeid on the server. It is reached only when the user
     * confirms deleting the last remaining prize.
     */
    public void DelData() {
        Map<String, String> reqParam = new HashMap<String, String>();
        reqParam.put("loginkey", MyApplication.loginUser.getLoginkey());
        reqParam.put("activeid", String.valueOf(lottery.getActiveid()));
        String url = URLUtils.getConnectUrl(new HashMap<String, String>(), URLUtils.UrlType.FUNCION_DEL_LOTTERY);
        HttpRequestUtils.post(null, url, StringUtils.getRequestParamstData(reqParam), httpRequestHandler, HTTP_DEL_LOTTERY, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addprize:
                // Three is the cap because the item screen offers only three levels; setAddBt
                // hides the add button at the same count.
                if (prizes.size() < 3) {
                    Intent intent = new Intent(mContext, AddLotteryItemActivity.class);
                    intent.putExtra("listString", FastjsonUtils.toJSONString(prizes));
                    // A non-zero id tells AddLotteryItemActivity to add a new prize, whereas
                    // OnUpdate sends "pozition" to edit an existing one.
                    intent.putExtra("id", amusement.getId());
                    // The item screen returns result code AddPrize for both add and edit, and
                    // onActivityResult checks resultCode rather than requestCode, so both flows
                    // land in the same branch.
                    startActivityForResult(intent, UrlConstants.AddPrize);
                } else {
                    Toast.makeText(mContext, "每个活动最多设置三项奖品", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_more:
                if (checkData()) {
                    loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "数据提交中...");
                    loadingDialog.show();
                    SubmitData();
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
     * Fills the form from the loaded lottery. A selectcount above zero means at least one prize
     * has been drawn, which hides the add button and puts the adapter into its drawn state.
     */
    public void setData() {
        et_title.setText(lottery.getTitle());
        et_content.setText(lottery.getContent());
        if(lottery.getSelectcount() > 0) {
            tv_addprize.setVisibility(View.GONE);
        }else {
            tv_addprize.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(lottery.getPrizelist())) {
            List<Prize> list = FastjsonUtils.getBeanList(lottery.getPrizelist(), Prize.class);
            if (list != null && list.size() > 0) {
                // This appends rather than replaces, so any reload must clear prizes first, as the
                // ChosePrize branch of onActivityResult does.
                prizes.addAll(list);
                for(int i = 0;i<prizes.size();i++){
                    prizes.get(i).setIsSaved(true);
                }
                if(lottery.getSelectcount()>0){
                    prizeAdapter.setHasLottrtied(true);
                }
                prizeAdapter.notifyDataSetChanged();
                setAddBt();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: an edit started with request code UpdataPrize still comes back with AddPrize
        // and the full edited list, so it is handled here too.
        if (resultCode == UrlConstants.AddPrize&&data!=null) {
            String newprizeString = data.getStringExtra("listString");
            if (newprizeString != null) {
                List<Prize> list = FastjsonUtils.getBeanList(newprizeString, Prize.class);
                // An empty or unparsable list leaves the current prizes untouched.
                if (list != null && list.size() > 0) {
                    prizes.clear();
                    prizes.addAll(list);
                    prizeAdapter.notifyDataSetChanged();
                    setAddBt();
                }
            }
        }else if(resultCode ==UrlConstants.ChosePrize&&requestCode == UrlConstants.ChosePrize){
            prizes.clear();
            initData();
        }
    }

    @Override
    public void OnDelte(final int pozition) {
        // Once any prize is drawn, prize deletion is refused.
        if(lottery.getSelectcount()>0){
            Toast.makeText(mContext,"已有部分奖项开奖，无法删除或修改奖项",Toast.LENGTH_SHORT).show();
        }else{
            // With several prizes, removal is only local and reaches the server on the next
            // submit. Removing the last one instead deletes the whole lottery on the server, since
            // a lottery needs at least one prize.
            if (prizes.size()>1){
                LoadingDialogUtills.showConfirmDialog(mContext, "确定删除该奖项吗？", new LoadingDialogUtills.ShowDialogCallBack() {
                    @Override
                    public void onClickOk() {
                        prizes.remove(pozition);
                        prizeAdapter.notifyDataSetChanged();
                        setAddBt();
                    }
                });
            }else{
                LoadingDialogUtills.showConfirmDialog(mContext, "抽奖设置至少包含一个奖项，删除该奖项将清空该活动的抽奖数据，确定要删除吗？", new LoadingDialogUtills.ShowDialogCallBack() {
                    @Override
                    public void onClickOk() {
                        DelData();
                    }
                });
            }
        }
    }

    @Override
    public void OnUpdate(int pozition) {
        // Before any draw, a tap edits the prize; after a draw it opens the draw and result screen
        // for that prize.
        if(lottery.getSelectcount() == 0) {
            Intent intent = new Intent(mContext, AddLotteryItemActivity.class);
            intent.putExtra("listString", FastjsonUtils.toJSONString(prizes));
            intent.putExtra("pozition", pozition);
            startActivityForResult(intent, UrlConstants.UpdataPrize);
        }else {
            OnChose(pozition);
        }
    }

    @Override
    public void OnChose(int pozition) {
        Intent intent = new Intent(mContext, DoLotteryAndShowResultActivity.class);
        intent.putExtra("prize", prizes.get(pozition));
        startActivityForResult(intent, UrlConstants.ChosePrize);
    }

    /**
     * Syncs the controls with the lottery state. A drawn lottery hides add and submit and disables
     * both text fields; otherwise the add button is hidden only at three prizes.
     */
    private void setAddBt(){
        if(lottery.getSelectcount() > 0) {
            tv_addprize.setVisibility(View.GONE);
            txt_more.setVisibility(View.GONE);
            et_content.setEnabled(false);
            et_title.setEnabled(false);
        }else {
            if(prizes.size() == 3){
                tv_addprize.setVisibility(View.GONE);
            }else {
                tv_addprize.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Receives the responses of all three requests, keyed by msg.what, and reads msg.obj as a JSON
     * body.
     */
    Handler httpRequestHandler = new Handler() {
        public void handleMessage(Message msg) {

            // The dialog is dismissed before the code is checked, so it also closes when a request
            // fails.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case HTTP_SUBMIT_LOTTERY:
                    String errcode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");

                    // "40000" is treated as success in every branch; any other code does nothing
                    // and leaves the user on this screen.
                    if (errcode.equals("40000")) {
                        Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                        setResult(UrlConstants.AddLottery);
                        finish();
                    }

                    break;
                case HTTP_LOAD_LOTTERY:
                    String loadCode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    String data = FastjsonUtils.getJsonString(msg.obj.toString(), "data");
                    // The form is filled only when the load succeeds and returns non-empty data;
                    // otherwise it stays blank.
                    if (loadCode.equals("40000") && !TextUtils.isEmpty(data)) {
                        lottery = FastjsonUtils.getBeanObject(data, Lottery.class);
                        setData();
                    }
                    break;
                case HTTP_DEL_LOTTERY:

                    String delCode = FastjsonUtils.getJsonString(msg.obj.toString(), "errcode");
                    if(delCode.equals("40000")){
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        // Uses the same result code as a submit so the caller reacts the same way
                        // to either change.
                        setResult(UrlConstants.AddLottery);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

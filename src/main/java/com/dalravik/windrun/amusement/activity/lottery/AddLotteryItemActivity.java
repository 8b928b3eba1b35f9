/*
 * Edits one prize for AddLotteryActivity, receiving the current prize list as JSON under
 * "listString" and finishing when that is missing or empty. A non-zero "id" means a new prize is
 * added for that activity id, offering only the levels not yet used; otherwise "pozition" picks an
 * existing prize, whose level is then fixed. On submit, checkData copies name and description into
 * prize, which is appended or swapped in at its position, and the whole list goes back as JSON
 * with result code AddPrize.
 */
package com.dalravik.windrun.amusement.activity.lottery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.Prize;
import com.dalravik.windrun.component.myinterface.OnAddPrizeListClickInterface;
import com.dalravik.windrun.utils.FastjsonUtils;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.url.UrlConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加奖品类型与详细信息
 */
public class AddLotteryItemActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_back;
    private TextView tv_title;
    private TextView txt_more;
    private TextView tv_submit;

    private AlertDialog noticeDialog = null;
    private Prize prize;
    private List<Prize> prizes = new ArrayList<Prize>();

    /**
     * Labels of the levels still free; it is built only in add mode.
     */
    private String [] leveles ;
    private List<String> levelnames = new ArrayList<String>();
    private EditText et_name,et_content;
    private TextView tv_level;
    private LinearLayout lly_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlottery_item);

        // An empty parent list still passes this check because it arrives as the JSON text "[]".
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("listString"))){
            String newprizeString = getIntent().getStringExtra("listString");
            prizes = FastjsonUtils.getBeanList(newprizeString, Prize.class);
            initView();
            // Add mode takes precedence: the default of 0 means a missing or zero id falls through
            // to edit mode.
            if(getIntent().getIntExtra("id", 0)!=0){
                prize = new Prize();
                prize.setActiveid(getIntent().getIntExtra("id", 0));
                initLevelNames();
            }else if(getIntent().getIntExtra("pozition", -1)!=-1){
                // Positions match the parent's list because the parent sends its prizes in adapter
                // order.
                prize = prizes.get(getIntent().getIntExtra("pozition",-1));
                setPrizeAndView();
            }
           }else{
            finish();
        }

    }

    public void setPrizeAndView(){
        // Must run after initView, because registering the click listener there makes the layout
        // clickable again; this locks the level of an edited prize.
        lly_type.setClickable(false);
        findViewById(R.id.tv_showlevel).setVisibility(View.INVISIBLE);
        // Only levels 1 to 3 get a label; any other value leaves tv_level empty, which checkData
        // then rejects.
        switch (prize.getLevel()){
            case 1:
                tv_level.setText("一等奖");
                break;
            case 2:
                tv_level.setText("二等奖");
                break;
            case 3:
                tv_level.setText("三等奖");
                break;
            default:
                break;
        }
        et_name.setText(prize.getPrizename());
        et_content.setText(prize.getMessage());
    }

    /**
     * Starts from all three labels and drops those already in use. Example: existing levels 1 and
     * 3 leave leveles as just "二等奖".
     */
    public void initLevelNames(){
        levelnames.add("一等奖");
        levelnames.add("二等奖");
        levelnames.add("三等奖");
        for(int i = 0;i<prizes.size();i++){
            switch (prizes.get(i).getLevel()){
                case 1:
                    levelnames.remove("一等奖");
                    break;
                case 2:
                    levelnames.remove("二等奖");
                    break;
                case 3:
                    levelnames.remove("三等奖");
                    break;
                default:
                    break;
            }
        }
        leveles = new String[levelnames.size()];
        leveles = levelnames.toArray(leveles);
    }

    public void initView(){

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加奖品");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_more = (TextView) findViewById(R.id.txt_more);
        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(this);
        txt_more.setText("添加");

        lly_type = (LinearLayout) findViewById(R.id.lly_type);
        lly_type.setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        tv_level = (TextView) findViewById(R.id.tv_level);
        et_name = (EditText) findViewById(R.id.et_name);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_type:
                showTypeDialog2();
                break;
            case R.id.txt_more:
            case R.id.tv_submit:
                if(checkData()){
                    // Uses the same id test as onCreate to choose between appending and replacing.
                    if(getIntent().getIntExtra("id", 0)!=0){
                        prizes.add(prize);
                    }else{
                        // The int argument selects remove(int), so removing and re-inserting at
                        // the same index keeps every other prize in place.
                        prizes.remove(getIntent().getIntExtra("pozition",-1));
                        prizes.add(getIntent().getIntExtra("pozition",-1),prize);
                    }
                    String dataString =  FastjsonUtils.toJSONString(prizes);
                    Intent intent = new Intent();
                    intent.putExtra("listString",dataString);
                    // Both add and edit return AddPrize, which the parent matches on resultCode.
                    setResult(UrlConstants.AddPrize,intent);
                    finish();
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
     * 按奖项等级升序冒泡排序
     */
    private void orderPrizesByLevel() {
        List<Prize> prices = new ArrayList<Prize>();
        Prize price = new Prize();
        int i, j;
        // Sorts the prizes field in place: each outer pass moves the largest remaining level to
        // index j, and equal levels are never swapped, so their order is kept. Example: levels 3,
        // 1, 2 become 1, 2, 3.
        for (j = prizes.size() - 1; j > 0; j--) {
            for (i = 0; i < j; i++) {
                if (prizes.get(i).getLevel() > prizes.get(i + 1).getLevel()) {
                    price = prizes.get(i);
                    prizes.set(i, prizes.get(i + 1));
                    prizes.set(i + 1, price);
                }
            }
        }
    }

    /**
     * The level test relies on tv_level text, which is set only through the picker or
     * setPrizeAndView.
     */
    private boolean checkData(){
        if(TextUtils.isEmpty(tv_level.getText().toString())){
            Toast.makeText(mContext,"请选择奖品等级",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(et_name.getText().toString())){
            Toast.makeText(mContext,"请填写奖品名称",Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(et_content.getText().toString())){
            Toast.makeText(mContext,"请填写奖品介绍",Toast.LENGTH_SHORT).show();
        }else{
            prize.setPrizename(et_name.getText().toString());
            prize.setMessage(et_content.getText().toString());
            return true;
        }
        return false;
    }

    private void showTypeDialog2(){

        // Maps the picked label back to a number; any label other than the first two becomes level
        // 3.
        LoadingDialogUtills.showPrizListDialog(mContext, leveles, prize.getLevel(),new OnAddPrizeListClickInterface(){
            @Override
            public void onItemClick(String text) {
                tv_level.setText(text);
                if(text.equals("一等奖")) {
                    prize.setLevel(1);
                } else if(text.equals("二等奖")) {
                    prize.setLevel(2);
                } else {
                    prize.setLevel(3);
                }
            }
        });
    }


    private void showTypeDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择奖项级别");
        builder.setCancelable(true);

        // The -1 means no item starts checked; a tap sets the level the same way as
        // showTypeDialog2 and closes the dialog.
        builder.setSingleChoiceItems(leveles, -1,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_level.setText(leveles[which]);
                if(leveles[which].equals("一等奖")) {
                    prize.setLevel(1);
                } else if(leveles[which].equals("二等奖")) {
                    prize.setLevel(2);
                } else {
                    prize.setLevel(3);
                }
                noticeDialog.dismiss();
            }
        });

        noticeDialog = builder.create();
        noticeDialog.show();
    }

}

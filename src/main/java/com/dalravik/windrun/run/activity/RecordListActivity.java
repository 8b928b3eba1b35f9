/*
 * Lists the stored run records, opens one in ShowRecordActivity on tap, and deletes one after
 * confirmation on a long press. File names and their RunResultData are read on a worker thread.
 * The worker posts the list additions to MHandler and then sends it a message, so the main thread
 * fills both lists before the adapter refreshes or the empty hint appears. fileNmaes and datas are
 * parallel lists indexed by list position, and each add or delete changes both.
 */
package com.dalravik.windrun.run.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.bean.RunResultData;
import com.dalravik.windrun.run.activity.record.ShowRecordActivity;
import com.dalravik.windrun.run.adapter.RecordAdapter;
import com.dalravik.windrun.utils.CaculateDataUtils;
import com.dalravik.windrun.utils.FileHelper;
import com.dalravik.windrun.utils.LoadingDialogUtills;
import com.dalravik.windrun.utils.StringUtils;
import com.dalravik.windrun.utils.logcat.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv_record;
    /**
     * Record file names, aligned by index with datas. Both lists are given to RecordAdapter and
     * are changed only on the main thread.
     */
    private List<String> fileNmaes = new ArrayList<>();
    private ImageView img_back;
    private TextView tv_title;
    private RecordAdapter recordAdapter;
    private TextView tv_show_nodata;
    private MHandler mHandler;
    private Dialog loadingDialog;
    List<RunResultData> datas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Created on the main thread, so its messages and posted runnables run there.
        mHandler = new MHandler();
        // Stays up until MHandler handles the load result, whether or not any records were found.
        loadingDialog = LoadingDialogUtills.createUploadDialog(mContext, "运动记录初始化...");
        loadingDialog.show();
        initView();
        loadDataList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();

    }

    public void loadDataList() {
    }

    private void initData() {
        List<String> strings = new ArrayList<>();
        strings = FileHelper.GetAllRecordFileName();
        List<RunResultData> rds = new ArrayList<>();
        rds = CaculateDataUtils.getgetResultDataList(strings);
        Message ms = new Message();
        if (strings.size() > 0) {
            final List<String> names = strings;
            final List<RunResultData> results = rds;
            // The runnable is queued ahead of message 1 on the same handler, so the lists are
            // already filled when handleMessage calls notifyDataSetChanged.
            mHandler.post(new Runnable() {// 列表的数据只在主线程改
                @Override
                public void run() {
                    fileNmaes.addAll(names);
                    datas.addAll(results);
                }
            });
            ms.what = 1;
            mHandler.sendMessage(ms);
        } else {
            // With no file names nothing is posted, and message 0 makes the handler show the empty
            // hint.
            ms.what = 0;
            mHandler.sendMessage(ms);
        }
    }

    private void initView() {
        tv_show_nodata = (TextView) findViewById(R.id.tv_show_nodata);
        lv_record = (ListView) findViewById(R.id.lv_record);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("运动记录");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        recordAdapter = new RecordAdapter(fileNmaes, datas);
        lv_record.setAdapter(recordAdapter);
        lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name;
                // Strips the last extension, so run1.txt becomes run1; a name without a dot is
                // used unchanged.
                if (fileNmaes.get(position).contains(".")) {
                    name = fileNmaes.get(position).substring(0, fileNmaes.get(position).lastIndexOf("."));
                } else {
                    name = fileNmaes.get(position);
                }
                Intent showResultIntent = new Intent(mContext, ShowRecordActivity.class);
                // The list's own RunResultData object gets its display fields set in place before
                // it is converted for ShowRecordActivity.
                RunResultData data = datas.get(position);
                data.setFileName(name);
                // Distance is divided by 1000 and formatted with two decimals.
                data.setFileJourney(new DecimalFormat("0.00").format(data.getRunDistance() / 1000));
                data.setFileTimer(String.valueOf(data.getRunTimes()));
                data.setFileSpeed(StringUtils.getHMSTSpeed(data.getSpeed()));
                showResultIntent.putExtra("MYFILE", CaculateDataUtils.getunUploadDataFileByResultdata(data));
                startActivity(showResultIntent);
            }
        });
        lv_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the full file name, extension included. Returning true consumes the long
                // press, so no item click follows.
                showDelDialog(mContext, fileNmaes.get(position));
                return true;
            }
        });
    }

    /**
     * Not cancelable, so only the two buttons close it. The custom layout replaces the dialog
     * content after show().
     */
    private void showDelDialog(Context ct, final String name) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(ct).inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ct);
        builder.setTitle("提示");
        builder.setCancelable(false);
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
        noticeDialog.setContentView(layout);

        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText("是否删除本条记录?");
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                LogUtils.d(name);
                FileHelper.delFile(name);
                // The datas index is looked up while the name is still in fileNmaes, because
                // indexOf cannot find it once it is removed. Both calls act on the first match, so
                // the lists stay aligned even when a name repeats.
                datas.remove(fileNmaes.indexOf(name));
                fileNmaes.remove(name);
                recordAdapter.notifyDataSetChanged();
            }
        });
        btnCacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Message 1 refreshes the list and any other value reveals the no-data text. In both cases the
     * loading dialog is closed if it is still showing.
     */
    class MHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                recordAdapter.notifyDataSetChanged();
            } else {
                tv_show_nodata.setVisibility(View.VISIBLE);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}

/*
 * Shows one run setting, sound on or off, as the level of the sound icon's drawable, and saves
 * each toggle. initView must run first so that iv_sound exists, and loadSetting must run before
 * setting() reads the loaded value.
 */
package com.dalravik.windrun.member.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.bean.RunSetting;
import com.dalravik.windrun.utils.CaculateDataUtils;

public class RunsettingActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageView img_menu,img_back,iv_sound;
	private TextView tv_title,txt_more;
	private RunSetting setting;
	
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_setting);
		initView();
		loadSetting();
		setting();
	}
	
	private void setting(){
		// Level 1 means sound on, and any other stored value shows level 0.
		if(setting.getRunSound()==1){
			iv_sound.getDrawable().setLevel(1);
		}else{
			iv_sound.getDrawable().setLevel(0);
		}
	}
	
	private void loadSetting(){
		setting = CaculateDataUtils.getRunSetting(mContext);
	}

	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人信息");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_menu.setVisibility(View.GONE);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_more.setVisibility(View.GONE);
		img_back.setOnClickListener(this);
		
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		iv_sound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sound:
			// The drawable level is flipped first and then copied back into the setting, so the
			// icon and the saved value stay equal. Each tap writes the setting through
			// CaculateDataUtils at once.
			if(iv_sound.getDrawable().getLevel()==1){
				iv_sound.getDrawable().setLevel(0);
			}else{
				iv_sound.getDrawable().setLevel(1);
			}
			setting.setRunSound(iv_sound.getDrawable().getLevel());
			CaculateDataUtils.saveRunSetting(mContext, setting);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}
	
	
	
}

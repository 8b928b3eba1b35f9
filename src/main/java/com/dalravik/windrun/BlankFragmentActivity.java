/*
 * Hosts one fragment chosen by the name passed in the "childFragment" intent extra. onCreate reads
 * the name, getFragmentByName maps it to a fragment instance, and initFragment adds that instance
 * to the lly_blank container; a missing name or an unknown one ends the activity instead.
 */
package com.dalravik.windrun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dalravik.windrun.base.BaseFragmentActivity;
import com.dalravik.windrun.member.fragment.RegisteFragment;

public class BlankFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Fragment childFragment;
	private LinearLayout lly_blank;
	private String childName;
	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Only "RegisteFragment" is recognised; any other name calls finish() and leaves childFragment
	 * null, which initFragment detects through isFinishing().
	 */
	private void getFragmentByName() {
		if (childName.equals("RegisteFragment")) {
			childFragment = new RegisteFragment();
		}else{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		// An absent or empty extra finishes the activity before any view or fragment setup runs.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("childFragment"))) {
			childName = getIntent().getStringExtra("childFragment");
			initView();
			initFragment();
		}else{
			finish();
		}
		
	}

	/**
	 * 加载事物处理的方法
	 */
	private void initFragment() {
		getFragmentByName();
		// Stops before the transaction when getFragmentByName rejected the name, so a null
		// fragment is never added.
		if (isFinishing()) {
			return;
		}
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.add(R.id.lly_blank, childFragment);
		ft.commit();
	}

	/**
	 * 初始化页面布局
	 */
	private void initView() {
		lly_blank = (LinearLayout) findViewById(R.id.lly_blank);
	}

	@Override
	public void onClick(View v) {
	
	}
}

/*
 * Hosts two fragment pages in a ViewPager under a pair of checkable tab headers, each with an
 * underline view. choicePage is the one place that moves the pager and restyles the headers, and
 * the page-change listener calls it, so swipes and taps end in the same state. The starting page
 * comes from the intent's "tag" extra and defaults to 0. Leaving by the back icon or the hardware
 * back key reports RESULT_OK to the caller.
 */
package com.dalravik.windrun.amusement.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.fragment.MyAmusementListFragement;
import com.dalravik.windrun.amusement.fragment.MyJoinApplyListFragment;
import com.dalravik.windrun.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理
 */
public class AmusementManageActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;
	private CheckedTextView tv_bid, tv_choice;
	private View line_right, line_left;
	private ViewPager id_vp;
	private MyViewPagerAdapter pagerAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bid:
			choicePage(0);
			break;
		case R.id.tv_choice:
			choicePage(1);
			break;
		case R.id.img_back:
			// Gives the same RESULT_OK as the back-key path in onKeyDown, so the caller gets one
			// result however the screen is left.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amusement_manage);
		initView();
		initData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	private void initData() {
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动管理");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		line_right = findViewById(R.id.line_right);
		line_left = findViewById(R.id.line_left);
		tv_bid = (CheckedTextView) findViewById(R.id.tv_bid);
		tv_bid.setOnClickListener(this);
		tv_choice = (CheckedTextView) findViewById(R.id.tv_choice);
		tv_choice.setOnClickListener(this);

		id_vp = (ViewPager) findViewById(R.id.vp_spot);
		pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), getFragments());
		id_vp.setAdapter(pagerAdapter);
		id_vp.setOnPageChangeListener(new MyPageChangeListener());
		// A limit of 2 covers both pages, so neither fragment's view is torn down while the other
		// page is shown.
		id_vp.setOffscreenPageLimit(2);
		// Expected values are 0 or 1, matching the page order from getFragments.
		id_vp.setCurrentItem(getIntent().getIntExtra("tag", 0));
	}
	/**
	 * 选择界面
	 */
	private void choicePage(int num) {
		// setCurrentItem fires onPageSelected, which calls choicePage again with the same index;
		// that second setCurrentItem does not change the page, so the repeat stops there.
		id_vp.setCurrentItem(num);
		if (num == 0) {
			tv_bid.setChecked(true);
			tv_choice.setChecked(false);
			line_left.setBackgroundColor(getResources().getColor(R.color.oriag2));
			line_right.setBackgroundColor(getResources().getColor(R.color.gray));
		} else {
			tv_bid.setChecked(false);
			tv_choice.setChecked(true);
			line_left.setBackgroundColor(getResources().getColor(R.color.gray));
			line_right.setBackgroundColor(getResources().getColor(R.color.oriag2));
		}
	}
	/**
	 * 获取fragments
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// List order fixes the page indexes: MyJoinApplyListFragment is index 0 under tv_bid, and
		// MyAmusementListFragement is index 1 under tv_choice.
		fragments.add(new MyJoinApplyListFragment());
		fragments.add(new MyAmusementListFragement());
		return fragments;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听手机返回按键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the result is set here; returning super's value lets the default back handling
			// close the activity.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 页面变化事件
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				choicePage(0);
				break;
			case 1:
				choicePage(1);
				break;
			}
		}
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}
		@Override
		public Fragment getItem(int position) {
			// Pages come from the list given to the two-argument constructor, which is the one
			// initView uses.
			return mFragments.get(position);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public int getItemPosition(Object object) { // 在notifyDataSetChanged时返回对象的位置
			// Delegating keeps the default POSITION_UNCHANGED, so notifyDataSetChanged leaves
			// existing fragments in place.
			return super.getItemPosition(object);
		}
	}
}

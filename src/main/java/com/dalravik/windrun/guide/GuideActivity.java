/*
 * Runs a three-page onboarding guide in a ViewPager with one dot indicator per page. onCreate
 * calls initView, initComponent and bindListener in that order. initView fills the dot and page
 * lists. initComponent reads the last page and hands the page list to the adapter, and
 * bindListener needs the pager that initComponent found. Tapping the last page stores false for
 * isFirstStart, opens MainActivity and closes the guide. Selecting a page highlights the dot with
 * the same index.
 */
package com.dalravik.windrun.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalravik.windrun.MainActivity;
import com.dalravik.windrun.R;
import com.dalravik.windrun.base.BaseActivity;
import com.dalravik.windrun.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity
{
	private GuideViewPagerAdapter myAdapter;
	private ViewPager viewPager;
	private Button btnStart;

	/**
	 * Pages in viewId order; the adapter keeps this same list, so it must be filled before
	 * initComponent runs.
	 */
	private ArrayList<View> guideViews = new ArrayList<View>();

	// 小点id
	private int[] dotId =
	{ R.id.dot0, R.id.dot1, R.id.dot2 };
	// 小点集合
	private List<ImageView> mDots = new ArrayList<ImageView>();

	// 布局加载器
	private LayoutInflater myInflator;

	// 布局
	private int[] viewId =
	{ R.layout.guide_view1, R.layout.guide_view2, R.layout.guide_view5 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		// The inflater must exist before initView inflates the pages.
		myInflator = LayoutInflater.from(this);
		initView();
		initComponent();
		bindListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{

		for (int i = 0; i < dotId.length; i++)
		{
			mDots.add((ImageView) findViewById(dotId[i]));
		}

		for (int i = 0; i < viewId.length; i++)
		{
			// Inflated with no parent; the adapter attaches each page to the pager itself.
			guideViews.add(myInflator.inflate(viewId[i], null));
		}
	}

	protected void initComponent()
	{
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The last page (guide_view5) holds the start button.
		btnStart = (Button) guideViews.get(guideViews.size() - 1).findViewById(
				R.id.guide_btn_Start);
		myAdapter = new GuideViewPagerAdapter(guideViews);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		viewPager.setAdapter(myAdapter);
	}

	protected void bindListener()
	{
		// The whole last page is the click target, not only the button.
		guideViews.get(guideViews.size() - 1).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						AppUtils.changeBooleanPreferences(mContext,
								"com.dalravik.winrun.isfirstopen", "isFirstStart", false);
						Intent intent = new Intent(GuideActivity.this,
								MainActivity.class);
						startActivity(intent);
						// Finishing removes the guide from the back stack, so Back in MainActivity
						// does not return here.
						finish();
					}
				});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int index)
			{
				// Every dot is reset on each call, so exactly one is highlighted; for example
				// index 1 selects dot1 and sets dot0 and dot2 to normal.
				for (int i = 0; i < mDots.size(); i++)
				{
					if (i == index)
					{
						mDots.get(i).setImageDrawable(getResources().getDrawable(
								R.drawable.guide_dot_selected));
					} else
					{
						mDots.get(i).setImageDrawable(getResources().getDrawable(
								R.drawable.guide_dot_normal));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

}

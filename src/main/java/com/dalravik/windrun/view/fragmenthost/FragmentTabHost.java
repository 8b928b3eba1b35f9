/*
 * A TabHost whose tabs each show a Fragment in a given container. setup must run before addTab,
 * because the first tab added becomes current and builds its content view with the stored context.
 * Tab changes go through onTabChanged to showTab, which hides the last fragment and shows the new
 * one, or creates it the first time, in one transaction. Before the view is attached only the
 * current tab changes; onAttachedToWindow then shows it.
 */
package com.dalravik.windrun.view.fragmenthost;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 每个 Tab 对应一个 Fragment 的 TabHost。
 * 切换时隐藏/显示 Fragment（不销毁视图），每个 Fragment 只在第一次显示时创建。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabInfo mLastTab;
	private boolean mAttached;

	/**
	 * Per-tab record; fragment stays null until the tab is first shown.
	 */
	static final class TabInfo {
		String tag;
		Class<?> clss;
		Bundle args;
		Fragment fragment;
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param containerId 放 Fragment 的布局 id
	 */
	public void setup(FragmentActivity activity, FragmentManager manager, int containerId) {
		setup();
		mContext = activity;
		mFragmentManager = manager;
		mContainerId = containerId;
		// The host listens to its own tab changes.
		setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Tab 自身的内容是一个空 View，真正的内容是 Fragment
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// An empty View satisfies TabHost's need for tab content, while the fragment fills
				// the container.
				return new View(mContext);
			}
		});
		TabInfo info = new TabInfo();
		info.tag = tabSpec.getTag();
		info.clss = clss;
		info.args = args;
		mTabs.add(info);
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Shows the tab that became current before attachment, when no fragment could be created
		// yet.
		mAttached = true;
		showTab(getCurrentTabTag());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// 未显示到窗口前只记下当前 Tab，显示时再创建 Fragment
		if (mAttached) {
			showTab(tabId);
		}
	}

	private void showTab(String tabId) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			// Tags are compared with equals; if two tabs share a tag, the later one wins.
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// Unknown tags, and reselecting the tab already shown, do nothing.
		if (newTab == null || newTab == mLastTab) {
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The fragment is hidden rather than removed, so its view and state are kept.
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.hide(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			// The fragment is created once, with the tab's args, and added under the tab's tag.
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.show(newTab.fragment);
		}
		mLastTab = newTab;
		// A plain commit runs asynchronously, and it throws if the activity state has already been
		// saved.
		ft.commit();
	}
}

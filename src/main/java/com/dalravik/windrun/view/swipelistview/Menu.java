package com.dalravik.windrun.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * SlideAndDragListView 每一行滑开后显示的菜单
 */
public class Menu {
	/** 是否可以拖过菜单的宽度（松手后回到菜单宽度） */
	final boolean wannaOver;
	/** 行是否保持透明；否则没有背景的行给白底，挡住后面的菜单 */
	final boolean wannaTransparent;
	final List<MenuItem> items = new ArrayList<MenuItem>();

	public Menu(boolean wannaOver, boolean wannaTransparent) {
		this.wannaOver = wannaOver;
		this.wannaTransparent = wannaTransparent;
	}

	public void addItem(MenuItem item) {
		items.add(item);
	}
}

package com.dalravik.windrun.view.topsnackbar;

/**
 * 顶部提示条。RunTabFragment 只声明了这个类型的字段，没有用到任何方法。
 */
public class TSnackbar {
}

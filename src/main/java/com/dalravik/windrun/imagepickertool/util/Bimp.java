/*
 * Static, shared store of picked images and a max count, readable from any screen.
 */
package com.dalravik.windrun.imagepickertool.util;

import java.util.ArrayList;

/**
 * 已选择的图片
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}

/*
 * Builds Universal Image Loader display options in three sets: network images with a shared
 * placeholder, local ad images with no caching, and avatars with the default head placeholder.
 * Each call builds a new options object.
 */
package com.dalravik.windrun.utils;

import android.graphics.Bitmap;

import com.dalravik.windrun.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 的显示配置
 */
public class ImageLoaderUtils {

	/**
	 * 网络图片（活动、礼品、头像列表）
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		// One placeholder covers loading, an empty URI and failure. RGB_565 uses two bytes per
		// pixel instead of four and drops transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_default)
				.showImageForEmptyUri(R.drawable.bg_default)
				.showImageOnFail(R.drawable.bg_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 启动页广告（本地文件）
	 */
	public static DisplayImageOptions getDisplayAdOptions() {
		// No placeholders are set, and nothing is cached in memory or on disk.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 用户头像
	 */
	public static DisplayImageOptions getHeadImgOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}

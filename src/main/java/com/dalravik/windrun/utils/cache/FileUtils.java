/*
 * Returns a named subdirectory of the app cache, creating it if it does not exist. It uses
 * external storage when available and the internal cache otherwise.
 */
package com.dalravik.windrun.utils.cache;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class FileUtils {

	/**
	 * 应用缓存目录下的子目录（有 SD 卡时在 SD 卡上）
	 */
	public static File getCacheDirectoryDefault(Context context, String dirName) {
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}

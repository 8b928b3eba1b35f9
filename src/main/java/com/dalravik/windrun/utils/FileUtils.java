/*
 * Manages app files on external storage: fixed directories for images, ads and install packages,
 * directory creation, recursive deletion, and JPEG saving. Every save method passes through
 * saveJpeg, which creates the parent directory, compresses the bitmap at the given quality, and
 * returns the target file.
 */
package com.dalravik.windrun.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡上的图片、广告、安装包文件
 */
public class FileUtils {

	/** 图片目录 **/
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/windrun/image/";
	/** 广告图片目录 **/
	public static String SDPATH_AD = Environment.getExternalStorageDirectory() + "/windrun/ad";
	/** 安装包目录 **/
	public static String SDPATH_APK = Environment.getExternalStorageDirectory() + "/windrun/apk/";

	/**
	 * 创建目录（包括上级目录）
	 */
	public static void createSDDirByFullDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除目录及其中的文件
	 */
	public static void deleteDirByPath(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied first because File.delete removes only empty
					// directories; the final delete then removes the top directory once it is
					// empty.
					deleteDirByPath(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	public static boolean fileIsExists(String path) {
		// exists is also true for directories; isFileExist below is true only for regular files.
		return new File(path).exists();
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * 头像（拍照、裁剪、上传）使用的文件
	 */
	public static File getUserImageIco() {
		createSDDirByFullDir(SDPATH);
		// Fixed file name, so each new avatar overwrites the previous one.
		return new File(SDPATH, "user_ico.JPEG");
	}

	/**
	 * 保存图片到 SDPATH + name + ".JPEG"
	 * @return 文件路径
	 */
	public static String saveBitmap(Bitmap bitmap, String name) {
		return saveJpeg(bitmap, new File(SDPATH + name + ".JPEG"), 100).getPath();
	}

	/**
	 * 保存分享图片到 SDPATH + name + ".JPEG"
	 * @param quality 压缩质量
	 * @return 文件路径
	 */
	public static String saveFitSizeBitmap(Bitmap bitmap, String name, int quality) {
		return saveJpeg(bitmap, new File(SDPATH + name + ".JPEG"), quality).getPath();
	}

	/**
	 * 保存分享缩略图到 SDPATH + name + "thumbnail.JPEG"
	 * @param quality 压缩质量
	 */
	public static void saveThumbnailSizeBitmap(Bitmap bitmap, String name, int quality) {
		// The name is joined directly to the suffix: "abc" gives "abcthumbnail.JPEG".
		saveJpeg(bitmap, new File(SDPATH + name + "thumbnail.JPEG"), quality);
	}

	/**
	 * 以较低质量重新保存图片（上传前压缩）
	 */
	public static File saveLowQualityFile(Bitmap bitmap, String path) {
		// Quality 50, compared with 100 in saveBitmap; the file at path is overwritten.
		return saveJpeg(bitmap, new File(path), 50);
	}

	private static File saveJpeg(Bitmap bitmap, File file, int quality) {
		// Creating the parent lets paths outside SDPATH work too, as in saveLowQualityFile.
		createSDDirByFullDir(file.getParent());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// The file is returned whether or not the write succeeded; errors are only printed.
		return file;
	}
}

/*
 * Stores run tracks as text files named PRIVATESDPATH + name + ".wr", one point per line:
 * latitude, longitude, point type and a millisecond timestamp. writeFile appends one line and
 * creates the directory and file when needed. readFile and checkIsLastRecordFinshd both read
 * through readLines, which trims lines, drops blank ones, and returns an empty list for a missing
 * file. The name-based methods add the extension themselves, except ifFileExist, which expects it
 * to be included already.
 */
package com.dalravik.windrun.utils;

import android.os.Environment;

import com.amap.api.maps.model.LatLng;
import com.dalravik.windrun.bean.DataPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 跑步轨迹文件：PRIVATESDPATH + 文件名 + ".wr"，每行一个点：纬度,经度,类型,时间（毫秒）
 * 类型：1 起点，2 跑步中，3 暂停，4 终点，5 暂停后恢复
 */
public class FileHelper {

	/** 轨迹文件目录 **/
	public static String PRIVATESDPATH = Environment.getExternalStorageDirectory() + "/windrun/record/";
	private static final String EXTENSION = ".wr";

	/**
	 * 创建轨迹文件
	 */
	public static void creatFile(String name) {
		File dir = new File(PRIVATESDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// createNewFile leaves an existing file untouched, so calling this before every append
			// keeps earlier points.
			new File(PRIVATESDPATH + name + EXTENSION).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 追加一个点
	 */
	public static void writeFile(LatLng latLng, int pointType, String name) {
		creatFile(name);
		FileWriter writer = null;
		try {
			// true opens the file in append mode; each call opens and closes its own writer, so
			// each point is in the file once the writer closes.
			writer = new FileWriter(PRIVATESDPATH + name + EXTENSION, true);
			// A running point produces a line such as "30.5,114.3,2,123456789".
			writer.write(latLng.latitude + "," + latLng.longitude + "," + pointType + ","
					+ System.currentTimeMillis() + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(writer);
		}
	}

	/**
	 * 读取轨迹文件中的所有点
	 */
	public static List<DataPoint> readFile(String name) {
		List<DataPoint> dps = new ArrayList<DataPoint>();
		for (String line : readLines(name)) {
			String[] items = line.split(",");
			// Lines with fewer than four fields are skipped and extra fields are ignored; a
			// non-numeric field makes the parse throw NumberFormatException.
			if (items.length < 4) {
				continue;
			}
			DataPoint dp = new DataPoint();
			dp.setLat(Double.parseDouble(items[0]));
			dp.setLon(Double.parseDouble(items[1]));
			dp.setPointType(Integer.parseInt(items[2]));
			dp.setTime(Long.parseLong(items[3]));
			dps.add(dp);
		}
		return dps;
	}

	/**
	 * 轨迹文件，不存在时返回 null
	 */
	public static File getFileByName(String name) {
		File file = new File(PRIVATESDPATH + name + EXTENSION);
		return file.exists() ? file : null;
	}

	/**
	 * @param fileName 带扩展名的文件名
	 */
	public static boolean ifFileExist(String fileName) {
		return new File(PRIVATESDPATH + fileName).exists();
	}

	/**
	 * 轨迹是否完整（最后一个点是终点）
	 */
	public static boolean checkIsLastRecordFinshd(String name) {
		List<String> lines = readLines(name);
		if (lines.size() == 0) {
			return false;
		}
		String[] items = lines.get(lines.size() - 1).split(",");
		// Only the last non-blank line counts: the track is complete when its type field, after
		// trimming, is 4, the end point.
		return items.length >= 4 && "4".equals(items[2].trim());
	}

	/**
	 * 所有轨迹文件的文件名（不带扩展名）
	 */
	public static List<String> GetAllRecordFileName() {
		List<String> names = new ArrayList<String>();
		File[] files = new File(PRIVATESDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(EXTENSION)) {
					// The extension is stripped so the names can be passed back to the other
					// methods: "run1.wr" gives "run1".
					names.add(file.getName().substring(0, file.getName().length() - EXTENSION.length()));
				}
			}
		}
		return names;
	}

	/**
	 * 删除轨迹文件
	 */
	public static void delFile(String name) {
		new File(PRIVATESDPATH + name + EXTENSION).delete();
	}

	/**
	 * 删除没有任何点的轨迹文件
	 */
	public static void deleteAllUeslessFile() {
		File[] files = new File(PRIVATESDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only empty .wr files are deleted; a file with any content, even one partial
				// line, is kept.
				if (file.isFile() && file.getName().endsWith(EXTENSION) && file.length() == 0) {
					file.delete();
				}
			}
		}
	}

	private static List<String> readLines(String name) {
		List<String> lines = new ArrayList<String>();
		File file = new File(PRIVATESDPATH + name + EXTENSION);
		if (!file.exists()) {
			return lines;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are stored trimmed, so later splits see no leading or trailing spaces.
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(reader);
		}
		return lines;
	}

	/**
	 * Null-tolerant close that ignores close failures, shared by the writer and reader paths.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

/*
 * Stores serializable objects on disk, one file per key, named by the key's MD5 in hex. open makes
 * sure the directory exists. put writes through a temporary file and then trims the directory to
 * the byte limit by deleting the oldest files. getObject reads an object back or returns null.
 * Only the directory and the limit are held in memory.
 */
package com.dalravik.windrun.utils.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 简单的磁盘缓存：每个键一个文件（文件名为键的 MD5），内容为序列化的对象
 */
public class SimpleDiskCache {

	private final File dir;
	private final long maxSize;

	private SimpleDiskCache(File dir, long maxSize) {
		this.dir = dir;
		this.maxSize = maxSize;
	}

	/**
	 * 打开缓存目录
	 * @param dir 缓存目录
	 * @param appVersion 应用版本
	 * @param maxSize 缓存最大字节数
	 */
	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		// An existing directory is reused; the exception is thrown only when the directory is
		// missing and cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("缓存目录创建失败：" + dir);
		}
		return new SimpleDiskCache(dir, maxSize);
	}

	/**
	 * 读取缓存的对象，没有时返回 null
	 */
	public Object getObject(String key) throws IOException, ClassNotFoundException {
		File file = getFile(key);
		// Missing keys return null rather than throwing.
		if (!file.isFile()) {
			return null;
		}
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return new ObjectInputStream(in).readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 缓存对象，超过最大字节数时删除最早的缓存
	 */
	public void put(String key, Serializable value) throws IOException {
		File file = getFile(key);
		// Writing to a temporary file and then renaming it means a reader never sees a
		// half-written entry.
		File tmp = new File(dir, file.getName() + ".tmp");
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			out.writeObject(value);
		} finally {
			out.close();
		}
		// The old entry is removed first because renameTo may fail when the target already exists.
		file.delete();
		if (!tmp.renameTo(file)) {
			throw new IOException("缓存写入失败：" + file);
		}
		trimToSize();
	}

	private void trimToSize() {
		// Temporary files in the directory also count toward the total.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Files are deleted oldest first. The last file, the newest, is never deleted, so a single
		// entry larger than maxSize survives.
		for (int i = 0; i < files.length - 1 && size > maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File getFile(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x pads with zeros so every name is 32 hex characters.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			// If MD5 is not available, the key's hash code is used as the name.
			return new File(dir, String.valueOf(key.hashCode()));
		}
	}
}

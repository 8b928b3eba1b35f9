package com.lidroid.xutils.exception;

/**
 * 代替 xUtils 2 的 DbException（原库不可用）：DbUtils 把数据库和反射的错误包在这里抛出。
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}

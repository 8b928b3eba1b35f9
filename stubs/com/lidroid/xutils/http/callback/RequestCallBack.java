package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 代替 xUtils 2 的 RequestCallBack（原库不可用）：HttpUtils 在主线程上调用的回调。
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** 上传时 isUploading 为 true；下载时 total 为内容长度（未知时为 -1） */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** error.getExceptionCode() 为 HTTP 状态码，连不上服务器时为 0 */
	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Sends HTTP requests through one shared xUtils client and reports each outcome to the caller's
 * Handler as a Message. post and get check the URL and then call execute, which rewrites the
 * address with StringUtils.getServerUrl and sends the request asynchronously. The callback then
 * does one of two things. It posts a success message with the body, DES-decrypted if asked, and
 * stores that body in the disk cache; or it posts an error message. The static block configures
 * the client once: response caching is off for all four methods, timeouts come from HttpConstants,
 * and the retry count is zero, so one failed attempt goes straight to onFailure.
 */
package com.dalravik.windrun.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dalravik.windrun.MyApplication;
import com.dalravik.windrun.utils.cache.SimpleDiskCache;
import com.dalravik.windrun.utils.des.Des;
import com.dalravik.windrun.utils.url.HttpConstants;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Http请求的工具类
 */
public class HttpRequestUtils {
	
	/**Http请求客户端**/
	final static HttpUtils http = new HttpUtils();
	
	static{
		//不进行缓存的设置
		http.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
		http.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		http.sHttpCache.setEnabled(HttpRequest.HttpMethod.PUT, false);
		http.sHttpCache.setEnabled(HttpRequest.HttpMethod.DELETE, false);
		//设置连接超时时间-8秒
		http.configTimeout(HttpConstants.REQUEST_CONNET_TIMEOUT);
		//设置读取超时时间-8秒
		http.configSoTimeout(HttpConstants.REQUEST_SO_TIMEOUT);
		//失败后重试的次数。
		http.configRequestRetryCount(0);
	}
	
	
	/**
	 * 发送POST请求
	 * @param url
	 * @param object
	 * @param handler
	 * @param IsDecrypt 接受到的内容是否需要解密
	 * @param what
	 */
	public static void post(final SimpleDiskCache mDiskCache, final String url,
			Object object, final Handler handler, final int what,final boolean IsDecrypt) {
		// A null object or an invalid URL is reported through the handler instead of being sent.
		// object must be a RequestParams, because the cast below would otherwise throw
		// ClassCastException.
		if (!(URLUtil.isValidUrl(url) && object != null)) {
			sendErrorMessage(handler, what, HttpConstants.REQUEST_URL_LLEGAL_CODE, "url格式不正确！");
			return;
		}
		execute(mDiskCache, url, handler, what, IsDecrypt, HttpRequest.HttpMethod.POST, (RequestParams) object);
	}
	
	/**
	 * 发送GET请求
	 * @param url
	 * @param object
	 * @param handler
	 * @param IsDecrypt 接收到的内容是否需要解密
	 * @param what
	 */
	public static void get(final SimpleDiskCache mDiskCache, final String url,
			final HttpEntity object, final Handler handler, final int what,final boolean IsDecrypt) {
		if (!URLUtil.isValidUrl(url)) {
			sendErrorMessage(handler, what, HttpConstants.REQUEST_URL_LLEGAL_CODE, "url格式不正确！");
			return;
		}
		// GET always sends a new RequestParams whose only content is a JSON Content-Type header.
		RequestParams params=new RequestParams();  
	    params.addHeader("Content-Type", "application/json; charset=UTF-8");
		execute(mDiskCache, url, handler, what, IsDecrypt, HttpRequest.HttpMethod.GET, params);
	}
	
	/**
	 * 缓存到本地
	 * @param url 本地缓存的键
	 * @param value 本地缓存的值
	 * @param mDiskCache SimpleDiskCache本地缓存对象
	 */
	public static void setDiskCache(String url,String value,SimpleDiskCache mDiskCache){
		// The value under "data" is the body and the value under "date" is the write time in
		// milliseconds. HashMap is Serializable, so the cast below holds.
		Map<String, Object> result = new HashMap<String, Object>();//data 中保存调用接口返回的数据，date 记录  保存的时间
		result.put("data", value);
		result.put("date", System.currentTimeMillis());
		try {
			mDiskCache.put(url, (Serializable)result);
		} catch (IOException e) {
			// A failed cache write is only logged, and the request still counts as successful.
			LogUtils.e("缓存出错！",e);
		}
	}
	
	/**
	 * 错误返回消息给UI，
	 * @param handler
	 * @param what
	 * @param code
	 * @param summary
	 */
	private static void sendErrorMessage(Handler handler, int what, int code,
			String summary) {
		if (handler != null) {
			LogUtils.e("CODE: " + code + " SUMMARY: " + summary);
			Message msg = handler.obtainMessage();
			// Errors always arrive with what = -1 and the request's own what in arg1, so one
			// handler can tell which request failed. Code and summary travel in the Bundle, and
			// obj is an empty string rather than null.
			msg.what = -1;
			msg.arg1 = what;
			msg.obj = "";
			Bundle bundle = new Bundle();
			bundle.putString("code", String.valueOf(code));
			bundle.putString("summary", summary);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 发送成功的消息给ui 
	 * @param handler
	 * @param what
	 * @param str
	 */
	private static void sendSuccessMessage(Handler handler, int what,
			String str) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// Success uses the request's what directly, with the body string in obj. If a caller
			// used -1 as its what, its successes could not be told apart from errors.
			msg.what = what;
			msg.obj = str;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 请求的具体http实现
	 * @param mDiskCache SimpleDiskCache
	 * @param url 请求地址
	 * @param handler 发送消息用的handler
	 * @param what 消息
	 * @param IsDecrypt 返回内容是否需要解密
	 * @param httpMethod 请求类型
	 * @param params 请求数据
	 */
	private static void execute(final SimpleDiskCache mDiskCache, final String url, final Handler handler,final int what,final boolean IsDecrypt, HttpRequest.HttpMethod httpMethod, RequestParams params){

		LogUtils.e("请求接口地址：---------->>>>:"+url);
		// The URL is validated as the caller gave it but sent after StringUtils.getServerUrl
		// rewrites it. The cache key used below stays the unrewritten url.
		http.send(httpMethod, StringUtils.getServerUrl(url), params,
		new RequestCallBack<String>() {

		    @Override
		    public void onStart() {
		    	LogUtils.e("连接中......");
		    }

		    @Override
		    public void onLoading(long total, long current, boolean isUploading) {
		        if (isUploading) {
		        	LogUtils.e("提交请求upload: " + current + "/" + total);
		        } else {
		        	LogUtils.e("reply: " + current + "/" + total);
		        }
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String itemString = responseInfo.result;
		    	LogUtils.i("请求返回结果---------->>>>："+itemString);
		    	
		    	int valueStatusCode = responseInfo.statusCode;
		    	LogUtils.i("请求状态码---------->>>>："+String.valueOf(valueStatusCode));
				// Any status other than 200 is reported as an error, with a summary parsed from
				// the body by FastjsonUtils.getSummary, and nothing is cached.
				if(valueStatusCode != 200){
					String summary = FastjsonUtils.getSummary(itemString);
					sendErrorMessage(handler, what, valueStatusCode,summary);
				}else{ 
					String result = "";
					if(IsDecrypt){
						// 解密返回内容 
		                try {
		                    result = Des.decryptDES(itemString.toString().trim(),
		                            "YOUR_KEY");
		                    LogUtils.i("解密结果---------->>>>："+ result);

		                } catch (Exception e) {
		                    LogUtils.e("解密失败！" + e);
		                    LogUtils.e("错误原因：" + e.getMessage());
		                    // A decryption failure is reported with the 200 status as its code. It
		                    // returns before anything is posted as a success or cached.
		                    sendErrorMessage(handler, what, valueStatusCode, "解密失败！");
		                    return;
		                }
	                }else{
	                	result = itemString;
	                }
		                // An empty body, after any decryption, is an error rather than a success.
		                if (!TextUtils.isEmpty(result)) {
		                    // The success message is posted before the errcode check, so the
		                    // handler gets the body even when the server reports an application
		                    // error. The toast below comes in addition to that message, not in
		                    // place of it.
		                    sendSuccessMessage(handler, what, result);//发送结果消息
		                    String mErrorCode = FastjsonUtils.getJsonString(result,
		                            "errcode");
		                    // A missing errcode or the value "40000" shows nothing. Any other
		                    // value shows errmsg when the body contains that text, otherwise a
		                    // message that AppUtils.toastErrorMessageByCode picks from the numeric
		                    // code.
		                    if (!TextUtils.isEmpty(mErrorCode)&&!mErrorCode.equals("40000")) {
		                        if(result.contains("errmsg")){
		                        	String errmsg = FastjsonUtils.getJsonString(result,"errmsg");
		                        	Toast.makeText(MyApplication.mInstance, errmsg, Toast.LENGTH_SHORT).show();
		                        }else{
			                    	int code=Integer.parseInt(mErrorCode);
			                        AppUtils.toastErrorMessageByCode(code);
		                        }
		                    }
		                    if (mDiskCache != null) {
		                        // Only bodies that reached the success branch are cached. They are
		                        // keyed by the original url, the same key onFailure passes to
		                        // getDiskCache.
		                        setDiskCache(url, result, mDiskCache);
		                    }
	                } else {
		                    sendErrorMessage(handler, what, valueStatusCode, "返回内容为空！");
	                }
				}
		    }

		    
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	int errorCode = error.getExceptionCode();
		    	// Transport failures post an error with the exception code and an empty summary
		    	// before any toast or cache lookup.
		    	sendErrorMessage(handler, what, errorCode, "");
		    	
		        LogUtils.e("请求失败------>>>>>：  异常："+error.toString()+" 错误消息 ："+msg+" CODE : "+ error.getExceptionCode());
		        switch (errorCode) {
				// Code 0 shows a connectivity toast. If the failed request was the login call,
				// stored user state is cleared with SaveOrClearInstanceState(..., 1), and a
				// USER_CHANGE broadcast is sent.
				case 0:
					 Toast.makeText(MyApplication.getInstance().getApplicationContext(), "网络请求异常，请检测网络连接状态", Toast.LENGTH_SHORT).show();
					 //登录返回失败，清除服务器返回的 Token 和用户信息
					 if(url.contains("joggle/userlogin/login")){
						 AppUtils.SaveOrClearInstanceState(MyApplication.mInstance, 1);
						 MyApplication.mInstance.sendBroadcast(new Intent("com.dalravik.wendao.app.USER_CHANGE"));
					 }  
			        break;

				default:
					break;
				}
		        // After the error message, the same url key, handler and what go to
		        // MyApplication.getDiskCache. Any cached reply it produces therefore arrives after
		        // the error message for this request.
		        MyApplication.getInstance().getDiskCache(url, 0L, handler, what, null);//默认使用本地缓存的数据
		    }
		});
	}

}

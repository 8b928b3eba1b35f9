// Stand-in for ShareSDK cn.sharesdk.onekeyshare.OnekeyShare (the share panel): show() shares nothing;
// it logs what would be shared and keeps it in OnekeyShare.lastShared, where a test can read it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class OnekeyShare {

	/** 最近一次 show() 的分享内容 (title, text, comment, site, imageUrl, imagePath, titleUrl, siteUrl, url) */
	public static HashMap<String, String> lastShared;

	private HashMap<String, String> params = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void show(Context context) {
		lastShared = new HashMap<String, String>(params);
		Log.i("OnekeyShare", "share: " + lastShared);
	}
}

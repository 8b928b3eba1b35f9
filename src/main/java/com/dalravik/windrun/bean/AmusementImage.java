/*
 * Serializable holder for one picture string in the picture lists of Amusement and ApplyData.
 */
package com.dalravik.windrun.bean;

import java.io.Serializable;

/**
 * 活动图片
 */
@SuppressWarnings("serial")
public class AmusementImage implements Serializable {
	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

/*
 * Serializable holder for one news list entry: id, title, subtitle, creation time and image URL,
 * all kept as strings and exposed through getters only.
 */
package com.zalnetec.yili.entity.response;

import java.io.Serializable;

/**
 * 新闻列表项
 */
@SuppressWarnings("serial")
public class News implements Serializable {

	private String _id;
	private String title;
	private String subtitle;
	private String createTime;
	private String imgUrl;

	public String get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}

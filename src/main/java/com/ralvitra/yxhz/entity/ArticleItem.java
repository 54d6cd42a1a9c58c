/*
 * Immutable list entry for an article: id, title, add time and image URL, all kept as the strings
 * given to the constructor and returned unchanged by the getters.
 */
package com.ralvitra.yxhz.entity;

/**
 * 文章列表中的一条文章
 */
public class ArticleItem {
	private String id;
	private String title;
	private String addtime;
	private String imgUrl;

	public ArticleItem(String id, String title, String addtime, String imgUrl) {
		this.id = id;
		this.title = title;
		this.addtime = addtime;
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}

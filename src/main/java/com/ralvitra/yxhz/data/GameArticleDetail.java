/*
 * Plain holder for an article's title, its body in context, and an others text, all filled through
 * setters.
 */
package com.ralvitra.yxhz.data;

/**
 * 文章详情：标题、正文(HTML)和其他信息
 */
public class GameArticleDetail {
	private String title;
	private String context;
	private String others;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setOthers(String others) {
		this.others = others;
	}
}

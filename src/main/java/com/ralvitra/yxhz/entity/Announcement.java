/*
 * Read-only pair of an image resource id and announcement text, exposed through getters only.
 */
package com.ralvitra.yxhz.entity;

/**
 * 一条公告：图像资源id和公告内容
 */
public class Announcement {
	private int image;
	private String context;

	public int getImage() {
		return image;
	}

	public String getContext() {
		return context;
	}
}

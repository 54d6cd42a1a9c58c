/*
 * Plain holder for one comment: its id, face image URL, add time, name and text. Each is a string
 * stored and returned exactly as given, with no checks.
 */
package com.ralvitra.yxhz.data;

/**
 * 游戏详情页的一条评论
 */
public class GameContentCommentsData {
	private String id;
	private String faceUrl;
	private String addTime;
	private String name;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Plain holder for one entry in the server-opening list: image URL, game name, open time, the
 * inforation text and server name. All are strings kept exactly as set.
 */
package com.ralvitra.yxhz.data;

/**
 * 开服列表中的一项
 */
public class OpenServeData {
	private String imageurl;
	private String gamename;
	private String opentime;
	private String inforation;
	private String servername;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getInforation() {
		return inforation;
	}

	public void setInforation(String inforation) {
		this.inforation = inforation;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}
}

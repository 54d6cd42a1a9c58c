/*
 * Download states of a game. GameApp stores a state's ordinal, so reordering these constants
 * changes the stored numbers.
 */
package com.ralvitra.yxhz.data;

/**
 * 游戏的下载状态
 */
public enum AppStatus {
	READY, START, DOWNLOADING, PAUSE, SUCCESS, FAIL, INSTALL, OPEN, DELETE, WAITING
}

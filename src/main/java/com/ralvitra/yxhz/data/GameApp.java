/*
 * Bean for one game that also carries its download progress. setStatus keeps state equal to the
 * status ordinal. copyDownloadMsg takes a stored record's download fields while keeping this
 * object's own game fields and downloadFile. equals and hashCode rest on the package name alone,
 * so two objects for the same package match in collections. getFilePath gives a default path built
 * from the package name when no path has been set.
 */
package com.ralvitra.yxhz.data;

import com.ralvitra.yxhz.db.DownloadFile;

import java.io.File;

/**
 * 列表中的一个游戏，也是它的下载记录（存于 download.db 的 downloadtask 表）
 */
public class GameApp {
	private String gameId;
	private String gameName;
	private String packageName;
	private String gamePhotoUrl;
	private String downLoadUrl;
	private String gameSize;
	private String gameVersion;
	private String gameRate;
	private String gameUpdateTime;
	private String gameDownloadTimes;
	private String payUrl;
	/** status 不入库，入库的 state 即 status 的序号 */
	private AppStatus status;
	private int state;
	/**
	 * The text fields start empty and the counters start at 0, not null.
	 */
	private String percentage = "";
	private String speed = "";
	private String fileSize = "";
	private Long currentProgress = 0L;
	private Long progressCount = 0L;
	private String filePath;
	private File apkFile;
	private DownloadFile downloadFile;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGamePhotoUrl() {
		return gamePhotoUrl;
	}

	public void setGamePhotoUrl(String gamePhotoUrl) {
		this.gamePhotoUrl = gamePhotoUrl;
	}

	/**
	 * Writes the same field as setGamePhotoUrl, under a second name.
	 */
	public void setGamePhoto(String gamePhoto) {
		this.gamePhotoUrl = gamePhoto;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameRate() {
		return gameRate;
	}

	public void setGameRate(String gameRate) {
		this.gameRate = gameRate;
	}

	public String getGameUpdateTime() {
		return gameUpdateTime;
	}

	public void setGameUpdateTime(String gameUpdateTime) {
		this.gameUpdateTime = gameUpdateTime;
	}

	public String getGameDownloadTimes() {
		return gameDownloadTimes;
	}

	public void setGameDownloadTimes(String gameDownloadTimes) {
		this.gameDownloadTimes = gameDownloadTimes;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public AppStatus getStatus() {
		return status;
	}

	public void setStatus(AppStatus status) {
		this.status = status;
		// A null status leaves state at its previous value. Example: setStatus(READY) then
		// setStatus(null) keeps state at 0.
		if (status != null) {
			this.state = status.ordinal();
		}
	}

	public int getState() {
		return state;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public Long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(Long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	/**
	 * 安装包路径，未设置时为下载目录下的 包名.apk
	 */
	public String getFilePath() {
		// Example: with no path set and package "com.example.game", the result is
		// APK_FILE_FOLDER_PATH followed by "com.example.game.apk".
		return filePath != null ? filePath : Constants.APK_FILE_FOLDER_PATH + packageName + ".apk";
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public File getApkFile() {
		return apkFile;
	}

	public void setApkFile(File apkFile) {
		this.apkFile = apkFile;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	/**
	 * 从数据库中的记录取得下载信息；正在进行的下载（downloadFile）不入库，保留自己的
	 */
	public void copyDownloadMsg(GameApp stored) {
		// Goes through setStatus so state is refreshed along with status.
		setStatus(stored.status);
		percentage = stored.percentage;
		speed = stored.speed;
		fileSize = stored.fileSize;
		currentProgress = stored.currentProgress;
		progressCount = stored.progressCount;
		// A null stored path is copied as null, so getFilePath falls back to the default built
		// from the package name.
		filePath = stored.filePath;
		apkFile = stored.apkFile;
	}

	/**
	 * 包名相同即同一游戏
	 */
	@Override
	public boolean equals(Object o) {
		// Only packageName counts; gameId and every other field are ignored.
		return o instanceof GameApp && packageName != null
				&& packageName.equals(((GameApp) o).packageName);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same package name gives the same hash, and no package name
		// hashes to 0.
		return packageName == null ? 0 : packageName.hashCode();
	}
}

/*
 * Binds a list of GameApp entries to rows showing icon, name, size, version, download count, rate,
 * update time, an action button and a progress bar. Before rows are drawn, checkGameStatus
 * reconciles each entry with the installed-app list, the download records from DownloadManager and
 * the .apk files found under gamebox/apk on external storage. notifyDataSetChanged repeats that
 * pass on every refresh. getView turns the resulting AppStatus into a button label and progress
 * display. DownloadClick acts on the same status by starting, stopping, installing or launching,
 * then calls notifyDataSetChanged.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.context.MainApplication;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.OurFinalDB;

public class HotGameAdapter extends BaseAdapter {

	private List<GameApp> mDatas;
	private LayoutInflater mLayoutInflater;
	private Context context;
	OurFinalDB db;

	public HotGameAdapter(List<GameApp> mHotGameDatas, Context context) {
		super();
		this.mDatas = mHotGameDatas;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		// 创建下载数据库
		new OurFinalDB(context, "download.db", new GameApp(), "downloadtask", null);
		Log.i("233", context.getDatabasePath("download.db").getAbsolutePath());
		// 初始化数据库
		db = new OurFinalDB(context, context.getDatabasePath("download.db").getAbsolutePath());
		// Statuses are computed once here so the first getView already sees INSTALL, OPEN or READY
		// rather than whatever status the list arrived with.
		checkGameStatus();
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-runs the full reconciliation (installed apps, disk scan, database) before the base
		// class redraws, so each call does file-system and database work; the click handlers rely
		// on this to pick up state changes.
		checkGameStatus();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself boxed as an Integer, not the GameApp; callers needing the
		// entry must read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh row inflates the layout and looks up its children; a recycled row reuses
		// the holder stored in its tag, so every field below is rebound on each call to clear
		// values from the previous position.
		if (convertView == null) {
			convertView = this.mLayoutInflater.inflate(
					R.layout.item_viewpager_main_game_test, null);
			holder = new ViewHolder();
			holder.gamePhotoImageView = (NetworkImageView) convertView.findViewById(R.id.game_photo_item_hot_game);
			holder.gameNameTextView = (TextView) convertView.findViewById(R.id.game_name_item_hot_game);
			holder.gameVersionTextView = (TextView) convertView.findViewById(R.id.game_version_item_hot_game);
			holder.gameDownloadTimesTextView = (TextView) convertView.findViewById(R.id.game_download_times_item_hot_game);
			holder.gameSizeTextView = (TextView) convertView.findViewById(R.id.game_size_item_hot_game);
			holder.gameRateTextView = (TextView) convertView.findViewById(R.id.game_rate_item_hot_game);
			holder.gameUpdaTextView = (TextView) convertView.findViewById(R.id.game_update_item_hot_game);
			holder.intoButton = (Button) convertView.findViewById(R.id.game_into_button_item_hot_game);
			holder.downloadprogress = (ProgressBar) convertView.findViewById(R.id.item_download_game_pb);
			// set default show picture
			holder.gamePhotoImageView
					.setDefaultImageResId(R.drawable.img_default);
			holder.gamePhotoImageView.setErrorImageResId(R.drawable.img_error);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// set game photo
		GameApp game = this.mDatas.get(position);
		holder.gamePhotoImageView.setImageUrl(game.getGamePhotoUrl(),
				ImageCacheManager.getInstance().getImageLoader());
		holder.gameNameTextView.setText(game.getGameName());
		holder.gameSizeTextView.setText(game.getGameSize());
		holder.gameVersionTextView.setText(game.getGameVersion());
		holder.gameDownloadTimesTextView.setText(game.getGameDownloadTimes());
		holder.gameRateTextView.setText(game.getGameRate());
		holder.gameUpdaTextView.setText(game.getGameUpdateTime());
		holder.downloadprogress.setVisibility(View.INVISIBLE);
			
		// A null status is displayed as READY, which gives a download button.
		AppStatus status = game.getStatus() == null ?AppStatus.READY : game.getStatus();

		// Visibility is reset every time because a recycled row may have shown the bar for a PAUSE
		// or DOWNLOADING entry.
		holder.intoButton.setVisibility(View.VISIBLE);
		holder.downloadprogress.setVisibility(View.INVISIBLE);
		
		switch (status) {
	
		case INSTALL: // 安装
			holder.intoButton.setText("安装");
			break;
		case OPEN: // 打开
		case SUCCESS:  //打开			
			holder.intoButton.setText("启动");			
			break;
		case READY: // 下载
		case FAIL: // 下载
			holder.intoButton.setText("下载");
			break;
		case PAUSE: // 继续
			holder.intoButton.setText("继续");
			// Fraction of completed progress scaled to percent, e.g. 300 of 1200 gives 0.25 and
			// then 25; the bar's max is set to 100 to match this scale.
			double percentages =(double)game.getCurrentProgress()/game.getProgressCount();
			int percentage = (int) (percentages*100);
			holder.downloadprogress.setVisibility(View.VISIBLE);
			holder.downloadprogress.setProgress(percentage);
			holder.downloadprogress.setMax(100);
			break;
		case START:  //暂停					
		case DOWNLOADING:
			holder.intoButton.setText("暂停");
			holder.downloadprogress.setVisibility(View.VISIBLE);
			// While downloading, the bar uses raw progress units with max set to the total, each
			// cast to int; the max is set first, so the progress is not cut to the old max.
			holder.downloadprogress.setMax((int) game.getProgressCount().longValue());
			holder.downloadprogress.setProgress((int) game.getCurrentProgress().longValue());
			break;
	
		default:
			break;
		}
		// A new listener per bind captures this row's GameApp, so a recycled button never acts on
		// the entry it showed before.
		holder.intoButton.setOnClickListener(new DownloadClick(game, holder.intoButton, position));
		return convertView;
		
	}

	public class ViewHolder {
		NetworkImageView gamePhotoImageView;
		TextView gameNameTextView;
		TextView gameVersionTextView;
		TextView gameDownloadTimesTextView;
		TextView gameSizeTextView;
		TextView gameRateTextView;
		TextView gameUpdaTextView;
		Button intoButton;
		TextView gameKindTextView;
		ProgressBar downloadprogress;
	}

	/**
	 * Handles the action button by switching on the entry's stored status, not the READY fallback
	 * used for display; each branch that changes download state asks DownloadManager to refresh
	 * its notification info and then redraws through notifyDataSetChanged.
	 */
	class DownloadClick implements android.view.View.OnClickListener {
		private GameApp down;
		private Button bt;
		private int position;

		public DownloadClick(GameApp down, Button bt, int position) {
			this.bt = bt;
			this.down = down;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			AppStatus state = down.getStatus();
			switch (state) {
			case FAIL:   //失败时，可以再次下载
			case READY: // 启动项目 直接下
			case PAUSE: // 继续下载
			case DELETE:
			case WAITING:
				// Fresh, failed, paused, deleted and waiting entries all go to
				// DownloadManager.newTask; the new status is read back by checkGameStatus during
				// the redraw.
				DownloadManager.getInstance().newTask(down);
				//更新通知栏
				DownloadManager.getInstance().refreshDownLoadInfo();
				notifyDataSetChanged();
				break;
			case START:  //暂停
			case DOWNLOADING://暂停
				DownloadManager.getInstance().stopTask(down);
				//更新通知栏
				DownloadManager.getInstance().refreshDownLoadInfo();						
				notifyDataSetChanged();										
				break;
			case INSTALL: // 安装
				// With no file recorded, the entry is reset to READY so the button offers a new
				// download.
				if (down.getApkFile() != null) {
					Tools.installApp(context, down.getApkFile());
				} else {// 文件都没有了
					Toast.makeText(context, "APK安装包丢失！", Toast.LENGTH_SHORT).show();
					down.setStatus(AppStatus.READY);
					notifyDataSetChanged();
				}
				break;
			case OPEN:
				boolean ret = Tools.launchApp(context, down.getPackageName());
				if (!ret) {
					Toast.makeText(context, "您还未安装这个APP", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 检测SD卡是否已挂载
	 */
	private boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;

	}

	/**
	 * 获取自己目录内的安装包路径
	 */
	private String getDirectory() {
		// Returns the gamebox/apk folder under external storage, creating it when absent, or null
		// when storage is not mounted; getFiles treats null as an empty result.
		String dir = null;
		if (existSDCard()) {
			dir = Environment.getExternalStorageDirectory().getPath()
					+ "/gamebox/apk/";
			File file = new File(dir);
			if (!file.exists()) { // 检查存放目录是否存在
				file.mkdirs(); // 不存在,新建文件夹
			}
		} else {
			return null;
		}
		return dir;
	}

	/**
	 * 检测目录中是否存在我们要找的文件
	 * 
	 * @param strPath
	 *            搜索路径
	 * @param extend
	 *            后缀名
	 */
	private List<File> getFiles(String strPath, String extend) {
		// Recursively collects files whose path ends with extend, compared case-sensitively
		// (a.b.APK does not match .apk), and descends into subfolders except those whose path
		// contains "/.".
		List<File> apks = new ArrayList<File>();
		// 未挂载SD卡或目录不可读时返回空列表
		if (strPath == null) {
			return apks;
		}
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return apks;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {// 如果是文件的话 开始检测
				if (f.getPath().substring(f.getPath().length() - extend.length()).equals(extend)) { // 判断扩展名
					apks.add(f);
				}
			} else {
				if (f.getPath().indexOf("/.") == -1) {
					apks.addAll(this.getFiles(f.getPath(), extend));
				}
			}
		}
		return apks;
	}

	/**
	 * Order matters: the installed list is refreshed first because isInstalled below reads it, and
	 * the disk scan and database fetch happen once before the per-entry loop.
	 */
	private void checkGameStatus() {
		// 刷新已经安装的游戏
		MainApplication.updateInstalledList(context);
		// 刷新文件夹内的安装包
		List<File> list = getFiles(getDirectory(), ".apk");
		// 刷新数据库内游戏的数据
		List<GameApp> dbApps = DownloadManager.getInstance().getApps();
		// 数据库为空时重置下载信息
		if (dbApps.isEmpty()) {
			// With no download records at all, every entry has its progress fields cleared and its
			// status set to READY before the matching below runs.
			for (GameApp down : mDatas) {									
				down.setStatus(AppStatus.READY);
				down.setPercentage("");
				down.setCurrentProgress(0L);
				down.setSpeed("");
			}			
		}		
		if (mDatas != null) {
			for (GameApp down : mDatas) {
				// 检测数据库文件
					for (GameApp downDb : dbApps) {
						// Only the first database record with the same package name is copied into
						// the entry.
						if (downDb.getPackageName().equals(down.getPackageName())) {																						
							down.copyDownloadMsg(downDb);
							break;
						}
					}
			// 检测本机是否安装了该游戏
			if (MainApplication.isInstalled(down.getPackageName())) {
					down.setStatus(AppStatus.OPEN);
				} else {
					// Active or paused downloads keep their status; any other state is recomputed
					// from disk, e.g. package a.b with a.b.apk anywhere in the scanned tree
					// becomes INSTALL, otherwise READY.
					if (down.getStatus() != AppStatus.DOWNLOADING && down.getStatus() != AppStatus.START && down.getStatus() != AppStatus.PAUSE) {
					// Cleared first so a file deleted since the last pass is not kept on the
					// entry.
					down.setApkFile(null);
						for (File f : list) {
							if (f.getName().trim().equals((down.getPackageName() + ".apk").trim())) {
								down.setApkFile(f);
								break;
							}
						}
						if (down.getApkFile() != null) { // 本地文件存在 则需要安装
							down.setStatus(AppStatus.INSTALL);
						}else{
							down.setStatus(AppStatus.READY);
						}
					}
			}
			}
		}

	}
}

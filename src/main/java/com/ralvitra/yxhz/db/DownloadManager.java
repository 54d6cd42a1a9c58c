/*
 * Keeps one process-wide registry of game downloads, backed by the downloadtask table in
 * download.db and by an in-memory map from package name to DownloadTask. init must receive the
 * MainApplication context before the first getInstance call, because the constructor opens the
 * database through it and removeTask casts it. On construction the stored rows are loaded and
 * normalized, and finished downloads whose record was never acknowledged are submitted again.
 * DownloadTask callbacks persist progress and then call updateDownApps, so apps is always re-read
 * from the database rather than edited in place.
 */
package com.ralvitra.yxhz.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.context.MainApplication;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.OurFinalDB;

import org.json.JSONObject;

public class DownloadManager {
	/**
	 * One DownloadTask per package name; existTask, newTask, startTask, stopTask and removeTask
	 * all look tasks up by GameApp.getPackageName().
	 */
	private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	private static DownloadManager mDownloadManager;
	private static Context mContext;
	private OurFinalDB db;
	private List<GameApp> apps;

	/**
	 * Package name to the DownloadFile last started for it; DownloadTask.startDownload reads this
	 * to stop an earlier transfer for the same package before starting a new one.
	 */
	private Map<String, DownloadFile> taskFiles = new HashMap<String, DownloadFile>();

	private DownloadManager() {
		db = new OurFinalDB(mContext, mContext.getDatabasePath("download.db")
				.getAbsolutePath());
		// Fills apps, which the loop below needs; refreshing also runs fixStatus over every row.
		refreshDownLoadInfo();

		SharedPreferences sp = mContext.getSharedPreferences("downloadType",
				Context.MODE_PRIVATE);
		for (GameApp game : apps) {
			game.setSpeed("");
			// A freshly built manager has no running tasks, so a row still marked DOWNLOADING
			// cannot be progressing and is stored as paused.
			if (game.getStatus() == AppStatus.DOWNLOADING) {
				game.setStatus(AppStatus.PAUSE);
				db.updateValuesByJavaBean("downloadtask", "packageName=?",
						new String[] { game.getPackageName() }, game);
			}
			// A non-null preference under the package name means sumbitDownloadRecord stored the
			// game id but never got status 0 back, so the record is sent again.
			if (sp.getString(game.getPackageName(), null) != null
					&& (game.getStatus() == AppStatus.SUCCESS || game.getStatus() == AppStatus.INSTALL)) {
				sumbitDownloadRecord(game);
			}
		}
	}

	/**
	 * Must run before getInstance; the constructor and the static callbacks all use this context.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Lazily builds the single instance; the first call also performs the startup pass in the
	 * constructor.
	 */
	public static DownloadManager getInstance() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager();
		}
		return mDownloadManager;
	}

	/**
	 * Replaces apps with every row of downloadtask, then fixStatus rewrites each row.
	 */
	public synchronized void updateDownApps() {
		apps = db.findItemsByWhereAndWhereValue(null, null, GameApp.class,
				"downloadtask", null);
		fixStatus(apps);
	}

	public void saveData() {
		if (apps != null) {
			for (GameApp game : apps) {
				db.updateValuesByJavaBean("downloadtask", "packageName=?",
						new String[] { game.getPackageName() }, game);
			}
		}
	}

	/**
	 * Derives the in-memory status from the stored percentage and state, later checks overriding
	 * earlier ones, then writes each row back. Example: percentage "42%" with state FAIL.ordinal()
	 * first becomes FAIL, then the last check turns it into PAUSE with an empty speed.
	 */
	public void fixStatus(List<GameApp> apps) {
		for (GameApp game : apps) {
			// getPercentage must not be null here, or the equals call throws.
			if (game.getPercentage().equals("100%")) {
				game.setStatus(AppStatus.SUCCESS);
				game.setSpeed("");
			}
			if (game.getState() == AppStatus.PAUSE.ordinal()) {
				game.setSpeed("");
				game.setStatus(AppStatus.PAUSE);
			} else if (game.getState() == AppStatus.DOWNLOADING.ordinal()) {
				game.setStatus(AppStatus.DOWNLOADING);
			} else if (game.getState() == AppStatus.FAIL.ordinal()) {
				game.setStatus(AppStatus.FAIL);
			} else if (game.getStatus() == null) {
				game.setStatus(AppStatus.PAUSE);
			}
			// Matches one or two digits plus "%", so "0%" to "99%" qualify while "100%" does not;
			// an unfinished row that is not actively downloading is shown as paused.
			if (game.getPercentage().matches("^[0-9]{1,2}%$")
					&& game.getState() != AppStatus.DOWNLOADING.ordinal()) {
				game.setStatus(AppStatus.PAUSE);
				game.setSpeed("");
			}
			db.updateValuesByJavaBean("downloadtask", "packageName=?",
					new String[] { game.getPackageName() }, game);
		}
	}

	public void refreshDownLoadInfo() {
		updateDownApps();
	}

	public synchronized void newTask(GameApp gameApp) {
		newTask(gameApp, null, false, null);
	}

	/**
	 * Always restarts: an existing task is stopped first, otherwise a database row is inserted
	 * once per package and a new task is registered.
	 */
	public synchronized void newTask(GameApp gameApp, View view,
			boolean fromDB, DownloadTask.OnDeleteTaskListener onDeleteTaskListener) {
		gameApp.setStatus(AppStatus.START);
		DownloadTask task;
		if (!existTask(gameApp)) {
			// The row is inserted only when no row with this packageName exists, so re-adding a
			// game does not duplicate it.
			if (db.findItemsByWhereAndWhereValue("packageName", gameApp.getPackageName(), 
					GameApp.class, "downloadtask", null).isEmpty()) {
				db.insertObject(gameApp, "downloadtask");
			}
			task = new DownloadTask(mContext, view, gameApp, fromDB);
			tasks.put(gameApp.getPackageName(), task);
		} else {
			task = tasks.get(gameApp.getPackageName());
			task.stopDownload();
		}
		task.startDownload();
		// Reloads apps so the newly inserted row is visible through getApps.
		updateDownApps();
	}

	public synchronized void startTask(GameApp gameApp) {
		// Nothing starts unless external storage is mounted; the user only gets a toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "SD卡不存在！", Toast.LENGTH_SHORT).show();
		} else {
			if (gameApp != null) {
				DownloadTask task = tasks.get(gameApp.getPackageName());
				// Reuses the registered task or creates one without a view, so no list item is
				// bound to its progress.
				if (task == null) {
					task = new DownloadTask(mContext, null, gameApp, false);
					tasks.put(gameApp.getPackageName(), task);
				}
				task.startDownload();
			}
		}
	}

	public void stopTask(GameApp game) {
		if (game != null) {
			DownloadTask task = tasks.get(game.getPackageName());
			// Only games with a registered task are paused and persisted; others are left
			// unchanged.
			if (task != null) {
				task.stopDownload();
				game.setSpeed("");
				game.setStatus(AppStatus.PAUSE);

				db.updateValuesByJavaBean("downloadtask", "packageName=?",
						new String[] { game.getPackageName() }, game);

			}
		}
	}

	public boolean existTask(GameApp game) {
		if (game == null) {
			return false;
		} else {
			return tasks.containsKey(game.getPackageName());
		}
	}

	/**
	 * Stops and forgets the task, deletes the downloaded file and the database row, then
	 * broadcasts DELETE on the downloadType action with the game handed to MainApplication.
	 */
	public synchronized void removeTask(GameApp game) {
		DownloadTask downloadTask = tasks.remove(game.getPackageName());
		if (downloadTask != null) {
			downloadTask.stopDownload();
		}
		File df = new File(game.getFilePath());
		if (df.exists()) {
			df.delete();
		}
		db.deleteItem("downloadtask", "packageName=?",
				new String[] { game.getPackageName() });

		Intent i = new Intent();
		i.putExtra("downloadType", AppStatus.DELETE);
		i.setAction("downloadType");
		((MainApplication) mContext).setDownloadSuccess(game);
		mContext.sendBroadcast(i);
	}

	public List<GameApp> getApps() {
		return apps;
	}

	public Map<String, DownloadFile> getTaskFiles() {
		return taskFiles;
	}

	public void setTaskFiles(Map<String, DownloadFile> taskFiles) {
		this.taskFiles = taskFiles;
	}
	
	
	/**
	 * Marks the record as pending in the downloadType preferences before sending it, so a failure
	 * or no reply leaves the entry for the constructor to resubmit.
	 */
	public void sumbitDownloadRecord(final GameApp game) {
		SharedPreferences sp = mContext.getSharedPreferences("downloadType",
				Context.MODE_PRIVATE);
		sp.edit().putString(game.getPackageName(), game.getGameId()).commit();
		// The sign is a digest built by Tools.getMD5String from the action value "a", the game id
		// and the user's phone.
		String sign = Tools.getMD5String("a", game.getGameId(), User
				.getInstance().getPhone());
		String url = String
				.format("http://www.download-stats.example/api/downinforation.php?action=a&phone=%s&gameid=%s&sign=%s",
						User.getInstance().getPhone(), game.getGameId(), sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						// Only status 0 clears the pending entry; writing null removes the key
						// from SharedPreferences.
						if (status == 0) {
							SharedPreferences sp = mContext.getSharedPreferences(
									"downloadType", Context.MODE_PRIVATE);
							sp.edit().putString(game.getPackageName(), null)
									.commit();
						}
					}
				}, new Response.ErrorListener() {
					// Errors are ignored, which keeps the pending entry in place.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		RequestManager.getRequestQueue().add(mJsonObjectRequest);
	}
}

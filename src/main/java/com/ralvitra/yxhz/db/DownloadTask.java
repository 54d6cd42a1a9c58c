/*
 * Runs one game download and reflects its progress in the database, in broadcasts and, when a list
 * item view is given, in that view. startDownload starts a DownloadFile transfer whose
 * AjaxCallBack, CallBackFuc, writes each state change of the shared GameApp to the downloadtask
 * table. After each write it makes DownloadManager reload its list and broadcasts the new
 * AppStatus under the downloadType action. Broadcasts carry only the status; the GameApp itself is
 * handed to MainApplication.setDownloadSuccess.
 */
package com.ralvitra.yxhz.db;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.context.MainApplication;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;

import java.io.File;

import net.tsz.afinal.OurFinalDB;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadTask {

	private Context mContext;
	private View view;
	private GameApp down;
	private OurFinalDB db;
	private boolean comeDb;
	private OnDeleteTaskListener onDeleteTaskListener;

	/**
	 * With a view, the item's delete icon is wired to DeleteClick; the task opens its own handle
	 * on the same download.db file as DownloadManager.
	 */
	public DownloadTask(Context mContext, View view, GameApp down,
			boolean comeDb) {
		this.mContext = mContext;
		this.view = view;
		this.down = down;
		this.comeDb = comeDb;

		if (view != null) {
			ImageView del = (ImageView) view.findViewById(R.id.delete);
			del.setOnClickListener(new DeleteClick());
		}
		db = new OurFinalDB(mContext, mContext.getDatabasePath("download.db")
				.getAbsolutePath());
	}

	public OnDeleteTaskListener getOnDeleteTaskListener() {
		return onDeleteTaskListener;
	}

	public void setOnDeleteTaskListener(
			OnDeleteTaskListener onDeleteTaskListener) {
		this.onDeleteTaskListener = onDeleteTaskListener;
	}

	/**
	 * Marks the GameApp's current transfer as stopped; the GameApp keeps its reference to that
	 * DownloadFile.
	 */
	public void stopDownload() {
		if (down.getDownloadFile() != null) {
			down.getDownloadFile().stopDownload();
			down.getDownloadFile().setStop(true);
		}
	}

	/**
	 * Stops both the transfer attached to this GameApp and the one DownloadManager registered
	 * under its package name, because the GameApp may be a fresh copy that does not carry the
	 * earlier DownloadFile.
	 */
	public void startDownload() {
		if (down.getDownloadFile() != null) {
			down.getDownloadFile().stopDownload();
		}
		DownloadFile oldFile = DownloadManager.getInstance().getTaskFiles()
				.get(down.getPackageName());
		if (oldFile != null) {
			oldFile.stopDownload();
		}
		DownloadFile df = new DownloadFile()
				.startDownloadFileByUrl(down.getDownLoadUrl(),
						down.getFilePath(), new CallBackFuc(view, down));
		// Registering the new transfer lets the next startDownload for this package stop it,
		// whichever GameApp instance that call uses.
		DownloadManager.getInstance().getTaskFiles()
				.put(down.getPackageName(), df);
		down.setDownloadFile(df);
	}

	class CallBackFuc extends AjaxCallBack<File> {
		private TextView totalSize;
		private View view;
		private ProgressBar progressBar;
		private TextView itemName;
		private Button download_bt;
		private GameApp down;
		private TextView fileSize;
		/**
		 * Byte count from the previous onLoading call; the difference to the next call is reported
		 * as the speed.
		 */
		private int lastCurrent;

		public CallBackFuc(View view, GameApp down) {
			this.down = down;
			this.view = view;
			// Without a view only the GameApp and database are updated; every widget field stays
			// null.
			if (view != null) {
				progressBar = (ProgressBar) view
						.findViewById(R.id.download_progressBar);
				fileSize = (TextView) view.findViewById(R.id.file_size);
				totalSize = (TextView) view.findViewById(R.id.totalsize);
				download_bt = (Button) view.findViewById(R.id.download_bt);
				download_bt.setText("等待");
				download_bt.setTag(false);
				itemName = (TextView) view.findViewById(R.id.game_name_item);
				download_bt.setVisibility(View.INVISIBLE);
				itemName.setText(down.getGameName());
				MyOnClick mc = new MyOnClick(AppStatus.START, down, download_bt);
				download_bt.setOnClickListener(mc);
			}
		}

		@Override
		public void onStart() {
			// Reloads the manager's list before this row is marked START and persisted.
			DownloadManager.getInstance().updateDownApps();
			Toast.makeText(mContext, down.getGameName() + "开始下载",
					Toast.LENGTH_SHORT).show();
			down.setStatus(AppStatus.START);

			db.updateValuesByJavaBean("downloadtask", "packageName=?",
					new String[] { down.getPackageName() }, down);
			Intent i = new Intent();
			i.putExtra("downloadType", AppStatus.START);
			i.setAction("downloadType");
			MainApplication app = (MainApplication) mContext
					.getApplicationContext();
			app.setDownloadSuccess(down);
			mContext.sendBroadcast(i);
			super.onStart();
		}

		@Override
		public void onLoading(long count, long current) {
			// Example: lastCurrent 0 and current 2048 give loadedSinceLast 2048, formatted by
			// Formatter with "/S" appended; if current has not grown, the speed is reported as
			// zero.
			String speed;
			int loadedSinceLast = 0;
			if (current > lastCurrent) {
				loadedSinceLast = (int) (current - lastCurrent);
				lastCurrent = (int) current;
			}
			speed = Formatter.formatFileSize(mContext, loadedSinceLast) + "/S";
			// Integer percent from long arithmetic: count 3000 and current 1500 give 50, stored as
			// "50%"; count must be non-zero here.
			long percent = 100 * current / count;

			down.setPercentage(percent + "%");
			down.setProgressCount(count);
			down.setCurrentProgress(current);
			String tsize = Formatter.formatFileSize(mContext, count);
			down.setFileSize(tsize);
			down.setSpeed(speed);
			down.setStatus(AppStatus.DOWNLOADING);

			// Every progress call writes this row and then reloads the whole table through
			// updateDownApps, whose fixStatus rewrites all rows.
			db.updateValuesByJavaBean("downloadtask", "packageName=?",
					new String[] { down.getPackageName() }, down);
			DownloadManager.getInstance().updateDownApps();

			Log.i("download", down.getGameName() + "  " + down.getPercentage()
					+ Thread.currentThread().getId());
			Intent i = new Intent();
			i.putExtra("downloadType", AppStatus.DOWNLOADING);
			i.setAction("downloadType");
			mContext.sendBroadcast(i);
		}

		@Override
		public void onSuccess(File t) {
			Toast.makeText(mContext, down.getGameName() + "下载完成",
					Toast.LENGTH_SHORT).show();
			// The status is persisted before the broadcast, then the file is installed and the
			// download record is submitted, which also stores the pending marker used for retries.
			down.setStatus(AppStatus.SUCCESS);

			db.updateValuesByJavaBean("downloadtask", "packageName=?",
					new String[] { down.getPackageName() }, down);
			Intent i = new Intent();
			i.putExtra("downloadType", AppStatus.SUCCESS);
			i.setAction("downloadType");
			DownloadManager.getInstance().updateDownApps();
			MainApplication app = (MainApplication) mContext
					.getApplicationContext();
			app.setDownloadSuccess(down);
			mContext.sendBroadcast(i);
			Tools.installApp(mContext, down.getFilePath());
			DownloadManager.getInstance().sumbitDownloadRecord(down);
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			System.out.println("下载失败：" + strMsg);
			// Gives the list a size to show when the failure happened before any progress.
			if (TextUtils.isEmpty(down.getFileSize())) {
				down.setFileSize("0.0B");
			}
			// FAIL is written first; the branch below may overwrite it.
			down.setStatus(AppStatus.FAIL);
			down.setSpeed("");

			db.updateValuesByJavaBean("downloadtask", "packageName=?",
					new String[] { down.getPackageName() }, down);
			// HTTP 416: the requested range is past the end, so the file is already complete
			if (!TextUtils.isEmpty(strMsg) && strMsg.contains("416")) {
				Intent i = new Intent();
				i.putExtra("downloadType", AppStatus.SUCCESS);
				i.setAction("downloadType");
				MainApplication app = (MainApplication) mContext
						.getApplicationContext();
				app.setDownloadSuccess(down);
				mContext.sendBroadcast(i);
				// The size is read from the file on disk, and the FAIL just stored is replaced
				// with SUCCESS; unlike onSuccess, no install or record submission follows.
				down.setFileSize(Formatter.formatFileSize(mContext,
						new File(down.getFilePath()).length()));
				down.setStatus(AppStatus.SUCCESS);
				db.updateValuesByJavaBean("downloadtask", "packageName=?",
						new String[] { down.getPackageName() }, down);

			} else {
				// Any other failure broadcasts FAIL and tells the user via toast.
				Intent i = new Intent();
				i.putExtra("downloadType", AppStatus.FAIL);
				i.setAction("downloadType");
				MainApplication app = (MainApplication) mContext
						.getApplicationContext();
				app.setDownloadSuccess(down);
				mContext.sendBroadcast(i);
				Toast.makeText(mContext,
						down.getGameName() + "下载失败!网络超时或内存卡空间不足",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Lets the owner of a list item react to its delete icon; set through setOnDeleteTaskListener.
	 */
	public interface OnDeleteTaskListener {
		public void onDelete(View v, GameApp item);
	}

	class DeleteClick implements View.OnClickListener {
		/**
		 * Passes the task's own view and GameApp, not the clicked icon.
		 */
		@Override
		public void onClick(View v) {
			if (onDeleteTaskListener != null) {
				onDeleteTaskListener.onDelete(view, down);
			}
		}
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public GameApp getDown() {
		return down;
	}

	public void setDown(GameApp down) {
		this.down = down;
	}
	
	public class MyOnClick implements View.OnClickListener {
		private AppStatus state;
		private Button button;
		private GameApp downItem;
		private boolean clickState = false;

		public MyOnClick(AppStatus state, GameApp downItem, Button button) {
			this.state = state;
			this.downItem = downItem;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			
		}

	}
}

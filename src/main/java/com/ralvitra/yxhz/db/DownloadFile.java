/*
 * Downloads one URL to a local file on a new thread, resuming from the existing file's length with
 * an HTTP Range header, and reports to an AjaxCallBack on the main thread. startDownloadFileByUrl
 * posts onStart, then the worker runs download, which streams 4 KB chunks and posts onLoading at
 * most about every 200 ms plus once when the count reaches total, then onSuccess; an IOException
 * becomes onFailure. Every callback goes through post, which drops it on the main thread if stop
 * is set by then, and stop also ends the read loop early.
 */
package com.ralvitra.yxhz.db;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 后台线程下载一个文件，已有部分时用 Range 续传；回调都在主线程，停止后不再回调
 */
public class DownloadFile {
	private static final long LOADING_INTERVAL = 200;
	/**
	 * Volatile because the UI thread sets it while the worker thread reads it in the read loop and
	 * the main thread checks it in post.
	 */
	private volatile boolean stop;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadFile startDownloadFileByUrl(final String url, final String path,
			final AjaxCallBack<File> callBack) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, new File(path), callBack);
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
		return this;
	}

	private void download(String url, final File file, final AjaxCallBack<File> callBack) throws IOException {
		file.getParentFile().mkdirs();
		// The existing length is the resume offset, e.g. 3000 bytes already saved asks for
		// bytes=3000-.
		long start = file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int code = conn.getResponseCode();
		if (code >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		// 服务器不支持续传时从头下载
		boolean append = code == HttpURLConnection.HTTP_PARTIAL;
		// On a 200 reply the file is rewritten from zero, so counting restarts at 0; on 206 the
		// content length covers only the rest, so total is 3000 plus the remaining length.
		long current = append ? start : 0;
		final long total = current + conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[4096];
			// Starting at 0 means the first chunk always passes the interval check and reports
			// progress.
			long last = 0;
			int len;
			while (!stop && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				long now = System.currentTimeMillis();
				if (now - last >= LOADING_INTERVAL || current == total) {
					last = now;
					final long loaded = current;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, loaded);
						}
					});
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// Reached also after a stop breaks the loop, but post then suppresses onSuccess.
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(file);
			}
		});
	}

	private void post(final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stop) {
					callback.run();
				}
			}
		});
	}

	public void stopDownload() {
		stop = true;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}

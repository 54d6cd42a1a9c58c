/*
 * Shows the download tasks held by the DownloadManager singleton, one row per GameApp with icon,
 * name, speed, progress and an action button whose label and effect follow the app's status. When
 * the adapter is built and on every notifyDataSetChanged, the list is re-read from the manager and
 * checkGameStatus re-derives the status of finished apps from the installed-package list and from
 * .apk files found under gamebox/apk on external storage. The button listener stops, restarts,
 * installs or launches according to that status and then refreshes the adapter. The delete icon
 * asks for confirmation, then removes the task, its file and its download.db row and sends a
 * broadcast.
 */
package com.ralvitra.yxhz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class DownloadManagerAdapter extends BaseAdapter {
    private List<GameApp> mDatas;

    private LayoutInflater mInflater;

    private Context mContext;

    private String TAG = "DownloadManagerAdapter";

    public DownloadManagerAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The list is read and statuses are checked before any row is drawn, the same two steps
        // notifyDataSetChanged repeats.
        mDatas = DownloadManager.getInstance().getApps();
        checkGameStatus();
    }

    /**
     * Overridden so every refresh, including the ones ButtonListener triggers, re-reads the task
     * list and re-checks install state first; super is called last so the list view redraws from
     * the updated data.
     */
    @Override
    public void notifyDataSetChanged() {
        mDatas = DownloadManager.getInstance().getApps();
        checkGameStatus();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // The row index itself is returned; getView reads the GameApp from mDatas by position and
        // does not go through getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The game is final so the click listeners created further down can capture it.
        final GameApp game = mDatas.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_download_item, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.icon = (NetworkImageView) convertView
                    .findViewById(R.id.networkImageView_icon);
            viewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.download_progressBar);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.game_name_item);
            viewHolder.totleSizeTextView = (TextView) convertView.findViewById(R.id.totalsize);
            
            viewHolder.downloadButton = (Button) convertView.findViewById(R.id.download_bt);
            viewHolder.fileSizeTextView = (TextView) convertView.findViewById(R.id.file_size);
            // Placeholder and error images are set only when a row is inflated, because they are
            // the same for every row.
            viewHolder.icon.setDefaultImageResId(R.drawable.img_default);
            viewHolder.icon.setErrorImageResId(R.drawable.img_error);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.icon.setImageUrl(game.getGamePhotoUrl(),
                ImageCacheManager.getInstance().getImageLoader());
        viewHolder.nameTextView.setText(game.getGameName());
        
        String totalSizeText = game.getFileSize();
        long currentSize = game.getCurrentProgress();
        String currentSizeText = Formatter.formatFileSize(mContext, currentSize);
        // Any total-size text containing "null" is replaced with "0.00B", so the label reads like
        // "1.2 MB/0.00B" instead of showing that text.
        if (totalSizeText.contains("null")) {
            totalSizeText = "0.00B";
        }

        viewHolder.fileSizeTextView.setText(game.getSpeed());
        viewHolder.totleSizeTextView.setText(currentSizeText + "/" + totalSizeText);
        // Both values are cast to int for the ProgressBar; for example, a count of 200 with a
        // current size of 50 draws the bar a quarter full.
        long count = game.getProgressCount();
        viewHolder.progressBar.setMax((int) count);
        viewHolder.progressBar.setProgress((int) currentSize);
        // Visibility is restored on every bind because several status cases below hide these
        // views, and a recycled row would otherwise keep them hidden.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.totleSizeTextView.setVisibility(View.VISIBLE);

        AppStatus status;
        // A null status is drawn as START, the same fallback ButtonListener uses, so a task with
        // no status shows "暂停".
        if (game.getStatus() == null) {
            status = AppStatus.START;
        } else {
            status = game.getStatus();
        }
        // Each label matches what ButtonListener does for that status: 暂停 stops, 继续 and 重试 start a
        // new task, 安装 installs, and 启动 launches.
        switch (status) {
            case DOWNLOADING:
            case START:
                viewHolder.downloadButton.setText("暂停");
                break;
            case PAUSE:
                viewHolder.downloadButton.setText("继续");
                break;
            case INSTALL:
                viewHolder.downloadButton.setText("安装");
                viewHolder.totleSizeTextView.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                break;
            case OPEN:
            	viewHolder.downloadButton.setText("启动");
            	viewHolder.totleSizeTextView.setVisibility(View.INVISIBLE);
            	break;
            case SUCCESS:
               //隐藏总数量
            	viewHolder.totleSizeTextView.setVisibility(View.INVISIBLE);
            	viewHolder.downloadButton.setText("启动");
                break;
            case READY:
            // READY and FAIL also blank the speed and size texts, so a row waiting for a retry
            // shows only the icon, the name and the bar.
            case FAIL:
                viewHolder.downloadButton.setText("重试");
                viewHolder.totleSizeTextView.setVisibility(View.INVISIBLE);
                viewHolder.fileSizeTextView.setText("");
                viewHolder.totleSizeTextView.setText(""); 
                break;

        }
        // A new listener is bound on each call, so the button acts on the GameApp at this position
        // even when the row view came from another position.
        viewHolder.downloadButton.setOnClickListener(new ButtonListener(game));
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("删除"+game.getGameName()+"?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {      
                    // Steps run in this order: the task is removed from the manager, the
                    // downloaded file is deleted if present, the download.db row is removed,
                    // updateDownApps is called on the manager, the game is handed to
                    // MainApplication.setDownloadSuccess, and a "downloadType" broadcast carrying
                    // AppStatus.DELETE is sent.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DownloadManager.getInstance().removeTask(game);
                       File df = new File(game.getFilePath());
                        if (df.exists() ) {
                            df.delete();
                        }
                        OurFinalDB db = new OurFinalDB(mContext, "download.db");
                        // Rows in the "downloadtask" table are matched by packageName, so every
                        // saved task with this package name is deleted.
                        db.deleteItem("downloadtask", "packageName=?", new String[]{game.getPackageName()});
                        DownloadManager.getInstance().updateDownApps();
                        Intent i = new Intent();
                        i.putExtra("downloadType", AppStatus.DELETE);
                        i.setAction("downloadType");
                        ((MainApplication) mContext.getApplicationContext())
                        .setDownloadSuccess(game);
                        mContext.sendBroadcast(i);
                        
                    }
                }).show();
            }
        });
        return convertView;
    }

    /**
     * Holds one inflated row's child views and is stored on the row's tag, so recycled rows skip
     * the findViewById calls.
     */
    class ViewHolder {
        NetworkImageView icon;

        ProgressBar progressBar;

        TextView sizeTextView;

        TextView nameTextView;

        TextView speedTextView;

        TextView fileSizeTextView;
        
        TextView totleSizeTextView;

        Button downloadButton;
        
        ImageView delete;
    }

    /**
     * Captures one GameApp when the row is bound; onClick reads its status at press time, which
     * may have changed since the row was drawn.
     */
    private class ButtonListener implements View.OnClickListener {
        private GameApp game;

        public ButtonListener(GameApp game) {
            this.game = game;
        }

        @Override
        public void onClick(View v) {
            // A missing status acts as START, the same fallback getView draws it with.
            switch (game.getStatus() == null ? AppStatus.START : game.getStatus()) {
                case DOWNLOADING: // 正在下载
                case START: // 开始下载
                    // After stopping, the manager's download info is refreshed and
                    // notifyDataSetChanged re-reads the list, so the row redraws with the new
                    // status.
                    DownloadManager.getInstance().stopTask(game);
                    DownloadManager.getInstance().refreshDownLoadInfo();
                    notifyDataSetChanged();
                    break;
                case PAUSE: // 暂停下载
                case FAIL: // 下载失败
                case READY: // 初始状态 可以重新下载
                    // PAUSE, FAIL and READY all call newTask for the same game; there is no
                    // separate resume path.
                    DownloadManager.getInstance().newTask(game);
                    DownloadManager.getInstance().refreshDownLoadInfo();
                    notifyDataSetChanged();
                    break;
                case SUCCESS: // 下载成功
                    Tools.launchApp(mContext, game.getPackageName());
                    break;
                case INSTALL: // 已下载，未安装
                    // The apk file is set only by checkGameStatus; when it is null the app is
                    // reset to READY, so the refreshed row offers 重试.
                    if (game.getApkFile() != null) {
                        Tools.installApp(mContext, game.getApkFile());
                    }else {
                        Toast.makeText(mContext, "APK安装包丢失！", Toast.LENGTH_SHORT).show();
                        game.setStatus(AppStatus.READY);
                        notifyDataSetChanged();
                    }  
                    break;
                case OPEN:
                    // Only this branch reports a failed launch; the SUCCESS case ignores
                    // launchApp's result.
                    boolean launched = Tools.launchApp(mContext,  game.getPackageName());
                    if (!launched) {
                        Toast.makeText(mContext, "您还未安装这个APP", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    }

    /**
     * 是否安装SDcard
     * 
     * @return
     */
    private boolean existSDCard() {
        // Returns true only when the external storage state is exactly MEDIA_MOUNTED, so a
        // read-only mount counts as no card.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * Returns the gamebox/apk path on external storage and creates the folder on first use, or
     * returns null when no card is mounted, which getFiles turns into an empty list.
     */
    private String getDirectory() {
        String dir = null;
        if (existSDCard()) {
            dir = Environment.getExternalStorageDirectory().getPath() + "/gamebox/apk/";
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Walks the directory recursively and collects every file whose path ends with type. For
     * example, with ".apk", gamebox/apk/sub/com.example.game.apk is collected. Subfolders whose
     * path contains "/." are not entered.
     */
    private List<File> getFiles(String directory, String type) {
        List<File> apks = new ArrayList<File>();
        // 未挂载SD卡或目录不可读时返回空列表
        if (directory == null) {
            return apks;
        }
        File f = new File(directory);
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a readable directory, so that case also
        // yields an empty list.
        if (files == null) {
            return apks;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                // The last type.length() characters of the path are compared with type, an exact
                // case-sensitive suffix match, so "GAME.APK" is not collected for ".apk".
                if (file.getPath()
                        .substring(file.getPath().length() - type.length())
                        .equals(type)) {
                    apks.add(file);
                }
            } else {
                if (file.getPath().indexOf("/.") == -1) {
                    apks.addAll(getFiles(file.getPath(), type));
                }
            }
        }
        return apks;
    }

    /**
     * Only apps in SUCCESS, READY, INSTALL or OPEN are re-derived; downloading, paused and failed
     * tasks keep their status. An installed package becomes OPEN. Otherwise the app becomes
     * INSTALL when a matching apk is found and READY when none is.
     */
    private void checkGameStatus() {
        // The installed list is refreshed first, so isInstalled below sees apps installed or
        // removed since the last check.
        MainApplication.updateInstalledList(mContext);
        List<File> apks = getFiles(getDirectory(), ".apk");
        if (mDatas != null) {
            for (GameApp game : mDatas) {
                if (game.getStatus() == AppStatus.SUCCESS
                        || game.getStatus() == AppStatus.READY
                        || game.getStatus() == AppStatus.INSTALL
                        || game.getStatus() == AppStatus.OPEN) {
                    if (MainApplication.isInstalled(game.getPackageName())) {
                        game.setStatus(AppStatus.OPEN);
                    } else {
                        // The apk reference is cleared before searching, so a file deleted since
                        // the last check is not kept. A file named "com.example.game.apk" matches
                        // the package name "com.example.game".
                        game.setApkFile(null);
                        for (File file : apks) {
                            String fileName = file.getName();
                            if (fileName.trim().equals(
                                    (game.getPackageName() + ".apk").trim())) {
                                game.setApkFile(file);
                                break;
                            }
                        }
                        if (game.getApkFile() != null) {
                            game.setStatus(AppStatus.INSTALL);
                        } else {
                            game.setStatus(AppStatus.READY);
                        }
                    }
                }
            }
        }
    }
}

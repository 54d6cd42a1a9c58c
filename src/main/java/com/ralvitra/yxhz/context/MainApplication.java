/*
 * Sets up RequestManager, User and DownloadManager once when the process starts. Also keeps a
 * static list of installed package names that isInstalled checks. The list starts empty, so
 * isInstalled returns false for every package until updateInstalledList has run.
 */
package com.ralvitra.yxhz.context;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    private static List<String> installedList = new ArrayList<String>();
    private GameApp mDownloadSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
        User.init(this);
        DownloadManager.init(this);
    }

    /**
     * 记下最近一次下载状态变化的游戏，随后发出 "downloadType" 广播
     */
    public void setDownloadSuccess(GameApp game) {
        mDownloadSuccess = game;
    }

    /**
     * 重新读取已安装的应用
     */
    public static void updateInstalledList(Context context) {
        List<String> list = new ArrayList<String>();
        // Flag 0 asks for no optional package details; only the package name is used.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(info.packageName);
        }
        // The list is built locally and then swapped in as a whole, replacing the previous list.
        installedList = list;
    }

    public static boolean isInstalled(String packageName) {
        return installedList.contains(packageName);
    }
}

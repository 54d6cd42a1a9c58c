/*
 * Holds the folder for downloaded APKs. It sits under external storage and is fixed when the class
 * first loads.
 */
package com.ralvitra.yxhz.data;

import android.os.Environment;

public class Constants {
    /**
     * 下载的安装包存放目录
     */
    public static final String APK_FILE_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/gamebox/apk/";
}

/*
 * Lazily created singleton that wraps the data directory and the external storage root in DevInfo
 * objects; each call builds a new DevInfo, so the paths reflect the Environment values at call
 * time.
 */
package com.ralvitra.yxhz.util;

import android.os.Environment;

import java.io.File;

/**
 * 内部和外部存储的信息
 */
public class Dev_MountInfo implements IDev {
    private static Dev_MountInfo instance;

    public static Dev_MountInfo getInstance() {
        if (instance == null) {
            instance = new Dev_MountInfo();
        }
        return instance;
    }

    @Override
    public DevInfo getInternalInfo() {
        return new DevInfo(Environment.getDataDirectory());
    }

    @Override
    public DevInfo getExternalInfo() {
        return new DevInfo(Environment.getExternalStorageDirectory());
    }

    public static class DevInfo {
        private File path;

        DevInfo(File path) {
            this.path = path;
        }

        public File getPath() {
            return path;
        }
    }
}

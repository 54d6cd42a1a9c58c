package com.ralvitra.yxhz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ralvitra.yxhz.data.Constants;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.network.image.ImageCacheManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;

/**
 * What every test shares: the stand-in API server with the app's hosts routed to it, and waiting on
 * the main looper while Volley's threads work.
 */
public final class Harness {

    /**
     * A fresh server on a free port; the app's hosts now reach it through a new shared request
     * queue (an earlier test's queue may hold a request whose finish its looper dropped, and
     * Volley parks every later request for the same URL behind it).
     */
    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start(0);
        ApiServer.route(server.port());
        RequestManager.getRequestQueue().stop();
        forget(RequestManager.class, "mRequestQueue");
        RequestManager.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * A new app process on a phone whose SD card is mounted and holds no APK: no download manager and
     * no image loader made yet (an earlier test's loader may wait on a batch that its looper dropped).
     * The SD card stays where Constants first found it, as on a phone.
     */
    public static void newProcess() throws Exception {
        File apks = new File(Constants.APK_FILE_FOLDER_PATH);
        ShadowEnvironment.setExternalStorageDirectory(apks.getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(apks);
        forget(DownloadManager.class, "mDownloadManager");
        forget(ImageCacheManager.class, "instance");
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field f = singleton.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Moves the main looper and its clock on until done, for 10 s at the most; returns done. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (done.call()) {
                return true;
            }
            idle(25);
            Thread.sleep(25);
        }
        return done.call();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Moves the main looper's clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

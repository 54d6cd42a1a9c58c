/*
 * Tests the button on each HotGameAdapter row against the stub server. It covers starting a
 * download, pausing and resuming it (暂停/继续), finishing with the rest of the file, the install
 * intent and the download record. It also covers a failed download that toasts and can be started
 * again, and labels chosen from installed packages and APK files on external storage. game builds
 * rows whose download URL points at the server's /apk path; button refreshes the adapter and reads
 * a row's label; click presses the button on a freshly built row.
 */
package com.ralvitra.yxhz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.Constants;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HotGameAdapterTest {
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A list row as BaseGameFragment builds it from gamelist.php. */
    public static GameApp game(ApiServer server, String id, String packageName) {
        GameApp game = new GameApp();
        game.setGameId(id);
        game.setGameName("游戏" + id);
        game.setPackageName(packageName);
        // The stub serves each APK at /apk/<package>.apk on its own port, for example
        // /apk/com.demo.feiche.apk.
        game.setDownLoadUrl("http://127.0.0.1:" + server.port() + "/apk/" + packageName + ".apk");
        return game;
    }

    private static String button(HotGameAdapter adapter, int position) {
        adapter.notifyDataSetChanged();
        View row = adapter.getView(position, null, null);
        return ((Button) row.findViewById(R.id.game_into_button_item_hot_game)).getText().toString();
    }

    private static void click(HotGameAdapter adapter, int position) {
        // No convertView is passed, so each click presses the button on a newly built row.
        adapter.getView(position, null, null).findViewById(R.id.game_into_button_item_hot_game).performClick();
    }

    @Test
    public void downloadPausesResumesWithRangeInstallsAndRecords() throws Exception {
        User.getInstance().setPhone("13800000000");
        final File apk = new File(Constants.APK_FILE_FOLDER_PATH + "com.demo.feiche.apk");
        final HotGameAdapter adapter = new HotGameAdapter(new ArrayList<GameApp>(
                Arrays.asList(game(server, "6", "com.demo.feiche"))), activity);
        assertEquals("下载", button(adapter, 0));
        // a 4 MB APK stays in flight for minutes, however slow the machine
        JSONObject feiche = server.data.getJSONArray("games").getJSONObject(5);
        // 4 << 20 is 4,194,304 bytes.
        feiche.put("bytes", 4 << 20);

        click(adapter, 0);
        // Bytes on disk together with the 暂停 label show that the download is in progress.
        assertTrue(Harness.waitFor(() -> apk.length() > 0 && "暂停".equals(button(adapter, 0))));
        click(adapter, 0);
        assertEquals("继续", button(adapter, 0));
        // The sleep lets writes already in flight finish before the paused length is read.
        Thread.sleep(300);
        long paused = apk.length();
        Thread.sleep(500);
        Harness.idle(500);
        // The length taken after another 500 ms plus idling must be unchanged, proving nothing is
        // written while paused.
        assertEquals(paused, apk.length());

        // resumed from where it stopped, with 8 KB left on the server
        feiche.put("bytes", paused + 8192);
        click(adapter, 0);
        // The install screen is started from the application context, so the application's shadow
        // is the one queried.
        assertTrue(Harness.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(paused + 8192, bytes.length);
        // Byte i of the stub body is i % 251, so a resumed part written at the wrong offset would
        // break the pattern.
        for (int i = 0; i < bytes.length; i++) {
            assertEquals((byte) (i % 251), bytes[i]);
        }
        // The download record sent for game 6 appears in the user's downloads on the server.
        assertTrue(Harness.waitFor(() -> server.data.getJSONArray("users").getJSONObject(0)
                .getJSONArray("downloads").toString().contains("\"6\"")));
    }

    @Test
    public void failedDownloadToastsAndOffersTheDownloadAgain() throws Exception {
        final HotGameAdapter adapter = new HotGameAdapter(new ArrayList<GameApp>(
                Arrays.asList(game(server, "99", "com.demo.missing"))), activity);
        click(adapter, 0);
        assertTrue(Harness.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载失败")));
        // the button starts it again: 开始下载, then 下载失败 once more
        final int shown = ShadowToast.shownToastCount();
        adapter.notifyDataSetChanged();
        click(adapter, 0);
        assertTrue(Harness.waitFor(() -> ShadowToast.shownToastCount() == shown + 2));
    }

    @Test
    public void statusFollowsInstalledPackagesAndApkFiles() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.demo.longyu";
        // An installed package gives its row the 启动 label.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        File folder = new File(Constants.APK_FILE_FOLDER_PATH);
        folder.mkdirs();
        // An empty file named after the package is enough for the 安装 label.
        new FileOutputStream(new File(folder, "com.demo.mofa.apk")).close();
        List<GameApp> games = new ArrayList<GameApp>(Arrays.asList(game(server, "1", "com.demo.longyu"),
                game(server, "4", "com.demo.mofa"), game(server, "3", "com.demo.tiejia")));
        HotGameAdapter adapter = new HotGameAdapter(games, activity);
        assertEquals("启动", button(adapter, 0));
        assertEquals("安装", button(adapter, 1));
        // With neither an installed package nor a file, the label is 下载.
        assertEquals("下载", button(adapter, 2));
        // with no SD card there is no APK to find
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // A new adapter is built after unmounting, so its row reads the storage state as it is
        // now.
        assertEquals("下载", button(new HotGameAdapter(games, activity), 1));
    }
}

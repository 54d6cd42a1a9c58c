/*
 * Checks that DownloadManager, on a new process, loads the stored download tasks from download.db
 * and changes their states. It also checks that a success whose download record is still pending
 * in the downloadType preferences is sent to the server and then cleared. stored inserts one
 * GameApp row into the downloadtask table.
 */
package com.ralvitra.yxhz.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.User;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.OurFinalDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private static GameApp stored(OurFinalDB db, String id, String packageName, AppStatus status, String percentage) {
        GameApp game = new GameApp();
        game.setGameId(id);
        game.setPackageName(packageName);
        game.setStatus(status);
        game.setPercentage(percentage);
        // The rows must go into the downloadtask table for the manager to load them.
        db.insertObject(game, "downloadtask");
        return game;
    }

    @Test
    public void storedStatesComeBackAtStartAndUnsentRecordsAreSent() throws Exception {
        ApiServer server = Harness.startServer();
        Harness.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        User.getInstance().setPhone("13800000000");
        OurFinalDB db = new OurFinalDB(context, "download.db");
        // A task stored as downloading at 100% comes back as SUCCESS.
        stored(db, "8", "com.demo.xiangsu", AppStatus.DOWNLOADING, "100%");
        stored(db, "2", "com.demo.xinghai", AppStatus.DOWNLOADING, "40%");
        stored(db, "3", "com.demo.tiejia", AppStatus.FAIL, "");
        stored(db, "4", "com.demo.mofa", AppStatus.START, "");
        stored(db, "7", "com.demo.jianghu", AppStatus.READY, "30%");
        // The pending record maps the package to its game id; commit writes it synchronously,
        // before the manager starts.
        context.getSharedPreferences("downloadType", Context.MODE_PRIVATE).edit()
                .putString("com.demo.xiangsu", "8").commit();

        Map<String, AppStatus> statuses = new HashMap<String, AppStatus>();
        // getInstance after newProcess gives a manager that loads the rows stored above.
        for (GameApp game : DownloadManager.getInstance().getApps()) {
            statuses.put(game.getPackageName(), game.getStatus());
        }
        assertEquals(AppStatus.SUCCESS, statuses.get("com.demo.xiangsu"));
        // a download cut off by the app's end is paused
        assertEquals(AppStatus.PAUSE, statuses.get("com.demo.xinghai"));
        // FAIL is kept as it is, while START and READY are paused like an interrupted download.
        assertEquals(AppStatus.FAIL, statuses.get("com.demo.tiejia"));
        assertEquals(AppStatus.PAUSE, statuses.get("com.demo.mofa"));
        assertEquals(AppStatus.PAUSE, statuses.get("com.demo.jianghu"));

        // the stored statuses survive the next start too
        Harness.newProcess();
        // The second app listed is still paused after another restart.
        assertEquals(AppStatus.PAUSE, DownloadManager.getInstance().getApps().get(1).getStatus());

        // the success whose record was not sent is sent now
        assertTrue(Harness.waitFor(() -> context.getSharedPreferences("downloadType", Context.MODE_PRIVATE)
                .getString("com.demo.xiangsu", null) == null));
        assertTrue(server.data.getJSONArray("users").getJSONObject(0).getJSONArray("downloads").toString().contains("\"8\""));
        server.stop();
    }
}

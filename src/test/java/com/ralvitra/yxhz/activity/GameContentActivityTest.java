/*
 * Tests GameContentActivity, opened with a gameId, a package name and a download URL on the API
 * server, plus extras given by each test. open() waits for the game name to appear, so checks
 * after it see the loaded details. The test opens the game as one of the user's own. It checks the
 * details, screenshots and comments and follows the article, card and recharge buttons. It then
 * downloads, pauses and resumes through the DownloadManager singleton while a second screen
 * follows the same task's status.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.util.TextUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GameContentActivityTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and joins the started activity's class name and gameId extra into one
     * string, so one assert covers both.
     */
    private static String started(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        return started.getComponent().getClassName() + " " + started.getStringExtra("gameId");
    }

    private static String button(Activity a) {
        return text(a, R.id.game_content_download_button);
    }

    /**
     * putExtras(extras) runs last, so a caller's extras are added to the defaults or replace them.
     */
    private Activity open(Intent extras) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW).putExtra("gameId", "1").putExtra("packageName", "com.demo.longyu")
                .putExtra("downloadUrl", "http://127.0.0.1:" + server.port() + "/apk/com.demo.longyu.apk")
                .putExtras(extras);
        Activity a = Robolectric.buildActivity(GameContentActivity.class, i).setup().get();
        assertTrue(Harness.waitFor(() -> "龙域传说".equals(text(a, R.id.game_content_game_name))));
        return a;
    }

    @Test
    public void myGameShowsInfoShotsCommentsAndItsButtonsAct() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
        // as My games opens it: no status
        Activity a = open(new Intent().putExtra("isMine", true).putExtra("payurl", "http://www.pay.example/pay/1.html"));
        // The update time is built with TextUtil.formatYMD from the value 1420500000, so the
        // expected text follows that helper rather than a fixed date string.
        assertEquals("1.1.1 中文 4.5 " + TextUtil.formatYMD(1420500000L), text(a, R.id.game_content_version_tv) + " "
                + text(a, R.id.game_content_language_tv) + " " + text(a, R.id.game_content_rates) + " "
                + text(a, R.id.game_content_update_time_tv));
        assertTrue(text(a, R.id.game_content_viewpager_intro).startsWith("龙域传说是一款"));
        // Three screenshot views are added to game_photo. The comment tab is tapped before the
        // comments list is checked for three entries.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.game_photo)).getChildCount());
        a.findViewById(R.id.game_content_command_tab).performClick();
        Harness.idle(10);
        ListView comments = (ListView) a.findViewById(R.id.game_content_viewpager_commits);
        assertTrue(Harness.waitFor(() -> comments.getCount() == 3));

        assertEquals(GameArticleListActivity.class.getName() + " 1", started(a, R.id.game_content_artical_button));
        assertEquals(TakeCardActivity.class.getName() + " 1", started(a, R.id.game_content_take_card_button));
        // With isMine and a payurl the recharge button is visible, and clicking it starts an
        // intent whose data is that pay URL.
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_content_recharge_button).getVisibility());
        a.findViewById(R.id.game_content_recharge_button).performClick();
        assertEquals("http://www.pay.example/pay/1.html", shadowOf(a).getNextStartedActivity().getDataString());

        // 下载 -> 暂停 -> 继续, through DownloadManager
        View download = a.findViewById(R.id.game_content_download_button);
        // Before the download the button shows 下载 with the size from the loaded game data. bytes
        // is raised only afterwards, so the download stays running while paused and resumed.
        assertEquals("下载(0.04MB)", button(a));
        // a 4 MB APK stays in flight for minutes, however slow the machine
        server.data.getJSONArray("games").getJSONObject(0).put("bytes", 4 << 20);
        download.performClick();
        assertTrue(Harness.waitFor(() -> "暂停".equals(button(a))));
        download.performClick();
        assertEquals("继续", button(a));
        // The pause is recorded in DownloadManager, whose first app is this game.
        assertEquals(AppStatus.PAUSE, DownloadManager.getInstance().getApps().get(0).getStatus());

        // opened again from a list, not mine: its stored record shows, not the list's READY; no recharge
        Activity b = open(new Intent().putExtra("status", AppStatus.READY));
        // The stored paused record outranks the READY status passed in, so the button does not
        // offer 下载.
        assertFalse(button(b).startsWith("下载"));
        assertEquals(View.GONE, b.findViewById(R.id.game_content_recharge_button).getVisibility());
        download.performClick(); // resumed elsewhere: this screen follows the broadcasts
        assertTrue(Harness.waitFor(() -> "暂停".equals(button(b))));
        // Clicking on b pauses the task again. Removing updatetime then makes the last open()
        // check that the game name still loads.
        b.findViewById(R.id.game_content_download_button).performClick();
        server.data.getJSONArray("games").getJSONObject(0).remove("updatetime");
        open(new Intent()); // a game with no update time shows too
    }
}

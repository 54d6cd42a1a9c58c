/*
 * Checks the download list screen and the two-tab download screen. The first test queues three
 * GameApp tasks in the DownloadManager singleton: one that completes, one whose id 99 ends in
 * FAIL, and one stopped right after it starts. It then builds DownloadManagerActivity and reads
 * each row's button through the list adapter. Clicking those buttons resumes, pauses, installs and
 * launches, and the paused task is deleted through a confirmation dialog. setUp calls
 * Harness.newProcess before any task is made.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.HotGameAdapterTest;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.Constants;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.view.PagerSlidingTabStrip;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GameApp game(String id, String packageName) {
        return HotGameAdapterTest.game(server, id, packageName);
    }

    /**
     * Asks the adapter for a fresh view on each call instead of reading the ListView's children,
     * so the row shows the task's state at that moment.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String button(ListView list, int position) {
        return ((Button) row(list, position).findViewById(R.id.download_bt)).getText().toString();
    }

    @Test
    public void eachTaskShowsItsProgressAndItsButtonActs() throws Exception {
        final GameApp done = game("8", "com.demo.xiangsu");
        final GameApp running = game("6", "com.demo.feiche");
        final GameApp failed = game("99", "com.demo.missing");
        // a 4 MB APK stays in flight for minutes, however slow the machine
        server.data.getJSONArray("games").getJSONObject(5).put("bytes", 4 << 20);
        DownloadManager.getInstance().newTask(done);
        DownloadManager.getInstance().newTask(failed);
        DownloadManager.getInstance().newTask(running);
        // Stopping right after newTask leaves this task paused, which its row shows as 继续
        // (continue).
        DownloadManager.getInstance().stopTask(running);
        // The screen is built only after the other two tasks settle. Rows follow the order of the
        // newTask calls: success shows 安装 (install), failure 重试 (retry), paused 继续.
        assertTrue(Harness.waitFor(() -> done.getStatus() == AppStatus.SUCCESS && failed.getStatus() == AppStatus.FAIL));

        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView_download_manager);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("安装", button(list, 0));
        assertEquals("重试", button(list, 1));
        assertEquals("继续", button(list, 2));

        // Resuming turns the button to 暂停 once running, and the size text ends with the 4 MB total
        // as Formatter prints it; a second click pauses it again at once.
        row(list, 2).findViewById(R.id.download_bt).performClick();
        assertTrue(Harness.waitFor(() -> "暂停".equals(button(list, 2))));
        assertTrue(((TextView) row(list, 2).findViewById(R.id.totalsize)).getText().toString()
                .endsWith("/" + Formatter.formatFileSize(activity, 4 << 20)));
        row(list, 2).findViewById(R.id.download_bt).performClick();
        assertEquals("继续", button(list, 2));

        // The finished task's button starts an install intent whose data path is the APK named
        // after the package inside APK_FILE_FOLDER_PATH.
        row(list, 0).findViewById(R.id.download_bt).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(Constants.APK_FILE_FOLDER_PATH, "com.demo.xiangsu.apk").getPath(), install.getData().getPath());

        // Registering a launcher activity for the package makes the app count as installed. After
        // notifyDataSetChanged the button reads 启动 (launch) and starts that component.
        ComponentName main = new ComponentName("com.demo.xiangsu", "com.demo.xiangsu.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals("启动", button(list, 0));
        row(list, 0).findViewById(R.id.download_bt).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // Deleting the paused task asks for confirmation; after the positive button the adapter
        // holds two rows and the task's file is gone from disk.
        row(list, 2).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle(100);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertFalse(new File(running.getFilePath()).exists());
    }

    @Test
    public void downloadTabsScreenShowsItsTwoTabs() {
        // The tab screen's pager titles its pages 下载管理 and 下载记录 and shows the tab strip.
        DownlaodActivity activity = Robolectric.buildActivity(DownlaodActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_menu_download);
        assertEquals("下载管理", pager.getAdapter().getPageTitle(0));
        assertEquals("下载记录", pager.getAdapter().getPageTitle(1));
        assertEquals(View.VISIBLE, ((PagerSlidingTabStrip) activity.findViewById(R.id.pagerTab_menu_download)).getVisibility());
    }
}

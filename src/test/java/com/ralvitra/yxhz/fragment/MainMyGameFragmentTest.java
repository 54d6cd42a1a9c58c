/*
 * Tests MainMyGameFragment, a two-page pager holding the user's games and the APK manager. With a
 * logged-in user, it loads that user's downloaded games page by page, and a tap opens the game's
 * detail marked as owned. When logged out, the list is left with no adapter. show() builds a new
 * activity and attaches a new fragment each time it is called.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.GameContentActivity;
import com.ralvitra.yxhz.data.User;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainMyGameFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
        new Instrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FragmentActivity show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMyGameFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void listsTheGamesTheUserDownloadedPageByPageAndATapOpensItsDetailAsMine() throws Exception {
        // Gives the first stub user downloads of games 1 to 12, which makes a first page of 10
        // games and a second page of 2.
        JSONArray downloads = new JSONArray();
        for (int id = 1; id <= 12; id++) {
            downloads.put(String.valueOf(id));
        }
        server.data.getJSONArray("users").getJSONObject(0).put("downloads", downloads);
        // The User singleton is given that id and logged in before the fragment is shown.
        User.getInstance().setUserId("10001");
        User.getInstance().setLogin(true);
        FragmentActivity activity = show();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_main_game);
        assertEquals("我的游戏", pager.getAdapter().getPageTitle(0));
        assertEquals("安装包管理", pager.getAdapter().getPageTitle(1));

        // The list may not exist until the pager builds its first page, so the wait checks for
        // null first. A count of 11 means 10 games plus the footer.
        assertTrue(Harness.waitFor(() -> activity.findViewById(R.id.all_game) != null
                && ((ListView) activity.findViewById(R.id.all_game)).getAdapter().getCount() == 11));
        final ListView list = (ListView) activity.findViewById(R.id.all_game);
        // at the bottom, scrolled twice before page 2 comes: it is asked for once
        Harness.idle(3500);
        // Two scrolls to the end, 50 ms apart, both happen before page 2 arrives.
        list.setSelection(list.getCount() - 1);
        Harness.idle(50);
        list.setSelection(list.getCount() - 2);
        // The count must reach 13 (12 games plus the footer) and, after more idling and another
        // scroll to the end, stay at 13.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() >= 13));
        Harness.idle(3500);
        list.setSelection(list.getCount() - 1);
        Harness.idle(3500);
        assertEquals(13, list.getAdapter().getCount());

        // Row 0 is game 1. Its intent carries isMine set to true, the game id, and a pay page URL
        // on the stub server.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameContentActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isMine", false));
        assertEquals("1", detail.getStringExtra("gameId"));
        assertEquals("http://127.0.0.1:" + server.port() + "/pay/1.html", detail.getStringExtra("payurl"));
    }

    @Test
    public void loggedOutItAsksNothing() throws Exception {
        FragmentActivity activity = show();
        // Waits for the list to exist, then idles 1 s so that any load would have had time to set
        // an adapter.
        assertTrue(Harness.waitFor(() -> activity.findViewById(R.id.all_game) != null));
        Harness.idle(1000);
        assertNull(((ListView) activity.findViewById(R.id.all_game)).getAdapter());
    }
}

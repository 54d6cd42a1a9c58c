/*
 * Tests BaseGameFragment, the paged game list behind the four tabs of MainGameFragment, against
 * the stub ApiServer. It covers row contents, paging to the end, taps on the header, footer and
 * rows, the auto-advancing ad banner, and keeping the fragment's type across activity recreation.
 * The tests share static state: each type's data list and page number, and the static mImages list
 * of ads. tearDown clears mImages so that one test's ads do not reach the next.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.GameContentActivity;
import com.ralvitra.yxhz.entity.AdvertiseImage;
import com.ralvitra.yxhz.util.TextUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseGameFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
    }

    @After
    public void tearDown() {
        BaseGameFragment.mImages.clear();
        server.stop();
    }

    @Test
    public void fourTabsLoadPageByPageStopAtTheEndAndOpenTheTappedGame() throws Exception {
        // Each of types 0 to 3 is emptied and reset to page 0 before the tabs load, so the counts
        // below start from a known state.
        for (int i = 0; i < 4; i++) { // the lists are static: a new process starts with none
            BaseGameFragment type = new BaseGameFragment(i);
            type.getDatas().clear();
            type.setPage(0);
        }
        // The row built from this game must still render even though its updatetime field is
        // missing.
        server.data.getJSONArray("games").getJSONObject(5).remove("updatetime"); // on page 2: shown with none
        // Touch mode leaves no list row selected while the test scrolls with setSelection.
        new Instrumentation().setInTouchMode(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainGameFragment main = new MainGameFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Harness.idle(10);

        // The tab strip's first child holds one TextView per tab. Their texts, joined with
        // trailing spaces, give the expected four titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.getView().findViewById(R.id.pagerTab_main_game)).getChildAt(0);
        String titles = "";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles += ((TextView) tabs.getChildAt(i)).getText() + " ";
        }
        assertEquals("最热门 高评分 新发布 新更新 ", titles);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the first tab's fragment.
        final ListView hot = (ListView) main.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager_main_game + ":0").getView()
                .findViewById(R.id.listView_game);
        // banner header + 10 games + loading footer
        assertTrue(Harness.waitFor(() -> hot.getCount() == 12));
        // Position 8 counts the banner header at position 0.
        View row = hot.getAdapter().getView(8, null, hot); // 8th by downloads: game 12
        String shown = "";
        for (int id : new int[] {R.id.game_name_item_hot_game, R.id.game_size_item_hot_game, R.id.game_version_item_hot_game,
                R.id.game_download_times_item_hot_game, R.id.game_rate_item_hot_game, R.id.game_update_item_hot_game}) {
            shown += ((TextView) row.findViewById(id)).getText() + " ";
        }
        // The expected fields, in order, are name, size, version, download count, rating and the
        // update time formatted by TextUtil.formatMD.
        assertEquals("云端牧场 0.03 1.0.12 9900 3.7 " + TextUtil.formatMD(1420900000L) + " ", shown);

        // Selecting the footer fetches page 2, which adds 2 games: 12 + 2 = 14 items.
        hot.setSelection(hot.getCount() - 1);
        assertTrue(Harness.waitFor(() -> hot.getCount() == 14));
        // After idling 3 s, a second scroll to the end fetches an empty page 3. That turns the
        // footer into the end text while the count stays at 14.
        Harness.idle(3000);
        hot.setSelection(hot.getCount() - 1);
        // The footer row is a ViewGroup whose second child is its text.
        TextView footer = (TextView) ((ViewGroup) hot.getAdapter().getView(13, null, hot)).getChildAt(1);
        assertTrue(Harness.waitFor(() -> "已经到底了".equals(footer.getText().toString())));
        assertEquals(14, hot.getCount());

        // Taps on the header (position 0) and the footer (position 13) must start no activity. A
        // tap on position 1, the game first by downloads, opens GameContentActivity with gameId 5.
        hot.performItemClick(null, 0, 0); // the banner header
        hot.performItemClick(null, 13, 0); // the loading footer
        assertNull(shadowOf(activity).getNextStartedActivity());
        hot.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("gameId"));
    }

    @Test
    public void theBannerIsHiddenWithoutAdsAndShowsThemMovingOnEveryFourSeconds() throws Exception {
        // With no ads in the static list, the banner starts hidden.
        BaseGameFragment.mImages.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseGameFragment list = new BaseGameFragment(3);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ViewPager banner = (ViewPager) list.getView().findViewById(R.id.viewPager_game_adverise);
        assertEquals(View.GONE, banner.getVisibility());

        // Three ads carrying only an articleId; notifyAdUpdate then makes the banner visible.
        for (String article : new String[] {"2668", "101", "301"}) {
            BaseGameFragment.mImages.add(new AdvertiseImage(new JSONObject().put("articleId", article)));
        }
        list.notifyAdUpdate();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner stays on the same page through 3.9 s of idling, moves one page at 4 s, and
        // moves again 4 s later.
        int first = banner.getCurrentItem();
        Harness.idle(3900);
        assertEquals(first, banner.getCurrentItem());
        Harness.idle(100);
        assertEquals(first + 1, banner.getCurrentItem());
        Harness.idle(4000);
        assertEquals(first + 2, banner.getCurrentItem());
        // page 50002 shows ad 50002 % 3 = 1: a tap opens its article
        list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_game_adverise + ":"
                + (first + 2)).getView().findViewById(R.id.fragment_image_imageView).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("articleId"));
    }

    @Test
    public void aPageReMadeWithItsActivityKeepsItsType() throws Exception {
        // Recreating the activity restores the fragment from saved state. assertSame checks by
        // identity that the restored page still uses the static data list of type 2.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BaseGameFragment(2)).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        BaseGameFragment page = (BaseGameFragment) controller.recreate().get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertSame(new BaseGameFragment(2).getDatas(), page.getDatas());
    }
}

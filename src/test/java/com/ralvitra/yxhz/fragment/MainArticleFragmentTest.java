/*
 * Tests MainArticleFragment's three article tabs against the stub server: tab titles, paging to
 * the end, opening an article, footer taps, and the error view when the server is down. setUp
 * builds the activity and the fragment without attaching it; show() adds the fragment and idles
 * briefly. The helpers reach each tab's list through the pager's child fragment tags and count
 * rows without the loading footer.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.ArticleDetailActivity;

import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainArticleFragmentTest {
    private ApiServer server;
    private FragmentActivity activity;
    private MainArticleFragment main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        new Instrumentation().setInTouchMode(true); // as on a phone: no row selected
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main = new MainArticleFragment();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles 10 ms after the transaction so that work posted by the new views can run before any
     * lookups.
     */
    private void show() {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Harness.idle(10);
    }

    /**
     * Finds a page by FragmentPagerAdapter's tag format. A page exists only once the pager has
     * created it, which is why tab 2 is clicked before its list is used.
     */
    private View page(int page) {
        return main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main_article + ":" + page).getView();
    }

    private ListView list(int page) {
        return (ListView) page(page).findViewById(R.id.game_article_list);
    }

    private TextView tab(int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) main.getView().findViewById(R.id.pagerTab_main_article)).getChildAt(0))
                .getChildAt(i);
    }

    /**
     * Excludes footers from the count: 10 articles plus the loading footer give a count of 11, and
     * rows returns 10.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void threeTabsLoadPageByPageAndOpenTheTappedArticle() throws Exception {
        // Counts live Volley NetworkDispatcher threads, both before and after loading.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long before = dispatchers.getAsLong();
        show();
        String[] titles = {"文章", "公告", "攻略"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tab(i).getText().toString());
        }
        // Pages 0 and 1 both load at once, because ViewPager creates the neighbour of the current
        // page.
        for (int page : new int[] {0, 1}) {
            assertTrue(Harness.waitFor(() -> rows(list(page)) == 10));
        }

        // 文章 (news) has 12 articles: page 2 brings 2, page 3 is empty and ends the list
        ListView news = list(0);
        // Selecting row 9, the last row of the first page, is enough to fetch page 2.
        news.setSelection(9);
        assertTrue(Harness.waitFor(() -> rows(news) == 12));
        // After idling 5 s, selecting row 11 fetches an empty page 3, which ends the list.
        Harness.idle(5000);
        news.setSelection(11);
        // Position 12 is the footer after 12 articles; its second child holds the footer text.
        TextView footer = (TextView) ((ViewGroup) news.getAdapter().getView(12, null, news)).getChildAt(1);
        assertTrue(Harness.waitFor(() -> "已经到底了".equals(footer.getText().toString())));
        assertEquals(12, rows(news));

        // The first row is expected to be article 112.
        news.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("112", started.getStringExtra("articleId"));

        // Clicking the third tab makes the pager create its page, which then loads its first 10
        // rows.
        tab(2).performClick();
        assertTrue(Harness.waitFor(() -> rows(list(2)) == 10));
        // each page went through the app's one queue: no dispatcher started (an earlier test's may end)
        assertTrue(dispatchers.getAsLong() <= before);
    }

    @Test
    public void tappingTheLoadingFooterOfEachListOpensNothing() throws Exception {
        // Each list's footer sits at position rows(list). Tab 2 is clicked first so that its page
        // exists.
        show();
        for (int page = 0; page < 3; page++) {
            if (page == 2) {
                tab(2).performClick();
            }
            ListView list = list(page);
            list.performItemClick(null, rows(list), 0);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsLoadFailed() throws Exception {
        // With the server stopped before show(), the first load fails. Page 0's empty view must
        // become visible and show the failure text.
        server.stop();
        show();
        View empty = page(0).findViewById(R.id.framgment_game_article_emptyView);
        TextView text = (TextView) empty.findViewById(R.id.emptyView_textView);
        assertTrue(Harness.waitFor(() -> "加载失败".equals(text.getText().toString())));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

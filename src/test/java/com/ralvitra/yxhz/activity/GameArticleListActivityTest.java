/*
 * Tests GameArticleListActivity, which shows a game's articles page by page under a title built
 * from the gameName extra. Rows are counted without the list's footer, whose second child shows
 * the loading state text. The first test loads page one and scrolls to its last row to fetch page
 * two. It then opens the first article and stops the server so a further page fails. The second
 * test covers a game with no articles and a failed first load, both of which show the empty view.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GameArticleListActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        new Instrumentation().setInTouchMode(true); // as on a phone: no row selected
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(String gameId) {
        Intent intent = new Intent().putExtra("gameId", gameId).putExtra("gameName", "龙域传说");
        return Robolectric.buildActivity(GameArticleListActivity.class, intent).setup().get();
    }

    private static int rows(ListView list) {
        // getCount includes footer views, so they are subtracted to count article rows only.
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void listsTheGamesArticlesPageByPageAndOpensTheTappedOne() throws Exception {
        // Leaving one article without addtime checks that such an article still becomes a row;
        // page two then adds a single row, taking the count from 10 to 11.
        server.data.getJSONArray("articles").getJSONObject(24).remove("addtime"); // 301, on page 2
        Activity activity = open("1");
        assertEquals("龙域传说的文章", ((TextView) activity.findViewById(R.id.game_articleList_textView_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.activity_game_article_listView);
        assertTrue(Harness.waitFor(() -> rows(list) == 10));
        // After an idle, selecting row 9, the last of the first ten, is what brings in the next
        // page.
        Harness.idle(2000);
        list.setSelection(9);
        assertTrue(Harness.waitFor(() -> rows(list) == 11));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_game_list_emptyView).getVisibility());

        // Tapping position 0 starts ArticleDetailActivity with that row's article id, 311.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("311", started.getStringExtra("articleId"));

        server.stop(); // a later page fails: the rows loaded stay
        Harness.idle(2000);
        // Selecting the last row asks for another page. With the server down, the footer at
        // adapter position 11 shows 已经到底了 (reached the end) and the list stays visible instead of
        // the empty view.
        list.setSelection(10);
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(1);
        assertTrue(Harness.waitFor(() -> "已经到底了".equals(footer.getText().toString())));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void anEmptyOrFailedLoadShowsTheEmptyView() throws Exception {
        // Game 3 has no articles, so the footer sits at position 0, shows the end text and the
        // empty view appears. A screen opened after the server stops reads 加载失败 (load failed) in
        // the empty view.
        Activity empty = open("3");
        ListView list = (ListView) empty.findViewById(R.id.activity_game_article_listView);
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertTrue(Harness.waitFor(() -> "已经到底了".equals(footer.getText().toString())));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.activity_game_list_emptyView).getVisibility());
        server.stop();
        Activity failed = open("1");
        TextView text = (TextView) failed.findViewById(R.id.emptyView_textView);
        assertTrue(Harness.waitFor(() -> "加载失败".equals(text.getText().toString())));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.activity_game_list_emptyView).getVisibility());
    }
}

/*
 * Exercises SearchGameActivity against the stub server. Status and type tags load, and selection
 * within the status row moves from one tag to another. A keyword search filtered by the chosen
 * tags lists the matching games with a download button whose click records a download for the
 * user. A search with no match shows the no-result text instead of the list, and a stopped server
 * makes tag loading fail with a toast.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchGameActivityTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tagsFromTheServerSearchShowsMatchingGamesWithDownloadButtonsOrNoResult() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
        // The phone identifies the user, so the download click is recorded under users[0] on the
        // server.
        User.getInstance().setPhone("13800000000");
        Activity a = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
        ViewGroup status = (ViewGroup) a.findViewById(R.id.acti_search_status_layout);
        ViewGroup type = (ViewGroup) a.findViewById(R.id.acti_search_type_list);
        // Type tags come from the server, so the test waits for all 5; the 4 status tags are
        // checked only after that.
        assertTrue(Harness.waitFor(() -> type.getChildCount() == 5));
        assertEquals(4, status.getChildCount());
        // The first status tag starts selected, and clicking another one clears it.
        assertTrue(status.getChildAt(0).isSelected());
        status.getChildAt(1).performClick(); // 公测
        assertFalse(status.getChildAt(0).isSelected());
        assertTrue(status.getChildAt(1).isSelected());
        type.getChildAt(1).performClick(); // 角色扮演
        assertTrue(type.getChildAt(1).isSelected());

        EditText key = (EditText) a.findViewById(R.id.acti_search_et);
        key.setText("江湖");
        // The field is removed before the search is sent, so the response row lacks it.
        server.data.getJSONArray("games").getJSONObject(6).remove("updatetime"); // a row with no time still shows
        a.findViewById(R.id.acti_search_btn).performClick();
        ListView results = (ListView) a.findViewById(R.id.acti_search_list1);
        // Only 江湖夜雨 matches the keyword together with the 公测 and 角色扮演 tags.
        assertTrue(Harness.waitFor(() -> results.getCount() == 1));
        // getView is called on the adapter directly, so the row is built without a layout pass.
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("江湖夜雨", ((TextView) row.findViewById(R.id.game_name_item_hot_game)).getText().toString());
        Button download = (Button) row.findViewById(R.id.game_into_button_item_hot_game);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // the download record names the game
        assertTrue(Harness.waitFor(() -> server.data.getJSONArray("users").getJSONObject(0)
                .getJSONArray("downloads").toString().contains("\"7\"")));

        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.setText("飞车"); // 极速飞车 is 删档测试, not 公测
        a.findViewById(R.id.acti_search_btn).performClick();
        View none = a.findViewById(R.id.acti_search_noresult_tv1);
        assertTrue(Harness.waitFor(() -> none.getVisibility() == View.VISIBLE));
        // The result list is hidden while the no-result text is shown.
        assertEquals(View.GONE, results.getVisibility());

        server.stop(); // the tags fail to load: the screen says so
        // A new activity asks for the tags again, and that request now fails because the server is
        // stopped.
        Robolectric.buildActivity(SearchGameActivity.class).setup();
        assertTrue(Harness.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
    }
}

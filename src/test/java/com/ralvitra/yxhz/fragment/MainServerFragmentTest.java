/*
 * Tests MainServerFragment's list of server openings against the stub data. It checks the row text
 * for a server found by sorting on open time, and paging that ends after an empty page and stays
 * ended. The footer helper builds the last adapter item; its second child holds the footer text.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainServerFragmentTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String footer(ListView list) {
        // The last adapter position is the footer, so the helper reads its text by building that
        // view.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString();
    }

    @Test
    public void listsOpenServersPageByPageUntilTheEnd() throws Exception {
        ApiServer server = Harness.startServer();
        new Instrumentation().setInTouchMode(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainServerFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) activity.findViewById(R.id.lv_gameServe);
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 11));

        // Sorts the first 12 stub servers by opentime to predict the row order; row 1 should be
        // the second-soonest opening.
        List<JSONObject> servers = new ArrayList<JSONObject>();
        for (int i = 0; i < 12; i++) {
            servers.add(server.data.getJSONArray("openservers").getJSONObject(i));
        }
        servers.sort((a, b) -> Long.compare(a.optLong("opentime"), b.optLong("opentime")));
        // the second soonest opens at half past
        Calendar open = Calendar.getInstance();
        open.setTimeInMillis(servers.get(1).getLong("opentime"));
        // Confirms the stub data puts that opening at minute 30, so the ":30" suffix below is a
        // fixed check.
        assertEquals(30, open.get(Calendar.MINUTE));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(servers.get(1).getString("servername"), text(row, R.id.servername));
        assertEquals("开服时间", text(row, R.id.opentime));
        // Calendar months are 0-based, hence the + 1. The hour is not padded, so 9 o'clock on 7
        // March gives "3月7日  9:30".
        assertEquals((open.get(Calendar.MONTH) + 1) + "月" + open.get(Calendar.DATE) + "日  "
                + open.get(Calendar.HOUR_OF_DAY) + ":30", text(row, R.id.inforation));

        // scrolled to the bottom: page 2, then the empty page 3 ends the list
        list.setSelection(list.getCount() - 1);
        // The list starts with 11 items (10 servers plus the footer); page 2 adds 2, for 13.
        assertTrue(Harness.waitFor(() -> list.getAdapter().getCount() == 13));
        Harness.idle(3500);
        list.setSelection(list.getCount() - 1);
        assertTrue(Harness.waitFor(() -> "已经到底了".equals(footer(list))));
        // and stays ended when scrolled again later
        Harness.idle(3500);
        // Scrolling to the top and back after the end must not fetch again. The real sleep gives
        // any network thread time to answer before the footer and count are checked.
        list.setSelection(0);
        Harness.idle(100);
        list.setSelection(list.getCount() - 1);
        Thread.sleep(300);
        Harness.idle(100);
        assertEquals("已经到底了", footer(list));
        assertEquals(13, list.getAdapter().getCount());
        server.stop();
    }
}

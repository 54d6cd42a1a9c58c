/*
 * Opens AnnouncementActivity with an articleId extra and checks that the title and body fetched
 * from the API server end up in their text views. The server is started before each test and
 * stopped after it.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
public class AnnouncementActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheTitleAndContentOfTheGivenArticle() throws Exception {
        Intent intent = new Intent().putExtra("articleId", "201");
        Activity activity = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.announcement_title);
        // A non-empty title marks the reply as shown; the body is read after that without its own
        // wait, and trim() ignores surrounding whitespace.
        assertTrue(Harness.waitFor(() -> title.getText().length() > 0));
        assertEquals("服务器维护公告", title.getText().toString());
        assertEquals("服务器维护公告，感谢各位玩家支持。",
                ((TextView) activity.findViewById(R.id.announcement_detail)).getText().toString().trim());
    }
}

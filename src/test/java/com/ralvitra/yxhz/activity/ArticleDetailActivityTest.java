/*
 * Opens ArticleDetailActivity with articleId 301 and checks that the title and the article's HTML
 * content, fetched from the API server started by Harness, are shown, with the content compared as
 * plain text.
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
public class ArticleDetailActivityTest {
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
    public void showsTheTitleAndTheHtmlContentAsText() throws Exception {
        Intent intent = new Intent().putExtra("articleId", "301");
        Activity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.article_title);
        TextView detail = (TextView) activity.findViewById(R.id.article_detail);
        // Only the title is waited on, so the body is expected from the same reply. The blank line
        // in the expected text comes from the HTML after conversion, and trim() ignores
        // surrounding whitespace.
        assertTrue(Harness.waitFor(() -> title.getText().length() > 0));
        assertEquals("龙域传说 新手入门指南", title.getText().toString());
        assertEquals("新手入门指南\n\n按部就班即可轻松上手。", detail.getText().toString().trim());
    }
}

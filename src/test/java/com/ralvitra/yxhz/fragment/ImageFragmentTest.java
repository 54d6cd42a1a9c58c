/*
 * Checks that ImageFragment loads an ad's picture over HTTP from the stub server and that tapping
 * the picture starts ArticleDetailActivity with the ad's articleId. The ad is built from JSON
 * holding only articleId and imgpath, where imgpath points at the stub server's local port.
 */
package com.ralvitra.yxhz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.entity.AdvertiseImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {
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

    @Test
    public void showsTheAdsPictureAndATapOpensItsArticle() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The ad's picture URL uses the stub server's port, so the loaded bitmap can only come
        // from the test server.
        AdvertiseImage ad = new AdvertiseImage(new JSONObject().put("articleId", "2668")
                .put("imgpath", "http://127.0.0.1:" + server.port() + "/img/ad1.png"));
        // The fragment takes its activity and ad in the constructor and is then added to the
        // activity's content area.
        ImageFragment page = new ImageFragment(activity, ad);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        ImageView image = (ImageView) page.getView().findViewById(R.id.fragment_image_imageView);
        // the server's pictures are 48 px wide, the placeholder 32
        assertTrue(Harness.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48));

        image.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The class is compared by its full name as a string.
        assertEquals("com.ralvitra.yxhz.activity.ArticleDetailActivity", started.getComponent().getClassName());
        assertEquals("2668", started.getStringExtra("articleId"));
    }
}

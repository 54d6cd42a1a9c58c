/*
 * Checks WelcomeActivity's splash screen: it opens GuideActivity on the first run and MainActivity
 * afterwards, saves an invite id, and without a network toasts and closes without opening
 * anything. launch builds the activity, confirms nothing has started after 1900 ms, waits for it
 * to finish and returns the started class name, or null.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralvitra.yxhz.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static String launch() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Harness.idle(1900);
        // peek leaves the queue untouched, and null here shows the splash waits longer than 1900
        // ms before moving on.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        assertTrue(Harness.waitFor(() -> welcome.isFinishing()));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideLaterRunsTheMainScreenAndTheInviteIdIsSaved() throws Exception {
        ApiServer server = Harness.startServer();
        assertEquals(GuideActivity.class.getName(), launch());
        // The first launch leaves state behind, so the second launch of the same test takes the
        // MainActivity branch.
        assertEquals(MainActivity.class.getName(), launch());
        // The invite id is kept in the invite preferences under the key invite_id.
        assertEquals("133120", RuntimeEnvironment.getApplication().getSharedPreferences("invite", Context.MODE_PRIVATE)
                .getString("invite_id", null));
        server.stop();
    }

    @Test
    public void withoutANetworkItAsksForOneAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This splash is destroyed before its delay ends, and the null toast after 2000 ms shows
        // its delayed work did nothing.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy(); // back during the splash
        Harness.idle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // No activity is started, so launch returns null, and the toast asks for a network.
        assertEquals(null, launch());
        assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
    }
}

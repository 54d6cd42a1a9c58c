package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AboutGameBoxActivityTest {
    private ApiServer server;
    private ActivityController<AboutGameBoxActivity> c;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        c = Robolectric.buildActivity(AboutGameBoxActivity.class).setup();
        a = c.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends the download-complete broadcast for an id, runs the main looper briefly so the
     * receiver reacts, and returns the latest toast text, or null when no toast was shown.
     */
    private String downloaded(long id) {
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Harness.idle(10);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void versionCopyrightAndTheNewerVersionDownloadedBySystem() throws Exception {
        assertEquals("1.0.0.17", ((TextView) a.findViewById(R.id.acti_about_textView_version)).getText().toString());
        TextView copyright = (TextView) a.findViewById(R.id.acti_about_copyright);
        assertTrue(Harness.waitFor(() -> copyright.getText().toString().equals("Copyright © 2015 游戏盒子 版权所有")));
        a.findViewById(R.id.acti_about_button_menu_about_check_update).performClick();
        // The check shows a progress dialog first; waiting until the latest dialog is of another
        // kind means the server's reply has arrived.
        assertTrue(Harness.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        Button now = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("现在更新", now.getText().toString());
        now.performClick();
        // Robolectric's Request refuses the app's own folder from SDK 29 on; a phone lets an SDK 19 app make it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Harness.idle(10);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The first enqueued request has index 0 and must point at the server's APK path on the
        // routed port.
        DownloadManager.Request request = shadowOf(a.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("http://127.0.0.1:" + server.port() + "/apk/com.ralvitra.yxhz.apk", shadowOf(request).getUri().toString());
        // Id 1 was never enqueued, so no toast appears; only id 0, the request made above, gives
        // the success toast.
        assertNull(downloaded(1));
        assertEquals("更新成功", downloaded(0));
    }

    @Test
    public void aClosedScreenNoLongerHearsDownloads() {
        // Destroying the activity has to unregister its receiver, so the broadcast afterwards
        // shows no toast.
        c.destroy();
        assertNull(downloaded(0));
    }

    @Test
    public void theSameVersionIsTheNewest() throws Exception {
        // Making the server's version equal to the installed one means the check reports the
        // newest version on the button text.
        server.data.getJSONObject("about").put("version", "1.0.0.17");
        Button check = (Button) a.findViewById(R.id.acti_about_button_menu_about_check_update);
        check.performClick();
        assertTrue(Harness.waitFor(() -> check.getText().toString().equals("已经是最新版本")));
    }

    @Test
    public void feedbackOpensSuggestAndShareOpensTheChooser() {
        a.findViewById(R.id.acti_about_button_menu_about_advice).performClick();
        assertEquals(SuggestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.acti_about_textView_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("大家快来下载"));
    }
}

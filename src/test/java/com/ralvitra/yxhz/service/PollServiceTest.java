/*
 * Starts PollService against the stub server's notes. Each new note must be broadcast locally with
 * its id, stored in the message database, and announced by a notification whose intent opens
 * MessageDetailActivity. A second poll, run after a new note is added and a stored one deleted,
 * must store only the new note. The test reads the database through its own MessageDataBaseHelper
 * opened on messageData.db.
 */
package com.ralvitra.yxhz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.MessageDetailActivity;
import com.ralvitra.yxhz.db.MessageDataBaseHelper;
import com.ralvitra.yxhz.entity.MyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PollServiceTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storesBroadcastsAndNotifiesNewNotesThenStopsAtAKnownOne() throws Exception {
        server = Harness.startServer();
        Context app = RuntimeEnvironment.getApplication();
        final List<String> ids = new ArrayList<String>();
        // Records the id extra of each local broadcast with this action, in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ids.add(intent.getStringExtra("id"));
            }
        }, new IntentFilter("android.intent.action.MY_BROADCAST"));

        Robolectric.buildService(PollService.class).create().startCommand(0, 1);
        assertTrue(Harness.waitFor(() -> ids.size() == 3));
        // Notes arrive newest first: 3, 2, 1.
        assertEquals("[3, 2, 1]", ids.toString());
        MessageDataBaseHelper db = new MessageDataBaseHelper(app, "messageData.db", null, 1);
        assertTrue(db.inquireItem("1") && db.inquireItem("3"));

        // The notification is looked up by id 1111.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1111);
        assertEquals("新消息", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        // Building the detail activity from the notification's saved intent must show the note's
        // title and its formatted time.
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("欢迎", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        assertEquals("2014-12-31 12:26", ((TextView) detail.findViewById(R.id.message_detail_time)).getText().toString());
        List<MyMessage> stored = new ArrayList<MyMessage>();
        db.inquireAll(stored, new ArrayList<Boolean>());
        // After the detail activity has run, the stored message at index 2 must read as read (1).
        assertEquals(1, stored.get(2).getIsRead());

        // 再次轮询：新消息4入库，遇到已有的3即停止，已删的1不再加入
        db.delete(stored.get(2));
        server.data.getJSONArray("notes").put(new JSONObject().put("id", "4").put("title", "活动")
                .put("content", "周末双倍经验。").put("addtime", 1422000000));
        // A fresh service with start id 2. The test waits for a fourth broadcast, then idles so
        // the poll can finish before the database is checked.
        Robolectric.buildService(PollService.class).create().startCommand(0, 2);
        assertTrue(Harness.waitFor(() -> ids.size() == 4));
        Harness.idle(100);
        assertEquals("4", ids.get(3));
        assertTrue(db.inquireItem("4"));
        assertFalse(db.inquireItem("1"));
    }
}

/*
 * Fetches notes once each time the service is started. It signs the URL, opens the message
 * database and sends a GET through the shared Volley queue. On status 0 it walks the notes in
 * order. Each unseen note is stored, broadcast locally for MessageReceiver and shown as a
 * notification. The walk stops at the first id already in the database. Failed requests are
 * ignored, and nothing in this class schedules another poll.
 */
package com.ralvitra.yxhz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.MessageDetailActivity;
import com.ralvitra.yxhz.db.MessageDataBaseHelper;
import com.ralvitra.yxhz.entity.MyMessage;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮询消息的Service
 */
public class PollService extends Service {

    /**
     * One placeholder, filled with the sign.
     */
    public static String pollUrl = "http://www.games.example/api/notes.php?action=a&sign=%s";
    /**
     * Static and replaced on each start; the response callback reads it to check and store notes.
     */
    public static MessageDataBaseHelper db;
    public static final String ACTION = "com.ralvitra.yxhz.service";
    /**
     * The what code shared with MessageReceiver, which sets it on the messages it forwards.
     */
    public static final int MESSAGE = 11;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The sign covers the action code "a" that also appears in the URL.
        String sign = Tools.getMD5String("a");
        String url = String.format(pollUrl, sign);
        // Opened before poll so it is ready when the response callback runs.
        db = new MessageDataBaseHelper(getApplication(), "messageData.db", null, 1);
        poll(url);
    }

    private void poll(final String url) {
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing status defaults to -1 and is treated like any other failure.
                int status = response.optInt("status", -1);
                if (status == 0) {
                    JSONArray ja = response.optJSONArray("notes");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        MyMessage m = new MyMessage(jo.optString("content"), jo.optString("addtime"), jo.optString("title"), jo.optString(
                                "id"), 0);
                        // 遇到已保存的消息即停止
                        if (db.inquireItem(m.getId())) {
                            // Leaves the whole handler, so later notes are skipped. For example,
                            // with notes A, B and C where B is already stored, only A is inserted,
                            // broadcast and notified.
                            return;
                        } else {
                            db.insert(m);
                            // Built only to supply its what value, which travels as the "what"
                            // extra.
                            Message message = new Message();
                            message.obj = m;
                            message.what = MESSAGE;
                            Intent intent = new Intent("android.intent.action.MY_BROADCAST");
                            intent.putExtra("content", m.getContent());
                            intent.putExtra("addtime", m.getTime());
                            intent.putExtra("title", m.getTitle());
                            intent.putExtra("id", m.getId());
                            intent.putExtra("what", message.what);
                            // The action matches the filter in MessageReceiver.register.
                            LocalBroadcastManager.getInstance(PollService.this).sendBroadcast(intent);
                            showNotification(m.getContent(), m.getId(), m.getTime(), m.getTitle());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.getRequestQueue().add(jor);
    }

    /**
     * Opens MessageDetailActivity with the message fields. The note's id becomes an intent extra;
     * the notification itself always uses the fixed id 1111.
     */
    private void showNotification(final String content, String id, String time, String title) {
        Intent i = new Intent(this, MessageDetailActivity.class);
        i.putExtra("id", id);
        i.putExtra("title", title);
        i.putExtra("content", content);
        i.putExtra("addTime", time);
        // Needed because the activity is started from a service context, not from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the previous notification with the same fixed id, so only the latest message
        // stays visible.
        nm.cancel(1111);
        long when = System.currentTimeMillis();
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
        // intent, so a tap opens the newest message.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                .setTicker(content).setWhen(when).setContentTitle("新消息").setContentText(content).setContentIntent(pi)
                .setAutoCancel(true).getNotification();
        nm.notify(1111, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

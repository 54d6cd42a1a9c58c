/*
 * Checks MessageActivity with one message stored beforehand in the local message database and more
 * arriving through PollService from the stub server. It covers listing, opening the detail screen
 * (which marks a message read), and delete mode, which removes ticked rows from both the list and
 * the database. The server is started inside the test and stopped in tearDown.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.db.MessageDataBaseHelper;
import com.ralvitra.yxhz.entity.MyMessage;
import com.ralvitra.yxhz.service.PollService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsStoredAndArrivingMessagesMarksReadAndDeletesTicked() throws Exception {
        server = Harness.startServer();
        // The helper opens messageData.db, the database MessageDataBaseHelperTest uses too; the
        // count of 1 below shows MessageActivity lists this inserted row when it is created.
        MessageDataBaseHelper db = new MessageDataBaseHelper(RuntimeEnvironment.getApplication(), "messageData.db", null, 1);
        db.insert(new MyMessage("旧消息内容", "1410000000", "旧消息", "9"));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.message_listview);
        assertEquals(1, list.getCount());

        // 打开时轮询到的新消息立即显示
        Robolectric.buildService(PollService.class).create().startCommand(0, 1);
        assertTrue(Harness.waitFor(() -> list.getCount() == 4));
        // populateItems lays out the rows so getChildAt returns views; it is called again after
        // each change because the rows are rebuilt.
        shadowOf(list).populateItems();
        assertEquals("龙域传说新手礼包开始领取。", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());

        // 点击：打开详情并标为已读
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("礼包发放", next.getStringExtra("title"));
        shadowOf(list).populateItems();
        // The clicked row's watch marker is hidden once it is read, while row 0, never opened,
        // still shows it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.watch).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.watch).getVisibility());

        // 长按进入删除模式，勾选两条后删除
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(list).populateItems();
        // Ticking rows 0 and 2 selects two of the four messages for deletion.
        list.getChildAt(0).findViewById(R.id.select).performClick();
        list.getChildAt(2).findViewById(R.id.select).performClick();
        activity.findViewById(R.id.message_delete).performClick();
        // Four rows minus the two ticked leaves 2.
        assertEquals(2, list.getCount());
        List<MyMessage> stored = new ArrayList<MyMessage>();
        db.inquireAll(stored, new ArrayList<Boolean>());
        assertEquals(2, stored.size());
        // The ticked rows held ids 9 and 2, so the first survivor is id 3, the row clicked above,
        // stored with its read flag set to 1.
        assertEquals("3", stored.get(0).getId());
        assertEquals(1, stored.get(0).getIsRead());
        assertFalse(db.inquireItem("9") || db.inquireItem("2"));
    }
}

/*
 * Exercises MessageDataBaseHelper directly: inserting, looking up by id, marking a message read,
 * listing rows in insertion order with a flag list of the same length, and deleting one row or all
 * of them.
 */
package com.ralvitra.yxhz.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitra.yxhz.entity.MyMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDataBaseHelperTest {

    @Test
    public void storesFindsMarksReadAndDeletesMessages() {
        // The helper opens messageData.db at version 1 with a null cursor factory.
        MessageDataBaseHelper db = new MessageDataBaseHelper(RuntimeEnvironment.getApplication(), "messageData.db", null, 1);
        db.insert(new MyMessage("内容一", "1700000000", "标题一", "1"));
        db.insert(new MyMessage("内容二", "1700000100", "标题二", "2"));
        // inquireItem is true for the stored id 2 and false for id 3, which was never inserted.
        assertTrue(db.inquireItem("2"));
        assertFalse(db.inquireItem("3"));

        // Only message 2 is marked read; message 1 keeps its read flag at 0.
        db.updateRead("2", 1);
        List<MyMessage> messages = new ArrayList<MyMessage>();
        List<Boolean> bools = new ArrayList<Boolean>();
        // inquireAll fills the two lists passed in instead of returning new ones.
        db.inquireAll(messages, bools);
        assertEquals(2, messages.size());
        assertEquals("标题一", messages.get(0).getTitle());
        assertEquals("1700000000", messages.get(0).getTime());
        assertEquals(0, messages.get(0).getIsRead());
        assertEquals(1, messages.get(1).getIsRead());
        assertEquals(2, bools.size());

        // Deleting by the message object removes id 1, and deleteAll then removes id 2 as well.
        db.delete(messages.get(0));
        assertFalse(db.inquireItem("1"));
        db.deleteAll();
        assertFalse(db.inquireItem("2"));
    }
}

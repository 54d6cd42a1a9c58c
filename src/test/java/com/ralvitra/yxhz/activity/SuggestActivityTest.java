/*
 * Checks SuggestActivity's form: phone, mail and text are checked in that order, each with its own
 * toast, and a complete form closes the screen after the stub server stores it in its feedback
 * array. send sets one field, presses submit and returns the latest toast. Fields keep their
 * earlier text, so each call fills in one more field.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
    private ApiServer server;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same activity is reused, so text set by earlier calls stays in its fields.
     */
    private String send(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        a.findViewById(R.id.acti_suggest_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneMailAndTextAreRequiredThenTheServerKeepsIt() throws Exception {
        assertEquals("手机号不能为空", send(R.id.acti_suggest_edittext_phone, ""));
        assertEquals("邮箱地址不能为空", send(R.id.acti_suggest_edittext_phone, "13800000000"));
        assertEquals("请输入您的意见", send(R.id.acti_suggest_edittext_email, "a@mail.example"));
        // The ampersand checks that the content reaches the server unchanged.
        send(R.id.acti_suggest_edittext, "游戏很多 & 好玩");
        // The screen finishes only after the submission, so the test waits for it before reading
        // the toast and the stored row.
        assertTrue(Harness.waitFor(a::isFinishing));
        assertEquals("感谢您的意见", ShadowToast.getTextOfLatestToast());
        JSONObject kept = server.data.getJSONArray("feedback").getJSONObject(0);
        assertEquals("游戏很多 & 好玩", kept.getString("content"));
        assertEquals("a@mail.example", kept.getString("mail"));
        assertEquals("13800000000", kept.getString("phone"));
    }
}

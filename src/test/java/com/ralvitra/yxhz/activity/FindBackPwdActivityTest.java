/*
 * Tests password recovery on FindBackPwdActivity against the API server started by Harness. One
 * screen is built per test and held in a controller, so tearDown can pause it before stopping the
 * server. Requesting a code for a phone starts a countdown on the code button, and the server
 * keeps the code it issued in its first users record. Entering that code resets the password,
 * while an empty phone or a wrong code is refused with its own message.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FindBackPwdActivityTest {
    private ApiServer server;
    private ActivityController<FindBackPwdActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        screen = Robolectric.buildActivity(FindBackPwdActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.pause();
        server.stop();
    }

    private boolean toast(String text) throws Exception {
        return Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void type(int id, String text) {
        ((EditText) screen.get().findViewById(id)).setText(text);
    }

    @Test
    public void theKeptCodeResetsThePasswordAfterACountdown() throws Exception {
        Button code = (Button) screen.get().findViewById(R.id.acti_find_back_button_vertify_code);
        type(R.id.acti_find_back_edittext_phone, "13800000000");
        code.performClick();
        // The button reads 60秒后重发 (resend in 60 s), then counts down to 59 and stays unclickable
        // meanwhile, so another code cannot be requested during the countdown.
        assertTrue(Harness.waitFor(() -> code.getText().toString().equals("60秒后重发")));
        assertTrue(toast("已发送"));
        assertTrue(Harness.waitFor(() -> code.getText().toString().equals("59秒后重发")));
        assertFalse(code.isClickable());
        // The code is read from the server's record, where the issued code is kept; success leaves
        // a pwd different from 123456.
        type(R.id.acti_find_back_edittext_vertify_code,
                server.data.getJSONArray("users").getJSONObject(0).getString("code"));
        screen.get().findViewById(R.id.acti_find_back_button_send).performClick();
        assertTrue(toast("找回成功"));
        assertNotEquals("123456", server.data.getJSONArray("users").getJSONObject(0).getString("pwd"));
    }

    @Test
    public void aWrongCodeShowsTheInfoAndAnEmptyPhoneAsks() throws Exception {
        // With the phone empty the request is refused on the spot, so no wait is needed. 000000
        // does not match the kept code, so the server answers 验证码错误 (wrong code).
        screen.get().findViewById(R.id.acti_find_back_button_vertify_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.acti_find_back_edittext_phone, "13800000000");
        type(R.id.acti_find_back_edittext_vertify_code, "000000");
        screen.get().findViewById(R.id.acti_find_back_button_send).performClick();
        assertTrue(toast("验证码错误"));
    }
}

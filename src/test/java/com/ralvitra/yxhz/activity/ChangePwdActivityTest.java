/*
 * Fills ChangePwdActivity's old, new and confirm fields as a logged-in user and taps the change
 * button. It then checks the toast and the pwd held in the server's first users record. A change
 * is expected only with matching new passwords and the right old one. A mismatch is refused on the
 * screen at once, while a wrong old password is refused after the server answers.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        User.getInstance().setUsername("13800000000");
        User.getInstance().setLogin(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a new screen, so the toast checked afterwards comes from that screen's
     * single click.
     */
    private Activity change(String old, String pwd, String confirm) {
        Activity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.acti_change_pwd_edittext_old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.acti_change_pwd_edittext_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.acti_change_pwd_edittext_phone_confirm_new_pwd)).setText(confirm);
        a.findViewById(R.id.acti_change_pwd_btn).performClick();
        return a;
    }

    @Test
    public void theOldPasswordChangesIt() throws Exception {
        // The new password holds + and &, which carry meaning in URL-encoded forms, so finding the
        // stored value unchanged shows it reached the server intact.
        Activity a = change("123456", "ab+c&d", "ab+c&d");
        assertTrue(Harness.waitFor(a::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ab+c&d", server.data.getJSONArray("users").getJSONObject(0).getString("pwd"));
    }

    @Test
    public void differentNewPasswordsOrAWrongOldOneAreRefused() throws Exception {
        change("123456", "abcdef", "abcdeg");
        // The mismatch toast is read without waiting because no request is made; the wrong old
        // password needs a wait for the reply and leaves pwd at 123456.
        assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
        change("654321", "abcdef", "abcdef");
        assertTrue(Harness.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("123456", server.data.getJSONArray("users").getJSONObject(0).getString("pwd"));
    }
}

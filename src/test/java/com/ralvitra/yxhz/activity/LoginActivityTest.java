/*
 * Tests LoginActivity against the API server started by Harness; each login call builds a fresh
 * screen, fills phone and password and taps login. A right password finishes the screen with
 * result code 1. It also fills the User singleton with the account's name, phone, id and a photo
 * URL on the server's port. A wrong password is refused after the server answers, while empty or
 * blank fields are refused on the spot.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
public class LoginActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity login(String phone, String pwd) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.acti_login_edittext_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.acti_login_edittext_pwd)).setText(pwd);
        a.findViewById(R.id.acti_login_btn).performClick();
        return a;
    }

    @Test
    public void rightPasswordLogsInWithResultOne() throws Exception {
        Activity a = login("13800000000", "123456");
        assertTrue(Harness.waitFor(a::isFinishing));
        assertEquals(1, shadowOf(a).getResultCode());
        User user = User.getInstance();
        assertTrue(user.isLogin());
        assertEquals("13800000000", user.getUsername());
        assertEquals("13800000000", user.getPhone());
        assertEquals("10001", user.getUserId());
        // The photo URL is only checked by its ending: the server's port followed by the user's
        // image path.
        assertTrue(user.getPhotoUrl().endsWith(server.port() + "/img/user10001.png"));
    }

    @Test
    public void wrongPasswordShowsInfoEmptyFieldsAskAndTheLinkOpensRecovery() throws Exception {
        // A wrong password needs a wait for the reply and must leave the user logged out and the
        // screen open. The later checks read toasts at once because no request is made.
        Activity a = login("13800000000", "654321");
        assertTrue(Harness.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(User.getInstance().isLogin() || a.isFinishing());
        login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A password of one space is treated as missing, so whitespace alone does not pass the
        // check.
        login("13800000000", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The link on the first screen starts FindBackPwdActivity.
        a.findViewById(R.id.acti_login_find_back_pwd).performClick();
        assertEquals(FindBackPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

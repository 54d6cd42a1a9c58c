/*
 * Drives AccountSafeActivity under Robolectric against the API server started by Harness. The User
 * singleton is set to a logged-in account before the screen is built. setUp keeps the server's
 * first users record as kept, so tests can check what the activity's requests stored there. The
 * tests cover loading and saving the profile, a refused or failed load, picking a picture through
 * the pick and crop intents and uploading it, and the password and log-out buttons.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {
    private ApiServer server;
    /**
     * The server's first users entry; the tests read realname, sex and face from it after a
     * request to see what the server stored.
     */
    private JSONObject kept;
    private Activity a;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        kept = server.data.getJSONArray("users").getJSONObject(0);
        // User is a singleton filled before buildActivity, so the screen that setup() creates
        // already sees a logged-in account with this phone and id.
        User.getInstance().setUsername("13800000000");
        User.getInstance().setPhone("13800000000");
        User.getInstance().setUserId("10001");
        User.getInstance().setLogin(true);
        a = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 相册 or 是 */
    private void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(10);
    }

    /**
     * Checks the latest toast through Harness.waitFor, for messages that appear only after a
     * server reply.
     */
    private boolean toast(String text) throws Exception {
        return Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theProfileIsShownAndTheEditsAreKept() throws Exception {
        // The loaded profile checks the male button and fills the name field; the button is waited
        // on because it is set only once the reply arrives.
        assertTrue(Harness.waitFor(((RadioButton) a.findViewById(R.id.acti_information_radioButton_male))::isChecked));
        EditText name = (EditText) a.findViewById(R.id.acti_information_edittext_username);
        assertEquals("张小明", name.getText().toString());
        // The new name holds a space, which must survive the submit; after the success toast the
        // record holds that name and 女 for the female button.
        name.setText("李 小红");
        ((RadioButton) a.findViewById(R.id.acti_information_radioButton_female)).setChecked(true);
        a.findViewById(R.id.acti_information_finish_btn).performClick();
        assertTrue(toast("提交成功！"));
        assertEquals("李 小红", kept.getString("realname"));
        assertEquals("女", kept.getString("sex"));
    }

    @Test
    public void aRefusedOrFailedProfileLoadClosesTheLoadingDialog() throws Exception {
        // Another phone makes the load refused, and a stopped server makes it fail; in both cases
        // the latest dialog, the loading one, must end up hidden.
        User.getInstance().setPhone("13000000000");
        Robolectric.buildActivity(AccountSafeActivity.class).setup();
        assertTrue(Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        server.stop();
        Robolectric.buildActivity(AccountSafeActivity.class).setup();
        assertTrue(Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void aPickedPictureIsCroppedAndUploaded() throws Exception {
        a.findViewById(R.id.acti_information_user_photo).performClick();
        yes();
        Intent pick = shadowOf(a).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picker's content Uri must come back as the data of a CROP intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in its data extra. Once uploaded, the user's photo
        // URL is the server's host and port followed by the face path in kept.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(toast("上传成功！"));
        assertEquals("http://127.0.0.1:" + server.port() + kept.getString("face"), User.getInstance().getPhotoUrl());
    }

    @Test
    public void thePasswordButtonOpensChangeAndLogOutAnswers100() {
        a.findViewById(R.id.button_modifyPassword).performClick();
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Log-out asks for confirmation; yes() accepts it, which clears the login flag, sets
        // result code 100 and finishes the screen.
        a.findViewById(R.id.exit_load).performClick();
        yes();
        assertFalse(User.getInstance().isLogin());
        assertEquals(100, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}

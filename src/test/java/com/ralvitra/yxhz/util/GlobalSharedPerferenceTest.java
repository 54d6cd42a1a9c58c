/*
 * Checks that getLocalInviteValue takes the inviter id from the app's manifest, keeps it in the
 * static invite_value, and writes it under invite_id in the "invite" preferences.
 */
package com.ralvitra.yxhz.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalSharedPerferenceTest {

    @Test
    public void readsInviterIdFromTheManifestAndStoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalSharedPerference.getLocalInviteValue(context);
        assertEquals("133120", GlobalSharedPerference.invite_value);
        assertEquals("133120", context.getSharedPreferences("invite", Context.MODE_PRIVATE)
                .getString("invite_id", null));
    }
}

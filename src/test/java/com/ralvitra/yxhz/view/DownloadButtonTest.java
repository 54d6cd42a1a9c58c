package com.ralvitra.yxhz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvitra.yxhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    @Test
    public void statusZeroDownloadsStatusOneLaunchesOthersKeepTheLook() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadButton button = new DownloadButton(context);

        button.setStatus(0);
        assertEquals("下载", button.getText().toString());
        assertEquals(context.getResources().getColor(R.drawable.color_download_btn_text), button.getCurrentTextColor());

        button.setStatus(1);
        assertEquals("启动", button.getText().toString());
        assertEquals(context.getResources().getColor(R.drawable.color_into_btn_text), button.getCurrentTextColor());
        Drawable launchLook = button.getBackground();

        button.setStatus(5);
        assertEquals("启动", button.getText().toString());
        assertSame(launchLook, button.getBackground());
    }
}

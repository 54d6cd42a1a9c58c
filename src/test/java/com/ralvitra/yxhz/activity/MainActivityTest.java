/*
 * Drives MainActivity under Robolectric against a stub API server, covering the bottom tabs, the
 * banner images, the start of PollService, delete mode in the APK list, the side menu and a login
 * round trip. setUp starts the server and a fresh process before every test, then builds the
 * activity in touch mode, and tearDown stops the server. The helper shows checks that a view
 * exists and is on screen. The helper opened clicks a view and returns the class of the activity
 * that the click started.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.Constants;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.fragment.APKManagerFragment;
import com.ralvitra.yxhz.fragment.BaseGameFragment;
import com.ralvitra.yxhz.service.PollService;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        Harness.newProcess();
        new Instrumentation().setInTouchMode(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean shows(int id) {
        View view = main.findViewById(id);
        // findViewById returns null when the id is not in the current hierarchy, for example a tab
        // whose fragment is not attached, so a missing view counts as not shown.
        return view != null && view.isShown();
    }

    private String opened(int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each opened call
        // sees only the activity its own click started and not one left over from an earlier
        // click.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsSwitchScreensBannerAndPollStartAndBackLeavesDeleteMode() throws Exception {
        // Only the first started service is read, so PollService must be the first service
        // MainActivity starts during setup.
        assertEquals(PollService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(shows(R.id.pagerTab_main_game));
        // mImages is a static field of BaseGameFragment, so it is read from the class rather than
        // from a fragment instance; the banner pager must also be on screen.
        assertTrue(Harness.waitFor(() -> BaseGameFragment.mImages.size() == 3 && shows(R.id.viewPager_game_adverise)));

        main.findViewById(R.id.relativeLayout_tab_server).performClick();
        // The pause gives posted UI work time to run before the views are checked.
        Harness.idle(100);
        assertTrue(shows(R.id.lv_gameServe));
        assertFalse(shows(R.id.pagerTab_main_game));
        assertTrue(main.findViewById(R.id.relativeLayout_tab_server).isSelected());
        assertFalse(main.findViewById(R.id.relativeLayout_tab_game).isSelected());
        main.findViewById(R.id.relativeLayout_tab_my_game).performClick();
        Harness.idle(100);
        // No APK file exists in the folder yet, so the installed list starts with zero rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.install)).getCount());
        main.findViewById(R.id.relativeLayout_tab_article).performClick();
        Harness.idle(100);
        assertTrue(shows(R.id.pagerTab_main_article));

        // an APK written after the first visit is listed on the next
        new File(Constants.APK_FILE_FOLDER_PATH, "com.demo.longyu.apk").createNewFile();
        // The tab is visited again after the file was written, and the count of 1 shows that the
        // folder is scanned again on this visit.
        main.findViewById(R.id.relativeLayout_tab_my_game).performClick();
        Harness.idle(100);
        ListView apks = (ListView) main.findViewById(R.id.install);
        assertEquals(1, apks.getCount());
        // The listener is called directly with a null view and position 0, which enters delete
        // mode without a laid-out row; isDelete is static state on APKManagerFragment.
        apks.getOnItemLongClickListener().onItemLongClick(apks, null, 0, 0);
        assertTrue(APKManagerFragment.isDelete);
        // The first back press only leaves delete mode and keeps the activity running; the second
        // one finishes it.
        main.onBackPressed();
        assertFalse(APKManagerFragment.isDelete);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuOpensItsScreensAndShowsTheUserAfterLogin() throws Exception {
        main.findViewById(R.id.relativeLayout_tab_my_game).performClick();
        Harness.idle(100);
        // Before login the all_game list has no adapter at all, rather than an empty one.
        assertNull(((ListView) main.findViewById(R.id.all_game)).getAdapter());
        main.findViewById(R.id.relativeLayout_tab_game).performClick();
        assertEquals(SearchGameActivity.class.getName(), opened(R.id.main_search_button));
        main.findViewById(R.id.main_menu_button).performClick();
        // the screen draws its frames, which slide the drawer in
        for (int i = 0; i < 20; i++) {
            Harness.idle(50);
            // Only the draw calls matter here, so a 1×1 bitmap is enough to receive each frame.
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawer)).isDrawerOpen(Gravity.LEFT));
        assertEquals(MessageActivity.class.getName(), opened(R.id.button_menu_message));
        assertEquals(DownloadManagerActivity.class.getName(), opened(R.id.button_menu_download));
        assertEquals(AboutGameBoxActivity.class.getName(), opened(R.id.button_menu_about));
        main.findViewById(R.id.button_menu_account).performClick();
        // Before login the account entry shows this toast instead of opening a screen.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.button_menu_user_register).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A separate LoginActivity is built from the captured intent, so the real login code runs
        // against the stub server.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.acti_login_edittext_phone)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.acti_login_edittext_pwd)).setText("123456");
        screen.findViewById(R.id.acti_login_btn).performClick();
        assertTrue(Harness.waitFor(() -> screen.isFinishing()));
        // Robolectric does not route results back by itself, so receiveResult hands
        // LoginActivity's result code to main with a null data intent.
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);

        assertEquals("13800000000", ((Button) main.findViewById(R.id.button_menu_user_register)).getText().toString());
        // mUrl is private in NetworkImageView, so reflection reads the URL the avatar was asked to
        // load and compares it with the logged-in user's photo URL.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(User.getInstance().getPhotoUrl(), url.get(main.findViewById(R.id.avator)));
        assertEquals(AccountSafeActivity.class.getName(), opened(R.id.button_menu_account));
        // 我的游戏, blank before the login, lists the user's two games on the next visit
        main.findViewById(R.id.relativeLayout_tab_my_game).performClick();
        Harness.idle(100);
        // The adapter is set only once the user's games have loaded, so the test waits for both
        // the adapter and its row count.
        assertTrue(Harness.waitFor(() -> ((ListView) main.findViewById(R.id.all_game)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.all_game)).getAdapter().getCount() == 3));
    }
}

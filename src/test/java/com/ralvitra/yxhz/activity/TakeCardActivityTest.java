/*
 * Drives TakeCardActivity for game id 1 against the stub server. The first server and card are
 * shown, and a card can be taken once per phone. The server popup lists the servers and closes on
 * a touch, and picking a server reloads the card summary; a card with no stock refuses another
 * phone. setUp sets the phone the card claims are made under, and take clicks the button and waits
 * for the expected toast.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TakeCardActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        User.getInstance().setPhone("13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Row 0 is built straight from the adapter, so no layout pass is needed to read its summary.
     */
    private static String summary(ListView cards) {
        return ((TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.item_take_card_summary)).getText().toString();
    }

    private static void take(Activity a, String answer) throws Exception {
        a.findViewById(R.id.take_card_take_card_btn).performClick();
        // The test fails if waitFor returns false, that is, if the expected toast text never
        // appears.
        assertTrue(Harness.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void showsServersAndTheirCardsAndTakesACardOncePerPhoneWhileStockLasts() throws Exception {
        Activity a = Robolectric.buildActivity(TakeCardActivity.class,
                new Intent().putExtra("gameId", "1").putExtra("gameName", "龙域传说")).setup().get();
        ListView cards = (ListView) a.findViewById(R.id.take_card_listview);
        assertTrue(Harness.waitFor(() -> cards.getCount() == 1));
        assertEquals("双线1区", text(a, R.id.take_card_spinner_server_tv));
        assertEquals("新手礼包", text(a, R.id.take_card_spinner_card_tv));
        assertEquals("金币x1000，体力药水x5", summary(cards));
        take(a, "领取成功");
        // A second claim from the same phone on the same card is refused.
        take(a, "暂时无法领取"); // taken before by this phone

        a.findViewById(R.id.take_card_spinner_server).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView servers = (ListView) popup.getContentView().findViewById(R.id.popup_take_card_lv);
        assertEquals(2, servers.getCount());
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // its border closes it
        assertFalse(popup.isShowing());
        a.findViewById(R.id.take_card_spinner_server).performClick();
        // Clicking again shows the same PopupWindow object, so the earlier reference stays valid.
        assertTrue(popup.isShowing());
        // Item 1 is picked without a row view, which selects the second server.
        servers.performItemClick(null, 1, 0);
        // The server label changes at once on the click; the summary is then reloaded for that
        // server.
        assertEquals("电信2区", text(a, R.id.take_card_spinner_server_tv));
        assertTrue(Harness.waitFor(() -> "金币x1000，经验卡x2".equals(summary(cards))));
        take(a, "领取成功");
        // With a different phone the once-per-phone rule cannot apply, so the refusal that follows
        // comes from the stock.
        User.getInstance().setPhone("13900000000");
        take(a, "暂时无法领取"); // none left
    }
}

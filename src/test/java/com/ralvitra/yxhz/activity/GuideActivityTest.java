/*
 * Tests GuideActivity's three-page pager and its row of dot images, one per page, where the
 * current page's dot uses dot_focused and the others dot_normal. The test moves pages with
 * setCurrentItem and idles so each change is handled. On the last page it clicks whichever pager
 * child has a click listener, which must start MainActivity and finish the guide.
 */
package com.ralvitra.yxhz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvitra.yxhz.Harness;
import com.ralvitra.yxhz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Returns the drawable resource id the i-th dot's image was created from, read through
     * Robolectric's shadow of the drawable.
     */
    private static int dot(GuideActivity guide, int i) {
        ImageView dot = (ImageView) ((LinearLayout) guide.findViewById(R.id.guide_dots)).getChildAt(i);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipingMovesTheDotsAndTheLastPageEntersTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.dot_focused, dot(guide, 0));

        pager.setCurrentItem(1);
        Harness.idle(500);
        assertEquals(R.drawable.dot_normal, dot(guide, 0));
        assertEquals(R.drawable.dot_focused, dot(guide, 1));

        pager.setCurrentItem(2);
        Harness.idle(500);
        assertEquals(R.drawable.dot_focused, dot(guide, 2));
        // Only the pages that carry a click listener are clicked, so the test does not depend on
        // which child holds the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

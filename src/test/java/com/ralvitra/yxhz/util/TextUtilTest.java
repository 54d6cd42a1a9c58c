/*
 * Tests TextUtil's time wording in the Asia/Shanghai time zone with a fixed clock. It covers
 * realTimeLine for millisecond and int-second input, formatHM, and orderTime.
 */
package com.ralvitra.yxhz.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// instrumented so that its System.currentTimeMillis() reads the test's clock
@Config(instrumentedPackages = "com.ralvitra.yxhz.util")
public class TextUtilTest {

    /**
     * Takes a 1-based month. clear() zeroes the seconds and milliseconds, so the results are exact
     * local epoch millis.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void realTimeLineNamesTodayYesterdayAcrossTheWeekAndOlderDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // 2026-12-13 is a Sunday
        SystemClock.setCurrentTimeMillis(at(2026, 12, 13, 1, 0));
        // With the clock at 1:00: 0:30 the same day shows only the time, 23:00 the previous day is
        // marked as yesterday with its date, 1 December shows month and day, and 2 January adds
        // the year.
        assertEquals("0:30", TextUtil.realTimeLine(at(2026, 12, 13, 0, 30)));
        assertEquals("昨天12月12日", TextUtil.realTimeLine(at(2026, 12, 12, 23, 0)));
        assertEquals("12月1日", TextUtil.realTimeLine(at(2026, 12, 1, 9, 5)));
        assertEquals("2026年1月2日", TextUtil.realTimeLine(at(2026, 1, 2, 9, 5)));
        // The same instant given as int seconds gives the same text as the millisecond form.
        assertEquals("昨天12月12日", TextUtil.realTimeLine((int) (at(2026, 12, 12, 23, 0) / 1000)));
    }

    @Test
    public void formatHMPadsMinutesAndOrderTimeTakesSeconds() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        long seconds = at(2026, 3, 7, 9, 5) / 1000;
        // formatHM pads the minutes but not the hour; orderTime pads both and adds the month and
        // day.
        assertEquals("9:05", TextUtil.formatHM(seconds));
        assertEquals("03-07 09:05", TextUtil.orderTime(seconds));
    }
}

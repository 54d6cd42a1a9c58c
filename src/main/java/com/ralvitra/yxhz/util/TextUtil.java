/*
 * Provides blank checks for strings and text views, and turns epoch timestamps into Chinese-style
 * date strings in the device's default time zone. Each format helper takes seconds and multiplies
 * by 1000. realTimeLine picks a helper by how old the timestamp is, and its int overload converts
 * seconds to milliseconds before delegating.
 */
package com.ralvitra.yxhz.util;

import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class TextUtil {

    static String pattern = "00";
    /**
     * Pads to at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    static DecimalFormat df = new DecimalFormat(pattern);

    public static boolean isEmpty(EditText editText) {
        return editText == null || isEmpty(editText.getText().toString());
    }

    public static boolean isEmpty(TextView textView) {
        return textView == null || isEmpty(textView.getText().toString());
    }

    /**
     * Whitespace-only text counts as empty, because trim runs before the length check.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static String formatYMD(long timeInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000);
        // Calendar.MONTH is zero-based, hence the +1, and no field is zero-padded.
        return String.format("%d年%d月%d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar
                .get(Calendar.DAY_OF_MONTH));
    }

    public static String formatMD(long timeInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000);
        return String.format("%d月%d日", calendar.get(Calendar.MONTH) + 1, calendar
                .get(Calendar.DAY_OF_MONTH));
    }

    public static String formatHM(long timeInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000);
        // Only the minute is padded, so the result looks like 9:05 rather than 09:05.
        return String.format("%s:%s", calendar.get(Calendar.HOUR_OF_DAY), df.format(calendar.get(Calendar.MINUTE)));
    }

    // Takes milliseconds; the format helpers expect seconds.
    public static String realTimeLine(long timeInMillis) {
        String text;
        long now = System.currentTimeMillis();
        // This is negative for a future timestamp, which then falls into the under-one-day branch.
        long sub = now - timeInMillis;
        Date date = new Date(now);
        Date timeOfMessage = new Date(timeInMillis);
        long timeInSeconds = timeInMillis / 1000;


        // Compares day-of-week modulo the week, so Saturday 23:00 seen Sunday 01:00 is "yesterday".
        if (sub < ONE_DAY) {
            // For a timestamp up to a day old the difference is 0 or 1. A future timestamp on the
            // next weekday gives 6 and takes the default branch.
            int subDay = (date.getDay() - timeOfMessage.getDay() + 7) % 7;
            switch (subDay) {
                case 0:
                    text = formatHM(timeInSeconds);
                    break;
                case 1:
                    text = "昨天" + formatMD(timeInSeconds);
                    break;
                default:
                    text = formatMD(timeInSeconds);
                    break;
            }
        } else if (sub < 100 * ONE_DAY) {
            text = formatMD(timeInSeconds);
        } else {
            text = formatYMD(timeInSeconds);
        }
        return text;
    }

    public static String realTimeLine(int timeInSeconds) {
        // long, so the product does not overflow int
        return realTimeLine((long) timeInSeconds * 1000);
    }

    /**
     * A day is 86,400,000 ms. The L makes the last multiply long, though 3,600,000 × 24 also fits
     * in an int.
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24L;

    public static String orderTime(long timeInSeconds) {
        Calendar c = Calendar.getInstance();
        // Input is seconds, as for the other format helpers; output is like "03-07 09:05".
        c.setTimeInMillis(timeInSeconds * 1000);
        return String.format("%s-%s %s:%s", df.format(c.get(Calendar.MONTH) + 1), df.format(c.get(Calendar.DAY_OF_MONTH)), df.format(c.get(Calendar.HOUR_OF_DAY)), df.format
                (c.get(Calendar.MINUTE)));
    }
}

/*
 * Turns a past timestamp in milliseconds into a short relative-time text built from string
 * resources, or into a plain date once it is old.
 */
package com.game.sdk.ui.utils;

import android.content.Context;

import com.game.sdk.common.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for the account screens.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The last login time (milliseconds) as a relative text for the ug_last_login_time template:
     * just now, minutes, hours or days ago (the ug_time_ strings), or the date when older than 30 days.
     */
    public static String formatLastTime(Context context, long lastTime) {
        // Buckets are tested from smallest up, and integer division rounds counts down: a diff of
        // 150000 ms gives 2 minutes, and 5400000 ms gives 1 hour. A lastTime in the future makes
        // diff negative, which gives the just-now text.
        long diff = System.currentTimeMillis() - lastTime;
        if (diff < MINUTE) {
            return ResourceUtils.getString(context, "R.string.ug_time_just_now");
        }
        if (diff < HOUR) {
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_minutes_ago"), diff / MINUTE);
        }
        if (diff < DAY) {
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_hours_ago"), diff / HOUR);
        }
        if (diff < 30 * DAY) {
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_days_ago"), diff / DAY);
        }
        // Formatted in the device's default time zone, as year, month and day joined by dashes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(lastTime));
    }
}

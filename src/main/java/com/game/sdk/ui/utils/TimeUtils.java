package com.game.sdk.ui.utils;

import android.content.Context;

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
     * "刚刚", "5分钟前", "3小时前", "2天前", or the date when older than 30 days.
     */
    public static String formatLastTime(Context context, long lastTime) {
        long diff = System.currentTimeMillis() - lastTime;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        if (diff < 30 * DAY) {
            return (diff / DAY) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(lastTime));
    }
}

/*
 * Static clock and formatting helpers. unixTime and unixTimeString read the wall clock in
 * milliseconds and in seconds. getTimeZoneReplace and timeStamp2Date use the device's default time
 * zone. isFastClick holds the only state, one timestamp guarded by the class lock.
 */
package com.velvonex.sdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static long lastClickTime;

    /**
     * Current time in milliseconds.
     */
    public static long unixTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current unix time in seconds, as text.
     */
    public static String unixTimeString() {
        // Integer division truncates, so 1999 ms becomes "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The device time zone as a UTC offset, e.g. "+08:00" or "-05:30".
     */
    public static String getTimeZoneReplace() {
        // getOffset at the current instant includes daylight saving: an offset of 19800000 ms
        // gives 330 minutes, printed as +05:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // A zero offset takes the plus sign and prints +00:00.
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * True when called again within ms of the last accepted call (the call is then refused and
     * does not move the mark). One mark is shared by all callers.
     */
    public static synchronized boolean isFastClick(int ms) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call always passes. With ms 500, calls at t and
        // at t+300 give false and then true.
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Formats a time in milliseconds in the device time zone; an empty pattern means
     * "yyyy-MM-dd HH:mm:ss". A time of 0 or less (unknown) gives "".
     */
    public static String timeStamp2Date(long ms, String pattern) {
        if (ms <= 0) {
            return "";
        }
        if (TextUtils.isEmpty(pattern)) {
            pattern = DEFAULT_PATTERN;
        }
        // A new SimpleDateFormat is made on every call because that class is not thread-safe. A
        // malformed pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}

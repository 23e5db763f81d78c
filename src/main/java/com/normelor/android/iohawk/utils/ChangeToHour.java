package com.normelor.android.iohawk.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations and dates as text.
 */
public class ChangeToHour {

    /** A duration in seconds as HH:mm:ss. */
    public static String changeTomin(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** True when the phone shows the 12-hour clock. */
    public static boolean getTime_12_24(Context context) {
        return !DateFormat.is24HourFormat(context);
    }

    /** A time in milliseconds as a 24-hour date text. */
    public static String changeTimeToDetailDate(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** A time in milliseconds as a 12-hour date text. */
    public static String changeTimeToDetailDate2(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault()).format(new Date(millis));
    }
}

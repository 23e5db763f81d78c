package com.normelor.android.iohawk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: toasts, network state, e-mail and date checks, frame check bytes.
 */
public class DensityUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** The age in whole years of a birth date written yyyy/MM/dd, yyyy-MM-dd or MM/dd/yyyy. */
    public static int getAgeFromBirthTime(String birth) throws ParseException {
        String pattern = birth.matches("\\d{1,2}/\\d{1,2}/\\d{4}") ? "MM/dd/yyyy"
                : birth.contains("-") ? "yyyy-MM-dd" : "yyyy/MM/dd";
        Calendar born = Calendar.getInstance();
        born.setTime(new SimpleDateFormat(pattern, Locale.US).parse(birth));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public static String getDateToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The number of 0 bits in a hex text, 4 per digit. */
    public static int getZeroOfTime(String hex) {
        int zeros = 0;
        for (char c : hex.toCharArray()) {
            zeros += 4 - Integer.bitCount(Character.digit(c, 16));
        }
        return zeros;
    }

    /** A check byte as two hex digits. */
    public static String getStrOfZero(int zeros) {
        return String.format("%02X", zeros & 0xFF);
    }
}

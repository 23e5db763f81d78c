/*
 * Static helpers over Android system services and resources. They hide the soft keyboard, read the
 * configured language, show a dismiss-only "vehicle not connected" alert and turn bytes into
 * uppercase hex text.
 */
package com.normelor.android.iohawk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.normelor.android.iohawk.R;

/**
 * System helpers: the keyboard, the language, the "not connected" dialog and hex text.
 */
public class SystemUtility {

    public static void hideInputMethod(Context context, View view) {
        // Hides the keyboard of the window the given view belongs to, using that view's window
        // token.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getLocaleLanguage(Context context) {
        // Returns only the language code of the configuration locale, such as "en" or "zh",
        // without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void disconnectDialog(Context context) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(R.string.vehicle_not_connected)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps each byte to two digits: byte -1 gives FF, and {0xAA, 0x01}
            // gives "AA01".
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}

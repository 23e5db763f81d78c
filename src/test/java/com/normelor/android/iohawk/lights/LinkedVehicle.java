/*
 * Gives the light and self-check tests a connected vehicle and a way to reach a screen as the app
 * does. connect stores the car style, starts LFBluetootService, connects to the vehicle's address
 * with a password, and fails unless the vehicle reports unlocked. controllerFromSetting then opens
 * SettingActivity, lets the vehicle push data, taps the given row and builds the screen from the
 * intent that row started. Both clear received, so tests index frames from the screen's own first
 * send.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.SettingActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vehicle.SimulatedVehicle;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a stand-in vehicle of one model, connected and unlocked through LFBluetootService. */
class LinkedVehicle {
    static SimulatedVehicle connect(String carStyle, String deviceId) {
        MyApplication.preferences.edit().putString(Constants.PREFERENCES_CAR_STYLE, carStyle).commit();
        SimulatedVehicle vehicle = new SimulatedVehicle("IO HAWK", "00:11:22:33:44:55", deviceId);
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        service.password = "000000";
        service.connect(vehicle.device.getAddress());
        // Runs the main-looper work queued by the connection and unlock before the unlock check
        // below.
        idle();
        if (!vehicle.isUnlocked()) throw new AssertionError("vehicle not unlocked");
        vehicle.received.clear();
        return vehicle;
    }

    /** Opens a screen the way the user does: SettingActivity's row, once the vehicle has sent data. */
    static <T extends Activity> T openFromSetting(SimulatedVehicle vehicle, int row, Class<T> screen) {
        return controllerFromSetting(vehicle, row, screen).get();
    }

    /** The same, keeping the screen's controller to leave and return to it. */
    static <T extends Activity> ActivityController<T> controllerFromSetting(SimulatedVehicle vehicle, int row, Class<T> screen) {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The push and idle come before the tap, so SettingActivity already has the vehicle's data
        // when the row is clicked.
        vehicle.push();
        idle();
        setting.findViewById(row).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        // Fails on a missing intent or on a different screen, so a wrong row id shows up here
        // rather than as a later null.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("SettingActivity opened " + intent);
        // Cleared after SettingActivity's own traffic, so received holds only what the opened
        // screen sends.
        vehicle.received.clear();
        // The screen is built from the row's own intent, so it gets the same extras it would get
        // in the app, and setup takes it through to resumed.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void idle() {
        // Runs every main-looper task due now without moving the clock; delayed posts need
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The resource an ImageView was last given. */
    static int imageOf(View view) {
        // getCreatedFromResId gives the resource id the drawable was inflated from; a view that is
        // not an ImageView fails the cast.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}

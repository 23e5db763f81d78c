package com.normelor.android.iohawk.lights;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import java.time.Duration;

import vehicle.SimulatedVehicle;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a stand-in vehicle of one model, connected and unlocked through LFBluetootService. */
class LinkedVehicle {
    static SimulatedVehicle connect(String carStyle, String deviceId) {
        MyApplication.preferences.edit().putString(Constants.PREFERENCES_CAR_STYLE, carStyle).commit();
        SimulatedVehicle vehicle = new SimulatedVehicle("IO HAWK", "00:11:22:33:44:55", deviceId);
        LFBluetootService service = org.robolectric.Robolectric.setupService(LFBluetootService.class);
        service.password = "000000";
        service.connect(vehicle.device.getAddress());
        idle();
        if (!vehicle.isUnlocked()) throw new AssertionError("vehicle not unlocked");
        vehicle.received.clear();
        return vehicle;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The resource an ImageView was last given. */
    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}

/*
 * Drives the app through Robolectric for vehicle tests. start clears the first-launch flag,
 * creates a simulated vehicle, builds MainActivity and runs the Bluetooth service that the
 * activity asked to start. open, discover, tapRow and enterPassword then walk the screens by
 * clicking views and starting each launched activity by hand. Each step ends by running the main
 * looper, so posted work is done before the test reads views. start must come before the other
 * instance steps, because it sets vehicle and main.
 */
package com.normelor.android.iohawk.vehicle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.DiscoverActivity;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vehicle.SimulatedVehicle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app on its Vehicle tab with a vehicle stand-in nearby, and the steps tests share. */
abstract class VehicleTestBase {
    SimulatedVehicle vehicle;
    MainActivity main;

    void start(String deviceId) {
        // commit() writes the flag synchronously, so it is already false when MainActivity is
        // built on the next lines.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        vehicle = new SimulatedVehicle("IO HAWK", "00:11:22:33:44:55", deviceId);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started services. The test takes the recorded intent, checks it
        // targets LFBluetootService, and runs the service itself with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LFBluetootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LFBluetootService.class, service).create().startCommand(0, 1);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view of a screen and starts the screen it opens. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // Robolectric records the launched activity instead of starting it. Building it from the
        // same intent keeps the intent's extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The Vehicle tab's device list, with the vehicle advertising. */
    DiscoverActivity discover() {
        DiscoverActivity discover = open(main, R.id.vehicle_bluetooth, DiscoverActivity.class);
        vehicle.advertise();
        idle();
        return discover;
    }

    static void tapRow(DiscoverActivity discover, int position) {
        ((ListView) discover.findViewById(R.id.listView)).performItemClick(null, position, position);
        idle();
    }

    static void enterPassword(String password) {
        // This relies on the row tap having just shown the password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ble_pwd)).setText(password);
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    /** Connects from the device list with the default password; the dashboard then asks id and unit. */
    void connect() {
        DiscoverActivity discover = discover();
        tapRow(discover, 0);
        enterPassword("000000");
        // Moves the clock on by one second, so delayed posts due within that time run. idle()
        // alone runs only tasks already due.
        idleFor(1000);
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

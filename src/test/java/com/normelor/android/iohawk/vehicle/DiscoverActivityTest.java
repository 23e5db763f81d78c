/*
 * Drives DiscoverActivity against simulated vehicles through the VehicleTestBase helpers. Each
 * test starts a vehicle, opens the scan list, taps a row and answers the password dialog, then
 * checks the vehicle, MyApplication.preferences and the Vehicle tab of main. The connection and
 * the saved password outlive each list, through LFBluetootService.getInstent() and the
 * preferences, so later steps in a test build on what earlier steps left.
 */
package com.normelor.android.iohawk.vehicle;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.DiscoverActivity;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vehicle.SimulatedVehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan and list vehicles; connect with the password, then to a second vehicle; a refused or empty one. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest extends VehicleTestBase {

    @Test
    public void listsTheVehicleAndConnectsWithItsPassword() {
        start(SimulatedVehicle.ID_01);
        DiscoverActivity discover = discover();
        // The row shows up only after the vehicle advertises and the main looper runs, so the
        // count is read after idle().
        vehicle.advertise();
        idle();
        ListView list = discover.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.device_name);
        assertEquals("IO HAWK", name.getText().toString());
        tapRow(discover, 0);
        // The default vehicle in these tests accepts 000000. The test then expects it saved under
        // PREFERENCES_BLUETOOTH_PASSWORD and the service linked to that vehicle's address.
        enterPassword("000000");
        assertTrue(vehicle.isUnlocked());
        assertEquals("000000", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
        assertEquals("00:11:22:33:44:55", LFBluetootService.getInstent().getConnectedAddress());
        // The list closes after a delay, so the looper runs for a second before isFinishing is
        // checked.
        idleFor(1000);
        assertTrue(discover.isFinishing());

        // A second vehicle with its own address, password and battery. It is tapped as row 1,
        // after the first vehicle's row.
        SimulatedVehicle second = new SimulatedVehicle("IO HAWK", "66:77:88:99:AA:BB", SimulatedVehicle.ID_01);
        second.password = "775120";
        second.battery = 55;
        DiscoverActivity again = discover();
        second.advertise();
        idle();
        tapRow(again, 1);
        // The test expects the wrong-password toast from the tap alone. The saved 000000 belongs
        // to the first vehicle, and this one wants 775120.
        assertEquals(again.getString(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
        enterPassword("775120");
        assertTrue(second.isUnlocked());
        idleFor(1000);
        // The tab of main now shows the second vehicle's 55, not the first one's battery.
        assertEquals("55 %", text(main, R.id.vehicle_battery_tv));
    }

    @Test
    public void wrongPasswordIsAskedAgain() {
        start(SimulatedVehicle.ID_01);
        DiscoverActivity discover = discover();
        tapRow(discover, 0);
        enterPassword("123456");
        assertFalse(vehicle.isUnlocked());
        // A wrong password leaves the vehicle locked, shows the toast and keeps the list open for
        // another try.
        assertEquals(discover.getString(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
        assertFalse(discover.isFinishing());
        tapRow(discover, 0);
        // Tapping again must bring the password dialog back, not reuse the refused password.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterPassword("000000");
        assertTrue(vehicle.isUnlocked());
        idleFor(1000);
        // 80 % is the battery the default vehicle reports when the test sets none.
        assertEquals("80 %", text(main, R.id.vehicle_battery_tv));
    }

    @Test
    public void theConnectedMarkGoesWhenTheVehicleDropsTheLinkWhileTheListIsClosed() {
        start(SimulatedVehicle.ID_01);
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        // The list is opened from the Vehicle tab's button. The controller is kept so its
        // lifecycle can be ended by hand.
        ActivityController<DiscoverActivity> first = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        vehicle.advertise();
        idle();
        tapRow(first.get(), 0);
        enterPassword("000000");
        idleFor(1000);
        // The first list is fully torn down before the vehicle drops the link. The fresh list from
        // discover() must still drop the connected mark on that row.
        first.pause().stop().destroy();
        vehicle.disconnect();
        idle();
        ListView list = discover().findViewById(R.id.listView);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.device_connected).getVisibility());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        start(SimulatedVehicle.ID_01);
        DiscoverActivity discover = discover();
        tapRow(discover, 0);
        enterPassword("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("password can not be empty."));
        // An empty password only brings up the toast. Nothing reaches the vehicle, so its received
        // log stays empty.
        assertTrue(vehicle.received.isEmpty());
    }

    @Test
    public void closesOnAPhoneWithoutBluetoothLe() {
        start(SimulatedVehicle.ID_01);
        // The BLE feature is switched off in the shadow package manager before the activity is
        // built, so DiscoverActivity must finish during setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        ActivityController<DiscoverActivity> c = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}

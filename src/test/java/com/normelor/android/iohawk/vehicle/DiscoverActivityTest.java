package com.normelor.android.iohawk.vehicle;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.DiscoverActivity;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vehicle.SimulatedVehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan and list vehicles; connect with the password; a refused or empty one. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {
    private SimulatedVehicle vehicle;
    private DiscoverActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        vehicle = new SimulatedVehicle("IO HAWK", "00:11:22:33:44:55", SimulatedVehicle.ID_01);
        Robolectric.setupService(LFBluetootService.class);
        activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        vehicle.advertise();
        idle();
        list = activity.findViewById(R.id.listView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ble_pwd)).setText(password);
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    @Test
    public void listsTheVehicleAndConnectsWithItsPassword() {
        vehicle.advertise();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        enterPassword("000000");
        assertTrue(vehicle.isUnlocked());
        assertEquals("000000", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
        assertEquals("00:11:22:33:44:55", LFBluetootService.getInstent().getConnectedAddress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsAskedAgain() {
        list.performItemClick(null, 0, 0);
        idle();
        enterPassword("123456");
        assertFalse(vehicle.isUnlocked());
        assertEquals(activity.getString(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        list.performItemClick(null, 0, 0);
        idle();
        enterPassword("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("password can not be empty."));
        assertTrue(vehicle.received.isEmpty());
    }
}

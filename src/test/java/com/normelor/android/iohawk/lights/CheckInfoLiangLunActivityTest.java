/*
 * Drives the self-check screen of the "05" model against a SimulatedVehicle. Faults set on the
 * vehicle before the screen opens must show as failed items. A tap on start must send a second
 * frame and blank the items until the progress text reaches 100%. The check must still finish when
 * the Bluetooth service has been destroyed. Both tests reach the screen through LinkedVehicle,
 * which leaves the vehicle's received log empty just before the screen opens.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.CheckInfoLiangLunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vehicle.SimulatedVehicle;

import static com.normelor.android.iohawk.lights.LinkedVehicle.idle;
import static com.normelor.android.iohawk.lights.LinkedVehicle.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Self-check of the 10-byte models ("05", "L1 New"): A3 frame bits, and a check run. */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoLiangLunActivityTest {

    @Test
    public void showsFaultsFromTheA3FrameAndRunsTheCheck() throws InterruptedException {
        SimulatedVehicle vehicle = LinkedVehicle.connect("05", SimulatedVehicle.ID_05);
        // Faults 3 and 5 are the items later expected as check_no, while item 01, which is not
        // set, is expected as check_ok.
        vehicle.setFaults(3, 5);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoLiangLunActivity.class);
        idle();
        // received was cleared as the screen opened, so index 0 is the first frame this screen
        // sends and index 1 below is the frame the start button sends.
        assertEquals("AA8F010ABB", vehicle.received.get(0));
        assertEquals(R.mipmap.check_ok, imageOf(a.findViewById(R.id.self_check_lianglun01)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.self_check_lianglun03)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.self_check_lianglun05)));

        a.findViewById(R.id.check_info_start).performClick();
        idle();
        assertEquals("AA8F000BBB", vehicle.received.get(1));
        // While the check runs, a faulty item shows transparent; its check_no mark returns once
        // progress ends.
        assertEquals(R.color.transparent, imageOf(a.findViewById(R.id.self_check_lianglun03)));

        CheckInfoActivityTest.waitForProgress((TextView) a.findViewById(R.id.check_progress_rate), "100%");
        assertTrue(vehicle.report);
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.self_check_lianglun03)));
    }

    @Test
    public void runsTheCheckWhenTheServiceIsGone() throws InterruptedException {
        SimulatedVehicle vehicle = LinkedVehicle.connect("05", SimulatedVehicle.ID_05);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoLiangLunActivity.class);
        // A separate service instance is created and destroyed after the screen is open, so the
        // start tap runs with the service gone; the test only needs progress to reach 100% and the
        // button text to return to its start string.
        Robolectric.buildService(LFBluetootService.class).create().destroy();
        a.findViewById(R.id.check_info_start).performClick();
        CheckInfoActivityTest.waitForProgress((TextView) a.findViewById(R.id.check_progress_rate), "100%");
        assertEquals(a.getString(R.string.check_info_start), ((TextView) a.findViewById(R.id.check_info_start)).getText().toString());
    }
}

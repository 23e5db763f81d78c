/*
 * Checks the self-check screen against a SimulatedVehicle. Each test connects a vehicle of one car
 * style with some faults set, opens CheckInfoActivity from the settings screen and runs the
 * looper. It then checks the frames the vehicle received and the icon on each item. The first test
 * also runs a full check, using waitForProgress to poll the progress text, because the check's
 * Timer runs on real time and posts its updates.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.CheckInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import vehicle.SimulatedVehicle;

import static com.normelor.android.iohawk.lights.LinkedVehicle.idle;
import static com.normelor.android.iohawk.lights.LinkedVehicle.imageOf;
import static org.junit.Assert.assertEquals;

/** Self-check of the 6-byte models: the report frames, and a run of the 5 s check. */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoActivityTest {

    /** The check's Timer ticks in real time; lets it run until the screen shows text. */
    static void waitForProgress(TextView rate, String text) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 s, before the final assert reports the
        // text last seen.
        for (int i = 0; i < 500 && !rate.getText().toString().equals(text); i++) {
            Thread.sleep(20);
            // Runs the UI work the timer posted after each sleep, so the text can change.
            idle();
        }
        assertEquals(text, rate.getText().toString());
    }

    @Test
    public void showsTheFaultAndRunsOneCheckAtATime() throws InterruptedException {
        SimulatedVehicle vehicle = LinkedVehicle.connect("01", SimulatedVehicle.ID_01);
        vehicle.setFaults(3);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoActivity.class);
        idle();
        // The first frame the vehicle gets is the report request the screen sends on opening. The
        // same text is counted again after the check.
        assertEquals("AA8F010ABB", vehicle.received.get(0));
        // With fault 3 set, item01 shows as ok and item03 as faulty.
        assertEquals(R.mipmap.check_ok, imageOf(a.findViewById(R.id.check_info_item01)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item03)));

        View start = a.findViewById(R.id.check_info_start);
        start.performClick();
        idle();
        // Pressing start sends a second, different frame and blanks the result icons to
        // transparent while the check runs.
        assertEquals("AA8F000BBB", vehicle.received.get(1));
        assertEquals(R.color.transparent, imageOf(a.findViewById(R.id.check_info_item03)));
        // A second press during the check only shows the "checking" toast and starts nothing new.
        start.performClick();
        assertEquals(a.getString(R.string.check_info_checking), ShadowToast.getTextOfLatestToast());

        TextView rate = a.findViewById(R.id.check_progress_rate);
        waitForProgress(rate, "100%");
        // When the check ends the report request is sent again, so that frame appears twice in
        // total, and the refreshed report marks item03 faulty again.
        assertEquals(2, Collections.frequency(vehicle.received, "AA8F010ABB"));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item03)));
        // Once the check has finished, the button's label is back to its start text.
        assertEquals(a.getString(R.string.check_info_start), ((TextView) start).getText().toString());
        // no second timer goes on counting
        Thread.sleep(300);
        // The 300 ms sleep before this gives any leftover timer time to post, and idle runs
        // whatever it posted.
        idle();
        assertEquals("100%", rate.getText().toString());
    }

    /**
     * On style 03 with faults 5 and 6, item04 stays ok while items 05 and 06 show faulty. The item
     * 09 row is hidden and item01 takes the check_info_item21 label, so this style shows a
     * different item set.
     */
    @Test
    public void style03ShowsEightItemsFromTheF6Frame() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        vehicle.setFaults(5, 6);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoActivity.class);
        idle();
        assertEquals(R.mipmap.check_ok, imageOf(a.findViewById(R.id.check_info_item04)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item05)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item06)));
        assertEquals(View.GONE, a.findViewById(R.id.check_info_item09_ll).getVisibility());
        assertEquals(a.getString(R.string.check_info_item21), ((TextView) a.findViewById(R.id.check_info_item01_tv)).getText().toString());
    }

    /**
     * On style 03 with faults 1 and 3, item01 must also show faulty while item02 between them
     * stays ok, so the first item is read from the report too.
     */
    @Test
    public void style03ShowsTheFirstItemsFault() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        vehicle.setFaults(1, 3);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoActivity.class);
        idle();
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item01)));
        assertEquals(R.mipmap.check_ok, imageOf(a.findViewById(R.id.check_info_item02)));
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item03)));
    }

    /**
     * A reply of another length that arrives while the screen waits for the report must not stop
     * the report pushed after it from being shown.
     */
    @Test
    public void aUnitReplyDoesNotStopTheReport() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("01", SimulatedVehicle.ID_01);
        vehicle.setFaults(3);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_self_check, CheckInfoActivity.class);
        // the unit query the Vehicle tab sends once the password is accepted; the reply is 7 bytes
        LFBluetootService.getInstent().sendString("+UNIT=?");
        idle();
        // After the unit reply has been handled, the vehicle pushes again, and item03 must still
        // end up faulty.
        vehicle.push();
        idle();
        assertEquals(R.mipmap.check_no, imageOf(a.findViewById(R.id.check_info_item03)));
    }
}

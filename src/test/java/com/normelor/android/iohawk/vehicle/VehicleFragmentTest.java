/*
 * Checks what the Vehicle tab of main shows and sends for a connected simulated vehicle. Each test
 * starts a vehicle model and connects, then changes the vehicle or taps a view, runs the looper
 * and reads the views, the preferences or the vehicle's fields. Models differ in frame length and
 * layout, so the six-byte and ten-byte dashboards are checked apart.
 */
package com.normelor.android.iohawk.vehicle;

import android.view.View;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.ModeSelectActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicle.SimulatedVehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Vehicle tab: identification and unit, live dashboard and status panel, power, riding mode. */
@RunWith(RobolectricTestRunner.class)
public class VehicleFragmentTest extends VehicleTestBase {

    @Test
    public void identifiesTheCarStyleAndReadsItsUnit() {
        start(SimulatedVehicle.ID_03);
        // The unit is set before connect, so it is read during connection, and the tab shows mph.
        vehicle.settings.put("+UNIT", "1");
        connect();
        // Model ID_03 is stored as car style "03".
        assertEquals("03", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        assertEquals("MPH", MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, null));
        assertEquals("mph", text(main, R.id.vehicle_speed_style));
    }

    @Test
    public void showsTheLiveDashboardOfASixByteModel() {
        start(SimulatedVehicle.ID_01);
        connect();
        vehicle.setBattery(65);
        vehicle.setSpeed(12.5);
        // Battery and speed change after connect, and idle() delivers the new status to the tab.
        idle();
        assertEquals("65 %", text(main, R.id.vehicle_battery_tv));
        assertEquals("12.50", text(main, R.id.vehicle_speed));
        // On the six-byte model, trip and odometer show two decimals. The ten-byte model below
        // shows one.
        assertEquals("1.50", text(main, R.id.vehicle_trip));
        assertEquals("120.30", text(main, R.id.vehicle_odo));
        assertTrue(main.findViewById(R.id.vehicle_mode).isSelected());
        // Tapping status opens the panel with temperature, current and a speed that matches the
        // dashboard.
        main.findViewById(R.id.vehicle_status).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_bg).getVisibility());
        assertEquals("25℃", text(main, R.id.status_temp));
        assertEquals("3A", text(main, R.id.status_current));
        assertEquals("12.50", text(main, R.id.status_speed));
    }

    @Test
    public void showsTheLiveDashboardOfATenByteModel() {
        start(SimulatedVehicle.ID_L1_NEW);
        connect();
        vehicle.setBattery(42);
        vehicle.setSpeed(20.3);
        idle();
        assertEquals("L1 New", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        assertEquals("42 %", text(main, R.id.vehicle_battery_tv));
        assertEquals("20.30", text(main, R.id.vehicle_speed));
        assertEquals("1.5", text(main, R.id.vehicle_trip));
        assertEquals("120.3", text(main, R.id.vehicle_odo));
        // The L1 New layout shows the lianglun mode image and hides the riding-mode row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lianglun_mode_iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vehicle_mode_ll).getVisibility());
    }

    @Test
    public void switchesPowerToStandbyAndOn() {
        start(SimulatedVehicle.ID_01);
        connect();
        // Selected means powered on. Each tap toggles the vehicle's power and the button's state
        // together.
        assertTrue(main.findViewById(R.id.vehicle_standby).isSelected());
        main.findViewById(R.id.vehicle_standby).performClick();
        idle();
        assertFalse(vehicle.power);
        assertFalse(main.findViewById(R.id.vehicle_standby).isSelected());
        main.findViewById(R.id.vehicle_standby).performClick();
        idle();
        assertTrue(vehicle.power);
        assertTrue(main.findViewById(R.id.vehicle_standby).isSelected());
    }

    @Test
    public void selectsTheRidingMode() {
        start(SimulatedVehicle.ID_01);
        connect();
        ModeSelectActivity mode = open(main, R.id.vehicle_mode, ModeSelectActivity.class);
        mode.findViewById(R.id.ll_advanced).performClick();
        // The short wait lets the three commands reach the vehicle. Advanced mode sets force 6,
        // speed code 15 and sensitivity 10, and stores 3 as the selected mode.
        idleFor(300);
        assertEquals(6, vehicle.force);
        assertEquals(15, vehicle.speedCode);
        assertEquals(10, vehicle.sensitivity);
        assertTrue(mode.findViewById(R.id.mode_advanced).isSelected());
        assertEquals(3, MyApplication.preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0));
    }
}

/*
 * Exercises SettingActivity, opened from the Vehicle tab of main while a simulated vehicle is
 * connected. openSettings must run first in each test, since it connects and fills the setting
 * field that every helper and check reads. drag and rename mimic the UI: drag sets a SeekBar and
 * confirms its dialog, rename fills the name dialog. Each test then checks the value that reached
 * the vehicle object and, where one applies, the stored preference or the text shown on main.
 */
package com.normelor.android.iohawk.vehicle;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.ChangePasswordActivity;
import com.normelor.android.iohawk.ui.SettingActivity;
import com.normelor.android.iohawk.ui.SystemInfoActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vehicle.SimulatedVehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the Vehicle tab while connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends VehicleTestBase {
    /**
     * Null until openSettings runs; every helper dereferences it.
     */
    private SettingActivity setting;

    private void openSettings(String deviceId) {
        start(deviceId);
        connect();
        setting = open(main, R.id.vehicle_setting, SettingActivity.class);
        // Gives the settings screen a second to receive the vehicle's current values before a test
        // acts.
        idleFor(1000);
    }

    /** Drags a bar to a position and confirms the dialog. */
    private void drag(int seekBarId, int progress) {
        SeekBar bar = setting.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress does not fire onStopTrackingTouch. The listener is called through the shadow
        // to mimic lifting the finger, which brings up the confirm dialog.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        idle();
    }

    private void rename(String name) {
        setting.findViewById(R.id.ll_setting_change_blu_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).setText(name);
        dialog.findViewById(R.id.change_name_ok).performClick();
        idle();
    }

    @Test
    public void renamesTheVehicleAndRefusesAnEmptyName() {
        openSettings(SimulatedVehicle.ID_01);
        // A name of only spaces is refused with the empty_name toast, and the vehicle keeps "IO
        // HAWK".
        rename("  ");
        assertEquals(setting.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals("IO HAWK", vehicle.name);
        // Spaces around the name are trimmed before it is sent, so the vehicle gets "My Hawk".
        rename(" My Hawk ");
        assertEquals("My Hawk", vehicle.name);
        assertEquals(setting.getString(R.string.change_name_succeed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the activity so callers can check isFinishing on success, or read strings and toasts
     * on failure.
     */
    private ChangePasswordActivity changePassword(String old, String neu, String confirm) {
        ChangePasswordActivity change = open(setting, R.id.ll_setting_change_blu_pwd, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.enter_old_password)).setText(old);
        ((EditText) change.findViewById(R.id.enter_new_password)).setText(neu);
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText(confirm);
        change.findViewById(R.id.change_password_save).performClick();
        idle();
        return change;
    }

    @Test
    public void changesTheVehiclePasswordTwice() {
        openSettings(SimulatedVehicle.ID_01);
        assertTrue(changePassword("000000", "654321", "654321").isFinishing());
        assertEquals("654321", vehicle.password);
        // The second change must accept 654321 as the old password, so the app tracks the changed
        // password.
        assertTrue(changePassword("654321", "111111", "111111").isFinishing());
        assertEquals("111111", vehicle.password);
        assertEquals("111111", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
        vehicle.disconnect();
        idle();
        // The dialog count is taken after the disconnect. Reconnecting through the list must
        // unlock with the saved 111111 and open no password dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapRow(discover(), 0);
        assertTrue(vehicle.isUnlocked());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusesABadNewVehiclePassword() {
        openSettings(SimulatedVehicle.ID_01);
        ChangePasswordActivity change = changePassword("000000", "12345", "12345");
        // Five digits are refused as too short.
        assertEquals(change.getString(R.string.validation_error_password_too_short), ShadowToast.getTextOfLatestToast());
        changePassword("999999", "123456", "123456");
        // A wrong old password is refused as well, and the vehicle keeps 000000 after both
        // attempts.
        assertEquals(change.getString(R.string.validation_error_old_password), ShadowToast.getTextOfLatestToast());
        assertEquals("000000", vehicle.password);
    }

    @Test
    public void switchesTheUnitOnTheVehicle() {
        openSettings(SimulatedVehicle.ID_L1_NEW);
        setting.findViewById(R.id.setting_mile).performClick();
        idleFor(400);
        // Choosing miles sends +UNIT 1 to the vehicle, stores MPH and relabels the speed unit on
        // main.
        assertEquals("1", vehicle.settings.get("+UNIT"));
        assertEquals("MPH", MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, null));
        assertEquals("mph", text(main, R.id.vehicle_speed_style));
    }

    @Test
    public void switchesTheUnitWhenTheServiceIsGone() {
        openSettings(SimulatedVehicle.ID_L1_NEW);
        // A service instance is created and destroyed before the switch, so the unit must still be
        // saved when the service is gone.
        Robolectric.buildService(LFBluetootService.class).create().destroy();
        setting.findViewById(R.id.setting_mile).performClick();
        idleFor(400);
        assertEquals("MPH", MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, null));
    }

    @Test
    public void setsMaximumSpeedAndTheBarFollowsTheVehicle() {
        openSettings(SimulatedVehicle.ID_01);
        drag(R.id.seekBar_max, 7);
        // The test expects bar position 7 to reach the vehicle as speed code 13.
        assertEquals(13, vehicle.speedCode);
        SeekBar bar = setting.findViewById(R.id.seekBar_max);
        bar.setProgress(0);
        vehicle.push();
        idle();
        // The bar was reset to 0, and vehicle.push() restores it to 7. This shows the bar follows
        // what the vehicle reports, not the last drag.
        assertEquals(7, bar.getProgress());
        vehicle.speedCode = 10;
        setting.findViewById(R.id.setting_mile).performClick();
        idleFor(400);
        vehicle.push();
        idle();
        // The same speed code 10 shows at position 2 in miles and 4 in km, so the bar's position
        // depends on the unit.
        assertEquals(2, bar.getProgress());
        setting.findViewById(R.id.setting_km).performClick();
        idleFor(400);
        vehicle.push();
        idle();
        assertEquals(4, bar.getProgress());
    }

    @Test
    public void setsGearDrivingForceAndSensitivity() {
        openSettings(SimulatedVehicle.ID_03);
        drag(R.id.seekBar_gear, 2);
        // On this model the gear bar at 2 sends speed code 3. The force and sensitivity bars pass
        // their positions through unchanged.
        assertEquals(3, vehicle.speedCode);
        drag(R.id.seekBar_power, 5);
        assertEquals(5, vehicle.force);
        drag(R.id.seekBar_sensitivity, 8);
        assertEquals(8, vehicle.sensitivity);
    }

    @Test
    public void setsTheAutoShutdownTime() {
        openSettings(SimulatedVehicle.ID_01);
        setting.findViewById(R.id.ll_setting_shutdown_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the 30 entry selected. Picking 90 and confirming must set the
        // vehicle's shutdown to 90.
        assertTrue(dialog.findViewById(R.id.shutdown_time30_ll).isSelected());
        dialog.findViewById(R.id.shutdown_time90_ll).performClick();
        dialog.findViewById(R.id.shutdown_time_ok_tv).performClick();
        idle();
        assertEquals(90, vehicle.shutdown);
    }

    @Test
    public void showsTheSystemInformation() {
        openSettings(SimulatedVehicle.ID_01);
        SystemInfoActivity info = open(setting, R.id.ll_setting_system_information, SystemInfoActivity.class);
        // Firmware and software versions arrive after the screen opens, so the looper runs for a
        // second before they are read.
        idleFor(1000);
        assertEquals("1.2", text(info, R.id.system_info_firmware));
        assertEquals("2.3", text(info, R.id.system_info_software));
    }
}

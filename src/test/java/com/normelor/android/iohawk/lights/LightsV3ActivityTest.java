/*
 * Exercises the light screen of the "V3" model, checking vehicle.lightV3, the last AA 33 … BB
 * frame the vehicle received. One test walks through a preset colour, the random style, a
 * brightness change and the off switch. The others check that the switch survives leaving and
 * resuming the screen, and that a touch released off the colour wheel changes nothing. Each step
 * advances the main looper by 100 ms with idleFor, so delayed sends run before the frame is read.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LightsV3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vehicle.SimulatedVehicle;

import static com.normelor.android.iohawk.lights.LinkedVehicle.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lights of car style "V3": hex frames AA 33 style rgb brightness zero-count BB. */
@RunWith(RobolectricTestRunner.class)
public class LightsV3ActivityTest {

    @Test
    public void sendsColourStyleBrightnessAndOff() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("V3", SimulatedVehicle.ID_V3);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsV3Activity.class);
        idleFor(100);
        // The screen sends a frame on opening, and the last test expects this same frame back
        // after an edge release.
        assertEquals("AA33FFFFFF0000FF14BB", vehicle.lightV3);

        a.findViewById(R.id.h_green).performClick();
        idleFor(100);
        assertEquals("AA33FFFF00FF00FF14BB", vehicle.lightV3);

        a.findViewById(R.id.light_solid_select).performClick();
        a.findViewById(R.id.lights_random).performClick();
        idleFor(100);
        // Choosing random changes both the frame and the style label; the brightness step below
        // reverts both.
        assertEquals("AA33A20500FF00FF1FBB", vehicle.lightV3);
        assertEquals(a.getString(R.string.lights_random), ((TextView) a.findViewById(R.id.light_solid_select_tv)).getText().toString());

        SeekBar bright = a.findViewById(R.id.light_seekBar_bright);
        bright.setProgress(128);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idleFor(100);
        assertEquals("AA33FFFF00FF00801BBB", vehicle.lightV3);
        // A brightness release sets the label back to solid, so the brightness frame carries the
        // solid style, not the style last picked.
        assertEquals(a.getString(R.string.lights_solid), ((TextView) a.findViewById(R.id.light_solid_select_tv)).getText().toString());

        a.findViewById(R.id.lights_color_on).performClick();
        idleFor(100);
        // Switching off sends one fixed frame, the same one the resumed-screen test expects.
        assertEquals("AA33FFFF0000000024BB", vehicle.lightV3);
        assertFalse(a.findViewById(R.id.lights_color_on).isSelected());
    }

    @Test
    public void theSwitchTurnsOffAfterReturningToTheScreen() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("V3", SimulatedVehicle.ID_V3);
        ActivityController<LightsV3Activity> c = LinkedVehicle.controllerFromSetting(vehicle, R.id.ll_setting_the_light, LightsV3Activity.class);
        View onOff = c.get().findViewById(R.id.lights_color_on);
        onOff.performClick();
        // Leaving and returning must keep the switch selected, so the next tap is an off.
        c.pause().stop().restart().resume();
        idleFor(100);
        assertTrue(onOff.isSelected());
        onOff.performClick();
        idleFor(100);
        assertEquals("AA33FFFF0000000024BB", vehicle.lightV3);
        assertFalse(onOff.isSelected());
    }

    @Test
    public void aReleaseOnTheWheelsEdgeSendsNoColour() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("V3", SimulatedVehicle.ID_V3);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsV3Activity.class);
        idleFor(100);
        View wheel = a.findViewById(R.id.light_color);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        // Here the up leaves the wheel at its bottom edge, y equal to the measured height, the
        // vertical counterpart of the edge case in LightsActivityTest.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, wheel.getMeasuredHeight(), 0));
        idleFor(100);
        assertEquals("AA33FFFFFF0000FF14BB", vehicle.lightV3);
    }
}

/*
 * Exercises the light screen of the "03" model, checking the last light frame the SimulatedVehicle
 * holds after each user action. The actions are a touch on the colour wheel, brightness seek bar
 * releases, preset colours, the style list, the on/off switch and the floodlight. Several tests
 * check how inputs combine: brightness applied to a colour picked earlier, a preset colour
 * resetting the style, and the switch state after the screen is left and resumed. The touch helper
 * builds raw MotionEvents because the wheel reacts to coordinates, not to clicks.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LightsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vehicle.SimulatedVehicle;

import static com.normelor.android.iohawk.lights.LinkedVehicle.idle;
import static com.normelor.android.iohawk.lights.LinkedVehicle.idleFor;
import static com.normelor.android.iohawk.lights.LinkedVehicle.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lights of car style "03": colour wheel and presets, brightness, style, on/off, floodlight. */
@RunWith(RobolectricTestRunner.class)
public class LightsActivityTest {

    /**
     * Sends a single event at (x, y) in the view's own coordinates, with down time and event time
     * both set to now and no meta state.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void setsColourStyleBrightnessSwitchAndFloodlight() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        idle();
        // Opening the screen alone sends a light frame, the first entry logged after LinkedVehicle
        // cleared received.
        assertEquals("LGHT+FF00FF0000", vehicle.received.get(0));

        // the wheel (a magenta placeholder) picked at its centre, at full brightness
        View wheel = a.findViewById(R.id.light_color);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(wheel, MotionEvent.ACTION_UP, 100, 100);
        idle();
        assertEquals("FF00ff00ff", vehicle.light);

        SeekBar bright = a.findViewById(R.id.light_seekBar_bright);
        bright.setProgress(50);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        // After the release, the expected frame keeps the picked colour, with each ff byte now 7f.
        idleFor(200);
        assertEquals("FF007f007f", vehicle.light);

        a.findViewById(R.id.h_green).performClick();
        idle();
        assertEquals("FF00007f00", vehicle.light);

        // The style list must become visible before a style in it is tapped.
        a.findViewById(R.id.light_solid_select).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_solid_select).getVisibility());
        a.findViewById(R.id.lights_random).performClick();
        idle();
        // The style frame keeps the preset's colour and brightness bytes, and the label switches
        // to the chosen style.
        assertEquals("A205007f00", vehicle.light);
        assertEquals(a.getString(R.string.lights_random), ((TextView) a.findViewById(R.id.light_solid_select_tv)).getText().toString());

        View onOff = a.findViewById(R.id.lights_color_on);
        onOff.performClick();
        idle();
        assertEquals("FF00000000", vehicle.light);
        assertFalse(onOff.isSelected());

        // The floodlight sends a frame in a format of its own, so it is searched for anywhere in
        // received; the vehicle's floodlight flag and the icon confirm the result.
        a.findViewById(R.id.flood_light_do).performClick();
        idle();
        assertTrue(vehicle.received.contains("AA3F0409BB"));
        assertTrue(vehicle.floodlight);
        assertEquals(R.mipmap.floodlight_on, imageOf(a.findViewById(R.id.flood_light_iv)));
    }

    @Test
    public void theSwitchTurnsOffAfterReturningToTheScreen() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        ActivityController<LightsActivity> c = LinkedVehicle.controllerFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        View onOff = c.get().findViewById(R.id.lights_color_on);
        onOff.performClick();
        // Leaving and returning must not reset the switch: it is still selected after resume, so
        // the next tap turns it off and sends the same off frame as the first test.
        c.pause().stop().restart().resume();
        idle();
        assertTrue(onOff.isSelected());
        onOff.performClick();
        idle();
        assertEquals("FF00000000", vehicle.light);
        assertFalse(onOff.isSelected());
    }

    @Test
    public void theSwitchTurnsOnWithTheChosenStyle() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        // Random is picked without opening the style list or idling; the switch is then tapped off
        // and on, and the frame sent on must carry the random style rather than solid.
        a.findViewById(R.id.lights_random).performClick();
        View onOff = a.findViewById(R.id.lights_color_on);
        onOff.performClick();
        onOff.performClick();
        idle();
        assertEquals("A201FF0000", vehicle.light);
    }

    @Test
    public void fullBrightnessGivesTheFullColourPickedAtHalf() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        SeekBar bright = a.findViewById(R.id.light_seekBar_bright);
        bright.setProgress(50);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idleFor(200);
        View wheel = a.findViewById(R.id.light_color);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(wheel, MotionEvent.ACTION_UP, 100, 100);
        idle();
        // A pick at brightness 50 gives the 7f frame; raising the bar to 100 must bring the picked
        // colour back to ff bytes, not scale a colour that was already dimmed.
        assertEquals("FF007f007f", vehicle.light);
        bright.setProgress(100);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idleFor(200);
        assertEquals("FF00ff00ff", vehicle.light);
    }

    @Test
    public void aReleaseOnTheWheelsEdgeSendsNoColour() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        idle();
        View wheel = a.findViewById(R.id.light_color);
        // The down lands inside the wheel but the up lands at its right edge, x equal to the
        // measured width, so the frame must stay the one sent when the screen opened.
        touch(wheel, MotionEvent.ACTION_DOWN, 150, 100);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getMeasuredWidth(), 100);
        idle();
        assertEquals("FF00FF0000", vehicle.light);
    }

    @Test
    public void aPresetColourTurnsTheStyleToSolid() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("03", SimulatedVehicle.ID_03);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LightsActivity.class);
        a.findViewById(R.id.lights_random).performClick();
        // A preset tapped after random returns the style to solid, so the brightness release must
        // send a solid frame with the red byte at 7f.
        a.findViewById(R.id.h_red).performClick();
        SeekBar bright = a.findViewById(R.id.light_seekBar_bright);
        bright.setProgress(50);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idleFor(200);
        assertEquals("FF007f0000", vehicle.light);
    }
}

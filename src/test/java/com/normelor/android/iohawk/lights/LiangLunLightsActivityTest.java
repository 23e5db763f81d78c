/*
 * Checks the light screen of the "05" model through the last light frame the SimulatedVehicle
 * holds. The head light button must write HLGT=1, query the setting back and show as selected. The
 * preset, brightness and colour controls and the beam button must each leave a given frame on the
 * vehicle.
 */
package com.normelor.android.iohawk.lights;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.ui.LiangLunLightsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicle.SimulatedVehicle;

import static com.normelor.android.iohawk.lights.LinkedVehicle.idle;
import static com.normelor.android.iohawk.lights.LinkedVehicle.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lights of car styles "05" / "L1 New": head light (HLGT), beam colour and brightness (LGHT+FF05). */
@RunWith(RobolectricTestRunner.class)
public class LiangLunLightsActivityTest {

    @Test
    public void switchesHeadLightAndSetsBeam() {
        SimulatedVehicle vehicle = LinkedVehicle.connect("05", SimulatedVehicle.ID_05);
        Activity a = LinkedVehicle.openFromSetting(vehicle, R.id.ll_setting_the_light, LiangLunLightsActivity.class);

        View head = a.findViewById(R.id.lianglun_head_lights_btn);
        head.performClick();
        // idleFor advances the main looper clock by 200 ms, so work posted with a delay runs
        // before the checks, not only work that is already due.
        idleFor(200);
        assertEquals("1", vehicle.settings.get("HLGT"));
        assertTrue(vehicle.received.contains("HLGT=?"));
        assertTrue(head.isSelected());

        a.findViewById(R.id.lianglun_h_green).performClick();
        idle();
        assertEquals("FF05008000", vehicle.light);

        SeekBar bright = a.findViewById(R.id.light_beam_seekBar_bright);
        bright.setProgress(255);
        // setProgress reports a change that is not from the user and raises no touch release, so
        // the test calls the screen's stop-tracking listener itself, as a lifted finger would.
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        idle();
        assertEquals("FF0500ff00", vehicle.light);

        SeekBar colour = a.findViewById(R.id.light_beam_seekBar);
        colour.setProgress(255);
        shadowOf(colour).getOnSeekBarChangeListener().onStopTrackingTouch(colour);
        idle();
        assertEquals("FF050000ff", vehicle.light);

        View beam = a.findViewById(R.id.lianglun_beam_lights_btn);
        beam.performClick();
        idle();
        // Turning the beam off must both send the off frame and leave the button unselected.
        assertEquals("FF00000000", vehicle.light);
        assertFalse(beam.isSelected());
    }
}

/*
 * Drives the Sports screen through whole rides: a SimulatedVehicle connected through
 * LFBluetootService feeds speed and battery, and fixes simulated on Robolectric's LocationManager
 * feed the track. open sets the car style, starts SportsActivity from MainActivity's Sports tab
 * and keeps the screen and its map in activity and map, which text, click and ticks then read. The
 * ride timer runs in real time, so waits for ticks pair Thread.sleep with idling the main looper.
 * Saving stores the ride on a worker thread, so its row is polled through GPSInfoService before
 * the MotionRecordActivity summary is built from the next started intent.
 */
package com.normelor.android.iohawk.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.ui.MainActivity;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import vehicle.SimulatedVehicle;

/** A ride on the Sports screen with the vehicle stand-in's frames and LocationManager fixes. */
@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {
    /**
     * Set by open, or directly in tests that keep the controller; the text, click and ticks
     * helpers all read it.
     */
    private SportsActivity activity;
    /**
     * The screen's map from mapOf; tests count the markers and polylines recorded on it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        // Location permissions are granted before any screen is built, so the Sports screen can
        // register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map the screen's map fragment hands out once it is ready. */
    private static GoogleMap mapOf(FragmentActivity screen) {
        // One-slot array so that the anonymous callback can hand the map out.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ready[0] = googleMap;
                    }
                });
        // The callback runs on the main looper; if it has not run after idling, null is returned.
        idle();
        return ready[0];
    }

    /** Opens the Sports screen, connected to a vehicle of this model when one is given. */
    private SimulatedVehicle open(String carStyle, String deviceId) {
        // The car style is written before the screen is created, and the tests expect different
        // values for each style.
        MyApplication.preferences.edit().putString(Constants.PREFERENCES_CAR_STYLE, carStyle).commit();
        activity = fromSportsTab();
        idle();
        map = mapOf(activity);
        if (deviceId == null) {
            return null;
        }
        // The vehicle is created under the same address that connect uses below.
        SimulatedVehicle vehicle = new SimulatedVehicle("IO HAWK", "00:11:22:33:44:55", deviceId);
        // setupService creates and starts the service, and its password is set before the instance
        // from getInstent is told to connect.
        Robolectric.setupService(LFBluetootService.class).password = "000000";
        LFBluetootService.getInstent().connect("00:11:22:33:44:55");
        idle();
        // Once the looper is idle the connection is expected to have unlocked the vehicle.
        assertTrue(vehicle.isUnlocked());
        return vehicle;
    }

    /** Opens the Sports screen from MainActivity's Sports tab, as the user does. */
    static SportsActivity fromSportsTab() {
        return sportsTab().setup().get();
    }

    /** The Sports screen that MainActivity's Sports tab starts, not yet created. */
    private static ActivityController<SportsActivity> sportsTab() {
        // Clearing the first-start flag lets MainActivity open straight onto its tabs.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_sports).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SportsActivity.class.getName(), intent.getComponent().getClassName());
        // Returned before it is created, so a test can drive the screen's lifecycle itself, as
        // closedScreenTakesNoMoreFixes does to destroy it.
        return Robolectric.buildActivity(SportsActivity.class, intent);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so a button without one
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** A GPS fix, a second after the last (LocationManager's minimum time for these updates). */
    private static void fix(double latitude, double longitude) {
        // Advancing the clock a second first keeps two fixes from arriving within the minimum
        // update time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both wall time and elapsed realtime are set from the current clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** Lets the ride timer (a real-time java.util.Timer) tick until the shown time reaches seconds. */
    private int rideUntil(int seconds) throws InterruptedException {
        // Capped at 15 s; the returned count can fall short of seconds when that time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (ticks() < seconds && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return ticks();
    }

    /** Ticks so far: the time shows the count before the last tick. */
    private int ticks() {
        String[] t = text(R.id.sports_time_value).split(":");
        // Worked example: "00:01:05" gives 0 + 60 + 5 + 1 = 66.
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]) + 1;
    }

    private static String km(double value) {
        // Locale.CHINA formats decimals with a dot, e.g. km(0.04) gives "0.04", matching the
        // screen's text.
        return String.format(Locale.CHINA, "%.2f", value);
    }

    @Test
    public void rideIsStartedPausedContinuedFinishedSavedAndSummarised() throws Exception {
        SimulatedVehicle vehicle = open("05", SimulatedVehicle.ID_05);
        // Battery and speed reach the screen as vehicle frames, which the next idle delivers.
        vehicle.setBattery(50);
        vehicle.setSpeed(36.0);
        idle();
        assertEquals("36.00km/h", text(R.id.sports_speed_value));
        assertEquals("50.0%", text(R.id.sports_show_value06));
        assertEquals("6.00", text(R.id.sports_show_value05));
        assertEquals("36.00", text(R.id.sports_show_value03));
        // This fix comes before Start, so the ride's track does not include it.
        fix(52.5200, 13.4050);

        click(R.id.sports_start);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_sports_start).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sports_continue_finish).getVisibility());
        // Two ticks into the ride, so that the next fix lands on a running ride.
        rideUntil(2);
        fix(52.5300, 13.4050);
        // The fix during the ride draws the track as one polyline.
        assertEquals(1, map.polylines.size());
        click(R.id.sports_pause);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sports_continue_fl).getVisibility());
        // Sleeping longer than one tick shows that the paused timer does not advance.
        Thread.sleep(1200);
        idle();
        int paused = ticks();
        // 36 km/h adds 0.01 km a second; the average stays 36.
        assertEquals(km(paused * 0.01), text(R.id.home_miles));
        assertEquals("36.00", text(R.id.sports_show_value04));
        // Another 1.2 s while paused must leave the count unchanged.
        Thread.sleep(1200);
        idle();
        assertEquals(paused, ticks());

        click(R.id.sports_continue);
        assertEquals(View.GONE, activity.findViewById(R.id.sports_continue_fl).getVisibility());
        int rode = rideUntil(paused + 2);
        fix(52.5400, 13.4050);
        click(R.id.sports_finish);
        // Read again after Finish, since the timer can tick between rideUntil and the click.
        rode = ticks();
        assertEquals(km(rode * 0.01), text(R.id.home_miles));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Save in the finish dialog stores the ride and finishes the screen.
        dialog.findViewById(R.id.sports_save).performClick();
        // The ride is stored on a worker thread with its own distance.
        GPSInfoService store = new GPSInfoService(activity);
        long end = System.currentTimeMillis() + 10000;
        Cursor rows = store.select();
        // Each empty cursor is closed before the next query.
        while (rows.getCount() == 0 && System.currentTimeMillis() < end) {
            rows.close();
            Thread.sleep(50);
            rows = store.select();
        }
        assertTrue(rows.moveToFirst());
        // The stored distance is rode × 0.01 km and the stored time is the tick count.
        assertEquals(rode * 0.01, Double.parseDouble(rows.getString(rows.getColumnIndex("distance"))), 1e-9);
        assertEquals(String.valueOf(rode), rows.getString(rows.getColumnIndex("time")));
        assertEquals(360, Integer.parseInt(rows.getString(rows.getColumnIndex("topspeed"))));
        rows.close();
        idle();
        // Saving also finishes the Sports screen, which has started the summary.
        assertTrue(activity.isFinishing());

        // The summary: distance, duration, average speed, and the track from start to end marker.
        Intent summary = shadowOf(activity).getNextStartedActivity();
        MotionRecordActivity record = Robolectric.buildActivity(MotionRecordActivity.class, summary).setup().get();
        idle();
        assertEquals(km(rode * 0.01), ((TextView) record.findViewById(R.id.activities_to_history_distance)).getText().toString());
        // The format assumes fewer than 60 ticks, e.g. rode 5 gives "00:00:05".
        assertEquals(String.format(Locale.US, "00:00:%02d", rode),
                ((TextView) record.findViewById(R.id.activities_to_history_time)).getText().toString());
        assertEquals("36.00", ((TextView) record.findViewById(R.id.activities_to_history_speed)).getText().toString());
        map = mapOf(record);
        // Start and end markers: green at 52.5300, the first fix of the ride, and red at 52.5400,
        // the last; the fix at 52.5200 taken before Start is not among them.
        assertEquals(2, map.markers.size());
        assertEquals(R.mipmap.location_green, map.markers.get(0).options.getIcon().resourceId);
        assertEquals(52.5300, map.markers.get(0).options.getPosition().latitude, 1e-9);
        assertEquals(R.mipmap.location_red, map.markers.get(1).options.getIcon().resourceId);
        assertEquals(52.5400, map.markers.get(1).options.getPosition().latitude, 1e-9);
        assertEquals(52.5400, map.polylines.get(map.polylines.size() - 1).getPoints()
                .get(map.polylines.size() - 1).latitude, 1e-9);
    }

    /** The ride the Save button stores on its worker thread. */
    private Cursor storedRide() throws InterruptedException {
        // Polls for up to 10 s; on success the cursor sits on its first row, otherwise it is empty
        // and the caller's read fails.
        GPSInfoService store = new GPSInfoService(activity);
        long end = System.currentTimeMillis() + 10000;
        Cursor rows = store.select();
        while (!rows.moveToFirst() && System.currentTimeMillis() < end) {
            rows.close();
            Thread.sleep(50);
            rows = store.select();
        }
        return rows;
    }

    @Test
    public void savedTrackHoldsEachFixOfTheRideOnceAndTheSummaryDrawsItOnce() throws Exception {
        // Fixes: 52.5000 before Start, 52.5100 and 52.5101 during the ride, 52.5200 while paused,
        // 52.5300 after Continue.
        open("01", SimulatedVehicle.ID_01);
        fix(52.5000, 13.4050);
        click(R.id.sports_start);
        fix(52.5100, 13.4050);
        fix(52.5101, 13.4050);
        click(R.id.sports_pause);
        fix(52.5200, 13.4050);
        click(R.id.sports_continue);
        fix(52.5300, 13.4050);
        click(R.id.sports_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.sports_save).performClick();
        // Neither the fix before Start nor the one while paused, and no fix twice.
        Cursor ride = storedRide();
        // The track is stored as a JSON array of points, each with a latitude field.
        JSONArray track = new JSONArray(ride.getString(ride.getColumnIndex("location")));
        ride.close();
        // Three points: the two before the pause and the one after Continue.
        assertEquals(3, track.length());
        assertEquals(52.5100, track.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(52.5101, track.getJSONObject(1).getDouble("latitude"), 1e-9);
        assertEquals(52.5300, track.getJSONObject(2).getDouble("latitude"), 1e-9);

        // The summary asks for the coarse location it lacks; back on it, the track is drawn once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MotionRecordActivity> summary = Robolectric.buildActivity(MotionRecordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(summary.get()).getLastRequestedPermission().requestedPermissions);
        // A full stop and restart of the summary; afterwards the map must still hold two markers
        // and a single three-point track, not a second copy.
        summary.pause().stop().restart().start().resume();
        map = mapOf(summary.get());
        assertEquals(2, map.markers.size());
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());
    }

    @Test
    public void closedScreenTakesNoMoreFixes() {
        // The controller is kept so that the screen can be destroyed below.
        ActivityController<SportsActivity> sports = sportsTab().setup();
        activity = sports.get();
        idle();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Once created, the screen is registered for location updates.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        click(R.id.top_back);
        assertTrue(activity.isFinishing());
        sports.pause().stop().destroy();
        // After pause, stop and destroy, no listener is left.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void chosenDisplayValueShowsTheLiveValue() throws Exception {
        SimulatedVehicle vehicle = open("03", SimulatedVehicle.ID_03);
        vehicle.setBattery(50);
        vehicle.setSpeed(18);
        idle();
        // The value cell opens the chooser in viewFlipper01.
        click(R.id.sports_show_value0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewFlipper01).getVisibility());
        // Choosing the remaining value shows it and saves the choice as "3" under
        // sports_show_value.
        click(R.id.selector_sports_remaining);
        assertEquals("6.00", text(R.id.select_show_value));
        assertEquals("3", MyApplication.preferences.getString("sports_show_value", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // 800 ms after the choice, the chooser is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.viewFlipper01).getVisibility());

        // Style "03" sends whole km/h; its average speed is the speed ridden.
        click(R.id.sports_start);
        // Two ticks at a steady 18 km/h give an average of 18.
        rideUntil(2);
        click(R.id.sports_pause);
        click(R.id.sports_show_value0);
        click(R.id.selector_sports_avg_speed);
        assertEquals("18.00", text(R.id.select_show_value));
        assertEquals("km/h", text(R.id.sports_show_value02));
    }

    @Test
    public void lockAndSwipeToUnlock() {
        // Locking the screen needs no vehicle.
        open("01", null);
        click(R.id.sports_lock);
        View panel = activity.findViewById(R.id.viewFlipper);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While locked, the map and history buttons don't take clicks.
        assertFalse(activity.findViewById(R.id.sports_map).isClickable());
        assertFalse(activity.findViewById(R.id.sports_history_memory).isClickable());
        View unlock = activity.findViewById(R.id.sports_slide_unlock);
        // A 20 px upward swipe is too short, so the lock panel stays.
        swipe(unlock, 400, 380);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A 200 px upward swipe unlocks and makes the buttons clickable again.
        swipe(unlock, 400, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.findViewById(R.id.sports_map).isClickable());
        assertTrue(activity.findViewById(R.id.sports_history_memory).isClickable());
    }

    private static void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp; only the y positions differ.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void startWhileNotConnectedShowsTheDisconnectDialog() {
        open("01", null);
        // Starting without a connected vehicle shows an alert and keeps the start panel visible.
        click(R.id.sports_start);
        assertEquals(activity.getString(R.string.vehicle_not_connected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_sports_start).getVisibility());
    }

    @Test
    public void backDuringARideOnlyWarns() {
        open("01", SimulatedVehicle.ID_01);
        click(R.id.sports_start);
        // The back key during a ride only shows sports_stop_navigation.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.sports_stop_navigation), ShadowToast.getTextOfLatestToast());
        click(R.id.sports_pause);
        ShadowToast.reset();
        // The top back button while paused gives the same warning and does not finish the screen.
        click(R.id.top_back);
        assertEquals(activity.getString(R.string.sports_stop_navigation), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

/*
 * Runs one ride screen. It decodes speed, battery and mileage frames that arrive as Bluetooth
 * broadcasts, shows them as figures, and records GPS fixes into a track on a Google map. A Timer
 * posts message 10 to mHandler once a second; that tick advances the elapsed-second counter and
 * integrates the latest decoded speed into tickDistance and the average speed, while messages 0 to
 * 5 only switch which metric the large readout shows. The receiver, the tick and the location
 * listener all run on the main thread and share fields such as currentSpeed, speedValue,
 * tickDistance, isStartLocation and isResume. onResume must set unit, unitFactor and carStyle
 * before frames are scaled, and onMapReady must supply mMap before fixes are drawn. Saving copies
 * the totals, inserts them through GPSInfoService on a worker thread, and passes them to
 * MotionRecordActivity.
 */
package com.normelor.android.iohawk.sports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.ChangeToHour;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.YiHuoUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动页面 map页面+速度显示
 */
public class SportsActivity extends FragmentActivity implements View
        .OnClickListener, View.OnTouchListener, LocationSource
        .OnLocationChangedListener, GoogleMap
        .OnMyLocationButtonClickListener, OnMapReadyCallback, GoogleApiClient
        .ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationSource {

    /**
     * Always true. It gates logging.
     */
    private static final boolean D = true;
    private static String TAG = "SportsActivity";

    /**
     * mValue01, mValue03, mValue04, mValue05, mValue06 and mValue07 are the small figures for
     * distance, top speed, average speed, remaining range, battery percent and ride time; mHandler
     * messages 0 to 5 make one of them visible at a time. mValue02 carries the unit label and
     * selectShowValue the large number.
     */
    private TextView mValue01, mValue02, mValue03, mValue04, mValue05, mValue06,
            mValue07, mValue12, selectShowValue, mSpeedValue, mTime;
    /**
     * The selectXxx views are the six metric choices inside viewFlipper01, and onClick marks
     * exactly one of them as selected. mTextView_current_time and mTextView_miles show elapsed
     * time and distance and are refreshed on every tick.
     */
    private TextView selectTopSpeed, selectDistance, selectAvgSpeed,
            selectRemining, selectPower, selectTime, mTextView_current_time,
            mTextView_miles;
    /**
     * These containers swap between the idle, riding and paused button sets; onClick and the
     * finish dialog toggle their visibility.
     */
    private FrameLayout flSportsStart, flSportsPause;
    private LinearLayout sportsContinueFinish, sportsReturnSave;
    private RelativeLayout sportsBottomTools;

    /**
     * sportsTopSpeed copies the raw peak in speedValue, so readers must divide by the style's
     * divisor. sportsBattery is a percent clamped to 0 to 100. sportsAvgSpeed is the float copy of
     * avg_speed made on each tick. sportsDistance mirrors the mileage-based totalDistance.
     */
    private float sportsTopSpeed = 0, sportsAvgSpeed = 0, sportsDistance = 0,
            sportsBattery = 0;
    private int speedValue = 0;
    private Typeface typeFace;
    /**
     * While isStart or isPause is true, back navigation only shows a toast. isResume is true from
     * pause until continue; during that time fixes are not stored and mileage frames measure the
     * paused gap. isMap records whether the map overlay is open, so back closes the overlay first.
     */
    private boolean isStart = false, isPause = false, isLock = false,
            isResume = false, isMap = false;
    /**
     * Created in onCreate; save replaces it with one built on the application context before
     * inserting.
     */
    private GPSInfoService gpsinfoService = null;
    /**
     * unitFactor is 1.0 for km/h and 0.6 for MPH, set in onResume. currentSpeed is the latest device
     * speed after its divisor.
     */
    private double unitFactor = 1.0, currentSpeed = 0;
    private Timer timer;
    /**
     * Mileage counter readings in display units. Worked example: the counter reads 100.0 when
     * riding begins, so v_start is 100.0. The ride pauses at 105.0 and the counter reaches 107.0
     * during the pause, so v_paused is 2.0. The first riding frame after continue adds that 2.0 to
     * v_resume_sum. At 110.0, totalDistance is 110.0 - 100.0 - 2.0 = 8.0.
     */
    double v_start = 0.0, v_resume = 0.0, v_paused = 0.0, v_resume_sum =
            0.0, v_end =
            0.0;
    /**
     * Last fix taken. The values start at 0.0, and getCurrentLocation may seed them from a
     * last-known location before any update arrives. The listener reads them as the previous point
     * before overwriting them.
     */
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;
    private float mSpeed = 0.0f;
    /**
     * Used only for the 800 ms delayed hides of the flippers; the ride tick goes through mHandler.
     */
    private Handler mTimerHandler;
    /**
     * Ride distance computed from 0xf3 mileage frames. Only sportsDistance receives it; the
     * distance shown on screen comes from tickDistance.
     */
    private double totalDistance = 0.0;
    /**
     * Set true by a GATT connected broadcast or by any data broadcast, and false on disconnect.
     * The start button refuses to start a ride while it is false.
     */
    private boolean isConnect;
    private String unit;
    /**
     * Selects the frame format and the speed divisor. "05" and "L1 New" use 10-byte frames in
     * tenths, "03" uses 6-byte frames in whole units, and any other style uses 6-byte frames in
     * tenths. onResume reads it from preferences; until then it is "01".
     */
    private String carStyle = "01";

    /**
     * previousLatLng and currentLatLng are the two ends of the latest step measured by
     * getDistance.
     */
    private LatLng currentLatLng, previousLatLng;
    /**
     * Index "0" to "5" of the metric in the large readout. It is persisted under sports_show_value
     * and matches the mHandler message codes.
     */
    private String sportsShowValue;
    /**
     * Elapsed ride seconds counted in ticks. Each message 10 shows the value and then adds one;
     * message 5 also adds one.
     */
    private int current_time;
    /**
     * isStop asks the next location fix to draw a finish marker. isStartLocation is true from
     * startRide until finish; it gates fix recording and whether mileage frames move the baseline.
     */
    private boolean isStop = false, isStartLocation = false;
    /**
     * timeInterval is the ride start in whole epoch seconds. When saving, timeInterval_start
     * copies it and timeInterval_stop takes epoch milliseconds, so the two are in different units.
     */
    private long timeInterval, timeInterval_start, timeInterval_stop;
    private String location, email;
    String url;
    Map<String, String> map;
    /**
     * time snapshots current_time for the save thread, because current_time is zeroed right after
     * that thread starts.
     */
    private long time, time1;
    /**
     * Shared editor over MyApplication.preferences; every caller commits synchronously.
     */
    private SharedPreferences.Editor mEditor;
    private Bundle extras;
    private ImageView mHistoryMemory, mTopBack;
    private ViewFlipper  viewFlipper01;

    /**
     * tickDistance is the distance summed from speed ticks, kept in km-based units without unitFactor.
     */
    private double tickDistance;
    /**
     * rideDistance and rideAvgSpeed are snapshots taken in turnToTrackHistory for save. save runs
     * on another thread after tickDistance has been reset.
     */
    private double rideDistance;
    private double rideAvgSpeed;
    /**
     * Metres between the two latest fixes, as returned by getDistance.
     */
    private double distance;
    /**
     * Average speed from the latest tick, already multiplied by unitFactor.
     */
    private double avg_speed;
    /**
     * Highest Location.getSpeed value among fixes that passed the 100 m step test, in metres per
     * second. It is zeroed when saving.
     */
    private double topSpeed;
    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    private SharedPreferences preferences;
    /**
     * polyline and rectOptions refer to the line added for the most recent accepted fix.
     */
    private List<LatLng> pointList;
    private Polyline polyline;
    private PolylineOptions rectOptions;
    private ViewFlipper mViewFlipper;
    private boolean myConnected;

    /**
     * mLocationObject is the latest stored fix object. changeJsonToData turns the array into the
     * text that is saved and handed on.
     */
    private JSONObject mLocationObject;
    private JSONArray mLocationArray;
    private MarkerOptions markerOptions;
    /**
     * Last marker added by drawMarker; the finish path removes it.
     */
    private Marker marker;

    /**
     * Latest fix from the listener, or the last-known location read in getCurrentLocation.
     * onMyLocationButtonClick centres the camera on it.
     */
    private Location mLocation;
    /**
     * The one-second tick timer. A java.util.Timer cannot schedule again once cancelled, so start
     * and continue each build a new Timer and TimerTask, and pause and finish cancel them.
     */
    private Timer locationTime;
    private TimerTask locationTask;

    /**
     * mMap is null until onMapReady, so map code checks it first. mGoogleApiClient is built in
     * initMyLocation and connected in onStart.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mapFragment;

    private OnLocationChangedListener mListener;
    /**
     * Delivers GPS and network updates to mLocationListener once getCurrentLocation registers it;
     * onDestroy removes the registration.
     */
    private LocationManager mLocationManager;

    /**
     * Starts ride recording if fine location is granted. Without the permission, the request with
     * code 1 is the only effect: no timer is created, isStartLocation stays false, and the start
     * button must be pressed again. With it, tickDistance is zeroed and the start time stored. The
     * tick timer is scheduled with no delay and a 1000 ms period, so the first tick runs at once
     * and shows 0 seconds.
     */
    @TargetApi(23)
    private void startRide() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION},
                    1);

            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
            // tickDistance is cleared at every start, so distance counts from this ride only.
            tickDistance = 0;
            // From here on, mileage frames stop moving v_start and instead compute distance from
            // it, and the location listener starts storing fixes.
            isStartLocation = true;
            // Dividing by 1000.0 and casting truncates, so 12345999 ms becomes 12345 seconds.
            timeInterval =
                    (long) (System.currentTimeMillis() / 1000.0);
            locationTime = new Timer();
            locationTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread. Sending message 10
                    // moves the tick onto mHandler's main-thread looper, where the views and
                    // counters are touched.
                    mHandler.sendEmptyMessage(10);
                }
            };
            locationTime.schedule(locationTask, 0, 1000);
        }
    }

    /**
     * Decodes broadcasts from LFBluetootService. Bond-state changes are only logged, and GATT
     * connect and disconnect set isConnect. Data broadcasts are parsed into battery, speed and
     * mileage according to carStyle. The receiver is registered in onCreate and removed in
     * onDestroy, so frames are decoded even while the activity is not in front.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 绑定设备事件
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing state extra yields -1, which matches no case, so nothing is logged.
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        -1)) {
                    case BluetoothDevice.BOND_BONDING://正在配对
                        if (D) Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED://配对结束
                        if (D) Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE://取消配对/未配对
                        if (D) Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
                isConnect = true;
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                isConnect = false;
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService
                            .ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                // The frame bytes. Each layout below checks the length before reading any index.
                byte[] result =
                        intent.getByteArrayExtra(LFBluetootService
                                .EXTRA_DATA);
                // Any data broadcast counts as a live connection, even one whose frame is rejected
                // below.
                isConnect = true;
                // Styles "05" and "L1 New" send 10-byte frames; every other style is parsed as
                // 6-byte frames.
                if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                    // A 10-byte frame is accepted only when it starts with 0xAA, ends with 0xBB,
                    // and byte 8 equals the low 8 bits of YiHuoUtil.getXor over the frame.
                    // Anything else is dropped without a log entry.
                    if (result.length == 10 && (result[0] & 0xFF) == 0xAA && (result[9] & 0xFF) == 0xBB
                            && (YiHuoUtil.getXor(result) & 0xFF) == (result[8] & 0xFF)) {
                        // Byte 1 is the command and byte 3 the battery percent. The & 0xFF masks
                        // read each byte as 0 to 255 rather than as a signed value.
                        int command = result[1] & 0xFF;
                        int battery = (result[3]) & 0xFF;
                        int byte7 = (result[7]) & 0xFF;
                        // Speed is bytes 4 and 5, high byte first.
                        byte[] value = new byte[]{result[4], result[5]};
                        byte[] value2 = new byte[]{result[3], result[4]};
                        byte[] value3 = new byte[]{result[5], result[6], result[7]};
                        // For example, bytes 0x01 0x2C give 300, which is shown as 30.0 times unitFactor.
                        int value_speed_Num = ((value[0] & 0xFF) << 8)
                                | (value[1] & 0xFF);
                        int value_speed_Num2 = ((value2[0] & 0xFF) << 8)
                                | (value2[1] & 0xFF);
                        int value_speed_Num3 = ((value3[0] & 0xFF) << 16)
                                | ((value3[1] & 0xFF) << 8) | (value3[2] & 0xFF);
                        // Byte 7 as lowercase hex padded to two characters, so 0x05 gives "05" and
                        // 0xAB gives "ab".
                        valueDi = Integer.toHexString(byte7);
                        if (valueDi.length() < 2) {
                            valueDi = "0" + valueDi;
                        }

                        // Only command 0xa1 is handled; frames with any other command change
                        // nothing beyond isConnect.
                        switch (command) {
                            case 0xa1://实时数据
                                // The masked byte lies in 0 to 255, so readings from 101 to 255
                                // are clamped to 100.
                                int power_Num = battery;
                                if (power_Num < 0) {
                                    power_Num = 0;
                                } else if (power_Num > 100) {
                                    power_Num = 100;
                                }
                                if (value_speed_Num < 0) {
                                    value_speed_Num = 0;
                                }
                                sportsBattery = power_Num;
                                // Remaining range refreshes on each live frame, using the same
                                // formula as mHandler message 3.
                                mValue05.setText(String.format("%.2f", 12 * unitFactor
                                        * sportsBattery * 0.01));
                                mValue06.setText(sportsBattery + "%");
                                // Converts tenths to units: 253 becomes 25.3. The following timer
                                // ticks integrate this value into tickDistance.
                                currentSpeed =
                                        value_speed_Num / 10.0;
                                // speedValue stores the highest raw reading, not the scaled speed.
                                // Any display of it has to apply unitFactor and the style's divisor.
                                if (speedValue <= value_speed_Num) {// 最大速度
                                    speedValue = value_speed_Num;
                                }
                                // Only the exact string "MPH" gives the MPH label; the number is
                                // scaled by unitFactor either way.
                                if (unit.equals("MPH")) {
                                    mSpeedValue
                                            .setText(String
                                                    .format("%.2f",
                                                            currentSpeed *
                                                                    unitFactor)
                                                    + "MPH");
                                } else {
                                    mSpeedValue
                                            .setText(String
                                                    .format("%.2f",
                                                            currentSpeed *
                                                                    unitFactor)
                                                    + "km/h");
                                }
                                sportsTopSpeed = speedValue;// 最大速度
                                // For example, speedValue 253 with unitFactor 0.6 shows 253 * 0.6
                                // / 10 = 15.18.
                                mValue03.setText(String.format("%.2f", sportsTopSpeed * unitFactor / 10));// 最大速度

                                break;
                        }
                    }

                } else {
                    // A 6-byte frame needs length 6, 0xAA first and 0xBB last; this layout has no
                    // checksum test.
                    if (result.length == 6 && (result[0] & 0xFF) == 0xAA
                            && (result[5] & 0xFF) == 0xBB) {
                        // Byte 1 is the command, byte 2 the battery and byte 3 the speed. Bytes 2
                        // and 3 read together, high byte first, form the mileage counter used by
                        // command 0xf3.
                        int command = result[1] & 0xFF;
                        int battery = result[2] & 0xFF;
                        int speed = result[3] & 0xFF;
                        byte[] value = new byte[]{result[2], result[3]};
                        int value_speed_Num = ((value[0] & 0xFF) << 8)
                                | (value[1] & 0xFF);
                        // Command 0xf1 carries battery and speed, and 0xf3 carries the mileage
                        // counter; other commands are ignored.
                        switch (command) {
                            case 0xf1: // 电量+速度
                                // [AA][F1][电量][速度][00][BB]
                                // 电量 0x00-0x64（0-100）
                                int battery_Num = battery;
                                if (battery_Num < 0) {
                                    battery_Num = 0;
                                } else if (battery_Num > 100) {
                                    battery_Num = 100;
                                }
                                sportsBattery = battery_Num;
                                mValue05.setText(String.format("%.2f", 12 * unitFactor
                                        * sportsBattery * 0.01));
                                mValue06.setText(sportsBattery + "%");
                                // Style "03" sends whole-unit speed clamped to 0 to 20. Other
                                // styles send tenths clamped to 0 to 200, so 0x96 = 150 means
                                // 15.0. speedValue keeps the raw number, and each readout of it
                                // divides by 1 or 10 to match.
                                if (carStyle.equals("03")) {
                                    if (speed < 0) {
                                        speed = 0;
                                    } else if (speed > 20) {
                                        speed = 20;
                                    }
                                    // The reading is already in whole units, so currentSpeed takes
                                    // it unchanged.
                                    currentSpeed = (double) speed / 1;

                                    if (speedValue <= speed) {// 最大速度
                                        speedValue = speed;
                                    }
                                    if (unit.equals("MPH")) {
                                        mSpeedValue
                                                .setText(String
                                                        .format("%.2f", speed
                                                                * unitFactor / 1)
                                                        + "MPH");
                                    } else {
                                        mSpeedValue
                                                .setText(String
                                                        .format("%.2f", speed
                                                                * unitFactor / 1)
                                                        + "km/h");
                                    }
                                    sportsTopSpeed = speedValue;// 最大速度
                                    mValue03.setText(String.format("%.2f", sportsTopSpeed * unitFactor / 1));// 最大速度
                                } else {
                                    if (speed < 0) {
                                        speed = 0;
                                    } else if (speed > 200) {
                                        speed = 200;
                                    }
                                    // Converts tenths to units: a reading of 150 feeds 15.0 into
                                    // the tick integration.
                                    currentSpeed = (double) speed / 10;

                                    if (speedValue <= speed) {// 最大速度
                                        speedValue = speed;
                                    }
                                    if (unit.equals("MPH")) {
                                        mSpeedValue
                                                .setText(String
                                                        .format("%.2f", speed
                                                                * unitFactor / 10)
                                                        + "MPH");
                                    } else {
                                        mSpeedValue
                                                .setText(String
                                                        .format("%.2f", speed
                                                                * unitFactor / 10)
                                                        + "km/h");
                                    }
                                    sportsTopSpeed = speedValue;// 最大速度
                                    mValue03.setText(String.format("%.2f", sportsTopSpeed * unitFactor / 10));// 最大速度
                                }


                                break;
                            // Mileage frames carry a 16-bit big-endian counter in bytes 2-3, in
                            // tenths, already scaled by unitFactor here. 0x03 0xE8 = 1000 reads as 100.0.
                            case 0xf3: // 运动模式下上传里程数据
                                // Before a ride starts, each mileage frame moves the baseline to
                                // the current counter. The ride's distance therefore starts at
                                // zero from the last frame seen before startRide.
                                if (!isStartLocation) {
                                    // The division is done in float and then scaled by unitFactor;
                                    // a counter of 1000 with unitFactor 0.6 gives 60.0.
                                    v_start = value_speed_Num / 10.0F * unitFactor;
                                    v_resume
                                            =
                                            value_speed_Num / 10.0F * unitFactor;
                                    Log.d(TAG, "value=start-----------" +
                                            v_start);
                                } else {
                                    // During the ride, v_end follows the counter on every frame,
                                    // paused or not.
                                    v_end
                                            =
                                            value_speed_Num / 10.0F * unitFactor;
                                    Log.d(TAG, "value=end-----------" + v_end);
                                    // While paused, v_paused holds how far the counter has moved
                                    // since the last riding frame. It is rebuilt on every paused
                                    // frame, not added up.
                                    if (isResume) {
                                        // 当暂停中按下Resume按键后的第一圈圈速记录
                                        v_paused = v_end - v_resume;
                                    } else {
                                        // On the first riding frame after a pause, the last
                                        // measured paused gap joins v_resume_sum once. v_paused is
                                        // then cleared so later frames add nothing, and v_resume
                                        // tracks the counter so a new pause is measured from here.
                                        v_resume_sum = v_resume_sum + v_paused;
                                        v_paused = 0;
                                        v_resume =
                                                value_speed_Num * unitFactor / 10.0;
                                        // Distance ridden is the current counter minus the
                                        // baseline minus all paused gaps. While paused,
                                        // totalDistance keeps its last riding value.
                                        totalDistance =
                                                v_end - v_start - v_resume_sum;
                                    }
                                    Log.d(TAG, "v_resume_sum-----------" +
                                            v_resume_sum);
                                    Log.d(TAG, "totalDistance-----------" +
                                            totalDistance);
                                    // Float copy of the mileage-based distance.
                                    sportsDistance =
                                            (float) totalDistance;
                                }
                                break;
                        }
                    }
                }

            }
        }
    };
    /**
     * Byte 7 of the latest accepted 10-byte frame, as two hex digits.
     */
    private String valueDi;

    /**
     * Registers the receiver first, then caches views, sets fonts and listeners, and builds the
     * location manager and API client. The client must exist before onStart connects it. The map
     * arrives later through getMapAsync, which calls onMapReady, and location updates begin there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
        gpsinfoService = new GPSInfoService(this);
        initView();
        setTypeface();
        initEvent();
        initMyLocation();
        mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Caches every view used later; setTypeface, initEvent and the handler all assume these fields
     * are filled.
     */
    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mHistoryMemory = (ImageView) findViewById(R.id
                .sports_history_memory);
        mValue01 = (TextView) findViewById(R.id.sports_show_value01);
        mValue02 = (TextView) findViewById(R.id.sports_show_value02);
        mValue03 = (TextView) findViewById(R.id.sports_show_value03);
        mValue04 = (TextView) findViewById(R.id.sports_show_value04);
        mValue05 = (TextView) findViewById(R.id.sports_show_value05);
        mValue06 = (TextView) findViewById(R.id.sports_show_value06);
        mValue07 = (TextView) findViewById(R.id.sports_show_value07);
        mValue12 = (TextView) findViewById(R.id.sports_show_value12);
        selectShowValue = (TextView) findViewById(R.id.select_show_value);
        mSpeedValue = (TextView) findViewById(R.id.sports_speed_value);
        mTime = (TextView) findViewById(R.id.sports_time_value);
        selectTopSpeed = (TextView) findViewById(R.id
                .selector_sports_top_speed);
        selectDistance = (TextView) findViewById(R.id
                .selector_sports_distance);
        selectAvgSpeed = (TextView) findViewById(R.id
                .selector_sports_avg_speed);
        selectRemining = (TextView) findViewById(R.id
                .selector_sports_remaining);
        selectPower = (TextView) findViewById(R.id.selector_sports_power);
        selectTime = (TextView) findViewById(R.id.selector_sports_time);
        flSportsStart = (FrameLayout) findViewById(R.id.fl_sports_start);
        flSportsPause = (FrameLayout) findViewById(R.id.fl_sports_pause);
        sportsContinueFinish = (LinearLayout) findViewById(R.id
                .sports_continue_finish);
        sportsReturnSave = (LinearLayout) findViewById(R.id
                .sports_return_save);
        sportsBottomTools = (RelativeLayout) findViewById(R.id
                .sports_bottom_tools);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper01 = (ViewFlipper) findViewById(R.id.viewFlipper01);
        mTextView_current_time = (TextView) findViewById(R.id
                .home_current_time);
        mTextView_miles = (TextView) findViewById(R.id.home_miles);
    }

    /**
     * Loads the Orbitron font from assets once and applies it to the numeric labels and button
     * captions.
     */
    private void setTypeface() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts" +
                "/Orbitron-Regular.ttf");
        mValue01.setTypeface(typeFace);
        mValue02.setTypeface(typeFace);
        mValue03.setTypeface(typeFace);
        mValue04.setTypeface(typeFace);
        mValue05.setTypeface(typeFace);
        mValue06.setTypeface(typeFace);
        mValue07.setTypeface(typeFace);
        mValue12.setTypeface(typeFace);

        selectShowValue.setTypeface(typeFace);
        mSpeedValue.setTypeface(typeFace);
        mTime.setTypeface(typeFace);
        selectTopSpeed.setTypeface(typeFace);
        selectDistance.setTypeface(typeFace);
        selectAvgSpeed.setTypeface(typeFace);
        selectRemining.setTypeface(typeFace);
        selectPower.setTypeface(typeFace);
        selectTime.setTypeface(typeFace);
        mTextView_current_time.setTypeface(typeFace);
        mTextView_miles.setTypeface(typeFace);

        ((TextView) findViewById(R.id.top_back_title)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_show_value22)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_start_tv)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_continue_tv)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_pause_tv)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_finish_tv)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.home_current_time)).setTypeface
                (typeFace);
        ((TextView) findViewById(R.id.sports_unlock_tv)).setTypeface
                (typeFace);

    }

    /**
     * Routes clicks on every control to onClick, and touches on the unlock area and the lock
     * flipper to onTouch. It binds the shared preferences editor and creates the track containers,
     * all before any location update can arrive.
     */
    private void initEvent() {
        ((TextView) findViewById(R.id.top_back_title))
                .setText(getText(R.string.vehicle_sports));
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.sports_history_memory)
                .setOnClickListener(this);
        findViewById(R.id.sports_map).setOnClickListener(this);
        findViewById(R.id.map_return).setOnClickListener(this);

        findViewById(R.id.sports_show_value0).setOnClickListener(this);
        findViewById(R.id.selector_sports_top_speed)
                .setOnClickListener(this);
        findViewById(R.id.selector_sports_distance).setOnClickListener
                (this);
        findViewById(R.id.selector_sports_avg_speed).setOnClickListener
                (this);
        findViewById(R.id.selector_sports_remaining).setOnClickListener
                (this);
        findViewById(R.id.selector_sports_power).setOnClickListener(this);
        findViewById(R.id.selector_sports_time).setOnClickListener(this);
        findViewById(R.id.sports_start).setOnClickListener(this);
        findViewById(R.id.sports_pause).setOnClickListener(this);
        findViewById(R.id.sports_continue).setOnClickListener(this);
        findViewById(R.id.sports_finish).setOnClickListener(this);
        findViewById(R.id.sports_slide_unlock).setOnTouchListener(this);
        mViewFlipper.setOnTouchListener(this);
        mTimerHandler = new Handler();
        findViewById(R.id.sports_camera).setOnClickListener(this);
        findViewById(R.id.sports_lock).setOnClickListener(this);
        findViewById(R.id.sports_setting).setOnClickListener(this);

        cm = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // pointList holds only accepted track points. mLocationArray holds every fix of the ride
        // as altitude, longitude and latitude.
        pointList = new ArrayList<LatLng>();
        mLocationArray = new JSONArray();
    }

    /**
     * A first back press is consumed. During a ride or a pause it only shows a toast; with the map
     * open it closes the map; otherwise it finishes. Key repeats and other keys get the default
     * handling. top_back in onClick follows the same rules.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (isStart) {
                DensityUtil.showToast(SportsActivity.this,
                        getText(R.string.sports_stop_navigation).toString
                                ());
            } else if (isPause) {
                DensityUtil.showToast(SportsActivity.this,
                        getText(R.string.sports_stop_navigation).toString
                                ());
            } else if (isMap) {
                isMap = false;
                findViewById(R.id.map_show).setVisibility(View.GONE);
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the chosen metric, unit and vehicle style. sportsShowValue only queues a handler
     * message, which runs after this method returns, so the redraw already sees the new unitFactor
     * and carStyle. This is the only place unitFactor is assigned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "0", the distance metric, when nothing has been stored.
        sportsShowValue = preferences.getString("sports_show_value", "0");
        Log.i("sportsShowValue==", sportsShowValue);
        sportsShowValue();
        unit = preferences.getString(Constants
                .PREFERENCES_PREFERENCE_UNIT, "KPH");
        carStyle = preferences
                .getString(Constants.PREFERENCES_CAR_STYLE, "01");
        // unitFactor scales km-based values for display. At 0.6, a reading of 10.0 km/h shows as 6.00
        // MPH.
        if (unit.equals("MPH")) {
            unitFactor = 0.6;
            mSpeedValue.setText("0.00 MPH");
            ((TextView) findViewById(R.id.home_miles_unit))
                    .setText(getText(R.string.sports_distance_mph));
        } else {
            unitFactor = 1.0;
            mSpeedValue.setText("0.00 km/h");
            ((TextView) findViewById(R.id.home_miles_unit))
                    .setText(getText(R.string.sports_distance_kph));
        }
    }

    /**
     * Maps the stored index to the handler message with the same number. An unknown string sends
     * nothing and leaves the readout as it was.
     */
    private void sportsShowValue() {
        if (sportsShowValue.equals("0")) {// 距离
            mHandler.sendEmptyMessage(0);
        } else if (sportsShowValue.equals("1")) {// 最大速度
            mHandler.sendEmptyMessage(1);
        } else if (sportsShowValue.equals("2")) {// 平均速度
            mHandler.sendEmptyMessage(2);
        } else if (sportsShowValue.equals("3")) {// 剩余电量
            mHandler.sendEmptyMessage(3);
        } else if (sportsShowValue.equals("4")) {// 骑行功率
            mHandler.sendEmptyMessage(4);
        } else if (sportsShowValue.equals("5")) {// 骑行时间
            mHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Releases the API client connection, the location updates and the receiver that onCreate and
     * getCurrentLocation set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        mLocationManager.removeUpdates(mLocationListener);
        unregisterReceiver(mReceiver);
    }

    /**
     * Dispatches every registered control by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (isStart) {
                    DensityUtil.showToast(SportsActivity.this,
                            getText(R.string.sports_stop_navigation).toString
                                    ());
                } else if (isPause) {
                    DensityUtil.showToast(SportsActivity.this,
                            getText(R.string.sports_stop_navigation).toString
                                    ());
                } else if (isMap) {
                    isMap = false;
                    findViewById(R.id.map_show).setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            // Opens the metric picker flipper; each selector case below closes it again.
            case R.id.sports_show_value0:
                viewFlipper01.setVisibility(View.VISIBLE);
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_down_in));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_down_out));
                viewFlipper01.showPrevious();
                break;
            // A ride starts only with a connected device; otherwise a disconnect dialog is shown.
            // The riding buttons appear before startRide runs, whatever its permission outcome.
            case R.id.sports_start:
                if (isConnect) {
                    isStart = true;
                    mTopBack.setVisibility(View.GONE);
                    flSportsStart.setVisibility(View.GONE);
                    sportsContinueFinish.setVisibility(View.VISIBLE);
                    flSportsPause.setVisibility(View.VISIBLE);
                    findViewById(R.id.sports_continue_fl).setVisibility
                            (View.GONE);
                    startRide();
                } else {
                    SystemUtility.disconnectDialog(this);
                }

                break;
            // Pausing cancels the tick timer, so elapsed time and tickDistance freeze. isResume
            // then blocks fix recording and makes mileage frames measure the paused gap.
            case R.id.sports_pause:
                flSportsPause.setVisibility(View.GONE);
                findViewById(R.id.sports_continue_fl).setVisibility(View
                        .VISIBLE);
                isStart = false;
                isPause = true;
                // the timer is missing when the ride started without location permission
                if (locationTime != null) {
                    locationTime.cancel();
                }
                isResume = true;
                break;
            case R.id.sports_continue:
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_continue_fl).setVisibility(View
                        .GONE);
                isPause = false;
                isStart = true;
                isResume = false;
                // The cancelled Timer and TimerTask cannot be reused, so fresh ones are built; the
                // first tick fires at once.
                locationTime = new Timer();
                locationTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(10);
                    }
                };
                locationTime.schedule(locationTask, 0, 1000);
                break;
            // Stops the tick timer and ends recording, so mileage frames go back to moving the
            // baseline, then clears the map drawings. isStop makes the next fix draw a finish
            // marker. The return-or-save dialog decides what happens to the data.
            case R.id.sports_finish:
                isStop = true;
                if (locationTime != null) {
                    locationTime.cancel();
                }
                if (locationTask != null) {
                    locationTask.cancel();
                }
                isStartLocation = false;
                if (mMap != null) {
                    mMap.clear();
                }
                showSportsReturnSave();
                break;
            // Opens the camera with request code 1.
            case R.id.sports_camera:
                startTakePhoto();
                break;
            // Locking shows the lock flipper and disables the metric picker, history and map
            // controls; onTouch re-enables them after an unlock swipe.
            case R.id.sports_lock:
                mViewFlipper.setVisibility(View.VISIBLE);
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_down_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_down_out));
                mViewFlipper.showPrevious();

                findViewById(R.id.sports_show_value0).setClickable(false);
                findViewById(R.id.sports_history_memory).setClickable
                        (false);
                findViewById(R.id.sports_map).setClickable(false);
                selectShowValue.setClickable(false);
                break;
            // Opens the bottom settings dialog.
            case R.id.sports_setting:
                showMusicSetting();
                break;
            // The map overlay is a view in this layout; isMap lets back and top_back close it.
            case R.id.sports_map:
                isMap = true;
                findViewById(R.id.map_show).setVisibility(View.VISIBLE);
                break;
            case R.id.map_return:
                isMap = false;
                findViewById(R.id.map_show).setVisibility(View.GONE);
                break;
            // Each metric selector follows the same steps. It posts its handler message to redraw
            // and marks only itself selected. It stores its index with a synchronous commit so
            // onResume restores it. It then flips viewFlipper01 and hides it 800 ms later through
            // mTimerHandler.
            case R.id.selector_sports_top_speed:
                mHandler.sendEmptyMessage(1);
                selectTopSpeed.setSelected(true);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);

                mEditor.putString("sports_show_value", "1");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_distance:
                mHandler.sendEmptyMessage(0);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(true);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);

                mEditor.putString("sports_show_value", "0");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_avg_speed:
                mHandler.sendEmptyMessage(2);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(true);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);

                mEditor.putString("sports_show_value", "2");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_remaining:
                mHandler.sendEmptyMessage(3);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(true);
                selectPower.setSelected(false);
                selectTime.setSelected(false);

                mEditor.putString("sports_show_value", "3");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_power:
                mHandler.sendEmptyMessage(4);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(true);
                selectTime.setSelected(false);

                mEditor.putString("sports_show_value", "4");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_time:
                mHandler.sendEmptyMessage(5);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(true);

                mEditor.putString("sports_show_value", "5");
                mEditor.commit();

                viewFlipper01
                        .setInAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_down_out));
                viewFlipper01
                        .setOutAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            // Opens history with FLAG_ACTIVITY_CLEAR_TOP, so if a history activity is already in
            // the task it is reused and the activities above it are closed.
            case R.id.sports_history_memory:
                startActivity(new Intent(SportsActivity.this,
                        HistoryMemoryActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;

        }

    }

    /**
     * Shows a full-width dialog anchored at the bottom. Both of its buttons only dismiss it, and
     * touches outside do not close it.
     */
    private void showMusicSetting() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.sports_setting_dialog, null);

        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.sports_open_music).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.sports_add_music).setOnClickListener(new
                View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Asks another app to capture a photo, with request code 1.
     */
    private void startTakePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows a dialog sized to the whole display that touches outside cannot close. Return discards
     * the ride: it starts a new SportsActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one,
     * so the new instance begins with every field at its default. Save restores the idle buttons,
     * hides the map and moves on to turnToTrackHistory.
     */
    private void showSportsReturnSave() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);

        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.sports_finish_dialog, null);
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (width, height);
        dialog.setContentView(dialogView, layoutParams);

        dialog.findViewById(R.id.sports_return).setOnClickListener(new
                View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                isStart = false;
                mTopBack.setVisibility(View.VISIBLE);
                flSportsStart.setVisibility(View.VISIBLE);
                sportsContinueFinish.setVisibility(View.GONE);
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_continue_fl).setVisibility(View
                        .GONE);

                dialog.dismiss();
                startActivity(new Intent(SportsActivity.this,
                        SportsActivity.class).addFlags(Intent
                        .FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        dialog.findViewById(R.id.sports_save).setOnClickListener(new
                View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                isStart = false;
                mTopBack.setVisibility(View.VISIBLE);
                flSportsStart.setVisibility(View.VISIBLE);
                sportsContinueFinish.setVisibility(View.GONE);
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_continue_fl).setVisibility(View
                        .GONE);
                findViewById(R.id.map_show).setVisibility(View.GONE);
                checkPermission();
                turnToTrackHistory();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Snapshots the ride, saves it on a worker thread, opens MotionRecordActivity with the same
     * figures, resets the counters and finishes. The copies into time, rideDistance and
     * rideAvgSpeed must be made before the worker starts, because current_time and tickDistance
     * are zeroed right afterwards.
     */
    private void turnToTrackHistory() {
        Thread mThreadDealHandler = new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1500);
            }
        };
        // This tick is only queued. It runs after this method returns, so it does not change the
        // values copied below.
        mHandler.sendEmptyMessage(10);
        location = changeJsonToData(mLocationArray);
        time = current_time;
        rideDistance = tickDistance;
        rideAvgSpeed = avg_speed;
        // Epoch milliseconds, while timeInterval_start holds epoch seconds.
        timeInterval_stop = System.currentTimeMillis();
        timeInterval_start = timeInterval;

        new Thread(new Runnable() {
            @Override
            public void run() {
                save();
            }
        }).start();

        Intent locationIntent = new Intent();
        locationIntent.setClass(SportsActivity.this, MotionRecordActivity
                .class);
        Bundle bundle = new Bundle();
        // All extras are strings; location is the same JSON text that save receives.
        bundle.putString("location", changeJsonToData(mLocationArray));
        // distance is the raw tickDistance, before unitFactor is applied, and is always written with a dot decimal
        // through Locale.CHINA. topSpeed is the raw device reading.
        bundle.putString("distance", "" + String.format(Locale.CHINA, "%.2f",
                tickDistance));
        // topSpeed is the raw peak without divisor or unitFactor, and time is the start in epoch
        // seconds. timeLong is the tick count in seconds, and avgSpeed is the default Double text
        // of the last tick's average.
        bundle.putString("topSpeed", "" + speedValue);
        bundle.putString("time", "" + timeInterval);
        bundle.putString("timeLong", "" + current_time);
        bundle.putString("avgSpeed", "" + avg_speed);

        locationIntent.putExtras(bundle);
        startActivity(locationIntent);

        Log.d(TAG, "put________location--" + location);
        Log.d(TAG, "put________timeInterval--" + timeInterval_start);
        Log.d(TAG, "put________distance--" + tickDistance);
        Log.d(TAG, "put________time--" + time);
        Log.d(TAG, "put________topspeed--" + speedValue);

        // The counters are cleared after the worker has started; save reads the snapshots, not
        // these fields.
        current_time = 0;
        tickDistance = 0;
        topSpeed = 0;
        totalDistance = 0;
        mTextView_miles.setText("0.00");
        mValue01.setText("0.00");
        // inSports is stored as true with a synchronous commit before the activity finishes.
        mEditor.putBoolean("inSports", true);
        mEditor.commit();
        finish();
    }

    /**
     * Builds one GPSInfo from string forms of the ride. It inserts it only when at least one fix
     * was stored, because changeJsonToData returns exactly "[]" for an empty array. The new
     * GPSInfoService uses the application context, which stays valid after this activity finishes.
     */
    public void save() {
        // This runs on a worker thread. It reads speedValue directly from the field, while time,
        // rideDistance and rideAvgSpeed were copied before the thread started.
        gpsinfoService = new GPSInfoService(getApplicationContext());
        String location = changeJsonToData(mLocationArray);// 全部 gps 数据
        String current_start = String.valueOf(timeInterval);
        String current_distance = String.valueOf(rideDistance);
        String current_time = String.valueOf(time);
        String current_topSpeed = String.valueOf(speedValue);
        String current_avgSpeed = String.valueOf(rideAvgSpeed);
        GPSInfo gpsinfo = new GPSInfo(location, current_start,
                current_distance, current_time, current_topSpeed,
                current_avgSpeed);
        if (!location.equals("[]")) {
            gpsinfoService.insert(gpsinfo);
        }
        Log.d(TAG, "save_location--" + location);
        Log.d(TAG, "current_start--" + current_start);
        Log.d(TAG, "current_distance--" + current_distance);
        Log.d(TAG, "current_time--" + current_time);
        Log.d(TAG, "current_topSpeed--" + current_topSpeed);
        Log.d(TAG, "current_avgSpeed--" + current_avgSpeed);

    }


    /**
     * Writes the stored fixes as JSON text by hand. Each object lists altitude, longitude and
     * latitude in that order. The values come from getString, so numbers stay unquoted. A comma
     * follows every object except the last, so two fixes give [{...},{...}] and none gives []. An
     * element that throws JSONException is skipped and its stack trace printed.
     */
    public String changeJsonToData(JSONArray locations) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        LatLng startLats = null;
        for (int i = 0; i < locations.length(); i++) {
            try {
                JSONObject jo = (JSONObject) locations.get(i);
                String altitude = jo.getString("altitude");
                String longitude = jo.getString("longitude");
                String latitude = jo.getString("latitude");

                // The last element gets no trailing comma.
                if (i == locations.length() - 1) {
                    sb.append("{\"altitude\":" + altitude + "," +
                            "\"longitude\":" + longitude + "," +
                            "\"latitude\":" + latitude + "" +
                            "}");
                    LatLng latLng = new LatLng(Double.valueOf(jo
                            .getString("latitude")), Double
                            .valueOf(jo.getString("longitude")));
                } else {
                    sb.append("{\"altitude\":" + altitude + "," +
                            "\"longitude\":" + longitude + "," +
                            "\"latitude\":" + latitude + "" +
                            "},");
                }

                if (i==0) {
                    startLats = new LatLng
                            (Double.valueOf(jo.getString("latitude")),
                            Double.valueOf(jo.getString("longitude")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * touchDownY holds the press position of the current gesture and touchUpY the release
     * position.
     */
    private float touchDownY;
    private float touchUpY;

    /**
     * Detects the unlock swipe. A release more than 50 pixels above or below the press flips
     * mViewFlipper away; 800 ms later the flipper is hidden and the controls that locking disabled
     * are re-enabled. Down and up events return true so the view keeps receiving the gesture, and
     * every other action returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 触屏向上滑动
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpY = event.getY();
            // Math.abs makes the direction irrelevant; a 30-pixel move leaves the lock in place.
            if (Math.abs(touchUpY - touchDownY) > 50) {// 向上滑动
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_down_out));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation
                        (this, R.anim.from_up_in));
                mViewFlipper.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.setVisibility(View.GONE);

                        findViewById(R.id.sports_show_value0).setClickable
                                (true);
                        selectShowValue.setClickable(true);
                        findViewById(R.id.sports_history_memory)
                                .setClickable(true);
                        findViewById(R.id.sports_map).setClickable(true);

                    }
                }, 800);
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Runs on the main thread, because a no-argument Handler binds to the looper of the thread
     * that constructs the activity. Messages 0 to 5 switch the large readout to one metric and its
     * unit label; message 10 is the one-second ride tick.
     */
    private Handler mHandler = new Handler() {
        // 设置速度值
        @Override
        public void handleMessage(Message msg) {
            // unit is re-read from preferences for each message, while unitFactor keeps the value
            // onResume set.
            preferences = MyApplication.preferences;
            unit = preferences.getString(Constants
                    .PREFERENCES_PREFERENCE_UNIT, "KPH");
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 距离
                    // Shown distance is tickDistance times unitFactor: 2.5 becomes 1.50 when the
                    // unit is MPH.
                    selectShowValue.setText(String.format("%.2f", tickDistance * unitFactor));
                    mValue01.setVisibility(View.VISIBLE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("miles");
                    } else {
                        mValue02.setText("km");
                    }
                    break;
                case 1:// 最大速度
                    // Divides by 1 or 10 to match how speedValue was stored for the style.
                    if (carStyle.equals("03")) {
                        selectShowValue.setText(String.format("%.2f",
                                sportsTopSpeed * unitFactor / 1));
                    } else {
                        selectShowValue.setText(String.format("%.2f",
                                sportsTopSpeed * unitFactor / 10));
                    }
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.VISIBLE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("MPH");
                    } else {
                        mValue02.setText("km/h");
                    }
                    break;
                case 2:// 平均速度
                    // avg_speed already includes unitFactor from the tick, so no scaling is
                    // applied here.
                    selectShowValue.setText(String.format("%.2f",
                            sportsAvgSpeed));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.VISIBLE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("MPH");
                    } else {
                        mValue02.setText("km/h");
                    }
                    break;
                case 3:// 剩余电量
                    // Remaining range is 12 * unitFactor * battery percent / 100. 50% gives 6.00 km, or
                    // 3.60 with unitFactor at 0.6.
                    selectShowValue.setText(String.format("%.2f", 12 * unitFactor
                            * sportsBattery * 0.01));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.VISIBLE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    // mValue05 is reset to 0.00 after the range is put in the large readout; the
                    // next battery frame overwrites it.
                    mValue05.setText("0.00");
                    if (unit.equals("MPH")) {
                        mValue02.setText("Miles");
                    } else {
                        mValue02.setText("km");
                    }
                    break;
                case 4:// 骑行功率
                    // Shows the float percent, so 50 reads as 50.0.
                    selectShowValue.setText(String.valueOf(sportsBattery));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.VISIBLE);
                    mValue07.setVisibility(View.GONE);
                    mValue02.setText("%");
                    break;
                case 5:// 骑行时间
                    selectShowValue.setText(ChangeToHour
                            .changeTomin(current_time));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.VISIBLE);
                    mValue02.setText("");

                    // This increment runs on each time-metric selection as well as on every tick.
                    current_time++;
                    break;

                case 10:
                    // 当前时间
                    mTextView_current_time
                            .setText(ChangeToHour.changeTomin(current_time));
                    mTime.setText(ChangeToHour.changeTomin(current_time));
                    mValue07.setText(ChangeToHour
                            .changeTomin(current_time));
                    // The counter advances before the average below divides by it, so the first
                    // tick divides by 1 rather than 0. The time shown just above is the value
                    // before this increment.
                    current_time++;
                    // 运动距离：每秒累加 速度/3600
                    tickDistance = tickDistance + currentSpeed / 36.0 * 0.01;
                    Log.i("ss_ss==", String.valueOf(tickDistance));
                    Log.i("ss_ssv==", String.valueOf(currentSpeed));
                    // Each tick adds currentSpeed / 3600, so 18.0 at one tick per second adds
                    // 0.005 and 3600 ticks give 18.0. Locale.CHINA keeps the decimal separator a
                    // dot.
                    mTextView_miles.setText(String.format(Locale.CHINA,
                            "%.2f", tickDistance * unitFactor));

                    mValue01.setText(String.format(Locale.CHINA, "%.2f", tickDistance
                            * unitFactor));
                    // Average speed is tickDistance * unitFactor / ticks * 3600. For example, tickDistance = 0.5 after 180
                    // ticks gives 0.5 / 180 * 3600 = 10.00, for every style.
                    if (carStyle.equals("03")) {
                        mValue04.setText(String.format("%.2f", tickDistance * unitFactor /
                                current_time * 3600));
                        avg_speed = tickDistance * unitFactor / current_time * 3600;
                    } else {
                        mValue04.setText(String.format("%.2f", tickDistance * unitFactor /
                                current_time * 3600));
                        avg_speed = tickDistance * unitFactor / current_time * 3600;
                    }
                    // Float copy that message 2 displays.
                    sportsAvgSpeed = (float) avg_speed;
                    break;
            }
        }
    };

    /**
     * Receives fixes from both the GPS and the network provider once getCurrentLocation registers
     * it. Their fixes interleave, so each step is measured from whichever fix came last. Fixes
     * taken while recording and not paused go to mLocationArray; steps of 100 m or more also
     * extend the drawn track and may raise topSpeed.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                previousLatLng = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude2=" +
                        String.valueOf(latitude) + "longitude=" + String
                        .valueOf(longitude));
                mLocation = location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude = mLocation.getAltitude();
                currentLatLng = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude3=" +
                        String.valueOf(latitude) + "longitude=" + String
                        .valueOf(longitude));
                // previousLatLng holds the previous fix, taken before latitude and longitude are
                // overwritten, so this measures the step from the last fix in metres. The very
                // first fix is measured from 0,0.
                distance = getDistance(previousLatLng,currentLatLng);
                Log.d(TAG, "distance=" + distance);
                // A step of at least 100 m while recording and not paused stores the fix and
                // extends the track.
                if (distance >= 100 && isStartLocation && !isResume) {
                    mLocationObject = changeDataToJson(altitude,
                                longitude, latitude);
                    mLocationArray.put(mLocationObject);
                    // Location.getSpeed returns 0 when the fix carries no speed, so such fixes
                    // never raise topSpeed.
                    if (topSpeed < mLocation.getSpeed()) {
                        topSpeed = mLocation.getSpeed();//mLocation.getSpeed()单位 m/s
                    }

                    // Each accepted fix adds a new Polyline and sets its points to the whole
                    // pointList, so every drawn line holds the complete track up to that fix.
                    rectOptions = new PolylineOptions();
                    rectOptions.add(currentLatLng);
                    polyline = mMap.addPolyline(rectOptions);

                    polyline.setWidth(15);
                    polyline.setColor(Color.RED);// 设置连接线颜色
                    polyline.setGeodesic(true);
                    pointList.add(currentLatLng);
                    polyline.setPoints(pointList);

                    Log.d(TAG, "speed=" + topSpeed);
                }
                // After finish, the first fix draws a red marker, clears isStop so this block runs
                // once, and removes the marker it just drew.
                if (isStop) {
                    drawMarker(mLocation, R.mipmap.location_red);
                    isStop = false;
                    marker.remove();
                }
                // A fix of the ride that failed the 100 m test is stored here, so every fix taken
                // while recording is stored once.
                if (distance < 100 && isStartLocation && !isResume) {
                    mLocationObject = changeDataToJson(altitude, longitude,
                            latitude);
                    mLocationArray.put(mLocationObject);
                }

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle
                extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Gets the location manager and builds a client for the location API with this activity as its
     * callbacks; the client connects in onStart.
     */
    private void initMyLocation() {
        mLocationManager = (LocationManager) getSystemService(Context
                .LOCATION_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * myConnected mirrors the client state: true on connect, false on suspension.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        myConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        myConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult
                                           connectionResult) {
    }

    /**
     * Returning false when no fix is known lets the map apply its default my-location behaviour.
     * Otherwise the camera jumps to the last fix at zoom 13, and returning true consumes the
     * click.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mLocation == null) {
            return false;
        }
        LatLng latLng = new LatLng(mLocation.getLatitude(),
                mLocation.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        return true;
    }

    /**
     * Stores the listener the map supplies in mListener.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * mGoogleApiClient exists from onCreate, so connecting here needs no null check; onStop
     * disconnects it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Keeps the map. If fine location is granted, it turns on the my-location layer, gestures and
     * zoom controls, starts location updates and marks the seeded position. Without the permission
     * it only requests it, and no location updates are registered here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int checkSelfPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from API 23, and this check guards that call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission
                        .ACCESS_FINE_LOCATION},
                        1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                // Must run first, because it may seed latitude and longitude from a last-known
                // fix. Without one, the marker goes to 0,0. Zoom 1 gives a world-scale view.
                getCurrentLocation();
                LatLng lastKnown = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(lastKnown));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnown,
                        1));
            }
        }

    }

    /**
     * Registers mLocationListener with each enabled provider at 1000 ms and 1 m, then reads
     * last-known fixes. The network read comes second, so mLocation takes its result even when
     * that is null, while latitude and longitude change only for non-null fixes. With neither
     * provider enabled, nothing is registered and mLocation keeps its value.
     */
    private void getCurrentLocation() {
        boolean isGpsEnable = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsEnable || isNetworkEnabled) {
            if (isGpsEnable) {
                mLocationManager.requestLocationUpdates(LocationManager
                                .GPS_PROVIDER, 1000L,
                        1.0F,
                        mLocationListener);
                mLocation = mLocationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--gps--" +
                            mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }

            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager
                        .NETWORK_PROVIDER, 1000L, 1.0F, mLocationListener);
                checkPermission();
                mLocation = mLocationManager
                        .getLastKnownLocation(LocationManager
                                .NETWORK_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--wifi--" +
                            mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
        }
        if (mLocation != null) {
            drawMarker(mLocation, R.mipmap.location_green);
        }
    }

    /**
     * Clears everything on the map, polylines included, then adds a marker with the given icon and
     * animates the camera to zoom 13. Does nothing before onMapReady.
     */
    private void drawMarker(Location location, int pic) {
        if (mMap != null) {
            mMap.clear();
            LatLng gps = new LatLng(location.getLatitude(), location
                    .getLongitude());
            markerOptions = new MarkerOptions().position(gps).icon
                    (BitmapDescriptorFactory.fromResource(pic)).title
                    ("Current Position");
            marker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
        }
    }

    /**
     * Builds one fix object with keys altitude, longitude and latitude. JSONObject.put rejects NaN
     * and infinite doubles with JSONException. The exception is printed, and the object is left
     * without that key and any key after it.
     */
    public JSONObject changeDataToJson(double altitude, double lng, double
            lat) {
        JSONObject o = new JSONObject();
        try {
            o.put("altitude", altitude);
            o.put("longitude", lng);
            o.put("latitude", lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Great-circle distance in metres by the spherical law of cosines on a 6371 km sphere. Worked
     * example: two equator points 0.001 degrees of longitude apart give an angle of about 1.745e-5
     * rad, which is 0.1112 km, or 111.2 m.
     */
    public double getDistance(LatLng pos1, LatLng pos2) {
        double radLat1 = (Math.PI / 180) * pos1.latitude;
        double radLat2 = (Math.PI / 180) * pos2.latitude;
        double radLon1 = (Math.PI / 180) * pos1.longitude;
        double radLon2 = (Math.PI / 180) * pos2.longitude;
        /*
         * 由经纬度计算两点间距离的数学公式： S=Arccos{cos(纬度A)cos(纬度B)cos[x2-x1] +sin(纬度A)sin(纬度B)}R
         */
        double angle = Math.acos(Math.cos(radLat1)
                * Math.cos(radLat2)
                * Math.cos(radLon2 - radLon1)
                + Math.sin(radLat1) * Math.sin(radLat2));
        // Math.acos returns NaN for arguments above 1, and a NaN distance fails both 100 m tests
        // in the listener.
        double distance = angle * 6371;
        return distance * 1000;
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return;
        }
    }

}

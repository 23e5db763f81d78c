/*
 * Drives a vehicle dashboard from Bluetooth LE broadcasts. mReceiver validates framed packets and
 * picks a ten-byte or six-byte format by carStyle. It writes battery, speed, trip, odometer,
 * temperature, current, mode and standby state to views, a rotating needle and a CircleView arc.
 * checkCarStyle reads device-id and unit text replies, and mHandler messages 0 and 1 set the unit
 * labels and the ratioNum applied to every shown value. While logged in and connected, ReadThread
 * starts a measuring period whenever isSend is true; Timer ticks (message 10) add up distance from
 * currentSpeed, and the period's end uploads it with Volley, whose reply re-arms isSend.
 */
package com.normelor.android.iohawk.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.DiscoverActivity;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.utils.VolleySingleton;
import com.normelor.android.iohawk.utils.YiHuoUtil;
import com.normelor.android.iohawk.view.CircleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onViewCreated registers mReceiver and starts ReadThread, and onResume reloads preferences and
 * resets the needle. onDestroy unregisters the receiver, interrupts ReadThread and stops the
 * Timer. The fields below are shared by the receiver, mHandler and ReadThread, so a change to one
 * path usually affects the others.
 */
public class VehicleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "VehicleFragment";
    private static final boolean D = false;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;

    private Context mContext;
    private View rootView;
    private RelativeLayout statusView;
    /**
     * Both are replaced on every startTime, because a cancelled java.util.Timer cannot schedule
     * again; stopTime cancels whichever pair is current.
     */
    private Timer challengeTime;
    private TimerTask challengeTimeTask;
    /**
     * Holds the last JSON text built by postSpeedDistant; the same text goes into mapSpeedDistant,
     * which getParams hands to Volley for the POST body.
     */
    private String mileageArr;
    private Button enjoyOk;
    private HashMap<String, String> mapSpeedDistant;
    /**
     * Arc drawn behind the dial. Its max is set to 360, so its progress uses the same degree
     * offsets that the needle adds to its -144 zero.
     */
    private CircleView vehicleSpeedProgress;

    // Title bar
    private ImageView mBluetoothIv;
    private ImageView mSettingIv;

    // Button bar
    private ImageView mEnjoyIv;

    private ImageView mImageDial;
    private ImageView mImageDial01;
    private ImageView mPinIv;
    private ImageView mBatteryIv;
    private ImageView mModeIv;
    private TextView mStandbyIv;
    private TextView mODOStyleTv;
    private TextView mODOTv;
    private TextView mTRIPStyleTv;
    private TextView mTRIPTv;
    private TextView mSpeedStyleTv;
    private TextView mSpeedTv;

    private TextView mStatusSpeed;
    private TextView mStatusBattery;
    private TextView mStatusODO;
    private TextView mStatusTrip;
    private TextView mStatusTemp;
    private TextView mStatusCurrent;

    /**
     * Each setSpeedValue call builds a new animator that runs from the pin's current rotation to
     * the requested angle.
     */
    private ValueAnimator indicatorAnimator;
    /**
     * preference is the shared MyApplication.preferences. mEditor commits car style, unit, mode
     * and connection state, which the next onResume reads back.
     */
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    /**
     * Read once from statusView in initEvent and used as the resting translationY of the status
     * panel; 1000 px is the hidden offset it slides from and back to.
     */
    private float curTranslationX;
    /**
     * Created in initEvent on the UI thread. It runs the delayed GETDEVID and +UNIT=? queries and
     * the delayed hide of the status panel.
     */
    private Handler mTimerHandler;

    /**
     * Six icons chosen by battery bucket: up to 10, 20, 40, 60, 80 and 100 percent map to indexes
     * 0 to 5.
     */
    private int[] batteryIconArray;
    /**
     * Unconstrained measured size of the dial image; the progress arc is made 3 px smaller in each
     * direction.
     */
    private int width;
    private int height;

    private ViewGroup.LayoutParams layoutParams;

    private float mYDown, mYUp;

    /**
     * distant keeps the latest raw odometer value from 0xA2 or 0xF3 frames. beforeDistant takes
     * the 0xA2 value only while isSend is true, that is, while no period is running.
     */
    private int distant = 0;
    private int beforeDistant = 0;

    private String statusBattery, statusODO, statusTrip, statusTemp, statusCurrent;
    /**
     * Speed in the display unit for six-byte frames, after ratioNum and the 20 km/h or 12 mph cap.
     */
    private double statusSpeed = 0;
    /**
     * Highest currentSpeed in km/h seen by any frame format; it is compared on every speed frame
     * and only ever raised.
     */
    private double topSpeed = 0;
    /**
     * 1.0 for KPH and 0.6 for MPH. It multiplies every speed, trip and odometer value shown, so 20
     * km/h displays as 12.00 mph.
     */
    private double ratioNum = 1;

    /**
     * Standby state. The standby button toggles it, and 0xF7 frames from the vehicle overwrite it.
     */
    private boolean isStart = false;
    /**
     * Set by 0xF7 frames when the low nibble of the last value byte is 3. While true, the mode
     * button shows a toast instead of opening mode selection.
     */
    private boolean isRing = false;

    /**
     * Read from preferences in onResume and replaced by +UNIT= replies; ten-byte frames test it
     * for "MPH", and six-byte frames test it for "KPH".
     */
    private String mUnit;
    /**
     * Mode 1, 2 or 3 from preferences; any other value shows the advanced mode icon in onResume.
     */
    private int modeStyle;

    /**
     * isLogin, token and carNumber come from preferences in onResume. ReadThread starts periods
     * only when isLogin is true, and token and carNumber go into each upload.
     */
    private boolean isLogin;
    private String token;
    private String carNumber;
    /**
     * True when no period is running or awaiting an upload reply. initView sets it first,
     * ReadThread clears it to start a period, and the period end or the Volley listeners set it
     * again.
     */
    private boolean isSend;

    private Typeface typeFace;

    /**
     * periodDistance is the current period's distance in units of 10 m; current_time is its elapsed seconds.
     */
    private double current_time = 0, periodDistance = 0, currentSpeed = 0;
    private long timeStart;
    private boolean click;
    /**
     * Display width in pixels. At 500 or less, the mode row gets a 15 px bottom margin.
     */
    private int displayWidth;
    /**
     * Vehicle style code. "05" and "L1 New" select the ten-byte frame format, the single mode
     * image and the alternate dial images. "03" selects whole-unit speed, the maxSpeed mode nibble
     * and swapped current and temperature in six-byte frames.
     */
    private String carStyle = "01";
    private boolean isSendCarStyle = false;

    /**
     * Inflates without attaching, because the fragment's container attaches the returned view;
     * rootView is kept for every later findViewById.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
        return rootView;
    }

    /**
     * Registers on the hosting activity, so onDestroy must unregister from that same activity.
     * initView must run before initEvent, since initEvent uses the views it binds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register for bond state and BLE service broadcasts
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        filter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        getActivity().registerReceiver(mReceiver, filter);

        initView();
        initEvent();

        // A Thread object can be started only once, so a recreated view does not start it again.
        if (ReadThread.getState() == Thread.State.NEW) ReadThread.start();
    }

    /**
     * Binds every view field and the editor used by the handlers. isSend starts true so that the
     * first period can begin as soon as the user is logged in and connected.
     */
    private void initView() {
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        isSend = true;
        mContext = getContext();

        statusView = (RelativeLayout) rootView.findViewById(R.id.status_bg);
        // Title bar
        mBluetoothIv = (ImageView) rootView.findViewById(R.id.vehicle_bluetooth);
        mSettingIv = (ImageView) rootView.findViewById(R.id.vehicle_setting);
        // Button bar
        mImageDial = (ImageView) rootView.findViewById(R.id.vehicle_dial);
        mImageDial01 = (ImageView) rootView.findViewById(R.id.vehicle_dial01);
        mPinIv = (ImageView) rootView.findViewById(R.id.vehicle_pin);
        mBatteryIv = (ImageView) rootView.findViewById(R.id.vehicle_battery);
        mModeIv = (ImageView) rootView.findViewById(R.id.vehicle_mode);
        mStandbyIv = (TextView) rootView.findViewById(R.id.vehicle_standby);
        mODOStyleTv = (TextView) rootView.findViewById(R.id.vehicle_odo_style);
        mODOTv = (TextView) rootView.findViewById(R.id.vehicle_odo);
        mTRIPStyleTv = (TextView) rootView.findViewById(R.id.vehicle_trip_style);
        mTRIPTv = (TextView) rootView.findViewById(R.id.vehicle_trip);
        mSpeedTv = (TextView) rootView.findViewById(R.id.vehicle_speed);
        mSpeedStyleTv = (TextView) rootView.findViewById(R.id.vehicle_speed_style);
        vehicleSpeedProgress = (CircleView) rootView.findViewById(R.id.vehicle_speed_progress);

        mStatusSpeed = (TextView) rootView.findViewById(R.id.status_speed);
        mStatusBattery = (TextView) rootView.findViewById(R.id.status_battery);
        mStatusODO = (TextView) rootView.findViewById(R.id.status_odo);
        mStatusTrip = (TextView) rootView.findViewById(R.id.status_trip);
        mStatusTemp = (TextView) rootView.findViewById(R.id.status_temp);
        mStatusCurrent = (TextView) rootView.findViewById(R.id.status_current);

        // Single mode image shown instead of the mode row for styles "05" and "L1 New"; the gear
        // byte of 0xA1 frames chooses its picture.
        mModeLiangLunIv = (ImageView) rootView.findViewById(R.id.lianglun_mode_iv);
        setTypeface();
    }

    /**
     * Creates the font from assets once and applies it to the dashboard and status-panel labels;
     * the enjoy dialog loads its own copy.
     */
    private void setTypeface() {
        typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Orbitron-Regular.ttf");
        mODOStyleTv.setTypeface(typeFace);
        mODOTv.setTypeface(typeFace);
        mTRIPStyleTv.setTypeface(typeFace);
        mTRIPTv.setTypeface(typeFace);
        mSpeedStyleTv.setTypeface(typeFace);
        mSpeedTv.setTypeface(typeFace);
        mStandbyIv.setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.vehicle_enjoy_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.vehicle_map_tv)).setTypeface(typeFace);

        ((TextView) rootView.findViewById(R.id.status_battery_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_speed_style)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_odo_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_odo_style)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_trip_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_trip_style)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_temp_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.status_current_tv)).setTypeface(typeFace);

        mStatusSpeed.setTypeface(typeFace);
        mStatusBattery.setTypeface(typeFace);
        mStatusODO.setTypeface(typeFace);
        mStatusTrip.setTypeface(typeFace);
        mStatusTemp.setTypeface(typeFace);
        mStatusCurrent.setTypeface(typeFace);
    }

    /**
     * Wires the click listeners, sizes the progress arc to the dial, applies the small-screen
     * margin and shows zeroed readouts.
     */
    private void initEvent() {
        // Title bar
        isSendCarStyle = true;
        mBluetoothIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mModeIv.setOnClickListener(this);
        mStandbyIv.setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_enjoy).setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_map).setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_status).setOnClickListener(this);

        batteryIconArray = new int[]{
                R.mipmap.vehicle_battery0,
                R.mipmap.vehicle_battery1,
                R.mipmap.vehicle_battery2,
                R.mipmap.vehicle_battery3,
                R.mipmap.vehicle_battery4,
                R.mipmap.vehicle_battery5
        };

        curTranslationX = statusView.getTranslationX();
        mTimerHandler = new Handler();

        // UNSPECIFIED specs measure the dial at its natural size before any layout pass. For
        // example, a 600×600 px dial gives a 597×597 px arc.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mImageDial.measure(w, h);
        height = mImageDial.getMeasuredHeight();
        width = mImageDial.getMeasuredWidth();
        layoutParams = vehicleSpeedProgress.getLayoutParams();
        layoutParams.width = width - 3;
        layoutParams.height = height - 3;
        // A max of 360 lets the progress value equal the degrees the needle turns from -144. For
        // example, 20 km/h on a six-byte vehicle gives 280 for both.
        vehicleSpeedProgress.setMax(360);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayWidth = wm.getDefaultDisplay().getWidth();

        // getWidth is in pixels, so the threshold depends on screen density as well as physical
        // size.
        if (displayWidth <= 500) {
            LinearLayout line = (LinearLayout) rootView.findViewById(R.id.vehicle_mode_ll);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            params.setMargins(0, 0, 0, 15);
            line.setLayoutParams(params);
        }

        showDefaultView();
    }

    /**
     * Zeroes every text readout and the battery icon and clears the standby button. It runs at
     * start and when the link drops or services are discovered; the needle and arc are reset in
     * onResume instead.
     */
    private void showDefaultView() {
        mBatteryIv.setImageResource(R.mipmap.vehicle_battery0);
        mODOTv.setText("0.00");
        mTRIPTv.setText("0.00");
        mSpeedTv.setText("0.00");
        mStandbyIv.setSelected(false);

        mStatusSpeed.setText("0.00");
        mStatusBattery.setText("0%");
        mStatusODO.setText("0.00");
        mStatusTrip.setText("0.00");
        mStatusTemp.setText("0℃");
        mStatusCurrent.setText("0A");
    }

    /**
     * Reloads settings on every resume. The defaults are mode 1, unit KPH, not logged in, empty
     * token, car number "IO HAWK" and style "01".
     */
    @Override
    public void onResume() {
        super.onResume();
        isSendCarStyle = true;
        modeStyle = preference.getInt(Constants.PREFERENCES_SELECT_MODE, 1);
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        isLogin = preference.getBoolean("isLogin", false);
        token = preference.getString("token", "");
        carNumber = preference.getString("carNumber", "IO HAWK");
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        // Same visibility rule as in checkCarStyle: the two styles listed show the single mode
        // image and hide the mode row.
        if (carStyle.equals("05") || carStyle.equals("L1 New")) {
            mModeLiangLunIv.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_mode_ll).setVisibility(View.GONE);
        } else {
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_mode_ll).setVisibility(View.VISIBLE);
        }
        // -144 degrees is the needle's zero position, and the arc is cleared to match until the
        // next speed frame.
        setSpeedValue(-144);
        vehicleSpeedProgress.setProgress(0);

        // The unit switch goes through mHandler so that labels, dial image and ratioNum change in
        // one place; +UNIT= replies use the same messages.
        if (mUnit.equals("KPH")) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }

        // The icon is shown unselected here; 0xF6 frames set it selected when the vehicle reports
        // its mode.
        if (modeStyle == 1) {
            mModeIv.setImageResource(R.drawable.selector_mode_beginner);
            mModeIv.setSelected(false);
        } else if (modeStyle == 2) {
            mModeIv.setImageResource(R.drawable.selector_mode_normal);
            mModeIv.setSelected(false);
        } else {
            mModeIv.setImageResource(R.drawable.selector_mode_adv);
            mModeIv.setSelected(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * periodDistance restarts at zero each period but topSpeed does not, so each upload carries the highest
     * speed seen since the fragment was created. The Timer fires every 10 ms on its own thread and
     * only posts message 10, so the sums are updated on mHandler's thread.
     */
    private void startTime() {
        periodDistance = 0;
        timeStart = (long) (System.currentTimeMillis() / 1000.0);
        challengeTime = new Timer();
        challengeTimeTask = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(10);
            }
        };
        // Delay 0 posts the first tick at once, and ticks then repeat every 10 ms until stopTime
        // cancels the Timer.
        challengeTime.schedule(challengeTimeTask, 0, 10);
    }

    /**
     * The null checks allow a call before any period has started, as onDestroy may make.
     * Cancelling the Timer drops its pending ticks, and startTime builds a fresh Timer next time.
     */
    private void stopTime() {
        if (challengeTime != null) {
            challengeTime.cancel();
        }

        if (challengeTimeTask != null) {
            challengeTimeTask.cancel();
        }
    }

    /**
     * Called from mHandler at the end of a period. isSend stays false until Volley calls one of
     * the listeners, so ReadThread cannot start another period while a request is in flight.
     */
    private void postSpeedDistant() {
        String url = Constants.SERVER_URL + "app/Model/challenge.php";
        String method = "updateActivityInfo";

        // Built by string concatenation. The key is seconds since the epoch with a fractional
        // part. topSpeed/3.6 turns km/h into m/s (36 gives 10.0), and periodDistance × 10 turns the 10 m units
        // into metres.
        mileageArr = "{\"" + String.valueOf(System.currentTimeMillis() / 1000.0) + "\":" + "{\"topSpeed\":" + topSpeed / 3.6 + ",\"distance\":" + periodDistance * 10.0 + "}}";
        // A new map is built for each upload and getParams returns it, so Volley form-encodes
        // token, mileageArr, carNumber and method as the POST body.
        mapSpeedDistant = new HashMap<>();
        mapSpeedDistant.put("token", token);
        mapSpeedDistant.put("mileageArr", mileageArr);
        mapSpeedDistant.put("carNumber", carNumber);
        mapSpeedDistant.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Any reply, whatever its status or form, re-arms isSend, and so does any
                        // network error.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                isSend = true;
                            } else {
                                isSend = true;
                            }
                        } catch (JSONException e) {
                            isSend = true;
                            e.printStackTrace();
                        } catch (Exception e) {
                            isSend = true;
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isSend = true;
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapSpeedDistant;
            }
        };

        // Queues the request on the shared VolleySingleton queue; the listeners run later and
        // change only isSend.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * If the interrupt lands outside the sleep, the flag stays set and ReadThread's next sleep
     * throws at once, so the loop still ends. stopTime then halts any running period's Timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister broadcast listeners
        getActivity().unregisterReceiver(mReceiver);
        ReadThread.interrupt();
        stopTime();
    }

    /**
     * Dispatches by view id; the map and status buttons both open the same status panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_enjoy:
                showEnjoyDialog();
                break;
            case R.id.vehicle_status:
                showStatusDialog();
                break;
            case R.id.vehicle_map:
                showStatusDialog();
                break;
            // Mode selection needs a live link (isConnect, set by any data broadcast) and a
            // vehicle that is not reporting riding (isRing, from 0xF7).
            case R.id.vehicle_mode:
                if (isConnect) {
                    if (isRing) {
                        DensityUtil.showToast(getActivity(), getText(R.string.riding).toString());
                    } else {
                        startActivity(new Intent(getActivity(), ModeSelectActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            // Does nothing while disconnected. The local state flips first and one of two fixed
            // frames is sent; a later 0xF7 frame from the vehicle overwrites isStart and the
            // button state.
            case R.id.vehicle_standby:
                if (isConnect) {
                    if (isStart) {
                        isStart = false;
                        mStandbyIv.setSelected(false);
                        LFBluetootService.getInstent().sendHexString("AA0F000CBB");
                    } else {
                        isStart = true;
                        mStandbyIv.setSelected(true);
                        LFBluetootService.getInstent().sendHexString("AA0F010BBB");
                    }
                }
                break;
            // Opens device discovery with request code REQUEST_CONNECT_DEVICE; CLEAR_TOP reuses an
            // existing instance in the task instead of stacking a second one.
            case R.id.vehicle_bluetooth:
                Intent serverIntent = new Intent(getActivity(), DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.vehicle_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    /**
     * Set true by every data broadcast and false on disconnect or service discovery, then mirrored
     * to preferences. ReadThread reads it from its own thread.
     */
    private boolean isConnect = false;

    /**
     * Re-encodes the text as UTF-8 and decodes it as GBK before matching; ASCII identifiers pass
     * through unchanged. Only replies containing "HX" or "imoogoo" set the car style, and a
     * "+UNIT=" reply sets the unit. An unlisted id keeps the previous carStyle, which is still
     * written back.
     */
    private void checkCarStyle(String reply) {
        try {
            reply = new String(reply.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // "HX2122" gives "03"; "imoogoo-ihk23" gives "05"; "imoogoo-ihk24" and "imoogoo-ihk25"
        // also rename carNumber. carNumber is changed only in memory, so the next onResume reloads
        // it from preferences.
        if (reply.contains("HX") || reply.contains("imoogoo")) {
            if (reply.equals("HX2122")) {
                carStyle = "03";
            } else if (reply.equals("HX2121") || reply.equals("HX2123") || reply.equals("imoogoo-ihk27") || reply.equals("imoogoo-ihk28")) {
                carStyle = "01";
            } else if (reply.equals("imoogoo-ihk23")) {
                carStyle = "05";
            } else if (reply.equals("imoogoo-ihk24")) {
                carStyle = "V3";
                carNumber = "IO Hawk\u00a0Cross\u00a02";
            } else if (reply.equals("imoogoo-ihk25")) {
                carStyle = "L1 New";
                carNumber = "IO Hawk\u00a0Sparrow";
            }
            Log.i("code_ok_vehicle==", reply);
            // commit writes synchronously, so the next onResume reads the new style.
            mEditor.putString(Constants.PREFERENCES_CAR_STYLE, carStyle);
            mEditor.commit();
            // A style change here does not redraw the dial image; that happens the next time
            // message 0 or 1 runs.
            if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                mModeLiangLunIv.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.vehicle_mode_ll).setVisibility(View.GONE);
            } else {
                mModeLiangLunIv.setVisibility(View.GONE);
                rootView.findViewById(R.id.vehicle_mode_ll).setVisibility(View.VISIBLE);
            }
        }
            // This is checked separately from the id branch, so one reply could set both. Any
            // "+UNIT=" text other than exactly "+UNIT=0", for example "+UNIT=1", selects MPH.
            if (reply.contains("+UNIT=")) {
                if (reply.equals("+UNIT=0")) {
                    mUnit = "KPH";
                    mHandler.sendEmptyMessage(0);
                } else {
                    mUnit = "MPH";
                    mHandler.sendEmptyMessage(1);
                }
                // The unit message is already queued on mHandler and runs after the receiver
                // returns, by which time the new unit is committed.
                mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit).commit();
            }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Messages 0 and 1 switch
     * units, 10 is a timer tick, and any other value is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // 1.0 keeps kilometre values as the vehicle sends them; the dial image also
                    // depends on carStyle.
                    ratioNum = 1.0;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_km));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_km));
                    mSpeedStyleTv.setText("km/h");
                    if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial_sanlun_kmh);
                    } else {
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial01);
                    }
                    ((TextView) rootView.findViewById(R.id.status_speed_style)).setText(getText(R.string.vehicle_speed_km));
                    ((TextView) rootView.findViewById(R.id.status_odo_style)).setText("km");
                    ((TextView) rootView.findViewById(R.id.status_trip_style)).setText("km");
                    break;

                case 1:
                    // 0.6 turns kilometres into the displayed miles. For example, an odometer raw
                    // value of 1000 (100.0 km) shows as 60.0.
                    ratioNum = 0.6;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_mph));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_mph));
                    mSpeedStyleTv.setText("mph");
                    if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                        mImageDial01.setImageResource(R.mipmap.vehicle_sanlun_mph);
                    } else {
                        mImageDial01.setImageResource(R.mipmap.vehicle_dial01mph);
                    }
                    ((TextView) rootView.findViewById(R.id.status_speed_style)).setText(getText(R.string.vehicle_speed_mph));
                    ((TextView) rootView.findViewById(R.id.status_odo_style)).setText("miles");
                    ((TextView) rootView.findViewById(R.id.status_trip_style)).setText("miles");
                    break;
                case 10:
                    // Each tick adds 0.01 s, and currentSpeed/36 is 10 m units per second. So 18
                    // km/h adds 0.005 per tick, about 40 units (400 m) over 80 s, which uploads as
                    // a distance of about 400.
                    current_time = current_time + 0.01;
                    periodDistance = periodDistance + ((currentSpeed / 36.0) * 0.01);
                    // A period ends after 8000 ticks, i.e. 80 s of summed 0.01 steps. A period
                    // with no distance (periodDistance == 0) skips the upload and only re-arms isSend, so
                    // ReadThread can start the next one.
                    if (current_time >= 80) {
                        // Cancels the Timer before uploading. current_time is cleared here, while
                        // periodDistance is cleared in the next startTime, so the upload still
                        // reads the finished period's distance.
                        stopTime();
                        current_time = 0;
                        if (periodDistance > 0) {
                            postSpeedDistant();
                        } else {
                            isSend = true;
                        }
                    }
                    break;
            }
        }
    };

    // Starts a new measuring period whenever the previous upload has finished
    Thread ReadThread = new Thread() {
        // Clearing isSend before startTime keeps to one period at a time. Only the period end or
        // an upload listener sets it again.
        public void run() {
            while (true) {
                if (isLogin && isConnect) {
                    if (isSend) {
                        isSend = false;
                        startTime();
                    }
                }
                // Looks again every 100 ms rather than spinning a CPU core.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy ends the thread here; this is the loop's only
                    // exit.
                    return;
                }
            }
        }
    };

    /**
     * Returning false leaves the event unconsumed, so other touch or click handling on the same
     * view still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // Handles bond state, connection and data broadcasts from the BLE service
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread and updates views directly.
        // The first matching branch for the action wins.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (status) {
                    default:
                        break;
                }
            } else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
                // The two text queries go out 400 and 600 ms after the code-ok broadcast, 200 ms
                // apart. checkCarStyle handles the id and +UNIT= texts that arrive in data
                // broadcasts.
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendString("GETDEVID");
                    }
                }, 400);

                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendString("+UNIT=?");
                    }
                }, 600);

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action) || LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
                // nothing to do on connect; data arrives via ACTION_DATA_AVAILABLE
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Clearing the flag stops ReadThread from starting new periods; a period already
                // running finishes on its Timer.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                showDefaultView();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Handled like a disconnect: the flag is cleared and the readouts are zeroed until
                // the next data broadcast sets it again.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                showDefaultView();
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any data broadcast, framed or not, marks the link as up and stores that state.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();

                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // The hex form is only logged; all parsing below works on rawValue.
                String rawV = SystemUtility.bytes2HexString(rawValue);
                Log.w("rawValue_rawV=", rawV);

                // Decoded with the platform default charset. Binary frames pass through too; only
                // text matching checkCarStyle's patterns changes anything.
                String reply = new String(rawValue);
                checkCarStyle(reply);
                // The style chooses the frame format: ten bytes for "05" and "L1 New", six bytes
                // otherwise. Frames of the other length fall through with no effect.
                if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                    // A frame is accepted only with length 10, 0xAA first, 0xBB last, and byte 8
                    // equal to the low byte of YiHuoUtil.getXor for the frame.
                    if (rawValue.length == 10 && (rawValue[0] & 0xff) == 0xAA && (rawValue[9] & 0xff) == 0xBB
                            && (YiHuoUtil.getXor(rawValue) & 0xff) == (rawValue[8] & 0xff)) {

                        int command = rawValue[1] & 0xff;

                        // Byte 3 is the battery percentage for 0xA1 and the high byte of trip for
                        // 0xA2; all fields are decoded before the command is known.
                        int valueH = rawValue[3] & 0xff;

                        int valueD = rawValue[7] & 0xff;//档位  0N 1 2 3  ---> 1 2 3

                        byte[] valueSpeed = {rawValue[4], rawValue[5]};
                        byte[] valueTrip = {rawValue[3], rawValue[4]};
                        byte[] valueODO = {rawValue[5], rawValue[6], rawValue[7]};

                        // Big-endian, in tenths. For example, bytes 0x00 0x96 give 150, shown as
                        // 15.00 km/h.
                        int value = ((valueSpeed[0] & 0xff) << 8) + (valueSpeed[1] & 0xff);

                        int tripValue = ((valueTrip[0] & 0xff) << 8) + (valueTrip[1] & 0xff);
                        // 24-bit big-endian, in tenths. For example, 0x00 0x04 0xD2 gives 1234,
                        // shown as 123.4 km.
                        int odoValue = ((valueODO[0] & 0xff) << 16) + ((valueODO[1] & 0xff) << 8) + (valueODO[2] & 0xff);

                        // Padded to two hex digits so that substring(1, 2) is always the low
                        // nibble. A gear byte of 2 gives "02" and the mode2 image; 0x13 gives "13"
                        // and mode3.
                        valueDi = Integer.toHexString(valueD);
                        if (valueDi.length() < 2) {
                            valueDi = "0" + valueDi;
                        }
                        switch (command) {
                            case 0xA1:

                                // Masked bytes are 0 to 255, so the effective clamp is down to
                                // 100; the last battery bucket therefore always matches.
                                if (valueH <= 0) {
                                    valueH = 0;
                                } else {
                                    if (valueH > 100) {
                                        valueH = 100;
                                    }
                                }
                                if (value <= 0) {
                                    value = 0;
                                }

                                // For example, 55 % falls in the up-to-60 bucket and shows
                                // batteryIconArray[3].
                                if (valueH <= 10) {
                                    mBatteryIv.setImageResource(batteryIconArray[0]);
                                } else if (valueH <= 20) {
                                    mBatteryIv.setImageResource(batteryIconArray[1]);
                                } else if (valueH <= 40) {
                                    mBatteryIv.setImageResource(batteryIconArray[2]);
                                } else if (valueH <= 60) {
                                    mBatteryIv.setImageResource(batteryIconArray[3]);
                                } else if (valueH <= 80) {
                                    mBatteryIv.setImageResource(batteryIconArray[4]);
                                } else if (valueH <= 100) {
                                    mBatteryIv.setImageResource(batteryIconArray[5]);
                                }

                                ((TextView) rootView.findViewById(R.id.vehicle_battery_tv)).setText(valueH + " %");
                                statusBattery = valueH + " %";
                                mStatusBattery.setText(statusBattery);

                                // currentSpeed stays in km/h for distance and topSpeed, while
                                // speedValue is in the display unit. For example, 25.0 km/h in MPH
                                // gives 15.0.
                                currentSpeed = value / 10.0;
                                speedValue = (float) ((value / 10.0f) * ratioNum);
                                if (currentSpeed > topSpeed)
                                    topSpeed = currentSpeed;

                                // Both scales reach 288 degrees at full deflection, 24 mph × 12
                                // and 32 km/h × 9, so the needle stops at +144.
                                if (mUnit.equals("MPH")) {
                                    if (speedValue > 24) {
                                        speedValue = 24;
                                    }
                                    setSpeedValue((float) (-144 + speedValue * 12));
                                    vehicleSpeedProgress.setProgress((int) (speedValue * 12) + 0);
                                } else {
                                    if (speedValue > 32) {
                                        speedValue = 32;
                                    }
                                    setSpeedValue((float) (-144 + speedValue * 9));
                                    vehicleSpeedProgress.setProgress((int) (speedValue * 9) + 0);
                                }

                                mSpeedTv.setText("" + String.format("%.2f", speedValue));
                                mStatusSpeed.setText(String.format("%.2f", speedValue));
                                // Only gear digits 1 to 3 change the image; any other low nibble
                                // leaves the previous one.
                                String dangWeiLiangLun = valueDi.substring(1, 2);

                                if (dangWeiLiangLun.equals("1")) {
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode1);
                                } else if (dangWeiLiangLun.equals("2")) {
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode2);
                                } else if (dangWeiLiangLun.equals("3")) {
                                    mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode3);
                                }
                                break;
                            case 0xA2:
                                // Trip and odometer use one decimal place in this format and two
                                // in the six-byte format.
                                mTRIPTv.setText(String.format("%.1f", tripValue * ratioNum / 10.0));
                                mStatusTrip.setText(String.format("%.1f", tripValue * ratioNum / 10.0));

                                mODOTv.setText(String.format("%.1f", odoValue * ratioNum / 10.0));
                                mStatusODO.setText(String.format("%.1f", odoValue * ratioNum / 10.0));

                                // beforeDistant follows the odometer only while no period is
                                // running.
                                if (isSend) {
                                    beforeDistant = odoValue;
                                }
                                distant = odoValue;
                                break;
                        }
                    }
                } else {
                    // Six-byte frames are checked only for length and the 0xAA and 0xBB ends;
                    // there is no checksum test.
                    if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xAA
                            && (rawValue[5] & 0xff) == 0xBB) {
                        isConnect = true;
                        int command = rawValue[1] & 0xff;
                        int valueA = rawValue[2] & 0xff;

                        int valueB = rawValue[3] & 0xff;

                        byte[] valueODO = {rawValue[2], rawValue[3]};

                        // Bytes 2 and 3, big-endian, serve as trip or odometer in tenths. For
                        // example, 0x01 0x2C gives 300, shown as 30.00 km or 18.00 miles.
                        int value = ((valueODO[0] & 0xff) << 8) + (valueODO[1] & 0xff);
                        // Padded hex strings so that the nibble substrings in 0xF6 and 0xF7 always
                        // have both positions.
                        valueAi = Integer.toHexString(valueA);
                        if (valueAi.length() < 2) {
                            valueAi = "0" + valueAi;
                        }
                        valueBi = Integer.toHexString(valueB);
                        if (valueBi.length() < 2) {
                            valueBi = "0" + valueBi;
                        }

                        switch (command) {
                            // Byte 2 is the battery percentage and byte 3 the speed; the speed
                            // scale depends on carStyle.
                            case 0xF1:
                                if (valueA <= 0) {
                                    valueA = 0;
                                } else {
                                    if (valueA > 100) {
                                        valueA = 100;
                                    }
                                }
                                if (valueA <= 10) {
                                    mBatteryIv.setImageResource(batteryIconArray[0]);
                                } else if (valueA <= 20) {
                                    mBatteryIv.setImageResource(batteryIconArray[1]);
                                } else if (valueA <= 40) {
                                    mBatteryIv.setImageResource(batteryIconArray[2]);
                                } else if (valueA <= 60) {
                                    mBatteryIv.setImageResource(batteryIconArray[3]);
                                } else if (valueA <= 80) {
                                    mBatteryIv.setImageResource(batteryIconArray[4]);
                                } else if (valueA <= 100) {
                                    mBatteryIv.setImageResource(batteryIconArray[5]);
                                }

                                ((TextView) rootView.findViewById(R.id.vehicle_battery_tv)).setText(valueA + " %");
                                statusBattery = valueA + " %";
                                mStatusBattery.setText(statusBattery);
                                // Style "03" sends whole km/h capped at 20. For example, 15 shows
                                // 15.00 km/h, or 9.00 mph after ratioNum.
                                if (carStyle.equals("03")) {
                                    if (valueB <= 0) {
                                        valueB = 0;
                                    } else {
                                        if (valueB > 20) {
                                            valueB = 20;
                                        }
                                    }
                                    currentSpeed = valueB / 1.0;
                                    if (currentSpeed > topSpeed)
                                        topSpeed = currentSpeed;
                                    statusSpeed = valueB * ratioNum / 1.0;
                                    // The display cap is 20 in km/h and 12 in mph, which equals 20
                                    // × 0.6.
                                    if (mUnit.equals("KPH")) {
                                        if (statusSpeed > 20) {
                                            statusSpeed = 20;
                                        }
                                    } else {
                                        if (statusSpeed > 12) {
                                            statusSpeed = 12;
                                        }
                                    }
                                    mStatusSpeed.setText(String.format("%.2f", statusSpeed));
                                    mSpeedTv.setText(String.format("%.2f", statusSpeed));
                                    // 20 × 14 = 280 and 12 × 24 = 288 degrees, so both units reach
                                    // almost the same needle angle at the cap.
                                    if (mUnit.equals("KPH")) {
                                        setSpeedValue((float) (-144 + statusSpeed * 14));
                                        vehicleSpeedProgress.setProgress((int) (statusSpeed * 14) + 0);
                                    } else {
                                        setSpeedValue((float) (-144 + statusSpeed * 24));
                                        vehicleSpeedProgress.setProgress((int) (statusSpeed * 24) + 0);
                                    }
                                } else {
                                    // Other styles send tenths capped at 200. For example, 125
                                    // gives 12.5 km/h, shown as 12.50 with an arc of 175.
                                    if (valueB <= 0) {
                                        valueB = 0;
                                    } else {
                                        if (valueB > 200) {
                                            valueB = 200;
                                        }
                                    }
                                    currentSpeed = valueB / 10.0;
                                    statusSpeed = valueB * ratioNum / 10.0;
                                    if (mUnit.equals("KPH")) {
                                        if (statusSpeed > 20) {
                                            statusSpeed = 20;
                                        }
                                    } else {
                                        if (statusSpeed > 12) {
                                            statusSpeed = 12;
                                        }
                                    }
                                    if (currentSpeed > topSpeed)
                                        topSpeed = currentSpeed;

                                    mStatusSpeed.setText(String.format("%.2f", statusSpeed));
                                    mSpeedTv.setText(String.format("%.2f", statusSpeed));
                                    if (mUnit.equals("KPH")) {
                                        setSpeedValue((float) (-144 + statusSpeed * 14));
                                        vehicleSpeedProgress.setProgress((int) (statusSpeed * 14) + 0);
                                    } else {
                                        setSpeedValue((float) (-144 + statusSpeed * 24));
                                        vehicleSpeedProgress.setProgress((int) (statusSpeed * 24) + 0);
                                    }
                                }
                                break;
                            // Trip in tenths; unlike 0xF3, it does not update distant.
                            case 0xF2:
                                mTRIPTv.setText(String.format("%.2f", value * ratioNum / 10.0));
                                mStatusTrip.setText(String.format("%.2f", value * ratioNum / 10.0));
                                break;
                            case 0xF3:
                                // Odometer in tenths; distant keeps the raw value before ratioNum.
                                mODOTv.setText(String.format("%.2f", value * ratioNum / 10.0));
                                mStatusODO.setText(String.format("%.2f", value * ratioNum / 10.0));
                                distant = value;
                                break;
                            // For "03", byte 3 is current and byte 2 is temperature; other styles
                            // swap them. For example, bytes 35 and 4 on style "01" show 35A and
                            // 4℃.
                            case 0xF5:
                                if (carStyle.equals("03")) {
                                    statusCurrent = valueB + "A";
                                    statusTemp = valueA + "℃";
                                } else {
                                    statusCurrent = valueA + "A";
                                    statusTemp = valueB + "℃";
                                }
                                mStatusTemp.setText(statusTemp);
                                mStatusCurrent.setText(statusCurrent);
                                break;

                            // The mode comes from nibbles: the low nibble of byte 2 (force) for
                            // most styles, the low nibble of byte 3 (maxSpeed) for "03". Each
                            // chosen mode is committed and the icon is marked selected.
                            case 0xF6:
                                String resultForce = valueAi.substring(1, 2);//适中BCD码
                                String resultSensitivity = valueBi.substring(0, 1);//灵敏
                                String resultMaxSpeed = valueBi.substring(1, 2);//最大速度
                                //	此符号：十六进制数--->十进制数
                                int force = Integer.parseInt(resultForce, 16);
                                Integer.parseInt(resultSensitivity, 16);
                                int maxSpeed = Integer.parseInt(resultMaxSpeed, 16);
                                // maxSpeed 1, 2 or 3 picks the mode directly; any other nibble
                                // leaves the icon and preference unchanged.
                                if (carStyle.equals("03")) {
                                    if (maxSpeed == 1) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_beginner);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                                        mEditor.commit();

                                    } else if (maxSpeed == 2) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_normal);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                                        mEditor.commit();

                                    } else if (maxSpeed == 3) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_adv);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                                        mEditor.commit();

                                    }
                                } else {
                                    // Force 0 to 2 gives beginner, 3 to 4 normal, and 5 to 15
                                    // advanced. For example, byte 2 = 0x04 gives force 4 and mode
                                    // 2.
                                    if (force <= 2) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_beginner);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                                        mEditor.commit();

                                    } else if (force <= 4) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_normal);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                                        mEditor.commit();

                                    } else {
                                        mModeIv.setImageResource(R.drawable.selector_mode_adv);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                                        mEditor.commit();

                                    }
                                }
                                break;
                            // The low nibble of byte 3 drives standby: 0 off, 1 on, 3 riding. 0x03
                            // sets isRing and leaves isStart unchanged; 0x01 sets isStart and
                            // clears isRing.
                            case 0xF7:
                                String kaiguanji = valueBi.substring(1, 2);
                                if ("0".equals(kaiguanji)) {
                                    mStandbyIv.setSelected(false);
                                    isStart = false;
                                } else if ("1".equals(kaiguanji)) {
                                    mStandbyIv.setSelected(true);
                                    isStart = true;
                                }
                                if (kaiguanji.equals("3")) {
                                    isRing = true;
                                } else {
                                    isRing = false;
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Animates the pin's rotation to the given angle with the animator's default duration; -144 is
     * the zero position used throughout.
     */
    public void setSpeedValue(float value) {
        indicatorAnimator = ObjectAnimator.ofFloat(mPinIv, "rotation", value);
        indicatorAnimator.start();
    }

    /**
     * Padded hex strings of the current frame's value bytes, written during parsing and read by
     * the nibble switches in the same onReceive call.
     */
    private String valueAi, valueBi, valueDi;
    /**
     * Display-unit speed for ten-byte frames, capped at 24 mph or 32 km/h.
     */
    private double speedValue;
    private ImageView mModeLiangLunIv;

    /**
     * Slides the status panel up from 1000 px over 600 ms. The temperature and current rows are
     * hidden only for style "05".
     */
    private void showStatusDialog() {
        click = true;
        if (click) {
            click = false;
            rootView.findViewById(R.id.status_bg).setVisibility(View.VISIBLE);
            ObjectAnimator animator = null;
            if(carStyle.equals("05")){
                rootView.findViewById(R.id.status_temp_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.status_current_ll).setVisibility(View.GONE);
            }else{
                rootView.findViewById(R.id.status_temp_ll).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.status_current_ll).setVisibility(View.VISIBLE);
            }
            animator = ObjectAnimator.ofFloat(statusView, "translationY", 1000, curTranslationX);
            animator.setDuration(600);
            animator.start();
            // Each opening installs a new tap handler on the backdrop, replacing the previous one.
            // A tap slides the panel down over 600 ms and hides it after 500 ms.
            rootView.findViewById(R.id.status_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator animator = null;
                    animator = ObjectAnimator.ofFloat(statusView, "translationY", curTranslationX, 1000);
                    animator.setDuration(600);
                    animator.start();
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            rootView.findViewById(R.id.status_bg).setVisibility(View.GONE);
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Builds a new bottom-anchored, full-width dialog on every call. Touches outside do not close
     * it; the OK button dismisses it.
     */
    private void showEnjoyDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_enjoy, null);
        // A separate typeface instance is loaded from assets for each dialog rather than reusing
        // the field set in setTypeface.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(dialogView);
        enjoyOk = (Button) dialogView.findViewById(R.id.enjoy_ok);
        enjoyOk.setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.enjoy_bluetooth_tv)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.enjoy_setting_tv)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.enjoy_sports_tv)).setTypeface(typeFace);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        enjoyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}

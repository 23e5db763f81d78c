/*
 * Settings screen for a Bluetooth-linked vehicle. It reads stored preferences to shape the layout
 * for each vehicle style and unit. It turns taps, seek-bar releases and dialog confirmations into
 * text commands (sendString) or hex frames (sendHexString) on the LFBluetootService instance.
 * Replies come back through mReceiver, which marks the link connected, persists that flag, applies
 * walk and startup modes from text replies and moves the seek bars from six-byte AA…BB frames.
 * Unit changes go through mHandler messages 0 and 1, and message 100 steps a four-image ViewPager
 * with matching dots; the receiver lives from onCreate to onDestroy.
 */
package com.normelor.android.iohawk.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.SystemUtility;
import com.normelor.android.iohawk.view.ImagePaperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements both listener interfaces so one onClick and one onStopTrackingTouch can dispatch on
 * the view id of every button and seek bar on the screen.
 */
public class SettingActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
    private final static boolean D = false;
    private final static String TAG = SettingActivity.class.getSimpleName();
    private final static int FUNC_SET_NAME = 0x01;
    private Typeface typeFace;
    private AlertDialog mCurrentDlg;
    private ImageButton mUnitKMH, mUnitMPH;
    private ImageView walkModeBtn;
    private ImageButton startupNonIb,startupZeroIb;
    private SeekBar seekBar_max, seekBar_power, seekBar_sensitivity,seekBar_gear;
    private String mUnit, carStyle, startupMode, walkMode, seekBarStyle, speed_unit;
    /**
     * Last progress read from each seek bar on release; showDialog reads these to build its text,
     * and it shifts progress_sudu in place for display.
     */
    private int progress_gear,progress_sudu,progress_force,progress_sensivity;
    /**
     * Parallel five-entry arrays filled in initView: types holds padded labels and orders holds
     * the hex frames for the shutdown-time choices.
     */
    private String[] types,orders;
    private int indexWhich;
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    private double num;
    /**
     * The shutdown-time dialog built by the latest showTimerDialog call; showTimeValue and the row
     * listeners act on this field, so each new dialog replaces the previous one here.
     */
    private Dialog dialog;
    private int selectTime = 0;
    /**
     * Frame that the OK button of the shutdown dialog sends; each row tap overwrites it, and it
     * keeps its value from one dialog to the next.
     */
    private String timeSend = "AABF0A07BB";
    /**
     * clickTime is set by any row tap and cleared only by OK; isShowTimeSet is raised when the
     * dialog opens and cleared by OK.
     */
    private boolean clickTime = false,isShowTimeSet = false;
    /**
     * Index into orders derived from the device's last 0xFA (250) frame; it stays 0 until such a
     * frame arrives.
     */
    private int shutdownIndex = 0;
    private ViewPager mviewPager;
    private LayoutInflater inflater;
    private LinearLayout dotLayout;
    private List<ImageView> list;
    /**
     * Pager position shared by the slideshow task, which advances it, and the page listener, which
     * resets it to the page the user picked.
     */
    private int currentItem = 0;
    /**
     * The page listener declares its own isAutoPlay field, so this one is not the field it reads
     * or writes.
     */
    boolean isAutoPlay = true;
    private List<ImageView> dotViewList;
    /**
     * Starts false and becomes true only when ACTION_DATA_AVAILABLE arrives; most device actions
     * and both confirm buttons check it.
     */
    private boolean isConnect;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created in initView; runs the delayed 300 ms read-back queries on the main thread.
     */
    private Handler mTimerHandler;
    /**
     * Shared guard for the walk-mode and both startup buttons: while one command waits for its
     * read-back, taps on any of the three are ignored.
     */
    private boolean isClick;

    /**
     * Handler on the main looper; messages 0 and 1 switch to KPH and MPH and persist the choice,
     * and message 100 applies the slideshow's currentItem.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    num = 1;
                    mUnit = "KPH";
                    // Committing here keeps onStopTrackingTouch, which rereads the unit from
                    // preferences, and the next onResume in step with what is shown.
                    mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
                    mEditor.commit();
                    // Max 9 gives ten positions, one per entry of the KPH speedCommands table used
                    // on release.
                    seekBar_max.setMax(9);
                    ((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_kph));
                    ((TextView) findViewById(R.id.setting_max_gear_style)).setText(getText(R.string.setting_max_speed_kph));
                    mUnitKMH.setSelected(true);
                    mUnitMPH.setSelected(false);
                    findViewById(R.id.max_speed_kph).setVisibility(View.VISIBLE);
                    findViewById(R.id.max_speed_mph).setVisibility(View.GONE);
                    break;
                case 1:
                    num=0.62;
                    mUnit = "MPH";
                    // Max 6 gives seven positions, one per entry of the MPH speedCommands table
                    // used on release.
                    seekBar_max.setMax(6);
                    ((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_mph));
                    ((TextView) findViewById(R.id.setting_max_gear_style)).setText(getText(R.string.setting_max_speed_mph));
                    mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH");
                    mEditor.commit();
                    mUnitKMH.setSelected(false);
                    mUnitMPH.setSelected(true);
                    findViewById(R.id.max_speed_kph).setVisibility(View.GONE);
                    findViewById(R.id.max_speed_mph).setVisibility(View.VISIBLE);
                    break;
                case 100:
                    // Posting through the handler keeps this ViewPager call on the main thread,
                    // since SlideShowTask runs on an executor thread.
                    mviewPager.setCurrentItem(currentItem);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // onReceive runs on the main thread only after onCreate returns, so the views and editor
        // that initView sets up already exist when the first broadcast is handled.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
        // Order matters: initEvent uses mUnitKMH, dotLayout, inflater and mviewPager, which
        // initView assigns, so swapping these calls would throw a NullPointerException.
        initView();
        initEvent();
    }

    /**
     * Looks up the views and shared state the rest of the activity uses, loads the font once and
     * fills the shutdown-time tables.
     */
    private void initView() {
        // One Typeface shared by the static labels and by every dialog this screen builds.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.setting_title));
        // Uses the application-wide preferences object; one editor is kept and reused for every
        // write, each followed by commit.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        mTimerHandler = new Handler();
        mUnitKMH = (ImageButton) findViewById(R.id.setting_km);
        mUnitMPH = (ImageButton) findViewById(R.id.setting_mile);
        startupZeroIb = (ImageButton) findViewById(R.id.startup_zero);
        startupNonIb = (ImageButton) findViewById(R.id.startup_non);
        walkModeBtn = (ImageView) findViewById(R.id.setting_walk_mode);
        seekBar_gear = (SeekBar) findViewById(R.id.seekBar_gear);
        seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);
        seekBar_power = (SeekBar) findViewById(R.id.seekBar_power);
        seekBar_sensitivity = (SeekBar) findViewById(R.id.seekBar_sensitivity);
        types = new String[]{"\t10\t\t\t\t\t", "\t30\t\t\t\t\t", "\t60\t\t\t\t\t", "\t90\t\t\t\t\t", "120\t\t\t\t"};
        // Index i here belongs to the i-th row of the shutdown dialog (10, 30, 60, 90, 120);
        // showTimerDialog and the receiver's 0xFA case both rely on this order.
        orders = new String[]{"AABF0A07BB", "AABF1E05BB", "AABF3C05BB", "AABF5A05BB", "AABF7805BB"};
        inflater = LayoutInflater.from(this);//准备view
        mviewPager = (ViewPager) findViewById(R.id.myviewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        // Clears the dot row so the four dots initEvent adds are its only children.
        dotLayout.removeAllViews();
        setTypeface();
    }

    /**
     * Applies the shared font to every static label of the settings layout.
     */
    private void setTypeface() {
        ((TextView) findViewById(R.id.setting_change_name_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_change_password_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_the_light_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_unit_style_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_max_gear_style)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_unit_km_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_unit_mph_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_max_speed_style)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed01_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed02_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed03_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed04_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed05_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed06_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed07_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_speed08_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_gear01_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_gear02_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.max_gear03_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_driving_force_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.force_weak_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.force_normal_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.force_strong_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_steer_sensitivity_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sensitivity_weak_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sensitivity_normal_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sensitivity_strong_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_shutdown_time_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_system_information_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_self_check_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_walk_mode_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_startup_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_startup_zero_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.setting_startup_non_tv)).setTypeface(typeFace);
    }

    /**
     * Wires click and seek-bar listeners, then builds the four slideshow pages and their four
     * indicator dots.
     */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.ll_setting_change_blu_name).setOnClickListener(this);
        findViewById(R.id.ll_setting_change_blu_pwd).setOnClickListener(this);
        findViewById(R.id.ll_setting_the_light).setOnClickListener(this);
        findViewById(R.id.ll_setting_shutdown_time).setOnClickListener(this);
        findViewById(R.id.ll_setting_system_information).setOnClickListener(this);
        findViewById(R.id.ll_setting_self_check).setOnClickListener(this);
        mUnitKMH.setOnClickListener(this);
        mUnitMPH.setOnClickListener(this);
        startupZeroIb.setOnClickListener(this);
        startupNonIb.setOnClickListener(this);
        walkModeBtn.setOnClickListener(this);
        ((SeekBar) findViewById(R.id.seekBar_gear)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_max)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_power)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_sensitivity)).setOnSeekBarChangeListener(this);
        dotViewList = new ArrayList<ImageView>();
        list = new ArrayList<ImageView>();
        // Four dots, one per page added below; dot 0 starts with dots_normal, the same image
        // onPageSelected gives the current page, and the rest get dots_light.
        for (int i = 0; i < 4; i++) {
            ImageView dotView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // These margins and sizes are raw pixels, not density-independent units.
            params.leftMargin = 15;
            params.rightMargin = 15;
            params.height = 20;
            params.width = 20;
            if (i == 0) {
                dotView.setBackgroundResource(R.mipmap.dots_normal);
            } else {
                dotView.setBackgroundResource(R.mipmap.dots_light);
            }
            dotLayout.addView(dotView, params);
            dotViewList.add(dotView);
        }
        ImageView img1 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img2 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img3 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img4 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        img1.setBackgroundResource(R.mipmap.car_q3);
        img2.setBackgroundResource(R.mipmap.car_q1);
        img3.setBackgroundResource(R.mipmap.car_v1);
        img4.setBackgroundResource(R.mipmap.car_k1);
        list.add(img1);
        list.add(img2);
        list.add(img3);
        list.add(img4);
        // The cast holds because list was created as an ArrayList in this method.
        ImagePaperAdapter adapter = new ImagePaperAdapter((ArrayList<ImageView>) list);
        mviewPager.setAdapter(adapter);
        mviewPager.setCurrentItem(0);
        // Without this listener the dots would not follow swipes and the wrap-around at the ends
        // would not happen.
        mviewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Rebuilds the visible rows and selected states from preferences each time the screen comes
     * back, so changes stored elsewhere are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Missing preferences fall back to KPH and style "01", which lands in the final else
        // branch below.
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        // Style picks the rows: "03" shows shutdown, lights and gear; "05" and "L1 New" show only
        // lights; "V3" shows shutdown, lights and max speed; any other style shows shutdown and
        // max speed. The startup/walk row is hidden for every style.
        if (carStyle.equals("03")) {
            findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_setting_the_light).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_max_gear_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_speed_ll).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.setting_sds_logo)).setImageResource(R.mipmap.setting_sds_logo);
        }else if(carStyle.equals("05")){
            findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.setting_sds_logo)).setImageResource(R.mipmap.setting_ads_lianglun);
            findViewById(R.id.ll_setting_the_light).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_gear_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_speed_ll).setVisibility(View.GONE);
        }else if(carStyle.equals("L1 New")){
            findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.setting_sds_logo)).setImageResource(R.mipmap.setting_ads_lianglun);
            findViewById(R.id.ll_setting_the_light).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_gear_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_speed_ll).setVisibility(View.GONE);
            // Only "L1 New" asks the device for its unit on resume, and only when a service
            // instance exists.
            if (LFBluetootService.getInstent() != null) {
                LFBluetootService.getInstent().sendString("+UNIT=?");
            }
        }else if(carStyle.equals("V3")){
            findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.setting_sds_logo)).setImageResource(R.mipmap.setting_ads_v3);
            findViewById(R.id.ll_setting_the_light).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_gear_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_speed_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.setting_sds_logo)).setImageResource(R.mipmap.setting_sds_logo);
            findViewById(R.id.ll_setting_the_light).setVisibility(View.GONE);
            findViewById(R.id.setting_startup_walk_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_gear_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_max_speed_ll).setVisibility(View.VISIBLE);
        }
        // Any stored unit other than "KPH" is treated as MPH; the message is handled after
        // onResume returns, on the main looper.
        if (mUnit.equals("KPH")) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
        // Modes are stored as "1" or "0"; any value but "1" shows the defaults, zero start
        // selected and walk mode off.
        walkMode = preference.getString(Constants.PREFERENCES_WALK_MODE,"0");
        startupMode = preference.getString(Constants.PREFERENCES_STARTUP_MODE,"0");
        if(startupMode.equals("1")){
            startupZeroIb.setSelected(false);
            startupNonIb.setSelected(true);
        }else {
            startupZeroIb.setSelected(true);
            startupNonIb.setSelected(false);
        }
        if(walkMode.equals("1")){
            walkModeBtn.setSelected(true);
        }else {
            walkModeBtn.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so broadcasts stop reaching this
        // activity once it is destroyed.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.ll_setting_change_blu_name:
                if(isConnect){
                    showReName();
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.ll_setting_change_blu_pwd:
                if(isConnect){
                    startActivity(new Intent(this, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.ll_setting_the_light:
                if(isConnect){
                    // Light screen choice: styles "05" and "L1 New" get LiangLunLightsActivity,
                    // "V3" gets LightsV3Activity, and every other style gets LightsActivity.
                    if(!carStyle.equals("05") && !carStyle.equals("L1 New")){
                        if(carStyle.equals("V3")){
                            startActivity(new Intent(this, LightsV3Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }else {
                            startActivity(new Intent(this, LightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }else{
                        startActivity(new Intent(this, LiangLunLightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.setting_km:
                // Unit buttons work without a connection: the handler message updates the labels
                // and persists the unit locally.
                mHandler.sendEmptyMessage(0);
                // For "L1 New" the new unit is also written to the device and read back 300 ms
                // later.
                if(carStyle.equals("L1 New") && LFBluetootService.getInstent() != null){
                    LFBluetootService.getInstent().sendString("+UNIT=0");
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendString("+UNIT=?");
                        }
                    }, 300);
                }
                break;
            case R.id.setting_mile:
                mHandler.sendEmptyMessage(1);
                if(carStyle.equals("L1 New") && LFBluetootService.getInstent() != null){
                    LFBluetootService.getInstent().sendString("+UNIT=1");
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendString("+UNIT=?");
                        }
                    }, 300);
                }

                break;
            case R.id.setting_walk_mode:
                if(isConnect){
                    // A tap while a previous command still waits for its read-back is dropped.
                    if(!isClick){
                        isClick = true;
                        // The toggle reads walkMode, which changes only when checkCarStyle
                        // receives a "+CRZE=" reply; the button flips at once, and with no reply a
                        // second tap sends the same value again.
                        if(walkMode.equals("1")){
                            LFBluetootService.getInstent().sendString("+CRZE=0");
                            walkModeBtn.setSelected(false);
                        }else{
                            walkModeBtn.setSelected(true);
                            LFBluetootService.getInstent().sendString("+CRZE=1");
                        }
                        // After 300 ms the state is queried back and isClick is cleared, which
                        // opens the three guarded buttons again.
                        mTimerHandler.postDelayed(new Runnable() {
                            public void run() {
                                LFBluetootService.getInstent().sendString("+CRZE=?");
                                isClick = false;
                            }
                        }, 300);
                    }
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.startup_zero:
                if(isConnect){
                    if(!isClick){
                        isClick = true;
                        // Selection is shown before the device answers; checkCarStyle later sets
                        // both buttons from the "+ZSST=" reply.
                        startupZeroIb.setSelected(true);
                        startupNonIb.setSelected(false);
                        LFBluetootService.getInstent().sendString("+ZSST=0");
                        mTimerHandler.postDelayed(new Runnable() {
                            public void run() {
                                LFBluetootService.getInstent().sendString("+ZSST=?");
                                isClick = false;
                            }
                        }, 300);
                    }
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.startup_non:
                if(isConnect){
                    if(!isClick){
                        isClick = true;
                        startupZeroIb.setSelected(false);
                        startupNonIb.setSelected(true);
                        LFBluetootService.getInstent().sendString("+ZSST=1");
                        mTimerHandler.postDelayed(new Runnable() {
                            public void run() {
                                LFBluetootService.getInstent().sendString("+ZSST=?");
                                isClick = false;
                            }
                        }, 300);
                    }
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.ll_setting_shutdown_time:
                if(isConnect){
                    // Shutdown time is only offered while connected, since the dialog preselects
                    // from data the device sent.
                    showTimerDialog();
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.ll_setting_system_information:
                if(isConnect){
                    startActivity(new Intent(this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            case R.id.ll_setting_self_check:
                if(isConnect){
                    // Self-check screen follows the same style split as the lights: "05" and "L1
                    // New" get the LiangLun variant, everything else CheckInfoActivity.
                    if(!carStyle.equals("05") && !carStyle.equals("L1 New")){
                        startActivity(new Intent(this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }else{
                        startActivity(new Intent(this, CheckInfoLiangLunActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }else {
                    SystemUtility.disconnectDialog(this);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Builds a fresh shutdown-time dialog on each call; the chosen frame is sent only when OK is
     * pressed.
     */
    private void showTimerDialog(){
        // Raised before the check below, so that check depends only on clickTime and isConnect.
        isShowTimeSet = true;
        dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_shutdown_time, null);
        dialog.setContentView(dialogView);

        TextView mShutdownTime10 = (TextView) dialog.findViewById(R.id.shutdown_time10_tv);
        TextView mShutdownTime30 = (TextView) dialog.findViewById(R.id.shutdown_time30_tv);
        TextView mShutdownTime60 = (TextView) dialog.findViewById(R.id.shutdown_time60_tv);
        TextView mShutdownTime90 = (TextView) dialog.findViewById(R.id.shutdown_time90_tv);
        TextView mShutdownTime120 = (TextView) dialog.findViewById(R.id.shutdown_time120_tv);

        ((TextView) dialog.findViewById(R.id.shutdown_time_title)).setTypeface(typeFace);
        mShutdownTime10.setTypeface(typeFace);
        mShutdownTime30.setTypeface(typeFace);
        mShutdownTime60.setTypeface(typeFace);
        mShutdownTime90.setTypeface(typeFace);
        mShutdownTime120.setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.shutdown_time_ok_tv)).setTypeface(typeFace);


        // A dialog closed by touching outside leaves clickTime set, so the next one skips this
        // preselection, opens with no row highlighted and keeps timeSend from the earlier tap.
        if(isShowTimeSet && !clickTime && isConnect){
            // orders and the five dialog rows (10, 30, 60, 90, 120) share indices 0..4, so shutdownIndex
            // selects both the command and the highlighted row. timeSend starts equal to
            // orders[0].
            timeSend = orders[shutdownIndex];
            showTimeValue(shutdownIndex);
        }
        // Each row stores its index, copies the matching frame into timeSend and moves the
        // highlight; nothing is sent until OK.
        dialog.findViewById(R.id.shutdown_time10_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 0;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time30_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 1;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time60_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 2;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time90_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 3;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time120_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 4;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever timeSend holds now: the preselected frame, the last tapped row,
                // or the value it held from earlier dialogs.
                LFBluetootService.getInstent().sendHexString(timeSend);
                // Clearing both flags lets the next dialog preselect from shutdownIndex again.
                clickTime = false;
                isShowTimeSet = false;
                dialog.dismiss();
            }
        });
        // Touching outside dismisses without sending and without clearing clickTime.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Highlights exactly one row for index 0 to 4 and clears the other four; any other index
     * changes nothing. It acts on the dialog field, so showTimerDialog must have assigned it
     * first.
     */
    private void showTimeValue(int index){
        if(index==0){
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        }else   if(index==1){
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        }else  if(index==2){
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        }else  if(index==3){
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        }else  if(index==4){
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reread so the table chosen matches the unit last committed by mHandler.
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        switch (seekBar.getId()) {
            case R.id.seekBar_gear:
                seekBarStyle = "0";
                // gearCommands has three entries, so this bar's progress must stay in 0..2.
                progress_gear = seekBar_gear.getProgress();
                String[] gearCommands   = {"AA6F0109BB", "AA6F0209BB", "AA6F0308BB"};
                showDialog(seekBarStyle, gearCommands[progress_gear]);
                break;
            case R.id.seekBar_max:
                seekBarStyle = "1";
                // KPH has ten frames for progress 0..9 and MPH seven for 0..6, matching the maxima
                // mHandler sets.
                progress_sudu = seekBar_max.getProgress();
                String[] speedCommands;
                if (mUnit.equals("KPH")) {
                    speedCommands   = new String[]{"AA6F0608BB", "AA6F0707BB", "AA6F0809BB", "AA6F0908BB", "AA6F0A08BB", "AA6F0B07BB", "AA6F0C08BB",
                            "AA6F0D07BB", "AA6F0E07BB", "AA6F0F06BB"};
                } else {
                    speedCommands   = new String[]{"AA6F0608BB", "AA6F0809BB", "AA6F0A08BB", "AA6F0C08BB", "AA6F0D07BB",
                            "AA6F0E07BB","AA6F0F06BB"};
                }
                showDialog(seekBarStyle, speedCommands[progress_sudu]);
                break;
            case R.id.seekBar_power:
                seekBarStyle = "2";
                progress_force = seekBar_power.getProgress();
                // Seven frames, so this bar's progress must stay in 0..6.
                String[] forceCommands    = {"AA5F000ABB", "AA5F0109BB", "AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB", "AA5F0608BB"};
                showDialog(seekBarStyle, forceCommands[progress_force]);
                break;
            case R.id.seekBar_sensitivity:
                seekBarStyle = "3";
                progress_sensivity = seekBar_sensitivity.getProgress();
                // Eleven frames, for progress 0 to 10.
                String[] sensitivityCommands   = {"AA7F0009BB", "AA7F0108BB", "AA7F0208BB", "AA7F0307BB", "AA7F0408BB", "AA7F0507BB", "AA7F0607BB",
                        "AA7F0706BB", "AA7F0808BB", "AA7F0907BB", "AA7F0A07BB"};
                showDialog(seekBarStyle, sensitivityCommands[progress_sensivity]);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the value about to be set and sends command only on confirm; seekBarStyle "0" is gear,
     * "1" max speed, "2" force and anything else sensitivity.
     */
    private void showDialog(final String seekBarStyle, final String command) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_speed_text)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_ok_fix)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.blt_set_cancle_fix)).setTypeface(typeFace);
        if (seekBarStyle.equals("1")) {
            if (mUnit.equals("KPH")) {
                speed_unit = "km/h";
                // Turns a bar position into a displayed speed: KPH position 0 shows 6 km/h and 9
                // shows 15; MPH position 0 shows 3 mph and 6 shows 9. The next release rereads the
                // bar, so the shift never piles up.
                progress_sudu = progress_sudu + 6;
            }else{
                speed_unit = "mph";
                progress_sudu = progress_sudu + 3;
            }
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_highest_speed));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(progress_sudu+ " " + speed_unit);
        }else if(seekBarStyle.equals("0")){
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_highest_speed));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_gear + 1));
        }else if(seekBarStyle.equals("2")) {
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_force));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_force));
        }else{
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_sensivity));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_sensivity));
        }

        // Connection is checked on confirm rather than on release, so if the link dropped while
        // the dialog was open only a toast appears; the dialog closes either way.
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isConnect){
                    LFBluetootService.getInstent().sendHexString(command);
                }else {
                    DensityUtil.showToast(SettingActivity.this, getText(R.string.disconnected).toString());
                }
                dialog.dismiss();
            }
        });
        // Cancel leaves the bar where the user released it; it moves back only when a later 0xF6
        // frame sets it.
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Outside touches are ignored, so the user must pick confirm or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Tracks the link from service broadcasts and applies device replies to the screen and to
     * preferences.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent
                        .getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    default:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {// 连接成功
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {// 连接断开
                // A disconnect clears the flag and persists it for other screens that read
                // PREFERENCES_ISCONNECT.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                // Service discovery also clears the flag; the link counts as usable only once data
                // arrives.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any incoming data marks the link connected and persists that.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // Decoded with the platform default charset; every reply goes to checkCarStyle as
                // text and is also tested as a binary frame below.
                String reply = new String(rawValue);
                checkCarStyle(reply);
                // Binary frames are exactly six bytes, 0xAA first and 0xBB last, with the command
                // in byte 1 and two value bytes in bytes 2 and 3.
                if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
                    isConnect = true;
                    // Masking with 0xFF turns signed bytes into 0..255, so 0xFA compares as 250
                    // rather than -6.
                    int command = rawValue[1] & 0xFF;
                    int valueA = rawValue[2] & 0xFF;
                    int valueB = rawValue[3] & 0xFF;
                    byte[] pair = new byte[2];
                    pair[0] = rawValue[2];
                    pair[1] = rawValue[3];
                    // Big-endian 16-bit value of the two value bytes, e.g. 0x01 and 0x2C give 300.
                    int i = ((pair[0] & 0xFF)<<8)+(pair[1] & 0xFF);
                    // Padded to two hex digits so the substrings below always see a high and a low
                    // nibble: 0x05 becomes "05", not "5".
                    String valueAi = Integer.toHexString(valueA);
                    if (valueAi.length() < 2)
                        valueAi = "0" + valueAi;
                    String valueBi = Integer.toHexString(valueB);
                    if (valueBi.length() < 2)
                        valueBi = "0" + valueBi;
                    switch (command) {
                        //关机时间
                        case 250:
                            // valueA / 30 maps 10 to 0, 30 to 1, 60 to 2, 90 to 3 and 120 to 4,
                            // the order of orders; 200 gives 6 and is clamped to 4.
                            shutdownIndex = valueA / 30;
                            if(shutdownIndex < 0){
                                shutdownIndex = 0;
                            }else if(shutdownIndex > 4){
                                shutdownIndex = 4;
                            }
                            break;
                        //功能调节
                        case 246:// F6
                            // Four nibbles: the low nibble of A is force, the high nibble of B
                            // sensitivity and the low nibble of B the speed code. A = 0x03, B =
                            // 0x5A gives force 3, sensitivity 5, speed code 10.
                            String valueAHigh = valueAi.substring(0, 1);
                            String forceDigit = valueAi.substring(1, 2);
                            String sensitivityDigit = valueBi.substring(0, 1);
                            String speedDigit = valueBi.substring(1, 2);

                            Integer.parseInt(valueAHigh, 16);

                            int force = Integer.parseInt(forceDigit, 16);

                            int sensitivity = Integer.parseInt(sensitivityDigit, 16);
                            // Sensitivity is kept within 1..10, so a nibble of 0 shows as 1 and
                            // 11..15 show as 10.
                            if (sensitivity > 10) {
                                sensitivity = 10;
                            } else if (sensitivity < 1) {
                                sensitivity = 1;
                            }

                            int speedCode = Integer.parseInt(speedDigit, 16);
                            // setProgress does not call onStopTrackingTouch, so these
                            // device-driven updates open no confirmation dialog.
                            seekBar_power.setProgress(force);
                            // The bar goes to the position that sends this speed code. In MPH the
                            // positions send 6, 8, 10, 12, 13, 14 and 15: code 10 gives 2, 13 gives 4.
                            if (mUnit.equals("MPH")) {
                                seekBar_max.setProgress(speedCode <= 12 ? (speedCode - 6) / 2 : speedCode - 9);
                            } else {
                                // In KPH position p sends code p + 6, so code 10 gives progress 4.
                                seekBar_max.setProgress(speedCode - 6);
                            }
                            // Gear position is the speed code minus one, e.g. code 2 gives
                            // position 1, which showDialog displays as gear 2.
                            seekBar_gear.setProgress(speedCode - 1);
                            seekBar_sensitivity.setProgress(sensitivity);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Asks for a new Bluetooth name and sends it as a text command; the title names a model chosen
     * from carStyle.
     */
    private void showReName(){
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(typeFace);
        // The model name depends only on carStyle: "01" and "02" each have their own name, and
        // every other style gets a third.
        String carName="";
        if(carStyle.equals("01")){
            carName = "IO HAWK Q2";
        }else if(carStyle.equals("02")){
            carName = "IO HAWK CROSS MINI";
        }else {
            carName = "IO HAWK Trax";
        }
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getText(R.string.setting_new_name) + " "+carName+" " + getText(R.string.setting_new_name01));
        ((TextView) dialog.findViewById(R.id.change_name_ok)).setTypeface(typeFace);
        ((TextView) dialog.findViewById(R.id.change_name_cancel)).setTypeface(typeFace);
        ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).setTypeface(typeFace);

        dialog.findViewById(R.id.change_name_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input of only spaces counts as empty.
                String inputValue = ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).getText().toString().trim();
                if (inputValue.isEmpty())
                    DensityUtil.showToast(SettingActivity.this, getText(R.string.empty_name).toString());
                else {
                    if(isConnect){
                        // Sent as "SN+" followed by the name; the success toast appears right
                        // after sending, not when the device answers.
                        LFBluetootService.getInstent().sendString("SN+" + inputValue);
                        DensityUtil.showToast(SettingActivity.this, getText(R.string.change_name_succeed).toString());
                    }else {
                        DensityUtil.showToast(SettingActivity.this, getText(R.string.disconnected).toString());
                    }
                }
                // Dismissed in every branch, including empty input, so a rejected name must be
                // typed again in a new dialog.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.change_name_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Applies text replies for startup and walk modes to the buttons and persists them, so
     * onResume restores the same state later.
     */
    private void checkCarStyle(String reply){
        if(reply.contains("+UNIT=")){
        }
        if(reply.contains("+ZSST=")){
            // Only the exact reply "+ZSST=1" selects mode 1; any other reply containing "+ZSST=",
            // including one with extra trailing characters, is stored as 0.
            if (reply.equals("+ZSST=1")) {
                startupMode = "1";
                startupZeroIb.setSelected(false);
                startupNonIb.setSelected(true);
            } else {
                startupMode = "0";
                startupZeroIb.setSelected(true);
                startupNonIb.setSelected(false);
            }
            mEditor.putString(Constants.PREFERENCES_STARTUP_MODE,startupMode).commit();
        }
        if(reply.contains("+CRZE=")){
            // Same rule: only the exact "+CRZE=1" turns walk mode on, and anything else with the
            // tag turns it off.
            if (reply.equals("+CRZE=1")) {
                walkMode = "1";
                walkModeBtn.setSelected(true);
            } else {
                walkMode = "0";
                walkModeBtn.setSelected(false);
            }
            mEditor.putString(Constants.PREFERENCES_WALK_MODE,walkMode).commit();
        }
    }
    /**
     * Starts the automatic slideshow on a single background thread.
     */
    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First step after 1 second, then one every 4 seconds.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * Each run advances the page index and hands the pager update to the main thread through
     * mHandler.
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (mviewPager) {
                // Wraps modulo the page count: with four pages, index 3 becomes 0.
                currentItem = (currentItem + 1) % list.size();
                mHandler.sendEmptyMessage(100);
            }

        }

    }

    /**
     * Keeps the dots and currentItem in step with the pager and wraps around when a drag at either
     * end does not move the page.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Tracks whether the last scroll was settling (true) or a bare drag (false); starts false.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    isAutoPlay = true;
                    break;
                // At idle after a drag that never settled, the last page jumps to page 0 and the
                // first jumps to the last; with four pages, idle at 3 goes to 0.
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (mviewPager.getCurrentItem() == mviewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        mviewPager.setCurrentItem(0);
                    } else if (mviewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        // 当前为第一张，此时从左向右滑，则切换到最后一张
                        mviewPager.setCurrentItem(mviewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeping currentItem in step lets the slideshow continue from the page the user
            // chose.
            currentItem = pos;
            // The selected page's dot gets dots_normal and every other dot dots_light, matching
            // the starting look set in initEvent.
            for (int i = 0; i < dotViewList.size(); i++) {
                if (i == pos) {
                    (dotViewList.get(pos)).setBackgroundResource(R.mipmap.dots_normal);
                } else {
                    (dotViewList.get(i)).setBackgroundResource(R.mipmap.dots_light);
                }
            }
        }
    }
}

/*
 * Runs a timed self-check and shows pass/fail icons from a Bluetooth board's status replies.
 * Tapping start sends a frame through LFBluetootService and starts a Timer that posts a tick every
 * 50 ms to mHandler. The handler advances a 0–100 percent counter on the UI thread; at 100 it
 * sends another frame, stops the timer and allows a new start. The click handler, tick handler and
 * broadcast receiver share the flags isChecking and goChecking: one blocks a second start, the
 * other chooses between real status bits and the fixed "22222" digits for the icons. The receiver
 * also stores connection state in shared preferences.
 */
package com.normelor.android.iohawk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.YiHuoUtil;
import com.normelor.android.iohawk.view.SelfCheckCircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckInfoLiangLunActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CheckInfoLiangLunActivity.class.getSimpleName();
    private static final boolean D = false;
    /**
     * Shows the tick counter as "N%" text.
     */
    private TextView progressRate;
    private SelfCheckCircleView selfCheckCircleView;
    private ImageView mItem1;
    private ImageView mItem2;
    private ImageView mItem3;
    private ImageView mItem4;
    private ImageView mItem5;
    private ImageView mItem6;
    private String tempText = "";
    /**
     * Comma-joined digits built for each status frame and split back into per-icon values; it is
     * cleared after each frame, so digits never carry over to the next one.
     */
    private String resultText = "";

    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    /**
     * The five digits that decide the icons, taken either from the status byte or from the fixed
     * "22222".
     */
    private String checkValue;
    /**
     * Icons in bit order: index i is driven by the i-th character of checkValue. It holds five
     * views, which is why the loops below stop at 5.
     */
    private List<ImageView> resultList;

    /**
     * True when no check is running; onClick only starts the timer while this is true, and the
     * tick handler sets it back at 100.
     */
    private boolean isChecking = true;
    private int counter;
    private Timer challengeTime;
    private TimerTask challengeTimeTask;
    /**
     * False while the timer runs; during that time the receiver shows the placeholder digits
     * instead of the real status bits.
     */
    private boolean goChecking = true;
    private boolean isConnect;
    /**
     * Progress ticks since start; reset to 0 after reaching 100.
     */
    private int current_time = 0;

    /**
     * Created on the thread that builds the activity, so messages sent from the Timer thread are
     * handled there and may touch views. Message 0 is one progress tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick adds one percent, so with the 50 ms period 100 ticks take about
                    // five seconds.
                    current_time++;
                    progressRate.setText(current_time + "%");
                    selfCheckCircleView.setProgress(current_time);
                    if (current_time <= 0) {
                        findViewById(R.id.check_info_start).setSelected(false);
                        ((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
                    } else if (current_time < 100) {
                        ((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.checking));
                        findViewById(R.id.check_info_start).setSelected(true);
                    } else if (current_time == 100) {
                        // On completion the same frame as in onResume is sent again, if the
                        // service instance exists.
                        if (LFBluetootService.getInstent() != null) {
                            LFBluetootService.getInstent().sendHexString("AA8F010ABB");
                        }
                        findViewById(R.id.check_info_start).setSelected(false);
                        ((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
                        // Cancelling the timer here stops further ticks, so current_time never
                        // goes past 100. Both flags are then reset so the next tap can start a new
                        // check.
                        stopTime();
                        current_time = 0;
                        isChecking = true;
                        goChecking = true;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfcheck_lianglun);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole activity, including while it is paused.
        registerReceiver(mReceiver, filter);
        // initView must run before initEvent, because initEvent puts the item views into
        // resultList and uses progressRate.
        initView();
        setTypeFace();
        initEvent();
    }


    /**
     * 统一设置字体
     */
    private void setTypeFace() {

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.check_progress_rate)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.check_info_point)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.check_info_start)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun01_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun02_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun03_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun04_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun05_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.self_check_lianglun06_tv)).setTypeface(typeFace);


    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_info_title));

        // Uses the application-wide preferences instance; the editor is kept for the receiver's
        // connection-state writes.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        progressRate = (TextView) findViewById(R.id.check_progress_rate);
        selfCheckCircleView = (SelfCheckCircleView) findViewById(R.id.self_check_circleView);
        mItem1 = (ImageView) findViewById(R.id.self_check_lianglun01);
        mItem2 = (ImageView) findViewById(R.id.self_check_lianglun02);
        mItem3 = (ImageView) findViewById(R.id.self_check_lianglun03);
        mItem4 = (ImageView) findViewById(R.id.self_check_lianglun04);
        mItem5 = (ImageView) findViewById(R.id.self_check_lianglun05);
        mItem6 = (ImageView) findViewById(R.id.self_check_lianglun06);
    }


    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        // Only the first five item views go into the list, matching the five status bits read from
        // each frame.
        resultList = new ArrayList<>();
        resultList.add(mItem1);
        resultList.add(mItem2);
        resultList.add(mItem3);
        resultList.add(mItem4);
        resultList.add(mItem5);
        findViewById(R.id.check_info_start).setOnClickListener(this);
        progressRate.setText("0%");
        selfCheckCircleView.setProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This frame is sent on every return to the foreground, and onPause sends the other frame,
        // so the two are paired around visibility.
        if (LFBluetootService.getInstent() != null) {
            LFBluetootService.getInstent().sendHexString("AA8F010ABB");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (LFBluetootService.getInstent() != null) {
            LFBluetootService.getInstent().sendHexString("AA8F000BBB");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is also stopped so that no tick messages reach a destroyed activity.
        unregisterReceiver(mReceiver);
        stopTime();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_info_start:
                // A tap during a running check shows a toast instead of starting a second Timer.
                if (isChecking) {
                    if (LFBluetootService.getInstent() != null) {
                        LFBluetootService.getInstent().sendHexString("AA8F000BBB");
                    }
                    // Both flags go false together. Further taps then only show the toast, and
                    // status frames show placeholder digits until the tick handler resets the
                    // flags.
                    isChecking = false;
                    goChecking = false;
                    startTime();
                } else {
                    DensityUtil.showToast(this, getText(R.string.check_info_checking).toString());
                }
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }

    }

    private void startTime() {
        challengeTime = new Timer();
        challengeTimeTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message and leaves view
                // updates to mHandler.
                mHandler.sendEmptyMessage(0);
            }
        };
        // Zero delay and a 50 ms period, so the first tick fires immediately.
        challengeTime.schedule(challengeTimeTask, 0, 50);
    }

    /**
     * The null checks let this run before startTime has ever been called, as can happen from
     * onDestroy.
     */
    private void stopTime() {
        if (challengeTime != null) {
            challengeTime.cancel();
        }
        if (challengeTimeTask != null) {
            challengeTimeTask.cancel();
        }

    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //绑定蓝牙状态
                final int bond_State = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bond_State) {
                    case BluetoothDevice.BOND_NONE:
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                //连接设备后
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                //断开连接
                isConnect = false;
                // commit writes synchronously, so other screens reading PREFERENCES_ISCONNECT see
                // false at once.
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Service discovery also stores not-connected; only a data frame stores true.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                //在这里接收蓝牙板子的数据
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // A frame is accepted only if it is exactly 10 bytes, starts with 0xaa, ends with
                // 0xbb, and has byte 8 equal to the low 8 bits of YiHuoUtil.getXor over the frame.
                // Any other frame is ignored.
                if (rawValue.length == 10) {
                    if ((rawValue[0] & 0xff) == 0xaa
                            && (rawValue[9] & 0xff) == 0xbb
                            && (YiHuoUtil.getXor(rawValue) & 0xff) == (rawValue[8] & 0xff)) {
                        //判断命令类型
                        int command = rawValue[1] & 0xff;
                        // The status byte at index 3 is formatted as two hex digits, so 0x05
                        // becomes "05" rather than "5".
                        int statusByte = rawValue[3] & 0xff;
                        String statusHex = Integer.toHexString(statusByte);
                        if (statusHex.length() < 2) {
                            statusHex = "0" + statusHex;
                        }
                        switch (command) {
                            case 0xa3:
                                // The hex text is parsed back to the same int. Its binary digits
                                // are then read as a decimal number and zero-padded to eight
                                // places. Example: 0x05 gives "101", then 101, then "00000101",
                                // whose first five characters "00000" become checkValue.
                                int value = Integer.parseInt(statusHex, 16);
                                String result = Integer.toBinaryString(value);
                                //补齐为8位二进制字符串
                                String format = String.format("%08d", Integer.parseInt(result));
                                // While the timer runs, the placeholder "22222" is used. The digit
                                // 2 matches neither 0 nor 1, so all five icons are set
                                // transparent.
                                if (!goChecking) {
                                    //模拟展示数据
                                    for (int i = 0; i < 5; i++) {
                                        checkValue = "22222";
                                        char c = checkValue.charAt(i);
                                        resultText = resultText + c + ",";
                                    }
                                } else {
                                    resultText = "";
                                    //取返回结果前5位的数据
                                    checkValue = format.substring(0, 5);
                                    // The five high-order bits, most significant first, map to
                                    // icons 1 to 5.
                                    for (int i = 0; i < 5; i++) {
                                        char c = checkValue.charAt(i);
                                        resultText = resultText + c + ",";
                                    }

                                }
                                //并且循环遍历
                                for (int i = 0; i < checkValue.length(); i++) {
                                    // The digits are appended again after the first five. Only
                                    // split entries 0 to 4 are read below, so these extra entries
                                    // do not change any icon.
                                    char c = checkValue.charAt(i);
                                    resultText = resultText + c + ",";
                                }

                                //分割字符
                                String[] split = resultText.split(",");
                                //循环遍历更换图标
                                for (int i = 0; i < 5; i++) {
                                    // A 0 shows check_ok, a 1 shows check_no, and anything else
                                    // shows a transparent color. Example: with checkValue "01000",
                                    // icon 2 shows check_no and the other four show check_ok.
                                    if(split[i].endsWith("0")){
                                        resultList.get(i).setImageResource(R.mipmap.check_ok);
                                    }else if(split[i].endsWith("1")){
                                        resultList.get(i).setImageResource(R.mipmap.check_no);
                                    }
                                    else {
                                        resultList.get(i).setImageResource(R.color.transparent);
                                    }
                                }


                                // Cleared so the next frame starts from an empty string.
                                resultText = "";
                                break;
                        }
                    }
                }
            }
        }
    };
}

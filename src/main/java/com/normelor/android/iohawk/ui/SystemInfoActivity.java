/*
 * Shows a device's firmware and software versions by parsing the data frames that
 * LFBluetootService broadcasts. onCreate registers mReceiver for bond-state, GATT connect,
 * disconnect, service-discovery and data broadcasts, and onDestroy unregisters it, so the receiver
 * lives exactly as long as the activity. The receiver depends on fields that initView fills in:
 * the preferences editor, the two version text views and the stored car style that picks the frame
 * layout. Each disconnect, discovery or data broadcast also writes a connection flag to the shared
 * preferences.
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
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.utils.YiHuoUtil;

public class SystemInfoActivity extends Activity implements OnClickListener {

    // Debugging
    private static final String TAG = "SystemInfoActivity";
    private static final boolean D = false;

    private TextView mFirmwareTv;
    private TextView mSoftwareTv;

    private SharedPreferences preferences;
    private Editor mEditor;
    /**
     * Holds the last connection state written to PREFERENCES_ISCONNECT; the receiver sets it and
     * the preferences are the copy other screens can read.
     */
    private boolean isConnect;
    /**
     * Selects the frame layout parsed in onReceive: "05" or "L1 New" means 10-byte frames,
     * anything else means 6-byte frames.
     */
    private String carStyle;
    private String detaiFirmware, detaiSoftware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        // 注册蓝牙状态监听Activity
        IntentFilter intentFilter = new IntentFilter();
        // 如果BluetoothDevice.ACTION_BOND_STATE_CHANGED 这个广播，
        // 则代表与服务器的绑定状态改变，也就是配对状态的改变。
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered before initView runs, but broadcasts reach onReceive on the main thread only
        // after onCreate returns, so the fields it uses are set by then.
        this.registerReceiver(mReceiver, intentFilter);

        initView();
        initEvent();
    }

    private void initView() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.text_title))
                .setText(R.string.system_info_title);

        // The editor is kept in a field so each broadcast can write the connection flag without
        // calling edit() again.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();

        ((TextView) findViewById(R.id.system_info_firmware_tv))
                .setTypeface(typeFace);
        mFirmwareTv = (TextView) findViewById(R.id.system_info_firmware);
        mFirmwareTv.setTypeface(typeFace);

        ((TextView) findViewById(R.id.system_info_software_tv))
                .setTypeface(typeFace);
        mSoftwareTv = (TextView) findViewById(R.id.system_info_software);
        mSoftwareTv.setTypeface(typeFace);

        // With no stored style the default "01" applies, which selects the 6-byte frame branch.
        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the activity would leak its
        // receiver once destroyed.
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view wired to this listener, so any click closes the screen.
        finish();
    }

    /**
     * Tracks the GATT connection state and shows the firmware and software
     * versions reported by the device.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        -1);
                switch (state) {
                default:
                    break;
                }
            }
            // 当获取到连接GATT服务器的广播时
            else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
            }
            // 当从GATT服务器端失去连接时
            else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Disconnect and service discovery both store false, and only a data broadcast
                // stores true.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                // commit() writes synchronously, so the flag is on disk before the next broadcast
                // is handled.
                mEditor.commit();
            }
            // 当从GATT服务器获取到服务列表时
            else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            }
            // 当获取到GATT服务器发来的数据时
            else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {

                // Any data broadcast counts as connected, and the flag is written before the frame
                // is checked, so a rejected frame still marks the device as connected.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();

                byte rawValue[] = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                if (carStyle.equals("05") || carStyle.equals("L1 New")) {
                    // Accepts only a 10-byte frame whose first byte is 0xaa and last byte is 0xbb;
                    // the & 0xff turns the signed Java byte into 0 to 255 before comparing.
                    if (rawValue.length == 10 && (rawValue[0] & 0xff) == 0xaa
                            && (rawValue[9] & 0xff) == 0xbb) {
                        byte xorValue = YiHuoUtil.getXor(rawValue);
                        // The value YiHuoUtil.getXor computes for the frame must equal byte 8,
                        // otherwise the frame is ignored and the text views keep their old values.
                        if ((xorValue & 0xff) == (rawValue[8] & 0xff)) {
                            int flag = rawValue[1] & 0xff;
                            int byte04 = rawValue[4] & 0xff;
                            int byte05 = rawValue[5] & 0xff;
                            switch (flag) {
                            case 0xa3:
                                // In this layout the software version comes from byte 4 and the
                                // firmware version from byte 5, each divided by ten and shown with
                                // one decimal, e.g. byte 4 = 0x0C (12) shows "1.2".
                                mSoftwareTv.setText(String.format("%.1f",
                                        byte04 / 10.0));
                                mFirmwareTv.setText(String.format("%.1f",
                                        byte05 / 10.0));
                                break;

                            default:
                                break;
                            }
                        }
                    }
                } else {
                    // The 6-byte layout needs byte 0 to be 0xaa and byte 5 to be 0xbb and has no
                    // checksum; only flag 0xf9 updates the screen.
                    if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xaa
                            && (rawValue[5] & 0xff) == 0xbb) {
                        isConnect = true;
                        int flag = rawValue[1] & 0xff;
                        int firmwarebyte1 = rawValue[2] & 0xff;
                        int sofewarebyte2 = rawValue[3] & 0xff;
                        byte valueBytes[] = new byte[2];
                        valueBytes[0] = rawValue[2];
                        valueBytes[1] = rawValue[3];
                        int result = (valueBytes[0] & 0xff) << 8;
                        result += (valueBytes[1] & 0xff);
                        switch (flag) {
                        case 0xf9:
                            String firmware1 = Integer
                                    .toHexString(firmwarebyte1);
                            if (firmware1.length() < 2) {
                                firmware1 = "0" + firmware1;
                            }
                            String software2 = Integer
                                    .toHexString(sofewarebyte2);
                            if (software2.length() < 2) {
                                software2 = "0" + software2;
                            }
                            int f1 = Integer.parseInt(
                                    firmware1.substring(0, 1), 16);
                            int f2 = Integer.parseInt(
                                    firmware1.substring(1, 2), 16);
                            int s1 = Integer.parseInt(
                                    software2.substring(0, 1), 16);
                            int s2 = Integer.parseInt(
                                    software2.substring(1, 2), 16);

                            // Here firmware is byte 2 and software byte 3, each divided by ten and
                            // printed with String.valueOf, e.g. byte 2 = 25 shows "2.5" and byte 3
                            // = 30 shows "3.0".
                            mFirmwareTv.setText(String
                                    .valueOf(firmwarebyte1 / 10.0));
                            mSoftwareTv.setText(String
                                    .valueOf(sofewarebyte2 / 10.0));
                            break;
                        default:
                            break;
                        }
                    }
                }

            }
        }
    };

}

/*
 * A fragment with one button that turns a floodlight on or off over Bluetooth and keeps its two
 * images in step with the board. A tap flips isFloodlightOn, swaps both images and sends one of
 * two fixed frames through LFBluetootService. A broadcast receiver, registered in onViewCreated
 * and removed in onDestroy, reads 6-byte status frames with command 0xf7 and sets the same flag
 * and images from the data byte. The receiver also stores connection state in shared preferences
 * under the same key the self-check screen uses.
 */
package com.normelor.android.iohawk.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

/**
 * 管灯页面
 */
public class FloodlightFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FloodlightFragment";
    /**
     * D is true, so the debug log lines in the receiver are written.
     */
    private static final boolean D = true;
    private ImageView floodLightIv;
    private ImageView floodLightDo;
    private View rootView;
    /**
     * Local copy of the light state. Taps flip it and each 0xf7 status frame overwrites it, so it
     * follows the board after the board's next report.
     */
    private boolean isFloodlightOn = false;
    private boolean isConnect;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView because initView and setTypeface look up child views through it after
        // onViewCreated.
        rootView = inflater.inflate(R.layout.activity_flood_lights, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered on the host context; onDestroy unregisters it from the same context.
        getContext().registerReceiver(mReceiver, filter);
        // initView must run before initEvent, which attaches the listener to floodLightDo.
        initView();
        setTypeface();
        initEvent();
    }

    /**
     * 初始化view
     */
    private void initView() {
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        floodLightIv = (ImageView) rootView.findViewById(R.id.flood_light_iv);
        floodLightDo = (ImageView) rootView.findViewById(R.id.flood_light_do);
    }

    /**
     * 设置字体
     */
    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView)rootView.findViewById(R.id.lights_on_tv)).setTypeface(typeFace);
        ((TextView)rootView.findViewById(R.id.lights_off_tv)).setTypeface(typeFace);

    }

    private void initEvent() {
        floodLightDo.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flood_light_do:
                // "AA3F000ABB" is sent when turning off and "AA3F0409BB" when turning on. The
                // images change at once, before any reply from the board.
                if (isFloodlightOn) {
                    isFloodlightOn = false;
                    floodLightIv.setImageResource(R.mipmap.floodlight_off);
                    floodLightDo.setImageResource(R.mipmap.flood_light_off);
                    LFBluetootService.getInstent().sendHexString("AA3F000ABB");
                } else {
                    isFloodlightOn = true;
                    floodLightIv.setImageResource(R.mipmap.floodlight_on);
                    floodLightDo.setImageResource(R.mipmap.flood_light_on);
                    LFBluetootService.getInstent().sendHexString("AA3F0409BB");
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // Bond-state changes are only logged.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                //绑定蓝牙状态
                final int bond_State = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bond_State) {
                    case BluetoothDevice.BOND_NONE:
                        if (D)
                            Log.e(TAG, "BluetoothDevice not bonded");

                        break;
                    case BluetoothDevice.BOND_BONDING:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonding");

                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonded");

                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // Disconnect and service discovery both store false; only a data frame stores
                // true.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {

                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                //在这里接收蓝牙板子的数据
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // A frame is accepted only if it is exactly 6 bytes, starts with 0xaa and ends
                // with 0xbb. No checksum byte is compared here.
                if (rawValue.length == 6) {
                    if ((rawValue[0] & 0xff) == 0xaa
                            && (rawValue[5] & 0xff) == 0xbb) {
                        isConnect = true;
                        //判断命令类型
                        int command = rawValue[1] & 0xff;
                        // Byte 2 carries the light state in its high hex digit.
                        int data = rawValue[2] & 0xff;
                        switch (command) {
                            case 0xf7:

                                String dataHex = Integer.toHexString(data);
                                // Padding to two digits makes substring(0, 1) the high nibble. For
                                // example, 0x05 becomes "05" and reads "0" (off), while 0x12 reads
                                // "1" (on).
                                if (dataHex.length() < 2) {
                                    dataHex = "0" + dataHex;
                                }
                                String lightState = dataHex.substring(0, 1);
                                Log.i("lightStyle==", lightState);
                                // A high digit other than 0 or 1 leaves the flag and the images
                                // unchanged.
                                if (lightState.equals("0")) {
                                    isFloodlightOn = false;
                                    floodLightIv.setImageResource(R.mipmap.floodlight_off);
                                    floodLightDo.setImageResource(R.mipmap.flood_light_off);
                                } else if (lightState.equals("1")) {
                                    isFloodlightOn = true;
                                    floodLightIv.setImageResource(R.mipmap.floodlight_on);
                                    floodLightDo.setImageResource(R.mipmap.flood_light_on);
                                }
                                break;

                        }
                    }
                }
            }
        }
    };

}

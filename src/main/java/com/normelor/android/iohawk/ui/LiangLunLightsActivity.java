/*
 * Controls two lamps through text commands sent over a Bluetooth service. The head light is only
 * switched on or off. For the beam lamp, the user also sets colour and brightness. Beam colour
 * comes from preset buttons or a hue slider, is scaled by the stored brightness in getColorValue,
 * and is sent as an "LGHT+FF05" command. Colour, slider position, brightness and both on/off flags
 * persist in shared preferences so that onResume can restore the controls. Head-light state is
 * never flipped on tap; it follows the device's "HLGT" replies, which arrive through the receiver
 * registered in onCreate and unregistered in onDestroy.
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
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.MyApplication;

import java.io.UnsupportedEncodingException;

/**
 * 灯光控制页面
 */
public class LiangLunLightsActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final boolean D = true;
    private static String TAG = LiangLunLightsActivity.class.getSimpleName();

    /**
     * Set by the receiver: true on a connect event or any incoming data, false on a disconnect
     * event.
     */
    private boolean isConnect;
    /**
     * Created in initEvent on the UI thread; it delays the head-light status query after a switch
     * command.
     */
    private Handler mTimerHandler;
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    private ImageView headLightBtn, beamLightBtn;
    private boolean headLightOn, beamLightOn;
    /**
     * Six-hex-digit RGB strings read back from preferences just before a beam command is built.
     */
    private String color_rgb, color_rgb_beam;
    private SeekBar mSeekBar_beam, mSeekBar_beam_bright;
    private Typeface typeFace;
    /**
     * Channel values produced from the hue slider; each is 0 to 255 for slider progress between 0
     * and 765.
     */
    private int beamRed, beamGreen, beamBlue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lianglun_lights);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered in onCreate rather than onResume, so device replies still update state while
        // the screen is paused, until onDestroy unregisters it.
        registerReceiver(mReceiver, filter);
        initView();
        initEvent();
    }

    private void initView() {
        preference = MyApplication.preferences;
        mEditor = preference.edit();

        //字体
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);//LIGHTS
        ((TextView) findViewById(R.id.text_title)).setText("Lights");
        ((TextView) findViewById(R.id.lianglun_light_head_tv)).setTypeface(typeFace);//设置双拼灯颜色
        ((TextView) findViewById(R.id.lianglun_light_beam_tv)).setTypeface(typeFace);//设置前大灯颜色
        ((TextView) findViewById(R.id.lianglun_light_bright_tv)).setTypeface(typeFace);//亮度
        ((TextView) findViewById(R.id.lianglun_h_green)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.lianglun_h_blue)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.lianglun_h_red)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.lianglun_h_yellow)).setTypeface(typeFace);

        headLightBtn = (ImageView) findViewById(R.id.lianglun_head_lights_btn);//双拼灯按钮
        beamLightBtn = (ImageView) findViewById(R.id.lianglun_beam_lights_btn);//前大灯按钮

        //前大灯
        mSeekBar_beam = (SeekBar) findViewById(R.id.light_beam_seekBar);//前大灯颜色
        mSeekBar_beam_bright = (SeekBar) findViewById(R.id.light_beam_seekBar_bright);//前大灯亮度
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        headLightBtn.setOnClickListener(this);//双拼灯按钮
        beamLightBtn.setOnClickListener(this);//前大灯灯按钮
        findViewById(R.id.lianglun_h_green).setOnClickListener(this);//绿色前大灯颜色设置
        findViewById(R.id.lianglun_h_blue).setOnClickListener(this);//蓝色前大灯颜色设置
        findViewById(R.id.lianglun_h_red).setOnClickListener(this);//红色前大灯颜色设置
        findViewById(R.id.lianglun_h_yellow).setOnClickListener(this);//黄色前大灯颜色设置

        mSeekBar_beam.setOnSeekBarChangeListener(this);//前大灯颜色seekbar
        mSeekBar_beam_bright.setOnSeekBarChangeListener(this);//前大灯颜色亮度seekbar

        mTimerHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新双拼灯、前大灯状态
        headLightOn = preference.getBoolean("headLightOn", false);//双拼灯开关
        // When nothing has been saved, the head light starts off and the beam starts on.
        beamLightOn = preference.getBoolean("beamLightOn", true);//前大灯开关
        headLightBtn.setSelected(headLightOn);
        beamLightBtn.setSelected(beamLightOn);
        // Setting progress in code does not call onStopTrackingTouch, so restoring the sliders
        // sends nothing to the device.
        mSeekBar_beam.setProgress(preference.getInt("mSeekBar_beam", 383));//前大灯颜色默认值
        mSeekBar_beam_bright.setProgress(preference.getInt("liangdu_beam", 128));//亮度设置中间值128

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.lianglun_head_lights_btn://双拼灯
                // The flag is not flipped here. The opposite command is sent, and after 200 ms
                // "HLGT=?" asks for the actual state. headLightOn and the button change only when
                // mReceiver gets an "HLGT=0" or "HLGT=1" reply.
                if (headLightOn) {
                    LFBluetootService.getInstent().sendString("HLGT=0");
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");//读取灯光状态
                        }
                    }, 200);
                } else {
                    LFBluetootService.getInstent().sendString("HLGT=1");
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");//读取灯光状态
                        }
                    }, 200);
                }
                break;
            case R.id.lianglun_beam_lights_btn://前大灯
                if (beamLightOn) {//前大灯开启时
                    beamLightOn = false;
                    // Switching the beam off uses a fixed command that does not depend on the
                    // stored colour or brightness.
                    LFBluetootService.getInstent().sendString("LGHT+FF00000000");//前大灯关
                    findViewById(R.id.lianglun_beam_lights_btn).setSelected(false);
                } else {
                    // Switching it on rebuilds the command from the saved unscaled colour and
                    // brightness, which default to "008080" and 128 if never saved.
                    color_rgb = preference.getString("color_rgb_beam", "008080");//前大灯颜色
                    int liangdu = preference.getInt("liangdu_beam", 128);//亮度
                    String result = getColorValue(color_rgb, liangdu);
                    LFBluetootService.getInstent().sendString(result);//前大灯开
                    beamLightOn = true;
                    findViewById(R.id.lianglun_beam_lights_btn).setSelected(true);
                }
                // Persisted so that onResume and the colour controls see the same on/off state.
                mEditor.putBoolean("beamLightOn", beamLightOn).commit();

                break;
            case R.id.lianglun_h_green://绿色前大灯颜色设置
                // While the beam is off, the colour buttons do nothing: neither the slider nor the
                // saved colour changes.
                if (beamLightOn) {
                        // The programmatic setProgress does not trigger onStopTrackingTouch, so
                        // the colour is stored and sent only through sendColorBeamStyle.
                        mSeekBar_beam.setProgress(510);//绿色中间值
                        sendColorBeamStyle("green", "00FF00",510);
                }
                break;
            case R.id.lianglun_h_blue://蓝色前大灯颜色设置
                if (beamLightOn) {
                        mSeekBar_beam.setProgress(255);//蓝色中间值
                        sendColorBeamStyle("blue", "0000FF",255);
                }
                break;
            case R.id.lianglun_h_red://红色前大灯颜色设置
                if (beamLightOn) {
                        mSeekBar_beam.setProgress(0);//红色位置
                        sendColorBeamStyle("red", "FF0000",0);
                }
                break;
            case R.id.lianglun_h_yellow://黄色前大灯颜色设置
                if (beamLightOn) {
                        // The button sends pure "FFFF00". Position 637 on the hue slider would
                        // give "7f8000", so the slider only marks a nearby spot.
                        mSeekBar_beam.setProgress(637);//黄色位置
                        sendColorBeamStyle("yellow", "FFFF00",637);
                }
                break;
        }
    }

    /**
     * 保存前大灯颜色并发送灯光字符串
     */
    private void sendColorBeamStyle(String colorStyle,String colorValue,int seekLen) {
        // The current saved brightness is reused, so choosing a preset colour keeps the brightness
        // the user set.
        int beamBright = preference.getInt("liangdu_beam", 128);//亮度
        String colorRgb = getColorValue(colorValue, beamBright);//转为rgb
        Log.i(TAG, "seekBarLen==" + beamBright + "--colorRgb--" + colorRgb);
        // The unscaled colour is stored, so a later brightness change rescales from the full
        // colour and does not compound the earlier scaling.
        mEditor.putString("color_rgb_beam", colorValue);//前大灯颜色
        mEditor.putInt("mSeekBar_beam", seekLen);//滑块位置
        mEditor.commit();
        if (beamLightOn) {
            LFBluetootService.getInstent().sendString(colorRgb);//控制前大灯
        }

    }

    /**
     * 此方法用于将色值乘以亮度值后得到实际色值
     */
    private String getColorValue(String color_rgb_beam, int beamProgressBright) {
        // Each channel is scaled with integer division. For "00FF00" at brightness 128, green
        // becomes 255*128/255 = 128, or "80", and red and blue stay 0, giving "LGHT+FF05008000".
        // The input needs at least six hex digits; a shorter string or a non-hex digit throws.
        int colorR = Integer.parseInt(color_rgb_beam.substring(0, 2), 16) * beamProgressBright / 255;//取到前两位即颜色RGB中的Red并计算实际Red色值
        String color_r = Integer.toHexString(colorR);//转16进制
        // toHexString drops leading zeros, so 10 would become "a"; padding to "0a" keeps every
        // channel at two lowercase hex digits.
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }

        int colorG = Integer.parseInt(color_rgb_beam.substring(2, 4), 16) * beamProgressBright / 255;//取到中间两位即颜色RGB中的Green并计算实际Green色值
        String color_g = Integer.toHexString(colorG);//转16进制
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }

        int colorB = Integer.parseInt(color_rgb_beam.substring(4, 6), 16) * beamProgressBright / 255;//取到后两位即颜色RGB中的Blue并计算实际Blue色值
        String color_b = Integer.toHexString(colorB);//转16进制
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }

        // The scaled colour follows a fixed prefix; the beam-off command uses the same "LGHT+FF"
        // start.
        return "LGHT+FF05" + color_r + color_g + color_b;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.light_beam_seekBar://前大灯颜色seekbar
                int beamProgress = mSeekBar_beam.getProgress();

                // Progress walks a colour wheel: 0 is red, 255 is blue, 510 is green and 765 is
                // red again. For example, 383 falls in the second band and gives red 0, green 128
                // and blue 127, which is "00807f".
                if (beamProgress <= 255) {
                    beamRed = 255 - beamProgress;
                    beamGreen = 0;
                    beamBlue = beamProgress;
                } else if (beamProgress <= 510) {
                    beamRed = 0;
                    beamGreen = beamProgress - 255;
                    beamBlue = 510 - beamProgress;
                } else {
                    beamRed = beamProgress - 510;
                    beamGreen = 765 - beamProgress;
                    beamBlue = 0;
                }
                //转16进制
                String beamRedStr = Integer.toHexString(beamRed);
                if (beamRedStr.length() < 2) {
                    beamRedStr = "0" + beamRedStr;
                }
                String beamGreenStr = Integer.toHexString(beamGreen);
                if (beamGreenStr.length() < 2) {
                    beamGreenStr = "0" + beamGreenStr;
                }
                String beamBlueStr = Integer.toHexString(beamBlue);
                if (beamBlueStr.length() < 2) {
                    beamBlueStr = "0" + beamBlueStr;
                }
                String beamSeekRgb = beamRedStr + beamGreenStr + beamBlueStr;

                // Brightness is read from preferences, not from the brightness slider, so it is
                // the value last committed by that slider.
                int beamBright = preference.getInt("liangdu_beam", 128);//前大灯亮度
                String rgbBeamSeek = getColorValue(beamSeekRgb, beamBright);


                // The slider position and the unscaled colour are saved; only the sent command
                // carries the brightness scaling.
                mEditor.putInt("mSeekBar_beam", beamProgress);
                mEditor.putString("color_rgb_beam", beamSeekRgb);
                mEditor.commit();
                Log.i(TAG, "beamSeekRgb==--beamSeekRgb--" + beamSeekRgb + "--rgbBeamSeekSend--" + rgbBeamSeek);
                if (beamLightOn) {
                    LFBluetootService.getInstent().sendString(rgbBeamSeek);//控制前大灯
                }
                break;

            case R.id.light_beam_seekBar_bright://前大灯亮度seekbar
                int beamProgressBright = mSeekBar_beam_bright.getProgress();
                // Progress below 2 is raised to 2, so the stored and sent brightness is at least
                // 2. For "FF0000", that gives 255*2/255 = 2, or "02", for red.
                if (beamProgressBright < 2) {
                    beamProgressBright = 2;
                }
                // Starts from the saved unscaled colour, so brightness can be changed repeatedly
                // without drift.
                color_rgb_beam = preference.getString("color_rgb_beam", "008080");//前大灯颜色
                String rgbBeam = getColorValue(color_rgb_beam, beamProgressBright);
                // The clamped value is what gets stored and later reused by the colour controls
                // and the on switch.
                mEditor.putInt("liangdu_beam", beamProgressBright).commit();
                Log.i(TAG, "beam_seekBar_bright==" + beamProgressBright + "--rgbBeam--" + rgbBeam);
                if (beamLightOn) {
                    LFBluetootService.getInstent().sendString(rgbBeam);//控制前大灯亮度
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // -1 is returned when the extra is absent and falls to the default branch.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    default:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
                isConnect = true;
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                // The raw bytes of the device's reply, decoded into text below before matching.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                isConnect = true;
                String headLightStr = new String(rawValue);
                try {
                    //转码
                    headLightStr = new String(headLightStr.getBytes("gbk"), "utf-8");
                    headLightStr = new String(headLightStr.getBytes("utf-8"), "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //更新双拼灯状态
                if (headLightStr.contains("HLGT")) {
                    if (headLightStr.equals("HLGT=0")) {
                        headLightOn = false;
                        headLightBtn.setSelected(false);
                    } else if (headLightStr.equals("HLGT=1")) {
                        headLightOn = true;
                        headLightBtn.setSelected(true);
                    }
                    mEditor.putBoolean("headLightOn", headLightOn).commit();
                }

            }
        }
    };
}

/*
 * Turns touches on a light-control screen into text commands for a Bluetooth light and keeps the
 * current look in shared preferences. Mode buttons, four preset colours, a colour-wheel image and
 * a brightness bar each build a string of the form "LGHT+" plus a two-character style, a
 * two-character field and six hex colour digits, then pass it to the LFBluetootService singleton.
 * The keys color_style, color_rgb (brightness-scaled), color_rgb_base (unscaled), color_jiaodu and
 * color_liangdu are shared by every handler, so a later action builds on what earlier ones saved.
 * onResume reads them back to turn the pin, set the bar and resend the command. A broadcast
 * receiver tracks GATT events and writes a connection flag for the rest of the app.
 */
package com.normelor.android.iohawk.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

public class LightsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    // Debugging
    private static final boolean D = true;
    /**
     * Log tag used by the receiver, the measurement code and the touch handler; the D flag above
     * gates most of these debug logs.
     */
    private static String TAG = "LightFragment";
    private TextView lightSolidTv;
    private LinearLayout llSolidSelect;
    /**
     * Both are set in initEvent from the application-wide preferences, so any handler that reads
     * or writes them depends on initEvent having run first.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Bitmap bitmap;
    private ImageView lightsColorOn;
    private SeekBar mSeekBar_bright;
    private ImageView h_color;
    private ImageView h_pin;
    private View rootView;
    private Handler mTimerHandler;
    /**
     * Mirrors the selected state of the on/off image; while false, the colour handlers still turn
     * the pin but neither save nor send a colour.
     */
    private boolean isLightOn = true;
    /**
     * Written by the receiver and copied into the shared connection flag, which other screens can
     * read through MyApplication.preferences.
     */
    private boolean isConnect;
    /**
     * Holds the last command string built; each branch overwrites it just before sending, so it
     * never carries state from one action to the next.
     */
    private String result;
    private int b;
    private int r;
    private int g;
    /**
     * Scratch values for the wheel touch, refilled on every move and up event; eventX and eventY
     * stay raw so the pixel lookup can bounds-check them.
     */
    private float tangent, eventX, eventY;
    private float ex, ey, x_x, x_y;
    private float yx, yy;
    /**
     * Centre of the wheel image in its own coordinates, set by getBGXY; the angle math in onTouch
     * measures every touch against this point.
     */
    private float yuan_x;
    private float yuan_y;
    private double atan;
    /**
     * Intrinsic size of the wheel image from getBGXY, used as the bounds a touch must fall inside
     * before a pixel is read.
     */
    private int mImage_bgheight;
    private int mImage_bgwidth;
    /**
     * Base colours of the four preset buttons, each read from preferences with a pure green, blue,
     * red or yellow default.
     */
    private int rgb1, rgb2, rgb3, rgb4;
    private String colorStyle;
    private String color_rgb;
    private int pixel;
    private String color_r, color_g, color_b;
    private int liangduCount = 0;
    private String color_liangdu;
    private String zero_liangdu;
    private int zero;
    private int red;
    private int green;
    private int blue;
    /**
     * Brightness percent used by the delayed send after a seek-bar drag, kept between 1 and 100
     * before it scales any channel.
     */
    private int progress = 100;
    /**
     * Holds the most recent pin animation; each setRotationValue call replaces it with a new one.
     */
    private ValueAnimator indicatorAnimator;
    /**
     * Receives bond state and GATT broadcasts from the Bluetooth service.
     **/
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread for every action added to the filter in onViewCreated; an action
        // not matched by any branch is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bonding changes are only logged here; none of the three states alters fields or
            // preferences.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING://正在配对
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE://配对没有成功
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    default:
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // The flag is committed at once so anything reading PREFERENCES_ISCONNECT right
                // after this event sees the disconnect.
                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any data packet counts as proof of a live link, so the flag is set and saved
                // before the payload is checked.
                isConnect = true;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D) Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);

                // Payload bytes carried by the service's data broadcast.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                if (D) Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // Only a six-byte frame that starts with 0xaa and ends with 0xbb is decoded; any
                // other packet leaves nothing but the connection flag changed.
                if (rawValue.length == 6) {
                    if ((rawValue[0] & 0xff) == 0xaa && (rawValue[5] & 0xff) == 0xbb) {
                        isConnect = true;
                        // Bytes are masked with 0xff so values above 0x7f read as 128 to 255
                        // instead of negative numbers.
                        int command = rawValue[1] & 0xff;
                        int valueA = rawValue[2] & 0xff;
                        int valueB = rawValue[3] & 0xff;
                        byte[] value = {rawValue[2], rawValue[3]};
                        // Logs bytes 2 and 3 as one big-endian number, so a frame with 0x01 then
                        // 0x02 there logs 258.
                        Log.d("value=", String.valueOf(((value[0] & 0xff) << 8) + (value[1] & 0xff)));
                        String resultValueAi;
                        String resultValueBi;
                        switch (command) {
                            case 0xf9:
                                resultValueAi = Integer.toHexString(valueA);
                                if (resultValueAi.length() < 2) {
                                    resultValueAi = "0" + resultValueAi;
                                }
                                if (D) Log.d("resultValueAi==", resultValueAi);
                                resultValueBi = Integer.toHexString(valueB);
                                if (resultValueBi.length() < 2) {
                                    resultValueBi = "0" + resultValueBi;
                                }
                                if (D) Log.d("resultValueBi==", resultValueBi);
                                Integer.parseInt(resultValueAi.substring(0, 1), 16);
                                Integer.parseInt(resultValueAi.substring(1, 2), 16);
                                Integer.parseInt(resultValueBi.substring(0, 1), 16);
                                Integer.parseInt(resultValueBi.substring(1, 2), 16);
                                break;
                            default:
                                break;
                        }
                    }
                }


            }
        }
    };

    /**
     * Inflates the layout without attaching it and keeps the root, which every later findViewById
     * call searches.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_lights, container, false);
        return rootView;
    }

    /**
     * Sets up in a fixed order. The receiver is registered first, then views are looked up, fonts
     * applied and listeners attached. setTypeface needs lightSolidTv from initView, and the click
     * handlers need the preferences and editor that initEvent assigns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered on the host activity and paired with the unregister call in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);

        initView();
        setTypeface();
        initEvent();
    }

    /**
     * Loads the font from the app's assets and applies it to the labels of the brightness, mode
     * and preset controls.
     */
    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) (rootView.findViewById(R.id.lights_brightness_tv))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.lights_solid_tv))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.lights_random_tv))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.lights_stealth_tv))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.lights_brightness_tv))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.h_green))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.h_blue))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.h_red))).setTypeface(typeFace);
        ((TextView) (rootView.findViewById(R.id.h_yellow))).setTypeface(typeFace);
        // Depends on initView having already assigned lightSolidTv.
        lightSolidTv.setTypeface(typeFace);
    }

    /**
     * Caches the views the handlers use again and again; the Handler is bound to the main thread's
     * looper because it is created here.
     */
    private void initView() {
        llSolidSelect = (LinearLayout) rootView.findViewById(R.id.ll_solid_select);
        lightSolidTv = (TextView) rootView.findViewById(R.id.light_solid_select_tv);
        lightsColorOn = (ImageView) rootView.findViewById(R.id.lights_color_on);
        mSeekBar_bright = (SeekBar) rootView.findViewById(R.id.light_seekBar_bright);
        h_color = (ImageView) rootView.findViewById(R.id.light_color);
        h_pin = (ImageView) rootView.findViewById(R.id.light_pin);

        mTimerHandler = new Handler();
    }

    /**
     * Routes clicks from the screen, the mode dropdown, the on/off image and the four presets to
     * onClick, bar releases to onStopTrackingTouch and wheel touches to onTouch.
     */
    private void initEvent() {

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        rootView.findViewById(R.id.light_main).setOnClickListener(this);
        rootView.findViewById(R.id.light_solid_select).setOnClickListener(this);
        rootView.findViewById(R.id.lights_solid).setOnClickListener(this);
        rootView.findViewById(R.id.lights_random).setOnClickListener(this);
        rootView.findViewById(R.id.lights_stealth).setOnClickListener(this);
        rootView.findViewById(R.id.lights_color_on).setOnClickListener(this);
        rootView.findViewById(R.id.h_green).setOnClickListener(this);
        rootView.findViewById(R.id.h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.h_red).setOnClickListener(this);
        rootView.findViewById(R.id.h_yellow).setOnClickListener(this);
        mSeekBar_bright.setOnSeekBarChangeListener(this);
        h_color.setOnTouchListener(this);
    }

    /**
     * Restores the saved look each time the fragment returns. The light is treated as on, the
     * wheel centre is measured, the pin is turned to the saved angle and the bar is set to the
     * saved brightness. Then the saved command is sent again.
     */
    @Override
    public void onResume() {
        super.onResume();
        lightsColorOn.setSelected(true);
        isLightOn = true;
        getBGXY();
        float jiaodu;
        // With no saved angle the pin is turned to 0 degrees.
        jiaodu = preferences.getFloat("color_jiaodu", 0);
        setRotationValue(jiaodu);
        int liangdu;
        // A missing brightness starts the bar at 100.
        liangdu = preferences.getInt("color_liangdu", 100);
        mSeekBar_bright.setProgress(liangdu);

        colorStyle = preferences.getString("color_style", "FF");
        color_rgb = preferences.getString("color_rgb", "FF0000");
        // With nothing saved this builds "LGHT+FF00FF0000". The field is always "00" here, even
        // when the saved style is A2 or A3.
        result = "LGHT+" + colorStyle + "00" + color_rgb;
        LFBluetootService.getInstent().sendString(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onViewCreated registered on the same activity.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Measures the wheel image with UNSPECIFIED specs, which asks for its natural size rather than
     * its laid-out size, and stores half of each side as the centre. The halves come from integer
     * division, so a width of 301 gives a centre x of 150.0.
     */
    public void getBGXY() {
        int view_width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int view_height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG, "view_width=" + view_width + "view_height=" + view_height);
        h_color.measure(view_width, view_height);
        mImage_bgheight = h_color.getMeasuredHeight();
        mImage_bgwidth = h_color.getMeasuredWidth();
        yuan_x = mImage_bgwidth / 2;
        yuan_y = mImage_bgheight / 2;
        Log.d(TAG, "yuan_x=" + yuan_x + "yuan_y=" + yuan_y);
    }

    /**
     * Each mode choice sets the label, hides the dropdown, saves the style and sends the saved
     * colour with that style. Each preset saves style FF and hands off to its own colour method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_main:
                llSolidSelect.setVisibility(View.GONE);
                break;
            case R.id.light_solid_select:
                llSolidSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.lights_solid:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                // Reuses the already brightness-scaled colour, so a mode change keeps the current
                // colour and brightness.
                color_rgb = preferences.getString("color_rgb", "FF0000");
                editor.putString("color_style", "FF");
                editor.commit();
                // A colour of 7f0000 gives "LGHT+FF007f0000".
                result = "LGHT+FF00" + color_rgb;
                LFBluetootService.getInstent().sendString(result);
                break;
            case R.id.lights_random:
                lightSolidTv.setText(getText(R.string.lights_random));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", "FF0000");
                editor.putString("color_style", "A2");
                editor.commit();
                // Random mode uses style A2 with field 05. The seek-bar code also sends field 05
                // for every style other than FF.
                result = "LGHT+A205" + color_rgb;
                LFBluetootService.getInstent().sendString(result);
                break;
            case R.id.lights_stealth:
                lightSolidTv.setText(getText(R.string.lights_stealth));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", "FF0000");
                editor.putString("color_style", "A3");
                editor.commit();
                // Stealth mode uses style A3 with field 01.
                result = "LGHT+A301" + color_rgb;
                LFBluetootService.getInstent().sendString(result);
                break;
            case R.id.lights_color_on:
                // Read before the branch so the turn-on command below carries the saved colour.
                color_rgb = preferences.getString("color_rgb", "FF0000");
                if (isLightOn) {
                    // Turning off sends colour 000000 with style FF; the saved colour and style
                    // are left as they are, so turning on again restores them.
                    result = "LGHT+FF00000000";
                    LFBluetootService.getInstent().sendString(result);
                    if (D) Log.i("isLightOn==", result);
                    isLightOn = false;
                    lightsColorOn.setSelected(false);
                } else {
                    isLightOn = true;
                    lightsColorOn.setSelected(true);
                    // Turning on uses the saved style with field "01".
                    colorStyle = preferences.getString("color_style", "FF");
                    result = "LGHT+" + colorStyle + "01" + color_rgb;
                    LFBluetootService.getInstent().sendString(result);
                }
                break;
            // Each preset forces solid style before applying its colour, so a preset tap always
            // leaves the light in FF mode.
            case R.id.h_green:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();
                setLightGreen();
                break;
            case R.id.h_blue:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();
                setLightBlue();
                break;
            case R.id.h_red:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();
                setLightRed();
                break;
            case R.id.h_yellow:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();
                setLightYellow();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the yellow preset at the current brightness. The bar value is kept between 1 and
     * 100, and each channel of the stored base is multiplied by it and divided by 100. The pin
     * turns to the preset's stored angle, and if the light is on, the scaled colour, the unscaled
     * base and the angle are saved before sending.
     */
    private void setLightYellow() {
        int progressYellow = mSeekBar_bright.getProgress();
        // Raising 0 to 1 keeps even the lowest bar setting from scaling the colour to all zeros; 1
        // percent of 255 is still 2.
        if (progressYellow <= 0) {
            progressYellow = 1;
        }
        if (progressYellow >= 100) {
            progressYellow = 100;
        }
        // Preferences can override the preset colour under light_rgb4; by default it is yellow.
        rgb4 = preferences.getInt("light_rgb4", Color.rgb(255, 255, 0));
        // Integer math truncates: at 50 percent, 255 becomes 127 and 0 stays 0.
        red = Color.red(rgb4) * progressYellow / 100;
        green = Color.green(rgb4) * progressYellow / 100;
        blue = Color.blue(rgb4) * progressYellow / 100;

        // The stored angle is used even while the light is off, so the pin moves either way.
        final float jiaodu4 = preferences.getFloat("jiaodu4", 300);
        setRotationValue(jiaodu4);
        // toHexString gives one digit for values under 16, so each channel is padded to keep the
        // colour at exactly six digits; 5 becomes "05" and 255 stays "ff".
        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        // Saving and sending are skipped as a pair, so nothing is stored as current while the
        // light is off.
        if (isLightOn) {
            editor.putString("color_rgb", color_r + color_g + color_b);
            // Stores the unscaled base as six lower-case hex digits so a later brightness drag
            // scales from the full colour; 0xffff00 gives "ffff00".
            editor.putString("color_rgb_base", String.format("%06x", rgb4 & 0xffffff));
            editor.putFloat("color_jiaodu", jiaodu4);
            editor.commit();
            result = "LGHT+FF00" + color_r + color_g + color_b;
            LFBluetootService.getInstent().sendString(result);
            if (D) Log.i("resultRgb_Yellow==", result);
        }
    }

    /**
     * Same flow as the yellow preset, using light_rgb3 with a red default and the angle stored
     * under jiaodu3.
     */
    private void setLightRed() {
        int progressRed = mSeekBar_bright.getProgress();
        if (progressRed <= 0) {
            progressRed = 1;
        }
        if (progressRed >= 100) {
            progressRed = 100;
        }
        rgb3 = preferences.getInt("light_rgb3", Color.rgb(255, 0, 0));
        red = Color.red(rgb3) * progressRed / 100;
        green = Color.green(rgb3) * progressRed / 100;
        blue = Color.blue(rgb3) * progressRed / 100;

        final float jiaodu3 = preferences.getFloat("jiaodu3", 0);
        setRotationValue(jiaodu3);
        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        if (isLightOn) {
            editor.putString("color_rgb", color_r + color_g + color_b);
            editor.putString("color_rgb_base", String.format("%06x", rgb3 & 0xffffff));
            editor.putFloat("color_jiaodu", jiaodu3);
            editor.commit();
            result = "LGHT+FF00" + color_r + color_g + color_b;
            LFBluetootService.getInstent().sendString(result);
            if (D) Log.i("resultRgb_Red==", result);
        }
    }

    /**
     * Same flow as the yellow preset, using light_rgb2 with a blue default and the angle stored
     * under jiaodu2.
     */
    private void setLightBlue() {
        int progressBlue = mSeekBar_bright.getProgress();
        if (progressBlue <= 0) {
            progressBlue = 1;
        }
        if (progressBlue >= 100) {
            progressBlue = 100;
        }
        rgb2 = preferences.getInt("light_rgb2", Color.rgb(0, 0, 255));
        red = Color.red(rgb2) * progressBlue / 100;
        green = Color.green(rgb2) * progressBlue / 100;
        blue = Color.blue(rgb2) * progressBlue / 100;

        final float jiaodu2 = preferences.getFloat("jiaodu2", 120);
        setRotationValue(jiaodu2);
        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        if (isLightOn) {
            editor.putString("color_rgb", color_r + color_g + color_b);
            editor.putString("color_rgb_base", String.format("%06x", rgb2 & 0xffffff));
            editor.putFloat("color_jiaodu", jiaodu2);
            editor.commit();
            result = "LGHT+FF00" + color_r + color_g + color_b;
            LFBluetootService.getInstent().sendString(result);
            if (D) Log.i("resultRgb_Blue==", result);
        }
    }

    /**
     * Same flow as the yellow preset, using light_rgb1 with a green default and the angle stored
     * under jiaodu1.
     */
    private void setLightGreen() {
        int progressGreen = mSeekBar_bright.getProgress();
        if (progressGreen <= 0) {
            progressGreen = 1;
        }
        if (progressGreen >= 100) {
            progressGreen = 100;
        }
        rgb1 = preferences.getInt("light_rgb1", Color.rgb(0, 255, 0));
        red = Color.red(rgb1) * progressGreen / 100;
        green = Color.green(rgb1) * progressGreen / 100;
        blue = Color.blue(rgb1) * progressGreen / 100;

        final float jiaodu1 = preferences.getFloat("jiaodu1", 235);
        setRotationValue(jiaodu1);
        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        if (isLightOn) {
            editor.putString("color_rgb", color_r + color_g + color_b);
            editor.putString("color_rgb_base", String.format("%06x", rgb1 & 0xffffff));
            editor.putFloat("color_jiaodu", jiaodu1);
            editor.commit();
            result = "LGHT+FF00" + color_r + color_g + color_b;
            LFBluetootService.getInstent().sendString(result);
            if (D) Log.i("resultRgb_Green==", result);
        }
    }

    /**
     * Brightness is acted on only when the drag ends, so intermediate positions send nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release a send is scheduled 200 ms later on the main-thread handler; the task reads the
     * bar again when it runs, so the value sent is the one at that moment.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.light_seekBar_bright:
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Prefers the unscaled base, then the scaled colour, then pure red. The
                        // value must be at least six hex characters, and parseInt accepts either
                        // case.
                        color_rgb = preferences.getString("color_rgb_base", preferences.getString("color_rgb", "FF0000"));
                        progress = mSeekBar_bright.getProgress();
                        if (progress <= 0) {
                            progress = 1;
                        }
                        if (progress >= 100) {
                            progress = 100;
                        }
                        Log.i("resultRgb_rgb==", color_rgb);
                        // Each channel is scaled from the base: base ff8000 at 40 percent gives
                        // 66, 33 and 00.
                        int colorRgb_R = Integer.parseInt(color_rgb.substring(0, 2), 16) * progress / 100;
                        int colorRgb_G = Integer.parseInt(color_rgb.substring(2, 4), 16) * progress / 100;
                        int colorRgb_B = Integer.parseInt(color_rgb.substring(4, 6), 16) * progress / 100;
                        String rgb_R = Integer.toHexString(colorRgb_R);
                        if (rgb_R.length() < 2) {
                            rgb_R = "0" + rgb_R;
                        }
                        String rgb_G = Integer.toHexString(colorRgb_G);
                        if (rgb_G.length() < 2) {
                            rgb_G = "0" + rgb_G;
                        }
                        String rgb_B = Integer.toHexString(colorRgb_B);
                        if (rgb_B.length() < 2) {
                            rgb_B = "0" + rgb_B;
                        }
                        // Used only in the log line; the saved brightness below is the clamped
                        // progress.
                        color_liangdu = String.valueOf(mSeekBar_bright.getProgress());

                        colorStyle = preferences.getString("color_style", "FF");
                        // Solid style sends field 00 and every other style sends field 05, so
                        // stealth also goes out with 05 after a brightness change.
                        if (colorStyle.equals("FF")) {
                            result = "LGHT+" + colorStyle + "00" + rgb_R + rgb_G + rgb_B;
                        } else {

                            result = "LGHT+" + colorStyle + "05" + rgb_R + rgb_G + rgb_B;
                        }

                        // The unscaled colour is read, so repeated drags scale the same stored
                        // colour instead of compounding. Brightness is saved even while the
                        // light is off; only the send waits on isLightOn.
                        editor.putInt("color_liangdu", progress);
                        editor.commit();
                        if (isLightOn) {
                            if (D) Log.i("resultRgb==", result + "  color_liangdu=" + color_liangdu);
                            LFBluetootService.getInstent().sendString(result);
                        }
                    }
                }, 200);
                break;
        }

    }

    /**
     * Turns the pin image to an absolute angle in degrees by animating its rotation property from
     * wherever it is now, using ObjectAnimator's default duration. The pin is looked up afresh on
     * every call.
     */
    public void setRotationValue(float value) {

        ImageView lightPin = (ImageView) rootView.findViewById(R.id.light_pin);

        indicatorAnimator = ObjectAnimator.ofFloat(lightPin, "rotation", value);
        indicatorAnimator.start();

    }

    /**
     * Handles the wheel image only. A press switches to solid style, a move turns the pin toward
     * the touch, and a release also samples the colour under the finger, scales it and sends it.
     * Returning true claims the gesture, so the view keeps getting move and up events after the
     * press.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.light_color:
                switch (event.getAction()) {
                    // A press only changes the mode; no colour is sent until the finger lifts.
                    case MotionEvent.ACTION_DOWN:
                        lightSolidTv.setText(getText(R.string.lights_solid));
                        llSolidSelect.setVisibility(View.GONE);
                        editor.putString("color_style", "FF").commit();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Zeroed first so that a touch matching none of the four branches turns
                        // the pin to 0.
                        atan = 0;
                        tangent = 0;
                        eventX = event.getX();
                        eventY = event.getY();
                        ey = Math.abs(eventY);
                        ex = Math.abs(eventX);
                        yx = Math.abs(yuan_x);
                        yy = Math.abs(yuan_y);
                        x_x = Math.abs(ex - yx);
                        x_y = Math.abs(ey - yy);
                        if (D) Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                        // The angle is measured clockwise from straight up, and screen y grows
                        // downward. With the centre at (150,150), a touch at (250,50) is up and to
                        // the right: 100/100 gives 45 degrees.
                        if (ey <= yy && ex >= yx) {
                            tangent = x_x / x_y;
                            atan = Math.atan(tangent) * 180 / Math.PI;
                        } else if (ey > yy && ex > yx) {
                            tangent = x_y / x_x;
                            atan = Math.atan(tangent) * 180 / Math.PI + 90;
                        } else if (ey > yy && ex < yx) {
                            tangent = x_x / x_y;
                            atan = Math.atan(tangent) * 180 / Math.PI + 180;
                        } else if (ey <= yy && ex <= yx) {
                            tangent = x_y / x_x;
                            atan = Math.atan(tangent) * 180 / Math.PI + 270;
                        }
                        if (D) Log.d(TAG, "v1==" + tangent);
                        if (D) Log.d(TAG, "ey==" + ey);
                        if (D) Log.d(TAG, "yy==" + yy);
                        if (D) Log.d(TAG, "ex==" + ex);
                        if (D) Log.d(TAG, "yx==" + yx);
                        // The pin follows the finger on every move, but no colour is saved or sent
                        // until the release.
                        setRotationValue((float) atan);
                        if (D) Log.d(TAG, "atan111==" + atan);
                        if (D) Log.d(TAG, "------------------------------------------------------------");
                        break;
                    // Repeats the angle math of the move case with the release point, then turns
                    // the pin and picks a colour.
                    case MotionEvent.ACTION_UP:
                        atan = 0;
                        tangent = 0;
                        eventX = event.getX();
                        eventY = event.getY();
                        ey = Math.abs(eventY);
                        ex = Math.abs(eventX);
                        yx = Math.abs(yuan_x);
                        yy = Math.abs(yuan_y);
                        x_x = Math.abs(ex - yx);
                        x_y = Math.abs(ey - yy);
                        if (D) Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                        if (ey <= yy && ex >= yx) {
                            tangent = x_x / x_y;
                            atan = Math.atan(tangent) * 180 / Math.PI;
                        } else if (ey > yy && ex > yx) {
                            tangent = x_y / x_x;
                            atan = Math.atan(tangent) * 180 / Math.PI + 90;
                        } else if (ey > yy && ex < yx) {
                            tangent = x_x / x_y;
                            atan = Math.atan(tangent) * 180 / Math.PI + 180;
                        } else if (ey <= yy && ex <= yx) {
                            tangent = x_y / x_x;
                            atan = Math.atan(tangent) * 180 / Math.PI + 270;
                        }
                        if (D) Log.d(TAG, "v1==" + tangent);
                        if (D) Log.d(TAG, "ey==" + ey);
                        if (D) Log.d(TAG, "yy==" + yy);
                        if (D) Log.d(TAG, "ex==" + ex);
                        if (D) Log.d(TAG, "yx==" + yx);
                        if (D) Log.d(TAG, "atan==" + atan);
                        if (D)
                            Log.d(TAG, "------------------------------------------------------------");
                        setRotationValue((float) atan);
                        // The wheel's drawable is taken as a BitmapDrawable so its pixels can be
                        // read.
                        bitmap = ((BitmapDrawable) h_color.getDrawable()).getBitmap();
                        // Only touches strictly inside the measured image size are sampled. A
                        // release outside it still turns the pin but sends and saves nothing.
                        if (eventX < mImage_bgwidth && eventX > 0
                                && eventY < mImage_bgheight && eventY > 0) {
                            // Touch coordinates are used directly as bitmap pixel coordinates.
                            pixel = bitmap.getPixel((int) eventX,
                                    (int) eventY);
                            // Clamped to 1..100 like the preset methods so the sampled colour
                            // scales the same way.
                            int progressYuan = mSeekBar_bright.getProgress();
                            if (progressYuan <= 0) {
                                progressYuan = 1;
                            }
                            if (progressYuan >= 100) {
                                progressYuan = 100;
                            }
                            // A pixel of 0x80ff40 at 50 percent gives 64, 127 and 32, sent as
                            // 407f20.
                            r = Color.red(pixel) * progressYuan / 100;
                            g = Color.green(pixel) * progressYuan / 100;
                            b = Color.blue(pixel) * progressYuan / 100;
                            if (D)
                                Log.i("resultRgb_r==", String.valueOf(Color.red(pixel)) + "  resultRgb_g==" + Color.green(pixel) +
                                        "  resultRgb_b==" + Color.blue(pixel));
                            color_r = Integer.toHexString(r);
                            if (color_r.length() < 2) {
                                color_r = "0" + color_r;
                            }
                            color_g = Integer.toHexString(g);
                            if (color_g.length() < 2) {
                                color_g = "0" + color_g;
                            }
                            color_b = Integer.toHexString(b);
                            if (color_b.length() < 2) {
                                color_b = "0" + color_b;
                            }
                            // As with the presets, while the light is off the pin still turns but
                            // the colour is neither saved nor sent.
                            if (isLightOn) {
                                result = "LGHT+FF00" + color_r + color_g + color_b;
                                editor.putString("color_rgb", color_r + color_g + color_b);
                                // The masked pixel keeps only its RGB digits, so alpha never
                                // enters the stored base that brightness drags scale.
                                editor.putString("color_rgb_base", String.format("%06x", pixel & 0xffffff));
                                editor.putFloat("color_jiaodu", (float) atan);
                                editor.commit();
                                LFBluetootService.getInstent().sendString(result);
                                if (D)
                                    Log.i("resultRgb_yuan==", result + "  color_liangdu=" + mSeekBar_bright.getProgress());
                            }
                        }
                        break;
                }
                break;
        }
        // Touches are consumed even for views not matched by the switch.
        return true;
    }

}

/*
 * Drives a light-control screen that turns touches on a colour wheel, preset colour buttons, a
 * mode menu, a brightness bar and an on/off switch into hex command strings for a Bluetooth light.
 * Most commands are built the same way: a start marker, a six-digit mode code, a six-digit RGB
 * colour, a two-digit brightness, text that DensityUtil derives from those three parts, and an end
 * marker. The last mode, colour, brightness and pointer angle live in the shared application
 * preferences, so each handler reads what the others saved and onResume can resend the whole
 * state. Each finished string is posted through a main-thread Handler to LFBluetootService after
 * 100 ms, while a broadcast receiver only records connection status in the same preferences.
 */
package com.normelor.android.iohawk.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;

/**
 * Acts as its own click, seek-bar and touch listener, so each callback checks the view id to tell
 * its sources apart.
 */
public class LightsV3Activity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener{

    private static final boolean D = false;
    private static String TAG = "LightFragment";

    private TextView lightSolidTv;
    private LinearLayout llSolidSelect;
    private SeekBar mSeekBar_bright ;//亮度调节
    private ImageView lightsColorOn;//开关

    private ImageView h_color,h_pin;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private boolean isConnect;

    /**
     * onResume resets this to true; while it is false the mode menu won't open and colour-wheel
     * releases send nothing.
     */
    private boolean isLightOn = true;
    private int liangduCount = 0;
    /**
     * Brightness last read from the seek bar, clamped before it is saved so it fits in two hex
     * digits.
     */
    private int progress = 100;
    /**
     * Default brightness when nothing has been saved; 255 becomes the two hex digits ff in a
     * frame.
     */
    private int brightNormal = 255;
    private float angleNormal = 0;

    /**
     * Start and end markers that wrap each frame built here.
     */
    private String lightTopStr = "AA";
    private String lightEndStr = "BB";
    /**
     * Six-character mode codes that open the payload; the chosen one is stored under color_style,
     * and onResume compares the stored value against these to pick the label.
     */
    private String lightSolid = "33FFFF";
    private String lightRandom = "33A205";
    private String lightStealth = "33A305";
    private String dataStr;

    /**
     * Preset colours as six hex digits in red, green, blue order, the same layout the colour wheel
     * produces.
     */
    private String colorRed = "FF0000";
    private String colorGreen = "00FF00";
    private String colorBlue = "0000FF";
    private String colorYellow = "FFFF00";
    /**
     * Working fields for the frame under construction; each handler assigns them before reading
     * them, so they carry nothing from one call to the next.
     */
    private String color_rgb;
    private String color_style;
    private String color_liangdu;
    private String result;

    /**
     * Sum of DensityUtil.getZeroOfTime over the mode, colour and brightness strings; zeroHexStr is
     * its text form, placed just before the end marker.
     */
    private int zero;
    private String zeroHexStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lights_v3);

        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);

        // initView must run first: setTypeface uses lightSolidTv and sendLightData needs the
        // Handler it creates. initEvent loads the preferences that onResume reads right after
        // onCreate.
        initView();
        setTypeface();
        initEvent();
    }

    /**
     * Applies the Orbitron asset font to the title, the mode labels, the current-mode text and the
     * four preset colour labels.
     */
    private void setTypeface() {
        Typeface typeFace =Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView)findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.lights_brightness_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.lights_solid_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.lights_random_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.lights_stealth_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.lights_brightness_tv)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.h_green)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.h_blue)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.h_red)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.h_yellow)).setTypeface(typeFace);
        lightSolidTv.setTypeface(typeFace);

    }

    /**
     * Looks up the views the other methods use.
     */
    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.lights_title));
        llSolidSelect = (LinearLayout) findViewById(R.id.ll_solid_select);
        lightSolidTv = (TextView) findViewById(R.id.light_solid_select_tv);
        lightsColorOn = (ImageView) findViewById(R.id.lights_color_on);
        mSeekBar_bright = (SeekBar) findViewById(R.id.light_seekBar_bright);
        h_color = (ImageView) findViewById(R.id.light_color);
        h_pin = (ImageView) findViewById(R.id.light_pin);
        // Created on the main thread, so delayed sends also run on the main thread.
        mTimerHandler = new Handler();
    }

    /**
     * Takes the shared preferences from MyApplication and one editor reused by every save in this
     * class.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        // Every save through this editor ends with commit, which writes synchronously, so a
        // following read sees the new value.
        editor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);

        findViewById(R.id.light_main).setOnClickListener(this);
        findViewById(R.id.light_solid_select).setOnClickListener(this);
        findViewById(R.id.lights_solid).setOnClickListener(this);
        findViewById(R.id.lights_random).setOnClickListener(this);
        findViewById(R.id.lights_stealth).setOnClickListener(this);
        findViewById(R.id.lights_color_on).setOnClickListener(this);
        findViewById(R.id.h_green).setOnClickListener(this);
        findViewById(R.id.h_blue).setOnClickListener(this);
        findViewById(R.id.h_red).setOnClickListener(this);
        findViewById(R.id.h_yellow).setOnClickListener(this);

        mSeekBar_bright.setOnSeekBarChangeListener(this);
        h_color.setOnTouchListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The switch is always shown as on here, whatever the last toggle was.
        lightsColorOn.setSelected(true);
        isLightOn = true;
        // The wheel centre must be known before onTouch computes angles.
        getBGXY();
        float jiaodu = preferences.getFloat("color_jiaodu",angleNormal);
        setRotationValue(jiaodu);
        // setProgress only reaches the empty onProgressChanged, so restoring the bar sends nothing
        // by itself.
        mSeekBar_bright.setProgress(preferences.getInt("color_liangdu", brightNormal));
        color_style = preferences.getString("color_style", lightSolid);
        color_rgb = preferences.getString("color_rgb", colorRed);
        // A stored style matching none of the three codes leaves the label unchanged.
        if (color_style.equals(lightSolid)) {
            lightSolidTv.setText(getText(R.string.lights_solid));
        } else if (color_style.equals(lightRandom)) {
            lightSolidTv.setText(getText(R.string.lights_random));
        } else if (color_style.equals(lightStealth)) {
            lightSolidTv.setText(getText(R.string.lights_stealth));
        }
        // With nothing saved this is 33FFFF + FF0000 + ff, giving the frame AA33FFFFFF0000ff
        // followed by the DensityUtil text and BB.
        dataStr  = color_style + color_rgb + getBrightStr();
        zero = DensityUtil.getZeroOfTime(color_style) + DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(getBrightStr());
        zeroHexStr = DensityUtil.getStrOfZero(zero);
        result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
        sendLightData(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Only tracks the connection flag, storing it under Constants.PREFERENCES_ISCONNECT; the
     * connected action and bond changes leave it untouched.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The bonded case does nothing, so bond changes have no effect here.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        break;
                }
            // 连接成功
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
            // 连接断开
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
            // 发现服务
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Service discovery also records false; only ACTION_DATA_AVAILABLE records true.
                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
            }
            // 获取数据
            else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Incoming data is the only event that marks the link as connected.
                isConnect = true;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();
            }

        }
    };

    /**
     * Stores the wheel image's size and centre; onTouch uses the centre for angles and the size to
     * bound pixel reads.
     */
    public void getBGXY(){

        // An UNSPECIFIED spec is used, so the size comes from the image content
        // and can be read in onResume before layout has run. The centre uses integer division, so
        // a width of 301 gives yuan_x 150.
        int view_width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int view_height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG,"view_width=" + view_width + "view_height=" + view_height);
        h_color.measure(view_width,view_height);
        //得到控件的宽高
        mImage_bgheight = h_color.getMeasuredHeight();
        mImage_bgwidth = h_color.getMeasuredWidth();
        yuan_x = mImage_bgwidth /2;
        yuan_y = mImage_bgheight /2;
        Log.d(TAG,"yuan_x=" + yuan_x + "yuan_y=" + yuan_y);
    }

    /**
     * 背景图宽
     */
    private int mImage_bgwidth;
    /**
     * 背景图高
     */
    private int mImage_bgheight;
    /**
     * 加载本地颜色拾取的图片
     */
    private Bitmap bitmap;

    /**
     * onTouch fills these with pixel channels, the angle in degrees and the hex channel strings
     * while handling a gesture.
     */
    private int r, g, b;
    private double atan;
    private int rgb1,rgb2,rgb3,rgb4;
    private String color_r, color_g, color_b;
    /**
     * Touch, centre and distance values as floats, so the divisions in onTouch are floating point.
     */
    private float eventX,eventY,x_x,x_y,yuan_x,yuan_y,yx,yy,tangent,ex,ey;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // Tapping the main area closes the mode menu.
            case R.id.light_main:
                llSolidSelect.setVisibility(View.GONE);
                break;
            case R.id.light_solid_select:
                // The mode menu opens only while the light is on.
                if (isLightOn) {
                    llSolidSelect.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lights_solid:
                selectLightMode("solid", lightSolid);
                break;
            case R.id.lights_random:
                selectLightMode("random", lightRandom);
                break;
            case R.id.lights_stealth:
                selectLightMode("stealth", lightStealth);
                break;
            // Turning off saves nothing, so turning back on rebuilds the frame from the stored
            // colour, mode and brightness.
            case R.id.lights_color_on:
                if (isLightOn) {
                    isLightOn = false;
                    lightsColorOn.setSelected(false);
                    // The off command is a fixed frame rather than one built from the saved state.
                    result = "AA" + "33FFFF" + "000000"+ "0024"+"BB";
                } else {
                    isLightOn = true;
                    lightsColorOn.setSelected(true);
                    color_rgb = preferences.getString("color_rgb",colorRed);
                    color_style = preferences.getString("color_style",lightSolid);
                    dataStr = color_style + color_rgb + getBrightStr();
                    zero = DensityUtil.getZeroOfTime(color_style) + DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(getBrightStr());
                    zeroHexStr = DensityUtil.getStrOfZero(zero);
                    result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
                }
                sendLightData(result);
                break;
            // The second argument is the pin angle in degrees for that preset; it is saved with
            // the colour so onResume restores the pin.
            case R.id.h_green:
                setLightBtn(colorGreen,235);
                break;
            case R.id.h_blue:
                setLightBtn(colorBlue,120);
                break;
            case R.id.h_red:
                setLightBtn(colorRed,0);
                break;
            case R.id.h_yellow:
                setLightBtn(colorYellow,300);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the saved colour and brightness and changes only color_style; the label keys on the
     * lightMode word while the frame uses modeData.
     */
    private void selectLightMode(String lightMode, String modeData) {
        llSolidSelect.setVisibility(View.GONE);
        color_rgb = preferences.getString("color_rgb",colorRed);
        // A lightMode word other than the three listed leaves the label unchanged but still sends
        // and saves modeData.
        if (lightMode.equals("solid")) {
            lightSolidTv.setText(getText(R.string.lights_solid));
        } else if (lightMode.equals("random")) {
            lightSolidTv.setText(getText(R.string.lights_random));
        } else if (lightMode.equals("stealth")) {
            lightSolidTv.setText(getText(R.string.lights_stealth));
        }

        dataStr = modeData + color_rgb + getBrightStr();
        zero = DensityUtil.getZeroOfTime(modeData) + DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(getBrightStr());
        zeroHexStr = DensityUtil.getStrOfZero(zero);
        result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
        editor.putString("color_style", modeData);
        editor.commit();
        sendLightData(result);
    }
    /**
     * A preset always switches to solid mode and, unlike a wheel release, sends whether or not the
     * light is on.
     */
    private void setLightBtn(String colorData, float angle) {
        lightSolidTv.setText(getText(R.string.lights_solid));
        llSolidSelect.setVisibility(View.GONE);
        dataStr = lightSolid + colorData + getBrightStr();
        zero = DensityUtil.getZeroOfTime(lightSolid) + DensityUtil.getZeroOfTime(colorData) + DensityUtil.getZeroOfTime(getBrightStr());
        zeroHexStr = DensityUtil.getStrOfZero(zero);
        result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
        Log.w("sendData==",result + " zero==" + zero + " zeroHexStr==" + zeroHexStr);
        sendLightData(result);
        // The pin animates after the frame is queued; colour, angle and style are then saved in
        // one commit.
        setRotationValue(angle);
        editor.putString("color_rgb", colorData);
        editor.putFloat("color_jiaodu", angle);
        editor.putString("color_style", lightSolid);
        editor.commit();
    }

    private Handler mTimerHandler;

    /**
     * The parameter shadows the result field, so the Runnable keeps the string passed in even if a
     * later handler rebuilds result within the 100 ms.
     */
    private void sendLightData(final String result) {
        mTimerHandler.postDelayed(new Runnable() {
            public void run() {
                // Each call posts its own send, so two quick calls both go out, in the order they
                // were made.
                LFBluetootService.getInstent().sendHexString(result);
            }
        }, 100);
    }

    /**
     * Brightness is not sent while dragging; only onStopTrackingTouch acts on the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Releasing the brightness bar saves the value, switches to solid mode and resends the current
     * colour.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.light_seekBar_bright:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", colorRed);
                progress = mSeekBar_bright.getProgress();
                // A negative value becomes 2 and anything above 255 becomes 255; for example 300
                // is saved as 255, which getBrightStr turns into ff.
                progress = progress < 0 ? 2 : progress;
                progress = progress > 255 ? 255 : progress;
                // Moving the bar switches to solid mode, as the colour buttons do.
                editor.putString("color_style", lightSolid);
                editor.putInt("color_liangdu", progress);
                editor.commit();
                dataStr = lightSolid + color_rgb + getBrightStr();
                zero = DensityUtil.getZeroOfTime(lightSolid) + DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(getBrightStr());
                zeroHexStr = DensityUtil.getStrOfZero(zero);
                result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
                sendLightData(result);
            // The case has no break, so it runs into the default branch, which just breaks.
            default:
                break;
        }
    }

    /**
     * Turns the pointer image to an absolute angle in degrees, clockwise from its resting
     * position.
     */
    public void setRotationValue(float value) {
        ImageView lightPin = (ImageView) findViewById(R.id.light_pin);
        // With a single value the animator starts from the pin's current rotation and ends at the
        // new angle.
        indicatorAnimator = ObjectAnimator.ofFloat(lightPin, "rotation", value);
        indicatorAnimator.start();
    }

    private ValueAnimator indicatorAnimator;

    /**
     * Returns true for every event so the wheel keeps receiving the move and up events of a
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.light_color) {
            switch (event.getAction()) {
                // Pressing the wheel switches the label and stored style to solid at once, before
                // any colour is picked.
                case MotionEvent.ACTION_DOWN:
                    lightSolidTv.setText(getText(R.string.lights_solid));
                    llSolidSelect.setVisibility(View.GONE);
                    editor. putString("color_style", lightSolid).commit();
                    break;
                case MotionEvent.ACTION_UP:
                    // Angles are measured clockwise from straight up around the image centre,
                    // matching View rotation, so the pin points at the touch. Screen y grows
                    // downward, so ey <= yy means the upper half.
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
                    Log.d(TAG,"eventX=" + eventX + "eventY=" + eventY);
                    // With centre (150,150), a touch at (250,50) gives 100/100, atan 1, so 45
                    // degrees; (250,250) gives 45+90 = 135; (50,250) gives 225; (50,50) gives 315.
                    // A touch level with the centre on the right divides by zero in float, giving
                    // Infinity and so 90 degrees.
                    if (ey <= yy && ex >= yx) {           //第一象限
                        tangent =  x_x / x_y;
                        atan = (Math.atan(tangent)*180 / Math.PI);
                    } else if (ey > yy && ex > yx) {        //第二象限
                        tangent = x_y / x_x;
                        atan = (Math.atan(tangent)*180 / Math.PI) + 90;
                    } else if (ey > yy && ex < yx) {      //第3象限
                        tangent = x_x / x_y;
                        atan = (Math.atan(tangent)*180 / Math.PI) + 180;
                    } else if (ey <= yy && ex <= yx) {    //第4象限
                        tangent = x_y / x_x;
                        atan = (Math.atan(tangent)*180 / Math.PI) +270;
                    }
                    Log.d(TAG,"v1==" + tangent);
                    Log.d(TAG,"ey==" + ey);
                    Log.d(TAG,"yy==" + yy);
                    Log.d(TAG,"ex==" + ex);
                    Log.d(TAG,"yx==" + yx);
                    Log.d(TAG,"atan==" + atan);
                    Log.d(TAG,"------------------------------------------------------------");
                    setRotationValue((float)atan);
                    // The pin has already turned, whether or not the touch lies on the image.
                    bitmap = ((BitmapDrawable) h_color.getDrawable()).getBitmap();
                    // Only positions strictly inside the measured size are read; a release outside
                    // saves and sends nothing.
                    if (eventX < mImage_bgwidth && eventX > 0 && eventY < mImage_bgheight && eventY > 0) {
                        int pixel = bitmap.getPixel((int) eventX, (int) eventY);
                        r = Color.red(pixel);
                        g = Color.green(pixel);
                        b = Color.blue(pixel);
                        // Each channel is padded to two hex digits, for example 10 gives a and
                        // then 0a, so color_rgb is always six lowercase digits.
                        color_r = Integer.toHexString(r);
                        color_r = color_r.length() < 2 ? 0 + color_r : color_r;
                        color_g = Integer.toHexString(g);
                        color_g = color_g.length() < 2 ? 0 + color_g : color_g;
                        color_b = Integer.toHexString(b);
                        color_b = color_b.length() < 2 ? 0 + color_b : color_b;
                        color_rgb = color_r + color_g + color_b;

                        dataStr = lightSolid + color_rgb + getBrightStr();
                        zero = DensityUtil.getZeroOfTime(lightSolid) + DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(getBrightStr());
                        zeroHexStr = DensityUtil.getStrOfZero(zero);
                        // Colour and angle are saved even when the light is off, but sent only
                        // while it is on.
                        editor.putString("color_rgb", color_rgb);
                        editor.putFloat("color_jiaodu", (float) atan);
                        editor.commit();
                        result = lightTopStr + dataStr + zeroHexStr + lightEndStr;
                        if (isLightOn) {
                            sendLightData(result);
                        }
                    }
                    break;
                // Dragging only turns the pin; the colour is picked, saved and sent on release.
                case MotionEvent.ACTION_MOVE:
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
                    Log.d(TAG,"eventX=" + eventX + "eventY=" + eventY);
                    if (ey <= yy && ex >= yx) {           //第一象限
                        tangent =  x_x / x_y;
                        atan = (Math.atan(tangent)*180 / Math.PI);
                    } else if (ey > yy && ex > yx) {        //第二象限
                        tangent = x_y / x_x;
                        atan = (Math.atan(tangent)*180 / Math.PI) + 90;
                    } else if (ey > yy && ex < yx) {      //第3象限
                        tangent = x_x / x_y;
                        atan = (Math.atan(tangent)*180 / Math.PI) + 180;
                    } else if (ey <= yy && ex <= yx) {    //第4象限
                        tangent = x_y / x_x;
                        atan = (Math.atan(tangent)*180 / Math.PI) +270;
                    }
                    Log.d(TAG,"v1==" + tangent);
                    Log.d(TAG,"ey==" + ey);
                    Log.d(TAG,"yy==" + yy);
                    Log.d(TAG,"ex==" + ex);
                    Log.d(TAG,"yx==" + yx);
                    // Each move starts a new animation from wherever the pin currently is, so the
                    // pin follows the finger.
                    setRotationValue((float)atan);
                    Log.d(TAG,"atan111==" + atan);
                    Log.d(TAG,"------------------------------------------------------------");
                    break;
            }
        }
        return true;
    }

    /**
     * Reads the saved brightness rather than the bar, so every sender uses the last committed
     * value.
     */
    private String getBrightStr() {
        String bright = Integer.toHexString(preferences.getInt("color_liangdu", brightNormal));
        // Adding the int 0 to the string concatenates, so one hex digit gets a leading zero: 10
        // gives 0a, 255 gives ff.
        bright = bright.length() < 2 ? 0 + bright : bright;
        return bright;
    }
}

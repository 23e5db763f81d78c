/*
 * Shows the summary of one finished workout. onCreate first runs initView, which reads the unit
 * preference and the intent extras (distance, duration, speeds and a JSON list of track points)
 * into fields. setTypeface and initEvent then use those fields to fill the text views, converting
 * kilometres to miles when the unit is "MPH". Each onResume asks the map fragment for its map;
 * onMapReady, or onRequestPermissionsResult once fine location is granted, parses the points and
 * draws them as a red polyline, with start and end markers in the onMapReady path. The back button
 * can return to SportsActivity, and a background thread writes an image file whose path is kept in
 * the static TEST_IMAGE.
 */
package com.normelor.android.iohawk.sports;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.twitter.Twitter;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.ChangeToHour;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionRecordActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private TextView mText_detail_date;
    private TextView mText_distance;
    private TextView mText_distance_unit;
    private TextView mText_time;
    private TextView mText_speed;
    private Typeface typeFace;
    /**
     * Parsed form of myLocation; it is rebuilt from the string every time the track is drawn.
     */
    private JSONArray jsonArray;
    private LatLng trackPoint;
    /**
     * Coordinates of the point being drawn; the parsing loops write them just before each
     * drawTrack call, which reads them back.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Points of the track drawn so far; drawTrack appends one per call, and onMapReady empties it
     * before a redraw.
     */
    private List<LatLng> pointList;
    private PolylineOptions rectOptions;
    private GoogleMap mMap;
    private Polyline polyline;
    /**
     * Duration in seconds parsed from the "timeLong" extra; it stays 0 when that extra is missing,
     * which makes the speed show 0.00.
     */
    private int time;
    private boolean inSports;
    private SharedPreferences preferences;
    private String unit;
    /**
     * Multiplier from kilometres to the display unit: 1.0 for km, 0.6213712 for miles.
     */
    private double unitFactor = 1;
    private static final String TAG = "MotionRecordActivity";
    private String myDistance;
    private String myTimeInter;
    private String myTime;
    private long timeInterval_start;
    /**
     * Set to the current time in initEvent, so the date shown is when this screen opened, not a
     * value from the extras.
     */
    private long timeInterval_stop;
    private String myLocation;
    private Bundle extras;
    private String topSpeed;
    private String avgSpeed;
    private String distance;
    private String location;
    /**
     * Request code for the coarse location request in initEvent; onRequestPermissionsResult acts
     * only on code 1, so the answer to this request is only logged.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setTypeface and initEvent, which use the text views and the
        // extras fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_info);
        initView();
        setTypeface();
        initEvent();
    }

    private void initView() {
        // The share icon is wired to showShare but then hidden, so it cannot be tapped while its
        // visibility stays GONE.
        ImageView imageView = (ImageView) findViewById(R.id.top_back_set);
        imageView.setImageResource(R.mipmap.motion_record_share);
        findViewById(R.id.top_back_set).setOnClickListener(this);
        findViewById(R.id.top_back_set).setVisibility(View.GONE);
        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.activities_to_history_distance);
        mText_distance_unit = (TextView) findViewById(R.id.activities_to_history_distance_unit);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_speed = (TextView) findViewById(R.id.activities_to_history_speed);
        preferences = MyApplication.preferences;
        // Defaults to "KPH"; any value other than "MPH" falls back to kilometres.
        unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        if (unit.equals("MPH")) {
            unitFactor = 0.6213712;
            mText_distance_unit.setText("(Miles)");
        } else {
            unitFactor = 1.0;
            mText_distance_unit.setText("(km)");
        }
        pointList = new ArrayList<>();
        Intent intent = getIntent();
        Log.i("extras_intent==", String.valueOf(intent));
        if (intent != null) {
            // Any missing extra leaves its field null, and initEvent then shows "0.00" for
            // distance or speed.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // "time" is kept in myTimeInter; the duration used for display and speed comes
                // from "timeLong".
                myTimeInter = extras.getString("time");
                myDistance = extras.getString("distance");
                myTime = extras.getString("timeLong");
                topSpeed = extras.getString("topSpeed");
                avgSpeed = extras.getString("avgSpeed");
                myLocation = extras.getString("location");
            }
        }

    }

    private void setTypeface() {
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.top_back_title)).setTypeface(typeFace);
        mText_detail_date.setTypeface(typeFace);
        mText_distance.setTypeface(typeFace);
        mText_distance_unit.setTypeface(typeFace);
        mText_time.setTypeface(typeFace);
        mText_speed.setTypeface(typeFace);
        ((TextView) findViewById(R.id.activities_to_history_time_tv)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.activities_to_history_speed_tv)).setTypeface(typeFace);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.top_back_title)).setText(getText(R.string.motion_record_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        // timeInterval_stop is read below by the date formatters.
        timeInterval_stop = System.currentTimeMillis();
        Log.i(TAG, timeInterval_stop + "----" + timeInterval_start);
        if (myDistance == null) {
            mText_distance.setText("0.00");
        } else {
            // Stored distance is in km and scaled by unitFactor, so "10" shows as 10.00 in km or 6.21 in
            // MPH.
            float total_distance = (float) (Double.valueOf(myDistance) * unitFactor);
            mText_distance.setText(String.format("%.2f", total_distance));
        }
        if (myTime != null) {
            // "timeLong" must be whole seconds as text; a decimal string such as "12.5" makes
            // parseInt throw.
            time = Integer.parseInt(myTime);
            Log.d(TAG, "time==time--" + myTime);
            mText_time.setText(ChangeToHour.changeTomin(time));
        }

        // The time == 0 check keeps the division below from producing Infinity. Example: distance
        // "5" and timeLong "1800" give 1800 / 3600 = 0.5 h and 5 / 0.5 = 10.00 km/h, or 6.21 when
        // the unit is MPH.
        if (avgSpeed == null || myDistance == null || myTime == null || time == 0) {
            mText_speed.setText("0.00");
        } else {
            float scaledAvgSpeed = (float) (Double.valueOf(avgSpeed) * unitFactor);
            // average speed is recomputed from distance and duration (seconds)
            mText_speed.setText(String.format(Locale.CHINA, "%.2f", (Double.valueOf(myDistance) / (Double.valueOf(myTime) / 3600)) * unitFactor));
        }

        boolean is12 = ChangeToHour.getTime_12_24(this);
        if (is12) {
            String detail_date = ChangeToHour.changeTimeToDetailDate2(timeInterval_stop);
            mText_detail_date.setText(detail_date);
        } else {
            String detail_date = ChangeToHour.changeTimeToDetailDate(timeInterval_stop);
            mText_detail_date.setText(detail_date);
        }
        // Writing the share image is file I/O, so it runs off the UI thread; it stores its result
        // in the static TEST_IMAGE.
        new Thread() {
            @Override
            public void run() {
                initImagePath();
            }
        }.start();
        // Asks for coarse location at startup when it is not yet granted; the answer comes back
        // with code 123.
        if (ContextCompat.checkSelfPermission(MotionRecordActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MotionRecordActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            //判断是否需要向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(MotionRecordActivity.this,
                    Manifest.permission.BLUETOOTH)) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is looked up on every resume, and getMapAsync calls onMapReady later, so
        // the track is drawn again after each resume.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Defaults to true, so without a stored value the back button goes to SportsActivity.
        inSports = preferences.getBoolean("inSports", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // FLAG_ACTIVITY_CLEAR_TOP brings SportsActivity forward and drops activities above
                // it; this screen finishes in either case.
                if (inSports) {
                    startActivity(new Intent(this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
                break;

            case R.id.top_back_set:
                showShare();
                break;
        }
    }

    private void showShare() {
        // The SDK is initialised before getPlatform is used in the button handlers below.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        final Dialog dialog = new Dialog(MotionRecordActivity.this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(MotionRecordActivity.this).inflate(R.layout.sports_share_dialog, null);
        Display display = getWindowManager().getDefaultDisplay();
        //为获取屏幕宽、高
        int widths = display.getWidth();
        int heights = display.getHeight();
        // The dialog content is sized to the full screen width and height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widths, heights);
        dialog.setContentView(dialogView, layoutParams);
        dialog.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform facebook = ShareSDK.getPlatform(
                        MotionRecordActivity.this, Facebook.NAME);
                Facebook.ShareParams sp = new Facebook.ShareParams();
                if (facebook.isValid()) {
                    facebook.removeAccount();
                }
                sp.setTitle(getString(R.string.my_app_name));
                // url is the field declared after this method; only the Facebook share carries it
                // as the title link.
                sp.setTitleUrl(url); // 标题的超链接
                sp.setText(getString(R.string.share_text));
                sp.setSite(getString(R.string.app_name));
                facebook.share(sp);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform twitter = ShareSDK.getPlatform(
                        MotionRecordActivity.this, Twitter.NAME);
                // The Twitter share has a title and text but no link.
                Twitter.ShareParams sp = new Twitter.ShareParams();
                if (twitter.isValid()) {
                    twitter.removeAccount();
                }
                sp.setTitle(getString(R.string.my_app_name));
                sp.setText(getString(R.string.share_text));
                twitter.share(sp);
                dialog.dismiss();
            }
        });
        // Touches outside do not close the dialog; it closes when a share button runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Link sent as the title link of the Facebook share.
     */
    String url = "https://play.google.com/store/apps/details?id=com.normelor.android.iohawk";

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without fine location nothing is drawn here; on API 23 and up the request uses code 1,
        // and onRequestPermissionsResult draws the track once it is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                // Enabling the my-location layer needs the fine location permission, which the
                // branch above has confirmed.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                // Each resume brings this back, so the track drawn before goes first.
                mMap.clear();
                pointList.clear();
                if (myLocation != null) {
                    try {
                        // myLocation must be a JSON array of objects whose "latitude" and
                        // "longitude" values parse as numbers.
                        jsonArray = new JSONArray(myLocation);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            longitude = Double.valueOf(jsonObject.getString("longitude"));
                            latitude = Double.valueOf(jsonObject.getString("latitude"));
                            // The first point gets a green marker and moves the camera to zoom 13,
                            // and the last point gets a red marker; with a single point only the
                            // green marker appears, because the else branch is skipped when i is
                            // 0.
                            if (i == 0) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                                mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                            } else if (i == jsonArray.length() - 1) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                            }
                            // drawTrack runs once per point and adds a new polyline holding every
                            // point so far, so three points give overlapping lines of one, two and
                            // three points.
                            drawTrack();
                        }

                    } catch (JSONException e) {
                        // A malformed entry stops the loop there; points and markers added before
                        // it stay on the map.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private void drawTrack() {
        // Reads the latitude and longitude fields set by the calling loop.
        trackPoint = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(trackPoint);
        polyline = mMap.addPolyline(rectOptions);
        // Width 15, red, geodesic, so each segment follows the Earth's curve between points.
        polyline.setWidth(15);
        polyline.setColor(Color.RED);
        polyline.setGeodesic(true);
        pointList.add(trackPoint);
        polyline.setPoints(pointList);
    }


    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Code 1 is the fine location request made in onMapReady.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the map is not ready yet nothing is drawn; onMapReady draws it later once
                    // the permission is held.
                    if (mMap != null) {
                        checkPermission();
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);
                        mMap.getUiSettings().setAllGesturesEnabled(true);
                        // Unlike onMapReady, this redraw adds no start or end markers, does not
                        // move the camera and does not clear the map or pointList first.
                        if (myLocation != null) {
                            try {
                                jsonArray = new JSONArray(myLocation);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    longitude = Double.valueOf(jsonObject.getString("longitude"));
                                    latitude = Double.valueOf(jsonObject.getString("latitude"));
                                    drawTrack();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    // A denial is only logged, and the map stays without the track.
                    Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                }
            }
        }
    }

    /**
     * Starts with a slash because it is appended directly to a directory path.
     */
    private static final String FILE_NAME = "/share_pic.jpg";
    /**
     * Static, so it is shared by all instances; it holds the written image path, or null after any
     * failure.
     */
    public static String TEST_IMAGE;

    private void initImagePath() {
        try {
            // External storage is used when it is mounted and present; otherwise the app's
            // internal files directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + FILE_NAME;
            } else {
                TEST_IMAGE = getFilesDir().getAbsolutePath()
                        + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            // The image is written only once; an existing file at that path is kept as it is.
            if (!file.exists()) {
                file.createNewFile();
                // The app icon resource is saved as a JPEG at quality 100.
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icon);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any error, including storage exceptions, sets the path to null.
            TEST_IMAGE = null;
        }
    }
}

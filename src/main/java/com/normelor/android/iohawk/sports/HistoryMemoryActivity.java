/*
 * Screen that lists every stored gpsinfo record in a pull-to-refresh list with sticky headers. On
 * each resume, and two seconds after a pull down or pull up, showView rebuilds mList from a cursor
 * over the full table. It turns each row's text columns and its JSON location array into
 * ActivitiesBean and LocationBean objects, then hands the list to a new MyListViewAdapters. When
 * no rows exist it shows a toast instead. The map callback sets up the map, and on API 23 and
 * higher it asks for fine-location permission when that permission is missing.
 */
package com.normelor.android.iohawk.sports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMemoryActivity extends Activity implements View.OnClickListener,OnMapReadyCallback,StickyListHeadersListView.IXListViewListener,AbsListView.OnScrollListener{

    private StickyListHeadersListView mListview;
    private MyListViewAdapters myAdapter;
    private List<ActivitiesInfo.ActivitiesBean> mList;
    private Typeface typeFace;
    private GoogleMap mMap ;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private GPSInfoService gpsinfoService;
    private Cursor mCursor;
    private int limit = 0;
    private int size = 10;
    private static final String TAG="ActivitiesAcvitity";
    Intent intent;
    /**
     * A new list is created for each cursor row in showView, so each ActivitiesBean gets its own
     * point list.
     */
    private List<ActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;
    private ActivitiesInfo.ActivitiesBean.LocationBean locationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_memory);
        initView();
        setTypeface();
        // initView must run first, because initEvent registers its listeners on mListview.
        initEvent();
    }

    private void initView()
    {
        mListview=(StickyListHeadersListView) findViewById(R.id.listView);
    }
    
    private void setTypeface(){
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
		((TextView) findViewById(R.id.top_back_title)).setTypeface(typeFace);
    }
    
    private void initEvent()
    {
        ((TextView) findViewById(R.id.top_back_title)).setText(getText(R.string.history_memory_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        mListview.setMyScrollListener(this);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);
        // Created here so that it exists before onResume first calls showView.
        gpsinfoService = new GPSInfoService(this);
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        // Created once and reused. showView only appends to it, so each caller clears it first.
        mList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps records from being listed twice when the screen comes back to the
        // foreground.
        mList.clear();
        showView();
    }

    /**
     * Reads every row through select() into mList and closes the cursor. It then shows either the
     * list or, when nothing is stored, a toast.
     */
    private void showView(){
        mCursor = gpsinfoService.select();
        Log.d(TAG, "mCursor--"+mCursor);
        if (mCursor!=null)
        {
        }
        // select() returns a new cursor positioned before the first row, so moveToNext visits each
        // row once.
        while (mCursor.moveToNext())
        {
            locationBeanList = new ArrayList<>();
            ActivitiesInfo.ActivitiesBean activities = new ActivitiesInfo.ActivitiesBean();
            activities.setTimeInterval(mCursor.getString(mCursor.getColumnIndex("timeInterval")));
            activities.setDistance(mCursor.getString(mCursor.getColumnIndex("distance")));
            activities.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
            activities.setTopSpeed(mCursor.getString(mCursor.getColumnIndex("topspeed")));
            activities.setAvgSpeed(mCursor.getString(mCursor.getColumnIndex("avgspeed")));
            Log.d(TAG, "showView_distance--"+mCursor.getString(mCursor.getColumnIndex("distance")));

            try {
                String locLatLng = "";
                // location holds a JSON array of objects with longitude, latitude and altitude
                // keys. For example, [{"longitude":"1.5","latitude":"2.5","altitude":"3"}] yields
                // one LocationBean.
                locLatLng=mCursor.getString(mCursor.getColumnIndex("location"));
                if (locLatLng != null) {
                    JSONArray jsonArray = new JSONArray(locLatLng);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // If a key is absent, getString throws and the record gets no points at
                        // all, even those parsed before the failure.
                        String Longitude = jsonObject.getString("longitude");
                        String Latitude = jsonObject.getString("latitude");
                        String Altitude = jsonObject.getString("altitude");

                        locationBean=new ActivitiesInfo.ActivitiesBean.LocationBean();
                        locationBean.setAltitude(Altitude);
                        locationBean.setLatitude(Latitude);
                        locationBean.setLongitude(Longitude);

                        locationBeanList.add(locationBean);
                    }
                }
                // Also runs when location is null, which attaches an empty list.
                activities.setLocation(locationBeanList);
            } catch (JSONException e) {
                // When the location text does not parse, setLocation is skipped, but the record is
                // still added below with no point list.
                e.printStackTrace();
            }
            Log.d(TAG, "activities--"+activities+"mList--"+mList);
            mList.add(activities);
        }
        mCursor.close();
        
        if (mList==null||mList.equals("null")||mList.isEmpty()){
            DensityUtil.showToast(this,getText(R.string.history_no_activity).toString());
        } else {
            // A new adapter is built on each non-empty load, using the shared mList.
            myAdapter = new MyListViewAdapters(this,mList);
            myAdapter.notifyDataSetChanged();
            mListview.setAdapter(myAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;  //获得GoogleMap对象
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int permissionCheck = ContextCompat.checkSelfPermission(HistoryMemoryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Below API 23 no request is made. In either case this call leaves the my-location layer
        // off.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        }else if (mMap!=null)
        {
            Log.d(TAG, "有权限--onClick");
            //获取权限
            checkPermission();
            // Reached only when fine-location permission is granted, which setMyLocationEnabled
            // requires.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);//允许myloction
            mMap.getUiSettings().setAllGesturesEnabled(true);//允许所有手势
        }
    }

    private void onLoad() {
        // Ends both pull animations, so the header and footer return to idle after either reload
        // path.
        mListview.stopRefresh();
        mListview.stopLoadMore();
        mListview.setRefreshTime("Just Now");
    }

    @Override
    public void onRefresh() {
        // The reload runs two seconds after the pull, on the main thread through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                showView();
                // Sets myAdapter again. If this reload found no rows, it still holds the previous
                // adapter.
                mListview.setAdapter(myAdapter);
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Adds the number of records shown so far, for example 10 after a 10-record list.
                // showView then reloads the full table.
                limit += mList.size();
                mList.clear();
                showView();
                if (myAdapter != null) {
                    // Checked because myAdapter stays null until some load has found at least one
                    // row.
                    myAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 2000);
    }

    /**
     * Created as a field on the main thread, so the runnables posted to it run on the UI thread
     * and can touch views.
     */
    private Handler mHandler  = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

}

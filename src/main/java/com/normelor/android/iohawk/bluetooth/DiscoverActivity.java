/*
 * Lets the user pick a Bluetooth LE device to connect to. The list comes from the adapter owned by
 * the shared LFBluetootService instance, and scanning starts as soon as the screen opens. Tapping
 * a device asks the service to connect and shows a connecting overlay. A broadcast receiver then
 * follows the service's results: it refreshes rows on connect and disconnect, opens a password
 * dialog when the service asks for one, and closes the screen one second after the code is
 * accepted. The isConnectSelf flag links these steps, so the dialog only appears for connections
 * started here.
 */
package com.normelor.android.iohawk.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;

import java.io.UnsupportedEncodingException;

public class DiscoverActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "DiscoverActivity";
	private static final boolean D = false;
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Singleton from LFBluetootService.getInstent(); it is shared with the rest of the app, and
	 * this screen only drives scanning and connecting through it.
	 */
	private LFBluetootService bleService=null;
	private BluetoothAdapter bluetoothAdapter;
	private BleDevicesAdapter adapter;
	private TextView mTextview_scan,mTextview_title;
	private ListView mListview;
	private ImageView mImage_back,mImage_jiazai;
	private LinearLayout discover_connecting;
	/**
	 * True from a device tap until a non-empty password is submitted; while false,
	 * password-request broadcasts open no dialog.
	 */
	private boolean isConnectSelf = false;
	private Animation operatingAnim;
	private EditText passwordText;
	/**
	 * Read from preferences on every resume; 1 when the "devices_size" key is absent.
	 */
	private int devicesSize;
	private SharedPreferences preferences;
	private boolean isSendCarStyle = true;
	private Typeface typeFace;
	private Handler mTimeHandler;
	/**
	 * Holds the last style code chosen by checkCarStyle; stays null until a reply matches.
	 */
	private String carStyle;
	private String firstConnect;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		MyApplication.addActivity(this);
		// Only API 23 and up need the runtime grant; the check looks at coarse location alone but
		// requests both, with code 18 matched in onRequestPermissionsResult.
		if(android.os.Build.VERSION.SDK_INT>=23){
			if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},18);
			}
		}
		initView();
		// initView leaves bluetoothAdapter null when BLE is missing, and finish() does not stop
		// onCreate, so this return keeps init() from dereferencing the null adapter.
		if (bluetoothAdapter == null) return;
		setTypeface();
		initEvent();
	}

	@TargetApi(18)
	private void initView() {
		// Created on the UI thread, so the delayed hide and finish runnables posted to it touch
		// views on that thread.
		mTimeHandler=new Handler();
		mTextview_scan=(TextView) findViewById(R.id.top_action_tv);
		mImage_back=(ImageView)findViewById(R.id.top_action_back);
		mListview=(ListView) findViewById(R.id.listView);
		mTextview_title=(TextView) findViewById(R.id.top_action_title);
		mImage_jiazai=(ImageView) findViewById(R.id.top_action_jiazai);
		discover_connecting = (LinearLayout) findViewById(R.id.discover_connecting);
		preferences = MyApplication.preferences;

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
		} else {
			final BluetoothManager bluetoothManager =
					(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter == null) {
				finish();
			}else {
				bleService = LFBluetootService.getInstent();
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
				filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
				filter.addAction(LFBluetootService.ACTION_START_SCAN);
				filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
				filter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD);
				filter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN);
				filter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
				// The receiver is registered only on this branch; onDestroy unregisters under the
				// same non-null adapter test so the two stay paired.
				registerReceiver(mReceiver, filter);
			}
		}
	}

	private void setTypeface() {
		typeFace=Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
		mTextview_scan.setTypeface(typeFace);
		mTextview_title.setTypeface(typeFace);
	}

	private void initEvent() {
		mImage_back.setOnClickListener(this);
		mTextview_scan.setOnClickListener(this);
		mTextview_title.setText(R.string.search_bluetooth_title);
		mListview.setOnItemClickListener(this);
		init();
		// The animation must be loaded before startAnimation below, which is skipped while
		// operatingAnim is null.
		setXuanZhuan();
		mTextview_scan.setText(R.string.label_common_scanning);
		mImage_jiazai.setVisibility(View.VISIBLE);
		if(operatingAnim!=null)mImage_jiazai.startAnimation(operatingAnim);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		switch(requestCode){
			case 18:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
		}
	}

	private void setXuanZhuan() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai); 
		LinearInterpolator lin = new LinearInterpolator(); 
		// A linear interpolator keeps the loading animation at a constant speed instead of easing
		// in and out.
		operatingAnim.setInterpolator(lin); 
	}
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		
		@SuppressWarnings("unused")
		int id = item.getItemId();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Refreshed on every resume so a value changed by another screen is picked up.
		devicesSize = preferences.getInt("devices_size", 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@SuppressLint("NewApi")
	private void init() {
		// The enable request is only fired off; scanning below proceeds without waiting for the
		// user's answer.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		
		invalidateOptionsMenu();
		bleService = bleService !=null ? bleService : LFBluetootService.getInstent();
		// The service's adapter is bound only on the first call; clearButDevices receives the
		// devices currently connected over GATT before the list is shown.
		if (adapter == null) {
			adapter = bleService.getBleDevicesAdapter();
			adapter.setContext(this);
			adapter.clearButDevices(bleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
			mListview.setAdapter(adapter);
		}
		// Restart scanning after a short pause
		bleService.stopScan();
		try {
			Thread.sleep(600) ;
			bleService.startScan();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Shows a modal password prompt; isFirstTime true titles it with the password-size hint, false
	 * with the connection-error message, and every receiver call passes true.
	 */
	public void requestPassword(boolean isFirstTime) {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_bluetooth_pwd, null);
		dialog.setContentView(dialogView);
		((TextView)dialog.findViewById(R.id.dialog_ble_title)).setTypeface(typeFace);
		passwordText = (EditText) dialog.findViewById(R.id.dialog_ble_pwd);
		passwordText.setTypeface(typeFace);
		((TextView)dialog.findViewById(R.id.dialog_cancel)).setTypeface(typeFace);
		((TextView)dialog.findViewById(R.id.dialog_ok)).setTypeface(typeFace);

		Resources resource = this.getResources();
		int titleID = !isFirstTime ? R.string.bluetooth_alert_connect_error1_message : R.string.bluetooth_alert_connect_password_size;
		((TextView) dialog.findViewById(R.id.dialog_ble_title)).setText(resource.getText(titleID));
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling drops the connection that is asking for the password, so the device
				// is not left connected without a code.
				bleService.disconnect(bleService.getConnectedAddress());
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				String password = passwordText.getText().toString();
				// A non-empty password is kept on the service and sent as "CODE=" plus the text;
				// clearing isConnectSelf means a later request waits for a fresh tap. An empty
				// entry only shows a toast, and the dialog closes either way.
				if (!TextUtils.isEmpty(password)){
					isConnectSelf = false;
					LFBluetootService.getInstent().password = password;
					LFBluetootService.getInstent().sendString("CODE=" + password);
				} else {
					DensityUtil.showToast(getApplicationContext(),"password can not be empty." + password);
				}
				dialog.dismiss();
			}
		});
		// Outside taps cannot dismiss it, so the user must pick Cancel or OK.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Re-encodes the reply through GBK and UTF-8 and back; a failed conversion is only logged and
	 * leaves the string as it was. Only exact matches set carStyle, and whatever it holds,
	 * including null, is then committed synchronously to preferences.
	 */
	private void checkCarStyle(String reply) {
		try {
			reply = new String(reply.getBytes("gbk"),"utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			reply = new String(reply.getBytes("utf-8"), "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (reply.equals("HX2122")) {
			carStyle = "03";
		} else if (reply.equals("HX2123")) {
			carStyle = "01";
		} else if(reply.equals("HX2121")){
			carStyle = "01";
		}  else if (reply.equals("imoogoo-ihk23")) {
			carStyle = "05";
		}
		MyApplication.preferences.edit().putString(Constants.PREFERENCES_CAR_STYLE,carStyle).commit();
	}

	/**
	 * Reacts to the service's connection broadcasts on the main thread; adapter, bleService and
	 * the views must already exist, which holds because registration happens after they are set
	 * up.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				adapter.notifyDataSetChanged();
			} else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
				// After the code is accepted the overlay is hidden and the screen closes 1000 ms
				// later.
				discover_connecting.setVisibility(View.INVISIBLE);
				mTimeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// Clearing the adapter's current address removes the connected marking before the
				// redraw.
				adapter.currentDeviceAddress = null;
			
				adapter.notifyDataSetChanged();
				discover_connecting.setVisibility(View.INVISIBLE);
			}  else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				adapter.clearButDevices(bleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
				adapter.notifyDataSetChanged();
			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD.equals(action)) {
				// Shown only when this screen started the connection, so connections made
				// elsewhere do not pop up a dialog here.
				if(isConnectSelf) requestPassword(true);
			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN.equals(action)) {
				DensityUtil.showToast(DiscoverActivity.this, getText(R.string.bluetooth_alert_connect_error1_message).toString());
				if(isConnectSelf) requestPassword(true);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// A null device means the row is stale, so it is removed and the list redrawn.
		BluetoothDevice device = adapter.getDevice(position);
		if (device == null) {
			Log.d(TAG,"select no device");
			adapter.removeDevice(position);
			adapter.notifyDataSetChanged();
		} else {
			Log.d(TAG, "select " + device.getAddress() + device.getName());
			// Tapping the device that is already connected does nothing.
			if (!device.getAddress().equals(bleService.getConnectedAddress())) {
				isConnectSelf = true;
				bleService.connect(device.getAddress());
				// The chosen address is saved under the "aa" key before the result is known.
				MyApplication.preferences.edit().putString("aa", device.getAddress()).commit();
				Log.d(TAG, "selecting " + device.getAddress() + device.getName());
				connecting();
			}
		}
	}

	/**
	 * Shows the overlay and hides it after 5000 ms whatever the outcome; a disconnect or
	 * code-accepted broadcast can hide it sooner.
	 */
	private void connecting() {
		discover_connecting.setVisibility(View.VISIBLE);
		mTimeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				discover_connecting.setVisibility(View.INVISIBLE);
			}
		}, 5000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_action_back:
			finish();
			break;
		case R.id.top_action_tv:	
			// The scan button toggles: stop when scanning, start when Bluetooth is on, otherwise
			// warn; the label and loading icon follow the new state.
			Log.i(TAG,"bleService.isScanning()+"+bleService.isScanning());
			if(bleService.isScanning()){
				bleService.stopScan();
				mTextview_scan.setText(R.string.label_common_scan);
				mImage_jiazai.clearAnimation();
				mImage_jiazai.setVisibility(View.GONE);
			}else if(bluetoothAdapter.isEnabled()){
				bleService.startScan();
				mTextview_scan.setText(R.string.label_common_scanning);
				mImage_jiazai.setVisibility(View.VISIBLE);
				if(operatingAnim!=null)mImage_jiazai.startAnimation(operatingAnim);
			}else{
				DensityUtil.showToast(this, getText(R.string.label_warning_turn_on_bluetooth).toString());
			}
			// Runs for all three branches, so pressing scan also clears any connecting overlay.
			discover_connecting.setVisibility(View.INVISIBLE);
			
			break;

		default:
			break;
		}

	}
  
}

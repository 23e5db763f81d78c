/*
 * Shows a self-check screen with one pass/fail icon per item reported by the connected Bluetooth
 * device. A receiver registered in onCreate records the connection state in shared preferences and
 * turns each data packet into a comma-separated resultText, which showCheckHuaBan or
 * showCheckNiuNiu maps onto the icons in resultList. onResume reads the stored car style to pick
 * eight items (style "03") or eleven, and it sends a request. A start tap sends another command
 * and runs a Timer that drives a 0–100% display through mHandler; during that run packets blank
 * the icons, and at 100% the flags reset and the request is sent again.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.DensityUtil;
import com.normelor.android.iohawk.utils.MyApplication;
import com.normelor.android.iohawk.view.SelfCheckCircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckInfoActivity extends Activity implements OnClickListener {
	private static final String TAG = "CheckInfoActivity";
	private static final boolean D = false;
	private TextView progressRate;
	/**
	 * This is the progress percentage, raised by one on each timer tick and reset to 0 when it
	 * reaches 100.
	 */
	private int current_time = 0;
	private Timer challengeTime;
	private TimerTask challengeTimeTask;
	private ImageView mItem1, mItem2, mItem3, mItem4, mItem5, mItem6, mItem7, mItem8, mItem9, mItem10, mItem11;
	private long timeStart;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mEditor;
	private boolean isConnect;
	private int currentValue;
	/**
	 * resultText carries the decoded entries from the receiver to the show methods; carStyle is
	 * the stored style read in onResume.
	 */
	private String currentHex = "", resultText = "", carStyle;
	/**
	 * While isChecking is true a start tap may begin a run; while goChecking is true packets are
	 * shown as decoded rather than blanked. A start tap clears both and the 100% step sets both
	 * again.
	 */
	private boolean isChecking = true, goChecking = true;
	/**
	 * Icons in item order: entry i of resultText sets the icon at index i.
	 */
	private List<ImageView> resultList;
	private SelfCheckCircleView selfCheckCircleView;

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Bond-state changes are received, but no state is handled.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {

				}

			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				// Nothing to do on connect
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// A disconnect and a service discovery both store false under
				// PREFERENCES_ISCONNECT; only a data packet stores true.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				// Style "03" takes only a six-byte packet framed by 0xAA first and 0xBB last, with
				// a command byte at index 1 and two data bytes; any other length or frame changes
				// nothing on screen.
				if (carStyle.equals("03")) {
					if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
						isConnect = true;
						int command = rawValue[1] & 0xFF;
						int valueA = rawValue[2] & 0xFF;
						int valueB = rawValue[3] & 0xFF;
						byte[] valueBytes = { rawValue[2], rawValue[3] };
						int value = ((valueBytes[0] & 0xff) << 8) + (valueBytes[1] & 0xff);

						// Each data byte becomes two lower-case hex digits, so the substrings
						// below always find both digits; for example 0x05 gives "5", padded to
						// "05".
						String valueAi = Integer.toHexString(valueA);
						if (valueAi.length() < 2) {
							valueAi = "0" + valueAi;
						}

						String valueBi = Integer.toHexString(valueB);
						if (valueBi.length() < 2) {
							valueBi = "0" + valueBi;
						}
						// Only command 0xF6 is handled; other commands leave the icons as they
						// are.
						switch (command) {
							// 花瓣
							case 0xF6:
								// Middle two hex digits, expanded to 8 status bits
								String hbString = valueAi.substring(1, 2) + valueBi.substring(0, 1);
								// The two digits are read as hex. Example: bytes 0x01,0x20 give
								// "1"+"2" = 0x12, binary "10010", padded to "00010010".
								int hb = Integer.parseInt(hbString, 16);
								String hbBinary = Integer.toBinaryString(hb);
								// The binary text is re-read as a decimal number only to zero-pad
								// it to eight digits. The largest input, 0xff, gives 11111111,
								// well within int range.
								hbBinary = String.format("%08d", Integer.parseInt(hbBinary));

								// While a run is in progress goChecking is false, and the eight
								// "2" entries end in neither "0" nor "1", so every icon is set
								// transparent.
								if (!goChecking) {
									resultText = "";
									for (int i = 0; i < 8; i++) {
										char num = "22222222".charAt(i);
										resultText += num + ",";
									}
									showCheckHuaBan();
								} else {
									resultText = "";
									for (int i = 0; i < 8; i++) {
										// The leftmost bit goes to the first icon: "00010010"
										// shows a fail on items 4 and 7 and ok on the other six.
										char num = hbBinary.charAt(i);
										resultText += num + ",";
									}
									showCheckHuaBan();
								}
								break;

						}
					}
				} else {
					if (goChecking) {
						// Each byte after the first becomes one hex entry. showCheckNiuNiu reads
						// eleven entries, so a shorter packet is taken as a short one.
						if (rawValue.length > 11) {
							resultText = "";
							// Starting at index 1 skips the first byte. Each byte is written as
							// unpadded hex, so 0x10 gives "10" and 0x0A gives "a"; only the first
							// eleven entries are shown.
							for (int i = 1; i < rawValue.length; i++) {
								currentValue = rawValue[i] & 0xFF;
								currentHex = Integer.toHexString(currentValue);
								resultText += currentHex + ",";
							}
							showCheckNiuNiu();
						} else {
							resultText = "";
							// A packet of eleven bytes or fewer is shown as eleven "0" entries, so
							// every icon shows ok.
							String s = "00000000000";
							for (int i = 0; i < 11; i++) {
								char num = s.charAt(i);
								resultText += num + ",";
							}
							showCheckNiuNiu();
						}
					} else {
						resultText = "";
						// During a run all eleven entries are "2", so every icon is set
						// transparent.
						String s = "22222222222";
						for (int i = 0; i < 11; i++) {
							char num = s.charAt(i);
							resultText += num + ",";
						}
						showCheckNiuNiu();
					}

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_info);
		// The receiver is registered here and unregistered in onDestroy, so it stays active while
		// the screen is paused.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);
		// initView must come before setTypeFace, which uses progressRate and selfCheckCircleView.
		initView();
		setTypeFace();
		initEvent();
	}

	private void initView() {
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_info_title));
		preferences = MyApplication.preferences;
		mEditor = preferences.edit();
		progressRate = (TextView) findViewById(R.id.check_progress_rate);
		selfCheckCircleView = (SelfCheckCircleView) findViewById(R.id.self_check_circleView);

		mItem1 = (ImageView) findViewById(R.id.check_info_item01);
		mItem2 = (ImageView) findViewById(R.id.check_info_item02);
		mItem3 = (ImageView) findViewById(R.id.check_info_item03);
		mItem4 = (ImageView) findViewById(R.id.check_info_item04);
		mItem5 = (ImageView) findViewById(R.id.check_info_item05);
		mItem6 = (ImageView) findViewById(R.id.check_info_item06);
		mItem7 = (ImageView) findViewById(R.id.check_info_item07);
		mItem8 = (ImageView) findViewById(R.id.check_info_item08);
		mItem9 = (ImageView) findViewById(R.id.check_info_item09);
		mItem10 = (ImageView) findViewById(R.id.check_info_item10);
		mItem11 = (ImageView) findViewById(R.id.check_info_item11);
	}

	private void setTypeFace() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Orbitron-Regular.ttf");
		((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item01_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item02_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item03_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item04_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item05_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item06_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item07_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item08_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item09_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item10_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_item11_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_point)).setTypeface(typeFace);
		((TextView) findViewById(R.id.check_info_start)).setTypeface(typeFace);
		progressRate.setTypeface(typeFace);

		findViewById(R.id.check_info_start).setOnClickListener(this);
		progressRate.setText("0%");
		selfCheckCircleView.setProgress(0);

	}

	private void initEvent() {
		findViewById(R.id.top_back).setOnClickListener(this);
		// The list starts empty here and is filled in onResume, which sets how many items are
		// shown.
		resultList = new ArrayList<ImageView>();
	}

	private void startTime() {
		this.timeStart = (long) (System.currentTimeMillis() / 1000.0);

		this.challengeTime = new Timer();
		this.challengeTimeTask = new TimerTask() {
			public void run() {
				CheckInfoActivity.this.mHandler.sendEmptyMessage(0);
			}
		};
		// The timer ticks every 50 ms from the start, so 100 ticks make a run of about five
		// seconds. The task runs on the Timer's own thread, so it only posts message 0, and
		// mHandler does the view work on the thread that created the activity.
		this.challengeTime.schedule(this.challengeTimeTask, 0, 50);

	}

	/**
	 * The null checks let onDestroy call this even if no run was ever started.
	 */
	private void stopTime() {
		if (this.challengeTime != null) {
			this.challengeTime.cancel();
		}

		if (challengeTimeTask != null) {
			this.challengeTimeTask.cancel();
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Each message adds one, and the text and circle follow it; from 1 to 99 the
					// button shows the checking label in its selected state.
					current_time += 1;
					progressRate.setText(current_time + "%");
					selfCheckCircleView.setProgress(current_time);
					if (current_time <= 0) {
						findViewById(R.id.check_info_start).setSelected(false);
						((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
					} else if (current_time < 100) {
						((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.checking));
						findViewById(R.id.check_info_start).setSelected(true);
					} else if (current_time == 100) {
						// At 100 the request sent in onResume goes out again. The timer then
						// stops, the counter returns to 0 and both flags are set, so the next
						// packet is shown as decoded and a new run may start.
						LFBluetootService.getInstent().sendHexString("AA8F010ABB");
						findViewById(R.id.check_info_start).setSelected(false);
						((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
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
	protected void onResume() {
		super.onResume();
		// With no stored style the default "01" takes the eleven-item branch.
		carStyle = MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
		LFBluetootService.getInstent().sendHexString("AA8F010ABB");
		if (carStyle.equals("03")) {
			findViewById(R.id.check_info_item09_ll).setVisibility(View.GONE);
			findViewById(R.id.check_info_item09_view).setVisibility(View.GONE);
			findViewById(R.id.check_info_item10_ll).setVisibility(View.GONE);
			findViewById(R.id.check_info_item10_view).setVisibility(View.GONE);
			findViewById(R.id.check_info_item11_ll).setVisibility(View.GONE);
			findViewById(R.id.check_info_item11_view).setVisibility(View.GONE);

			((TextView) findViewById(R.id.check_info_item01_tv)).setText(getText(R.string.check_info_item21));
			((TextView) findViewById(R.id.check_info_item02_tv)).setText(getText(R.string.check_info_item22));
			((TextView) findViewById(R.id.check_info_item03_tv)).setText(getText(R.string.check_info_item23));
			((TextView) findViewById(R.id.check_info_item04_tv)).setText(getText(R.string.check_info_item24));
			((TextView) findViewById(R.id.check_info_item05_tv)).setText(getText(R.string.check_info_item25));
			((TextView) findViewById(R.id.check_info_item06_tv)).setText(getText(R.string.check_info_item26));
			((TextView) findViewById(R.id.check_info_item07_tv)).setText(getText(R.string.check_info_item27));
			((TextView) findViewById(R.id.check_info_item08_tv)).setText(getText(R.string.check_info_item28));
			// The order of this list decides which icon each entry controls: entry 0 goes to
			// mItem1. Items 9–11 are hidden and left out in this branch.
			resultList.add(mItem1);
			resultList.add(mItem2);
			resultList.add(mItem3);
			resultList.add(mItem4);
			resultList.add(mItem5);
			resultList.add(mItem6);
			resultList.add(mItem7);
			resultList.add(mItem8);
		} else {
			findViewById(R.id.check_info_item09_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.check_info_item09_view).setVisibility(View.VISIBLE);
			findViewById(R.id.check_info_item10_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.check_info_item10_view).setVisibility(View.VISIBLE);
			findViewById(R.id.check_info_item11_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.check_info_item11_view).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.check_info_item01_tv)).setText(getText(R.string.check_info_item01));
			((TextView) findViewById(R.id.check_info_item02_tv)).setText(getText(R.string.check_info_item02));
			((TextView) findViewById(R.id.check_info_item03_tv)).setText(getText(R.string.check_info_item03));
			((TextView) findViewById(R.id.check_info_item04_tv)).setText(getText(R.string.check_info_item04));
			((TextView) findViewById(R.id.check_info_item05_tv)).setText(getText(R.string.check_info_item05));
			((TextView) findViewById(R.id.check_info_item06_tv)).setText(getText(R.string.check_info_item06));
			((TextView) findViewById(R.id.check_info_item07_tv)).setText(getText(R.string.check_info_item07));
			((TextView) findViewById(R.id.check_info_item08_tv)).setText(getText(R.string.check_info_item08));
			resultList.add(mItem1);
			resultList.add(mItem2);
			resultList.add(mItem3);
			resultList.add(mItem4);
			resultList.add(mItem5);
			resultList.add(mItem6);
			resultList.add(mItem7);
			resultList.add(mItem8);
			resultList.add(mItem9);
			resultList.add(mItem10);
			resultList.add(mItem11);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
		// stopTime ends any run still in progress so no more ticks reach the handler.
		stopTime();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.check_info_start:
				if (isChecking) {
					// Clearing goChecking makes incoming packets blank the icons until the count
					// reaches 100%; clearing isChecking makes a second tap only show the toast.
					LFBluetootService.getInstent().sendHexString("AA8F000BBB");
					isChecking = false;
					goChecking = false;
					startTime();
				} else {
					// A tap during a run only shows a toast.
					DensityUtil.showToast(this, getText(R.string.check_info_checking).toString());
				}
				break;
			default:
				break;
		}

	}

	private void showCheckNiuNiu() {
		String[] split = resultText.split(",");
		for (int i = 0; i < 11; i++) {
			// An entry is matched on its last character. "0" or any hex ending in 0, such as "10",
			// shows check_ok; an entry ending in 1, such as "21", shows check_no; anything else,
			// such as "a", is transparent. The split must yield at least eleven entries and
			// resultList must hold at least eleven icons.
			if (split[i].endsWith("0")) {
				resultList.get(i).setImageResource(R.mipmap.check_ok);
			} else if (split[i].endsWith("1")) {
				resultList.get(i).setImageResource(R.mipmap.check_no);
			} else {
				resultList.get(i).setImageResource(R.color.transparent);
			}
		}

	}

	private void showCheckHuaBan() {
		String[] split = resultText.split(",");
		for (int i = 0; i < 8; i++) {
			// This is the same mapping applied to eight entries, each a single "0", "1" or "2"
			// from the 0xF6 branch.
			if (split[i].endsWith("0")) {
				resultList.get(i).setImageResource(R.mipmap.check_ok);
			} else if (split[i].endsWith("1")) {
				resultList.get(i).setImageResource(R.mipmap.check_no);
			} else {
				resultList.get(i).setImageResource(R.color.transparent);
			}
		}

	}

}

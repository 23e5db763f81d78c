/*
 * Lets the user pick one of three driving modes for a Bluetooth-connected device and keeps the
 * highlighted choice in step with what the device reports. onCreate registers a broadcast receiver
 * for bond and GATT actions, then binds the views, font and click listeners; onResume reads car
 * style, unit and connection flag from shared preferences, sets the labels and restores the saved
 * mode. Every highlight change goes through mHandler, where message code 1 to 3 selects one row
 * and 4 clears all. Taps send command strings through LFBluetootService and save the mode, while
 * 0xf6 data frames from the device set and save the mode unless a tap is still being handled.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.bluetooth.LFBluetootService;
import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

public class ModeSelectActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "ModeSelectActivity";
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    /**
     * Debug switch; when true the receiver logs each GATT action and the decoded frame values.
     */
    private static final boolean D = true;

    private ImageView mButton_beginner, mButton_Inter, mButton_Advanced;
    private TextView mBeginnerTv, mInterTv, mAdvancedTv;
    /**
     * isConnect mirrors PREFERENCES_ISCONNECT: onResume loads it and the receiver rewrites both
     * the field and the stored value.
     */
    private boolean isCurrent, isConnect;

    private ImageView mImage_back;
    private TextView mText_title;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    private Handler mTimerHandler;
    /**
     * Mode restored in onResume; 1 to 3 highlight a row, and the default 4 leaves none
     * highlighted.
     */
    private int selectMode;
    /**
     * Loaded in onResume with default "01"; "03" changes the labels, the commands a tap sends, and
     * which digit of an incoming frame picks the mode.
     */
    private String carStyle;
    private String mUnit;
    /**
     * True from a tap until its last delayed send runs, about 200 ms later; while true, incoming
     * 0xf6 frames do not change the highlight or the saved mode.
     */
    private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_select);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
        // whole lifetime, not only while it is in the foreground.
        registerReceiver(mReceiver, filter);

		// initView must run first, because setTypeface and initEvent use the views it assigns.
		initView();
        setTypeface();
		initEvent();
	}

	private void setTypeface(){
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Orbitron-Regular.ttf");

        mText_title.setTypeface(typeFace);
        mBeginnerTv.setTypeface(typeFace);
        mInterTv.setTypeface(typeFace);
        mAdvancedTv.setTypeface(typeFace);
    }

	private void initView()
	{
		mButton_beginner = (ImageView) findViewById(R.id.mode_begin);
        mButton_Inter = (ImageView) findViewById(R.id.mode_inter);
        mButton_Advanced = (ImageView) findViewById(R.id.mode_advanced);

        mBeginnerTv = (TextView) findViewById(R.id.tv_mode_begin);
        mInterTv = (TextView) findViewById(R.id.tv_mode_inter);
        mAdvancedTv = (TextView) findViewById(R.id.tv_mode_advanced);

		mImage_back = (ImageView) findViewById(R.id.top_back);
		mText_title = (TextView)findViewById(R.id.text_title);
		// Schedules the delayed command sends and the reset of isClick in onClick.
		mTimerHandler = new Handler();

        preferences = MyApplication.preferences;
        // One editor is reused for every write in this screen; each write is followed by commit,
        // which saves synchronously.
        mEditor = preferences.edit();
	}

	private void initEvent()
	{
        findViewById(R.id.ll_beginner).setOnClickListener(this);
		findViewById(R.id.ll_intemerdiate).setOnClickListener(this);
		findViewById(R.id.ll_advanced).setOnClickListener(this);
		mImage_back.setOnClickListener(this);

		mText_title.setText(getText(R.string.mode_title));

	}

    @Override
    protected void onResume() {
        super.onResume();
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);


        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");

        // Car style "03" shows gear labels in the chosen unit, where any unit other than "MPH"
        // falls back to the km/h texts; every other style shows the beginner, intermediate and
        // advanced texts.
        if(carStyle.equals("03")){
            if(mUnit.equals("MPH")){
                mBeginnerTv.setText(getText(R.string.mode_gear01_mph));
                mInterTv.setText(getText(R.string.mode_gear02_mph));
                mAdvancedTv.setText(getText(R.string.mode_gear03_mph));
            }else{
                mBeginnerTv.setText(getText(R.string.mode_gear01_kmh));
                mInterTv.setText(getText(R.string.mode_gear02_kmh));
                mAdvancedTv.setText(getText(R.string.mode_gear03_kmh));
            }

        }else{
            mBeginnerTv.setText(getText(R.string.mode_beginner));
            mInterTv.setText(getText(R.string.mode_intemerdiate));
            mAdvancedTv.setText(getText(R.string.mode_advanced));
        }

        // When disconnected the highlight is cleared with code 4 and the saved mode is left as it
        // is, so it comes back once the flag is true again.
        if (isConnect){
            selectMode = preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 4);
            mHandler.sendEmptyMessage(selectMode);
        }else{
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

	/**
	 * Created as a field, so it runs its messages on the thread that builds the activity; every
	 * highlight change goes through here so the image and its label always switch together.
	 */
	private Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				mButton_beginner.setSelected(true);
				mButton_Inter.setSelected(false);
				mButton_Advanced.setSelected(false);

                mBeginnerTv.setSelected(true);
                mInterTv.setSelected(false);
                mAdvancedTv.setSelected(false);
				break;

			case 2:
				mButton_beginner.setSelected(false);
				mButton_Inter.setSelected(true);
				mButton_Advanced.setSelected(false);

                mBeginnerTv.setSelected(false);
                mInterTv.setSelected(true);
                mAdvancedTv.setSelected(false);
				break;

			case 3:
				mButton_beginner.setSelected(false);
				mButton_Inter.setSelected(false);
				mButton_Advanced.setSelected(true);

                mBeginnerTv.setSelected(false);
                mInterTv.setSelected(false);
                mAdvancedTv.setSelected(true);
				break;

            // Clears all six views; any code outside 1 to 4 falls through the switch and leaves
            // the highlight unchanged.
            case 4:
                mButton_beginner.setSelected(false);
                mButton_Inter.setSelected(false);
                mButton_Advanced.setSelected(false);

                mBeginnerTv.setSelected(false);
                mInterTv.setSelected(false);
                mAdvancedTv.setSelected(false);
                break;

			}
		};

	};

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) 
			{
		        // A missing extra yields -1, which matches no case, so only the log line is
		        // skipped.
		        final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);   
		        switch (state) 
		        {   
		        case BluetoothDevice.BOND_BONDING:   
		            
		        	Log.e(TAG, "BluetoothDevice bonding");
		            break;   
		        case BluetoothDevice.BOND_BONDED:    
		            
		        	Log.e(TAG, "BluetoothDevice bonded");
		            break;   
		        case BluetoothDevice.BOND_NONE:   
		            
		        	Log.e(TAG, "BluetoothDevice not bonded");
		            break;   

		        }  
		        
			} 
			else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action))
			{
				if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

			}
			else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action))
			{
				if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // Writes false straight to preferences, so the next onResume clears the highlight
                // instead of restoring the saved mode.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
			}
			else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
			{
                // Discovery also stores false; only a data frame arriving marks the device as
                // connected.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
				if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			}
			else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action))
			{
                // Any data broadcast marks the device connected, even one whose frame is later
                // rejected by the check below.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if (D) Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				if (D) Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// Frame: 0xAA, command, value A, value B, ?, 0xBB
				if (rawValue.length == 6 && (rawValue[0]&0xff)==0xaa && (rawValue[5]&0xff)==0xbb)
				{
                    isConnect = true;
					int command = rawValue[1]&0xff;
					int resultValue_a = rawValue[2]&0xff;
					int resultValue_b = rawValue[3]&0xff;

					byte[] valueBytes = {rawValue[2], rawValue[3]};
					// Joins A and B big-endian; for example A = 0x14 and B = 0x31 give 0x1431 =
					// 5169, which is only logged.
					int value = (valueBytes[0]&0xff) << 8 | (valueBytes[1]&0xff);
					if (D) Log.d("value=", String.valueOf(value));

					String resultValueAi =  Integer.toHexString(resultValue_a);
					// Padding keeps the string two characters long so substring(1,2) always takes
					// the low digit; for A = 0x05 the text "5" becomes "05", giving "5".
					if (resultValueAi.length()<2) {
						resultValueAi = "0"+resultValueAi;
					}
					Log.d("resultValueAi==", resultValueAi);

					// Only command 0xf6 is handled; frames with any other command pass the checks
					// and are then ignored.
					switch (command)
					{
						case 0xf6:
							
							String resultValueBi =  Integer.toHexString(resultValue_b);
							if (resultValueBi.length()<2) {
								resultValueBi = "0"+resultValueBi;
							}
							Log.i("resultValueBi==", resultValueBi);

							// Only the low hex digit of value A is used. For example, A = 0x14
							// gives "14", then "4", so force = 4 and mode 2.
							String qingJiao = resultValueAi.substring(1,2);

							// For value B, the high digit becomes sensitivity and the low digit becomes speedCode.
							// For example, B = 0x31 gives sensitivity = 3 and speedCode = 1.
							String zhuanXiang = resultValueBi.substring(0,1);

							String maxSpeed = resultValueBi.substring(1,2);

							int force= Integer.parseInt(qingJiao,16);
							int sensitivity= Integer.parseInt(zhuanXiang,16);
							int speedCode= Integer.parseInt(maxSpeed,16);
							Log.i("mode_value==", "  ib==" + force + "  ic==" + sensitivity + "  id==" + speedCode);

                            // Skipped while a tap's commands are still being sent, so the row the
                            // user just chose is not overwritten by a frame that arrives in the
                            // meantime.
                            if(!isClick) {
                                if (carStyle.equals("03")) {// mode taken from the max speed nibble
									// Speed codes 1, 2 and 3 map directly to modes 1 to 3; for
									// example B = 0x32 gives speedCode 2 and mode 2. Any other
									// code keeps the current highlight and saved mode.
									if (speedCode == 0x01) {
										mHandler.sendEmptyMessage(1);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
										mEditor.commit();
									} else if (speedCode == 0x02) {
										mHandler.sendEmptyMessage(2);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
										mEditor.commit();
									} else if (speedCode == 0x03) {
										mHandler.sendEmptyMessage(3);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
										mEditor.commit();
									}
                                } else {// mode taken from the low nibble of value A

                                    // Force 1, 4 and 6 map to modes 1, 2 and 3; any other value,
                                    // such as A = 0x12 giving 2, changes nothing.
                                    if (force == 0x01) {
										mHandler.sendEmptyMessage(1);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
										mEditor.commit();
									} else if (force == 0x04) {
										mHandler.sendEmptyMessage(2);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
										mEditor.commit();
									} else if (force == 0x06) {
										mHandler.sendEmptyMessage(3);
										mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
										mEditor.commit();
									}
                                }
                            }
							break;
					}
				}
			}
		}
	};



	@Override
	public void onClick(View v)
	{
		// Each mode row sends its commands, then highlights the row and saves the mode at once,
		// without waiting for the device to answer.
		switch (v.getId())
		{
			case R.id.top_back:
				this.finish();
				break;

			case R.id.ll_beginner:
				isClick = true;
                if (carStyle.equals("03")) {
                    // Car style "03" sends a single command, and isClick is cleared 200 ms later.
                    LFBluetootService.getInstent().sendHexString("AA6F0109BB");
                    mTimerHandler.postDelayed(new Runnable() {
							   public void run() {
									isClick = false;
							   }
						   }, 200);
                }else{
                    // Other styles send three commands: the first now, the next after 100 ms and
                    // the last after 200 ms, and the last one also clears isClick.
                    LFBluetootService.getInstent().sendHexString("AA5F0109BB");
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendHexString("AA6F0608BB");
                        }
                    }, 100);
                    mTimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            LFBluetootService.getInstent().sendHexString("AA7F0307BB");
                            isClick = false;
                        }
                    }, 200);
                }
                // Same handler code that the receiver uses for a 0xf6 frame that maps to this
                // mode, so a tap and a device report leave the same state.
                mHandler.sendEmptyMessage(1);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                mEditor.commit();
				break;

			case R.id.ll_intemerdiate:
				isClick = true;
                if (carStyle.equals("03")) {
                    LFBluetootService.getInstent().sendHexString("AA6F0209BB");
                    mTimerHandler.postDelayed(new Runnable() {
							   public void run() {
									isClick = false;
							   }
						   }, 200);

                }else{
					// Same three-step timing as the beginner row, with the command strings for
					// mode 2.
					LFBluetootService.getInstent().sendHexString("AA5F0409BB");
					mTimerHandler.postDelayed(new Runnable() {
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA6F0A08BB");
						}
					}, 100);
					mTimerHandler.postDelayed(new Runnable() {
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA7F0607BB");
							isClick = false;
						}
					}, 200);

				}

				mHandler.sendEmptyMessage(2);
				mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
				mEditor.commit();
				break;

			case R.id.ll_advanced:
				isClick = true;
                if (carStyle.equals("03")) {
                    LFBluetootService.getInstent().sendHexString("AA6F0308BB");
                    mTimerHandler.postDelayed(new Runnable() {
							   public void run() {
									isClick = false;
							   }
						   }, 200);

                }else{
					// Same three-step timing again, with the command strings for mode 3.
					LFBluetootService.getInstent().sendHexString("AA5F0608BB");
					mTimerHandler.postDelayed(new Runnable() {
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA6F0F06BB");
						}
					}, 100);
					mTimerHandler.postDelayed(new Runnable() {
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA7F0A07BB");
							isClick = false;
						}
					}, 200);

				}
				// Highlights and saves mode 3 as soon as the tap is handled, while the delayed
				// sends are still pending.
				mHandler.sendEmptyMessage(3);
				mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
				mEditor.commit();
				break;
            default:
                break;
		}

	}

}

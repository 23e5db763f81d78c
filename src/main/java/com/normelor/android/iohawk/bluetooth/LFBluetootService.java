package com.normelor.android.iohawk.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.normelor.android.iohawk.utils.Constants;
import com.normelor.android.iohawk.utils.MyApplication;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The Bluetooth LE link to the vehicle. MainActivity starts it; getInstent() returns the running
 * instance. Every GATT event is handled on the main thread and told to the screens by an ordinary
 * broadcast.
 *
 * The vehicle offers one serial service with one characteristic that is written for commands and
 * notifies frames and text replies, one per notification:
 *   service        0000ffe0-0000-1000-8000-00805f9b34fb
 *   characteristic 0000ffe1-0000-1000-8000-00805f9b34fb (write, notify)
 *   notifications are switched on through its descriptor 00002902-0000-1000-8000-00805f9b34fb.
 *
 * Password: once notifications are on, the service asks for it with ACTION_BLE_REQUEST_PASSWORD,
 * or sends "CODE=" + the password it holds. The vehicle answers "CODE=OK" (accepted: the password
 * is stored under Constants.PREFERENCES_BLUETOOTH_PASSWORD, ACTION_BLE_CODE_OK) or "CODE=ERROR"
 * (refused: ACTION_BLE_REQUEST_PASSWORD_AGAIN). A refused password that was typed drops the link;
 * when the refused one is the password held and sent by itself on this link, the link stays, so
 * that the password typed next reaches the vehicle. These two replies are not passed on as data.
 */
public class LFBluetootService extends Service {
    private static final String TAG = "LFBluetootService";

    public static final String ACTION_GATT_CONNECTED = "com.normelor.android.iohawk.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.normelor.android.iohawk.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.normelor.android.iohawk.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.normelor.android.iohawk.ACTION_DATA_AVAILABLE";
    public static final String ACTION_BLE_REQUEST_PASSWORD = "com.normelor.android.iohawk.ACTION_BLE_REQUEST_PASSWORD";
    public static final String ACTION_BLE_REQUEST_PASSWORD_AGAIN = "com.normelor.android.iohawk.ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public static final String ACTION_BLE_CODE_OK = "com.normelor.android.iohawk.ACTION_BLE_CODE_OK";
    /** Registered by DiscoverActivity; never sent. */
    public static final String ACTION_START_SCAN = "com.normelor.android.iohawk.ACTION_START_SCAN";
    /** The bytes of one notification (byte[]). */
    public static final String EXTRA_DATA = "com.normelor.android.iohawk.EXTRA_DATA";

    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String CODE_OK = "CODE=OK";
    public static final String CODE_ERROR = "CODE=ERROR";

    private static LFBluetootService instance;

    public BluetoothManager bluetoothManager;
    /** The password last sent with CODE=; sent again by itself on the next connection. */
    public String password;

    private BluetoothAdapter bluetoothAdapter;
    private BleDevicesAdapter devicesAdapter;
    private Handler handler;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic serial;
    private String connectedAddress;
    private boolean scanning;
    // The held password went out by itself on this link and was not refused yet.
    private boolean heldPasswordSent;
    // Writes wait here and go out one at a time, each after the last one is confirmed.
    private final LinkedList<byte[]> writes = new LinkedList<>();
    private boolean writing;

    public static LFBluetootService getInstent() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        devicesAdapter = new BleDevicesAdapter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopScan();
        if (gatt != null) gatt.close();
        gatt = null;
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public BleDevicesAdapter getBleDevicesAdapter() {
        return devicesAdapter;
    }

    private BluetoothLeScanner scanner() {
        return bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ? null : bluetoothAdapter.getBluetoothLeScanner();
    }

    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null || scanning) return;
        try {
            scanner.startScan(scanCallback);
            scanning = true;
        } catch (SecurityException e) {
            Log.w(TAG, "scan not permitted", e);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException e) {
                Log.w(TAG, "scan not permitted", e);
            }
        }
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    devicesAdapter.addDevice(device);
                }
            });
        }
    };

    /** Drops any earlier link and connects to the vehicle at this address. */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) return false;
        if (gatt != null) gatt.close();
        resetLink();
        gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void disconnect(String address) {
        if (gatt != null && address != null && address.equals(gatt.getDevice().getAddress())) {
            gatt.disconnect();
        }
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    private void resetLink() {
        gatt = null;
        serial = null;
        connectedAddress = null;
        writes.clear();
        writing = false;
    }

    public void sendString(String text) {
        write(text.getBytes());
    }

    /** Writes the bytes of a hex text of either case, e.g. "AA0F010BBB". */
    public void sendHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        write(bytes);
    }

    /** Queued; dropped while nothing is connected. */
    private void write(byte[] bytes) {
        if (gatt == null || serial == null) return;
        writes.add(bytes);
        nextWrite();
    }

    private void nextWrite() {
        while (!writing && !writes.isEmpty() && serial != null) {
            writing = true;
            serial.setValue(writes.peek());
            if (!gatt.writeCharacteristic(serial)) {
                Log.w(TAG, "write failed");
                writes.poll();
                writing = false;
            }
        }
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /** After the notifications are on: ask for the password, or send the one held. */
    private void serialReady(BluetoothGattCharacteristic characteristic) {
        serial = characteristic;
        broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
        heldPasswordSent = password != null;
        if (password != null) {
            sendString("CODE=" + password);
        } else {
            broadcast(ACTION_BLE_REQUEST_PASSWORD, null);
        }
    }

    private void received(byte[] data) {
        String text = new String(data);
        if (CODE_OK.equals(text)) {
            MyApplication.preferences.edit().putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();
            broadcast(ACTION_BLE_CODE_OK, null);
        } else if (CODE_ERROR.equals(text)) {
            password = null;
            broadcast(ACTION_BLE_REQUEST_PASSWORD_AGAIN, null);
            if (!heldPasswordSent) gatt.disconnect();
            heldPasswordSent = false;
        } else {
            broadcast(ACTION_DATA_AVAILABLE, data);
        }
    }

    // GATT events arrive on a binder thread; each is handled on the main thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connectedAddress = g.getDevice().getAddress();
                        devicesAdapter.currentDeviceAddress = connectedAddress;
                        broadcast(ACTION_GATT_CONNECTED, null);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        g.close();
                        resetLink();
                        devicesAdapter.currentDeviceAddress = null;
                        broadcast(ACTION_GATT_DISCONNECTED, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERIAL_SERVICE);
                    BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(SERIAL_CHARACTERISTIC);
                    if (g != gatt || c == null) return;
                    g.setCharacteristicNotification(c, true);
                    BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                    if (d == null) {
                        serialReady(c);
                    } else {
                        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(d);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) serialReady(d.getCharacteristic());
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || !writing) return;
                    writes.poll();
                    writing = false;
                    nextWrite();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            notified(g, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            notified(g, value);
        }

        private void notified(final BluetoothGatt g, byte[] value) {
            final byte[] data = value == null ? new byte[0] : value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) received(data);
                }
            });
        }
    };
}

/* Stand-in for the vehicle (a device) at the far end of the app's BLE link, for Robolectric runs and tests. */
package vehicle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the vehicle itself (the BLE device at the far end of LFBluetootService), for
 * Robolectric runs and tests. It plugs into Robolectric's Bluetooth shadows: advertise() hands it
 * to LE scans, it accepts the GATT connection with the serial service 0000ffe0 / characteristic
 * 0000ffe1 (write, notify) and its 2902 descriptor, reads what the app writes and notifies replies.
 *
 * Protocol: "CODE=pw" is answered "CODE=OK" or "CODE=ERROR" (password 000000 until "SC+pw");
 * nothing else is answered before. Then: GETDEVID answers the model id; "+UNIT=", "+ZSST=",
 * "+CRZE=", "HLGT=" set a value ("=0"/"=1") or answer it ("=?"); "SN+name" renames, "LGHT+..."
 * keeps the light string; hex commands AA cmd val chk BB: 0F power, 5F driving force, 6F speed code
 * (gear for "03", max km/h otherwise), 7F sensitivity, BF auto-shutdown minutes, 3F floodlight
 * (0 off), 8F self-check report (01 on, 00 off), 33 the V3 light frame (kept whole).
 * While unlocked it pushes its status every second and after each command: 6-byte models
 * AA cmd a b z BB (z = 0 bits of cmd, a, b) F1 battery/speed, F2 trip, F3 odometer, F5 temperature
 * and current, F6 force/sensitivity/speed code (for "03": self-check digits and gear), F7 floodlight
 * and power, F9 versions, FA shutdown, and while the report is on a 14-byte self-check frame
 * AA s1..s11 z BB; 10-byte models ("05", "L1 New") AA cmd b2..b7 x BB (x = XOR of bytes 1..7)
 * A1 battery/speed/gear, A2 trip/odometer, A3 self-check bits and versions.
 */
public class SimulatedVehicle {
    public static final String ID_01 = "HX2121", ID_03 = "HX2122", ID_05 = "imoogoo-ihk23",
            ID_V3 = "imoogoo-ihk24", ID_L1_NEW = "imoogoo-ihk25";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String deviceId;
    public final BluetoothDevice device;
    public String name, password = "000000", light, lightV3;
    public boolean power = true, floodlight, report;
    public int battery = 80, force = 4, speedCode = 10, sensitivity = 6, shutdown = 30;
    public int temperature = 25, current = 3, firmware = 12, software = 23;
    public double speed, trip = 1.5, odometer = 120.3;
    /** "+UNIT", "+ZSST", "+CRZE", "HLGT" → "0"/"1". */
    public final Map<String, String> settings = new HashMap<>();
    /** Everything the app wrote, as text or upper-case hex. */
    public final List<String> received = new ArrayList<>();
    private final boolean[] faults = new boolean[12];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic serial;
    private boolean unlocked;

    /** A vehicle of the model with this id (ID_01 ...); switches the phone's Bluetooth LE on. */
    public SimulatedVehicle(String name, String address, String deviceId) {
        this.name = name;
        this.deviceId = deviceId;
        for (String k : new String[]{"+UNIT", "+ZSST", "+CRZE", "HLGT"}) settings.put(k, "0");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Shows up in the LE scans running now and in those started later. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public boolean isConnected() {
        return gatt != null;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /** The vehicle drops the link. */
    public void disconnect() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public void setSpeed(double kmh) {
        speed = kmh;
        push();
    }

    public void setBattery(int percent) {
        battery = percent;
        push();
    }

    /** Self-check items (1-based) that fail; none = all ok. */
    public void setFaults(int... items) {
        java.util.Arrays.fill(faults, false);
        for (int i : items) faults[i] = true;
        push();
    }

    private boolean longFrames() {
        return deviceId.equals(ID_05) || deviceId.equals(ID_L1_NEW);
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        final ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        serial = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        // Sees every write the app makes, then lets the app's callback have it.
        shadow.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt = null;
                    unlocked = false;
                }
                app.onConnectionStateChange(g, status, state);
            }
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue().clone();
                handler.post(() -> handle(value));
                app.onCharacteristicWrite(g, c, status);
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void notifyApp(byte[] value) {
        if (gatt == null) return;
        serial.setValue(value);
        app.onCharacteristicChanged(gatt, serial, value);
    }

    private void reply(String text) {
        notifyApp(text.getBytes());
    }

    private void handle(byte[] v) {
        int n = v.length;
        boolean hex = n >= 5 && (v[0] & 0xFF) == 0xAA && (v[n - 1] & 0xFF) == 0xBB;
        String text = new String(v);
        StringBuilder sb = new StringBuilder();
        for (byte b : v) sb.append(String.format("%02X", b & 0xFF));
        received.add(hex ? sb.toString() : text);
        if (!hex && text.startsWith("CODE=")) {
            unlocked = text.substring(5).equals(password);
            reply(unlocked ? "CODE=OK" : "CODE=ERROR");
            if (unlocked) tick();
            return;
        }
        if (!unlocked) return;
        if (hex) {
            int val = v[2] & 0xFF;
            switch (v[1] & 0xFF) {
                case 0x0F: power = val == 1; break;
                case 0x5F: force = val; break;
                case 0x6F: speedCode = val; break;
                case 0x7F: sensitivity = val; break;
                case 0xBF: shutdown = val; break;
                case 0x3F: floodlight = val != 0; break;
                case 0x8F: report = val == 1; break;
                case 0x33: lightV3 = sb.toString(); break;
            }
            push();
        } else if (text.equals("GETDEVID")) {
            reply(deviceId);
        } else if (text.startsWith("SN+")) {
            name = text.substring(3);
            shadowOf(device).setName(name);
        } else if (text.startsWith("SC+")) {
            password = text.substring(3);
        } else if (text.startsWith("LGHT+")) {
            light = text.substring(5);
        } else if (text.contains("=") && settings.containsKey(text.substring(0, text.indexOf('=')))) {
            String key = text.substring(0, text.indexOf('=')), value = text.substring(key.length() + 1);
            if (value.equals("?")) reply(key + "=" + settings.get(key));
            else settings.put(key, value);
        }
    }

    /** Pushes the status each second while unlocked; the ride adds to trip and odometer. */
    private void tick() {
        if (!unlocked) return;
        push();
        handler.postDelayed(() -> {
            trip += speed / 3600;
            odometer += speed / 3600;
            tick();
        }, 1000);
    }

    /** Pushes the whole status now. */
    public void push() {
        if (!unlocked) return;
        int tenths = (int) Math.round(speed * 10), tripT = (int) Math.round(trip * 10), odoT = (int) Math.round(odometer * 10);
        if (longFrames()) {
            int bits = 0;
            for (int i = 1; i <= 5; i++) if (faults[i]) bits |= 1 << (8 - i);
            int gear = force <= 2 ? 1 : force <= 4 ? 2 : 3;
            notifyApp(frame10(0xA1, 0, battery, tenths >> 8, tenths, 0, gear));
            notifyApp(frame10(0xA2, 0, tripT >> 8, tripT, odoT >> 16, odoT >> 8, odoT));
            notifyApp(frame10(0xA3, 0, bits, software, firmware, 0, 0));
            return;
        }
        boolean g03 = deviceId.equals(ID_03);
        int code = 0;
        for (int i = 1; i <= 8; i++) if (faults[i]) code |= 1 << (8 - i);
        notifyApp(frame6(0xF1, battery, Math.min(255, g03 ? (int) Math.round(speed) : tenths)));
        notifyApp(frame6(0xF2, tripT >> 8, tripT));
        notifyApp(frame6(0xF3, odoT >> 8, odoT));
        notifyApp(g03 ? frame6(0xF5, temperature, current) : frame6(0xF5, current, temperature));
        notifyApp(g03 ? frame6(0xF6, code >> 4, (code & 0xF) << 4 | speedCode)
                : frame6(0xF6, force, sensitivity << 4 | speedCode));
        notifyApp(frame6(0xF7, floodlight ? 0x10 : 0, power ? (speed > 0 ? 3 : 1) : 0));
        notifyApp(frame6(0xF9, firmware, software));
        notifyApp(frame6(0xFA, shutdown, 0));
        if (report && !g03) {
            byte[] f = new byte[14];
            int zeros = 0;
            for (int i = 1; i <= 11; i++) {
                f[i] = (byte) (faults[i] ? 1 : 0);
                zeros += 8 - Integer.bitCount(f[i]);
            }
            f[0] = (byte) 0xAA;
            f[12] = (byte) zeros;
            f[13] = (byte) 0xBB;
            notifyApp(f);
        }
    }

    private static byte[] frame6(int cmd, int a, int b) {
        int zeros = 24 - Integer.bitCount(cmd & 0xFF) - Integer.bitCount(a & 0xFF) - Integer.bitCount(b & 0xFF);
        return new byte[]{(byte) 0xAA, (byte) cmd, (byte) a, (byte) b, (byte) zeros, (byte) 0xBB};
    }

    private static byte[] frame10(int cmd, int... b) {
        byte[] f = new byte[10];
        f[0] = (byte) 0xAA;
        f[1] = (byte) cmd;
        for (int i = 0; i < 6; i++) f[2 + i] = (byte) b[i];
        for (int i = 1; i <= 7; i++) f[8] ^= f[i];
        f[9] = (byte) 0xBB;
        return f;
    }
}

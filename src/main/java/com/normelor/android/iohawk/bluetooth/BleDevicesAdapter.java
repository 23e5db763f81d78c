/*
 * Keeps an ordered list of Bluetooth devices, unique by address, and feeds it to a list view. The
 * addDevice method appends a device and redraws the list. The removeDevice and clearButDevices
 * methods change the list without notifying it, which leaves the redraw to the caller. The getView
 * method reuses recycled rows and marks the one whose address equals currentDeviceAddress.
 */
package com.normelor.android.iohawk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normelor.android.iohawk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles found by LFBluetootService's scan, as DiscoverActivity lists them: one row per
 * vehicle with its name and address; the row of currentDeviceAddress is marked connected.
 */
public class BleDevicesAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /** The address of the connected vehicle, or null. */
    public String currentDeviceAddress;

    public BleDevicesAdapter(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Adds a vehicle once. */
    public void addDevice(BluetoothDevice device) {
        // Duplicates are found by comparing addresses in a linear scan, so a device reported again
        // by later scan results leaves both the list and the view untouched.
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) return;
        }
        devices.add(device);
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        // A position out of range, such as -1 or size(), gives null instead of throwing.
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    public void removeDevice(int position) {
        if (position >= 0 && position < devices.size()) devices.remove(position);
    }

    /** Drops every vehicle except those in keep. */
    public void clearButDevices(List<BluetoothDevice> keep) {
        // A null keep list keeps nothing, so the call then empties the whole list.
        ArrayList<String> addresses = new ArrayList<>();
        if (keep != null) {
            for (BluetoothDevice d : keep) addresses.add(d.getAddress());
        }
        // Walking from the end lets remove(i) run without shifting entries that have not been
        // checked yet.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (!addresses.contains(devices.get(i).getAddress())) devices.remove(i);
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set below, so no value from an earlier
        // device remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        ((TextView) view.findViewById(R.id.device_name)).setText(name == null ? context.getText(R.string.unknown_device) : name);
        ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
        // Calling equals on the device's address also handles a null currentDeviceAddress: then no
        // row is marked.
        view.findViewById(R.id.device_connected).setVisibility(
                device.getAddress().equals(currentDeviceAddress) ? View.VISIBLE : View.GONE);
        return view;
    }
}

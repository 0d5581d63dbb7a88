package com.belbeza.yaya.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned brushing guide with its signal and row state (0/3 idle, 2 connecting). Two entries are
 * equal when they are the same device address.
 */
public class BlueDevice {
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private int connectedState;

    public BlueDevice(BluetoothDevice bluetoothDevice, int rssi, int connectedState) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.connectedState = connectedState;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public int getConnectedState() {
        return connectedState;
    }

    public void setConnectedState(int connectedState) {
        this.connectedState = connectedState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlueDevice && bluetoothDevice.getAddress().equals(((BlueDevice) o).bluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.getAddress().hashCode();
    }
}

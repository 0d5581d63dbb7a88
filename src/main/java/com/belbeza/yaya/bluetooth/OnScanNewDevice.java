/*
 * Callback that receives a scanned BluetoothDevice together with an int.
 */
package com.belbeza.yaya.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface OnScanNewDevice {

    void onScanNewDevice(BluetoothDevice device, int i);
}

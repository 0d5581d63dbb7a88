/*
 * Scans for BLE devices through BluetoothLeScanner with no filters and low-power settings, and
 * forwards each ScanResult's device and RSSI to the listener from startScanBle. createScanner
 * fetches the scanner once and caches it. It runs first in the constructor and again on each
 * start, so a scan requested while Bluetooth is off does nothing. When a Handler is given, it gets
 * message 10004 after SCAN_TIME.
 */
package com.belbeza.yaya.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

public class Api21Bluetooth extends BaseBletooth {

    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mOnScanNewDevice != null) {
                mOnScanNewDevice.onScanNewDevice(result.getDevice(), result.getRssi());
            }
        }
    };
    private OnScanNewDevice mOnScanNewDevice;

    public Api21Bluetooth(Context context) {
        super(context);
        createScanner();
    }

    @Override
    public void startScanBle(OnScanNewDevice onScanNewDevice, Handler handler) {
        if (createScanner()) {
            mOnScanNewDevice = onScanNewDevice;
            mIsScanDevice = true;
            bluetoothLeScanner.startScan(null, buildScanSettings(), scanCallback);
            if (handler != null) {
                // 扫描超时消息
                handler.sendEmptyMessageDelayed(10004, SCAN_TIME);
            }
        }
    }

    /**
     * 停止扫描设备
     *
     */
    @Override
    public void stopScanBle() {
        // If Bluetooth was turned off during a scan, stopScan is skipped and the scanning flag
        // stays true.
        if (mIsScanDevice && isBoothToothEnable()) {
            mIsScanDevice = false;
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    /**
     * Returns true once a scanner is cached; while Bluetooth is off, or when the adapter yields no
     * scanner, it returns false and the field stays null for the next attempt.
     */
    private boolean createScanner() {
        if (isBoothToothEnable()) {
            if (bluetoothLeScanner != null) {
                return true;
            }
            if ((bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner()) != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }
}

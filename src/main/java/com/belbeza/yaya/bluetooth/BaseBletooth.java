/*
 * Shared base for the two BLE scanner variants. It resolves the BluetoothAdapter from the
 * application context, holds the scanning flag and the 10-second SCAN_TIME that subclasses use,
 * and opens GATT connections by address. isBoothToothEnable returns false when the device has no
 * adapter, as well as when Bluetooth is off.
 */
package com.belbeza.yaya.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.belbeza.yaya.MyApp;

public abstract class BaseBletooth {

    // 10  秒的扫描
    protected static final int SCAN_TIME = 10000;
    protected boolean mIsScanDevice = false;
    protected BluetoothAdapter mBluetoothAdapter;
    protected BluetoothManager mBlueManager;

    public BaseBletooth(Context context) {
        Context applicationContext = context.getApplicationContext();

        mBlueManager = (BluetoothManager) applicationContext.getSystemService(Context
                .BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which is what isSupportBlueTooth
        // and the null check in connectedDevice test for.
        mBluetoothAdapter = mBlueManager.getAdapter();
    }

    /**
     * 判断手机是否支持蓝牙设备
     *
     * @return 是否支持蓝牙设备
     */
    private boolean isSupportBlueTooth() {
        return mBluetoothAdapter != null;
    }

    /**
     * 判断是否开启蓝牙设置
     *
     * @return 是否开启
     */
    public boolean isBoothToothEnable() {
        if (isSupportBlueTooth()) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;

    }

    public abstract void startScanBle(OnScanNewDevice onScanNewDevice, Handler handler);

    public abstract void stopScanBle();

    /**
     * 连接设备
     */
    public void connectedDevice(String address, BluetoothGattCallback gattCallBack) {
        if (mBluetoothAdapter == null) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address; connectGatt
        // with autoConnect false makes a direct connection and reports events to gattCallBack.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        device.connectGatt(MyApp.getInstance().getApplication(), false, gattCallBack);
    }

    public boolean isScanDevice() {
        return mIsScanDevice;

    }

}

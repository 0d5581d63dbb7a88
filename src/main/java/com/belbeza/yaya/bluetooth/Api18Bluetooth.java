/*
 * Scans for BLE devices through the adapter's startLeScan call and forwards each result's device
 * and signal strength to the listener given in startScanBle. Starting a scan stores the listener
 * and sets the shared scanning flag. When a Handler is passed, starting also posts message 10004
 * after SCAN_TIME. stopScanBle stops the scan only when that flag is set and Bluetooth is on.
 */
package com.belbeza.yaya.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class Api18Bluetooth extends BaseBletooth {
    private BluetoothAdapter.LeScanCallback mLeScanCallBack = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            if(mOnScanNewDevice != null){
                mOnScanNewDevice.onScanNewDevice(device,i);
            }
        }
    };
    private OnScanNewDevice mOnScanNewDevice;

    public Api18Bluetooth(Context context) {
        super(context);
    }

    @Override
    public void startScanBle(OnScanNewDevice onScanNewDevice, Handler handler) {
        mIsScanDevice = true;
        mOnScanNewDevice  = onScanNewDevice;
        mBluetoothAdapter.startLeScan(mLeScanCallBack);
        if(handler != null){
            // 扫描超时消息
            handler.sendEmptyMessageDelayed(10004,SCAN_TIME);
        }
    }

    @Override
    public void stopScanBle() {
        if(mIsScanDevice && isBoothToothEnable()){
            mIsScanDevice = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallBack);
        }
    }
}

/*
 * Adapts a list of BluetoothDevice for a ListView, one row per device with its name, its address
 * and a connect label. The list comes only through notifyDataChanged, which swaps the reference
 * and redraws; until then getCount reports 0 rows. Rows reuse their views through a holder kept in
 * each view's tag. A tap on a connect label passes that row's device to the registered listener,
 * and it is dropped if no listener is set.
 */
package com.belbeza.yaya.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbeza.yaya.R;

import java.util.ArrayList;

public class DeviceScanResultListAdapter extends BaseAdapter {

    /**
     * Null until notifyDataChanged is first called, and held by reference afterwards.
     */
    private ArrayList<BluetoothDevice> mBluetoothDeviceList;
    private OnConnectButtonClickListener mOnConnectButtonClickListener;

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows before data arrives.
        return mBluetoothDeviceList == null ? 0 : mBluetoothDeviceList.size();
    }

    @Override
    public BluetoothDevice getItem(int i) {
        // Not null-checked, so it relies on being called only with indexes below getCount.
        return mBluetoothDeviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        DeviceScanResultViewHodler deviceScanResultViewHodler;
        // A fresh view is inflated and its three label views are cached once in a holder on its
        // tag. A recycled view gets its holder back from the tag without new lookups.
        if (null == convertView){
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_decive_info,viewGroup,false);
            deviceScanResultViewHodler = new DeviceScanResultViewHodler();
            deviceScanResultViewHodler.mTvConnect = (TextView) convertView.findViewById(R.id.tv_connect);
            deviceScanResultViewHodler.mTvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            deviceScanResultViewHodler.mTvDeviceAddress = (TextView) convertView.findViewById(R.id.tv_device_address);
            convertView.setTag(deviceScanResultViewHodler);
        }else{
            deviceScanResultViewHodler = (DeviceScanResultViewHodler) convertView.getTag();
        }

        // The device is final so the click listener below captures this row's device.
        final BluetoothDevice device = getItem(i);
        deviceScanResultViewHodler.mTvDeviceName.setText(device.getName());
        deviceScanResultViewHodler.mTvDeviceAddress.setText(device.getAddress());
        // Replaced on every getView, so a recycled view never fires for the device it showed
        // before.
        deviceScanResultViewHodler.mTvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, taps do nothing.
                if (mOnConnectButtonClickListener != null){
                    mOnConnectButtonClickListener.onConnectButtonClickListener(device);
                }
            }
        });

        return convertView;
    }

    static class DeviceScanResultViewHodler {
        TextView mTvConnect;
        TextView mTvDeviceName;
        TextView mTvDeviceAddress;
    }


    /**
     * Replaces the list reference without copying, then redraws. Passing null empties the view
     * through getCount.
     */
    public void notifyDataChanged(ArrayList<BluetoothDevice> bluetoothDeviceArrayList){
        mBluetoothDeviceList = bluetoothDeviceArrayList;
        notifyDataSetChanged();
    }

    public void setOnConnectButtonClickListener(OnConnectButtonClickListener onConnectButtonClickListener){
        mOnConnectButtonClickListener = onConnectButtonClickListener;
    }

    /**
     * Callback for connect taps. It gets the BluetoothDevice of the tapped row.
     */
    public interface OnConnectButtonClickListener {
        void onConnectButtonClickListener(BluetoothDevice device);
    }
}

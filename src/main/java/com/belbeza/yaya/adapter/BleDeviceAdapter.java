/*
 * Shows each scanned Bluetooth device as a row with its address, its name and a connect label that
 * follows the device's connected state. Tapping the label sets the device to state 2 and redraws
 * the list. If the shared BleToothManager already holds a connection, the tap sends message 23,
 * tears that connection down, then posts message 20 with the new address 200 ms later. Otherwise
 * it connects to the tapped address directly. The caller's list and handler are kept by reference,
 * so the caller's changes show on the next redraw.
 */
package com.belbeza.yaya.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.BlueDevice;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/***
 * 扫描到的设备列表适配器
 */
public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.BleViewHolder> {

    /**
     * Stored as given and never copied or null-checked, so it must be non-null before the list is
     * first measured.
     */
    private ArrayList<BlueDevice> mBluetoothDeviceList;
    /**
     * Receives message 23 and the delayed message 20 when a tap replaces an existing connection.
     */
    private Handler mHandler;

    public BleDeviceAdapter(ArrayList<BlueDevice> list, Handler handler){
        mBluetoothDeviceList = list;
        mHandler = handler;
    }

    @Override
    public BleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_decive_info,parent,false));
    }

    @Override
    public void onBindViewHolder(BleViewHolder holder, int position) {

        // The BlueDevice object is captured by the click listener below, so the tap changes that
        // same object's state.
        final BlueDevice blueDevice = mBluetoothDeviceList.get(position);
        holder.mTvDeviceAddress.setText(blueDevice.getBluetoothDevice().getAddress());
        holder.mTvDeviceName.setText(blueDevice.getBluetoothDevice().getName());
        // State 2 shows the connecting label. States 0 and 3 and any other value show the connect
        // label.
        switch (blueDevice.getConnectedState()){
            case 0:
            case 3:
            default:
                holder.mBtnConnected.setText("连接");
                break;
            case 2:
                holder.mBtnConnected.setText("连接中...");
                break;
        }
        // A new listener is set on every bind, so a recycled holder always acts on the device now
        // shown in it.
        holder.mBtnConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is set before any connect call, so the redraw shows the connecting
                // label at once.
                blueDevice.setConnectedState(2);
                notifyDataSetChanged();
                // With a live connection the old link is released first, and this branch never
                // calls connectedDevice itself.
                if (BleToothManager.getInstance().isConnected()) {
                    mHandler.sendEmptyMessage(23);
                    BleToothManager.getInstance().setPreConnectedDevice(false);
                    BleToothManager.getInstance().disConnectedDevice();
                    BleToothManager.getInstance().closeBluetoothGatt();
                    // The address travels in msg.obj of message 20, posted 200 ms after the
                    // teardown calls above.
                    Message msg = Message.obtain();
                    msg.what = 20;
                    msg.obj = blueDevice.getBluetoothDevice().getAddress();
                    mHandler.sendMessageDelayed(msg,200);
                }else {
                    BleToothManager.getInstance().connectedDevice(blueDevice.getBluetoothDevice().getAddress());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBluetoothDeviceList.size();
    }

    class BleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvDeviceName;
        TextView mBtnConnected;
        TextView mTvDeviceAddress;

        public BleViewHolder(View view) {
            super(view);
            // Scales the inflated row before its views are looked up.
            AutoUtils.autoSize(view);
            mBtnConnected = (TextView) view.findViewById(R.id.tv_connect);
            mTvDeviceAddress = (TextView) view.findViewById(R.id.tv_device_address);
            mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        }
    }

}

/*
 * Screen that shows the connected Bluetooth device's name and MAC address, read from the GATT held
 * by the BleToothManager singleton, together with the version string that manager reports. The
 * base class supplies the title bar: its left icon closes the page and its right icon is hidden.
 * The update text calls the base class's static updataVersion. Umeng analytics records page start
 * and end in onResume and onPause.
 */
package com.belbeza.yaya.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.umeng.analytics.MobclickAgent;

public class BoundMemberActivity extends BaseAutoLayoutActivity {
    private TextView mTvDeviceName;
    private TextView mTvFrid;
    private TextView mTvMac;
    private TextView mTvVersion;
    private TextView mTvUpdataVersion;
    private LinearLayout mLlMemberHodler;

    @Override
    protected int setRootView() {
        return R.layout.activity_bound_member;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("绑定成员");
        // INVISIBLE rather than GONE keeps the icon's space in the title row.
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        mTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mTvFrid = (TextView) findViewById(R.id.tv_device_name);
        mTvMac = (TextView) findViewById(R.id.tv_mac);
        mTvVersion = (TextView) findViewById(R.id.tv_device_version);
        mTvUpdataVersion = (TextView) findViewById(R.id.tv_updata_version);
        mLlMemberHodler = (LinearLayout) findViewById(R.id.ll_member_holder);
        mTvUpdataVersion.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取设备名称 mac地址和版本信息
        BluetoothGatt bluetoothGatt = BleToothManager.getInstance().getBluetoothGatt();
        // The GATT must already be connected when this page opens, because its device is read with
        // no null check.
        BluetoothDevice device = bluetoothGatt.getDevice();
        mTvDeviceName.setText(device.getName());
        mTvMac.setText(device.getAddress());
        mTvVersion.setText(BleToothManager.getInstance().getBlueDeviceVersion());
    }

    @Override
    public void onClick(View v) {
        // super.onClick keeps the base retry area routed to firstRequestFail before this page's
        // own ids are handled.
        super.onClick(v);
        switch (v.getId()) {
            //标题返回
            case R.id.iv_title_icon_left:
                toFinish();
                break;
            //更新设备版本
            case R.id.tv_updata_version:
                updataVersion();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name, here "BoundMemberActivity", is used as the page name; onPause
        // ends the page under the same name, so the two calls pair up.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void toFinish() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

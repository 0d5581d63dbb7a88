/*
 * Scans for nearby Bluetooth LE devices, lists those whose advertised name contains one of two
 * model strings, and connects either to the device the user picks or to the last connected device,
 * whose MAC is cached. Scan hits arrive through onScanNewDevice. mHandler is handed to
 * BleToothManager and to the list adapter, and handles connection success, connection failure,
 * scan timeout, device switching and battery messages by updating the list, the status image and
 * text, and the connected-device panel. Startup checks BLE support, asks to enable Bluetooth, then
 * requests location permission on Android M and later before scanning, and onActivityResult
 * continues or closes the screen at each step. mScanFinish and mScanPaused share the scan state
 * between the handler, the lifecycle callbacks and the refresh buttons.
 */
package com.belbeza.yaya.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.BleDeviceAdapter;
import com.belbeza.yaya.bean.BlueDevice;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.bluetooth.DynamicChartLineActivity2;
import com.belbeza.yaya.bluetooth.OnScanNewDevice;
import com.belbeza.yaya.fragment.LowPowerDialog;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.PermissionsMgr;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.view.CommonPopupWindow;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DeviceScanActivity extends BaseAutoLayoutActivity implements OnScanNewDevice {
    /**
     * Request codes passed to enableBlueTooth and startActivityForResult and matched again in
     * onActivityResult: OPEN_BLUETOOTH belongs to the startup flow, CHECK_BLUETOOTH_STATE to the
     * refresh buttons.
     */
    private static final int CHECK_BLUETOOTH_STATE = 21;
    private static final int AUTO_CONNECTED_DEVICE = 22;
    private static final int OPEN_BLUETOOTH = 24;
    /**
     * Public message codes handled by mHandler, so code outside this class can build messages with
     * them; a CHANGE_CONNECTED_DEVICE message carries the target MAC string in obj.
     */
    public static final int CHANGE_CONNECTED_DEVICE = 20;
    public static final int DISCONNECTED_DEVICE = 23;
    private ImageView mIvScan;
    private TextView mTvScanResult;
    private TextView mTvFriendAlet;
    private RecyclerView mLvDevices;
    private ImageView mIvMore;
    private TextView mTvConnectedSucessName;
    private TextView mTvConnectedSucessMac;
    private RelativeLayout mRlHasConnectedStateHolder;
    private ImageView mIvConnectedState;
    private TextView mTvConnectedState;
    private TextView mTvPower;
    private LinearLayout mLlNoDevice;
    /**
     * The same list instance backs mDeviceListAdater, so every change to it must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private ArrayList<BlueDevice> mBluetoothDeviceList;
    /**
     * True once a scan cycle has ended (by timeout, connection success or failure) or when the
     * device was already connected at startup; while it is false the refresh buttons are ignored.
     */
    private boolean mScanFinish=false;
    /**
     * Set in onPause when an unfinished scan was running, so onResume restarts it exactly once.
     */
    private boolean mScanPaused=false;
    /**
     * On Android M and later, BLE scan results need location permission, so these are checked
     * before any scan starts there.
     */
    protected String[] mLoactionPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private CommonPopupWindow mConnectedFailpopupWindow;
    private View mConnectedFailRootView;
    private BleDeviceAdapter mDeviceListAdater;
    /**
     * Keeps the low-battery dialog to one showing per connection; it is cleared again on each
     * connection success.
     */
    private boolean mShowLowPowerDialog=false;
    /**
     * Set by DISCONNECTED_DEVICE and cleared after the switch connect is issued, or by the first
     * CHECK_CONNECTED_FAIL, which it makes the handler ignore.
     */
    public boolean mChangeDevice=false;//用来控制切换连接时，不让自动连接
    private LowPowerDialog mLowPowerDialog;

    @Override
    protected int setRootView() {
        return R.layout.activity_device_scan;
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("连接指导仪");
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        ImageView ivRefresh = (ImageView) findViewById(R.id.iv_title_icon_right);
        ivRefresh.setImageBitmap(BitmapUtils.getBitmapFromRes(this,R.mipmap.icon_refresh));
        ivRefresh.setOnClickListener(this);
        mIvScan = (ImageView) findViewById(R.id.iv_scan);
        mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
        mTvFriendAlet = (TextView) findViewById(R.id.tv_friendly_alert);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mTvConnectedSucessName = (TextView) findViewById(R.id.tv_connected_device_name);
        mTvConnectedSucessMac = (TextView) findViewById(R.id.tv_connected_device_mac);
        mRlHasConnectedStateHolder = (RelativeLayout) findViewById(R.id.rl_connected_holder);
        mIvConnectedState = (ImageView) findViewById(R.id.iv_connected_state);
        mTvConnectedState = (TextView) findViewById(R.id.tv_connected_state);
        mTvPower = (TextView) findViewById(R.id.tv_bletv_power);
        mLlNoDevice = (LinearLayout) findViewById(R.id.ll_holder_no_device);
        mLvDevices = (RecyclerView) findViewById(R.id.lv_list_device);
        mBluetoothDeviceList=new ArrayList<>();
        mLvDevices.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets mHandler, so list rows can post messages to this screen.
        mDeviceListAdater=new BleDeviceAdapter(mBluetoothDeviceList,mHandler);
        mLvDevices.setAdapter(mDeviceListAdater);
        findViewById(R.id.btn_refresh_scan).setOnClickListener(this);
        mRlHasConnectedStateHolder.setOnClickListener(this);
    }

    private void openDynamicChartActivity(View view) {
        Intent intent = new Intent(this, DynamicChartLineActivity2.class);
        startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Already connected: the panel is filled from the cache and mScanFinish is set so refresh
        // works without a scan having run.
        if(BleToothManager.getInstance().isConnected()){
            setHasConnectedData();
            mScanFinish=true;
        }else{
            if(BleToothManager.getInstance().checkIsSupportBle(this)){
                // A false return leaves scanning to onActivityResult, whose OPEN_BLUETOOTH case
                // repeats the permission branch below.
                boolean openBule = BleToothManager.getInstance().enableBlueTooth(this, OPEN_BLUETOOTH);
                if(openBule){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // A true result from checkPermission leads to the permission screen under
                        // request code 100, which starts the scan in onActivityResult on success
                        // and closes this screen otherwise.
                        if(PermissionsMgr.checkPermission(this,mLoactionPermissions)){
                            startActivityForResult(RequestPermissionActivity.getIntent(this,mLoactionPermissions,"此功能需要定位权限"),100);
                        }else{
                            startScanBleDevice();
                        }
                    }else{
                        startScanBleDevice();
                    }
                }
            }else{
                ToastUtils.showToast("您的设备不支持此功能");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // The handler is registered with the manager again on every resume, because onPause
        // discards its pending messages.
        BleToothManager.getInstance().onResume(mHandler);
        if(mScanPaused){
            mScanPaused=false;
            startScanBleDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // Only an unfinished scan that is still running counts as paused; a finished cycle is not
        // restarted on return.
        mScanPaused=!mScanFinish&&BleToothManager.getInstance().isScaning();
        // Drops pending messages such as the scan timeout or a delayed CHANGE_CONNECTED_DEVICE
        // retry, so none of them runs while the screen is not visible.
        mHandler.removeCallbacksAndMessages(null);
        // Auto-connect state is reset unless a link exists or an auto-connect is in progress.
        if(!BleToothManager.getInstance().isConnected()&&!BleToothManager.getInstance().isAutoScanConnected()){
                BleToothManager.getInstance().resetAutoConnected();
        }
        BleToothManager.getInstance().stoptScan();
    }
    private static final int CHECK_CONNECTED_SUCESS=10001;
    private static final int CHECK_CONNECTED_FAIL=10002;
    private static final int CHECK_SCAN_RESULT=10004;
    private static final int CHECK_BATTERY_CURRENT=10006;
    /**
     * Created at field initialisation on the main thread, so it runs on the main looper and may
     * touch views directly.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CHANGE_CONNECTED_DEVICE://切换连接设备
                    if(BleToothManager.getInstance().isConnected()){
                        //仍处于连接状态时，延时再连接
                        Message message=Message.obtain();
                        // A fresh Message is needed because the one being handled is recycled once
                        // handleMessage returns; the retry repeats every 200 ms until the old link
                        // reports disconnected.
                        message.what=CHANGE_CONNECTED_DEVICE;
                        message.obj=msg.obj;
                        mHandler.sendMessageDelayed(message,200);
                    }else{
                        String mac= (String) msg.obj;
                        BleToothManager.getInstance().connectedDevice(mac);

                        // State 2 is connecting, 0 unconnected, 3 failed. Example: A(2) and B(2)
                        // with target B leaves A at 0 and B at 2.
                        for(int i=0; i<mBluetoothDeviceList.size();i++){
                            BlueDevice blueDevice = mBluetoothDeviceList.get(i);
                            //连接中（2）的其他设备重置为未连接（0）
                            if(blueDevice.getConnectedState()==2&&!blueDevice.getBluetoothDevice().getAddress().equals(mac)){
                                mBluetoothDeviceList.get(i).setConnectedState(0);
                            }
                        }
                        mDeviceListAdater.notifyDataSetChanged();
                        mChangeDevice=false;
                    }
                    break;
                case CHECK_CONNECTED_SUCESS:
                    // Cancelling the pending scan timeout keeps a later scan-finish pass from
                    // overwriting the connected status.
                    removeMessages(CHECK_SCAN_RESULT);
                    setHasConnectedData();
                    // Reads the cached MAC, so the cache must already hold the new device when
                    // this message arrives; setHasConnectedData reads the same key.
                    activiteBLE(CacheUtils.getString("last_connected_device"));
                    mScanFinish=true;
                    if(mConnectedFailpopupWindow!=null&&mConnectedFailpopupWindow.isShowing()){
                        mConnectedFailpopupWindow.dismiss();
                    }
                    mShowLowPowerDialog=false;
                    String playUrl = getIntent().getStringExtra("url");
                    // Opened from another screen with a "url" extra: the manager is flagged and
                    // that caller receives RESULT_OK with the original intent.
                    if(!TextUtils.isEmpty(playUrl)){//如果是通过执行界面跳转到蓝牙连接界面，需要在设备连接成功发送蓝牙指令
                        BleToothManager.getInstance().setIsPlayVideoOrGame(true);
                        setResult(RESULT_OK,getIntent());
                        finish();
                    }
                    break;
                case CHECK_SCAN_RESULT:
                    BleToothManager.getInstance().stoptScan();
                    setScanFinishData();
                    // Reaching the timeout without a connection ending the cycle first also resets
                    // the auto-connect state.
                    if(!mScanFinish){
                        BleToothManager.getInstance().resetAutoConnected();
                    }
                    mScanFinish=true;
                    break;
                case DISCONNECTED_DEVICE:
                    // Marks this disconnect as deliberate, so the failure message it causes is
                    // swallowed and a switch can connect.
                    mChangeDevice=true;
                    mRlHasConnectedStateHolder.setVisibility(View.GONE);
                    if(BleToothManager.getInstance().getPreConnectedBlueDevice()!=null){
                        // Puts the previously connected device back into the list, because
                        // setHasConnectedData removed it when it was shown in the panel.
                        if(!mBluetoothDeviceList.contains(BleToothManager.getInstance().getPreConnectedBlueDevice())){
                        mBluetoothDeviceList.add(BleToothManager.getInstance().getPreConnectedBlueDevice());
                        mDeviceListAdater.notifyDataSetChanged();
                    }
                        BleToothManager.getInstance().setPreConnectedDevice(true);
                    }
                    mIvScan.setImageBitmap(BitmapUtils.getBitmapFromRes(DeviceScanActivity.this,R.drawable.icon_circle_t));
                    mTvScanResult.setText("连接中");
                    scanConnectedAnimation();
                    break;
                case CHECK_BATTERY_CURRENT://蓝牙电量信息
                    // Battery is shown only while the connected panel is visible; a value of 0 is
                    // skipped, so the text stays "--".
                    if(mRlHasConnectedStateHolder.getVisibility()==View.VISIBLE&&BleToothManager.getInstance().getBatteryCurrent()!=0){
                        mTvPower.setText(BleToothManager.getInstance().getBatteryCurrent()+"%");
                        if(BleToothManager.getInstance().getBatteryCurrent()<=20){
                            //通过mShowLowPowerDialog这个标准来控制
                            if(mShowLowPowerDialog){
                                return;
                            }
                            mShowLowPowerDialog=true;
                            if(mLowPowerDialog==null){
                                mLowPowerDialog=LowPowerDialog.getInstance();
                            }
                            // The isAdded check keeps the same fragment instance from being shown
                            // twice.
                            if(!mLowPowerDialog.isAdded()){
                                mLowPowerDialog.show(getSupportFragmentManager(),"");
                            }
                        }
                    }
                    break;
                case CHECK_CONNECTED_FAIL:
                    // Failures during an auto-scan connect are ignored, and after a deliberate
                    // disconnect exactly one failure is swallowed.
                    if(BleToothManager.getInstance().isAutoScanConnected()){
                        return;
                    }
                    if(mChangeDevice){
                        mChangeDevice=false;
                        return;
                    }
                    BleToothManager.getInstance().resetAutoConnected();
                    setDisConnectedData();
                    mScanFinish=true;
                    // If a new scan or a connection is already under way, the list keeps its
                    // states and no popup appears.
                    if(BleToothManager.getInstance().isScaning()||BleToothManager.getInstance().isConnected()){

                        return;
                    }
                    // Only the first connecting device becomes failed, and the popup is offered
                    // for that device alone.
                    for (int i=0;i<mBluetoothDeviceList.size();i++){
                        BlueDevice blueDevice = mBluetoothDeviceList.get(i);
                        //连接中（2）的设备标记为连接失败（3）
                        if(blueDevice.getConnectedState()==2){
                            mBluetoothDeviceList.get(i).setConnectedState(3);
                            mDeviceListAdater.notifyDataSetChanged();
                            showConnectedFail();
                            return;
                        }
                    }
                    break;
            }
        }
    };

    private void showConnectedFail() {
        // The popup is built once and reused; its buttons read the list when they are clicked, not
        // when the popup is built.
        if(mConnectedFailpopupWindow==null)
        {
            mConnectedFailRootView = View.inflate(this,R.layout.blu_connect_popwindow,null);
            mConnectedFailpopupWindow=new CommonPopupWindow.Builder(this)
                                                             .setView(mConnectedFailRootView)
                                                             .setBackGroundLevel(1f)
                                                             .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                                                 @Override
                                                                 public void getChildView(PopupWindow pop, View view, int layoutResId) {
                                                                     view.findViewById(R.id.tv_blu_cancle).setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                            pop.dismiss();
                                                                         }
                                                                     });
                                                                     view.findViewById(R.id.tv_blu_connect).setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             // Retry cancels auto-connect, then moves the first
                                                                             // failed device back to connecting and connects to
                                                                             // its address, with the same status text and
                                                                             // animation as a switch.
                                                                             BleToothManager.getInstance().cancleAutoConnected();
                                                                             pop.dismiss();
                                                                             for(int i=0;i<mBluetoothDeviceList.size();i++){
                                                                                 BlueDevice blueDevice = mBluetoothDeviceList.get(i);
                                                                                //重连连接失败（3）的设备，标记为连接中（2）
                                                                                if(blueDevice.getConnectedState()==3){
                                                                                    blueDevice.setConnectedState(2);
                                                                                    mDeviceListAdater.notifyDataSetChanged();
                                                                                    BleToothManager.getInstance().connectedDevice(blueDevice.getBluetoothDevice().getAddress());
                                                                                    mIvScan.setImageBitmap(BitmapUtils.getBitmapFromRes(DeviceScanActivity.this,R.drawable.icon_circle_t));
                                                                                    mTvScanResult.setText("连接中");
                                                                                    scanConnectedAnimation();
                                                                                    break;
                                                                                }
                                                                             }
                                                                         }
                                                                     });
                                                                 }
                                                             })
                                                             .create();
        }
        // A popup that is already showing is left as it is.
        if(mConnectedFailpopupWindow.isShowing()){
            return;
        }
        // The popup is shown only while this window has focus; otherwise the failure appears only
        // in the list row.
        if(hasWindowFocus())
        mConnectedFailpopupWindow.showAtLocation(mConnectedFailRootView, Gravity.CENTER, 0, 0);

    }

    /**
     * Fills the connected panel from the cached name and MAC, not from the scan list.
     */
    private void setHasConnectedData(){
        mIvScan.clearAnimation();
        mIvScan.setImageBitmap( decodeRawBitmap(R.raw.icon_circle_blue));
        mTvScanResult.setText("已连接");
        mTvFriendAlet.setVisibility(View.GONE);
        mLlNoDevice.setVisibility(View.GONE);
        mRlHasConnectedStateHolder.setVisibility(View.VISIBLE);
        mTvConnectedSucessMac.setText(CacheUtils.getString("last_connected_device"));
        mTvConnectedSucessName.setText(CacheUtils.getString("last_connected_device_name"));
        mTvPower.setText("--");
        mTvConnectedState.setText("已连接");
        mIvMore.setVisibility(View.GONE);
        mIvConnectedState.setImageBitmap(BitmapUtils.getBitmapFromRes(DeviceScanActivity.this,R.drawable.ble_green_true));
        String lastConnectDeviceMac = CacheUtils.getString("last_connected_device");
        // The connected device is shown in the panel, so its row is removed from the scan list;
        // the iterator allows removal during the loop, and only the first match is removed.
        if(mBluetoothDeviceList.size()>0){
            Iterator<BlueDevice> it=mBluetoothDeviceList.iterator();
            while (it.hasNext()){
                if(it.next().getBluetoothDevice().getAddress().equals(lastConnectDeviceMac)){
                    it.remove();
                    mDeviceListAdater.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * The panel stays visible but switches to the not-connected label and icon, and the battery
     * text returns to "--".
     */
    private void setDisConnectedData(){

        mLlNoDevice.setVisibility(View.GONE);
        if(mRlHasConnectedStateHolder.getVisibility()==View.VISIBLE){
            mTvConnectedState.setText("未连接");
            mIvConnectedState.setImageBitmap(BitmapUtils.getBitmapFromRes(DeviceScanActivity.this,R.drawable.ble_gray_true));
            mIvMore.setVisibility(View.GONE);
        }
        mIvScan.setImageBitmap( decodeRawBitmap(R.raw.icon_circle_gray));
        mTvScanResult.setText("未连接");
        mTvPower.setText("--");
    }


    private Bitmap decodeRawBitmap(int resId){
        // try-with-resources closes the raw stream; if the close fails, null is returned and
        // setImageBitmap(null) clears the image.
        try (InputStream in = getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void startScanBleDevice() {
        // The connected panel is hidden only when nothing is connected, so an existing link stays
        // visible during a rescan.
        if(!BleToothManager.getInstance().isConnected()){
            mRlHasConnectedStateHolder.setVisibility(View.GONE);
        }
        // Auto-connect is cancelled first; onScanNewDevice starts a new connect when the cached
        // device shows up again.
        BleToothManager.getInstance().cancleAutoConnected();

        // The list is emptied so each scan shows only devices found in this run; mScanFinish is
        // left to the callers.
        mBluetoothDeviceList.clear();
        mDeviceListAdater.notifyDataSetChanged();
        mIvScan.clearAnimation();
        mLvDevices.setVisibility(View.VISIBLE);
        mIvScan.setImageBitmap(BitmapUtils.getBitmapFromRes(this,R.drawable.icon_circle_t));
        mTvFriendAlet.setVisibility(View.VISIBLE);
        mLlNoDevice.setVisibility(View.GONE);
        mTvScanResult.setText("扫描中...");
        scanConnectedAnimation();

        BleToothManager.getInstance().startScan(this,mHandler);
    }

    private void scanConnectedAnimation() {
        mIvScan.clearAnimation();
        // Spins around the image centre: 3000 ms per turn with 10 repeats gives 11 turns, about 33
        // seconds, before it stops by itself.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(10);
        mIvScan.startAnimation(rotateAnimation);
    }

    private void setScanFinishData(){
        mTvFriendAlet.setVisibility(View.GONE);
        // "No device" is shown only when the list is empty and no connected panel is visible; per
        // the existing comment, a live connection counts as a result.
        if(mBluetoothDeviceList.size()==0&&mRlHasConnectedStateHolder.getVisibility()==View.GONE){//蓝牙连接了，也算的
            mLlNoDevice.setVisibility(View.VISIBLE);
            mLvDevices.setVisibility(View.GONE);
            mIvScan.setImageBitmap(decodeRawBitmap(R.raw.icon_circle_gray));
            mTvScanResult.setText("未发现设备");
        }else{
            mIvScan.setImageBitmap(decodeRawBitmap(R.raw.icon_circle_blue));
            if(mRlHasConnectedStateHolder.getVisibility()==View.VISIBLE){
                mTvScanResult.setText("已连接");

                mLlNoDevice.setVisibility(View.GONE);
            }else{
                mTvScanResult.setText("扫描完成");
                mLlNoDevice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScanNewDevice(BluetoothDevice device, int Rssi) {

        // Devices with no name, or with a name that contains neither model string, are dropped.
        if(!TextUtils.isEmpty(device.getName())){
            if(device.getName().contains("HL001")||device.getName().contains("YYB118")){
                BlueDevice blueDevice = new BlueDevice(device, Rssi, 0);
                // A device already in the list, as judged by BlueDevice.equals, is not added
                // again, so the auto-connect below also runs only on its first sighting.
                if(mBluetoothDeviceList.contains(blueDevice)){
                    return;
                }
                mBluetoothDeviceList.add(blueDevice);
                Collections.sort(mBluetoothDeviceList, new Comparator<BlueDevice>() {//rssi的取值是负值，所以rssi值越大，信号值越强
                    @Override
                    public int compare(BlueDevice o1, BlueDevice o2) {
                        // Sorts by ascending RSSI: for -80 and -50, compare returns -30, so the
                        // -80 device comes first.
                        return o1.getRssi()-o2.getRssi();
                    }
                });
                mDeviceListAdater.notifyDataSetChanged();
                // Seeing the cached last device starts a connect at once, without a tap.
                if(device.getAddress().equals(CacheUtils.getString("last_connected_device"))){//自动连接上次连接设备
                    BleToothManager.getInstance().connectedDevice(device.getAddress());
                }
            }
        }

    }

    /**
     * Posts the connected MAC, OS release and manufacturer joined to Build.ID by an underscore,
     * with the cached token in the query string; the response is not examined here.
     */
    private void activiteBLE(String mac) {
        // token，bt_mac，os_info:系统版本号，hardware_info:品牌_型号
        String token = CacheUtils.getString(this, "token");
        PostRequest postRequest = (PostRequest) OkHttpUtils.post(Constant.BLE_activation + "?token=" + token)
                .params("bt_mac", mac)
                .params("os_info", Build.VERSION.RELEASE)
                .params("hardware_info",Build.MANUFACTURER+"_"+Build.ID);
        postRequest.execute(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both refresh controls share one path; after a Bluetooth-enable request, the scan starts
        // in onActivityResult under CHECK_BLUETOOTH_STATE.
        switch (v.getId()){
            case R.id.iv_title_icon_left:
                finish();
                break;
            case R.id.iv_title_icon_right:
            case R.id.btn_refresh_scan:
                if(BleToothManager.getInstance().enableBlueTooth(this, CHECK_BLUETOOTH_STATE)){
                    // The existing comment guards against repeated taps: a scan still running
                    // keeps mScanFinish false, so further taps return here.
                    if(!mScanFinish){//防止点击快速点击多次
                        return;
                    }
                    mScanFinish=false;
                    startScanBleDevice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are cleared before the field is nulled, so no queued message runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
        // Same cleanup as onPause: auto-connect is reset unless connected or auto-connecting, and
        // the scan is stopped.
        if(!BleToothManager.getInstance().isConnected()&&!BleToothManager.getInstance().isAutoScanConnected()){
            BleToothManager.getInstance().resetAutoConnected();
        }
        BleToothManager.getInstance().stoptScan();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success each request code continues the step it gated. Code 100 is the permission
        // screen, and AUTO_CONNECTED_DEVICE connects to the cached MAC only if one is stored.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case CHECK_BLUETOOTH_STATE:
                    startScanBleDevice();
                    BleToothManager.getInstance().setRequestOpenBlue(false);
                    break;
                case AUTO_CONNECTED_DEVICE:
                    String mac = CacheUtils.getString("last_connected_device");
                    if(!TextUtils.isEmpty(mac))
                        BleToothManager.getInstance().connectedDevice(mac);
                    break;
                case OPEN_BLUETOOTH:
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if(PermissionsMgr.checkPermission(this,mLoactionPermissions)){
                            startActivityForResult(RequestPermissionActivity.getIntent(this,mLoactionPermissions,"此功能需要定位权限"),100);
                        }else{
                            startScanBleDevice();
                        }
                    }else{
                        startScanBleDevice();
                    }
                    break;
                case 100:
                    startScanBleDevice();
                    break;
            }
        }else{
            // On refusal, startup requests (OPEN_BLUETOOTH, 100) close the screen with a toast,
            // while a refused refresh only clears the manager's open-request flag.
            switch (requestCode) {
                case CHECK_BLUETOOTH_STATE:
                    BleToothManager.getInstance().setRequestOpenBlue(false);
                    break;
                case OPEN_BLUETOOTH:
                    ToastUtils.showToast("打开蓝牙失败，请打开蓝牙");
                    finish();
                    break;
                case 100:
                    ToastUtils.showToast("没有定位权限无法使用此功能");
                    finish();
                    break;
            }
        }
    }
}

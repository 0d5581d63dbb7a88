package com.belbeza.yaya.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.bean.BlueDevice;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * The one entry point for the brushing guide: scanning (through Api18/Api21Bluetooth), the GATT
 * link, flash-mode commands and the packets it notifies. The screen that last called onResume gets
 * 10000 (packet, arg1 1 live / 0 from flash, obj byte[]), 10001 connected, 10002 connect failed or
 * link lost, 10006 battery known; 10004 (scan timeout) comes from the scanner itself.
 */
public class BleToothManager {
    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    // 指令: 1 + 4 字节大端的模式 (0 在线, 1 读离线数据, 大于1 从这个时间往前读离线数据)
    private static final byte CMD_FLASH_MODE = 1;

    private static final int MSG_DATA = 10000;
    private static final int MSG_CONNECTED = 10001;
    private static final int MSG_FAIL = 10002;
    private static final int MSG_SCAN_TIMEOUT = 10004;
    private static final int MSG_BATTERY = 10006;

    private static final int AUTO_NONE = 0;
    private static final int AUTO_SCANNING = 1;
    private static final int AUTO_CONNECTING = 2;

    /**
     * 2016-01-01 00:00:00, the epoch of the device clock.
     */
    public static long baseTime;

    static {
        try {
            baseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(BleDataSaver.BASE_TIME).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private static BleToothManager sInstance;

    private final BaseBletooth mBle;
    /**
     * GATT callbacks are posted here, so all state is touched on the main thread. It also gets
     * the timeout of the auto-connect scan.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCAN_TIMEOUT && mAutoState == AUTO_SCANNING) {
                mBle.stopScanBle();
                mAutoState = AUTO_NONE;
                send(MSG_FAIL, 0, null);
            }
        }
    };
    private Handler mHandler;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteChar;
    /**
     * Address of the link or connection attempt; null when there is none.
     */
    private String mAddress;
    private boolean mConnected;
    private int mSetupStep;
    private int mBattery = -1;
    private String mVersion;
    private int mCurrentFlashMode;
    private BlueDevice mPreConnectedBlueDevice;
    /**
     * False while a disconnect is the user's choice, so the lost link is not reconnected.
     */
    private boolean mReconnectPreDevice = true;
    private int mAutoState = AUTO_NONE;
    private boolean mAutoCancelled;
    private boolean mRequestOpenBlue;
    private boolean mIsPlayVideoOrGame;
    private boolean mPlayGame;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mMainHandler.post(() -> onStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mMainHandler.post(() -> onServices(gatt, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mMainHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    nextSetupStep(gatt);
                } else if (gatt == mBluetoothGatt && !mConnected) {
                    onLinkDown(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            mMainHandler.post(() -> onRead(gatt, characteristic.getUuid(), value, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mMainHandler.post(() -> nextSetupStep(gatt));
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            mMainHandler.post(() -> onData(gatt, value));
        }
    };

    private BleToothManager() {
        Context context = MyApp.getInstance().getApplication();
        mBle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Api21Bluetooth(context) : new Api18Bluetooth(context);
    }

    public static BleToothManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleToothManager();
        }
        return sInstance;
    }

    /**
     * {0x0A, 0xFF} gives "0aff", or "0a ff" with spaces.
     */
    public static String byte2hex(byte[] data, boolean withSpace) {
        String hex = BlePackage.byte2hex(data);
        return withSpace ? hex : hex.replace(" ", "");
    }

    public boolean checkIsSupportBle(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when Bluetooth is on. Otherwise asks the user to turn it on (answer in the activity's
     * onActivityResult under requestCode), once until setRequestOpenBlue(false) or a screen
     * resumes.
     */
    public boolean enableBlueTooth(Activity activity, int requestCode) {
        if (mBle.isBoothToothEnable()) {
            mRequestOpenBlue = false;
            return true;
        }
        if (!mRequestOpenBlue) {
            mRequestOpenBlue = true;
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
        return false;
    }

    public void setRequestOpenBlue(boolean requestOpenBlue) {
        mRequestOpenBlue = requestOpenBlue;
    }

    /**
     * Registers the screen's handler (null stops the messages). A resumed screen also resends the
     * known battery, or starts the auto-connect to the last device when nothing is connected.
     */
    public void onResume(Handler handler) {
        mHandler = handler;
        mRequestOpenBlue = false;
        if (handler == null) {
            return;
        }
        if (mConnected) {
            if (mBattery >= 0) {
                handler.sendEmptyMessage(MSG_BATTERY);
            }
        } else if (!mAutoCancelled && mAddress == null && !mBle.isScanDevice()) {
            startAutoConnect();
        }
    }

    /**
     * Scan results go to onScanNewDevice; 10004 is posted to handler after 10 s.
     */
    public void startScan(OnScanNewDevice onScanNewDevice, Handler handler) {
        stopAutoConnect();
        mBle.startScanBle(onScanNewDevice, handler);
    }

    /**
     * Leaves an auto-connect scan running; it ends by itself.
     */
    public void stoptScan() {
        if (mAutoState != AUTO_SCANNING) {
            mBle.stopScanBle();
        }
    }

    public boolean isScaning() {
        return mBle.isScanDevice();
    }

    public void connectedDevice(String address) {
        stopAutoConnect();
        connect(address);
    }

    public void disConnectedDevice() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Drops the link or attempt at once; a link that was up reports 10002.
     */
    public void closeBluetoothGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;
        mWriteChar = null;
        mAddress = null;
        mBattery = -1;
        if (mConnected) {
            mConnected = false;
            send(MSG_FAIL, 0, null);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * True while the manager itself scans for or connects to the last device.
     */
    public boolean isAutoScanConnected() {
        return mAutoState != AUTO_NONE;
    }

    public void resetAutoConnected() {
        stopAutoConnect();
        mAutoCancelled = false;
    }

    /**
     * Stops the auto-connect and keeps it off until resetAutoConnected or the next connection.
     */
    public void cancleAutoConnected() {
        stopAutoConnect();
        mAutoCancelled = true;
    }

    /**
     * The device of the last connection, or null before any.
     */
    public BlueDevice getPreConnectedBlueDevice() {
        return mPreConnectedBlueDevice;
    }

    public void setPreConnectedDevice(boolean reconnect) {
        mReconnectPreDevice = reconnect;
    }

    /**
     * Percent, or -1 while unknown.
     */
    public int getBatteryCurrent() {
        return mBattery;
    }

    public String getBlueDeviceVersion() {
        return mVersion;
    }

    public int getCurrentFlashMode() {
        return mCurrentFlashMode;
    }

    /**
     * 0 streams live packets, 1 reads the brushing kept in flash, a larger value reads flash from
     * that many seconds after baseTime backwards. False when not connected or the write failed.
     */
    public boolean writeFlashMode(int mode) {
        mCurrentFlashMode = mode;
        if (mWriteChar == null) {
            return false;
        }
        mWriteChar.setValue(new byte[]{CMD_FLASH_MODE, (byte) (mode >> 24), (byte) (mode >> 16), (byte) (mode >> 8), (byte) mode});
        return mBluetoothGatt.writeCharacteristic(mWriteChar);
    }

    public void setIsPlayVideoOrGame(boolean isPlayVideoOrGame) {
        mIsPlayVideoOrGame = isPlayVideoOrGame;
    }

    public boolean isPlayVideoOrGame() {
        return mIsPlayVideoOrGame;
    }

    /**
     * While a game plays, live packets also go to the Unity screen as the "gamedata" broadcast.
     */
    public void setPlayGame(boolean playGame) {
        mPlayGame = playGame;
    }

    private void send(int what, int arg1, Object obj) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    private void connect(String address) {
        mBle.stopScanBle();
        closeBluetoothGatt();
        mAddress = address;
        mBle.connectedDevice(address, mGattCallback);
    }

    private void startAutoConnect() {
        final String mac = CacheUtils.getString(Constant.LAST_CONNECTED_DEVICE);
        if (TextUtils.isEmpty(mac) || !mBle.isBoothToothEnable()) {
            return;
        }
        mAutoState = AUTO_SCANNING;
        mBle.startScanBle(new OnScanNewDevice() {
            @Override
            public void onScanNewDevice(BluetoothDevice device, int rssi) {
                if (mAutoState == AUTO_SCANNING && mac.equals(device.getAddress())) {
                    mMainHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    mAutoState = AUTO_CONNECTING;
                    connect(mac);
                }
            }
        }, mMainHandler);
        // The scanner may not start, or may have found the device at once and already connect.
        if (mAutoState == AUTO_SCANNING && !mBle.isScanDevice()) {
            mAutoState = AUTO_NONE;
        }
    }

    private void stopAutoConnect() {
        mMainHandler.removeMessages(MSG_SCAN_TIMEOUT);
        if (mAutoState == AUTO_SCANNING) {
            mBle.stopScanBle();
        } else if (mAutoState == AUTO_CONNECTING) {
            closeBluetoothGatt();
        }
        mAutoState = AUTO_NONE;
    }

    /**
     * Callbacks of a gatt that was closed or replaced are dropped; until the first callback the
     * gatt of an attempt is known only by its address.
     */
    private boolean isCurrent(BluetoothGatt gatt) {
        return gatt == mBluetoothGatt || (mBluetoothGatt == null && gatt.getDevice().getAddress().equals(mAddress));
    }

    private void onStateChange(BluetoothGatt gatt, int status, int newState) {
        if (!isCurrent(gatt)) {
            gatt.close();
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            mBluetoothGatt = gatt;
            if (!gatt.discoverServices()) {
                onLinkDown(gatt);
            }
        } else {
            onLinkDown(gatt);
        }
    }

    private void onLinkDown(BluetoothGatt gatt) {
        boolean lost = mConnected;
        mConnected = false;
        mBluetoothGatt = gatt;
        closeBluetoothGatt();
        if (mAutoState == AUTO_CONNECTING) {
            mAutoState = AUTO_NONE;
        } else if (lost && mReconnectPreDevice) {
            startAutoConnect();
        }
        send(MSG_FAIL, 0, null);
    }

    private void onServices(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        BluetoothGattService uart = gatt.getService(UART_SERVICE);
        BluetoothGattCharacteristic tx = uart == null ? null : uart.getCharacteristic(UART_TX);
        BluetoothGattDescriptor cccd = tx == null ? null : tx.getDescriptor(CCCD);
        mWriteChar = uart == null ? null : uart.getCharacteristic(UART_RX);
        if (status != BluetoothGatt.GATT_SUCCESS || cccd == null || mWriteChar == null
                || !gatt.setCharacteristicNotification(tx, true)) {
            onLinkDown(gatt);
            return;
        }
        mSetupStep = 0;
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(cccd)) {
            onLinkDown(gatt);
        }
    }

    /**
     * After notifications are on, GATT allows one request at a time: firmware version, battery,
     * then the flash mode; the link counts as connected when they are done.
     */
    private void nextSetupStep(BluetoothGatt gatt) {
        if (gatt != mBluetoothGatt || mConnected) {
            return;
        }
        boolean started;
        switch (mSetupStep++) {
            case 0:
                started = read(gatt, DEVICE_INFO_SERVICE, FIRMWARE_VERSION);
                break;
            case 1:
                started = read(gatt, BATTERY_SERVICE, BATTERY_LEVEL);
                break;
            case 2:
                // 播放时实时数据，否则读取离线数据
                started = writeFlashMode(mIsPlayVideoOrGame ? 0 : 1);
                break;
            default:
                onConnected(gatt);
                return;
        }
        if (!started) {
            nextSetupStep(gatt);
        }
    }

    private boolean read(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService s = gatt.getService(service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(characteristic);
        return c != null && gatt.readCharacteristic(c);
    }

    private void onRead(BluetoothGatt gatt, UUID uuid, byte[] value, int status) {
        if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0) {
            if (FIRMWARE_VERSION.equals(uuid)) {
                mVersion = new String(value).trim();
            } else if (BATTERY_LEVEL.equals(uuid)) {
                mBattery = value[0] & 0xFF;
            }
        }
        nextSetupStep(gatt);
    }

    private void onConnected(BluetoothGatt gatt) {
        BluetoothDevice device = gatt.getDevice();
        CacheUtils.putString(Constant.LAST_CONNECTED_DEVICE, device.getAddress());
        CacheUtils.putString(Constant.LAST_CONNECTED_DEVICE_NAME, device.getName());
        mPreConnectedBlueDevice = new BlueDevice(device, 0, 0);
        mConnected = true;
        mAutoState = AUTO_NONE;
        mAutoCancelled = false;
        send(MSG_CONNECTED, 0, null);
        if (mBattery >= 0) {
            send(MSG_BATTERY, 0, null);
        }
    }

    /**
     * Packets from flash go to BleDataSaver, which says when to stop reading; live ones go to the
     * screen and, in a game, to Unity.
     */
    private void onData(BluetoothGatt gatt, byte[] data) {
        if (gatt != mBluetoothGatt || data == null) {
            return;
        }
        if (mCurrentFlashMode != 0) {
            send(MSG_DATA, 0, data);
            if (!BleDataSaver.addOfflineData(data)) {
                writeFlashMode(0);
            }
            return;
        }
        if (mPlayGame) {
            Context context = MyApp.getInstance().getApplication();
            context.sendBroadcast(new Intent("gamedata").setPackage(context.getPackageName())
                    .putExtra("tpye", 1).putExtra("data", data));
        }
        send(MSG_DATA, 1, data);
    }
}

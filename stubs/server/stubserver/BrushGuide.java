// Stands in for the BLE brushing guide (named with HL001) on Robolectric's Bluetooth shadows: it advertises, takes the GATT link, reports battery and firmware, and notifies 20-byte sensor packets, live or from its flash.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belbeza.yaya.bluetooth.BleToothManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The guide samples 10 times a second; a sample is a type 1 packet (time, acceleration, gyro x/y)
 * and a type 2 packet (gyro z, quaternion). It obeys command 1 + a 4-byte mode on the UART RX
 * characteristic: 0 streams live samples, 1 sends its flash newest first, a larger value sends the
 * flash from that device time back; a flash read ends with a packet whose byte 8 is 0xFF.
 */
public class BrushGuide {
    public static final String NAME = "YYB-HL001";
    public static final String ADDRESS = "C4:7F:51:00:18:01";
    public static final String FIRMWARE = "V1.0.3";

    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final int SAMPLE_HZ = 10;
    private static final int SECONDS_PER_AREA = 8;
    private static final int FLASH_PACKETS_PER_TICK = 40;
    /** Roll and pitch (degrees) of the brush on tooth areas 1..16, the order a session goes through. */
    private static final int[][] ROUTE = {
            {60, -30}, {90, -60}, {-60, -30}, {120, -30}, {-90, -60}, {-120, -30}, {60, 30}, {90, 60},
            {-60, 30}, {120, 30}, {-90, 60}, {-120, 30}, {0, 20}, {180, 20}, {180, -20}, {0, -20}};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic tx;
    private final BluetoothGattDescriptor cccd;
    private final List<BluetoothGattService> services = new ArrayList<>();
    /** Packet pairs of the session kept in flash, newest first. */
    private final List<byte[]> flash = new ArrayList<>();
    private BluetoothGatt gatt;
    private byte[] lastCommand;
    /** -1 until the app sends a mode. */
    private int mode = -1;
    private int flashIndex;
    private int liveSample;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (gatt == null || shadowOf(gatt).isClosed()) {
                gatt = null;
                return;
            }
            readCommand();
            if (Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                if (mode == 0) {
                    for (byte[] packet : sample(liveSample++, (System.currentTimeMillis() - BleToothManager.baseTime) / 1000)) {
                        notifyApp(packet);
                    }
                } else if (mode > 0) {
                    for (int i = 0; i < FLASH_PACKETS_PER_TICK && flashIndex <= flash.size(); i++, flashIndex++) {
                        notifyApp(flashIndex < flash.size() ? flash.get(flashIndex) : packet(0xFF, 0, new short[5]));
                    }
                }
            }
            handler.postDelayed(this, 1000 / SAMPLE_HZ);
        }
    };

    private BrushGuide(int battery) {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's side: BLE present and switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);

        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        cccd = new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        tx.addDescriptor(cccd);
        uart.addCharacteristic(tx);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UART_RX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        services.add(uart);
        services.add(readable(BATTERY_SERVICE, BATTERY_LEVEL, new byte[]{(byte) battery}));
        services.add(readable(DEVICE_INFO_SERVICE, FIRMWARE_VERSION, FIRMWARE.getBytes(StandardCharsets.UTF_8)));

        // Yesterday evening's brushing, done without the app.
        long start = LocalDateTime.now().minusDays(1).withHour(20).withMinute(0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int n = ROUTE.length * SECONDS_PER_AREA * SAMPLE_HZ - 1; n >= 0; n--) {
            flash.addAll(Arrays.asList(sample(n, (start - BleToothManager.baseTime) / 1000 + n / SAMPLE_HZ)));
        }

        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(newGatt).addDiscoverableService(service);
            }
            shadowOf(newGatt).allowCharacteristicNotification(tx);
            handler.post(() -> accept(newGatt));
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -56, SystemClock.elapsedRealtimeNanos()));
    }

    /** Switches the guide on with the given battery percent; scans from then on find it. */
    public static BrushGuide start(int battery) {
        return new BrushGuide(battery);
    }

    /** The link drops, as out of range; the guide keeps advertising and takes a new connection. */
    public void dropLink() {
        handler.removeCallbacks(tick);
        if (gatt != null && !shadowOf(gatt).isClosed()) {
            gatt.disconnect();
        }
        gatt = null;
    }

    private static BluetoothGattService readable(UUID serviceId, UUID characteristicId, byte[] value) {
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicId,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return service;
    }

    private void accept(BluetoothGatt newGatt) {
        handler.removeCallbacks(tick);
        gatt = newGatt;
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mode = -1;
        lastCommand = null;
        newGatt.connect();
        handler.post(tick);
    }

    private void readCommand() {
        byte[] command = shadowOf(gatt).getLatestWrittenBytes();
        if (command == lastCommand || command == null || command.length != 5 || command[0] != 1) {
            return;
        }
        lastCommand = command;
        mode = ByteBuffer.wrap(command, 1, 4).getInt();
        flashIndex = 0;
        while (mode > 1 && flashIndex < flash.size() && ByteBuffer.wrap(flash.get(flashIndex), 4, 4).getInt() > mode) {
            flashIndex += 2;
        }
    }

    private void notifyApp(byte[] packet) {
        tx.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, packet);
    }

    /**
     * Sample n of a session: the brush held on its area and swung 1.25 times a second each way,
     * rolled about the handle (flicks), tipped behind the front teeth, swung sideways on the
     * chewing faces.
     */
    private static byte[][] sample(int n, long seconds) {
        int area = n / (SECONDS_PER_AREA * SAMPLE_HZ) % ROUTE.length + 1;
        double roll = Math.toRadians(ROUTE[area - 1][0]);
        double pitch = Math.toRadians(ROUTE[area - 1][1]);
        short swing = (short) Math.round(229 * Math.sin(2 * Math.PI * 1.25 * n / SAMPLE_HZ));
        int axis = area >= 13 ? 2 : (area == 5 || area == 11 ? 1 : 0);
        short[] gyro = new short[3];
        gyro[axis] = swing;
        double cr = Math.cos(roll / 2), sr = Math.sin(roll / 2), cp = Math.cos(pitch / 2), sp = Math.sin(pitch / 2);
        return new byte[][]{
                packet(1, seconds, new short[]{
                        (short) Math.round(-981 * Math.sin(pitch)),
                        (short) Math.round(981 * Math.sin(roll) * Math.cos(pitch)),
                        (short) Math.round(981 * Math.cos(roll) * Math.cos(pitch)), gyro[0], gyro[1]}),
                packet(2, seconds, new short[]{gyro[2], q(cr * cp), q(sr * cp), q(cr * sp), q(-sr * sp)})};
    }

    private static short q(double value) {
        return (short) Math.round(value * 10000);
    }

    /**
     * Byte 0 is the sum of bytes 1..19; 1..3 the guide's id, 4..7 the seconds since
     * BleToothManager.baseTime, 8 the type, 9..18 five big-endian values.
     */
    private static byte[] packet(int type, long seconds, short[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.position(1);
        buffer.put(new byte[]{0x51, 0x18, 0x01}).putInt((int) seconds).put((byte) type);
        for (short value : values) {
            buffer.putShort(value);
        }
        byte[] bytes = buffer.array();
        for (int i = 1; i < 20; i++) {
            bytes[0] += bytes[i];
        }
        return bytes;
    }
}

/*
 * Drives the brushing guide's Bluetooth flow under Robolectric, using the stubserver guide and
 * server: scanning, connecting, relinking, flash sync, the scan screen's permission and timeout
 * paths, a firmware update and packet recording. The tests share the BleToothManager singleton.
 * Most of them start a BrushGuide first, then either click through DeviceScanActivity or call
 * connect, which sets the play flag before it links. Main-looper time moves only through explicit
 * idleFor or runOneTask calls, and runUntil combines such steps with short real sleeps. Assertions
 * read views, toasts, cached strings and the stub server's device records.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.yaya.activity.BoundMemberActivity;
import com.belbeza.yaya.activity.DemoActivity;
import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.RequestPermissionActivity;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.bluetooth.DynamicChartLineActivity2;
import com.belbeza.yaya.fragment.LowPowerDialog;
import com.belbeza.yaya.services.DfuService;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import stubserver.BrushGuide;
import stubserver.Device;

public class DeviceTest extends AppTestBase {
    /**
     * Coarse and fine location together, granted through the shadow application whenever a test
     * lets the scan screen get past its location request.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Lets the clock run in steps of 0.1 s, the guide's pace, until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock budget rather than looper time, so a condition that never holds fails
        // with an AssertionError instead of hanging the run.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Advances the main looper's clock by 100 ms and runs every posted task that falls
            // due, so delayed work such as relinks and scan timeouts can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives work running off the main looper time to post its results
            // before the condition is checked again.
            Thread.sleep(5);
        }
    }

    /** Connects the guide as the app does once a screen asked for it; live when a video or game will play. */
    static void connect(boolean live) throws InterruptedException {
        // The flag is set before the connect call. Tests that check a flash upload pass false, and
        // those that only need a live link pass true.
        BleToothManager.getInstance().setIsPlayVideoOrGame(live);
        BleToothManager.getInstance().connectedDevice(BrushGuide.ADDRESS);
        // Returns once the manager reports a connection, or fails when runUntil's 30 s run out.
        runUntil(() -> BleToothManager.getInstance().isConnected());
    }

    /**
     * Reached through the application's BLUETOOTH_SERVICE, so shadow settings such as the enabled
     * state and scan results are made on the system adapter.
     */
    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void scanConnectsTheGuideAndSyncsItsFlashOnce() throws InterruptedException {
        // The tourist token is the key under which the stub server's Device activations and
        // records are looked up below.
        String token = loginAsTourist();
        // A battery level of 15 later shows as "15%" and brings up the LowPowerDialog. The other
        // tests start at 80.
        BrushGuide guide = BrushGuide.start(15);
        BluetoothAdapter adapter = adapter();
        // An unrelated device placed in the scan results. The list later holds exactly one row,
        // the guide, so this band must not be listed.
        BluetoothDevice band = adapter.getRemoteDevice("D0:00:00:00:00:01");
        shadowOf(band).setName("MI Band 4");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(band, null, -40, SystemClock.elapsedRealtimeNanos()));
        // Bluetooth starts disabled, so the screen's first started intent must be the enable
        // request that is asserted next.
        shadowOf(adapter).setEnabled(false);
        // EntranceFragment's ll_blu_tooth opens the screen; it asks to switch Bluetooth on, then for location.
        DeviceScanActivity scan = launch(DeviceScanActivity.class);
        Intent ask = startedBy(scan);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is enabled before RESULT_OK is delivered, as a user's consent would do, and
        // the screen then moves on to its location request.
        shadowOf(adapter).setEnabled(true);
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, null);
        ask = startedBy(scan);
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The grant comes before the result is delivered, so the screen's check after
        // RequestPermissionActivity returns finds both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, null);
        settle();

        RecyclerView list = scan.findViewById(R.id.lv_list_device);
        // Exactly one row: the guide, without the band added above.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(BrushGuide.NAME, text(row, R.id.tv_device_name));
        row.findViewById(R.id.tv_connect).performClick();
        // The connected holder turning visible marks the finished connection on screen. The
        // activation then arrives at the server asynchronously, hence the second wait.
        runUntil(() -> scan.findViewById(R.id.rl_connected_holder).getVisibility() == View.VISIBLE);
        idleUntil(() -> Device.of(server).activated(token, BrushGuide.ADDRESS));

        assertEquals(BrushGuide.NAME, text(scan, R.id.tv_connected_device_name));
        assertEquals(BrushGuide.ADDRESS, text(scan, R.id.tv_connected_device_mac));
        // The level from BrushGuide.start(15) is shown with a percent sign, and the low level adds
        // a LowPowerDialog fragment to the screen.
        assertEquals("15%", text(scan, R.id.tv_bletv_power));
        assertTrue(scan.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LowPowerDialog));

        // Connected outside a video, the guide hands over yesterday evening's brushing from its flash.
        String yesterday = LocalDate.now().minusDays(1) + " 1 ";
        runUntil(() -> !Device.of(server).records(token).isEmpty());
        assertTrue(Device.of(server).records(token).get(0).startsWith("0 " + yesterday));
        // The manager's flash mode must come back to 0 once the flash handover is done.
        runUntil(() -> BleToothManager.getInstance().getCurrentFlashMode() == 0);

        // Out of range and back: the link comes back by itself, and the read log keeps the flash from being sent twice.
        guide.dropLink();
        // Three seconds of looper time pass with no connect call. Any relink here comes from the
        // manager itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BleToothManager.getInstance().isConnected());
        assertEquals(0, BleToothManager.getInstance().getCurrentFlashMode());
        // settle gives any second upload the chance to arrive. A record count still at 1 shows the
        // flash was not sent again.
        settle();
        assertEquals(1, Device.of(server).records(token).size());
    }

    @Test
    public void aLinkLostWhileConnectingOffersARetry() throws InterruptedException {
        // Granted up front, so the screen skips the permission round trip and goes straight to
        // scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        BrushGuide guide = BrushGuide.start(80);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().windowFocusChanged(true).get();
        settle();
        RecyclerView list = scan.findViewById(R.id.lv_list_device);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_connect).performClick();
        // The guide takes the link and loses it before the app has set it up.
        while (BleToothManager.getInstance().getBluetoothGatt() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        guide.dropLink();
        // Once the disconnect has been handled, the result label must show the not-connected text.
        idle();
        assertEquals("未连接", text(scan, R.id.tv_scan_result));
        // The retry control is located through BrushTest.shown. Clicking it must relink, after
        // which the label switches to the connected text.
        BrushTest.shown(R.id.tv_blu_connect).performClick();
        runUntil(() -> BleToothManager.getInstance().isConnected());
        assertEquals("已连接", text(scan, R.id.tv_scan_result));
    }

    @Test
    public void aScreenThatAsksGetsTheLastGuideBack() throws InterruptedException {
        loginAsTourist();
        // With the guide stored as the last connected device, the screen is expected to link and
        // finish without a list click, as the assertions below require.
        CacheUtils.putString(Constant.LAST_CONNECTED_DEVICE, BrushGuide.ADDRESS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        BrushGuide.start(80);
        // TabFragment asks for the guide before a video.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), DeviceScanActivity.class).putExtra("url", "video");
        DeviceScanActivity scan = launch(DeviceScanActivity.class, ask);
        // Waits until the screen finishes itself; only then are its result code and extras set for
        // checking.
        runUntil(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("video", shadowOf(scan).getResultIntent().getStringExtra("url"));
        // Asking with a url leaves the manager's play flag set, the same state that connect(true)
        // sets directly.
        assertTrue(BleToothManager.getInstance().isPlayVideoOrGame());
    }

    @Test
    public void withoutLocationOrAGuideTheScreenSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        // BLE support and an enabled adapter leave the location permission as the only thing
        // missing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);

        DeviceScanActivity refused = launch(DeviceScanActivity.class);
        // The first started intent is the permission request. Cancelling it brings the toast below
        // and finishes the screen.
        shadowOf(refused).receiveResult(startedBy(refused), Activity.RESULT_CANCELED, null);
        assertEquals("没有定位权限无法使用此功能", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // With the permission but no guide around, the scan gives up after 10 s.
        shadowOf(app).grantPermissions(LOCATION);
        DeviceScanActivity scan = launch(DeviceScanActivity.class);
        assertEquals("扫描中...", text(scan, R.id.tv_scan_result));
        // No BrushGuide is started in this test, so nothing answers the scan. Exactly 10 s of
        // looper time must be enough for the timeout to fire and show the empty-state holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("未发现设备", text(scan, R.id.tv_scan_result));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_holder_no_device).getVisibility());
    }

    @Test
    public void aFailedFlashUploadKeepsItsReadTimeAndGoesLive() throws InterruptedException {
        loginAsTourist();
        BrushGuide.start(80);
        // With the stub server stopped, the flash upload that follows the connection cannot
        // succeed.
        server.stop();
        // Outside video mode, as in the scan test, so the manager goes on to read the flash.
        connect(false);
        // The read time is cached per guide: a fixed prefix followed by the guide's address.
        String key = "last_read_off_time" + BrushGuide.ADDRESS;
        // The brushing in flash began yesterday at 20:00.
        runUntil(() -> CacheUtils.getString(key).startsWith(LocalDate.now().minusDays(1) + " 20:00:"));
        // Flash mode still returns to 0 after the failed upload.
        assertEquals(0, BleToothManager.getInstance().getCurrentFlashMode());
    }

    @Test
    public void deviceInfoShowsTheConnectedGuide() throws InterruptedException {
        BrushGuide.start(80);
        // Connected in live mode before the info screen starts, so that the screen finds a linked
        // guide to display.
        connect(true);
        // Nothing in the app routes here: started by its intent.
        BoundMemberActivity info = launch(BoundMemberActivity.class);
        assertEquals(BrushGuide.NAME, text(info, R.id.tv_device_name));
        assertEquals(BrushGuide.ADDRESS, text(info, R.id.tv_mac));
        assertEquals(BrushGuide.FIRMWARE, text(info, R.id.tv_device_version));
        // Clicking the update control leaves the GATT connection in place, as the final assertion
        // requires.
        info.findViewById(R.id.tv_updata_version).performClick();
        assertNotNull(BleToothManager.getInstance().getBluetoothGatt());
    }

    @Test
    public void aFirmwareUpdateFindsNoUpdaterOnTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrushGuide.start(80);
        // Sixteen zero bytes in the app's yyband directory. The content is never checked, because
        // the run ends with the error asserted below.
        File firmware = new File(FileUtils.creatSDDir("yyband"), "guide.bin");
        Files.write(firmware.toPath(), new byte[16]);
        AtomicReference<String> error = new AtomicReference<>();
        // The library delivers progress and errors to this listener, and the message is kept in an
        // AtomicReference so that the runUntil loop sees the value the listener set.
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
            @Override
            public void onError(String deviceAddress, int code, int type, String message) {
                error.set(message);
            }
        });
        // Nothing in the app starts it: its intent, as the library's initiator builds it.
        new DfuServiceInitiator(BrushGuide.ADDRESS).setBinOrHex(DfuBaseService.TYPE_APPLICATION, firmware.getPath()).start(app, DfuService.class);
        // Takes the intent the initiator just started and runs the service by hand: create, then
        // one startCommand with start id 1.
        Robolectric.buildService(DfuService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        runUntil(() -> error.get() != null);
        // The library fails with this message, which shows the guide offers no DFU
        // characteristics.
        assertEquals("DFU CHARACTERISTICS NOT FOUND", error.get());
    }

    @Test
    public void theRecordersWriteTheGuidesPacketsToFiles() throws Exception {
        BrushGuide.start(80);
        connect(true);
        DemoActivity demo = launch(DemoActivity.class);
        // Two seconds of looper time pass between start and stop, enough for the more than 20
        // lines asserted below.
        click(demo, "开始记录");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(demo, "结束记录");
        // The text view shows a fixed label followed by the file path, so cutting off the label's
        // length leaves the path.
        String path = text(demo, R.id.tv_text).substring("文件保存在:".length());
        List<String> lines = Files.readAllLines(new File(path).toPath());
        // The file opens and closes with marker lines. Each packet in between is 40 lowercase hex
        // characters, which is 20 bytes per line.
        assertEquals("开始读取在线数据", lines.get(0));
        assertEquals("结束读取在线数据", lines.get(lines.size() - 1));
        assertTrue(lines.size() > 20);
        assertTrue(lines.get(1).matches("[0-9a-f]{40}"));

        // The chart screen records from the same connection through its own start and end buttons.
        DynamicChartLineActivity2 chart = launch(DynamicChartLineActivity2.class);
        chart.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        chart.findViewById(R.id.end).performClick();
        assertEquals("已将数据保存至文件成功！", ShadowToast.getTextOfLatestToast());
        String[] files = FileUtils.creatSDDir("yayadata").list();
        // After the chart's save, the yayadata directory must hold exactly three files.
        assertEquals(3, files.length);
    }

    @Test
    public void aScanCutShortByLeavingTheScreenRunsAgainOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        BrushGuide.start(80);
        // Paused and resumed at once, as when a system dialog covers the screen during the scan.
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("扫描完成", text(scan, R.id.tv_scan_result));
    }
}

/*
 * Reads a barcode or QR code from the camera preview and returns its text to the caller under the
 * extra result_string. The camera opens when the preview surface is created, and each preview
 * frame goes to ZXing's MultiFormatReader. The first frame that decodes releases the camera and
 * finishes the screen with RESULT_OK. The camera is also released on pause and when the surface is
 * destroyed.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描快递单的条码/二维码，识别结果通过"result_string"返回
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast("无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Releasing the camera before finish stops further frames from arriving and setting a
            // second result.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result_string", text));
            finish();
        }
    }

    /**
     * 识别一帧NV21预览图，没有条码时返回null
     */
    private String decode(byte[] data, int width, int height) {
        // Only the luminance plane at the start of the NV21 buffer is read, over the whole frame
        // with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // reset runs after every attempt, whether a code was found or not, so no reader state
            // carries over from one frame to the next.
            mReader.reset();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches a camera that is being
            // released; setting mCamera to null lets onPause and surfaceDestroyed both call this
            // method.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}

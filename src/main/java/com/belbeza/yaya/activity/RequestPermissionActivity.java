/*
 * Asks for runtime permissions for a caller that starts it for a result, built with getIntent from
 * a permission array and an explanation text. When created, and again when it comes back into
 * view, it finishes with RESULT_OK if PermissionsMgr.checkPermission returns false. Otherwise it
 * raises the system dialog, and on any denial it reveals the explanation with buttons to cancel or
 * to open the app's settings page.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.PermissionsMgr;

/**
 * 申请权限：全部允许返回RESULT_OK；拒绝则说明原因，可以去设置里打开
 */
public class RequestPermissionActivity extends Activity {
    private static final String PERMISSIONS = "permissions";
    private static final String EXPLANATION = "explanation";
    private static final int REQUEST_CODE = 1;
    private String[] mPermissions;

    public static Intent getIntent(Context context, String[] permissions, String explanation) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(PERMISSIONS, permissions);
        intent.putExtra(EXPLANATION, explanation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(PERMISSIONS);
        // This check runs before any layout is set, so in this case the caller gets RESULT_OK
        // without the screen ever being drawn.
        if (!PermissionsMgr.checkPermission(this, mPermissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.activity_request_permission);
        ((TextView) findViewById(R.id.tv_explanation)).setText(getIntent().getStringExtra(EXPLANATION));
        // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.tv_setting).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null))));
        // The explanation stays hidden, though it still takes its space, until a denial arrives.
        findViewById(R.id.ll_explanation).setVisibility(View.INVISIBLE);
        // A recreated activity, for example after a rotation, skips the request so that the system
        // dialog is not raised a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, mPermissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从设置回来后重新检查
        if (!PermissionsMgr.checkPermission(this, mPermissions)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission is enough to show the explanation and keep the screen open.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.ll_explanation).setVisibility(View.VISIBLE);
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}

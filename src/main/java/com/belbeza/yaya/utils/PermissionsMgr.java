/*
 * Static helpers for Android runtime permissions, plus ready-made permission arrays for common
 * requests. requestPermission asks the system only for the permissions not yet granted and reports
 * whether it did. checkPermission reports whether any permission in a set is still denied. The
 * user's answer to a request arrives later in the activity's onRequestPermissionsResult under the
 * given request code.
 */
package com.belbeza.yaya.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsMgr {
    public static final String[] READ_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] ACCESS_COAESE_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] READ_WIRTE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] OPEN_CAMERA_PERMISSION = {Manifest.permission.CAMERA};

    /**
     * Returns true only when a system request was issued. It returns false below API 23, where
     * nothing is checked, and when all permissions are already granted. Example: with
     * CAMERA_PERMISSION and camera already granted, the two storage permissions are requested and
     * the result is true.
     */
    public static boolean requestPermission(Activity act, int requestCode, final String[] requestPermissions, final String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> unauthPermissions = null;
            for (String permission : requestPermissions) {
                if (ActivityCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (unauthPermissions == null) {
                        unauthPermissions = new ArrayList<>();
                    }
                    unauthPermissions.add(permission);
                }
            }
            if (unauthPermissions != null && unauthPermissions.size() > 0) {
                int index = 0;
                String[] permissions = new String[unauthPermissions.size()];
                for (String permission : unauthPermissions) {
                    permissions[index++] = permission;
                    // The message is toasted once for each missing permission whose rationale
                    // should be shown, so two such permissions show it twice; a null or empty
                    // message shows nothing.
                    if (!TextUtils.isEmpty(message) && ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
                    }
                }
                ActivityCompat.requestPermissions(act, permissions, requestCode);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one permission is denied and false when all are granted, so true
     * means more must be requested; an empty array gives false.
     */
    public static boolean checkPermission(final Context context, final String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

package com.belbeza.yaya.utils;

import android.widget.Toast;

import com.belbeza.yaya.MyApp;

public class ToastUtils {
    /**
     * Shows a short toast on the application context; calls from other threads are posted to the
     * main thread.
     */
    public static void showToast(final String msg) {
        final MyApp app = MyApp.getInstance();
        Runnable show = () -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        if (app.isMainThread()) {
            show.run();
        } else {
            app.mainHandler.post(show);
        }
    }
}

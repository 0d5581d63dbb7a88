/*
 * Runs the no.nordicsemi DFU base service, with the plain Activity class as notification target.
 */
package com.belbeza.yaya.services;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return Activity.class;
    }
}

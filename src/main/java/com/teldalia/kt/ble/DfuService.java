/*
 * Ties the Nordic DFU library's base service to this app by naming the activity its notification
 * opens.
 */
package com.teldalia.kt.ble;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The DFU notification opens NotificationActivity
        return NotificationActivity.class;
    }
}

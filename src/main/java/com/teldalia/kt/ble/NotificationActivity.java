package com.teldalia.kt.ble;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty activity used only as the DFU notification target.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes immediately; only serves as the target of the notification
        isTaskRoot();

        finish();
    }
}

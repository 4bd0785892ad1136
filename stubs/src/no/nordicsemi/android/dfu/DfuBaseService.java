// Stand-in for the Nordic DFU library's DfuBaseService (not served by any registry; no BLE device
// here). It takes the update intent (device address, firmware file path), reads the firmware
// file in parts as if it sent them, and broadcasts the progress (0..100; 100 is the end), or an
// error when there is no file to send.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class DfuBaseService extends IntentService {

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final String EXTRA_PROGRESS = "no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /** the activity that the service's notification opens */
    protected abstract Class<? extends Activity> getNotificationTarget();

    /**
     * The device address is never read here; the real library connects to that device over
     * Bluetooth LE and sends the file.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_FILE_PATH);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            sendError("no firmware file");
            return;
        }
        long size = Math.max(file.length(), 1);
        long sent = 0;
        byte[] part = new byte[20];
        try {
            FileInputStream in = new FileInputStream(file);
            int n;
            int last = -1;
            while ((n = in.read(part)) > 0) {
                sent += n;
                int progress = (int) (sent * 99 / size);
                if (progress != last) {
                    sendProgress(progress);
                    last = progress;
                }
            }
            in.close();
        } catch (IOException e) {
            sendError(e.getMessage());
            return;
        }
        sendProgress(100);
    }

    private void sendProgress(int progress) {
        Intent i = new Intent(BROADCAST_PROGRESS);
        i.putExtra(EXTRA_PROGRESS, progress);
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    private void sendError(String message) {
        Intent i = new Intent(BROADCAST_ERROR);
        i.putExtra(EXTRA_DATA, message);
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }
}

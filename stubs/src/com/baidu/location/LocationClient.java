// Stand-in for the location SDK's client (no location device here): requestLocation() reports, on the main thread, the position set by the system properties
// stub.location.lat and stub.location.lon (default 39.915, 116.404).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Always 0 here, even before start(); the real client returns 1 while not started.
     */
    public int requestLocation() {
        final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("stub.location.lat", "39.915")),
                Double.parseDouble(System.getProperty("stub.location.lon", "116.404")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }
}

// Stand-in for the map SDK's search service (no geocoding service can be had): a reverse
// geocode answers, on the main thread, with an address text made from the point itself.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int reverseGeocode(final GeoPoint point) {
        if (listener == null || point == null) {
            return -1;
        }
        // The real SDK asks its server for the address; this stub only formats the coordinates.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.type = MKAddrInfo.MK_REVERSEGEOCODE;
                info.geoPt = point;
                double lat = point.getLatitudeE6() / 1e6;
                double lon = point.getLongitudeE6() / 1e6;
                info.strAddr = String.format(Locale.US, "%.5f°%s, %.5f°%s", Math.abs(lat), lat < 0 ? "S" : "N",
                        Math.abs(lon), lon < 0 ? "W" : "E");
                listener.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }
}

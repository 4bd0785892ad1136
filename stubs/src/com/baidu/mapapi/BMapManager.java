// Stand-in for the map SDK's engine manager: the map stand-ins need no engine, so it only keeps
// the application it was made with.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

    private final Application application;

    public BMapManager(Application application) {
        this.application = application;
    }

    /** the key is taken from the manifest by the real engine; the stand-in needs none */
    public boolean init(Object listener) {
        return application != null;
    }
}

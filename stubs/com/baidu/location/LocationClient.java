// Stands in for Baidu location's LocationClient (com.baidu.location.LocationClient, not available
// here): start() answers the registered listeners on the main thread with the city from the
// system property qq.city (default 北京); after stop() it answers no more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = new BDLocation(System.getProperty("qq.city", "北京"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}

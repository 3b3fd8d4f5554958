/*
 * Stand-in written for this project, not the Baidu location SDK. There is no positioning:
 * the city of every fix comes from the system property yili.location.city (with address info
 * asked for in the options). Without it the fix fails and has no city. Fixes reach the listeners
 * on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String CITY_PROPERTY = "yili.location.city";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Asks for one fix; 0 when it was asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        String city = System.getProperty(CITY_PROPERTY, "");
        final BDLocation location = city.isEmpty()
                ? new BDLocation(BDLocation.TypeServerError, null)
                : new BDLocation(BDLocation.TypeNetWorkLocation, option.isNeedAddress() ? city : null);
        handler.post(new Runnable() {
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

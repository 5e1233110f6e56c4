/*
 * Stand-in for the Baidu Location SDK's LocationClient. There is no location device here: a client
 * delivers to its registered listeners only the fix a run sets with setTestLocation (a test's own
 * call or the start runner), when it is started, when the app asks (requestLocation) and when a new
 * fix is set while it runs. With no fix set it delivers nothing. Fixes arrive on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;
    private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Sets the position this run's clients report (null: none), and hands it to the running ones. */
    public static void setTestLocation(BDLocation location) {
        List<LocationClient> running;
        synchronized (LocationClient.class) {
            testLocation = location;
            running = new ArrayList<LocationClient>(startedClients);
        }
        for (LocationClient client : running) {
            client.deliver();
        }
    }

    public static synchronized BDLocation getTestLocation() {
        return testLocation;
    }

    public Context getContext() {
        return context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is only kept: fixes come just on start, requestLocation and setTestLocation,
     * never again at its scan span, where the Baidu SDK keeps locating on that timer.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        synchronized (LocationClient.class) {
            if (started) {
                return;
            }
            started = true;
            startedClients.add(this);
        }
        deliver();
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started = false;
            startedClients.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    private void deliver() {
        final BDLocation fix = getTestLocation();
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(new BDLocation(fix));
                }
            }
        });
    }
}

/*
 * Stand-in for the AMap location SDK's AMapLocationClient. There is no location device here:
 * a client delivers to its listener only the fix a run sets with setTestLocation(...), once when
 * it is started and again on each later set while it is started (on the main looper).
 */
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static boolean privacyShown, privacyContains, privacyAgreed;
    private static AMapLocation testLocation;
    private static final List<AMapLocationClient> started = new ArrayList<>();

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean isStarted;
    private int backgroundNotificationId = -1;
    private Notification backgroundNotification;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static boolean isPrivacyAgreed() { return privacyAgreed; }

    /** A run sets the current fix; every started client delivers it to its listener. */
    public static void setTestLocation(AMapLocation location) {
        List<AMapLocationClient> clients;
        synchronized (started) {
            testLocation = location;
            clients = new ArrayList<>(started);
        }
        if (location == null) return;
        for (AMapLocationClient c : clients) c.deliver(location);
    }

    /** A fix at (latitude, longitude), error code 0, with the given accuracy, address and city. */
    public static void setTestLocation(double latitude, double longitude, float accuracy, float speed,
                                       String address, String city) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setLocationType(1);
        if (address != null) l.setAddress(address);
        if (city != null) l.setCity(city);
        setTestLocation(l);
    }

    public static void setTestLocation(double latitude, double longitude) {
        setTestLocation(latitude, longitude, 10f, 0f, null, null);
    }

    public static void clearTestLocation() {
        synchronized (started) { testLocation = null; }
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }
    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }
    public AMapLocationClientOption getLocationOption() { return option; }

    /**
     * Ignores the option. The SDK's client locates again every option interval while started, but
     * this one delivers the set fix once now, then only on each later setTestLocation.
     */
    public void startLocation() {
        AMapLocation fix;
        synchronized (started) {
            isStarted = true;
            if (!started.contains(this)) started.add(this);
            fix = testLocation;
        }
        if (fix != null) deliver(fix);
    }

    public void stopLocation() {
        synchronized (started) {
            isStarted = false;
            started.remove(this);
        }
    }

    public boolean isStarted() { return isStarted; }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Only keeps the id and notification, where the SDK's call puts the notification up for a
     * foreground location service.
     */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        backgroundNotificationId = notificationId;
        backgroundNotification = notification;
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        backgroundNotificationId = -1;
        if (removeNotification) backgroundNotification = null;
    }

    public boolean isBackgroundLocationEnabled() { return backgroundNotificationId != -1; }

    private void deliver(final AMapLocation fix) {
        final AMapLocation copy = new AMapLocation(fix);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (isStarted && l != null) l.onLocationChanged(copy);
            }
        });
    }
}

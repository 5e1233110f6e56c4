/*
 * Runs a short one-shot check each time it is started: onCreate shows a foreground notification on
 * API 26+ and starts a worker thread, and onStartCommand takes a shared partial wake lock. The
 * worker reads the driver status and alarm counter from the application state and starts
 * BroadcastListenerService when they allow it. It then advances the counter, waits about one
 * second on the binder's monitor, releases the wake lock and stops the service. The wake lock is
 * static, so every instance and the public acquireWakeLock helper share one lock.
 */
package com.gallano.djdriver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.R;

public class PartnerAlarmService extends Service {
    private final String logTag = getClass().getSimpleName();
    /**
     * Static, so onDestroy, the worker thread and acquireSharedWakeLock all see the same lock. It
     * is set back to null after each release, so the next acquire creates a new one.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Set only on API 26+ in onCreate. Below that it stays null, and onStartCommand then skips
     * showing the foreground notification again.
     */
    private Notification.Builder notificationBuilder;

    MainApp app;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder object that the worker thread waits on; it adds nothing to the
        // default Binder behaviour.
        return binder;
    }

    @Override
    public void onCreate() {
        app = (MainApp) getApplication();
        // On API 26+ the channel must exist before a notification is built for it. Vibration and
        // sound are turned off on the channel, so the high-importance notification stays silent.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(AppConsts.channelId, name, importance);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(new long[]{0});
            if (nManager != null)
                nManager.createNotificationChannel(mChannel);
            notificationBuilder = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                    .setContentTitle("微代驾司机端")
                    .setAutoCancel(true)
                    .setContentText("运行中...")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis());
            notificationBuilder.setChannelId(AppConsts.channelId);
            // A service started with startForegroundService must call startForeground soon after
            // it starts; doing it in onCreate covers that before the worker runs.
            startForeground(4, notificationBuilder.build());
        }
        Log.i(logTag, "PartnerAlarmService onCreate");
        // The check runs off the main thread because it blocks for about a second at the end.
        new Thread(null, checkRunnable, "PartnerStatusService_check").start();
    }

    Runnable checkRunnable = new Runnable() {
        public void run() {
            Time time = new Time();
            time.setToNow();
            int hour = time.hour;
            Log.i(logTag, "Alarm index:" + app.getAppState().alarmIndex + ",hour:" + hour);
            // getDriverStatus is called on directly, so it must return non-null. Any status other
            // than OFFLINE, compared case-insensitively, takes this branch.
            if (!(app.getAppState().getDriverStatus()).equalsIgnoreCase("OFFLINE")) {
                // Hours 3 to 17 inclusive log NORMAL TIME and hours 18 to 2 log PEAK TIME. Both
                // start BroadcastListenerService the same way, with an empty driver_status extra.
                if (hour < 18 && hour > 2) {
                    // When appType is 2, the listener service is started on every run without
                    // looking at alarmIndex.
                    if (MainApp.appType == 2) {
                        Intent startIntent = new Intent();
                        startIntent.putExtra("driver_status", "");
                        startIntent.setClass(PartnerAlarmService.this, BroadcastListenerService.class);
                        // From Android O a service started from the background must be started as
                        // a foreground service; older versions use startService.
                        if(Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                        {
                            startForegroundService(startIntent);
                        }
                        else
                        {
                            startService(startIntent);
                        }
                    } else {
                        if (app.getAppState().alarmIndex % 1 == 0) {
                            Log.i(logTag, "NORMAL TIME");
                            Intent startIntent = new Intent();
                            startIntent.putExtra("driver_status", "");
                            startIntent.setClass(PartnerAlarmService.this, BroadcastListenerService.class);
                            if(Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                            {
                                startForegroundService(startIntent);
                            }
                            else
                            {
                                startService(startIntent);
                            }
                        }
                    }
                } else {
                    if (MainApp.appType == 2) {
                        Intent startIntent = new Intent();
                        startIntent.putExtra("driver_status", "");
                        startIntent.setClass(PartnerAlarmService.this, BroadcastListenerService.class);
                        if(Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                        {
                            startForegroundService(startIntent);
                        }
                        else
                        {
                            startService(startIntent);
                        }
                    } else {
                        if (app.getAppState().alarmIndex % 1 == 0) {
                            Log.i(logTag, "PEAK TIME");
                            Intent startIntent = new Intent();
                            startIntent.putExtra("driver_status", "");
                            startIntent.setClass(PartnerAlarmService.this, BroadcastListenerService.class);
                            if(Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                            {
                                startForegroundService(startIntent);
                            }
                            else
                            {
                                startService(startIntent);
                            }
                        }
                    }
                }
            }
            // Offline drivers restart the listener only on even counter values, which is every
            // other run. With the 60 s repeating alarm that WakeNotifyService sets, index 0 fires,
            // 1 skips and 2 fires, so roughly every two minutes.
            if ((app.getAppState().getDriverStatus()).equalsIgnoreCase("OFFLINE")) {
                if (app.getAppState().alarmIndex % 2 == 0) {
                    Log.i(logTag, "OFFLINE BOTTOM TIME");
                    Intent startIntent = new Intent();
                    startIntent.putExtra("driver_status", "");
                    startIntent.setClass(PartnerAlarmService.this, BroadcastListenerService.class);
                    if(Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT)
                    {
                        startForegroundService(startIntent);
                    } else {
                        startService(startIntent);
                    }
                }
            }
            // The counter lives in the shared app state, so it carries over between service
            // instances. It wraps to 0 at 1500, and because 1500 is even the parity sequence is
            // unbroken: 1498 fires, 1499 skips, then 1500 becomes 0 and fires.
            app.getAppState().alarmIndex = app.getAppState().alarmIndex + 1;
            if (app.getAppState().alarmIndex >= 1500)
                app.getAppState().alarmIndex = 0;
            // The pause lasts about 1000 ms from this point. The loop recomputes the remaining
            // time, so a wait that ends early still finishes at endMillis rather than short.
            final long endMillis = System.currentTimeMillis() + 1000L;
            while (System.currentTimeMillis() < endMillis) {
                // wait requires holding the binder's monitor. Exceptions are swallowed, so an
                // interrupt only ends the current wait and the loop carries on.
                synchronized (binder) {
                    try {
                        long remainingMillis = endMillis - System.currentTimeMillis();
                        if (remainingMillis > 0)
                            binder.wait(remainingMillis);
                    } catch (Exception e) {
                    }
                    // Releasing here, after the pause, keeps the CPU awake for the whole check
                    // plus the waiting time. Clearing the field lets the next onStartCommand
                    // create a fresh lock.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            }
            // Ends the service after each check, so every alarm tick creates a new instance with
            // its own onCreate and thread.
            stopSelf();
        }
    };
    /**
     * Used as the monitor for the timed wait and as the onBind result; onTransact just passes the
     * call to the default implementation.
     */
    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
            return super.onTransact(i, parcel, parcel1, i1);
        }
    };

    @Override
    public void onDestroy() {
        // Releases the lock if the service is destroyed before the worker has released it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        Log.i("AlarmService_Service", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Showing the notification again on each start keeps the foreground state through every
        // startForegroundService call on API 26+.
        if (notificationBuilder != null) {
            startForeground(4, notificationBuilder.build());
        }
        // Taken on each start and dropped by the worker after its pause. START_STICKY lets the
        // system recreate the service if its process is killed.
        acquireWakeLock(this);
        return START_STICKY;
    }

    /**
     * Lets other code take the same shared lock; the returned lock is discarded.
     */
    public static void acquireWakeLock(Context context) {
        acquireSharedWakeLock(context);
    }

    /**
     * static synchronized locks on the class, so two concurrent callers cannot both create a lock.
     * Reference counting is off, so repeated acquire calls need only one release. acquire has no
     * timeout, so the lock is held until it is released.
     */
    private synchronized static PowerManager.WakeLock acquireSharedWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pmgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pmgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLS.WakeLock");
            wakeLock.setReferenceCounted(false);
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        return wakeLock;
    }
}

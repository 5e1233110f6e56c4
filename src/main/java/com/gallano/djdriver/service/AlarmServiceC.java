/*
 * Foreground service that uploads a navigation track saved for an already reported order. onCreate
 * sets up a silent notification channel and enters the foreground on O and later. Each onStart
 * reads the pending order id from SelfReportPrefs and, if there is one, loads its track, sends it
 * from a new thread and then clears both prefs so the same track is not sent again.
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
import android.os.RemoteException;
import android.text.TextUtils;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationPoint;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.gallano.djdriver.R;

import java.util.ArrayList;

public class AlarmServiceC extends Service {
    MainApp app;
    Context context;
    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;

    }

    private Notification.Builder notificationBuilder;

    @Override
    public void onCreate() {
        context = this;
        app = (MainApp) getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            notificationChannel = new NotificationChannel(AppConsts.channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);
            // The channel is made silent: no sound and a one-entry zero vibration pattern. Its id
            // is shared with AlarmService, and Android keeps an existing channel's sound and
            // vibration settings, so whichever service creates it first decides them.
            notificationChannel.setSound(null,null);
            notificationChannel.setVibrationPattern(new long[]{0});
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                    .setContentTitle("微代驾司机端")
                    .setAutoCancel(true)
                    .setContentText("运行中...")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis());
            startForeground(4, notificationBuilder.build());
        }

    }
    /**
     * The default onStartCommand calls this deprecated onStart, so it runs once for each
     * startService call.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (notificationBuilder != null) {
            startForeground(4, notificationBuilder.build());
        }
        final String orderId = SelfReportPrefs.getOrderIdAfterReport(context);
        // An empty id means nothing is pending, so no thread is started.
        if (!TextUtils.isEmpty(orderId)) {

            final ArrayList<LocationPoint> trackMap = SelfReportPrefs.loadTrackAfterReport(context, orderId);
            // Uses a new Thread rather than the app executor, so the upload and the prefs reset
            // run off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // No callback is passed, so the outcome of the upload is not checked.
                    ApiDispatcher.getInstance().orderTrack(null, app.appConfig,
                            ApiParams.buildTrackParams(app.getAppState().partner.mToken, Integer.valueOf(orderId),
                                            trackMap, "10")
                    );
                    // Cleared after orderTrack returns, whatever its result, so a later start does
                    // not upload the same track.
                    SelfReportPrefs.setOrderIdAfterReport(context, "");
                    SelfReportPrefs.saveTrackAfterReport(context, orderId + "", new ArrayList<LocationPoint>());
                }
            }).start();
        }
    }
}

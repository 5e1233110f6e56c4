/*
 * Foreground service that, on every start command, queues a user request for the current partner
 * token on the app executor. On Android O and later onCreate creates the notification channel and
 * builder and enters the foreground. onStartCommand repeats startForeground when the builder
 * exists and returns START_STICKY; the request reports back to onResult.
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

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.R;

public class AlarmService extends Service implements ResultCallback {

    MainApp app;
    /**
     * Plain Binder with no custom transactions; onBind hands it to any client.
     */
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

    private Runnable serviceTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().user(AlarmService.this, app.appConfig, ApiParams.buildUidOnlyMap(app.getAppState().partner.mToken));
        }
    };

    @Override
    public void onResult(ApiResult result) {

        int resultCode = result.resultCode;

    }

    @Override
    public void onCreate() {
        app = (MainApp) getApplication();

        // Below O no builder is made, so builder stays null and onStartCommand skips
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            channel = new NotificationChannel(AppConsts.channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                    .setContentTitle("微代驾司机端")
                    .setAutoCancel(true)
                    .setContentText("运行中...")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId(AppConsts.channelId);
            // Notification id 4 is also used by AlarmServiceC.
            startForeground(4, builder.build());
        }
    }

    private Notification.Builder builder;

    /**
     * Runs after onCreate, so app and builder are already set.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (builder != null) {
            startForeground(4, builder.build());
        }
        app.appState.executor.execute(serviceTask);

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which this method does not read.
        return Service.START_STICKY;
    }

}

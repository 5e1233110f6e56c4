/*
 * Forms a self-rescheduling keep-alive chain. The receiver reacts only to the "com.wake.gray"
 * action and starts WakeNotifyService. WakeNotifyService puts itself in the foreground, starts
 * WakeGrayInnerService, and replaces any earlier repeating alarm with one that starts
 * PartnerAlarmService every 60 seconds from now. WakeGrayInnerService shows a notification under
 * the same id 1 and stops itself as soon as it is started. The current alarm PendingIntent is kept
 * in the application object so the next run can cancel it.
 */
package com.gallano.djdriver.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.R;

public class WakeReceiver extends BroadcastReceiver {

    private static final String logTag = WakeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every other action is ignored; putting the constant first means a null action simply
        // fails the test.
        if ("com.wake.gray".equals(action)) {
            Log.i(logTag, "wake !! wake !! ");
            Intent intentWake = new Intent(context, WakeNotifyService.class);
            // On O and later, startForegroundService requires the started service to call
            // startForeground promptly, which WakeNotifyService does in onStartCommand.
            if (Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
                context.startForegroundService(intentWake);
            } else {
                context.startService(intentWake);
            }
        }
    }

    /**
     * Runs in the foreground under notification id 1 on API 26+, then stops itself on its first
     * start command.
     */
    public static class WakeGrayInnerService extends Service {

        private Notification.Builder notificationBuilder;


        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported; onBind throws instead of returning a binder.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Log.i(logTag, "InnerService -> onCreate");
            super.onCreate();
            // On API 26+ the channel must exist before the builder uses its id. Below 26,
            // notificationBuilder stays null and onStartCommand shows nothing.
            if (Build.VERSION.SDK_INT >= 26) {

                NotificationChannel mChannel = new NotificationChannel(AppConsts.channelId,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nManager != null)
                    nManager.createNotificationChannel(mChannel);
                // 设置Notification Channel的唯一ID
                notificationBuilder = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                        .setContentTitle("微代驾司机端")
                        .setContentText("运行中...")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis());
                startForeground(1, notificationBuilder.build());
            }
        }

        @Override
        public void onDestroy() {
            Log.i(logTag, "InnerService -> onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(logTag, "InnerService -> onStartCommand");
            if (notificationBuilder != null) {
                // Shown again because the service is started through startForegroundService on O
                // and later; stopSelf then ends the service straight after this start command.
                startForeground(1, notificationBuilder.build());
            }
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public static class WakeNotifyService extends Service {

        private MainApp app;

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }
        private Notification.Builder notificationBuilder;
        @Override
        public void onCreate() {
            Log.i(logTag, "WakeNotifyService->onCreate");
            super.onCreate();

            if (Build.VERSION.SDK_INT >= 26) {
                // The channel and notification are set up on a separate thread.
                // notificationBuilder stays null until that thread assigns it, and if
                // onStartCommand runs first, its guarded startForeground call is skipped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationChannel mChannel = new NotificationChannel(AppConsts.channelId,
                                getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(false);
                        mChannel.setVibrationPattern(new long[]{0});
                        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nManager != null)
                            nManager.createNotificationChannel(mChannel);
                        // 设置Notification Channel的唯一ID
                        notificationBuilder = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                                .setContentTitle("微代驾司机端")
                                .setContentText("运行中...")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setWhen(System.currentTimeMillis());
                        startForeground(1, notificationBuilder.build());
                    }
                }).start();
            }
            // The application object is needed in onStartCommand to read and replace alarmIntent.
            app = (MainApp) getApplication();
        }

        @Override
        public void onDestroy() {
            Log.i(logTag, "WakeNotifyService->onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (notificationBuilder != null) {
                startForeground(1, notificationBuilder.build());
            }
            Log.i(logTag, "WakeNotifyService->onStartCommand");
            // Three API bands are handled. Below 18 an empty Notification is shown directly. From
            // O the inner service is started as a foreground service. From 18 to 25 the inner
            // service is started and an empty Notification is shown under the same id 1.
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(1, new Notification());
            } else if (Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
                startForegroundService(new Intent(this, WakeGrayInnerService.class));
            } else {
                startService(new Intent(this, WakeGrayInnerService.class));
                startForeground(1, new Notification());
            }
            // Cancelling the stored PendingIntent first stops an earlier repeating alarm from
            // running alongside the new one.
            if (app.alarmIntent != null) {
                AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarm.cancel(app.alarmIntent);
            }
            Intent i = new Intent(getApplicationContext(),
                    PartnerAlarmService.class);
            // Stored back into the application object, so the next start of this service can
            // cancel it.
            app.alarmIntent = PendingIntent.getService(
                    getApplicationContext(), 0, i, 0);

            // The trigger is the current elapsed time, so the first delivery is immediate and
            // later ones come every 60000 ms. ELAPSED_REALTIME_WAKEUP wakes the device for each
            // delivery, and the interval includes time spent asleep.
            long triggerAtTime = SystemClock.elapsedRealtime();
            AlarmManager m = (AlarmManager) getSystemService(ALARM_SERVICE);
            m.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    60000L, app.alarmIntent);

            // START_STICKY asks the system to recreate the service after its process is killed.
            return START_STICKY;
        }
    }
}

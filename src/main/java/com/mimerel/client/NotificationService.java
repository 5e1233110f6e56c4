/*
 * Android service that owns the push connection for as long as it runs. onCreate settles a device
 * id, builds the XmppConnectionManager with this service, registers a data-connection listener and
 * starts a connect. The manager reaches back through the getters for the executor, scheduler,
 * preferences and id. onDestroy reverses this: it stops listening, closes the connection, then
 * stops the executor. The service is started, not bound, and asks to be recreated if killed.
 */
package com.mimerel.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlerex.push.client.ClientServer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Keeps the push connection: on create it builds the XmppConnectionManager and asks it to
 * connect, and on destroy it closes the connection. Connect tasks run one at a time on the
 * service's own thread.
 */
public class NotificationService extends Service {
    private final String tag = NotificationService.class.getSimpleName();

    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    private TaskExecutor taskExecutor;
    private TaskScheduler taskScheduler;
    private SharedPreferences preferences;
    private XmppConnectionManager xmppManager;
    private DataConnectionListener dataConnectionListener;
    private TelephonyManager telephonyManager;
    private String deviceId;

    /**
     * Runs the connection's tasks on one background thread.
     */
    public class TaskExecutor {
        private final ExecutorService executorService;

        public TaskExecutor() {
            // One thread, so submitted tasks run strictly in order and never overlap.
            executorService = Executors.newSingleThreadExecutor();
        }

        /**
         * The task's Future, or null when the executor no longer takes tasks.
         */
        public Future<?> submit(Runnable task) {
            Future<?> result = null;
            // A stopped executor or a null task returns null without throwing, so callers must
            // handle a null Future.
            if (!executorService.isTerminated() && !executorService.isShutdown() && task != null) {
                try {
                    result = executorService.submit(task);
                } catch (RejectedExecutionException e) {
                    Log.e(tag, "task rejected", e);
                }
            }
            return result;
        }

        public void shutdown() {
            // shutdownNow interrupts a running task and drops queued ones, and later submits
            // return null.
            executorService.shutdownNow();
        }
    }

    /**
     * Counts the tasks queued or running: a task takes a token when added and gives it back
     * when it ends.
     */
    public class TaskScheduler {
        /**
         * Guarded by this object's lock through the synchronized methods, so several threads may
         * call them at once.
         */
        private int count = 0;

        public synchronized void increase() {
            count++;
        }

        public synchronized void decrease() {
            count--;
        }

        public synchronized int getCount() {
            return count;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskExecutor = new TaskExecutor();
        taskScheduler = new TaskScheduler();
        preferences = getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The id is chosen once and then read back from preferences. The stored value comes first,
        // then ANDROID_ID, then a random UUID with its dashes removed (32 hex digits).
        deviceId = preferences.getString("DEVICE_ID", "");
        if (deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            // apply writes asynchronously; the in-memory preferences already hold the id for this
            // run.
            preferences.edit().putString("DEVICE_ID", deviceId).apply();
        }
        xmppManager = new XmppConnectionManager(this);
        dataConnectionListener = new DataConnectionListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // No listener is registered when the device has no telephony service.
            telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        }
        xmppManager.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed; the intent, which
        // can then be null, is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            // Listening stops first, the connection is closed next, and the executor is shut down
            // last, after disconnect.
            telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_NONE);
        }
        disconnect();
        taskExecutor.shutdown();
        super.onDestroy();
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The id this device registers with at the push server. (Context.getDeviceId(), API 34 on,
     * is the virtual-device id, an int; hence the other name.)
     */
    public String getPushDeviceId() {
        return deviceId;
    }

    public XmppConnectionManager getXmppManager() {
        return xmppManager;
    }

    /**
     * The push connection of the last connect, or null before one was made.
     */
    public ClientServer getClient() {
        // Null-safe before onCreate has built the manager.
        return xmppManager == null ? null : xmppManager.connection;
    }

    /**
     * Closes the push connection; called when the server refuses the apply or a keep-alive, and on
     * errors.
     */
    public void disconnect() {
        if (xmppManager != null) {
            xmppManager.stop();
        }
    }
}

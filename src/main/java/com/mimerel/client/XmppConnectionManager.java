/*
 * Manages the push-server connection for a NotificationService, running connect work one task at a
 * time on the service's executor. connect() records the request and, when no live connection
 * exists, queues a ConnectTask through addTask. addTask submits at once if nothing is running and
 * the queue is empty, and otherwise appends the task. Every task must end by calling runNextTask,
 * which clears the running flag, submits the next queued task and releases the scheduler count
 * taken in addTask. isConnected reflects only activeConnection and its isAlive().
 */
package com.mimerel.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.gallano.djdriver.broadcast.MessageReceiverImpl;
import com.ixlerex.push.client.ClientServer;
import com.ixlerex.push.factory.PushServerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class XmppConnectionManager {
    private final String tag = XmppConnectionManager.class.getSimpleName();
    public Context context;
    private NotificationService.TaskExecutor taskExecutor;
    private NotificationService.TaskScheduler scheduler;
    private SharedPreferences preferences;

    private String host;
    private int port;
    private String username;
    private String password;
    private Handler handler;
    /**
     * Future of the task now running; set back to null in runNextTask.
     */
    private Future<?> task;
    /**
     * FIFO of waiting tasks; its monitor also guards taskRunning and task.
     */
    private List<Runnable> pendingTasks;
    private String connectResult;
    /**
     * Set only after start() returns without throwing, so a failed attempt keeps the earlier
     * value.
     */
    private ClientServer activeConnection;
    private boolean taskRunning = false;
    private boolean connectRequested = false;
    public PushServerFactory connectionFactory = null;
    public ClientServer connection = null;

    /**
     * Settings fall back to defaults when absent, e.g. port 5222 and empty credentials.
     */
    public XmppConnectionManager(NotificationService context) {
        this.context = context;
        taskExecutor = context.getTaskExecutor();
        scheduler = context.getTaskScheduler();
        preferences = context.getPreferences();
        host = preferences.getString("XMPP_HOST", "localhost");
        port = preferences.getInt("XMPP_PORT", 5222);
        username = preferences.getString("XMPP_USERNAME", "");
        password = preferences.getString("XMPP_PASSWORD", "");
        // Handler() binds to the calling thread's Looper, so this constructor must run on a thread
        // that has one.
        handler = new Handler();
        pendingTasks = new ArrayList<Runnable>();
    }

    private class ConnectTask implements Runnable {
        @Override
        public synchronized void run() {
            Log.i(tag, "ConnectTask.run()...");
            if (!isConnected()) {
                Log.i(tag, "Need reconnect...");
                String deviceId = ((NotificationService)context).getPushDeviceId();
                String apiKey = "YOUR_API_KEY";
                try {
                    // Cleared before building so a build failure leaves both null.
                    connection = null;
                    connectionFactory = null;
                    connectionFactory = PushServerFactory.build(apiKey, deviceId, new MessageReceiverImpl((NotificationService)context));
                    if (connectionFactory != null) {
                        if (connection == null) {
                            connection = connectionFactory.createServer();
                        }
                        if (connection != null) {
                            connection.start();
                            activeConnection = connection;
                            Log.e(tag, "Connect result:" + connection.getClientId());
                            setConnectResult(connection.getClientId());
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are logged only; the finally block still advances the queue.
                    e.printStackTrace();
                } finally {
                    runNextTask();
                }
            } else {
                Log.i(tag, "XMPP connected already");
                // Must still call runNextTask so taskRunning is cleared and the count is released.
                runNextTask();
            }
        }
    }

    private void addTask(final Runnable runnable) {
        Log.d(tag, "addTask(runnable)...");
        // Each increase is matched by a decrease when the task finishes in runNextTask, or at once
        // when submit returns null.
        scheduler.increase();
        synchronized (pendingTasks) {
            // Example: the first call with an empty queue and nothing running submits immediately;
            // a second call made during that run is appended and waits.
            if (pendingTasks.isEmpty() && !taskRunning) {
                taskRunning = true;
                task = taskExecutor.submit(runnable);
                if (task == null) { // failure, return token.
                    scheduler.decrease();
                }
            } else {
                pendingTasks.add(runnable);
            }
        }
        Log.d(tag, "addTask(runnable)... done");
    }

    private void submitConnectTask() {
        Log.e(tag, "submitConnectTask()...");
        addTask(new ConnectTask());
    }

    public void connect() {
        // Set even when already connected, in which case no task is queued.
        connectRequested = true;
        Log.e(tag, "connect()... task");
        if (!isConnected()) {
            submitConnectTask();
        }
    }

    public void stop() {
        connectRequested = false;
        Log.e(tag, "stop().");
        // Stops connection but leaves activeConnection set; isConnected then depends on isAlive().
        if (connection != null){
            connection.stop();
        }
    }

    public String getConnectResult() {
        return connectResult;
    }

    public boolean isConnected() {
        return activeConnection != null && activeConnection.isAlive();
    }

    public boolean isConnectRequested() {
        return connectRequested;
    }

    /**
     * Called at the end of each task: it releases the running flag, starts the next waiting task,
     * then decrements the count for the finished one.
     */
    public void runNextTask() {
        Log.d(tag, "runTask()...");
        synchronized (pendingTasks) {
            taskRunning = false;
            task = null;
            if (!pendingTasks.isEmpty()){
                // Taking index 0 keeps tasks in arrival order.
                Runnable r = pendingTasks.get(0);
                pendingTasks.remove(0);
                taskRunning = true;
                task = taskExecutor.submit(r);
                if (task == null) { // failure, return token.
                    scheduler.decrease();
                }
            }
        }
        scheduler.decrease();
        Log.d(tag, "runTask()...done");
    }

    public void setConnectResult(final String result) {
        connectResult = result;
    }
}

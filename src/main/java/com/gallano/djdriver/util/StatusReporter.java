/*
 * Sends the driver's status, token, last known coordinates and position name to the server on the
 * app's background executor. One lazily created instance holds the app and status last passed to
 * start, and reportTask reads them only when it runs, so a later start can change what an already
 * queued task sends. Results go through callback and are posted to handler as message 1 for
 * resultType 200 and message 2 otherwise.
 */
package com.gallano.djdriver.util;

import android.os.Handler;
import android.os.Message;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

public class StatusReporter {
    private static StatusReporter instance;
    public int status;
    public MainApp app;

    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            if (result.resultType == 200) {
                handler.obtainMessage(1, result.message).sendToTarget();
            } else {
                handler.obtainMessage(2, result.message).sendToTarget();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this instance, which
     * is the first thread to call getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };

    public Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().upStatus(callback, app.appConfig, ApiParams.buildLocationOrderParams(app.getAppState().partner.mToken, status, app.appState.lastLatLng.latitude, app.appState.lastLatLng.longitude, app.appState.appInfo.mDriverGeo.mPositionName));
        }
    };

    public static StatusReporter getInstance() {
        if (instance == null) {
            instance = new StatusReporter();
        }
        return instance;
    }

    private StatusReporter() {
    }

    public void start(MainApp ctx, int status) {
        app = ctx;
        this.status = status;
        app.appState.executor.execute(reportTask);
    }
}

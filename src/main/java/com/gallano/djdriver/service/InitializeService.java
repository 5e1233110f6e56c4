/*
 * Runs app setup on an IntentService worker thread when it receives the INIT action string: it
 * copies the static appContext into MainApp.appContext and gives MainApp a new PendingOrderSaver
 * as appHelper.
 */
package com.gallano.djdriver.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.PendingOrderSaver;

public class InitializeService extends IntentService {

    /**
     * Must be set before the intent is handled; initApp dereferences it, and a null value throws.
     */
    public static Context appContext;

    public InitializeService() {
        super("InitializeService");
    }

    /**
     * 初始化app应用
     */
    private void initApp() {
    	MainApp app = (MainApp)getApplication();
        MainApp.appContext = appContext.getApplicationContext();


        app.appHelper = new PendingOrderSaver(app);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null){
            final String action = intent.getAction();
            if ("com.anly.githubapp.service.action.INIT".equals(action)){
                initApp();
            }
        }
    }
}

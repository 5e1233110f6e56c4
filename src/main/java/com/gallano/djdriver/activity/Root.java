/*
 * Base activity for the screens. It hides the title bar and registers an MReceiver on the
 * application's base context, which finishes the activity on logout or invalid-user broadcasts and
 * is unregistered in onDestroy. Pause and resume are reported to MobclickAgent, and onResume calls
 * the overridable refresh hook first. On API 26, CompatHelper decides whether an orientation
 * workaround applies, both at creation and when an orientation is requested.
 */
package com.gallano.djdriver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.CompatHelper;
import com.umeng.analytics.MobclickAgent;

public class Root extends FragmentActivity {
    public final String tag = getClass().getSimpleName();
    protected Context context;
    protected MReceiver receiver;
    protected IntentFilter filter;

    private MainApp app;
    public class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login_out_action".equals(intent.getAction())) {
                Root.this.finish();
            } else if ("invalid_user_action".equals(intent.getAction())) {
                Root.this.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so any orientation change happens before the window is set
        // up.
        if (Build.VERSION.SDK_INT == 26) {
            if (CompatHelper.needsOrientationFix(this)) {
                CompatHelper.fixOrientation(this);
            }
        }
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which subclasses call only after this super.onCreate
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        app = (MainApp) getApplication();
        receiver = new MReceiver();
        filter = new IntentFilter();
        filter.addAction("login_out_action");
        filter.addAction("invalid_user_action");
        // Registered on the application's base context, so onDestroy must unregister through the
        // same context.
        app.getBaseContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        app.getBaseContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Exceptions from a subclass refresh are only printed, so MobclickAgent.onResume still
            // runs.
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onResume(this);
    };

    /**
     * Empty hook; subclasses override it to reload data on every resume.
     */
    public void refresh() {

    };

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 上满足条件时忽略方向设置
        if (Build.VERSION.SDK_INT == 26) {
            // When the check is true, the requested orientation is dropped without calling super.
            if (CompatHelper.needsOrientationFix(this))
                return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}

package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.MessageListener;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.PrefsHelper;
import com.gallano.djdriver.util.WeakMessageHandler;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页面
 */
public class Splashing extends Root implements MessageListener {
    private final String TAG = "Splashing";
    private WeakMessageHandler delayHandler;
    private FrameLayout container;
    private MainApp app;
    boolean isFirstRun = false;
    private List<ResolveInfo> launcherApps = new ArrayList<ResolveInfo>();

    private void requestPermissions() {
        if (PermissionUtil.hasPermissions(PermissionUtil.getAllPermissions(), this)) {
            return;
        }
        ActivityCompat.requestPermissions(this,
                PermissionUtil.getAllPermissions(), 1);
    }

    /**
     * Routes the splash screen. A false "isFirstIn" (or missing, read as true) decides between the
     * guide or agreement screens and the normal start. Without auto login, or when the app state
     * is default, the next screen opens after a 3000 ms delay; otherwise Main4Act opens at once.
     * The return value is not used by onCreate.
     */
    private boolean checkFirstRun() {
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);

        isFirstRun = preferences.getBoolean("isFirstIn", true);

        if (!isFirstRun) {
            requestPermissions();

            boolean auto_login = getSharedPreferences("app_settings", MODE_PRIVATE)
                    .getBoolean("is_auto_login", false);

            if (!auto_login) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onCreate4");
                        app.appState.isFirstRun = true;
                        startActivity(new Intent(Splashing.this, Login.class));
                        finish();
                    }
                }, 3000);
                return true;
            }

            if (app.appState.isDefault) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onCreate3");
                        app.appState.isFirstRun = true;
                        startActivity(new Intent(Splashing.this, Main4Act.class));
                        finish();
                    }
                }, 3000);
                return false;
            }

            app.appState.isFirstRun = true;
            Log.d(TAG, "onCreate2");
            startActivity(new Intent(this, Main4Act.class));
            finish();
            return false;
        } else {

            // On first run the "firstXY" flag picks GuideActivity when set and XieYiActivity
            // otherwise, with false as the default.
            boolean isFirstIn = (boolean) PrefsHelper.INSTANCE.get(this, "firstXY", false);
            Intent intent1 = new Intent();
            if (isFirstIn) {
                intent1.setClass(this, GuideActivity.class);
            } else {
                intent1.setClass(this, XieYiActivity.class);
            }
            startActivity(intent1);
            finish();
            return true;
        }
    }

    private void initDeviceInfo() {
        collectDeviceInfo();
    }

    /**
     * Runs on a background thread. Any failure reading the line number is swallowed so that the
     * launcher scan below still runs.
     */
    @SuppressLint("MissingPermission")
    private void collectDeviceInfo() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String phoneNum = tm.getLine1Number();
            app.getAppState().notice = phoneNum;
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // MATCH_ALL is passed only from API 23 on; older versions query with no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            launcherApps = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_ALL);
        } else {
            launcherApps = getPackageManager()
                    .queryIntentActivities(intent, 0);
        }


        // 拼接所有启动器应用的包名，以逗号分隔
        app.getAppState().logBuilder = new StringBuilder();

        // Joins package names with commas and no trailing comma; three apps a, b, c give "a,b,c".
        // The builder is replaced on each call, not appended to.
        for (int i = 0; i < launcherApps.size(); i++) {
            ActivityInfo activity = launcherApps.get(i).activityInfo;
            String packageName = (String) activity.packageName;
            String className = activity.name;
            CharSequence titleCharSequence = activity.loadLabel(getPackageManager());
            if (i == launcherApps.size() - 1) {
                app.getAppState().logBuilder.append(packageName);
            } else {
                app.getAppState().logBuilder.append(packageName + ",");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashing);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();

        int flgs = getIntent().getFlags();

        // A relaunch that only brings an existing task to the front closes the splash so routing
        // does not run a second time.
        if ((flgs & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        delayHandler = new WeakMessageHandler(this);
        container = findViewById(R.id.container);

        app = (MainApp) getApplication();
        // Runs before the alarm starts and before device info is read, so a screen may already be
        // opening or scheduled by then.
        checkFirstRun();
        app.startAlarm();
        new Thread(() -> initDeviceInfo()).start();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Swaps in a separate layout after the activity is destroyed, releasing the splash view
        // tree.
        setContentView(R.layout.splash_exit);

        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {

    }
}

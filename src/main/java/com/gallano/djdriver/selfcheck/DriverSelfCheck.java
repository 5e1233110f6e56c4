/*
 * Runs device and account checks for the driver and reports the outcome to the caller's Handler as
 * an empty message. runChecks resets the appState flags and then, on app.appState.executor, checks
 * battery records, GPS, network and several permissions. It then asks the server for the time
 * through syncListener, waits two seconds, and posts 90896 if checkPassed is still true or 90897
 * otherwise. runChecks and syncListener share checkPassed and appState.checkInfo, and most failing
 * checks append a tag to checkInfo. statusListener handles driver-status replies and hands an
 * invalid user to handleInvalidUser, which logs the driver out once and opens Login.
 */
package com.gallano.djdriver.selfcheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.DeviceCheck;
import com.gallano.djdriver.util.DriverStats;
import com.gallano.djdriver.util.PermissionUtil;
import com.gallano.djdriver.util.TimeUtil;

/**
 *          华丽的分割线
 *     ☆                            ☆
 *        司机的业务逻辑自检类
 *     ☆                            ☆
 *          华丽的分割线
 */
public class DriverSelfCheck {
    private final String logTag = DriverSelfCheck.class.getSimpleName();
    /**
     * Reset to true at the start of runChecks and cleared by any failing check, including the time
     * check in syncListener.
     */
    public boolean checkPassed = true;
    public boolean skipCheck = false;
    public Context context = null;
    public MainApp app = null;
    public Handler handler = null;

    /**
     * 构造函数
     *
     * @param app     当前应用的全局对象
     * @param context 当前Activity 的环境
     * @param handler 父页面发送消息的Handler
     */
    public DriverSelfCheck(MainApp app, Context context, Handler handler) {
        this.app = app;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Acts only on code 402: resultType 8009 logs the user out, and 8001 reads the returned driver
     * status.
     */
    ResultCallback statusListener = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            if (result.resultCode == 402) {
                int resultType = result.resultType;
                if (resultType == 8009) {
                    handleInvalidUser(context, result);
                } else if (resultType == 8001) {
                    CEDJDataBox dataBox = (CEDJDataBox) result.payload;
                    // need_face is tested before need_photo, so when both are set only 90898 is
                    // sent. The status string is stored whether or not either message went out.
                    if (dataBox.mDriverStatus.getDriverStatus() != null) {
                        if (dataBox.mDriverStatus.need_face) {
                            handler.sendEmptyMessage(90898);
                        } else if (dataBox.mDriverStatus.need_photo) {
                            handler.sendEmptyMessage(90899);
                        }

                        app.appState.setDriverStatus(context, "tag", CEDriverStatus.getStatus_string(dataBox.mDriverStatus.getDriverStatus()));
                    }
                }
            }
        }
    };

    protected void handleInvalidUser(Context context, ApiResult result) {
        // Posted to the handler so the logout and the switch to Login run on its looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                app.getAppState().setLoggedIn(app.getApplicationContext(), false);
                SharedPreferences sharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                // The is_invalid_user_handled flag makes the logout steps below run once; later
                // calls only repeat setLoggedIn(false).
                if (!sharedPreferences.getBoolean("is_invalid_user_handled", false)) {
                    app.getAppState().setDriverStatus(context, logTag, "OFFLINE");
                    ApiParams.startBroadcastService(context);
                    // commit() writes synchronously, so both flags are saved before the broadcast
                    // and the switch to Login.
                    sharedPreferences.edit().putBoolean("is_auto_login",false).commit();
                    sharedPreferences.edit().putBoolean("is_invalid_user_handled", true).commit();

                    Intent intent = new Intent("invalid_user_action");
                    context.sendBroadcast(intent);

                    Intent appIntent = new Intent(context, Login.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context; the
                    // finish() that follows casts context to Activity.
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.putExtra("login_out_reason", result.message);
                    context.startActivity(appIntent);
                    ((Activity) context).finish();
                }
            }
        });
    }
    private ResultCallback syncListener = new ResultCallback() {

        @Override
        public void onResult(ApiResult result) {
            // 对返回结果进行判断
            if (result.resultCode == 447) {
                // Only a successful time reply whose timestamp TimeUtil.isRecent rejects fails the
                // check; an error reply leaves checkPassed unchanged.
                if (result.resultType == 200) {
                    if (!TimeUtil.isRecent(result.timestamp)) {
                        app.appState.checkInfo += ".time error.";
                        checkPassed = false;
                        app.appState.isAuthorized = true;
                    }
                }
            }
        }
    };

    /**
     * 执行检测，
     */

    public void runChecks() {
        // Every flag starts false and checkInfo starts empty, so each run reports only what failed
        // in that run.
        app.appState.isTtsReady = false;
        app.appState.isNetworkOk = false;
        app.appState.isGpsOpen = false;
        app.appState.isBoundDevice = false;
        app.appState.isAuthorized = false;
        app.appState.isPushEnabled = false;
        app.appState.isFaceVerified = false;
        checkPassed = true;
        app.appState.checkInfo = "";
        // A pending isCouponUsed is consumed here and fails the run with "account error" before
        // the background checks start. Because checkInfo is assigned here rather than appended to,
        // this text comes first.
        if (app.appState.isCouponUsed) {
            app.appState.isCouponUsed = false;
            app.appState.isNetworkOk = true;
            checkPassed = false;
            app.appState.checkInfo = "account error";
        }

        // The checks run off the calling thread, and their outcome is reported only through
        // handler messages.
        app.appState.executor.execute(new Runnable() {
            @Override
            public void run() {
                // 检测电池使用率

                if (app.appState.maxRecords<= 20) {
                    app.appState.isTtsReady = true;
                    app.appState.checkInfo += ".battery error.";
                    checkPassed = false;
                }

                // 检测GPS是否已打开
                LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    app.appState.isGpsOpen = true;
                    app.appState.checkInfo += ".gps error.";
                    checkPassed = false;
                }

                // 检测网络是否已通信
                if (!DriverStats.isNetworkConnected(context)) {
                    app.appState.isBoundDevice = true;
                    app.appState.checkInfo += ".network error.";
                    checkPassed = false;
                }

                //录音，

                if (!DeviceCheck.hasRecordPermission(context)) {


                    // A missing record permission fails the run only when appState also has no
                    // recorder.
                    if(app.getAppState().recorder==null)
                    {
                        checkPassed=false;
                        app.appState.checkInfo+="audioRecord. error.";

                    }


                }
                if(!DeviceCheck.hasCameraPermission(app))
                {
                    checkPassed=false;
                    app.appState.checkInfo+="Camera. error.";
                }
                // The nearby-device and storage checks cast context to Activity, so a non-Activity
                // context throws ClassCastException on the executor thread.
                if(!PermissionUtil.hasNearbyDevicePermission((Activity)context))
                {
                    checkPassed=false;
                    app.appState.checkInfo+="BlueTooth. error.";
                }
                if(!PermissionUtil.hasStoragePermission((Activity)context))
                {
                    checkPassed=false;
                    app.appState.checkInfo+="Storage. error.";
                }
                // 请求服务器，由syncListener校验时间
                ApiDispatcher.getInstance().time(syncListener, app.appConfig, ApiParams.buildSessionParams(app.getAppState().partner.mToken));
                try
                {
                    // The two-second pause lets a time reply that arrives within that window clear
                    // checkPassed before it is read below; a later reply does not change this
                    // run's message.
                    Thread.sleep(2000);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // checkInfo accumulates tags. For example, GPS off with no network gives ".gps
                // error..network error.", level 2 and message 90897.
                if (checkPassed) {
                    app.appState.level = 1;
                    app.appState.checkResult = "检测正常";
                    app.appState.checkTime = TimeUtil.formatShortTime(System.currentTimeMillis());
                    handler.sendEmptyMessage(90896);
                } else {
                    app.appState.level = 2;
                    app.appState.checkResult = "检测异常";
                    app.appState.checkTime = TimeUtil.formatShortTime(System.currentTimeMillis());
                    handler.sendEmptyMessage(90897);
                }
            }
        });
    }
}

/*
 * Turns start intents from the rest of the app into work: storing push ids, calling the server
 * through ApiDispatcher off the main thread, updating the shared DriverAppData and answering the
 * screens with broadcasts. onStartCommand hands every intent to dispatch, which tests each known
 * extra in a fixed order, so an intent carrying several extras runs several handlers. Work that
 * starts activities or sends the UI broadcasts for grabs, offers and sign-out is posted to the
 * main thread through mainHandler. historyOrders is changed only while holding the MainApp
 * instance as a lock. The service stays in the foreground and returns START_STICKY, so the system
 * restarts it after killing it.
 */
package com.gallano.djdriver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.AppUtils;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.TimeHolder;
import com.gallano.djdriver.util.TimeUtil;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEDriverStatus;

import java.util.ArrayList;

/**
 * The app's central background service. Every caller starts it with one extra naming the event,
 * and the screens wait for the broadcasts it sends back:
 * <ul>
 * <li>driver_status: reports the driver's status (partner_status); answers
 * driver_status_update_action, or driver_status_update_fail with "msg" and, when the server wants a
 * face check or a selfie, "needFace" = 90898 / "needphoto" = 90899.</li>
 * <li>login_out: logs out (logout); answers logout_user_action with "EventCode" (200 = done) and
 * "mEventMsg".</li>
 * <li>invalid_token (message): the account was signed in elsewhere; signs the driver out locally,
 * answers invalid_user_action and opens Login with login_out_reason.</li>
 * <li>json_data: a push message. Its arrival time is saved and announced (push_time, the Station's
 * whitelist line). Order offers go into appState.historyOrders, are acknowledged
 * (push_receive), announced and answered with update_ui_action (yuyue for reservations); report
 * pushes answer ongoing.</li>
 * <li>grab_order_success / grab_order_failure (+ order_type, query_order, order_youtui): ends the
 * offer announcements; a success reports the new status.</li>
 * <li>get_clietid + clietid_data, xg_token: keeps the push ids that partner_status sends.</li>
 * <li>SPEAK_MUSIC: the order voice has finished its list; answered with SPEAK_MUSIC.</li>
 * <li>debug_info: push channel trouble, logged and kept in lastDebugInfo.</li>
 * </ul>
 * Started with startForegroundService from Android 8 on, so it goes to the foreground at once.
 */
public class BroadcastListenerService extends Service {

    private static final String TAG = "BroadcastListenerService";

    /**
     * Action strings of the broadcasts this service sends; they must stay equal to the actions the
     * listening screens register for.
     */
    public static final String ACTION_STATUS_UPDATED = "driver_status_update_action";
    public static final String ACTION_STATUS_FAILED = "driver_status_update_fail";
    public static final String ACTION_LOGOUT_RESULT = "logout_user_action";
    public static final String ACTION_INVALID_USER = "invalid_user_action";
    public static final String ACTION_UPDATE_UI = "update_ui_action";
    public static final String ACTION_YUYUE = "yuyue";
    public static final String ACTION_ONGOING = "ongoing";
    public static final String ACTION_SPEAK_MUSIC = "SPEAK_MUSIC";

    /**
     * Values put on a status failure broadcast under needFace or needphoto; at most one of them is
     * ever set, and needFace wins.
     */
    public static final int CODE_NEED_FACE = 90898;
    public static final int CODE_NEED_PHOTO = 90899;

    /**
     * Notification id for startForeground, which does not accept zero.
     */
    private static final int FOREGROUND_ID = 2;

    /** Last push-channel trouble reported through debug_info. */
    public static volatile String lastDebugInfo = "";

    /**
     * Set in onCreate; every handler reads the driver state through it, so it must exist before
     * the first onStartCommand.
     */
    private MainApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // app is assigned before goForeground and before any intent is handled, because every
        // handler reaches the state through it.
        app = (MainApp) getApplication();
        goForeground();
    }

    /** Android 8 and later stop a service started with startForegroundService that does not do this. */
    private void goForeground() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists changes nothing, so this can run on every
        // onCreate; low importance with sound and vibration off keeps the permanent notification
        // quiet.
        NotificationChannel channel = new NotificationChannel(AppConsts.channelId, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        Notification notification = new Notification.Builder(getApplicationContext(), AppConsts.channelId)
                .setContentTitle(MainApp.appName + "司机端")
                .setContentText("运行中...")
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .build();
        startForeground(FOREGROUND_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent, and that case does nothing.
        if (intent != null) {
            try {
                // Any exception from a handler is logged and swallowed, so one bad intent cannot
                // crash the process and take the service down.
                dispatch(intent);
            } catch (Exception e) {
                Log.e(TAG, "cannot handle " + intent, e);
            }
        }
        return START_STICKY;
    }

    private void dispatch(Intent intent) {
        // Extras are tested one by one, without else, so every matching handler runs in this
        // order. The push time is saved and announced before the body is parsed, so even an empty
        // or ignored body updates it.
        if (intent.hasExtra("json_data")) {
            TimeUtil.savePushTime(this);
            sendBroadcast(new Intent("push_time"));
            onPushMessage(intent.getStringExtra("json_data"));
        }
        if (intent.hasExtra("get_clietid")) {
            // The id is read from clietid_data; get_clietid only marks the intent.
            onClientId(intent.getStringExtra("clietid_data"));
        }
        if (intent.hasExtra("xg_token")) {
            onDeviceToken(intent.getStringExtra("xg_token"));
        }
        if (intent.hasExtra("debug_info")) {
            // Concatenating with a string turns a missing extra into the text "null" rather than
            // storing null.
            lastDebugInfo = "" + intent.getStringExtra("debug_info");
            Log.w(TAG, "push: " + lastDebugInfo);
        }
        if (intent.hasExtra("grab_order_success")) {
            // order_type defaults to -1 when the extra is missing.
            onGrabResult(true, intent.getIntExtra("order_type", -1),
                    intent.getBooleanExtra("query_order", false), intent.getBooleanExtra("order_youtui", false));
        }
        if (intent.hasExtra("grab_order_failure")) {
            onGrabResult(false, intent.getIntExtra("order_type", -1), false, false);
        }
        if (intent.hasExtra("SPEAK_MUSIC")) {
            sendBroadcast(new Intent(ACTION_SPEAK_MUSIC));
        }
        if (intent.hasExtra("invalid_token")) {
            onInvalidToken(intent.getStringExtra("invalid_token"));
        }
        if (intent.hasExtra("login_out")) {
            onLogout();
        }
        if (intent.hasExtra("driver_status")) {
            reportDriverStatus();
        }
    }

    private DriverAppData state() {
        // Reads the state from MainApp on every call, so a replaced DriverAppData is seen at once.
        // It may be null: callers check it or run after signedIn has checked it.
        return app.getAppState();
    }

    private boolean signedIn() {
        // Signed in means a partner with a non-empty token; every server call below is skipped
        // otherwise.
        return state() != null && state().partner != null && !TextUtils.isEmpty(state().partner.mToken);
    }

    private void runInBackground(Runnable task) {
        // Prefers the app's shared executor so server calls queue there; falls back to a new
        // thread when the state or its executor is missing.
        if (state() != null && state().executor != null) {
            state().executor.execute(task);
        } else {
            new Thread(task).start();
        }
    }

    // ----- push ids -----

    private void onClientId(String clientId) {
        // An empty id is ignored, so a blank value never overwrites a stored one. saveOnlineInfo
        // persists it for later partner_status requests.
        if (TextUtils.isEmpty(clientId) || state() == null) {
            return;
        }
        state().pushUserId = clientId;
        state().saveOnlineInfo(getApplicationContext());
    }

    private void onDeviceToken(String token) {
        if (TextUtils.isEmpty(token) || state() == null) {
            return;
        }
        state().deviceRegId = token;
        state().saveOnlineInfo(getApplicationContext());
    }

    // ----- driver status (partner_status) -----

    /** Sends the current status to the server on the app's executor. */
    private void reportDriverStatus() {
        if (!signedIn()) {
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // The params are built on the background thread when the task runs, so they carry
                // the location and status current at that moment, not when the task was queued.
                ApiDispatcher.getInstance().partnerStatus(statusCallback, app.appConfig, buildStatusParams());
            }
        });
    }

    private java.util.HashMap<String, String> buildStatusParams() {
        DriverAppData s = state();
        // Joins the ids of the scheduled orders with commas, e.g. ids 12 and 15 give "12,15";
        // empty when there are none.
        StringBuilder nowOrder = new StringBuilder();
        if (s.scheduledOrders != null) {
            for (OrderInfo o : s.scheduledOrders) {
                if (nowOrder.length() > 0) {
                    nowOrder.append(',');
                }
                nowOrder.append(o.order_id);
            }
        }
        // pendingText is sent once as the switch mode and then cleared, so the next report sends
        // auto unless it is set again.
        String switchMode = TextUtils.isEmpty(s.pendingText) ? "auto" : s.pendingText;
        s.pendingText = null;
        // The arguments are positional and must stay in the order buildOnlineStatusParams expects;
        // serverOnlineTime and BDSpeed are turned into strings by concatenation.
        return ApiParams.buildOnlineStatusParams(s.partner.mToken, s.getDriverStatus(),
                s.getDriverGeo().mLatitude, s.getDriverGeo().mLongitude, s.getDriverGeo().mPositionName,
                s.pushUserId, s.pushChannelId, "bdy", s.jpushRegId, s.miPushRegId,
                s.onlineTime, "arg1:" + app.city, s.waitSeconds, s.pendingCount, switchMode, new TimeHolder(),
                nowOrder.toString(), s.partner.mMobile, s.deviceRegId, s.getDriverGeo().mLocType,
                s.getDriverGeo().mRadius, app.appConfig, "" + s.serverOnlineTime, s.lastError, "",
                "" + s.getDriverGeo().BDSpeed);
    }

    /**
     * One callback shared by every status report. Only a result with resultCode 402 goes on to
     * handleStatusResult; null and every other code are dropped without any broadcast.
     */
    private final ResultCallback statusCallback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            if (result == null || result.resultCode != 402) {
                return;
            }
            handleStatusResult(result);
        }
    };

    private void handleStatusResult(ApiResult result) {
        Context ctx = getApplicationContext();
        CEDriverStatus status = null;
        // The returned status is read only from a CEDJDataBox payload; otherwise status stays null
        // and resultType alone decides what follows.
        if (result.payload instanceof CEDJDataBox) {
            status = ((CEDJDataBox) result.payload).mDriverStatus;
        }
        // Result types 8009 and 8010 end the session: a notification is shown, the driver is
        // signed out and no status broadcast is sent.
        if (result.resultType == 8009 || result.resultType == 8010) {
            ApiParams.showDriverNotification(ctx, app, result.resultType, "");
            signOutInvalid(result.message);
            return;
        }
        // The status the server returns wins, so a refused change is undone here.
        if (status != null && status.getDriverStatus() != null
                && status.getDriverStatus() != CEDriverStatus.DriverStatus.DS_NOTKNOWN) {
            String server = CEDriverStatus.getStatus_string(status.getDriverStatus());
            // Empty and DS_NOTKNOWN statuses are skipped, so an unknown server answer never
            // replaces the local status; the case-insensitive comparison avoids rewriting an equal
            // one.
            if (!TextUtils.isEmpty(server) && !server.equalsIgnoreCase(state().getDriverStatus())) {
                state().setDriverStatus(ctx, TAG, server);
            }
        }
        // Only a positive online time is stored and persisted; zero leaves the saved value as it
        // was.
        if (status != null && status.mOnlineTime > 0) {
            state().serverOnlineTime = status.mOnlineTime;
            state().saveOnlineInfo(ctx);
        }
        boolean needFace = status != null && status.need_face;
        boolean needPhoto = status != null && status.need_photo;
        // Success needs resultType 200 with neither check asked for; a 200 that asks for a face
        // check or a photo still goes out as a failure.
        if (result.resultType == 200 && !needFace && !needPhoto) {
            sendBroadcast(new Intent(ACTION_STATUS_UPDATED));
            ApiParams.showDriverNotification(ctx, app, 200, "");
            return;
        }
        Intent fail = new Intent(ACTION_STATUS_FAILED);
        fail.putExtra("msg", result.message);
        fail.putExtra("code", result.resultType);
        // When both checks are asked for, only needFace is put on the intent.
        if (needFace) {
            fail.putExtra("needFace", CODE_NEED_FACE);
        } else if (needPhoto) {
            fail.putExtra("needphoto", CODE_NEED_PHOTO);
        }
        sendBroadcast(fail);
        // Result types 7001 to 7003 all show notification 7002, after the failure broadcast has
        // gone out.
        if (result.resultType >= 7001 && result.resultType <= 7003) {
            ApiParams.showDriverNotification(ctx, app, 7002, "");
        }
    }

    // ----- logout -----

    private void onLogout() {
        // With no signed-in driver there is nothing to tell the server, so success (EventCode 200)
        // is answered at once.
        if (!signedIn()) {
            Intent answer = new Intent(ACTION_LOGOUT_RESULT);
            answer.putExtra("EventCode", 200);
            answer.putExtra("mEventMsg", "");
            sendBroadcast(answer);
            return;
        }
        // The token is read before the task is queued, so the request uses the token current when
        // logout was asked for.
        final String uid = state().partner.mToken;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().logout(new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        // The answer carries the server's resultType and message whatever they
                        // are; offers are cleared only on 200.
                        Intent answer = new Intent(ACTION_LOGOUT_RESULT);
                        answer.putExtra("EventCode", result.resultType);
                        answer.putExtra("mEventMsg", result.message);
                        sendBroadcast(answer);
                        if (result.resultType == 200) {
                            clearOffers();
                        }
                    }
                }, app.appConfig, ApiParams.buildUidParams(uid));
            }
        });
    }

    // ----- invalid token -----

    private void onInvalidToken(String message) {
        // Shows notification 8010, then takes the same sign-out path as status results of type
        // 8009 and 8010.
        ApiParams.showDriverNotification(getApplicationContext(), app, 8010, "");
        signOutInvalid(message);
    }

    /** Signs the driver out locally once, tells the screens and opens Login with the reason. */
    private void signOutInvalid(final String message) {
        // Everything runs in one task on the main thread, so the state change, the broadcast and
        // the Login start happen in this order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = getApplicationContext();
                if (state() != null) {
                    state().setLoggedIn(ctx, false);
                    state().setDriverStatus(ctx, TAG, "OFFLINE");
                }
                clearOffers();
                SharedPreferences sp = ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                // commit writes synchronously, so auto login is off on disk before Login opens.
                sp.edit().putBoolean("is_auto_login", false).commit();
                Intent broadcast = new Intent(ACTION_INVALID_USER);
                broadcast.putExtra("login_out_reason", message);
                sendBroadcast(broadcast);
                Intent login = new Intent(ctx, Login.class);
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                // removes screens above an existing Login.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                login.putExtra("login_out_reason", message);
                startActivity(login);
            }
        });
    }

    // ----- grab results -----

    private void onGrabResult(boolean success, int orderType, boolean queryOrder, boolean youtui) {
        // Success and failure alike stop the order voice session and the system player, then ask
        // the screens to refresh.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (app.driverSession != null) {
                    app.driverSession.stop();
                }
                if (state() != null) {
                    // A failure to stop the player is ignored so the refresh broadcast still goes
                    // out.
                    try {
                        state().stopSystemPlayer();
                    } catch (Exception ignored) {
                    }
                }
                sendBroadcast(new Intent(ACTION_UPDATE_UI));
            }
        });
        // Only a success reports the status again; this runs at once and is not part of the posted
        // task.
        if (success) {
            reportDriverStatus();
        }
    }

    // ----- push messages -----

    /**
     * A push body. Offers (push_dj_order, weixin_dj_order) are kept while the driver is not
     * OFFLINE; report pushes refresh the order lists. Other bodies are only logged.
     */
    private void onPushMessage(String json) {
        if (TextUtils.isEmpty(json) || state() == null) {
            return;
        }
        OrderInfo order = new OrderInfo();
        order.initWithJson(json);
        CEDJBase.PushOrderType type = order.push_type;
        // Report pushes only broadcast ongoing; nothing is stored.
        if (type == CEDJBase.PushOrderType.PUSH_REPORT) {
            sendBroadcast(new Intent(ACTION_ONGOING));
            return;
        }
        if (type != CEDJBase.PushOrderType.PUSH_ORDER && type != CEDJBase.PushOrderType.WEIXIN_ORDER) {
            Log.i(TAG, "push ignored: " + type);
            return;
        }
        // An offer with id 0, or one arriving while the status is OFFLINE in any case, is dropped
        // without acknowledgement or announcement.
        if (order.order_id == 0 || "OFFLINE".equalsIgnoreCase(state().getDriverStatus())) {
            return;
        }
        addOffer(order);
    }

    private void addOffer(final OrderInfo order) {
        // Arrival time and distance are set before the offer joins the list, so readers never see
        // it without them.
        order.receiveTime = System.currentTimeMillis();
        order.updateUserDistance(state().getDriverGeo().mLatitude, state().getDriverGeo().mLongitude);
        // The list is created, searched and extended under the MainApp lock that clearOffers also
        // takes. An id already present returns early, so a repeated push is neither acknowledged
        // nor announced again.
        synchronized (app) {
            if (state().historyOrders == null) {
                state().historyOrders = new ArrayList<OrderInfo>();
            }
            for (OrderInfo o : state().historyOrders) {
                if (o.order_id == order.order_id) {
                    return;
                }
            }
            state().historyOrders.add(order);
        }
        // The acknowledgement is queued after the lock is released.
        acknowledgeOffer(order);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = getApplicationContext();
                ApiParams.showDriverNotification(ctx, app, 8013, "");
                // A session that is already speaking is left alone; otherwise it gets the shared
                // offer list and starts.
                if (app.driverSession != null && !app.driverSession.speaking) {
                    app.driverSession.setOrders(state().historyOrders);
                    app.driverSession.start();
                }
                sendBroadcast(new Intent(ACTION_UPDATE_UI));
                // Reservations get the yuyue broadcast on top of update_ui_action.
                if (order.is_yuyue) {
                    sendBroadcast(new Intent(ACTION_YUYUE));
                }
                Intent main = new Intent(ctx, Main4Act.class);
                // SINGLE_TOP with CLEAR_TOP brings back an existing Main4Act with the offer id
                // instead of stacking a new screen.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.putExtra("push_order_action", order.order_id);
                startActivity(main);
            }
        });
    }

    /** Tells the server the offer arrived (push_receive); an assigned offer gets its countdown back. */
    private void acknowledgeOffer(final OrderInfo order) {
        // Skipped when signed out, since the request needs the token.
        if (!signedIn()) {
            return;
        }
        // The state object is taken now, but its fields are read on the background thread when the
        // params are built.
        final DriverAppData s = state();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().pushReceive(new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        // Only a 200 with an Integer payload sets the countdown; the order is the
                        // same object stored in historyOrders, so readers of the list see the
                        // value.
                        if (result.resultType == 200 && result.payload instanceof Integer) {
                            order.receive_assign_countdown = (Integer) result.payload;
                        }
                    }
                }, app.appConfig, AppUtils.getDoDJPushReceiveParams(s.partner.mToken, s.pushUserId,
                        s.getDriverGeo().mLatitude, s.getDriverGeo().mLongitude,
                        s.getDriverGeo().mPositionName, order.order_id));
            }
        });
    }

    /**
     * Empties the list in place under the same lock addOffer uses, instead of replacing it.
     */
    private void clearOffers() {
        if (state() != null && state().historyOrders != null) {
            synchronized (app) {
                state().historyOrders.clear();
            }
        }
    }
}

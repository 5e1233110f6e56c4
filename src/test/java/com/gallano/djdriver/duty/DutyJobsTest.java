/*
 * Drives the duty jobs end to end under Robolectric. Each test creates a driver on the server with
 * DutyRun.driver, logs in to reach Main4Act, then acts on its views or fires its alarms and
 * broadcasts. It then waits for the server's recorded calls, the driver's status, a toast or a
 * screen text. DutyCalls.duty(d) holds per-driver values the server sends or has received; tests
 * set them before login so they are in place when the app first asks. Every test uses its own
 * phone number, so drivers on the shared server never collide. Server calls are counted before an
 * action, so only the calls that action caused are examined.
 */
package com.gallano.djdriver.duty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.gallano.djdriver.AppRun;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.WorkStatusAct;
import com.gallano.djdriver.app.MainApp;
import com.cf.update.UpdateDialogAct;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import example.server.DutyCalls;
import example.server.OrderCalls;
import example.server.StandInServer;

/** The jobs from the start: login, then what the driver does on the Station and More tabs. */
@RunWith(RobolectricTestRunner.class)
public class DutyJobsTest {

    /**
     * Reads the text of a view on the main screen; the id must belong to a TextView.
     */
    private static String text(Main4Act main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Slide to go on duty, slide again to go off; the server records each status, as a manual change (a keep-alive tick as automatic). */
    @Test
    public void goesOnAndOffDuty() throws Exception {
        final StandInServer.Driver d = DutyRun.driver("13810000001");
        Main4Act main = DutyRun.login("13810000001");
        assertEquals("已下班", text(main, R.id.work_status));
        // Settling first lets the calls made during login finish, so the count taken next holds
        // only older calls.
        DutyRun.settle(() -> true);
        int before = AppRun.server().calls("partner_status").size();

        // The label switches as soon as the slide is done; the server's status follows once the
        // report arrives.
        AppRun.slide(main.findViewById(R.id.work_status_start));
        assertEquals("听单中", text(main, R.id.work_status));
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        assertEquals("听单中", text(main, R.id.work_status));
        assertEquals("ONLINE", d.status);
        List<StandInServer.Call> reports = AppRun.server().calls("partner_status");
        // one report of the slide says manual
        assertEquals(1, reports.subList(before, reports.size()).stream().filter(c -> "manual".equals(c.params.get("switch"))).count());
        // the next keep-alive tick reports by itself
        DutyRun.keepAliveAlarm().operation.send();
        // Waits until at least one partner_status call beyond those in reports has arrived.
        DutyRun.settle(() -> AppRun.server().calls("partner_status").size() > reports.size());
        // The first call after those counted must come from the keep-alive tick and so say auto.
        assertEquals("auto", AppRun.server().calls("partner_status").get(reports.size()).params.get("switch"));

        // Sliding the circle takes the driver off duty again.
        AppRun.slide(main.findViewById(R.id.work_status_circle));
        DutyRun.settle(() -> "OFFLINE".equals(d.status));
        assertEquals("已下班", text(main, R.id.work_status));
        assertEquals("OFFLINE", d.status);
    }

    /** The Station tab shows today's income, orders, online time and notice from partner_config. */
    @Test
    public void dashboardShowsTodaysFigures() {
        StandInServer.Driver d = DutyRun.driver("13810000009");
        // Figures set before login come back with the driver's config.
        d.todayIncome = 66;
        d.todayOrders = 3;
        DutyCalls.duty(d).onlineSeconds = 5430;
        DutyCalls.duty(d).notice = "今晚有雨，注意安全";
        Main4Act main = DutyRun.login("13810000009");
        // Waits, because the figures arrive after login has finished.
        AppRun.waitUntil(() -> text(main, R.id.today_order_num).equals("66元"), 8000);
        assertEquals("66元", text(main, R.id.today_order_num));
        assertEquals("3单", text(main, R.id.toady_total_point_tv));
        // 5430 s is 1 h 30 min 30 s; the screen shows only hours and minutes, so the 30 seconds
        // drop.
        assertEquals("1小时30分", text(main, R.id.online_time));
        assertEquals("今晚有雨，注意安全", text(main, R.id.xiaodan_info));
    }

    /** A newer release in partner_config opens the update prompt instead of the figures. */
    @Test
    public void dashboardOffersANewerRelease() {
        StandInServer.Driver d = DutyRun.driver("13810000019");
        // A release version and download address that the config then offers.
        DutyCalls.duty(d).releaseVersion = "99.0.0";
        DutyCalls.duty(d).releaseUrl = "https://m.service.example/app/djdriver-99.apk";
        DutyRun.login("13810000019");
        // The prompt's intent carries the version as the "version" extra, and its screen text
        // names it too.
        UpdateDialogAct prompt = AppRun.next(UpdateDialogAct.class);
        assertEquals("99.0.0", prompt.getIntent().getStringExtra("version"));
        assertTrue(AppRun.screen(prompt).contains("新版本99.0.0"));
    }

    /** On duty, a fix from the location stand-in reaches the server as partner_geo. */
    @Test
    public void positionReachesTheServer() {
        final StandInServer.Driver d = DutyRun.driver("13810000003");
        Main4Act main = DutyRun.login("13810000003");
        AppRun.slide(main.findViewById(R.id.work_status_start));
        // The driver goes on duty first, so the fix is reported as partner_geo.
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        AMapLocationClient.setTestLocation(31.2304, 121.4737, 12f, 3f, "上海市黄浦区人民大道200号", "上海市");
        final DutyCalls.Duty u = DutyCalls.duty(d);
        // Waits until the server holds the fix's latitude, then checks the longitude and the
        // address, which the main screen also shows in pos.
        assertTrue(AppRun.waitUntil(() -> u.latitude == 31.2304, 8000));
        assertEquals(121.4737, u.longitude, 1e-9);
        assertEquals("上海市黄浦区人民大道200号", u.pos);
        assertEquals("上海市黄浦区人民大道200号", text(main, R.id.pos));
    }

    /** The Station's status panel opens the self-check, which shows its verdicts and the server time check. */
    @Test
    public void selfCheckShowsItsVerdicts() {
        StandInServer.Driver d = DutyRun.driver("13810000005");
        Main4Act main = DutyRun.login("13810000005");
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        // time calls are counted before the check opens, to prove the check asks the server for
        // the time.
        int before = AppRun.server().calls("time").size();
        AppRun.click(main, R.id.status_all);
        WorkStatusAct check = AppRun.next(WorkStatusAct.class);
        final TextView gps = (TextView) check.findViewById(R.id.disable_gps_text);
        assertTrue(AppRun.waitUntil(() -> "定位正常".equals(gps.getText().toString()), 8000));
        // the GPS goes off; the driver checks again
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.click(check, R.id.id_re_get_status2);
        assertTrue(AppRun.waitUntil(() -> "定位异常".equals(gps.getText().toString()), 8000));
        // The re-check called time again, and the time verdict stays normal. The server then
        // receives a privsError that begins with GPS.
        assertTrue(AppRun.server().calls("time").size() > before);
        assertEquals("时间正常", ((TextView) check.findViewById(R.id.disable_time_text)).getText().toString());
        assertTrue(AppRun.waitUntil(() -> DutyCalls.duty(d).privsError != null
                && DutyCalls.duty(d).privsError.startsWith("GPS"), 5000));
    }

    /**
     * Going on duty with a low battery and no network, the self-check fails and opens its
     * screen, which names both.
     */
    @Test
    public void selfCheckNamesALowBatteryAndNoNetwork() {
        DutyRun.driver("13810000015");
        Main4Act main = DutyRun.login("13810000015");
        final MainApp app = (MainApp) AppRun.app();
        // Waits for the check made at start, so the checkResult read later comes from the slide.
        AppRun.waitUntil(() -> "检测正常".equals(app.getAppState().checkResult), 8000);    // the check at the start
        // Level 30 on a scale of 200 is 15 percent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 200));
        // Gives the battery broadcast time to be handled before the network changes.
        AppRun.pass(100);
        // With no active network, the phone has no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.slide(main.findViewById(R.id.work_status_start));
        // Going on duty runs the check, which fails and opens WorkStatusAct.
        WorkStatusAct check = AppRun.next(WorkStatusAct.class);
        assertEquals("检测异常", app.getAppState().checkResult);
        assertEquals("电量不足", ((TextView) check.findViewById(R.id.not_enough_text)).getText().toString());
        assertEquals("网络异常", ((TextView) check.findViewById(R.id.disable_net_text)).getText().toString());
    }

    /** With both kinds offered, choosing "paotui only", then both again, reaches the server with the status. */
    @Test
    public void choosesTheKindOfOrders() {
        final StandInServer.Driver d = DutyRun.driver("13810000002");
        // With paotui offered, the order-kind spinner becomes visible (waited for below).
        DutyCalls.duty(d).hasPaotui = true;
        Main4Act main = DutyRun.login("13810000002");
        final Spinner kinds = (Spinner) main.findViewById(R.id.daijia_type_spinner);
        assertTrue(AppRun.waitUntil(() -> kinds.getVisibility() == View.VISIBLE, 8000));
        // Position 2 is paotui only, which reaches the server as onlyType "paotui".
        kinds.setSelection(2);
        DutyRun.settle(() -> "paotui".equals(DutyCalls.duty(d).onlyType));
        assertEquals("只接跑腿单", kinds.getSelectedItem());
        kinds.setSelection(0);    // back to both kinds
        // Position 0 sends an empty onlyType, meaning both kinds.
        DutyRun.settle(() -> "".equals(DutyCalls.duty(d).onlyType));
    }

    /** The priority-dispatch switch flips at the server and the server's answer is shown. */
    @Test
    public void switchesPriorityDispatch() {
        StandInServer.Driver d = DutyRun.driver("13810000007");
        final DutyCalls.Duty u = DutyCalls.duty(d);
        // The description set here shows in yt_tv once the config arrives.
        u.youtuiDesc = "优推派单：高峰期优先派单";
        Main4Act main = DutyRun.login("13810000007");
        final View toggle = main.findViewById(R.id.yt_status);
        // the switch shows from the start; the server's text comes with the config
        assertTrue(AppRun.waitUntil(() -> "优推派单：高峰期优先派单".equals(text(main, R.id.yt_tv)), 8000));
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The click flips the switch on the server, which answers with the toast and sets
        // openYoutui to 1.
        toggle.performClick();
        assertTrue(AppRun.waitUntil(() -> "优推已开启".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals(1, u.openYoutui);
    }

    /** The server wants a selfie before duty; the camera's photo is uploaded as upload_imgs. */
    @Test
    public void uploadsTheSelfieTheServerAsksFor() throws Exception {
        final StandInServer.Driver d = DutyRun.driver("13810000008");
        // needPhoto makes the server refuse duty until a selfie comes.
        d.needPhoto = true;
        // The DCIM folder on external storage exists before the app picks the file for the photo.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        Main4Act main = DutyRun.login("13810000008");
        AppRun.slide(main.findViewById(R.id.work_status_start));
        // The slide is refused with the selfie toast, and the driver stays off duty on both sides.
        DutyRun.settle(() -> "请先上传自拍".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFFLINE", d.status);
        assertEquals("已下班", text(main, R.id.work_status));

        // the camera: the driver takes the photo into the file the app named
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40×30 JPEG at quality 90 is written to that file and handed back with RESULT_OK,
        // standing for the photo.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream f = new FileOutputStream(out.getPath());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // After the upload the driver holds one selfie and no longer needs a photo. The
        // upload_imgs call has imgtype zipai and the file as imgs0.
        assertTrue(AppRun.waitUntil(() -> "上传自拍成功,请重新调整工作状态.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, DutyCalls.duty(d).selfies.size());
        assertFalse(d.needPhoto);
        StandInServer.Call upload = AppRun.server().calls("upload_imgs").get(0);
        assertEquals("zipai", upload.params.get("imgtype"));
        assertTrue(upload.params.get("imgs0").startsWith("<file "));
    }

    /** Home-going mode on the More tab goes to the server with the status report. */
    @Test
    public void turnsHomeGoingModeOn() {
        final StandInServer.Driver d = DutyRun.driver("13810000011");
        Main4Act main = DutyRun.login("13810000011");
        AppRun.click(main, R.id.tab_more);
        // Counted on the More tab before the click, so the first new call is the mode change.
        int before = AppRun.server().calls("partner_status").size();
        AppRun.click(main, R.id.mode_on);
        assertTrue(AppRun.waitUntil(() -> AppRun.server().calls("partner_status").size() > before, 8000));
        // That call says manual and sets isBackTaxi to 1; the background switches to the back-mode
        // drawable.
        StandInServer.Call c = AppRun.server().calls("partner_status").get(before);
        assertEquals("manual", c.params.get("switch"));
        assertEquals("1", DutyCalls.duty(d).isBackTaxi);
        assertEquals(R.drawable.back_mode_on,
                shadowOf(main.findViewById(R.id.background_layout).getBackground()).getCreatedFromResId());
    }

    /** "平安到家" reports the position and shows the server's answer. */
    @Test
    public void reportsSafeArrival() {
        StandInServer.Driver d = DutyRun.driver("13810000012");
        Main4Act main = DutyRun.login("13810000012");
        // The fix is set and given 500 ms to arrive before the safe-arrival report reads the
        // position.
        AMapLocationClient.setTestLocation(30.2741, 120.1551, 10f, 0f, "杭州市西湖区文三路100号", "杭州市");
        AppRun.pass(500);
        AppRun.click(main, R.id.tab_more);
        AppRun.click(main, R.id.home_button);
        // The toast counts the first report. The server has one safe-back and the fix's latitude.
        assertTrue(AppRun.waitUntil(() -> "已报平安，第1次".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals(1, DutyCalls.duty(d).safeBacks);
        assertEquals(30.2741, DutyCalls.duty(d).latitude, 1e-9);
    }

    /** The main screen uploads the launcher apps and the phone's number on its first resume. */
    @Test
    public void uploadsTheLauncherApps() {
        StandInServer.Driver d = DutyRun.driver("13810000013");
        // The permission and line number let the app read the phone's number.
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13810000013");
        DutyRun.login("13810000013");
        // The app list includes the app's own package, and localPhones holds the number set above.
        assertTrue(AppRun.waitUntil(() -> DutyCalls.duty(d).apks != null, 8000));
        assertTrue(DutyCalls.duty(d).apks.contains(AppRun.app().getPackageName()));
        assertEquals("13810000013", DutyCalls.duty(d).localPhones);
    }

    /** The keep-alive alarm set at start restarts the listener service, which reports the status. */
    @Test
    public void keepAliveAlarmReportsTheStatus() throws Exception {
        final StandInServer.Driver d = DutyRun.driver("13810000004");
        Main4Act main = DutyRun.login("13810000004");
        AppRun.slide(main.findViewById(R.id.work_status_start));
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        // keepAliveAlarm returns the scheduled keep-alive alarm, or null when none is set, as the
        // re-arm test relies on.
        ShadowAlarmManager.ScheduledAlarm alarm = DutyRun.keepAliveAlarm();
        assertTrue(alarm != null);
        d.status = "OFFLINE";    // the server lost the driver; the next tick puts it right
        // Sending the alarm's PendingIntent runs one keep-alive tick.
        alarm.operation.send();
        DutyRun.settle(() -> "ONLINE".equals(d.status));
    }

    /** The com.wake.gray broadcast re-arms the keep-alive alarm the system dropped. */
    @Test
    public void wakeBroadcastReArmsTheAlarm() {
        DutyRun.driver("13810000014");
        DutyRun.login("13810000014");
        AlarmManager am = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        // Cancelling with MainApp.alarmIntent removes the keep-alive alarm, which the next line
        // confirms.
        am.cancel(((MainApp) AppRun.app()).alarmIntent);
        assertTrue(DutyRun.keepAliveAlarm() == null);
        // Only the broadcast can bring the alarm back here.
        AppRun.app().sendBroadcast(new Intent("com.wake.gray"));
        DutyRun.settle(() -> DutyRun.keepAliveAlarm() != null);
    }

    /**
     * Going on duty posts the status notification; an 8010 answer to the next status report
     * (signed in elsewhere) posts the forced-logout one, which opens Login, and Login opens.
     */
    @Test
    public void statusNotifications() throws Exception {
        final StandInServer.Driver d = DutyRun.driver("13810000016");
        Main4Act main = DutyRun.login("13810000016");
        AppRun.slide(main.findViewById(R.id.work_status_start));
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        // Both titles are MainApp.appName plus a suffix, and both notifications use id 101.
        assertEquals(MainApp.appName + "司机空闲中", notificationTitle());
        // The changed token no longer matches the app's, so the next status report gets the 8010
        // answer.
        d.token = "signed-in-elsewhere";
        DutyRun.keepAliveAlarm().operation.send();
        DutyRun.settle(() -> (MainApp.appName + "司机异常退出").equals(notificationTitle()));
        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's contentIntent opens Login, and AppRun.next then waits for Login
        // itself.
        Intent open = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), open.getComponent().getClassName());
        AppRun.next(Login.class);
    }

    /**
     * Returns the title of notification 101, or null while none is posted.
     */
    private static String notificationTitle() {
        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(101);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * The whitelist test schedules the alarm service in 15 minutes; it calls the server then,
     * and a push that reaches the app shows the whitelist as working.
     */
    @Test
    public void whitelistTestCallsBackLater() throws Exception {
        StandInServer.Driver d = DutyRun.driver("13810000006");
        final int connections = OrderCalls.pushConnections();
        Main4Act main = DutyRun.login("13810000006");
        AppRun.click(main, R.id.push_detection);
        // The latest dialog is the whitelist prompt; its neutral button starts the test.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否已设置加入白名单？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.pass(100);
        AlarmManager am = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // An interval of 0 picks out the one-shot alarm from the repeating keep-alive. If several
        // match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.getIntervalMs() == 0) {
                alarm = a;
            }
        }
        assertTrue(alarm != null);
        // The time left is measured on elapsed realtime and must fall between 14 and 15 minutes.
        long wait = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(wait > 14 * 60 * 1000 && wait <= 15 * 60 * 1000);
        final int before = AppRun.server().calls("user").size();
        // Firing the alarm early makes the app call user.
        alarm.operation.send();
        DutyRun.settle(() -> AppRun.server().calls("user").size() > before);
        // The push connection count must pass the value taken before login.
        DutyRun.settle(() -> OrderCalls.pushConnections() > connections);
        // Keeps offering new orders until one reaches the app through push and push_text shows the
        // whitelist result.
        DutyRun.settle(() -> OrderCalls.offer(AppRun.server().addOrder()) > 0
                && text(main, R.id.push_text).startsWith("白名单设置于"));
        assertTrue(text(main, R.id.push_text).endsWith(" 检测正常"));
    }

    /** "refresh" restarts the location and shows the address of the new fix. */
    @Test
    public void refreshesThePosition() {
        DutyRun.driver("13810000010");
        Main4Act main = DutyRun.login("13810000010");
        AMapLocationClient.setTestLocation(39.9087, 116.3975, 10f, 0f, "北京市东城区东长安街1号", "北京市");
        AppRun.pass(500);
        assertEquals("北京市东城区东长安街1号", text(main, R.id.pos));
        ((MainApp) AppRun.app()).getAppState().locationClient.stopLocation();
        AMapLocationClient.setTestLocation(39.9150, 116.4040, 10f, 0f, "北京市东城区王府井大街255号", "北京市");
        AppRun.pass(500);
        assertEquals("北京市东城区东长安街1号", text(main, R.id.pos));
        // loc_start restarts the location, so the new fix's address shows.
        AppRun.click(main, R.id.loc_start);
        AppRun.pass(500);
        assertEquals("北京市东城区王府井大街255号", text(main, R.id.pos));
    }
}

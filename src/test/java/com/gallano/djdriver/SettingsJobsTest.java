/*
 * Runs the More-tab features end to end under Robolectric. Each test registers its own driver on
 * the shared StandInServer, logs in through AccountRun, switches to the More tab and taps one row.
 * It then checks what came back: a toast, a dialog, a started intent, the URL a WebView loaded, or
 * the calls and uploads the server recorded. Server-side state that outlives a test, such as the
 * release offer, is undone in a finally block. Asynchronous work is awaited with AppRun.waitUntil;
 * a condition of () -> false never holds, so that form just lets the full timeout of app work run.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.cf.update.UpdateDialogAct;
import com.gallano.djdriver.activity.HealthClockingAct;
import com.gallano.djdriver.activity.PushScope;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.FragAct;
import com.cf.update.download.Md5Utils;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import example.server.AccountCalls;
import example.server.StandInServer;

/** Settings jobs (J) from the start: login, then the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The StandInServer the whole app talks to; drivers, config, files and the call log are all
     * set and read through it.
     */
    private final StandInServer server = AppRun.server();

    /**
     * With no newer version the check says so; once the server offers one, the dialog shows
     * it, the package downloads under the MD5 of its URL and goes to the system installer.
     */
    @Test
    public void updateCheck() throws Exception {
        // Every test in this class logs in with a different mobile number, so drivers and the
        // uploads filtered by driver stay apart on the shared server.
        StandInServer.Driver d = server.addDriver("13800131201", "123456", "郑师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.check_update);
        // Before anything is put into the release, the check has to report that the app is
        // current; the wait covers the server round trip.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("当前已是最新版本"), 10000));

        String url = "https://upload.service.example/apk/djdriver-9.1.0.apk";
        byte[] apk = "the 9.1.0 package".getBytes(StandardCharsets.UTF_8);
        // The package bytes are served under the path of the release URL, so the download can be
        // compared byte for byte afterwards.
        server.files.put("/apk/djdriver-9.1.0.apk", apk);
        server.account.release.put("version", "9.1.0").put("url", url).put("title", "发现新版本")
                .put("content", "修复了接单提醒").put("force", 0);
        // The try/finally clears the release even when an assertion fails, so a failure here
        // cannot leak an update offer into other tests.
        try {
            downloadRelease(main, url, apk);
        } finally {
            // the release is offered to every driver: later tests start with none
            org.json.JSONArray names = server.account.release.names();
            // JSONObject.names() returns null for an empty object, hence the null check; the names
            // are taken before removing, so the loop does not iterate over keys it is deleting.
            for (int i = 0; names != null && i < names.length(); i++) {
                server.account.release.remove(names.getString(i));
            }
        }
    }

    /**
     * Runs the update dialog, its download and the installer hand-off for the release set up by
     * updateCheck; url and apk must match what the server was given.
     */
    private void downloadRelease(Main4Act main, String url, byte[] apk) throws Exception {
        click(main, R.id.check_update);
        UpdateDialogAct dialog = next(UpdateDialogAct.class);
        String screen = AppRun.screen(dialog);
        // The whole screen text is the assertion message, so a failure shows what the dialog
        // actually displayed.
        assertTrue(screen, screen.contains("发现新版本 9.1.0"));
        assertTrue(screen, screen.contains("修复了接单提醒"));

        click(dialog, R.id.update_ok);
        // The download ends with an activity started for the APK MIME type, which is the hand-off
        // to the system installer.
        AccountRun.started(i -> "application/vnd.android.package-archive".equals(i.getType()));
        // The package is stored under the app's files dir as update/<md5 of url>.apk, so the same
        // URL always maps to the same file name.
        File file = new File(AppRun.app().getFilesDir(), "update/" + Md5Utils.md5(url) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** About opens its page signed with the driver's uid; the service lines dial the numbers the server gave. */
    @Test
    public void aboutAndCalls() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131202", "123456", "王师傅");
        // kefu and contact come back in the driver's config at login and feed the two call rows of
        // the More tab.
        d.config.put("kefu", "4008001234");
        d.config.put("contact", new org.json.JSONObject().put("name", "城西司管").put("time", "9:00-18:00")
                .put("phone", "01066668888"));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);

        click(main, R.id.call_service);
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text embeds the number exactly as the config gave it, followed by a
        // space and a question mark.
        org.junit.Assert.assertEquals("是否拨打4008001234 ?", shadowOf(dial).getMessage().toString());
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts ACTION_DIAL with a tel: URI, which opens the dialer rather
        // than placing the call.
        Intent call = AccountRun.started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        org.junit.Assert.assertEquals("tel:4008001234", call.getDataString());

        // Only the prompt is checked for the contact row; it takes its number from the contact
        // object's phone field.
        click(main, R.id.call_contact);
        org.junit.Assert.assertEquals("是否拨打01066668888 ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(main, R.id.about_us);
        FragAct about = next(FragAct.class);
        // Gives the About fragment time to attach and load its WebView before the screen is read.
        AppRun.waitUntil(() -> false, 500);
        assertTrue(AppRun.screen(about).contains("关于我们"));
        WebView web = (WebView) about.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // startsWith leaves room for further query parameters after uid; the uid value is the
        // driver's token, not the numeric id.
        assertTrue(url, url.startsWith("https://m.service.example/static/about.php?uid=" + d.token));
    }

    /**
     * The Station's 服务协议更新通知 → 查看 opens the agreement the server gave, signed with the
     * driver's uid; the driver agrees and signs, the signature goes up and the page closes (also
     * after a page of the promotion hub was open), the notice does not come back and More's
     * 服务协议 row opens the agreement.
     */
    @Test
    public void protocolUpdate() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131207", "123456", "卫师傅");
        // The agreement URL carries the driver's id, so a page opened for another driver would not
        // match.
        String protocol = "https://m.service.example/static/protocol/driver_" + d.id + ".htm";
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        // The promotion hub is opened and one of its pages visited first, because the agreement
        // page must close properly even after that navigation.
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        click(hub, R.id.viewKffwp);
        hub.finish();
        // The protocol is put into the config only after login and the hub visit, so the notice
        // comes from the config the Station loads on the next visit.
        d.config.put("protocol", protocol);
        AccountRun.backTo(main);
        AccountRun.tab(main, R.id.tab_station);
        // The whitelist dialog appears first on the Station; its neutral button dismisses it so
        // the agreement notice can follow.
        assertTrue(AppRun.waitUntil(() -> dialogTitled("白名单设置"), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRun.waitUntil(() -> dialogTitled("服务协议更新通知"), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragAct page = next(FragAct.class);
        AppRun.waitUntil(() -> false, 500);
        assertTrue(AppRun.screen(page).contains("服务协议"));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(protocol + "?uid=" + d.token));

        // Advances 31 s of app time: the agree button is asserted visible only after the page has
        // stayed open that long.
        AppRun.pass(31000);
        assertTrue(page.findViewById(R.id.service_protocol_agree).isShown());
        click(page, R.id.service_protocol_agree);
        // Agreeing opens a popup with a signature pad, found through the application's latest
        // popup window.
        android.view.View sign = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        android.view.View pad = sign.findViewById(R.id.signature_pad);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point with 50 ms between them make a one-point stroke, so
        // the pad holds a signature to upload.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        sign.findViewById(R.id.service_protocol_sign_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The latest upload must be this driver's, of type partner_protocol_sign, with exactly one
        // file: the signature image.
        AccountCalls.Upload upload = server.account.uploads.get(server.account.uploads.size() - 1);
        assertTrue(upload.driver == d && "partner_protocol_sign".equals(upload.imgtype) && upload.files.size() == 1);
        assertTrue(page.isFinishing());

        // the Station loads the config again: no notice
        int loads = server.calls("partner_config").size();
        AccountRun.backTo(main);
        assertTrue(AppRun.waitUntil(() -> server.calls("partner_config").size() > loads, 10000));
        // Before signing, the whitelist dialog came ahead of the notice; it staying away for 3 s
        // is taken as the notice not returning.
        assertTrue(!AppRun.waitUntil(() -> dialogTitled("白名单设置"), 3000));
        AccountRun.tab(main, R.id.tab_more);
        assertTrue(AppRun.waitUntil(() -> main.findViewById(R.id.service_agreement).isShown(), 10000));
        click(main, R.id.service_agreement);
        // The More row must open the same agreement, signed with the same uid as the notice's
        // page.
        String again = shadowOf((WebView) next(FragAct.class).findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(again, again.startsWith(protocol + "?uid=" + d.token));
    }

    /**
     * Returns false when no alert dialog has been shown yet; String.valueOf turns a missing title
     * into "null" instead of throwing.
     */
    private static boolean dialogTitled(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** The "check updates" row the code leaves without a feature only says so. */
    @Test
    public void deadButtonSaysComingSoon() {
        StandInServer.Driver d = server.addDriver("13800131203", "123456", "蔡师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        // check_updates is a different row from check_update used in updateCheck; this one only
        // answers with a message dialog.
        click(main, R.id.check_updates);
        org.junit.Assert.assertEquals("敬请期待", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Counts the audit_partner calls with action jkm for this driver (matched on uid = token).
     * Calls without hsjcrq are counted when clockIn is false, calls carrying it when clockIn is
     * true; the health test counts screen loads this way.
     */
    private int jkmCalls(StandInServer.Driver d, boolean clockIn) {
        int n = 0;
        for (StandInServer.Call c : server.calls("audit_partner")) {
            if ("jkm".equals(c.params.get("action")) && d.token.equals(c.params.get("uid"))
                    && c.params.containsKey("hsjcrq") == clockIn) {
                n++;
            }
        }
        return n;
    }

    /** The More tab's error-log row sends the crash logs as upload_imgs (errorlog); the server's answer shows. */
    @Test
    public void errorLogUpload() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131204", "123456", "何师傅");
        // The log is written before login, into the app's crash log folder, so it is among the
        // files the upload sends.
        File log = new File(MainApp.crashLogDir, "crash-13800131204.txt");
        log.getParentFile().mkdirs();
        // Writes the 31 bytes of "java.lang.IllegalStateException" (10 + 21 characters in UTF-8),
        // the size asserted for this file below.
        Files.write(log.toPath(), "java.lang.IllegalStateException".getBytes(StandardCharsets.UTF_8));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        // the app writes its own logs there too: all of them go
        int logs = new File(MainApp.crashLogDir).listFiles().length;
        click(main, R.id.driver_school_view);
        // The toast reports the number of files sent, so it must equal the count taken just before
        // the tap.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("已上传" + logs + "个日志文件"), 20000));
        AccountCalls.Upload upload = server.account.uploads.get(server.account.uploads.size() - 1);
        assertTrue(upload.driver == d && "errorlog".equals(upload.imgtype));
        assertEquals(logs, upload.files.size());
        assertTrue(upload.files.toString(), upload.files.contains("<file crash-13800131204.txt, 31 bytes>"));
        log.delete();
    }

    /** The push range screen lists 1-8 km and moves the choice where tapped; it sends nothing. */
    @Test
    public void pushRange() {
        StandInServer.Driver d = server.addDriver("13800131205", "123456", "吕师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        // Records every call type the server saw up to this point; after using the screen, any
        // type not in this set would mean it sent a request.
        java.util.Set<String> before = new java.util.HashSet<String>();
        for (StandInServer.Call c : server.calls()) {
            before.add(c.type);
        }
        click(main, R.id.push_scope);
        PushScope screen = next(PushScope.class);
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.range_list);
        // position 0 is the list's header
        assertEquals(9, list.getAdapter().getCount());
        // Because of the header at position 0, position n holds the n km row, so 3 shows "3公里".
        android.widget.TextView three = (android.widget.TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.cancel_reason_item_reason_text);
        assertEquals("3公里", three.getText().toString());
        three.performClick();
        android.widget.TextView again = (android.widget.TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.cancel_reason_item_reason_text);
        android.widget.TextView first = (android.widget.TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.cancel_reason_item_reason_text);
        // The views are built again after the tap: the chosen row is drawn #666666 and the others
        // #c6c6c6, which is how the choice moves.
        assertEquals(android.graphics.Color.parseColor("#666666"), again.getCurrentTextColor());
        assertEquals(android.graphics.Color.parseColor("#c6c6c6"), first.getCurrentTextColor());

        android.widget.CheckBox near = (android.widget.CheckBox) screen.findViewById(R.id.range_first_cb);
        android.widget.CheckBox far = (android.widget.CheckBox) screen.findViewById(R.id.range_second_cb);
        // The two checkboxes exclude each other: checking the second clears the first.
        click(screen, R.id.range_second_cb);
        assertTrue(far.isChecked() && !near.isChecked());
        click(screen, R.id.range_first_cb);
        // Tapping the first box twice leaves it checked, so a tap on the checked box does not
        // clear it.
        click(screen, R.id.range_first_cb);
        assertTrue(near.isChecked() && !far.isChecked());
        // Waits 1 s so that any request the screen would send has been made before the call log is
        // compared.
        AppRun.waitUntil(() -> false, 1000);
        for (StandInServer.Call c : server.calls()) {
            assertTrue(c.type, before.contains(c.type));
        }
    }

    /**
     * Health clock-in: no date is refused on the screen; the nucleic-acid code goes through
     * the picker, then the date picked and the clock-in reach the server.
     */
    @Test
    public void healthClockIn() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131206", "123456", "施师傅");
        // The audit record of this driver, whose notice and images the health screen shows; the
        // server writes the clock-in into it.
        AccountCalls.Audit audit = server.account.audit(d);
        audit.notice = "请每日上传三码";
        audit.imgs.put("jiankangma", "https://upload.service.example/imgs/" + d.id + "_jiankangma_0.jpg");
        audit.imgs.put("xingchengma", "https://upload.service.example/imgs/" + d.id + "_xingchengma_0.jpg");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.health_clocking);
        HealthClockingAct screen = next(HealthClockingAct.class);
        // The screen's first load is a jkm call without a date; the loading dialog has to be gone
        // before the screen is read.
        assertTrue(AppRun.waitUntil(() -> jkmCalls(d, false) == 1
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        assertTrue(AppRun.screen(screen).contains("请每日上传三码"));

        click(screen, R.id.submit);
        // Submitting with no test date is refused on the screen with a toast, without a server
        // call.
        assertEquals("请选择核酸检测时间", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.nucleic_acid_code_rlay);
        // Picking the photo uploads it at once as hesuanma with the name 核酸码; returning to the
        // screen loads it a second time.
        AccountRun.pickPhoto("hesuan");
        AccountCalls.Upload upload = server.account.uploads.get(server.account.uploads.size() - 1);
        assertEquals("hesuanma", upload.imgtype);
        assertEquals("核酸码", upload.names);
        AccountRun.backTo(screen);
        assertTrue(AppRun.waitUntil(() -> jkmCalls(d, false) == 2
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));

        click(screen, R.id.health_time);
        // The date picker's positive button accepts its preset day, which the assertion below
        // expects to be today.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(100);
        java.util.Calendar today = java.util.Calendar.getInstance();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        assertEquals(day, ((android.widget.TextView) screen.findViewById(R.id.health_time)).getText().toString());

        click(screen, R.id.submit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("确认您提供的防疫信息是否都属实"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The server stores hsjcrq as Unix seconds of local midnight of the picked day, so the
        // time of day is cleared and the milliseconds divided by 1000.
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        assertEquals(String.valueOf(today.getTimeInMillis() / 1000), audit.hsjcrq);
        assertEquals(1, audit.clockIns);
    }
}

package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.cf.update.UpdateDialogAct;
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

import example.server.StandInServer;

/** Settings jobs (J) from the start: login, then the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final StandInServer server = AppRun.server();

    /**
     * J1: with no newer version the check says so; once the server offers one, the dialog shows
     * it, the package downloads under the MD5 of its URL and goes to the system installer.
     */
    @Test
    public void updateCheck() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131201", "123456", "郑师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.check_update);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("当前已是最新版本"), 10000));

        String url = "https://upload.service.example/apk/djdriver-9.1.0.apk";
        byte[] apk = "the 9.1.0 package".getBytes(StandardCharsets.UTF_8);
        server.files.put("/apk/djdriver-9.1.0.apk", apk);
        server.account.release.put("version", "9.1.0").put("url", url).put("title", "发现新版本")
                .put("content", "修复了接单提醒").put("force", 0);
        try {
            downloadRelease(main, url, apk);
        } finally {
            // the release is offered to every driver: later tests start with none
            org.json.JSONArray names = server.account.release.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                server.account.release.remove(names.getString(i));
            }
        }
    }

    private void downloadRelease(Main4Act main, String url, byte[] apk) throws Exception {
        click(main, R.id.check_update);
        UpdateDialogAct dialog = next(UpdateDialogAct.class);
        String screen = AppRun.screen(dialog);
        assertTrue(screen, screen.contains("发现新版本 9.1.0"));
        assertTrue(screen, screen.contains("修复了接单提醒"));

        click(dialog, R.id.update_ok);
        AccountRun.started(i -> "application/vnd.android.package-archive".equals(i.getType()));
        File file = new File(AppRun.app().getFilesDir(), "update/" + Md5Utils.md5(url) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** J4, J5: About opens its page signed with the driver's uid; the service lines dial the numbers the server gave. */
    @Test
    public void aboutAndCalls() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131202", "123456", "王师傅");
        d.config.put("kefu", "4008001234");
        d.config.put("contact", new org.json.JSONObject().put("name", "城西司管").put("time", "9:00-18:00")
                .put("phone", "01066668888"));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);

        click(main, R.id.call_service);
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        org.junit.Assert.assertEquals("是否拨打4008001234 ?", shadowOf(dial).getMessage().toString());
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AccountRun.started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        org.junit.Assert.assertEquals("tel:4008001234", call.getDataString());

        click(main, R.id.call_contact);
        org.junit.Assert.assertEquals("是否拨打01066668888 ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(main, R.id.about_us);
        FragAct about = next(FragAct.class);
        AppRun.waitUntil(() -> false, 500);
        assertTrue(AppRun.screen(about).contains("关于我们"));
        WebView web = (WebView) about.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.service.example/static/about.php?uid=" + d.token));
    }

    /** J7: the "check updates" row the code leaves without a feature only says so. */
    @Test
    public void deadButtonSaysComingSoon() {
        StandInServer.Driver d = server.addDriver("13800131203", "123456", "蔡师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.check_updates);
        org.junit.Assert.assertEquals("敬请期待", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

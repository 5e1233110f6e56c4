package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cf.update.UpdateDialogAct;
import com.cf.update.download.Md5Utils;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue(AppRun.waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(i.getType())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        File file = new File(AppRun.app().getFilesDir(), "update/" + Md5Utils.md5(url) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}

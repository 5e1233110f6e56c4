/*
 * Runs the More and Station tab message features end to end: each test seeds the shared
 * StandInServer, logs a driver in through AccountRun, opens a screen and reads its rows with
 * AppRun.texts. Shared server lists (notices, docs, tasks) are filled only as far as other tests
 * have not already done, so each test works in any order. Server-side records such as readBy and
 * the recorded calls then show what the app sent.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.gallano.djdriver.activity.AnnouncementDetailtAct;
import com.gallano.djdriver.activity.AnnouncementListAct;
import com.gallano.djdriver.activity.DriverSchoolAct;
import com.gallano.djdriver.activity.DriverTaskAct;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.server.AccountCalls;
import example.server.StandInServer;

/** Message jobs (H) from the start: login, then the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The same server as every other test in the JVM, so its lists may already hold entries.
     */
    private final StandInServer server = AppRun.server();

    /**
     * The list pages through the server's announcements and stops at the last page; an
     * announcement opens, is marked read after its countdown, and the server records it.
     */
    @Test
    public void announcements() {
        StandInServer.Driver d = server.addDriver("13800131101", "123456", "吴师傅");
        // twelve announcements in all at the server (other tests may have put some there)
        for (int i = server.account.notices.size() + 1; i <= 12; i++) {
            server.account.addNotice("公告" + i, "<p>第" + i + "号公告内容</p>", "2026-12-0" + (i % 9 + 1));
        }
        // The last notice in the list. With ten rows to a page and twelve notices, it falls on
        // page two.
        final AccountCalls.Notice oldest = server.account.notices.get(server.account.notices.size() - 1);
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.announcements);
        AnnouncementListAct list = next(AnnouncementListAct.class);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.detail_layout);
        // Page one holds ten rows, led by the first notice in the server's list.
        assertTrue(AppRun.waitUntil(() -> rows.getChildCount() == 10, 10000));
        assertTrue(AppRun.texts(rows).startsWith(server.account.notices.get(0).title + "\n"));

        click(list, R.id.nextpage);
        // Page two holds the remaining 2 of the 12.
        assertTrue(AppRun.waitUntil(() -> rows.getChildCount() == 2, 10000));
        assertTrue(AppRun.texts(rows).contains(oldest.title + "\n"));
        click(list, R.id.nextpage);
        // Going past the last page only shows a toast; the two rows stay.
        assertTrue(ShadowToast.showedToast("已到尾页"));

        // Opens the second row of page two, which the next assertions expect to be the oldest
        // notice.
        rows.getChildAt(1).performClick();
        AnnouncementDetailtAct detail = next(AnnouncementDetailtAct.class);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(detail).contains(oldest.title), 10000));
        assertFalse(oldest.readBy.contains(d.id));
        // 16 s of app time to run out the countdown before the read button is pressed.
        AppRun.pass(16000);
        click(detail, R.id.btn_read);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("提交成功"), 10000));
        assertTrue(oldest.readBy.contains(d.id));
        assertTrue(detail.isFinishing());
    }

    /** The driver school lists the server's links; a web link opens in the app, wdj://notices the list. */
    @Test
    public void driverSchool() {
        StandInServer.Driver d = server.addDriver("13800131102", "123456", "许师傅");
        // The docs are added only when there are none, so a second run of this test adds no
        // duplicates and still finds two rows.
        if (server.account.docs.isEmpty()) {
            server.account.addDoc("接单规范", "https://m.service.example/partner/share/help.php?view=1");
            server.account.addDoc("最新公告", "wdj://notices");
        }
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.driver_school);
        DriverSchoolAct school = next(DriverSchoolAct.class);
        ViewGroup rows = (ViewGroup) school.findViewById(R.id.select_list);
        assertTrue(AppRun.waitUntil(() -> rows.getChildCount() == 2, 10000));
        assertTrue(AppRun.texts(rows).contains("接单规范"));

        rows.getChildAt(0).findViewById(R.id.open_link).performClick();
        WebViewCAct web = next(WebViewCAct.class);
        assertTrue(AppRun.screen(web).contains("接单规范"));
        rows.getChildAt(1).findViewById(R.id.open_link).performClick();
        next(AnnouncementListAct.class);
    }

    /** The notice page is the one the server's promotion names, signed with the driver's uid. */
    @Test
    public void noticePage() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131103", "123456", "韩师傅");
        // The driver's config names the page's title and URL, which the notice page uses.
        d.config.put("promotion", new org.json.JSONObject().put("title", "城市公告")
                .put("url", "https://m.service.example/api_notice.php?city=hz"));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.message_notice);
        com.gallano.djdriver.cui.FragAct page = next(com.gallano.djdriver.cui.FragAct.class);
        // Gives the web page half a second of real time, and the matching app time, to be loaded.
        AppRun.waitUntil(() -> false, 500);
        assertTrue(AppRun.screen(page).contains("公告"));
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The driver's token is added to the configured URL as the uid parameter after an &.
        assertTrue(url, url.startsWith("https://m.service.example/api_notice.php?city=hz&uid=" + d.token));
    }

    /** The task screen shows the week's and the month's targets against the orders the driver reported. */
    @Test
    public void driverTasks() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131104", "123456", "秦师傅");
        // Tasks are shared server data, added only if no test has made them yet.
        if (server.info.tasks.isEmpty()) {
            server.info.addTask("week", "本周完成订单", 1);
            server.info.addTask("month", "本月完成订单", 3);
        }
        StandInServer.Order o = server.addOrder();
        o.driver = d;
        // One order of this driver in status BAO, timed now in seconds, so it counts toward both
        // the week's and the month's targets.
        o.fields.put("status", "BAO").put("order_time", System.currentTimeMillis() / 1000);
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.tuiguang_all);
        DriverTaskAct tasks = next(DriverTaskAct.class);
        ViewGroup rows = (ViewGroup) tasks.findViewById(R.id.file_table_items);
        assertTrue(AppRun.waitUntil(() -> rows.getChildCount() == 1, 10000));
        // The week target of 1 against 1 reported order.
        assertEquals("本周完成订单\n已完成\n目标1单\n1单\n", AppRun.texts(rows));
        assertTrue(AppRun.screen(tasks).contains("本月任务"));
        android.widget.TextView met = (android.widget.TextView) rows.getChildAt(0).findViewById(R.id.title1);
        // A met target's title is not drawn in red.
        assertFalse(met.getCurrentTextColor() == 0xFFFF0000);

        click(tasks, R.id.stock_load);
        // No wait: switching to the month happens within the click's 100 ms of app time. 1 order
        // against a target of 3 is unmet, so the title turns red.
        assertEquals("本月完成订单\n已完成\n目标3单\n1单\n", AppRun.texts(rows));
        android.widget.TextView unmet = (android.widget.TextView) rows.getChildAt(0).findViewById(R.id.title1);
        assertEquals(0xFFFF0000, unmet.getCurrentTextColor());
        // The task request carried the driver's uid.
        assertTrue(server.calls("partner_task").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))));
    }
}

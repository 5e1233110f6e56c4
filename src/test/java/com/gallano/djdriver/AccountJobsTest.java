/*
 * Runs the driver's account jobs end to end: each test adds a driver to the server AppRun shares,
 * logs in through AccountRun, and taps through the More, Order and Station tabs. The tests then
 * check two sides. On the app side they read toasts, dialogs, screen text and preferences. On the
 * server side they read the recorded calls and the driver's fields the app's requests changed. The
 * server outlives single tests, so the count and audits helpers filter calls by the driver's
 * mobile or token rather than counting every call of a type. The certification tests open their
 * screen through openCertification, which relies on the driver school list holding one document
 * link.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.gallano.djdriver.activity.DriverRenZhengAct;
import com.gallano.djdriver.activity.DriverSchoolAct;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.ModifyPsd;
import com.gallano.djdriver.app.AppConsts;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.hongbao.DriverWorkCardAct;
import com.gallano.djdriver.service.BroadcastListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.server.AccountCalls;
import example.server.DutyCalls;
import example.server.StandInServer;

/** The jobs from the start: login, then the taps on the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Drivers are added here with a different mobile number in each test, so each test's checks
     * stay apart even though earlier tests' calls remain recorded.
     */
    private final StandInServer server = AppRun.server();

    /**
     * Counts the recorded calls of one type whose parameter under key equals value. A call that
     * lacks the parameter never matches. value must not be null, since equals is called on it.
     */
    private static int count(StandInServer server, String type, String key, String value) {
        int n = 0;
        for (StandInServer.Call c : server.calls(type)) {
            if (value.equals(c.params.get(key))) {
                n++;
            }
        }
        return n;
    }

    /** A too-short new password is refused on the screen; a good one reaches the server. */
    @Test
    public void changePassword() {
        StandInServer.Driver d = server.addDriver("13800130601", "123456", "王师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.modify_pwd);
        ModifyPsd screen = next(ModifyPsd.class);

        type(screen, R.id.old_password_input, "123456");
        // A five-character password is refused by the form itself with a toast, so no
        // partner_password call for this mobile may reach the server.
        type(screen, R.id.new_password_input, "12345");
        type(screen, R.id.confirm_password_input, "12345");
        click(screen, R.id.pwd_reset_submitt_btn);
        assertEquals("密码请至少6位", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(server, "partner_password", "mobile", d.mobile));

        // Only the new and confirm fields are typed again; the old password typed above stays in
        // its field for the second submit.
        type(screen, R.id.new_password_input, "654321");
        type(screen, R.id.confirm_password_input, "654321");
        click(screen, R.id.pwd_reset_submitt_btn);
        // The request runs in the background, so the test polls for up to ten seconds for the
        // success toast instead of reading it at once.
        assertTrue(AppRun.waitUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server's own driver record now holds the new password, which shows the typed value
        // was what the request carried.
        assertEquals("654321", d.password);
        // next takes the start of Main4Act that the form queued as it closed; only then is the
        // form checked as finishing.
        next(Main4Act.class);
        assertTrue(screen.isFinishing());
    }

    /** Log out through the confirm dialog and BroadcastListenerService; Login opens. */
    @Test
    public void logOut() {
        StandInServer.Driver d = server.addDriver("13800130701", "123456", "李师傅");
        Main4Act main = AccountRun.login(d);
        // The token is saved before logging out, because the server clears d.token on logout and
        // the logout call is then found by this saved uid.
        String uid = d.token;
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the confirm, BroadcastListenerService is run with the login_out action, as the
        // system would run a service the app started; Login is only expected after that run.
        AccountRun.runService(BroadcastListenerService.class, "login_out");
        Login login = next(Login.class);
        // the driver did not tick 记住密码, so the password is not filled in again
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.password_input)).getText().toString());
        assertTrue(main.isFinishing());
        // The server side of the logout: token cleared, status OFFLINE, exactly one logout call
        // under the old uid.
        assertNull(d.token);
        assertEquals("OFFLINE", d.status);
        assertEquals(1, count(server, "logout", "uid", uid));
        // The default passed is true, so a missing is_auto_login key would fail this check; the
        // logout must have written false.
        assertFalse(AppRun.app().getSharedPreferences("app_settings", 0).getBoolean("is_auto_login", true));
    }

    /** The account signed in elsewhere; the next list call gets 8010 and Login shows why. */
    @Test
    public void forcedLogout() {
        StandInServer.Driver d = server.addDriver("13800130801", "123456", "赵师傅");
        Main4Act main = AccountRun.login(d);
        // Changing the server's token leaves the app holding one the server no longer knows, as
        // when the account signs in on another device.
        d.token = "signed-in-elsewhere";
        AccountRun.tab(main, R.id.tab_order);
        // Tapping radio2 on the order tab makes a list request with the stale token, which the
        // server refuses.
        click(main, R.id.radio2);

        // The service is run with the invalid_token action to finish the forced logout; Login must
        // then open with a dialog and a login_out_reason extra.
        AccountRun.runService(BroadcastListenerService.class, "invalid_token");
        Login login = next(Login.class);
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(why).getMessage().toString());
        assertTrue(login.getIntent().hasExtra("login_out_reason"));
        assertFalse(AppRun.app().getSharedPreferences("app_settings", 0).getBoolean("is_auto_login", true));
    }

    /** The main screen refreshes the account (user); the More tab shows the server's name. */
    @Test
    public void accountRefresh() {
        StandInServer.Driver d = server.addDriver("13800130901", "123456", "钱师傅");
        // toLogin stops before the main screen opens. The wait below only needs any activity start
        // to be queued.
        AccountRun.toLogin(d);
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 10000);
        // The name is changed after the login reply but before Main4Act is built. Only the user
        // call the main screen makes can then bring the new name to the More tab.
        d.name = "钱大师傅";
        Main4Act main = next(Main4Act.class);
        // Exactly one user call with this driver's token, within ten seconds of the main screen
        // opening.
        assertTrue(AppRun.waitUntil(() -> count(server, "user", "uid", d.token) == 1, 10000));
        AccountRun.tab(main, R.id.tab_more);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The More tab shows the name, two spaces, then the driver id.
        assertTrue(AppRun.page(pager).contains("钱大师傅  " + d.id));
    }

    /** The More tab shows the profile and the server's menu rows; a row opens its page. */
    @Test
    public void moreTabProfileAndMenu() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131301", "123456", "孙师傅");
        d.balance = 88.5;
        d.score = 76;
        // One menu row from the server's config under more_meuns, with its title, a link and a tip
        // the tab shows under the title.
        JSONObject row = new JSONObject().put("title", "司机论坛").put("url", "https://m.service.example/partner/bbs.php")
                .put("tip", "新帖");
        d.config.put("more_meuns", new JSONArray().put(row));
        d.config.put("contact", new JSONObject().put("name", "城东司管").put("time", "9:00-18:00").put("phone", "01088886666"));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        String page = AppRun.page((ViewPager) main.findViewById(R.id.view_pager));
        // Each check passes the whole page text as the message, so a failure shows what the tab
        // did show.
        assertTrue(page, page.contains("孙师傅  " + d.id));
        // The mobile is shown with its middle four digits masked.
        assertTrue(page, page.contains("138****1301"));
        // The balance of 88.5 appears twice: as the total and as the amount that can be taken out.
        assertTrue(page, page.contains("88.5元(可提88.5元)"));
        assertTrue(page, page.contains("76分"));
        // The row's title and its tip are laid out on separate lines, hence the newline between
        // them.
        assertTrue(page, page.contains("司机论坛\n新帖"));
        assertTrue(page, page.contains("城东司管"));

        // Tapping the menu row opens its link in WebViewCAct, whose screen then carries the row's
        // title.
        click(main, R.id.menu_layout);
        WebViewCAct web = next(WebViewCAct.class);
        assertTrue(AppRun.screen(web).contains("司机论坛"));
    }

    /** The work card shows the work number and name the server gave at the start. */
    @Test
    public void workCard() {
        StandInServer.Driver d = server.addDriver("13800131111", "123456", "林师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.djf_card_view);
        DriverWorkCardAct card = next(DriverWorkCardAct.class);
        String screen = AppRun.screen(card);
        // The name and the id must each end a line of the card's text, so a longer name or id
        // containing them does not pass.
        assertTrue(screen, screen.contains("林师傅\n") && screen.contains(d.id + "\n"));
    }

    /**
     * The certification screen from the driver school's link; submitting with documents
     * missing is refused on the screen; the last photo goes through the picker, then the record
     * goes to review.
     */
    @Test
    public void certification() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131001", "123456", "陈师傅");
        // The audit record the server keeps for this driver; it is changed before the screen loads
        // it, so the screen shows these settings.
        AccountCalls.Audit audit = server.account.audit(d);
        audit.hideJzxy = true;
        audit.notice = "请上传本人证件照片";
        // The four ID documents get stored image links up front, so the work-clothes photo is the
        // only one still missing when the screen opens.
        for (String type : new String[] {"jszzm", "jszfm", "sfzzm", "sfzfm"}) {
            audit.imgs.put(type, "https://upload.service.example/imgs/" + d.id + "_" + type + "_0.jpg");
        }
        DriverRenZhengAct screen = openCertification(d);
        android.widget.Button submit = (android.widget.Button) screen.findViewById(R.id.button);
        assertTrue(AppRun.screen(screen).contains("请上传本人证件照片"));

        // Submitting with the work-clothes photo missing is refused on the screen, and no
        // audit_partner call with action audit is made.
        click(screen, R.id.button);
        assertEquals("请检查是否所有资料都已上传，均不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audits(d, "audit"));

        click(screen, R.id.company_info);
        // The company_info row opens the photo picker; pickPhoto answers it, and the upload must
        // carry the work-clothes type scsfzzm and its label.
        AccountRun.pickPhoto("work_clothes");
        AccountCalls.Upload upload = server.account.uploads.get(server.account.uploads.size() - 1);
        assertEquals("scsfzzm", upload.imgtype);
        assertEquals("工装上半身照", upload.names);
        assertTrue(audit.imgs.containsKey("scsfzzm"));
        // Coming back from the picker makes the screen ask for the record again. The first load
        // was when the screen opened, so two img calls are expected.
        AccountRun.backTo(screen);
        // the screen loads the record again; its dialog closes with the reply
        assertTrue(AppRun.waitUntil(() -> audits(d, "img") == 2
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));

        // With every document now present, the submit asks for a confirm dialog before it sends
        // the record to review.
        click(screen, R.id.button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认资料是否都正确，提交审核后将无法修改！", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("审核中", submit.getText().toString());
        // The server's audit record has status 99 once the submit went through, and the button
        // shows the in-review text.
        assertEquals("99", audit.status);
        // in review the documents can't be changed: a row opens no picker
        shadowOf(AppRun.app()).clearNextStartedActivities();
        click(screen, R.id.RelativeLayout10);
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());
    }

    /** The driver's audit_partner calls of an action (the tests share one server). */
    private int audits(StandInServer.Driver d, String action) {
        // Counts this driver's audit_partner calls with the given action. d.token must be set,
        // since equals is called on it.
        return (int) server.calls("audit_partner").stream()
                .filter(c -> action.equals(c.params.get("action")) && d.token.equals(c.params.get("uid"))).count();
    }

    /** The certification screen from the driver school's link, its record loaded. */
    private DriverRenZhengAct openCertification(StandInServer.Driver d) {
        // The school list needs one document link. It is added only when the shared server has
        // none, so later tests reuse the one an earlier test added.
        if (server.account.docs.isEmpty()) {
            server.account.addDoc("司机认证", "wdj://audit");
        }
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.driver_school);
        DriverSchoolAct school = next(DriverSchoolAct.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) school.findViewById(R.id.select_list);
        // The list fills from a server reply; the wait requires exactly one row, the one the
        // open_link button is taken from.
        assertTrue(AppRun.waitUntil(() -> rows.getChildCount() == 1, 20000));
        rows.getChildAt(0).findViewById(R.id.open_link).performClick();
        DriverRenZhengAct screen = next(DriverRenZhengAct.class);
        android.widget.Button submit = (android.widget.Button) screen.findViewById(R.id.button);
        // The submit button shows 提交审核 only once the record has loaded, so this wait marks the
        // screen ready.
        assertTrue(AppRun.waitUntil(() -> "提交审核".equals(submit.getText().toString()), 20000));
        return screen;
    }

    /**
     * The certification with the agreement pages asked for: each row's photo goes up through the picker under
     * its document type, then the record goes to review.
     */
    @Test
    public void certificationAllRows() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131002", "123456", "韩师傅");
        AccountCalls.Audit audit = server.account.audit(d);
        DriverRenZhengAct screen = openCertification(d);
        // rows and types pair up by index: the i-th row's picker upload must carry the i-th
        // document type.
        int[] rows = {R.id.RelativeLayout10, R.id.RelativeLayout11, R.id.RelativeLayout0, R.id.RelativeLayout1,
                R.id.company_info, R.id.RelativeLayout_photo, R.id.RelativeLayout8, R.id.RelativeLayout14};
        String[] types = {"jszzm", "jszfm", "sfzzm", "sfzfm", "scsfzzm", "sjjzdjxy", "sjjzdjxy2", "sjjzdjxy3"};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            AccountRun.pickPhoto("doc" + i);
            assertEquals(types[i], server.account.uploads.get(server.account.uploads.size() - 1).imgtype);
            AccountRun.backTo(screen);
            // Each return makes one more img load after the one at opening. For example, i = 0
            // expects 2 loads and i = 7 expects 9.
            int loads = i + 2;
            assertTrue(AppRun.waitUntil(() -> audits(d, "img") == loads
                    && !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        }
        // Eight rows, eight distinct types, so the audit record ends with eight images.
        assertEquals(8, audit.imgs.size());

        click(screen, R.id.button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.Button submit = (android.widget.Button) screen.findViewById(R.id.button);
        assertTrue(AppRun.waitUntil(() -> "审核中".equals(submit.getText().toString()), 20000));
        assertEquals("99", audit.status);
    }

    /** Certification without the work-clothes group: the four documents are enough to go to review. */
    @Test
    public void certificationWithoutWorkClothes() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131003", "123456", "蒋师傅");
        AccountCalls.Audit audit = server.account.audit(d);
        // With both groups hidden and the four documents preset, nothing is left to upload, and
        // the first submit already reaches the confirm dialog.
        audit.hideGzz = true;
        audit.hideJzxy = true;
        for (String type : new String[] {"jszzm", "jszfm", "sfzzm", "sfzfm"}) {
            audit.imgs.put(type, "https://upload.service.example/imgs/" + d.id + "_" + type + "_0.jpg");
        }
        DriverRenZhengAct screen = openCertification(d);
        click(screen, R.id.button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("99", audit.status);
    }

    /**
     * The Station's online_money_all opens the driver centre, which shows the figures the
     * server has of the driver: comments, orders, income and time on duty.
     */
    @Test
    public void driverCentre() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131201", "123456", "周师傅");
        // Two comments scored 5 and 3. The centre later shows 客户评价2个 and a good-rate of 50%, one
        // of the two.
        server.account.addComment(d, "开得稳", "13900000001", System.currentTimeMillis() / 1000, 5);
        server.account.addComment(d, "来得慢", "13900000002", System.currentTimeMillis() / 1000, 3);
        StandInServer.Order done = server.addOrder();
        done.driver = d;
        done.fields.put("status", "COMPLETE");
        // Ready at 900 s against an order time of 1000 s: on time. The late order below is ready
        // at 1300 s, after it.
        report(done, 900, 15);
        StandInServer.Order late = server.addOrder();
        late.driver = d;
        late.fields.put("status", "BAO");
        report(late, 1300, 21);
        StandInServer.Order cancelled = server.addOrder();
        cancelled.driver = d;
        // A cancelled order has no report; it counts as the one cancel and stays out of the total
        // of 2.
        cancelled.fields.put("status", "CANCEL");
        server.account.addMoneyLog(d, "order", "代驾收入", 120,
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // 5400 s on duty is shown as 1.5h.
        DutyCalls.duty(d).onlineSeconds = 5400;
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.online_money_all);
        FragAct centre = next(FragAct.class);
        // The centre's figures arrive from the server; the comment count appearing marks the whole
        // screen as filled.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(centre).contains("客户评价2个"), 20000));
        String screen = AppRun.screen(centre);
        assertTrue(screen, screen.contains("好评率50%"));
        assertEquals("2", text(centre, R.id.total_orders));
        assertEquals("1", text(centre, R.id.cancel_order));
        // One of the two reported orders was ready by its order time: 50%.
        assertEquals("50%", text(centre, R.id.ontime_order));
        // 15 km plus 21 km over two half hours is 36 km in one hour, shown as 36km/h.
        assertEquals("36km/h", text(centre, R.id.speed));
        // The one money log of 120 falls in this month, so total and month income both read 120.
        assertEquals("120", text(centre, R.id.total_income));
        assertEquals("120", text(centre, R.id.month_income));
        assertEquals("1.5h", text(centre, R.id.online_time));
        // Exactly one partner_info call with the driver's token fills the centre.
        assertEquals(1, count(server, "partner_info", "uid", d.token));

        click(centre, R.id.income_detail);
        WebViewCAct page = next(WebViewCAct.class);
        assertTrue(AppRun.screen(page).contains("收入明细"));
    }

    /**
     * The centre's 累计收入 and 本月收入 count what the driver's reports through the app
     * earned, 本月收入 only the orders of this month.
     */
    @Test
    public void driverCentreIncomeFromReports() throws Exception {
        StandInServer.Order now = TripJobsTest.driverWithOrder("13800131203");
        now.fields.put("type", "training");
        StandInServer.Order lastYear = server.addOrder();
        lastYear.driver = now.driver;
        // The second order copies every field except those whose key ends in id, so it keeps its
        // own ids and does not duplicate the first order's.
        for (java.util.Iterator<String> k = now.fields.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.endsWith("id")) {
                lastYear.fields.put(key, now.fields.get(key));
            }
        }
        // A distinct order number, and an order time 366 days back. That lies outside the current
        // month even across a leap year.
        lastYear.fields.put("order_no", "NO" + lastYear.id).put("order_time", now.fields.getLong("order_time") - 366 * 86400L);
        Main4Act main = AccountRun.login(now.driver);
        AccountRun.tab(main, R.id.tab_order);
        android.widget.ListView list = TripJobsTest.orderList(main, 1);
        // Both orders are reported by hand at 150 each. The total income should reach 300 and the
        // month income 150, since the old order's time is a year back.
        reportByHand(list, 0);
        reportByHand(list, 1);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.online_money_all);
        FragAct centre = next(FragAct.class);
        assertTrue(AppRun.waitUntil(() -> "300".equals(text(centre, R.id.total_income)), 20000));
        assertEquals("150", text(centre, R.id.month_income));
    }

    /** A training order of the in-progress list reported on the manual form: an hour, 150 yuan. */
    private static void reportByHand(android.widget.ListView list, int row) {
        // Adapter positions count the list's header rows, so the row index is shifted past them.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
                .findViewById(R.id.order_list_item_report_btn).performClick();
        android.app.Activity form = next(com.gallano.djdriver.activity.OrderReport.class);
        // A short pause lets the report form settle before its fields are typed.
        AppRun.pass(300);
        // The start time is today at 09:00, so the order falls in the current month.
        type(form, R.id.startTimeText, new java.text.SimpleDateFormat("yyyy-MM-dd 09:00").format(new java.util.Date()));
        type(form, R.id.startLocText, "驾校南门");
        type(form, R.id.trainingMinutesText, "60");
        type(form, R.id.driveFeeText, "150");
        type(form, R.id.cashReceivedText, "150");
        click(form, R.id.submitButton_report);
        // The form closes once the report is accepted; up to ten seconds are allowed.
        assertTrue(AppRun.waitUntil(form::isFinishing, 10000));
    }

    /** The report of an order due at 1000 s: ready at readyTime, then half an hour's drive of km. */
    private static void report(StandInServer.Order o, long readyTime, int km) {
        // Worked example: readyTime 900 gives ready and start at 900 and end at 2700, which is
        // half an hour. The order time is 1000, so ready at 900 is on time and at 1300 is late.
        o.record.put("ordertime", "1000");
        o.record.put("readytime", String.valueOf(readyTime));
        o.record.put("starttime", String.valueOf(readyTime));
        o.record.put("endtime", String.valueOf(readyTime + 1800));
        o.record.put("distance", String.valueOf(km));
    }

    /** The centre's 充值 and 积分明细 open their pages; its menu button closes the centre. */
    @Test
    public void driverCentreLinks() {
        StandInServer.Driver d = server.addDriver("13800131202", "123456", "吴师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.online_money_all);
        FragAct centre = next(FragAct.class);
        click(centre, R.id.recharge);
        WebViewCAct pay = next(WebViewCAct.class);
        // Both the title on screen and the start of the URL the WebView loaded are checked.
        assertTrue(AppRun.screen(pay).contains("充值") && loaded(pay).startsWith(AppConsts.payUrl));
        click(centre, R.id.points_detail);
        WebViewCAct points = next(WebViewCAct.class);
        assertTrue(AppRun.screen(points).contains("积分明细") && loaded(points).startsWith(AppConsts.scoreUrl));
        // The menu button closes the centre itself, not only the pages it opened.
        click(centre, R.id.menu);
        assertTrue(centre.isFinishing());
    }

    /**
     * The URL last loaded into the page's WebView, read through Robolectric's shadow.
     */
    private static String loaded(WebViewCAct page) {
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    /**
     * The text a TextView of the activity shows; throws if the id is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}

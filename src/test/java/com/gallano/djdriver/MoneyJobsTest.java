/*
 * Runs the money features end to end: top-up by channel, promotion income and withdrawal, the web
 * pay pages, and payee code upload. Each test logs a fresh driver in through AccountRun and then
 * checks the StandInServer's records (payments, withdrawals, bound accounts, audit calls) instead
 * of only the screen. Because payments and calls are shared by the whole JVM, payments() and
 * skmCalls() filter them by driver. No test completes a payment, so balances change only through
 * the withdrawal.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.gallano.djdriver.activity.MyPromotionAct;
import com.gallano.djdriver.activity.PayCodeUploadAct;
import com.gallano.djdriver.activity.TopUpAct;
import com.gallano.djdriver.activity.WithdrawAct;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.AppInstallChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import example.server.AccountCalls;
import example.server.StandInServer;

/** Money jobs (F) from the start: login, then the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    private final StandInServer server = AppRun.server();

    /**
     * Copies this driver's payments while holding the server's monitor. Drivers are matched by
     * identity, so another driver with the same fields never counts.
     */
    private List<AccountCalls.Payment> payments(StandInServer.Driver d) {
        List<AccountCalls.Payment> out = new ArrayList<AccountCalls.Payment>();
        synchronized (server) {
            for (AccountCalls.Payment p : server.account.payments) {
                if (p.driver == d) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /**
     * Below the server's minimum the screen refuses; the WeChat mini program, Alipay and
     * UnionPay orders reach the server and stay unpaid, and Alipay's answer shows as a failure.
     */
    @Test
    public void topUp() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131011", "123456", "周师傅");
        // No payment is completed, so the balance must still be 20 at the end.
        d.balance = 20;
        d.config.put("MinChargeMoney", 50);
        server.account.wxMiniProgramId = "gh_pay0001";
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = AppInstallChecker.ALIPAY_PACKAGE;
        Main4Act main = AccountRun.login(d);
        // Alipay is installed after login but before the top-up screen opens, so that screen finds
        // it.
        shadowOf(AppRun.app().getPackageManager()).installPackage(alipay);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.top_up);
        TopUpAct topUp = next(TopUpAct.class);
        AppRun.waitUntil(() -> false, 500);
        // On failure, the message shows the whole screen's text.
        assertTrue(AppRun.screen(topUp), AppRun.screen(topUp).contains(d.mobile));

        click(topUp, R.id.amount_input);
        type(topUp, R.id.amount_input, "20");
        // Going by the channels asserted below, this row makes the first order use wxpay_xiaoapp.
        click(topUp, R.id.union_pay_row);
        click(topUp, R.id.submit_button);
        // 20 is below the minimum of 50, so the screen refuses it before anything is sent.
        assertTrue(ShadowToast.showedToast("充值金额不能小于50元"));
        assertTrue(payments(d).isEmpty());

        type(topUp, R.id.amount_input, "100");
        click(topUp, R.id.submit_button);
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 1, 10000));
        // 100 passes the minimum of 50 and makes one unpaid order.
        assertEquals("wxpay_xiaoapp", payments(d).get(0).channel);

        click(topUp, R.id.wechat_pay_row);
        click(topUp, R.id.submit_button);
        // The Alipay order reaches the server, and the answer from the Alipay side shows as a
        // failure.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("充值失败"), 10000));
        assertEquals("alipay2", payments(d).get(1).channel);

        click(topUp, R.id.bank_pay_check);
        click(topUp, R.id.submit_button);
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 3, 10000));
        assertEquals("unionpay", payments(d).get(2).channel);
        for (AccountCalls.Payment p : payments(d)) {
            // All three orders are for 100 and none is paid.
            assertEquals(100, p.money, 0);
            assertFalse(p.paid);
        }
        assertEquals(20, d.balance, 0);
    }

    /**
     * The promotion hub shows the figures, the income log lists the money lines; the
     * withdrawal refuses an amount under 1 yuan, binds an Alipay account, and the withdrawal
     * leaves the balance at the server.
     */
    @Test
    public void promotionIncomeAndWithdraw() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131021", "123456", "冯师傅");
        // Two income lines of 60 and 25.5 make the 85.5 shown on the hub, and the two customers
        // make its customer count of 2.
        server.account.addMoneyLog(d, "tuiguang", "推广收入", 60, "2026-11-03 10:20:00");
        server.account.addMoneyLog(d, "tuiguang", "推广收入", 25.5, "2026-11-09 18:02:00");
        server.account.addCustomer(d, "13900000001", "2026-11-03");
        server.account.addCustomer(d, "13900000002", "2026-11-09");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(hub).contains("85.5"), 10000));
        assertEquals("2", ((android.widget.TextView) hub.findViewById(R.id.tv_kehu_num)).getText().toString());

        click(hub, R.id.btn_promotion);
        MyPromotionAct log = next(MyPromotionAct.class);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(log).contains("+25.5"), 10000));
        assertTrue(AppRun.screen(log).contains("+60"));

        click(log, R.id.btn_tixian_withdraw);
        WithdrawAct withdraw = next(WithdrawAct.class);
        // The amount is filled in with the full 85.5.
        assertTrue(AppRun.waitUntil(() -> "85.5".equals(((EditText) withdraw.findViewById(R.id.et_amount)).getText().toString()), 10000));

        AppRun.pass(1000);
        click(withdraw, R.id.btn_bind_alipay);
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) bind.findViewById(R.id.et_sign_content)).setText("feng@example.com");
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(withdraw).contains("feng@example.com"), 10000));
        // The bound account is stored on the server under the driver's id, with the key alipay.
        assertEquals("feng@example.com", server.account.bound.get(d.id).get("alipay"));

        type(withdraw, R.id.et_amount, "0.5");
        AppRun.pass(1000);
        click(withdraw, R.id.btn_submit);
        // 0.5 is below the 1 yuan minimum, so the screen refuses before any dialog.
        assertTrue(ShadowToast.showedToast("最低提现金额不能小于1元"));

        type(withdraw, R.id.et_amount, "30");
        AppRun.pass(1000);
        click(withdraw, R.id.btn_submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the Alipay account as the payee.
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains("提现至支付宝用户"));
        confirm.findViewById(R.id.layout_confirm).performClick();
        assertTrue(AppRun.waitUntil(() -> server.account.withdrawals.stream().anyMatch(w -> w.driver == d), 10000));
        // 85.5 minus the 30 withdrawn leaves 55.5 on the server.
        assertEquals(55.5, d.balance, 0.001);
        assertTrue(AppRun.waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("提现申请已提交"), 10000));
    }

    /** For each month the driver picks, the income log lists that month's lines; 规则 shows the rules, 详情 opens the page. */
    @Test
    public void incomeByMonth() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131022", "123456", "褚师傅");
        server.account.incomeRules = "<b>每单扣1分</b>";
        server.account.incomeUrl = "https://m.service.example/mx/djf/rules.php?partner_id=" + d.id;
        // Last year's lines keep both months in the past, whatever today's date is.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
        server.account.addMoneyLog(d, "tuiguang", "推广收入", 12, year + "-03-05 10:20:00");
        server.account.addMoneyLog(d, "tuiguang", "推广收入", 34, year + "-07-20 18:02:00");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        click(next(FragAct.class), R.id.btn_promotion);
        MyPromotionAct log = next(MyPromotionAct.class);
        // Waits until the log is filled before any month is picked.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(log).contains("+34"), 10000));

        pickMonth(log, year, 3);
        // Each pick must show only that month's line: March gives +12 without +34.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(log).contains("+12") && !AppRun.screen(log).contains("+34"), 10000));
        pickMonth(log, year, 7);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(log).contains("+34") && !AppRun.screen(log).contains("+12"), 10000));

        click(log, R.id.btn_base_rules);
        // The rules are HTML, and the dialog shows them as plain text with the tags dropped.
        assertEquals("每单扣1分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(log, R.id.btn_base_detail);
        // The detail button starts a VIEW intent whose data is the configured income URL.
        assertEquals(server.account.incomeUrl, AccountRun.started(i -> "android.intent.action.VIEW".equals(i.getAction())).getDataString());
    }

    private static void pickMonth(MyPromotionAct log, int year, int month) {
        click(log, R.id.rl2);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The custom view's first child holds the wheels, year first, then month.
        android.view.ViewGroup wheels = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.NumberPicker) wheels.getChildAt(0)).setValue(year);
        ((android.widget.NumberPicker) wheels.getChildAt(1)).setValue(month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pay page that the Station's charge link opens. */
    private static FragAct payPage(StandInServer.Driver d) {
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.xinxifee_charge);
        FragAct page = next(FragAct.class);
        // Half a second for the web page to load.
        AppRun.waitUntil(() -> false, 500);
        return page;
    }

    /**
     * The Station's charge link opens the pay page signed with the driver's uid; its UnionPay
     * link makes an order at the server, which stays unpaid.
     */
    @Test
    public void webTopUp() {
        StandInServer.Driver d = server.addDriver("13800131031", "123456", "曹师傅");
        FragAct page = payPage(d);
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The pay URL carries the client source, the Alipay-app flag and the driver's token as
        // uid.
        assertTrue(url, url.contains("/m/pay/index.php?source=djdriver_client&is_alipay_app=1&uid=" + d.token));

        // The unionpay:ysf: link is taken over by the app (true) and makes an order for the amount
        // it names: 50 here gives money 50.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unionpay:ysf:50|mobile:" + d.mobile));
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 1, 10000));
        assertEquals("unionpay", payments(d).get(0).channel);
        assertEquals(50, payments(d).get(0).money, 0);
        assertFalse(payments(d).get(0).paid);
    }

    /** The pay page's Alipay link is handed to the Alipay app; the page stays where it was. */
    @Test
    public void webTopUpByAlipayApp() {
        StandInServer.Driver d = server.addDriver("13800131032", "123456", "沈师傅");
        FragAct page = payPage(d);
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        String alipay = "alipays://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2Fbax01";
        // The alipays link is taken over as well, and is handed to an activity instead of being
        // loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay));
        assertEquals(alipay, shadowOf(page).getNextStartedActivity().getDataString());
        // The last loaded URL is unchanged, so the page stays where it was.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** The account centre's withdraw page opens under its title, signed with the driver's uid. */
    @Test
    public void accountCentre() {
        StandInServer.Driver d = server.addDriver("13800131041", "123456", "袁师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.account_withdraw);
        com.gallano.djdriver.activity.AccountCenter centre = next(com.gallano.djdriver.activity.AccountCenter.class);
        assertTrue(AppRun.screen(centre).contains("账户提现"));
        String url = shadowOf((android.webkit.WebView) centre.findViewById(R.id.account_center_web)).getLastLoadedUrl();
        // The account centre's web view loads the cash page with the driver's token as uid.
        assertTrue(url, url.startsWith("https://m.service.example/union/cash.html?source=djdriver&uid=" + d.token));
    }

    /**
     * Counts the driver's audit_partner calls with the given action. Each reload of the code
     * screen adds one skm call, so the count tells which load the screen has reached.
     */
    private int skmCalls(StandInServer.Driver d, String action) {
        int n = 0;
        for (StandInServer.Call c : server.calls("audit_partner")) {
            if (action.equals(c.params.get("action")) && d.token.equals(c.params.get("uid"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The payee codes screen shows the Alipay code the server has; the WeChat code is picked
     * and uploaded, then the Alipay code deleted after the confirm dialog.
     */
    @Test
    public void payCodes() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131061", "123456", "蒋师傅");
        AccountCalls.Audit audit = server.account.audit(d);
        audit.notice = "请上传本人收款码";
        // Only an Alipay code exists at the server at first.
        audit.imgs.put("alipayskm", "https://upload.service.example/imgs/" + d.id + "_alipayskm_0.jpg");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.paycode_view);
        PayCodeUploadAct screen = next(PayCodeUploadAct.class);
        android.view.View weixin = screen.findViewById(R.id.weixinSection);
        android.view.View alipay = screen.findViewById(R.id.alipaySection);
        // First load: one skm call, with the WeChat section hidden because there is no code.
        assertTrue(AppRun.waitUntil(() -> skmCalls(d, "skm") == 1 && weixin.getVisibility() == android.view.View.GONE, 20000));
        assertEquals(android.view.View.VISIBLE, alipay.getVisibility());
        assertTrue(AppRun.screen(screen).contains("请上传本人收款码"));

        click(screen, R.id.weixinSkm);
        // The picked photo is uploaded, and the newest recorded upload is checked.
        AccountRun.pickPhoto("weixin_code");
        AccountCalls.Upload upload = server.account.uploads.get(server.account.uploads.size() - 1);
        assertEquals("weixinskm", upload.imgtype);
        assertEquals("skm", upload.action);
        assertEquals("微信收款码", upload.names);
        AccountRun.backTo(screen);
        // Returning to the screen reloads it, making a second skm call that now brings the WeChat
        // code.
        assertTrue(AppRun.waitUntil(() -> skmCalls(d, "skm") == 2 && weixin.getVisibility() == android.view.View.VISIBLE, 20000));

        click(screen, R.id.deleteAlipayButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除支付宝收款码？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The delete is followed by a third skm call, after which the Alipay section is hidden.
        assertTrue(AppRun.waitUntil(() -> skmCalls(d, "skm") == 3 && alipay.getVisibility() == android.view.View.GONE, 20000));
        assertFalse(audit.imgs.containsKey("alipayskm"));
        assertTrue(audit.imgs.containsKey("weixinskm"));
        // The first delete call's dtype names the Alipay code.
        assertEquals("alipayskm", server.calls("audit_partner").stream()
                .filter(c -> "delete".equals(c.params.get("action"))).findFirst().get().params.get("dtype"));
    }
}

package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cf.update.UpdateChecker;
import com.cf.update.download.Md5Utils;
import com.gallano.djdriver.activity.AnnouncementListAct;
import com.gallano.djdriver.activity.ModifyPsd;
import com.gallano.djdriver.activity.TopUpAct;
import com.gallano.djdriver.activity.WithdrawAct;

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

/** The rules the account, money, message and settings jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final StandInServer server = AppRun.server();

    /** The update check compares versions part by part; the package is named by its URL's MD5. */
    @Test
    public void versionCompareAndMd5() {
        // the app starts its location client on a worker thread and stops it when the test ends
        AppRun.waitUntil(() -> ((com.gallano.djdriver.app.MainApp) AppRun.app()).appState != null
                && ((com.gallano.djdriver.app.MainApp) AppRun.app()).appState.locationClient != null, 10000);
        // Each part is weighted 10000, 100 and 1, so "1.2" gives 1*10000 + 2*100 = 10200.
        assertEquals(10200, UpdateChecker.parseVersion("1.2"));
        assertEquals(10203, UpdateChecker.parseVersion("1.2.3"));
        assertEquals(10203, UpdateChecker.parseVersion("1.2.3.9"));
        // Parts compare as numbers, not text: 1.10 gives 11000 and 1.9 gives 10900.
        assertTrue(UpdateChecker.parseVersion("1.10") > UpdateChecker.parseVersion("1.9"));
        // A higher major part wins even against the largest two-digit minor parts: 20000 against
        // 19999.
        assertTrue(UpdateChecker.parseVersion("2.0") > UpdateChecker.parseVersion("1.99.99"));
        // The digest is expected as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
    }

    /** Change password: missing fields and a mismatch stop on the screen; a wrong old one at the server. */
    @Test
    public void passwordRules() {
        StandInServer.Driver d = server.addDriver("13800132001", "123456", "陈师傅");
        AccountRun.login(d);
        ModifyPsd screen = (ModifyPsd) AppRun.start(new Intent(AppRun.app(), ModifyPsd.class));
        type(screen, R.id.old_password_input, "123456");
        type(screen, R.id.new_password_input, "654321");
        // The confirm field is still empty, so the screen stops with the incomplete-input toast
        // before any request is made.
        click(screen, R.id.pwd_reset_submitt_btn);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.confirm_password_input, "654322");
        click(screen, R.id.pwd_reset_submitt_btn);
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // Neither local check may send a request: the server has no partner_password call for this
        // mobile.
        assertTrue(server.calls("partner_password").stream().noneMatch(c -> d.mobile.equals(c.params.get("mobile"))));

        type(screen, R.id.old_password_input, "111111");
        type(screen, R.id.confirm_password_input, "654321");
        click(screen, R.id.pwd_reset_submitt_btn);
        // Only the server knows the old password is wrong, so this toast arrives asynchronously
        // and the test polls for it.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("原密码错误"), 10000));
        // The refused change leaves the server's copy of the password as it was, and the screen
        // stays open.
        assertEquals("123456", d.password);
        assertFalse(screen.isFinishing());
    }

    /**
     * Withdraw: an unreadable amount, no channel, and more than the balance (the server refuses);
     * the confirmation shows the 0.6% fee.
     */
    @Test
    public void withdrawRules() throws Exception {
        StandInServer.Driver d = server.addDriver("13800132002", "123456", "褚师傅");
        server.account.addMoneyLog(d, "tuiguang", "推广收入", 100, "2026-11-03 10:20:00");
        AccountRun.login(d);
        WithdrawAct w = (WithdrawAct) AppRun.start(new Intent(AppRun.app(), WithdrawAct.class));
        // The screen fills the amount field from the 100 balance; depending on formatting this
        // shows as "100" or "100.0".
        assertTrue(AppRun.waitUntil(() -> "100".equals(((EditText) w.findViewById(R.id.et_amount)).getText().toString())
                || "100.0".equals(((EditText) w.findViewById(R.id.et_amount)).getText().toString()), 10000));

        // The letter o makes the amount unparseable. The pause before each submit lets the app's
        // tap guard accept the next click.
        type(w, R.id.et_amount, "1o0");
        AppRun.pass(1000);
        click(w, R.id.btn_submit);
        assertTrue(ShadowToast.showedToast("金额有误，请重新输入"));

        type(w, R.id.et_amount, "100");
        AppRun.pass(1000);
        click(w, R.id.btn_submit);
        assertTrue(ShadowToast.showedToast("请选择提现方式"));

        // Binds a bank card on the server. The screen reads bound channels only when it opens, so
        // it is closed and started again.
        server.account.bound.computeIfAbsent(d.id, k -> new java.util.LinkedHashMap<String, String>()).put("bank", "6222000011112222");
        w.finish();
        WithdrawAct again = (WithdrawAct) AppRun.start(new Intent(AppRun.app(), WithdrawAct.class));
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(again).contains("6222000011112222"), 10000));
        type(again, R.id.et_amount, "100");
        AppRun.pass(1000);
        click(again, R.id.btn_submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String text = AppRun.texts(confirm.getWindow().getDecorView());
        // The fee is 0.6% of the amount: 100 * 0.006 = 0.6, leaving 100 - 0.6 = 99.4 paid out.
        assertTrue(text, text.contains("手续费0.6元") && text.contains("实际到账99.4元"));
        // Lowers the balance after the dialog has shown the fee, so only the server's check can
        // refuse the withdrawal.
        d.balance = 50;
        confirm.findViewById(R.id.layout_confirm).performClick();
        assertTrue(AppRun.waitUntil(() -> "余额不足".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        // The refused withdrawal leaves the balance at the lowered 50.
        assertEquals(50, d.balance, 0);
    }

    /** Top-up: an amount over 1000 asks first; the order goes out only on "确认充值". */
    @Test
    public void topUpLargeAmountAsksFirst() {
        StandInServer.Driver d = server.addDriver("13800132003", "123456", "卫师傅");
        server.account.wxMiniProgramId = "gh_pay0001";
        AccountRun.login(d);
        TopUpAct t = (TopUpAct) AppRun.start(new Intent(AppRun.app(), TopUpAct.class));
        // Taps the amount field before typing, as a driver would, so any focus handling on the
        // field runs first.
        click(t, R.id.amount_input);
        type(t, R.id.amount_input, "1500");
        click(t, R.id.union_pay_row);
        click(t, R.id.submit_button);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // 1500 is over the 1000 threshold, so a confirmation dialog appears instead of an order.
        assertEquals("确认充值1500.0元？金额较大请留意", shadowOf(ask).getMessage().toString());
        // Lets 500 ms pass, with a condition that is never true, so a stray order would have time
        // to reach the server.
        AppRun.waitUntil(() -> false, 500);
        assertTrue(payments(d).isEmpty());
        // The neutral button is the one that confirms here; only after it does exactly one payment
        // of 1500 appear.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 1, 10000));
        assertEquals(1500, payments(d).get(0).money, 0);
    }

    /**
     * Copies this driver's payments while holding the server's lock, because the app's worker
     * threads add to the list at the same time. Drivers are matched by identity.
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

    /** Announcements: no page before the first; the unread filter with all read offers the full list. */
    @Test
    public void announcementPaging() {
        StandInServer.Driver d = server.addDriver("13800132004", "123456", "蒋师傅");
        AccountCalls.Notice n = server.account.addNotice("夜间安全提示", "<p>注意安全</p>", "2026-12-10");
        // Marks every notice, including the one just added, as read by this driver, so the unread
        // filter finds nothing.
        for (AccountCalls.Notice each : server.account.notices) {
            each.readBy.add(d.id);
        }
        AccountRun.login(d);
        // The "read" extra set to 1 opens the list filtered to unread notices.
        Intent unread = new Intent(AppRun.app(), AnnouncementListAct.class).putExtra("read", 1);
        AnnouncementListAct list = (AnnouncementListAct) AppRun.start(unread);
        assertTrue(AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "暂无未读公告！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        // Accepting the empty-unread dialog loads the full list, which must then show the added
        // notice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(list).contains(n.title), 10000));
        // The list starts on its first page, so paging up only gives the toast.
        click(list, R.id.pageup);
        assertEquals("已到首页", ShadowToast.getTextOfLatestToast());
    }
}

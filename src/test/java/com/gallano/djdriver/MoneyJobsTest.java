package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.gallano.djdriver.activity.TopUpAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.AppInstallChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import example.server.AccountCalls;
import example.server.StandInServer;

/** Money jobs (F) from the start: login, then the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    private final StandInServer server = AppRun.server();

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
     * F1: below the server's minimum the screen refuses; the WeChat mini program, Alipay and
     * UnionPay orders reach the server and stay unpaid, and Alipay's answer shows as a failure.
     */
    @Test
    public void topUp() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131011", "123456", "周师傅");
        d.balance = 20;
        d.config.put("MinChargeMoney", 50);
        server.account.wxMiniProgramId = "gh_pay0001";
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = AppInstallChecker.ALIPAY_PACKAGE;
        Main4Act main = AccountRun.login(d);
        shadowOf(AppRun.app().getPackageManager()).installPackage(alipay);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.top_up);
        TopUpAct topUp = next(TopUpAct.class);
        AppRun.waitUntil(() -> false, 500);
        assertTrue(AppRun.screen(topUp), AppRun.screen(topUp).contains(d.mobile));

        click(topUp, R.id.amount_input);
        type(topUp, R.id.amount_input, "20");
        click(topUp, R.id.union_pay_row);
        click(topUp, R.id.submit_button);
        assertTrue(ShadowToast.showedToast("充值金额不能小于50元"));
        assertTrue(payments(d).isEmpty());

        type(topUp, R.id.amount_input, "100");
        click(topUp, R.id.submit_button);
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 1, 10000));
        assertEquals("wxpay_xiaoapp", payments(d).get(0).channel);

        click(topUp, R.id.wechat_pay_row);
        click(topUp, R.id.submit_button);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("充值失败"), 10000));
        assertEquals("alipay2", payments(d).get(1).channel);

        click(topUp, R.id.bank_pay_check);
        click(topUp, R.id.submit_button);
        assertTrue(AppRun.waitUntil(() -> payments(d).size() == 3, 10000));
        assertEquals("unionpay", payments(d).get(2).channel);
        for (AccountCalls.Payment p : payments(d)) {
            assertEquals(100, p.money, 0);
            assertFalse(p.paid);
        }
        assertEquals(20, d.balance, 0);
    }
}

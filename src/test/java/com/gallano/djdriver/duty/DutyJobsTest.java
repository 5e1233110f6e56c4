package com.gallano.djdriver.duty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.gallano.djdriver.AppRun;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.WorkStatusAct;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.server.DutyCalls;
import example.server.StandInServer;

/** The jobs B1-B13 from the start: login, then what the driver does on the Station and More tabs. */
@RunWith(RobolectricTestRunner.class)
public class DutyJobsTest {

    private static String text(Main4Act main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** B1: slide to go on duty, slide again to go off; the server records each status. */
    @Test
    public void goesOnAndOffDuty() {
        final StandInServer.Driver d = DutyRun.driver("13810000001");
        Main4Act main = DutyRun.login("13810000001");
        assertEquals("已下班", text(main, R.id.work_status));

        DutyRun.slide(main.findViewById(R.id.work_status_start));
        assertEquals("听单中", text(main, R.id.work_status));
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        assertEquals("听单中", text(main, R.id.work_status));
        assertEquals("ONLINE", d.status);

        DutyRun.slide(main.findViewById(R.id.work_status_circle));
        DutyRun.settle(() -> "OFFLINE".equals(d.status));
        assertEquals("已下班", text(main, R.id.work_status));
        assertEquals("OFFLINE", d.status);
    }

    /** B9: the Station tab shows today's income, orders, online time and notice from partner_config. */
    @Test
    public void dashboardShowsTodaysFigures() {
        StandInServer.Driver d = DutyRun.driver("13810000009");
        d.todayIncome = 66;
        d.todayOrders = 3;
        DutyCalls.duty(d).onlineSeconds = 5430;
        DutyCalls.duty(d).notice = "今晚有雨，注意安全";
        Main4Act main = DutyRun.login("13810000009");
        AppRun.waitUntil(() -> text(main, R.id.today_order_num).equals("66元"), 8000);
        assertEquals("66元", text(main, R.id.today_order_num));
        assertEquals("3单", text(main, R.id.toady_total_point_tv));
        assertEquals("1小时30分", text(main, R.id.online_time));
        assertEquals("今晚有雨，注意安全", text(main, R.id.xiaodan_info));
    }

    /** B3: on duty, a fix from the location stand-in reaches the server as partner_geo. */
    @Test
    public void positionReachesTheServer() {
        final StandInServer.Driver d = DutyRun.driver("13810000003");
        Main4Act main = DutyRun.login("13810000003");
        DutyRun.slide(main.findViewById(R.id.work_status_start));
        DutyRun.settle(() -> "ONLINE".equals(d.status));
        AMapLocationClient.setTestLocation(31.2304, 121.4737, 12f, 3f, "上海市黄浦区人民大道200号", "上海市");
        final DutyCalls.Duty u = DutyCalls.duty(d);
        assertTrue(AppRun.waitUntil(() -> u.latitude == 31.2304, 8000));
        assertEquals(121.4737, u.longitude, 1e-9);
        assertEquals("上海市黄浦区人民大道200号", u.pos);
        assertEquals("上海市黄浦区人民大道200号", text(main, R.id.pos));
    }

    /** B5: the Station's status panel opens the self-check, which shows its verdicts and the server time check. */
    @Test
    public void selfCheckShowsItsVerdicts() {
        StandInServer.Driver d = DutyRun.driver("13810000005");
        Main4Act main = DutyRun.login("13810000005");
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        int before = AppRun.server().calls("time").size();
        AppRun.click(main, R.id.status_all);
        WorkStatusAct check = AppRun.next(WorkStatusAct.class);
        final TextView gps = (TextView) check.findViewById(R.id.disable_gps_text);
        assertTrue(AppRun.waitUntil(() -> "定位正常".equals(gps.getText().toString()), 8000));
        // the GPS goes off; the driver checks again
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.click(check, R.id.id_re_get_status2);
        assertTrue(AppRun.waitUntil(() -> "定位异常".equals(gps.getText().toString()), 8000));
        assertTrue(AppRun.server().calls("time").size() > before);
        assertEquals("时间正常", ((TextView) check.findViewById(R.id.disable_time_text)).getText().toString());
        assertTrue(AppRun.waitUntil(() -> DutyCalls.duty(d).privsError != null
                && DutyCalls.duty(d).privsError.startsWith("GPS"), 5000));
    }
}

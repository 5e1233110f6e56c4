/*
 * Runs the driver's order flows end to end against the StandInServer. driverWithOrder creates a
 * driver holding one order with its price config, grants the app's permissions, mounts external
 * storage and sets the first GPS fix. login walks the first run from the agreement to the main
 * screen, and openHeldOrder opens the order's detail from the My-orders list. From there each test
 * drives a flow: the self-report meter and billing, cancelling, arrears and settlement, manual
 * report forms, coupons, fixed prices, driver counts, photos and errands. At and slide move the
 * simulated location and the slider bars, confirm answers dialogs, tapRow and orderList handle the
 * lists, and takePhoto stands in for the camera. Results are checked in the order's fields and
 * record on the server and in the calls it logged.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.screen;
import static com.gallano.djdriver.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.OrderDetailAct;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.report.activity.SelfReportCheckOutAct;
import com.gallano.djdriver.report.activity.SelfReportCostAct;
import com.gallano.djdriver.report.activity.SelfReportDrivingAct;
import com.gallano.djdriver.report.activity.SelfReportNaviPreAct;
import com.gallano.djdriver.report.activity.SelfReportStartAct;
import com.gallano.djdriver.report.activity.SelfReportStartConfirmAct;
import com.gallano.djdriver.util.PermissionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.server.StandInServer;

/**
 * The jobs from the start: login, then the driver's held order (given at the
 * server) from the My-orders tab, through its detail, the self-report flow and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /** The start up to the main screen, for a driver the server knows. */
    static Main4Act login(String mobile) {
        // Every test starts from a fresh launch through the agreement and guide; the password must
        // match the one driverWithOrder gives the driver.
        AppRun.launch();
        XieYiActivity agreement = next(XieYiActivity.class);
        click(agreement, R.id.bt_enter);
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        pages.setCurrentItem(7, false);
        AppRun.pass(100);
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }
        Login login = next(Login.class);
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, "123456");
        click(login, R.id.button_login);
        return next(Main4Act.class);
    }

    /** A driver with an order he holds (as after a grab), with its price config. */
    static StandInServer.Order driverWithOrder(String mobile) throws Exception {
        StandInServer server = AppRun.server();
        // The order and its driver are set up before login, so the order list loaded after login
        // already holds it; callers may change its fields before logging in.
        StandInServer.Order o = server.addOrder();
        o.driver = server.addDriver(mobile, "123456", "赵师傅");
        // COMING is the status of an order the driver has taken but not started; it lists on the
        // in-progress page.
        o.fields.put("status", "COMING");
        o.fields.put("type", "drunk");
        o.fields.put("mobile", "13900000009");
        o.fields.put("name", "王先生");
        o.fields.put("position", "人民广场");
        o.fields.put("startloc", "人民广场");
        o.fields.put("latitude", 31.2304);
        o.fields.put("longitude", 121.4737);
        // order_time is in Unix seconds.
        o.fields.put("order_time", System.currentTimeMillis() / 1000);
        // A 30 start price covers the first 0.3 km, then 5 for every 0.2 km begun; 10 minutes of
        // waiting are free, then 10 for every further 10 minutes.
        o.prices.put("qb", 30).put("qb_distance", 0.3).put("distance_plus", 0.2).put("distance_price", 5)
                .put("first_wait", 10).put("wait_plus", 10).put("wait_price", 10)
                .put("discount", 0).put("coupon", 0).put("pay_money", 0).put("real_track_time", 30);
        // Granting every permission the app asks for keeps runtime permission prompts from getting
        // in the way of the flows.
        shadowOf(AppRun.app()).grantPermissions(PermissionUtil.permissions);
        // a phone with its storage card in, where the camera's photos go
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the same card for every test of the JVM: the app keeps its photo folder (FileUtil.imageDir) from the first
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new java.io.File(com.gallano.djdriver.util.FileUtil.imageDir).getParentFile().getParentFile().toPath());
        // The driver starts a few hundred metres from the order's position.
        at(31.2300, 121.4700);
        return o;
    }

    static void at(double lat, double lng) {
        AMapLocationClient.setTestLocation(lat, lng, 10f, 10f, "上海市黄浦区", "上海市");
        // The 100 ms pass delivers the new fix to the app's location listeners.
        AppRun.pass(100);
    }

    /** Slides the bar of that id on the screen (AppRun.slide). */
    static void slide(Activity a, int id) {
        AppRun.slide(a.findViewById(id));
    }

    /** The message of the alert dialog on screen, after which its positive button is tapped. */
    static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the tap, because the positive button dismisses the dialog;
        // the pass then lets the follow-up screen or request start.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(500);
        return message;
    }

    /** The list of a page of the My-orders tab (1 in progress, 2 reported), once it has a row. */
    static ListView orderList(Main4Act main, int page) {
        // Page 1 is the in-progress list inside a PullToRefreshListView, whose inner ListView is
        // unwrapped; page 2 is a plain ListView.
        ViewPager pager = (ViewPager) main.findViewById(R.id.orderListPager);
        ListView found = null;
        AppRun.pass(500);
        View v = pager.findViewById(page == 1 ? R.id.list_view : R.id.fragment_customer_listview);
        found = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        ListView lv = found;
        // Only data rows count, so a list showing headers and footers alone keeps the wait going.
        // The wait's result is not checked, so after 20 s the list is returned even if it is
        // empty.
        AppRun.waitUntil(() -> lv.getAdapter() != null
                && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount(), 20000);
        return lv;
    }

    static void tapRow(ListView lv) {
        // The first data row sits right after the header views.
        int row = lv.getHeaderViewsCount();
        // Drains activities started earlier so that the peek below only sees a start caused by the
        // tap.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // screens the start opened before (skipped as next(Class) skips them)
        }
        // Taps again, up to 20 times with a 1 s wait after each, until some activity start is
        // queued; a single tap is not always followed by a start.
        for (int i = 0; i < 20 && shadowOf(AppRun.app()).peekNextStartedActivity() == null; i++) {
            lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
            AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null, 1000);
        }
    }

    /** The distance the meter of the driving screen shows, in km. */
    static double shownKm(Activity driving) {
        // Finds the line 中途等候 in the screen text and reads the number on the line after it; 0 when
        // the label is missing or that line is not a number.
        String[] lines = screen(driving).split("\n");
        for (int i = 0; i + 1 < lines.length; i++) {
            if (lines[i].equals("中途等候")) {
                try {
                    return Double.parseDouble(lines[i + 1]);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    static OrderDetailAct openHeldOrder(Main4Act main) {
        click(main, R.id.tab_order);
        tapRow(orderList(main, 1));
        OrderDetailAct detail = next(OrderDetailAct.class);
        // 开始服务 appears once the detail has loaded the order, so the screen is ready to be read or
        // slid.
        AppRun.waitUntil(() -> screen(detail).contains("开始服务"), 20000);
        return detail;
    }

    @Test
    public void orderDetailShowsTheHeldOrder() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001201");
        Main4Act main = login("13800001201");
        OrderDetailAct detail = openHeldOrder(main);
        String shown = screen(detail);
        assertTrue(shown, shown.contains("NO" + o.id));
        assertTrue(shown, shown.contains("王先生"));
        assertTrue(shown, shown.contains("人民广场"));
        assertTrue(shown, shown.contains("右滑 开始服务"));
        // The detail asks the server for the order through partner_view with action order_detail
        // and the order's id.
        assertEquals(String.valueOf(o.id), AppRun.server().calls("partner_view").stream()
                .filter(c -> "order_detail".equals(c.params.get("action"))).findFirst().get().params.get("id"));
    }

    @Test
    public void selfReportDrivesMetersChargesAndReports() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001202");
        Main4Act main = login("13800001202");
        OrderDetailAct detail = openHeldOrder(main);

        // Sliding the start bar begins the self-report flow; its first screen submits by itself
        // and moves on to the navigation screen.
        slide(detail, R.id.order_start);
        // the start screen submits itself
        next(SelfReportStartAct.class);

        SelfReportNaviPreAct navi = next(SelfReportNaviPreAct.class);
        at(31.2310, 121.4710);
        slide(navi, R.id.slide_to_unlock);
        // The arrival is submitted and its toast shown by the time the slide returns, so it is
        // read without waiting.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        SelfReportStartConfirmAct wait = next(SelfReportStartConfirmAct.class);
        // The waiting screen shows the free waiting time taken from the order's first_wait price.
        AppRun.waitUntil(() -> screen(wait).contains("免等候10分钟"), 10000);
        slide(wait, R.id.upload_img_btn);

        SelfReportDrivingAct driving = next(SelfReportDrivingAct.class);
        // north along a street, 44 m every 1.5 s: 20 fixes make 0.8 km
        for (int i = 1; i <= 20; i++) {
            at(31.2310 + i * 0.0004, 121.4710);
            AppRun.waitUntil(() -> false, 1500);
        }
        // the meter shows the distance of the fixes it took (fixes in the same second are left out)
        AppRun.waitUntil(() -> shownKm(driving) >= 0.6, 10000);
        AppRun.waitUntil(() -> false, 2000);
        double km = shownKm(driving);
        // 20 fixes of about 44 m make about 0.8 km; the range 0.6 to 0.9 allows for fixes the
        // meter skips.
        assertTrue(String.valueOf(km), km >= 0.6 && km <= 0.9);
        // 30 start price for 0.3 km, then 5 a started 0.2 km
        int fare = 30 + 5 * (int) Math.ceil((km - 0.3) / 0.2 - 1e-9);
        // The fare stands alone on its line of the driving screen.
        assertTrue(screen(driving), screen(driving).contains("\n" + fare + "\n"));

        slide(driving, R.id.slider);
        // Stopping asks twice: first because the metered time is short, then with the mileage
        // summary.
        assertEquals("本次打表时间太短有异常！确认停止打表结束订单？", confirm());
        assertTrue(confirm().startsWith("本次打表里程"));

        SelfReportCostAct cost = next(SelfReportCostAct.class);
        AppRun.waitUntil(() -> screen(cost).contains("应付金额") || screen(cost).contains(fare + ".0"), 10000);
        String bill = screen(cost);
        // The bill lists the start price as "+ 30元" and the total with one decimal.
        assertTrue(bill, bill.contains("+ 30元") && bill.contains(fare + ".0"));
        click(cost, R.id.lay_cash);
        assertEquals("确认结算？", confirm());

        SelfReportCheckOutAct checkout = next(SelfReportCheckOutAct.class);
        AppRun.waitUntil(() -> screen(checkout).contains("￥" + fare + ".0"), 10000);
        assertTrue(screen(checkout), screen(checkout).contains("￥" + fare + ".0"));
        // the order's detail fills the cash field and turns the button into 提交
        AppRun.waitUntil(() -> ((TextView) checkout.findViewById(R.id.submit_btn_txt)).getText().toString().equals("提交")
                && ((TextView) checkout.findViewById(R.id.cash_entry)).length() > 0, 20000);
        click(checkout, R.id.submit_btn_txt);
        AppRun.waitUntil(() -> "报单成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(screen(checkout), "报单成功", ShadowToast.getTextOfLatestToast());

        // After reporting, the app opens the order's detail again, now as a reported order.
        OrderDetailAct reported = next(OrderDetailAct.class);
        AppRun.waitUntil(() -> screen(reported).contains("行驶路线"), 10000);
        assertTrue(screen(reported).contains("行驶路线"));
        // the fare rows of the report, without the start slider
        AppRun.waitUntil(() -> screen(reported).contains("司机收入"), 10000);
        // The reported detail lists the fare, a waiting fee of 0.0 (the wait was under the free 10
        // minutes) and the driver's income equal to the fare.
        assertTrue(screen(reported), screen(reported).contains("代驾费\n" + fare + ".0\n等候费\n0.0\n司机收入\n" + fare + ".0\n"));
        assertTrue(!reported.findViewById(R.id.order_start).isShown());

        // BAO is the status of a reported order.
        assertEquals("BAO", o.fields.getString("status"));
        // The record's distance may differ from the shown km by rounding, hence the 0.051
        // tolerance.
        assertEquals(km, Double.parseDouble(o.record.get("distance")), 0.051);
        assertEquals(fare, Double.parseDouble(o.record.get("total")), 1e-9);
        assertTrue(o.record.containsKey("readytime"));
        assertTrue(o.record.containsKey("starttime"));
        assertTrue(o.record.containsKey("endtime"));
        // The uploaded track is points separated by ';'; more than five shows the fixes went up.
        assertTrue(o.record.get("tracks").split(";").length > 5);
    }

    @Test
    public void cancelOrderWithReason() throws Exception {
        StandInServer server = AppRun.server();
        // The server is shared, so the reasons are added once, under its lock.
        synchronized (server) {
            if (server.cancelReasons.length() == 0) {
                server.cancelReasons.put("客户取消").put("其它原因");
            }
        }
        StandInServer.Order o = driverWithOrder("13800001203");
        Main4Act main = login("13800001203");
        OrderDetailAct detail = openHeldOrder(main);

        click(detail, R.id.order_cancel);
        // This confirm answers the cancel prompt; the reason popup opens afterwards and is waited
        // for.
        confirm();
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).getLatestPopupWindow() != null, 10000);
        View popup = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        RadioGroup reasons = (RadioGroup) popup.findViewById(R.id.reason_container_rgp);
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        ((TextView) popup.findViewById(R.id.memo_et)).setText("客户已自行离开");
        popup.findViewById(R.id.determine).performClick();

        AppRun.waitUntil(() -> "CANCEL".equals(o.fields.optString("status")), 10000);
        AppRun.waitUntil(() -> detail.isFinishing(), 10000);
        assertEquals("销单成功", ShadowToast.getTextOfLatestToast());
        // The server stores the chosen reason and the typed memo joined by "。".
        assertEquals("客户取消。客户已自行离开", o.record.get("memo"));
    }

    @Test
    public void reportedOrdersListAndDetail() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001204");
        // A reported order lists on page 2 of My orders, which radio2 selects.
        o.fields.put("status", "BAO");
        o.fields.put("distance", "12.5");
        o.fields.put("income", "45.0");
        // CUSTOMERCALL is shown on the row as 客户直接呼叫订单.
        o.fields.put("from", "CUSTOMERCALL");
        Main4Act main = login("13800001204");
        click(main, R.id.tab_order);
        click(main, R.id.radio2);
        ListView list = orderList(main, 2);
        String row = AppRun.texts(list);
        assertTrue(row, row.contains("NO" + o.id) || row.contains("人民广场"));
        assertTrue(row, row.contains("收入45.0元"));
        assertTrue(row, row.contains("客户直接呼叫订单"));
        tapRow(list);

        OrderDetailAct detail = next(OrderDetailAct.class);
        AppRun.waitUntil(() -> screen(detail).contains("行驶路线"), 10000);
        assertTrue(screen(detail), screen(detail).contains("行驶路线"));
        assertTrue(screen(detail).contains("NO" + o.id));
        // A reported order's detail has neither the start slider nor the cancel button.
        assertTrue(!detail.findViewById(R.id.order_start).isShown() && !detail.findViewById(R.id.order_cancel).isShown());
    }

    @Test
    public void inProgressRowCancelsWithReason() throws Exception {
        StandInServer server = AppRun.server();
        synchronized (server) {
            if (server.cancelReasons.length() == 0) {
                server.cancelReasons.put("客户取消").put("其它原因");
            }
        }
        StandInServer.Order o = driverWithOrder("13800001205");
        Main4Act main = login("13800001205");
        // the reasons come with the detail's own cancel: the driver looked there first, then went back
        OrderDetailAct detail = openHeldOrder(main);
        click(detail, R.id.order_cancel);
        confirm();
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).getLatestPopupWindow() != null, 10000);
        shadowOf(AppRun.app()).getLatestPopupWindow().dismiss();
        detail.finish();
        AppRun.pass(200);
        ListView list = orderList(main, 1);
        // A row view is built from the adapter instead of being taken from the screen, and its own
        // cancel button is tapped.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.order_list_item_cancel_btn).performClick();
        AppRun.pass(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row's cancel opens a dialog with the reasons and a warning text, not the detail's
        // popup.
        assertEquals("网页或者APP订单，请联系客户取消，司机取消将计入销单率并处罚", ((TextView) dialog.findViewById(R.id.cancel_order_customer_phone)).getText().toString());
        RadioGroup reasons = (RadioGroup) dialog.findViewById(R.id.cancel_radios);
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.cancel_order_reason)).setText("客户改期");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.waitUntil(() -> "CANCEL".equals(o.fields.optString("status")), 10000);
        assertEquals("客户取消。客户改期", o.record.get("memo"));
        // After the cancel the list reloads and holds no data rows.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void customerPayQrForAnOrderInArrears() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001206");
        o.fields.put("status", "BAO");
        // is_qianfei marks the order in arrears; need_paymoney is the amount the QR screen shows
        // as 45.0.
        o.fields.put("is_qianfei", true);
        o.fields.put("need_paymoney", 45);
        Main4Act main = login("13800001206");
        click(main, R.id.tab_order);
        click(main, R.id.radio2);
        tapRow(orderList(main, 2));
        OrderDetailAct detail = next(OrderDetailAct.class);
        // the pay link shows for an order in arrears once the detail has loaded it
        AppRun.waitUntil(() -> detail.findViewById(R.id.ewm_pay).isShown()
                && detail.findViewById(R.id.ewm_pay).hasOnClickListeners() && screen(detail).contains("NO" + o.id), 10000);
        assertTrue(screen(detail), detail.findViewById(R.id.ewm_pay).isShown());
        click(detail, R.id.ewm_pay);

        Activity qr = next(com.gallano.djdriver.activity.DriverEWMpay.class);
        AppRun.pass(500);
        assertEquals("45.0", ((TextView) qr.findViewById(R.id.t_pay_money)).getText().toString());
        // The QR image is decoded and must encode the pay link for this order id.
        assertEquals("https://m.service.example/m/pay/order.php?id=NO" + o.id + "&firstinit=1&source=ewm",
                PromotionJobsTest.decode((android.widget.ImageView) qr.findViewById(R.id.qr_img)));
    }

    @Test
    public void manualReportForm() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001207");
        // A training order's report button opens the manual OrderReport form instead of the
        // self-report flow.
        o.fields.put("type", "training");
        Main4Act main = login("13800001207");
        click(main, R.id.tab_order);
        ListView list = orderList(main, 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.order_list_item_report_btn).performClick();

        Activity form = next(com.gallano.djdriver.activity.OrderReport.class);
        AppRun.pass(300);
        type(form, R.id.startTimeText, "2026-12-14 09:00");
        type(form, R.id.startLocText, "驾校南门");
        type(form, R.id.trainingMinutesText, "90");
        type(form, R.id.driveFeeText, "200");
        type(form, R.id.cashReceivedText, "180");
        type(form, R.id.memoText, "陪练倒车入库");
        click(form, R.id.submitButton_report);

        AppRun.waitUntil(() -> "BAO".equals(o.fields.optString("status")), 10000);
        AppRun.waitUntil(() -> form.isFinishing(), 10000);
        assertEquals("报单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("驾校南门", o.record.get("startloc"));
        // The fee and the cash received are stored as decimals, so 200 becomes "200.0".
        assertEquals("200.0", o.record.get("origin"));
        assertEquals("180.0", o.record.get("origin2"));
        assertEquals("陪练倒车入库", o.record.get("memo"));
        // 90 training minutes make endtime − starttime = 90 × 60 = 5400 seconds.
        assertEquals(5400, Long.parseLong(o.record.get("endtime")) - Long.parseLong(o.record.get("starttime")));
    }

    @Test
    public void manualReportFormTakesTheFirstKeyOfAMeterReading() throws Exception {
        // A long order's form has meter fields; driveMeterText shows the reading it computes from
        // the end and start readings.
        driverWithOrder("13800001223").fields.put("type", "long");
        Main4Act main = login("13800001223");
        click(main, R.id.tab_order);
        ListView list = orderList(main, 1);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.order_list_item_report_btn).performClick();
        Activity form = next(com.gallano.djdriver.activity.OrderReport.class);
        AppRun.pass(300);
        type(form, R.id.endMeterText, "40");
        // the driver starts typing the start reading ".5"
        type(form, R.id.startMeterText, ".");
        assertEquals("40.0", ((TextView) form.findViewById(R.id.driveMeterText)).getText().toString());
    }

    @Test
    public void customerHasSettledAnOrderInArrears() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001208");
        o.fields.put("status", "BAO");
        o.fields.put("is_qianfei", true);
        o.fields.put("need_paymoney", 45);
        Main4Act main = login("13800001208");
        click(main, R.id.tab_order);
        click(main, R.id.radio2);
        tapRow(orderList(main, 2));
        OrderDetailAct detail = next(OrderDetailAct.class);
        AppRun.waitUntil(() -> detail.findViewById(R.id.settlement).isShown()
                && screen(detail).contains("NO" + o.id), 10000);
        // Two more seconds before the tap give the detail time to finish loading after the settle
        // button shows.
        AppRun.waitUntil(() -> false, 2000);
        click(detail, R.id.settlement);
        assertEquals("确认客户已结清？", confirm());

        AppRun.waitUntil(() -> "1".equals(o.record.get("set_pay")), 10000);
        assertEquals("1", o.record.get("set_pay"));
        // Settling records set_pay 1 and clears the order's arrears flag.
        assertTrue(!o.fields.getBoolean("is_qianfei"));
    }

    @Test
    public void callCustomerDialsAndTellsTheServer() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001209");
        Main4Act main = login("13800001209");
        OrderDetailAct detail = openHeldOrder(main);
        click(detail, R.id.order_name_rl);

        // Tapping the customer's name starts ACTION_DIAL with the customer's number.
        android.content.Intent dial = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000009", dial.getDataString());
        AppRun.waitUntil(() -> o.record.containsKey("call_mobile"), 10000);
        assertEquals("13900000009", o.record.get("call_mobile"));
        StandInServer.Call call = AppRun.server().calls("call").get(0);
        assertEquals(String.valueOf(o.id), call.params.get("orderid"));
        // The call report carries the driver's latitude, which is 31.2300 from driverWithOrder.
        assertTrue(call.params.get("lat"), call.params.get("lat").startsWith("31.23"));
    }

    /** The coupon field of a dialog (CouponCodeDialog) filled and confirmed. */
    static void enterCoupon(String code) {
        // Takes the latest dialog of any kind, because the coupon dialog is not an AlertDialog;
        // close_button submits the typed code.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.coupon_edit)).setText(code);
        dialog.findViewById(R.id.close_button).performClick();
        AppRun.pass(200);
    }

    @Test
    public void couponCodeFromTheOrderDetail() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001210");
        // use_coupon 1 makes the detail show its title menu, which holds the coupon entry.
        o.fields.put("use_coupon", 1);
        Main4Act main = login("13800001210");
        OrderDetailAct detail = openHeldOrder(main);
        AppRun.waitUntil(() -> detail.findViewById(R.id.title_right_text).isShown(), 10000);
        click(detail, R.id.title_right_text);
        View menu = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.bind_coupons_lay).performClick();
        AppRun.pass(200);
        enterCoupon("QUAN88");

        AppRun.waitUntil(() -> "优惠码QUAN88已绑定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("优惠码QUAN88已绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("QUAN88", o.record.get("coupon_code"));
    }

    @Test
    public void fixedPriceCancelledWithTheCustomersCode() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001211");
        // yikoujia 1 is a fixed-price order, for which the detail shows the cancel-fixed-price
        // button.
        o.fields.put("yikoujia", 1);
        Main4Act main = login("13800001211");
        OrderDetailAct detail = openHeldOrder(main);
        AppRun.waitUntil(() -> detail.findViewById(R.id.cecal_ykj_btn).isShown(), 10000);
        click(detail, R.id.cecal_ykj_btn);
        assertTrue(confirm().startsWith("确定需要取消一口价计费？"));

        // The server records the code it sent the customer; the test types that same code into the
        // dialog.
        AppRun.waitUntil(() -> o.record.containsKey("ykj_code"), 10000);
        AppRun.waitUntil(() -> "验证码已发送给客户13900000009".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("验证码已发送给客户13900000009", ShadowToast.getTextOfLatestToast());
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) codeDialog.findViewById(R.id.edt)).setText(o.record.get("ykj_code"));
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppRun.waitUntil(() -> "1".equals(o.record.get("ykj_cancelled")), 10000);
        AppRun.waitUntil(() -> !codeDialog.isShowing(), 10000);
        assertEquals("一口价已取消，按正常打表计费", ShadowToast.getTextOfLatestToast());
        // Cancelling sets yikoujia to 0 on the server, so the next load shows the order without a
        // fixed price.
        assertEquals(0, o.fields.getInt("yikoujia"));
        // the detail reloads the order, which no longer has a fixed price to cancel
        AppRun.waitUntil(() -> !detail.findViewById(R.id.cecal_ykj_btn).isShown(), 10000);
        assertTrue(!detail.findViewById(R.id.cecal_ykj_btn).isShown());
    }

    /** The first row of the in-progress list, as the list shows it now. */
    static View firstRow(ListView list) {
        // Builds a new row view from the adapter's current data on every call, so later calls
        // reflect reloaded rows.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void inProgressRowBindsACoupon() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001212");
        o.fields.put("use_coupon", 1);
        Main4Act main = login("13800001212");
        click(main, R.id.tab_order);
        ListView list = orderList(main, 1);
        firstRow(list).findViewById(R.id.order_list_bind_coupon_button).performClick();
        AppRun.pass(200);
        enterCoupon("ROW66");

        AppRun.waitUntil(() -> "优惠码ROW66已绑定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("ROW66", o.record.get("coupon_code"));
        // the list loads again after the coupon
        AppRun.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
        assertTrue(AppRun.texts(list).contains("NO" + o.id));
    }

    @Test
    public void inProgressRowSetsTheDriverCount() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001213");
        Main4Act main = login("13800001213");
        click(main, R.id.tab_order);
        ListView list = orderList(main, 1);
        firstRow(list).findViewById(R.id.order_list_item_driver_count_btn).performClick();
        AppRun.pass(200);
        AlertDialog counts = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the count dialog is "2人"; choosing it sends taxi_num 2.
        assertEquals("2人", counts.getListView().getAdapter().getItem(1));
        shadowOf(counts).clickOnItem(1);

        AppRun.waitUntil(() -> "2".equals(o.record.get("taxi_num")), 10000);
        // Waits for a dialog that is neither the count dialog nor the progress dialog: that is the
        // server's answer.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != counts
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000);
        assertEquals("已修改为2人代驾", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(2, o.fields.getInt("taxi_num"));
    }

    @Test
    public void inProgressRowReportStartsTheSelfReport() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001214");
        Main4Act main = login("13800001214");
        click(main, R.id.tab_order);
        ListView list = orderList(main, 1);
        // Drains earlier activity starts, so next() below finds the one the report button starts.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        firstRow(list).findViewById(R.id.order_list_item_report_btn).performClick();
        SelfReportStartAct start = next(SelfReportStartAct.class);
        // The self-report start screen records the order being driven, and it must be this order.
        assertEquals(String.valueOf(o.id), com.gallano.djdriver.util.SelfReportPrefs.getDrivingOrderId(start));
        click(start, R.id.sra_reported_sub);
        next(SelfReportNaviPreAct.class);
        // Submitting the start screen records goto_time on the order and shows 提交成功.
        AppRun.waitUntil(() -> o.record.containsKey("goto_time") && ShadowToast.showedToast("提交成功"), 10000);
        assertTrue(o.record.toString(), o.record.containsKey("goto_time"));
    }

    /** The camera the screen started for a result: the photo goes into the file it named. */
    static void takePhoto(Activity a) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Skips started-for-result intents until the camera's image-capture one; null means no
        // camera was started, and the latest toast becomes the failure message.
        do {
            started = shadowOf(a).getNextStartedActivityForResult();
        } while (started != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), started != null);
        android.content.Intent camera = started.intent;
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A non-file URI cannot be written through its path, so the file is taken from the
        // screen's photoUri field by reflection.
        if (!"file".equals(out.getScheme())) {
            // a FileProvider link: the screen keeps the file behind it (photoUri), as the camera finds it
            java.lang.reflect.Field kept = a.getClass().getDeclaredField("photoUri");
            kept.setAccessible(true);
            out = (android.net.Uri) kept.get(a);
        }
        java.io.File file = new java.io.File(out.getPath());
        file.getParentFile().mkdirs();
        java.io.OutputStream f = new java.io.FileOutputStream(file);
        // A 40 × 30 JPEG at quality 90 is written where the camera would have saved the photo.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        // The result carries no data intent, because the photo is read from the output file the
        // screen chose.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.pass(200);
    }

    @Test
    public void startOfServiceTakesTheSeatCoverPhoto() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001215");
        // need_zipai with the seat-cover flag makes the waiting screen ask for a seat-cover photo
        // before departure.
        o.fields.put("need_zipai", true);
        o.fields.put("zipai_front", true);
        o.fields.put("zipai_czt", true);
        Main4Act main = login("13800001215");
        OrderDetailAct detail = openHeldOrder(main);
        slide(detail, R.id.order_start);
        SelfReportStartAct start = next(SelfReportStartAct.class);
        click(start, R.id.sra_reported_sub);
        SelfReportNaviPreAct navi = next(SelfReportNaviPreAct.class);
        AppRun.waitUntil(() -> ShadowToast.showedToast("提交成功"), 10000);
        slide(navi, R.id.slide_to_unlock);

        SelfReportStartConfirmAct wait = next(SelfReportStartConfirmAct.class);
        com.gallano.djdriver.widget.CustomSlideToUnlockView slider =
                (com.gallano.djdriver.widget.CustomSlideToUnlockView) wait.findViewById(R.id.upload_img_btn);
        AppRun.waitUntil(() -> slider.getTextHint().toString().equals("右滑 出发前先点击座椅套拍照"), 10000);
        assertEquals("右滑 出发前先点击座椅套拍照", slider.getTextHint().toString());
        slide(wait, R.id.upload_img_btn);
        // One confirm comes before the camera and one after the photo is taken.
        assertEquals("请将座椅套套好在客户车座椅上，拍照上传。请认真对待如不合规将有相应处罚。", confirm());
        takePhoto(wait);
        assertEquals("请确保您的座椅套拍照清晰可见！如不合规将有对应处罚。", confirm());

        // The server records each order photo under "photo " plus its name.
        AppRun.waitUntil(() -> o.record.containsKey("photo 座椅套拍照"), 10000);
        StandInServer.Call upload = AppRun.server().calls("upload_imgs").stream()
                .filter(c -> String.valueOf(o.id).equals(c.params.get("orderid"))).findFirst().get();
        assertEquals("zipai", upload.params.get("imgtype"));
        assertEquals("座椅套拍照", upload.params.get("names[]"));
        assertTrue(upload.params.get("imgs0").startsWith("<file "));
        // With the photo uploaded, the slider's hint switches to starting the drive.
        assertEquals("右滑 启动车辆出发", slider.getTextHint().toString());
        assertEquals("向客户展示电子工牌", ((TextView) wait.findViewById(R.id.skip_btn)).getText().toString());
    }

    @Test
    public void accidentPhotosOfAnAccidentOrder() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001216");
        o.fields.put("is_shigu", true);
        o.fields.put("zdy_zipai_title", "事故照片");
        // Each entry of zdy_zipai_imgs gives the upload type (k), the photo name (v) and,
        // optionally, a group title (t) shown above it.
        o.fields.put("zdy_zipai_imgs", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("k", "shigu_front").put("v", "车头").put("t", "必拍照片"))
                .put(new org.json.JSONObject().put("k", "shigu_back").put("v", "车尾")));
        Main4Act main = login("13800001216");
        click(main, R.id.tab_order);
        tapRow(orderList(main, 1));
        OrderDetailAct detail = next(OrderDetailAct.class);
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("事故照片"), 20000);
        assertEquals("事故照片！请按范例仔细拍摄，以免影响理赔。", confirm());

        com.gallano.djdriver.activity.AccidentPhotosAct photos = next(com.gallano.djdriver.activity.AccidentPhotosAct.class);
        AppRun.waitUntil(() -> screen(photos).contains("车尾"), 10000);
        // The group title t is shown on the line above the photo name it belongs to.
        assertTrue(screen(photos), screen(photos).contains("必拍照片\n车头\n"));
        // zipai_left_img is the slot of the first entry, the front.
        click(photos, R.id.zipai_left_img);
        takePhoto(photos);

        AppRun.waitUntil(() -> o.record.containsKey("photo 车头"), 10000);
        StandInServer.Call upload = AppRun.server().calls("upload_imgs").stream()
                .filter(c -> String.valueOf(o.id).equals(c.params.get("orderid"))).findFirst().get();
        assertEquals("shigu_front", upload.params.get("imgtype"));
        assertEquals("车头", upload.params.get("names[]"));
        // the upload's answer, then the order loads again with the photo taken
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && !"事故照片！请按范例仔细拍摄，以免影响理赔。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        confirm();
        AppRun.waitUntil(() -> screen(photos).contains("查看车头大图"), 10000);
        assertTrue(screen(photos), screen(photos).contains("查看车头大图"));
        // Only the photo taken has its full-size view; the back photo is still missing.
        assertTrue(!screen(photos).contains("查看车尾大图"));
    }

    @Test
    public void imageViewerShowsTheOrdersPhotos() throws Exception {
        StandInServer server = AppRun.server();
        // A 48 × 32 JPEG is served at the path of the order's image URL; its width shows the
        // viewer displays the downloaded image.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(48, 32, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Writes to the shared server's files under its lock.
        synchronized (server) {
            server.files.put("/imgs/jieche_5.jpg", jpeg.toByteArray());
        }
        StandInServer.Order o = driverWithOrder("13800001217");
        o.fields.put("imgs", new org.json.JSONArray().put("http://upload.service.example/imgs/jieche_5.jpg"));
        o.fields.put("imgs_name", new org.json.JSONArray().put("接车照片"));
        Main4Act main = login("13800001217");
        OrderDetailAct detail = openHeldOrder(main);
        AppRun.waitUntil(() -> detail.findViewById(R.id.check).isShown(), 10000);
        click(detail, R.id.check);

        Activity viewer = next(com.gallano.djdriver.activity.ShowImgAct.class);
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.view_all_img);
        AppRun.waitUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 0, 10000);
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals("接车照片", ((TextView) viewer.findViewById(R.id.left_top_title)).getText().toString());
        android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.checked_img)).getDrawable();
        assertEquals(48, shown.getBitmap().getWidth());
    }

    @Test
    public void photosTakenOnTheOrderDetailAreShownThere() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001222");
        Main4Act main = login("13800001222");
        OrderDetailAct detail = openHeldOrder(main);
        // no images yet: nothing to look at
        assertTrue(!detail.findViewById(R.id.check).isShown() && !detail.findViewById(R.id.title_right_text).isShown());
        for (int i = 1; i <= 2; i++) {
            click(detail, R.id.upload_photo);
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
            takePhoto(detail);
            // A final copy of i for the lambda; each round waits until the server holds n images.
            final int n = i;
            AppRun.waitUntil(() -> o.fields.has("imgs") && o.fields.getJSONArray("imgs").length() == n, 10000);
        }
        // the detail as it loads next
        detail.finish();
        OrderDetailAct again = openHeldOrder(main);
        AppRun.waitUntil(() -> again.findViewById(R.id.check).isShown(), 10000);
        click(again, R.id.check);
        Activity viewer = next(com.gallano.djdriver.activity.ShowImgAct.class);
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.view_all_img);
        AppRun.waitUntil(() -> pages.getAdapter() != null, 10000);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("订单详情拍照图", ((TextView) viewer.findViewById(R.id.left_top_title)).getText().toString());
    }

    @Test
    public void arrearsLinkOnTheStationListsOrdersInArrears() throws Exception {
        StandInServer.Order paid = driverWithOrder("13800001218");
        paid.fields.put("status", "BAO");
        // A second reported order of the same driver, in arrears; only it may appear in the
        // arrears list.
        StandInServer.Order owed = AppRun.server().addOrder();
        owed.driver = paid.driver;
        owed.fields.put("status", "BAO").put("type", "drunk")
                .put("position", "静安寺").put("startloc", "静安寺").put("is_qianfei", true)
                .put("order_time", System.currentTimeMillis() / 1000);
        // A bmds entry in the driver's config becomes a link in the Station's bottom area, with
        // this title; its url makes the app open the arrears list.
        paid.driver.config.put("bmds", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("title", "您有欠费订单，请尽快处理").put("url", "wdj://qianfei").put("color", "#FF0000")));
        Main4Act main = login("13800001218");
        android.view.ViewGroup links = (android.view.ViewGroup) main.findViewById(R.id.station_bottom_lay);
        AppRun.waitUntil(() -> links.getChildCount() > 0, 20000);
        assertTrue(AppRun.texts(links).contains("您有欠费订单，请尽快处理"));
        links.getChildAt(0).findViewById(R.id.bmd_tv).performClick();

        // The arrears list is loaded with partner_view and qianfei 1.
        AppRun.waitUntil(() -> AppRun.server().calls("partner_view").stream()
                .anyMatch(c -> "1".equals(c.params.get("qianfei"))), 20000);
        ListView list = orderList(main, 2);
        AppRun.waitUntil(() -> AppRun.texts(list).contains("静安寺"), 10000);
        String rows = AppRun.texts(list);
        assertTrue(rows, rows.contains("静安寺"));
        // The paid order is not in the list.
        assertTrue(rows, !rows.contains("人民广场"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Rows in arrears show the tv_qianfei mark.
        assertTrue(row.findViewById(R.id.tv_qianfei).getVisibility() == View.VISIBLE);
    }

    /** The errand's arrival: the meter stopped, then its password dialog once the last fix is taken. */
    static AlertDialog passwordDialog(Activity driving) {
        // the arrival waits for the fares (tv_waitminute is set when they are loaded)
        AppRun.waitUntil(() -> ((TextView) driving.findViewById(R.id.tv_waitminute)).length() > 0, 20000);
        slide(driving, R.id.slider);
        assertEquals("本次打表时间太短有异常！确认停止打表结束订单？", confirm());
        // After the warning, the errand asks for the recipient's password in a dialog with this
        // title.
        AppRun.waitUntil(() -> "请输入客户收件密码".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills the dialog's field and taps its positive button, then lets 200 ms of app time pass for
     * the check.
     */
    static void enterPassword(AlertDialog dialog, String password) {
        ((TextView) dialog.findViewById(R.id.edt)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(200);
    }

    @Test
    public void errandRunsThroughTheMeterAndThePassword() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001219");
        // paotui makes the order an errand; password is the recipient's code and dd_phone the
        // number it is sent to.
        o.fields.put("type", "paotui");
        o.fields.put("password", "2468");
        o.fields.put("dd_phone", "13900000010");
        Main4Act main = login("13800001219");
        OrderDetailAct detail = openHeldOrder(main);
        slide(detail, R.id.order_start);
        slide(next(SelfReportNaviPreAct.class), R.id.slide_to_unlock);
        SelfReportStartConfirmAct wait = next(SelfReportStartConfirmAct.class);
        AppRun.waitUntil(() -> screen(wait).contains("右滑  已取件开始出发送件"), 10000);
        slide(wait, R.id.upload_img_btn);

        SelfReportDrivingAct driving = next(SelfReportDrivingAct.class);
        AppRun.waitUntil(() -> screen(driving).contains("跑腿里程/公里"), 10000);
        assertTrue(screen(driving), screen(driving).contains("右滑 已送达验证收件人"));
        AlertDialog dialog = passwordDialog(driving);
        // A two-digit code is refused with a format toast, and the dialog stays usable.
        enterPassword(dialog, "24");
        assertEquals("格式不对，请重新输入验证码", ShadowToast.getTextOfLatestToast());
        // The negative button sends the password again to dd_phone and records sendpwd 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitUntil(() -> "收件密码已重新发送给13900000010".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("1", o.record.get("sendpwd"));
        enterPassword(dialog, "1357");
        assertTrue(AppRun.waitUntil(() -> "收件密码错误，请向收件人核对后重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A wrong code is refused by the server, which records no password.
        assertTrue(!o.record.containsKey("password"));

        // The arrival is slid again to get a fresh password dialog; the right code leads on to the
        // bill.
        enterPassword(passwordDialog(driving), "2468");
        // the errand's fare, paid in cash by the sender
        SelfReportCostAct cost = next(SelfReportCostAct.class);
        assertEquals("2468", o.record.get("password"));
        AppRun.waitUntil(() -> screen(cost).contains("+ 30元"), 10000);
        click(cost, R.id.btn_cost_settle_unpaid);
        assertEquals("确认发件人已付现金？", confirm());
        SelfReportCheckOutAct checkout = next(SelfReportCheckOutAct.class);
        AppRun.waitUntil(() -> ((TextView) checkout.findViewById(R.id.submit_btn_txt)).getText().toString().equals("提交")
                && ((TextView) checkout.findViewById(R.id.cash_entry)).length() > 0, 20000);
        click(checkout, R.id.submit_btn_txt);
        AppRun.waitUntil(() -> "BAO".equals(o.fields.optString("status")), 30000);
        // The errand drove no distance, so the cash is the 30 start price alone.
        assertEquals("30.0", o.record.get("origin"));
    }

    @Test
    public void freeErrandSettlesWithOneTap() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001223");
        o.fields.put("type", "paotui");
        o.fields.put("password", "2468");
        // Start, distance and waiting prices of 0 make the bill 0.
        o.prices.put("qb", 0).put("distance_price", 0).put("wait_price", 0);
        Main4Act main = login("13800001223");
        slide(openHeldOrder(main), R.id.order_start);
        slide(next(SelfReportNaviPreAct.class), R.id.slide_to_unlock);
        SelfReportStartConfirmAct wait = next(SelfReportStartConfirmAct.class);
        AppRun.waitUntil(() -> screen(wait).contains("右滑  已取件开始出发送件"), 10000);
        slide(wait, R.id.upload_img_btn);
        enterPassword(passwordDialog(next(SelfReportDrivingAct.class)), "2468");
        // a bill of 0: the settle button turns into 完成结算, which asks once and goes to checkout
        SelfReportCostAct cost = next(SelfReportCostAct.class);
        AppRun.waitUntil(() -> screen(cost).contains("完成结算"), 10000);
        click(cost, R.id.lay_cash);
        assertEquals("确认结算？", confirm());
        next(SelfReportCheckOutAct.class);
    }

    @Test
    public void driveToTheCustomerMeasuresTheWay() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001220");
        Main4Act main = login("13800001220");
        OrderDetailAct detail = openHeldOrder(main);
        slide(detail, R.id.order_start);
        SelfReportNaviPreAct navi = next(SelfReportNaviPreAct.class);
        // east along a street on a folding bike, 9.5 m every 2.5 s: 6 fixes, 5 legs of the way
        for (int i = 1; i <= 6; i++) {
            // Each fix moves 0.0001° east, about 9.5 m at this latitude; 6 fixes, 2.5 s apart,
            // make 5 legs.
            at(31.2300, 121.4700 + i * 0.0001);
            AppRun.waitUntil(() -> false, 2500);
        }
        // 5 legs × 9.5 m = 47.5 m, shown to three decimals as 0.048 km.
        assertTrue(screen(navi), screen(navi).contains("\n0.048公里\n"));
        // the live track of this leg goes up every 30 s
        assertTrue(AppRun.waitUntil(() -> AppRun.server().calls("real_track").stream().anyMatch(c -> String.valueOf(o.id).equals(
                c.params.get("orderid")) && "-2".equals(c.params.get("track_type")) && c.params.get("tracks").contains("-31.23-121.4706-")), 20000));
        slide(navi, R.id.slide_to_unlock);

        AppRun.waitUntil(() -> o.record.containsKey("goto_distance") && o.record.containsKey("tracks"), 10000);
        assertEquals("0.048", o.record.get("goto_distance"));
        // The full track reported on arrival begins with the first fix, 121.4701.
        assertTrue(o.record.get("tracks"), o.record.get("tracks").contains("-31.23-121.4701-"));
    }

    @Test
    public void addDriversOnTheOrderDetail() throws Exception {
        StandInServer.Order o = driverWithOrder("13800001221");
        Main4Act main = login("13800001221");
        OrderDetailAct detail = openHeldOrder(main);
        click(detail, R.id.add_driver);
        AlertDialog counts = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the count dialog is "3位代驾"; choosing it sends taxi_num 3.
        assertEquals("3位代驾", String.valueOf(counts.getListView().getAdapter().getItem(2)));
        shadowOf(counts).clickOnItem(2);

        AppRun.waitUntil(() -> "3".equals(o.record.get("taxi_num")), 10000);
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != counts
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000);
        assertEquals("已修改为3人代驾", confirm());
        assertEquals(3, o.fields.getInt("taxi_num"));
        // the order loads again on the same screen
        AppRun.waitUntil(() -> false, 1000);
        // Changing the count keeps the detail open and reloads the order on the same screen.
        assertTrue(!detail.isFinishing() && screen(detail).contains("右滑 开始服务"));
    }
}

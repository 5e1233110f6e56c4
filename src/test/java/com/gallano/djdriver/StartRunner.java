/*
 * Walks through a whole first run as a user would and prints each screen, for reading rather than
 * asserting. It makes sure the driver account exists with the figures shown on the main screen,
 * launches the app, and goes through the agreement, the guide and password login. It then taps
 * each of the four main tabs and prints that page, and finally dumps every call the server
 * received with its parameters.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.screen;
import static com.gallano.djdriver.AppRun.type;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.server.StandInServer;

/**
 * The start (README): the stand-in server with a driver account, the launcher intent, then the app
 * as a user goes through it on a first run: the agreement, the guide, password login, and the
 * four tabs of the main screen. It prints what each screen shows. Run it with
 * mvn -B test -Dtest=StartRunner (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    static final String MOBILE = "13800000001";
    static final String PASSWORD = "123456";

    @Test
    public void start() {
        StandInServer server = AppRun.server();
        // The account is created only if the server has none for this number, so the run does not
        // add the same driver twice.
        if (server.driver(MOBILE) == null) {
            StandInServer.Driver d = server.addDriver(MOBILE, PASSWORD, "张师傅");
            // Balance, today's income and orders, and score are the values the main screen's tabs
            // display.
            d.balance = 128.5;
            d.todayIncome = 66;
            d.todayOrders = 3;
            d.score = 95;
        }
        Activity splash = AppRun.launch();
        show("启动页 " + splash.getClass().getSimpleName(), splash);

        XieYiActivity agreement = next(XieYiActivity.class);
        show("服务协议", agreement);
        click(agreement, R.id.bt_enter);

        GuideActivity guide = next(GuideActivity.class);
        show("引导页", guide);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        // the guide's eight pages; a tap on the last one goes on to Login
        pages.setCurrentItem(7, false);
        AppRun.pass(100);
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }

        Login login = next(Login.class);
        show("登录", login);
        type(login, R.id.mobile_input, MOBILE);
        type(login, R.id.password_input, PASSWORD);
        click(login, R.id.button_login);

        Main4Act main = next(Main4Act.class);
        // tabs and names are parallel arrays: index i pairs a tab's view id with the heading
        // printed for it.
        int[] tabs = {R.id.tab_station, R.id.tab_order, R.id.tab_map, R.id.tab_more};
        String[] names = {"工作台", "我的订单", "地图", "更多"};
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // A condition that never holds, so the full 1.5 s passes and the tab's page has time
            // to load before it is printed.
            AppRun.waitUntil(() -> false, 1500);
            System.out.println("==== 主界面 · " + names[i] + " ====");
            // Prints the text of the page the pager currently shows, which is the tab just tapped.
            System.out.print(AppRun.page(pager));
        }
        System.out.println("==== 服务器收到的请求 ====");
        for (StandInServer.Call c : server.calls()) {
            System.out.println(c.type + " " + c.params);
        }
    }

    /**
     * Lets 500 ms of app time pass so the screen has drawn, then prints a heading and the screen's
     * text.
     */
    private static void show(String title, Activity a) {
        AppRun.pass(500);
        System.out.println("==== " + title + " ====");
        System.out.print(screen(a));
    }
}

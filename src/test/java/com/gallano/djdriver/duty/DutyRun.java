package com.gallano.djdriver.duty;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallano.djdriver.AppRun;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.StationFrag;
import com.gallano.djdriver.util.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import example.server.StandInServer;

/**
 * The steps the duty tests share: the start (launcher, agreement, guide, login) up to the main
 * screen, a slide on a slide-to-confirm bar, and the services the app starts, which Robolectric
 * records but does not run: they are run here as the system would (one instance a class).
 */
final class DutyRun {

    /**
     * One controller per service class, kept across runServices calls so that repeated starts
     * reach the same instance, as on a device; login clears it so a test never reuses another
     * test's services.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    private DutyRun() {
    }

    static StandInServer.Driver driver(String mobile) {
        StandInServer server = AppRun.server();
        StandInServer.Driver d = server.driver(mobile);
        return d != null ? d : server.addDriver(mobile, "123456", "李师傅");
    }

    /** From the launcher through the first-run screens and password login to Main4Act. */
    static Main4Act login(String mobile) {
        services.clear();
        freshProcess();
        AppRun.launch();
        XieYiActivity agreement = AppRun.next(XieYiActivity.class);
        AppRun.click(agreement, R.id.bt_enter);
        GuideActivity guide = AppRun.next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        // Jumps to page 7 with no animation and pauses so the pager can lay it out; clicking every
        // child the pager then holds is how the walk leaves the guide, and the next step expects
        // Login.
        pages.setCurrentItem(7, false);
        AppRun.pass(100);
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }
        Login login = AppRun.next(Login.class);
        AppRun.type(login, R.id.mobile_input, mobile);
        AppRun.type(login, R.id.password_input, "123456");
        AppRun.click(login, R.id.button_login);
        Main4Act main = AppRun.next(Main4Act.class);
        // The 1.5 s pause lets Main4Act finish its start-up work before the test acts on it.
        AppRun.pass(1500);
        return main;
    }

    /**
     * Each test is a new app process, but the sandbox keeps static fields: the tap guard's last
     * tap time would come from another test's clock, and TimeUtil's preferences handle from
     * another test's app.
     */
    private static void freshProcess() {
        try {
            java.lang.reflect.Field last = ClickGuard.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Resetting the guard's last tap time means no time from another test's clock can
            // block a tap in this test.
            last.setLong(null, 0L);
            java.lang.reflect.Field prefs = com.gallano.djdriver.util.TimeUtil.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the Station tab among the fragments Main4Act has added, and fails the test if none is
     * there.
     */
    static StationFrag station(Main4Act main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationFrag) {
                return (StationFrag) f;
            }
        }
        throw new AssertionError("no Station tab");
    }

    /**
     * Runs the services the app started until the condition holds, then lets the replies still
     * on their way arrive (the app's threads talk to the server).
     */
    static void settle(java.util.concurrent.Callable<Boolean> condition) {
        // runServices() >= 0 always holds; it is there so that pending service starts run on every
        // poll before the condition is read. The wait gives up after 10 s with an assertion error.
        if (!AppRun.waitUntil(() -> runServices() >= 0 && condition.call(), 10000)) {
            throw new AssertionError("the server did not get there");
        }
        // runServices never returns below zero, so this wait never ends early: it keeps running
        // service starts for the full 1.5 s so that late replies are handled.
        AppRun.waitUntil(() -> runServices() < 0, 1500);
    }

    /** The keep-alive alarm (every 60 s), or null when none is set. */
    static ShadowAlarmManager.ScheduledAlarm keepAliveAlarm() {
        AlarmManager am = (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // The alarm is picked by its 60,000 ms repeat interval; if several share it, the first
            // one listed is returned.
            if (a.getIntervalMs() == 60 * 1000) {
                return a;
            }
        }
        return null;
    }

    /**
     * Runs each service start the app asked for, as the system would (a service the manifest does
     * not declare does not start); returns how many ran.
     */
    @SuppressWarnings("unchecked")
    static int runServices() {
        int n = 0;
        Intent intent;
        while ((intent = shadowOf(AppRun.app()).getNextStartedService()) != null) {
            // Each recorded start is taken once; a start whose intent resolves to no declared
            // service is dropped, just as the system would refuse it.
            if (AppRun.app().getPackageManager().resolveService(intent, 0) == null) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName());
                ServiceController<? extends Service> c = services.get(cls);
                if (c == null) {
                    // create runs only for the first start of a class; later starts go straight to
                    // startCommand on the same instance.
                    c = Robolectric.buildService(cls, intent).create();
                    services.put(cls, c);
                }
                // startId counts 1, 2, … within each call, and the return value is the number of
                // starts run, 0 when none were pending.
                c.withIntent(intent).startCommand(0, ++n);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }
}

package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.cui.Main4Act;

import org.robolectric.Robolectric;

import example.server.StandInServer;

/** The steps the account, money, promotion and message job tests share: the start to Main4Act. */
final class AccountRun {

    private AccountRun() {
    }

    /** The launcher, the agreement, the guide and password login, as StartRunner goes. */
    static Main4Act login(StandInServer.Driver d) {
        toLogin(d);
        return next(Main4Act.class);
    }

    /** Up to the tap on the login button; the app then starts Main4Act. */
    static Login toLogin(StandInServer.Driver d) {
        freshProcess();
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
        type(login, R.id.mobile_input, d.mobile);
        type(login, R.id.password_input, d.password);
        click(login, R.id.button_login);
        return login;
    }

    /**
     * Each test is a new start of the app, but the JVM keeps static fields between tests while
     * the clock starts again: ClickGuard's last tap would lie in the future and drop taps.
     */
    private static void freshProcess() {
        try {
            java.lang.reflect.Field last = com.gallano.djdriver.util.ClickGuard.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a tab of the main screen and lets its calls reach the server. */
    static void tab(Main4Act main, int tab) {
        click(main, tab);
        AppRun.waitUntil(() -> false, 1000);
    }

    /**
     * Runs the service the app started with the given extra, as the system would (other started
     * services are passed over).
     */
    static Service runService(Class<? extends Service> cls, String extra) {
        boolean started = AppRun.waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(AppRun.app()).peekNextStartedService()) != null) {
                if (i.hasExtra(extra)) {
                    return true;
                }
                shadowOf(AppRun.app()).getNextStartedService();
            }
            return false;
        }, 10000);
        if (!started) {
            throw new AssertionError("no service was started with " + extra);
        }
        Intent intent = shadowOf(AppRun.app()).getNextStartedService();
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Waits for an intent the app starts that matches (others started before it are passed over). */
    static Intent started(java.util.function.Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        AppRun.waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(AppRun.app()).getNextStartedActivity()) != null) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (found[0] == null) {
            throw new AssertionError("no such intent was started");
        }
        return found[0];
    }
}

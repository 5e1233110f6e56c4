/*
 * Holds the steps several job tests share to bring a driver from a cold app start to the main
 * screen, plus helpers for services, started intents, the photo picker and resuming. login runs
 * the launcher, agreement, guide and login screens in that order, each taken from AppRun.next. The
 * static tap guard's last-tap time is cleared first, because static fields outlive a test while
 * the clock restarts. The intent helpers consume Robolectric's queues of started services and
 * activities and drop entries that do not match, so later calls see only newer intents.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static com.gallano.djdriver.AppRun.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.cf.mediachooser.BucketHomeFragmentActivity;
import com.cf.mediachooser.HomeFragmentActivity;
import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.cui.Main4Act;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import example.server.StandInServer;

/** The steps the account, money, promotion and message job tests share: the start to Main4Act. */
final class AccountRun {

    private AccountRun() {
    }

    /** The launcher, the agreement, the guide and password login, as StartRunner goes. */
    static Main4Act login(StandInServer.Driver d) {
        // toLogin only taps the login button; the main screen is taken once the app has started
        // it.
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
        // Jumps straight to page 7 without animation and then clicks every child page. Whichever
        // view carries the guide's exit handler then fires, without the test knowing which one it
        // is.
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
            // The field is static, so the instance argument is null. Zero puts the last tap far
            // enough in the past that the next tap always passes.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a tab of the main screen and lets its calls reach the server. */
    static void tab(Main4Act main, int tab) {
        click(main, tab);
        // Lets a second pass, with a condition that is never true, so the tab's requests can reach
        // the server.
        AppRun.waitUntil(() -> false, 1000);
    }

    /**
     * Runs the service the app started with the given extra, as the system would (other started
     * services are passed over).
     */
    static Service runService(Class<? extends Service> cls, String extra) {
        boolean started = AppRun.waitUntil(() -> {
            Intent i;
            // Only peeks at each queued service so that the matching intent stays queued.
            // Non-matching ones are removed so the next peek sees the one after.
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
        // The loop stopped on the matching intent without removing it, so this takes exactly that
        // one.
        Intent intent = shadowOf(AppRun.app()).getNextStartedService();
        // Creates the service and delivers the intent once, with no flags and start id 1, as a
        // system start would.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Waits for an intent the app starts that matches (others started before it are passed over). */
    static Intent started(java.util.function.Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        AppRun.waitUntil(() -> {
            Intent i;
            // Activities started before the match are consumed and dropped; the one-element array
            // carries the match out of the lambda.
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

    /**
     * The driver takes a photo, then picks it in the photo picker the app opened (the album, the
     * photo, 提交) and waits until the upload is done; the picker closes.
     */
    static void pickPhoto(String name) throws java.io.IOException {
        PhotoGallery.takePhoto(name);
        BucketHomeFragmentActivity albums = next(BucketHomeFragmentActivity.class);
        ListView list = (ListView) albums.findViewById(R.id.bucket_list);
        // Opens the first album; the photo just taken is expected there.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HomeFragmentActivity picker = next(HomeFragmentActivity.class);
        // the album list's request (screens before it may have asked others for results)
        Intent asked;
        // Skips earlier requests for results until the one that opened the picker. That intent is
        // needed later to send the picker's result back.
        do {
            asked = shadowOf(albums).getNextStartedActivityForResult().intent;
        } while (!HomeFragmentActivity.class.getName().equals(asked.getComponent().getClassName()));
        GridView grid = (GridView) picker.findViewById(R.id.media_image_grid);
        // Robolectric's TabHost keeps the tab specs but leaves out the indicator view (a title)
        // that the platform's addTab puts in the tab strip; the picker writes its count there.
        android.widget.TabHost tabs = (android.widget.TabHost) picker.findViewById(android.R.id.tabhost);
        // Adds a tab indicator with a title view only when none exists, so the picker has a place
        // to write its count.
        if (tabs.getTabWidget().getChildCount() == 0) {
            android.widget.LinearLayout indicator = new android.widget.LinearLayout(picker);
            android.widget.TextView title = new android.widget.TextView(picker);
            title.setId(android.R.id.title);
            indicator.addView(title);
            tabs.getTabWidget().addView(indicator);
        }
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Clears earlier toasts so that only the upload's own success toast can end the wait.
        ShadowToast.reset();
        click(picker, R.id.image_menu);
        if (!AppRun.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000)) {
            throw new AssertionError("the photo was not uploaded: " + ShadowToast.getTextOfLatestToast());
        }
        if (!picker.isFinishing()) {
            throw new AssertionError("the picker stays open");
        }
        // the picker closed without a result; the album list learns the upload is done and closes
        shadowOf(albums).receiveResult(asked, Activity.RESULT_CANCELED, null);
        if (!albums.isFinishing()) {
            throw new AssertionError("the album list stays open");
        }
    }

    /** A screen comes to the front again (the screen it opened has closed): it resumes. */
    static void backTo(Activity a) {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pauses before resuming, as the platform does when a screen returns to the front; the
        // short pass lets work posted in onResume run.
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        AppRun.pass(100);
    }
}

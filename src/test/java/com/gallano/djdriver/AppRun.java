/*
 * Gives the tests one shared StandInServer and the steps a user takes, run under Robolectric. The
 * pass and waitUntil methods move the main looper forward in app time. The next methods turn the
 * activity starts the app has queued into built activities. The click, type and slide methods
 * deliver input, and screen, page and texts read back the visible text. Each input step except
 * type ends with 100 ms of app time, so that work posted by the handler runs before the test looks
 * again.
 */
package com.gallano.djdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallano.djdriver.app.MainApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import example.server.StandInServer;

/**
 * Drives the app as a user does under Robolectric: the launcher intent, taps, typed text, and the
 * screens each step opens, against the stand-in server (one per test JVM).
 */
public final class AppRun {

    /**
     * Shared by every test in the JVM. It is created by the first server() call and is never
     * stopped here, so data that one test adds stays for the tests after it.
     */
    private static StandInServer server;

    private AppRun() {
    }

    /**
     * Synchronized, so that two callers cannot both see null and start two servers. A start
     * failure surfaces as an unchecked exception in the test that asked first.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer();
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in server did not start", e);
            }
        }
        return server;
    }

    /** Runs the main looper and lets the app's clock go on by the given time. */
    public static void pass(long millis) {
        // idleFor advances the looper's clock and runs every task that falls due within the span,
        // so messages posted with a delay of up to millis fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags the thumb of a slide-to-unlock bar, pressed where a finger lands on it, past the bar's right end. */
    public static void slide(View bar) {
        // All four events share the down time t, and their event times step 50 ms apart, so the
        // bar sees a drag rather than a tap.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag ends 50 px past the right edge, so it overshoots the bar. For a 300 px bar it
        // ends at 350, and the middle move lands at 175.
        float end = bar.getWidth() + 50;
        // 24 dp turned into pixels. At density 2.0 the press lands at x = 48.
        float thumb = 24 * bar.getResources().getDisplayMetrics().density;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, end, y, 0));
        // Lets the bar's handlers react to the release before the caller checks anything.
        pass(100);
    }

    /** Runs the main looper, 100 ms of app time at a time, until the condition holds. */
    public static boolean waitUntil(Callable<Boolean> condition, long realMillis) {
        // The deadline is in real time, apart from app time, which gains 100 ms per round however
        // long the round really takes.
        long end = System.currentTimeMillis() + realMillis;
        try {
            while (true) {
                pass(100);
                // Boolean.TRUE.equals treats a null result as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                // The condition is checked before the deadline, so it is always tried at least
                // once, even with realMillis 0. A condition met in the last round still returns
                // true.
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                // The real sleep gives background threads, such as the ones waiting on the server,
                // time to deliver before the next round.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition, and an interrupted sleep, become unchecked.
            // Errors such as failed assertions are not Exceptions and pass through unchanged.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until MainApp's set-up thread has made the app state and the location client:
     * Robolectric ends each test with MainApp.onTerminate, which uses both.
     */
    public static void settle() {
        // The result is ignored: if the state is still missing after 20 s, the caller carries on
        // without failing here.
        waitUntil(() -> {
            MainApp app = (MainApp) app();
            return app.appState != null && app.appState.locationClient != null;
        }, 20000);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity the way the home screen does. */
    public static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component. Its class is loaded by name and must be
            // an Activity, or asSubclass throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so the screen is laid out when it is returned.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next screen of the app that is started, and opens it. */
    public static Activity next() {
        while (true) {
            // Each round waits up to 60 s of real time for the app to queue any activity start.
            boolean started = waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 60000);
            if (!started) {
                throw new AssertionError("no screen was started");
            }
            // getNextStartedActivity removes the intent from the queue, so each start is handled
            // once. Implicit intents and intents for other packages are dropped, and the loop
            // waits for the next one.
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                return start(intent);
            }
        }
    }

    /** Waits for the next screen the app starts, skipping others, until one of the given class. */
    public static <T extends Activity> T next(Class<T> cls) {
        while (true) {
            // Screens of other classes are still built and are left behind. The loop ends only on
            // a match or on the AssertionError from next().
            Activity a = next();
            if (cls.isInstance(a)) {
                return cls.cast(a);
            }
        }
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            // Puts the id's resource entry name in the failure message, so the missing view can be
            // told apart.
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        // Click handlers often post their work, so 100 ms of app time lets it run.
        pass(100);
    }

    /**
     * No time passes here. A missing view gives a NullPointerException, and a view that is not an
     * EditText gives a ClassCastException.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts a person sees on a screen, one a line. */
    public static String screen(Activity a) {
        // Starts at the decor view, so the title bar and every visible text in the window are
        // included.
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts of the page a ViewPager shows now (pages are laid out side by side). */
    public static String page(ViewPager pager) {
        // Each page takes the pager's width plus the margin. Rounding a child's left edge divided
        // by that stride gives its page index: width 1080, margin 0 and left 2160 give page 2.
        float stride = pager.getWidth() + pager.getPageMargin();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Math.round(child.getLeft() / stride) == pager.getCurrentItem()) {
                return texts(child);
            }
        }
        // Empty when no child sits at the current item, for example before layout, when every left
        // edge is 0 and only item 0 can match.
        return "";
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all of its children.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, Buttons and EditTexts included. Blank texts are skipped,
        // and each text is trimmed and ends with a newline, so a non-empty result always ends in
        // '\n'.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        // Depth-first in child index order, so the lines follow the view tree from top to bottom.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}

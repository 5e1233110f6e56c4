/*
 * Covers the first-run and login paths: the agreement leading to the guide, the guide's last page
 * leading to Login and clearing the first-run flag, password login, bad input, the forgot-password
 * request, and auto-login on later starts. loginScreen stores isFirstIn false in first_pref before
 * launching, so a test can skip the agreement and guide and land on Login directly. Each test
 * registers its own driver on AppRun.server() and checks the screens started, toasts, dialogs,
 * preferences or the partner_* calls recorded by the server.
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
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.gallano.djdriver.activity.GuideActivity;
import com.gallano.djdriver.activity.Login;
import com.gallano.djdriver.activity.XieYiActivity;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.server.StandInServer;

/** The agreement, the guide, password login, forgot password, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * commit() writes the flag synchronously, so the launch right after it already sees a
     * returning user and opens Login.
     */
    private static Login loginScreen() {
        AppRun.app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        AppRun.launch();
        return next(Login.class);
    }

    /**
     * Registers the driver first, because login is checked against the server's accounts; returns
     * the main screen that follows a successful login.
     */
    private static Main4Act logIn(String mobile, String password) {
        AppRun.server().addDriver(mobile, password, "李师傅");
        Login login = loginScreen();
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, password);
        click(login, R.id.button_login);
        return next(Main4Act.class);
    }

    @Test
    public void a1AgreementLeadsToTheGuide() {
        AppRun.launch();
        XieYiActivity agreement = next(XieYiActivity.class);
        click(agreement, R.id.bt_enter);
        next(GuideActivity.class);
    }

    @Test
    public void a2LastGuidePageOpensLoginAndTheGuideIsNotShownAgain() {
        AppRun.launch();
        click(next(XieYiActivity.class), R.id.bt_enter);
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpage);
        // Jumps to index 7, the eighth page, without animation; the 100 ms pass lets the pager lay
        // out its children.
        pages.setCurrentItem(7, false);
        AppRun.pass(100);
        // The pager's children are its nearby pages in no fixed order, so every child is tapped to
        // be sure the last page gets the tap.
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
        }
        next(Login.class);
        // The default of true means false can only come from the app having written the flag when
        // the guide ended.
        assertFalse(AppRun.app().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .getBoolean("isFirstIn", true));

        // A second launch now skips the agreement and guide and goes straight to Login.
        AppRun.launch();
        next(Login.class);
    }

    @Test
    public void a3PasswordLoginOpensTheMainScreen() {
        logIn("13800000011", "pass123");
        StandInServer.Call call = AppRun.server().calls("partner_login").get(
                AppRun.server().calls("partner_login").size() - 1);
        assertEquals("13800000011", call.params.get("mobile"));
        assertTrue(((MainApp) AppRun.app()).appState.partner.mToken.length() > 0);
    }

    @Test
    public void a3WrongPasswordAndShortNumberGetTheirMessages() {
        AppRun.server().addDriver("13800000012", "right1", "王师傅");
        Login login = loginScreen();
        // A 7-digit number is refused on the screen, so the toast is there at once; the wrong
        // password below needs the server's answer and is awaited.
        type(login, R.id.mobile_input, "1380000");
        type(login, R.id.password_input, "right1");
        click(login, R.id.button_login);
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());

        type(login, R.id.mobile_input, "13800000012");
        type(login, R.id.password_input, "wrong1");
        click(login, R.id.button_login);
        assertTrue(AppRun.waitUntil(() -> "手机号或密码错误".equals(latestDialogMessage()), 20000));
        // After the failed login the Login screen stays open.
        assertFalse(login.isFinishing());
    }

    /**
     * Returns null when no alert dialog exists yet; a dialog without a message gives "null"
     * through String.valueOf.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void a4ForgotPasswordAsksTheServerToSendIt() {
        AppRun.server().addDriver("13800000013", "secret9", "赵师傅");
        Login login = loginScreen();
        // The forgot-password link switches the same screen into reset mode, in which button_login
        // sends partner_getpassword instead of logging in.
        click(login, R.id.forget_password);
        type(login, R.id.mobile_input, "13800000013");
        click(login, R.id.button_login);
        assertTrue(AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("密码已通过短信发送"), 20000));
        assertEquals("13800000013", AppRun.server().calls("partner_getpassword").get(
                AppRun.server().calls("partner_getpassword").size() - 1).params.get("mobile"));
    }

    @Test
    public void a5NextStartLogsInByItselfUntilTheSavedPasswordIsCleared() {
        logIn("13800000014", "auto123");
        // Counted after the first login: the relaunch must reach the main screen without another
        // partner_login call.
        int logins = AppRun.server().calls("partner_login").size();
        AppRun.launch();
        next(Main4Act.class);
        assertEquals(logins, AppRun.server().calls("partner_login").size());

        // With is_auto_login off, the next start shows Login, still filled with the saved number.
        AppRun.app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("is_auto_login", false).commit();
        AppRun.launch();
        Login login = next(Login.class);
        assertEquals("13800000014", ((EditText) login.findViewById(R.id.mobile_input)).getText().toString());
        // clear_button asks first; only after the positive button are both fields emptied.
        click(login, R.id.clear_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pass(100);
        assertEquals("", ((EditText) login.findViewById(R.id.mobile_input)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password_input)).getText().toString());
    }
}

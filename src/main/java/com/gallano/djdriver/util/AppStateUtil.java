/*
 * Decides whether chat may be used by checking the application object: it must be MainApp with a
 * loaded appState whose partner has a non-empty token. A null context or another application class
 * gives false.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.text.TextUtils;

import com.gallano.djdriver.app.MainApp;

/**
 * Guards for features that need a signed-in driver.
 */
public class AppStateUtil {

    /**
     * Whether the chat (unread counts, conversations) may be asked: the app state is loaded and a
     * driver is signed in.
     */
    public static boolean isChatAvailable(Context context) {
        if (context == null || !(context.getApplicationContext() instanceof MainApp)) {
            return false;
        }
        MainApp app = (MainApp) context.getApplicationContext();
        return app.appState != null && app.appState.partner != null
                && !TextUtils.isEmpty(app.appState.partner.mToken);
    }
}

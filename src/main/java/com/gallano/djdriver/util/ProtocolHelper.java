/*
 * Shows the service agreement in a WebView inside a dialog that cannot be cancelled. It records
 * acceptance in the private "aggerment_sp" preferences. When the user presses the only button, the
 * agreement url is stored under key + "protocol", and the optional handler is then sent message
 * 311. needsProtocolUpdate compares a candidate url with the stored one, so the caller can decide
 * whether to show the dialog again.
 */
package com.gallano.djdriver.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallano.djdriver.app.MainApp;

/**
 * 用来显示协议提示窗口<br/>
 */
public class ProtocolHelper {
    /**
     * Filled lazily from the first context passed in and reused by every later call.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("aggerment_sp", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void showProtocolDialog(final Context context, final String key, final String url,
            final Handler handler) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Uses the Holo light dialog theme on API 11 and above, and the plain light no-title theme
        // below that.
        ContextThemeWrapper ctw = Build.VERSION.SDK_INT >= 11
                ? new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                : new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
        Dialog dialog = new AlertDialog.Builder(ctw).setTitle(MainApp.appName + "服务协议")
                .setView(webView)
                .setNeutralButton("我已认真阅读，并同意该协议", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stores the url itself, so a different url later reads as a new
                        // agreement.
                        saveProtocol(context, key, url);
                        if (handler != null) {
                            // Sent only after the save, so the handler always sees the agreement
                            // already stored.
                            handler.sendEmptyMessage(311);
                        }
                    }
                }).create();
        // Back presses cannot dismiss the dialog, so the only way to close it is through the agree
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void saveProtocol(Context context,String key, String protocol) {
        // The stored key is the given key plus "protocol"; for example, "driver" becomes
        // "driverprotocol".
        getPrefs(context).edit().putString(key+"protocol", protocol).commit();
    }
    
    public static String getProtocol(Context context, String key) {
        // Returns an empty string when nothing has been saved for this key.
        return getPrefs(context).getString(key+"protocol", "");
    }

    public static boolean needsProtocolUpdate(Context context, String key, String protocol) {
        String savedProtocol = getProtocol(context, key);
        // An empty or null candidate never counts as an update. Otherwise any difference counts:
        // with "u1" saved, "u2" gives true, and with nothing saved, any non-empty url gives true.
        return !TextUtils.isEmpty(protocol) && !savedProtocol.equals(protocol);
    }
}

/*
 * Copies text to the system clipboard, as a plain-text ClipData labelled "text" on newer SDK
 * levels and through the older text clipboard otherwise.
 */
package com.gallano.djdriver.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardHelper {

    public static void copyText(String s, Context context) {
        // Levels 12 and up take the ClipData path.
        if (Build.VERSION.SDK_INT > 11) {
            ClipData clip = ClipData.newPlainText("text", s);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        } else {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(s);
        }
    }

}

/*
 * Shows a dialog notice that closes itself after a countdown, and can also speak its dispatch
 * message and offer a link. The static show picks the holder instance. showNotice then clears that
 * holder's previous dialog and countdown, builds the new dialog, and posts a once-a-second tick on
 * the main looper. The dialog and tick fields are shared by showNotice, the tick and dismiss, and
 * all of them synchronize on the holder. A tick stops itself once the holder's dialog is no longer
 * the one it was created for.
 */
package com.gallano.djdriver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.tts.sample.BaiDuPlayer;

/**
 * Auto-closing dispatch notice. One PopupNotifyer (MainApp.disNotifyer) holds the notice on
 * screen, so a new notice replaces the one before. The notice shows title, content and the
 * dispatch message; its button reads "autoCloseText (n)" and counts down to the close.
 */
public class PopupNotifyer {

    private AlertDialog dialog;
    /**
     * Bound to the main looper, so every countdown step runs on the UI thread no matter which
     * thread called show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    /**
     * Shows the notice on context (an Activity) for durationMs. speak also reads the message
     * aloud (callers pass false while in-app navigation talks); a non-empty linkUrl is opened
     * when the driver taps the message's "查看" button. A null notifier shows the notice without
     * replacing an earlier one.
     */
    public static void show(Context context, CharSequence title, CharSequence content, CharSequence autoCloseText,
                            CharSequence noticeMsg, boolean speak, String linkUrl, int durationMs,
                            PopupNotifyer notifier) {
        PopupNotifyer holder = notifier != null ? notifier : new PopupNotifyer();
        holder.showNotice(context, title, content, autoCloseText, noticeMsg, speak, linkUrl, durationMs);
    }

    /**
     * Cancels the pending tick before closing the dialog, so no countdown step runs after the
     * close. The dialog's dismiss is wrapped because its window may already be gone. Both fields
     * end null, so a second call does nothing.
     */
    public synchronized void dismiss() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    public synchronized boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private synchronized void showNotice(final Context context, CharSequence title, CharSequence content,
                                         final CharSequence autoCloseText, CharSequence noticeMsg, boolean speak,
                                         final String linkUrl, int durationMs) {
        // Clears this holder's earlier notice and countdown before anything else, so the old
        // notice is gone even when the new one is not shown.
        dismiss();
        // A finishing Activity can no longer host a window, so in that case nothing is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Content and notice message are joined by a newline only when both are non-empty; either
        // one alone is shown without a blank line.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            message.append(content);
        }
        if (!TextUtils.isEmpty(noticeMsg)) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(noticeMsg);
        }
        // Rounds the duration up to whole seconds, with a minimum of 1: 2500 ms gives 3, 1000
        // gives 1, and 0 or a negative value gives 1.
        final int seconds = Math.max(1, (durationMs + 999) / 1000);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message.toString())
                .setPositiveButton(autoCloseText + " (" + seconds + ")", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Goes through the holder's dismiss so the countdown is cancelled along
                        // with the dialog.
                        dismiss();
                    }
                });
        if (!TextUtils.isEmpty(linkUrl)) {
            builder.setNeutralButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    // Lets startActivity work even if the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        final AlertDialog shown = builder.create();
        // Stored before show so that the tick's identity check against shown matches this dialog.
        dialog = shown;
        shown.show();
        // Speech runs only when there is a message, and player failures are swallowed so the
        // notice still counts down.
        if (speak && !TextUtils.isEmpty(noticeMsg)) {
            try {
                BaiDuPlayer.getIntance().play(noticeMsg.toString());
            } catch (Exception ignored) {
            }
        }
        tick = new Runnable() {
            // Counts down from seconds. With 3 the button first reads "(3)", then "(2)" after one
            // second and "(1)" after two, and the dialog closes at the third tick.
            int left = seconds;

            @Override
            public void run() {
                synchronized (PopupNotifyer.this) {
                    // A replaced or dismissed notice leaves dialog pointing elsewhere, so a stale
                    // tick ends here without touching the newer notice.
                    if (dialog != shown) {
                        return;
                    }
                    left--;
                    if (left <= 0) {
                        // dismiss locks the same holder; the monitor is reentrant, so this nested
                        // call proceeds.
                        dismiss();
                        return;
                    }
                    try {
                        // The button lookup or text update can fail once the window is gone; the
                        // tick then keeps its schedule until the count runs out.
                        shown.getButton(DialogInterface.BUTTON_POSITIVE).setText(autoCloseText + " (" + left + ")");
                    } catch (Exception ignored) {
                    }
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(tick, 1000);
    }
}

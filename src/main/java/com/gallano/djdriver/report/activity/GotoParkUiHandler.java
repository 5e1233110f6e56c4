/*
 * Main-thread end of the go-to-park request, fed by GotoParkCoreListener.
 */
package com.gallano.djdriver.report.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreMsg;

/**
 * Result of the go-to-park report: 200 closes the screen, anything else shows the server's
 * message.
 */
class GotoParkUiHandler extends Handler {
    final BcSelfReportReturnCarGotoParkAct activity;

    GotoParkUiHandler(BcSelfReportReturnCarGotoParkAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed first, even when the activity is finishing, so every reply clears the busy
        // state.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Once the dialog is dismissed, a finishing activity gets no toast and no second finish
        // call.
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == 200) {
            Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            CoreMsg reply = (CoreMsg) msg.obj;
            // Falls back to the generic failure text when obj is null or the server message is
            // empty.
            String text = reply != null && !TextUtils.isEmpty(reply.mEventMsg) ? reply.mEventMsg : "提交失败，请重试";
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Runs when the delete dialog's positive button is pressed. It closes the dialog and sends the
 * adapter's handler a message with what 100 and the address id as obj, so that message's handler
 * performs the deletion.
 */
package com.gallano.djdriver.adapter;

import android.content.DialogInterface;
import android.os.Message;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;
    DeleteConfirmListener(DeleteClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        Message message = clickListener.adapter.handler.obtainMessage();
        message.what = 100;
        message.obj = clickListener.addrs.id;

        clickListener.adapter.handler.sendMessage(message);
    }
}

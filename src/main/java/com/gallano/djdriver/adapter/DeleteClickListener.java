/*
 * Handles a row's delete button by showing a confirmation dialog on the adapter's activity. Only
 * the positive button goes on, through DeleteConfirmListener, to request the deletion. The
 * negative button has a null listener, so it just closes the dialog.
 */
package com.gallano.djdriver.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gallano.djdriver.util.ClickGuard;

class DeleteClickListener implements View.OnClickListener {

    final AddressAdapter adapter;
    final CEDJAddressList.Addrs addrs;
    DeleteClickListener(AddressAdapter adapter, CEDJAddressList.Addrs addrs) {
        this.adapter = adapter;
        this.addrs = addrs;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isClickAllowed()) {
            AlertDialog alertDialog = new AlertDialog.Builder(adapter.activity)
                    .setTitle("提示")
                    .setMessage("请确认是否删除此商户？")
                    .setPositiveButton("确定", new DeleteConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create();

            alertDialog.show();
        }
    }
}

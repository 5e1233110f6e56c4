/*
 * Stand-in for Android-PickerView's OptionsPickerView: a titled list dialog of the items the app
 * gave (shown by their toString). The row the user taps goes to the app's listener as option 1.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items = new ArrayList<>();
    private String title;
    private boolean cyclic;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // The list is read when shown, so items the app adds after setPicker appear too.
        CharSequence[] labels = new CharSequence[items == null ? 0 : items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, (d, which) -> {
                    if (listener != null) {
                        listener.onOptionsSelect(which, 0, 0);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }
}

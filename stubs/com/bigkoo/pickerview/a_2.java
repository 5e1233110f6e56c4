/*
 * Stand-in for Android-PickerView's OptionsPickerView under the obfuscated names the app uses:
 * o = show, p = setCyclic, q = setOnoptionsSelectListener (listener a_3), r = setPicker,
 * s = setTitle.
 */
package com.bigkoo.pickerview;

import android.content.Context;

import java.util.ArrayList;

public class a_2<T> extends OptionsPickerView<T> {

    /** OnOptionsSelectListener under its obfuscated name. */
    public interface a_3 {
        void a(int options1, int option2, int options3);
    }

    public a_2(Context context) {
        super(context);
    }

    public void o() {
        show();
    }

    public void p(boolean cyclic) {
        setCyclic(cyclic);
    }

    public void q(a_3 listener) {
        setOnoptionsSelectListener(listener == null ? null : listener::a);
    }

    public void r(ArrayList<T> items) {
        setPicker(items);
    }

    public void s(String title) {
        setTitle(title);
    }
}

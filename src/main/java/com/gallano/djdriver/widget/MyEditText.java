/*
 * An EditText that keeps the caret at the end of its text and ignores a touch-down that comes less
 * than 500 ms after the previous one.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // After every selection change the selection is forced back to the text length, so the
        // caret cannot sit mid-text and no range can be selected.
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        setSelection(text.length());
    }

    /**
     * Time in milliseconds of the last ACTION_DOWN. Starting at 0 makes the first touch always
     * pass the 500 ms check.
     */
    private long lastTouchTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //action down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            long currentTime = System.currentTimeMillis();
            //within 500ms
            if ((currentTime - lastTouchTime) < 500) {
                // The time is updated even when the touch is swallowed. With downs at 1000, 1400
                // and 1800 ms, the second and third are each within 500 ms of the one before, so
                // both are consumed without reaching super.
                lastTouchTime = currentTime;
                return true;
            } else {
                lastTouchTime = currentTime;
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);

    }
}

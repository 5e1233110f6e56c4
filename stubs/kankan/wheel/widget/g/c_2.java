/*
 * Stand-in for android-wheel's NumericWheelAdapter under the obfuscated names the app uses:
 * h = setTextSize, i = setTextType (unit text after each number), d = configureTextView,
 * e = getItemText.
 */
package kankan.wheel.widget.g;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class c_2 implements WheelViewAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int textSize = 24;
    private String textType = "";

    public c_2(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void h(int textSize) {
        this.textSize = textSize;
    }

    public void i(String textType) {
        this.textType = textType == null ? "" : textType;
    }

    protected void d(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public CharSequence e(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return (minValue + index) + textType;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        d(view);
        view.setText(e(index));
        return view;
    }
}

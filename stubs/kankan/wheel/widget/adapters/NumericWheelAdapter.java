/*
 * Stand-in for android-wheel's NumericWheelAdapter: the numbers from min to max as TextViews, each
 * followed by the unit text set with setTextType.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int textSize = 24;
    private String textType = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextType(String textType) {
        this.textType = textType == null ? "" : textType;
    }

    /**
     * The library's text adapter also sets the text colour and a one-line limit; this stub leaves
     * both at TextView defaults.
     */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public CharSequence getItemText(int index) {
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
        configureTextView(view);
        view.setText(getItemText(index));
        return view;
    }
}

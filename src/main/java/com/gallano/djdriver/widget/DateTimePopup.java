/*
 * Shows a full-width popup with five wheels for year, month, day, hour and minute, and reports the
 * pick through a bound EditText and a PickerCallback. The constructor runs initData, which reads
 * the current time and builds the number adapters, and then initView, which binds each wheel to
 * its adapter and starts it at the stored value. Every wheel change calls refreshDays, which
 * resizes the day wheel for the chosen month and rebuilds selectedText. The confirm button copies
 * that text into the EditText, notifies the listener and dismisses. setDateTime moves all wheels
 * to a given value after construction.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallano.djdriver.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelChangedListener;

/**
 * date time picker popup view
 */
public class DateTimePopup extends PopupWindow {

    /**
     * picker callback
     */
    public interface PickerCallback {

        /**
         * Runs after selectedText has been written into the bound EditText and before the popup is
         * dismissed.
         */
        void onConfirm(DateTimePopup datePickerPopup);

        /**
         * Runs before the popup is dismissed; the bound EditText is left unchanged.
         */
        void onCancel(DateTimePopup datePickerPopup);
    }

    /**
     * log tag
     */
    private final String tag = DateTimePopup.class.getSimpleName();

    /**
     * May stay null; both click branches check it before calling.
     */
    private PickerCallback listener;
    private Context context;
    private View contentView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView timeText;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * hour and minute simple number time view
     */
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private NumberWheelAdapter monthAdapter;
    private NumberWheelAdapter dayAdapter;
    private NumberWheelAdapter yearAdapter;

    private NumberWheelAdapter hourAdapter;
    private NumberWheelAdapter minuteAdapter;

    /**
     * Rebuilt by every refreshDays call, so it always matches the wheels as they were last
     * refreshed; confirm writes exactly this text.
     */
    private String selectedText;
    /**
     * Holds the absolute year, unlike the other fields below, which hold wheel indexes: month and
     * day are zero-based, while hour and minute equal their values because those wheels start at
     * 0.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    private String[] unitLabels;
    /**
     * Captured once at construction; its YEAR is the centre of the three-year wheel and is the
     * base for both refreshDays and setDateTime.
     */
    private Calendar calendar;
    private EditText editText;

    private ViewFlipper flipper;

    /**
     * initData has to run first, because initView binds the adapters and reads the values that
     * initData creates.
     */
    public DateTimePopup(Context context) {
        super(context);
        initData(context);
        initView();
    }

    /**
     * init picker view and data
     */
    private void initView() {
        // load xml layout
        contentView = LayoutInflater.from(context).inflate(R.layout.new_date_time_picker_popup, null);
        flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // bind wheel view and data
        yearWheel = (WheelView) contentView.findViewById(R.id.year_wheel);
        yearWheel.setViewAdapter(yearAdapter);
        // The year adapter covers year-1 to year+1, so index 1 is the current year.
        yearWheel.setCurrentItem(1);
        yearWheel.addChangingListener(scrollListener);
        monthWheel = (WheelView) contentView.findViewById(R.id.month_wheel);
        monthWheel.setViewAdapter(monthAdapter);
        // Month is zero-based, so index 0 shows 1; the same index can be used directly.
        monthWheel.setCurrentItem(month);
        monthWheel.addChangingListener(scrollListener);
        dayWheel = (WheelView) contentView.findViewById(R.id.day_wheel);
        dayWheel.setViewAdapter(dayAdapter);
        // day was stored as Calendar.DATE - 1, so it is used directly as the wheel index; on the
        // 10th the wheel starts at index 9, which displays 10.
        dayWheel.setCurrentItem(day);
        dayWheel.addChangingListener(scrollListener);
        hourWheel = (WheelView) contentView.findViewById(R.id.hour_wheel);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCurrentItem(hour);
        hourWheel.addChangingListener(scrollListener);
        minuteWheel = (WheelView) contentView.findViewById(R.id.minute_wheel);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(minute);
        minuteWheel.addChangingListener(scrollListener);
        // Must come after hourWheel and minuteWheel are bound, since refreshDays reads both; it
        // trims the 31-entry day wheel to the real month length and fills selectedText.
        refreshDays(yearWheel, monthWheel, dayWheel);
        // picker title and confirm / cancel buttons
        timeText = (TextView) contentView.findViewById(R.id.date_time_title);
        confirmButton = (Button) contentView.findViewById(R.id.date_time_confirm);
        confirmButton.setOnClickListener(clickListener);
        cancelButton = (Button) contentView.findViewById(R.id.date_time_cancel);
        cancelButton.setOnClickListener(clickListener);

        flipper.addView(contentView);
        // 100 * 60 * 1000 is 6,000,000 ms, i.e. 100 minutes between flips of the single child.
        flipper.setFlipInterval(100 * 60 * 1000);
        setContentView(flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent colour, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();
    }

    /**
     * init data
     *
     * @param context using Context
     */
    private void initData(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        // 获取年月日信息
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE) - 1;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Indexes 0 to 4 label year, month, day, hour and minute, so the array needs at least five
        // entries.
        unitLabels = this.context.getResources().getStringArray(R.array.datetime);
        yearAdapter = new NumberWheelAdapter(this.context, year - 1, year + 1, 0);
        yearAdapter.setTextType(unitLabels[0]);
        monthAdapter = new NumberWheelAdapter(this.context, 1, 12, 0);
        monthAdapter.setTextType(unitLabels[1]);
        // Starts at 31 days; refreshDays replaces this adapter with one sized to the selected
        // month.
        dayAdapter = new NumberWheelAdapter(this.context, 1, 31, 0);
        dayAdapter.setTextType(unitLabels[2]);
        hourAdapter = new NumberWheelAdapter(this.context, 0, 23, 0);
        hourAdapter.setTextType(unitLabels[3]);
        minuteAdapter = new NumberWheelAdapter(this.context, 0, 59, 0);
        minuteAdapter.setTextType(unitLabels[4]);
    }

    /**
     * 根据当前 年、月，更新日期选择器
     */
    private void refreshDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        // The base year comes from the field calendar (construction time), not from the year
        // field; the local calendar declared next shadows the field for the rest of the method.
        int year = calendar.get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        // DATE is set to 1 before the month so the lenient Calendar cannot roll over: on the 31st,
        // setting February without this would normalise to early March and getActualMaximum would
        // return 31 instead of 28 or 29.
        calendar.set(Calendar.DATE, 1);
        // Wheel index 0, 1, 2 maps to Y-1, Y, Y+1, where Y is the base year.
        calendar.set(Calendar.YEAR, year + yearWheel.getCurrentItem() - 1);
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
        calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
        // 取当月最大日期数
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The offset argument is 0 here because DATE was just set to 1.
        dayAdapter = new NumberWheelAdapter(context, 1, dayCount, calendar.get(Calendar.DATE) - 1);
        dayAdapter.setTextType(unitLabels[2]);
        dayWheel.setViewAdapter(dayAdapter);
        // Clamps the selected day to the new month length: a wheel at index 30 (the 31st) moving
        // to a 30-day month gives min(30, 31) = 30, so the wheel moves to index 29.
        int current = Math.min(dayCount, dayWheel.getCurrentItem() + 1);
        dayWheel.setCurrentItem(current - 1, true);
        // The calendar then carries the clamped day and the wheel hour and minute, so the
        // formatted text matches what the wheels show.
        calendar.set(Calendar.DATE, current);
        selectedText = (String) DateFormat.format("yyyy-MM-dd kk:mm", calendar);
    }

    /**
     * number wheel adapter
     */
    private class NumberWheelAdapter extends kankan.wheel.widget.adapters.NumericWheelAdapter {

        int currentIndex;
        int offset;

        public NumberWheelAdapter(Context context, int minValue, int maxValue, int offset) {
            super(context, minValue, maxValue);
            this.offset = offset;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Overwritten on every item the wheel draws, so it holds the last index rendered, not
            // the selected one.
            currentIndex = index;
            return super.getItemText(index);
        }
    }

    /**
     * the EditText that receives the picked value
     *
     * @return EditText
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * bind the EditText that receives the picked value
     *
     * @param editText the bind EditText
     */
    public void setEditText(EditText editText) {
        // Once bound, the confirm button writes selectedText into this field.
        this.editText = editText;
    }

    /**
     * set date time with string
     *
     * @param dateTime "yyyy-MM-dd HH:mm"
     */
    public void setDateTime(String dateTime) {
        // A null or empty string falls back to the current time; any other value must contain a
        // space, a date split by '-' and a time split by ':', or the split indexing or
        // Integer.parseInt throws.
        if (dateTime == null || dateTime.equals("")) {
			/* 如果为空，取当前时间作为默认值 */
            Calendar nowCalendar = Calendar.getInstance();
            year = nowCalendar.get(Calendar.YEAR);
            month = nowCalendar.get(Calendar.MONTH);
            day = nowCalendar.get(Calendar.DATE) - 1;
            hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            minute = nowCalendar.get(Calendar.MINUTE);
        } else {
            String[] ymd = dateTime.split(" ")[0].split("-");
            String[] hm = dateTime.split(" ")[1].split(":");
            year = Integer.parseInt(ymd[0]);
            // The month and day are converted to zero-based wheel indexes, so "2" becomes index 1.
            month = Integer.parseInt(ymd[1]) - 1;
            day = Integer.parseInt(ymd[2]) - 1;
            hour = Integer.parseInt(hm[0]);
            minute = Integer.parseInt(hm[1]);
        }
        // Converts an absolute year into a year-wheel index: a year one below the base year gives
        // 1 - 1 = 0, the base year gives 1, and one above gives 2.
        yearWheel.setCurrentItem(1 - (calendar.get(Calendar.YEAR) - year));
        monthWheel.setCurrentItem(month);
        // day is already zero-based here, as in initView.
        dayWheel.setCurrentItem(day);
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
        // Run last so the day is clamped to the new month and selectedText reflects the new
        // values.
        refreshDays(yearWheel, monthWheel, dayWheel);
    }

    /**
     * picker callback
     *
     * @param listener
     */
    public void setListener(PickerCallback listener) {
        this.listener = listener;
    }

    /**
     * call back when date time picker scroll changed
     */
    private OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue,
                             int newValue) {
            // Runs for every wheel, including hour and minute, because selectedText contains them
            // too.
            refreshDays(yearWheel, monthWheel, dayWheel);
        }
    };

    /**
     * set picker title
     *
     * @param date_time_title
     */
    public void setTitle(String date_time_title) {
        timeText.setText(date_time_title);
    }

    /**
     * confirm / cancel listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other id fall through and do nothing.
            switch (v.getId()) {
                case R.id.date_time_cancel:
                    if (listener != null) {
                        listener.onCancel(DateTimePopup.this);
                    }
                    dismiss();
                    break;
                case R.id.date_time_confirm:
                    if (editText != null) {
                        editText.setText(selectedText);
                    }
                    if (listener != null) {
                        listener.onConfirm(DateTimePopup.this);
                    }
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The flipper is started only after the popup is on screen.
        flipper.startFlipping();
    }
}

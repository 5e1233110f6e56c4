/*
 * Builds, each time show is called, an AlertDialog whose view stacks a DatePicker over a 24-hour
 * TimePicker, both set to the current moment. Confirming reads the two wheels back into the same
 * Calendar, formats the result and reports it with the pick type the caller passed in. Cancelling
 * reports only the pick type. The listener field is read when a button is pressed, not when the
 * dialog opens, so setListener may come before or after show.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date-and-time picker of the report screens, shown as a dialog with a date and a time wheel.
 * The chosen time goes to the listener as text ("yyyy-MM-dd kk:mm") and as milliseconds.
 */
public class ParkTimePicker {

    /** Pick type of the reserve (booking) time. */
    public static final int pickTypeReserveTime = 1;

    /**
     * The Bc screens answer the buttons (onPositiveClicked / onNegativeClicked), the Zs screens the
     * picked value (onPicked / onCancel); each implements the pair it needs.
     */
    public interface ParkTimePickerListener {
        default void onPositiveClicked() {
        }

        default void onNegativeClicked() {
        }

        /**
         * Gets the text and the epoch milliseconds of the same moment; seconds are set to 0 before
         * either is derived.
         */
        default void onPicked(int pickType, String timeText, long timeInMillis) {
        }

        default void onCancel(int pickType) {
        }
    }

    private final Activity activity;
    /**
     * May stay null; then the buttons only close the dialog and nothing is reported.
     */
    private ParkTimePickerListener listener;

    public ParkTimePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ParkTimePickerListener listener) {
        this.listener = listener;
    }

    /** Opens the picker at the current time for the given pick type. */
    public void show(final int pickType) {
        // Read once here; the positive button writes the picked fields into this same instance, so
        // its time zone is the device default at the moment the dialog opened.
        final Calendar calendar = Calendar.getInstance();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // DatePicker months are 0-based like Calendar.MONTH, so the value passes straight in here
        // and straight back out on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick of 9 hours and 5 minutes on the time wheel gives text ending in
                        // "09:05" and seconds of 0.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        long millis = calendar.getTimeInMillis();
                        if (listener != null) {
                            // onPicked runs before onPositiveClicked, so a screen implementing
                            // both sees the value before the button callback.
                            listener.onPicked(pickType, DateFormat.format("yyyy-MM-dd kk:mm", millis).toString(), millis);
                            listener.onPositiveClicked();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Cancel is reported in the same order: onCancel first, then
                            // onNegativeClicked.
                            listener.onCancel(pickType);
                            listener.onNegativeClicked();
                        }
                    }
                })
                .show();
    }
}

/*
 * A popup with five wheels for year, month, day, hour and minute that keeps a formatted
 * "yyyy-MM-dd kk:mm" string in step with the wheels. Every wheel change runs updateDays, which
 * resizes the day wheel to the chosen month, clamps the day and rebuilds mDatetime. Submit copies
 * that string into the connected EditText and then notifies the listener. The year wheel holds
 * only three entries, indices 0 to 2, where index 1 is mCalendar's year. setDatetime parses a
 * string, or falls back to now, and moves the wheels; the constructor has already built them.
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatetimeWheelPicker extends PopupWindow{

	private final String TAG=this.getClass().getSimpleName();	
	private EditText datetimeEt;

	private Context mContext;
	/**
	 * Reference calendar captured once at construction; its year anchors the index-to-year mapping
	 * in both setDatetime and updateDays.
	 */
	private Calendar mCalendar;
	private View menuView;
	private Button submitBtn, cancelBtn;

	private TextView titleTv;

	private WheelView yearWv, monthWv, dayWv, hourWv, minWv;

	private DateNumericAdapter mYearAdapter;
	private DateNumericAdapter mMonthAdapter;
	private DateNumericAdapter mDayAdapter;
	private DateNumericAdapter mHourAdapter;
	private DateNumericAdapter mMinAdapter;

	/**
	 * Unit labels from R.array.datetime, read at indices 0 (year) to 4 (minute), so the array
	 * needs at least five entries.
	 */
	private String[] mDateType;
	/**
	 * Last formatted selection; only updateDays writes it, and submit copies it into the EditText.
	 */
	private String mDatetime;
	private int mCurYear;
	/**
	 * mCurMonth and mCurDay hold zero-based wheel indices: month 0 is January and day 0 is the
	 * first of the month.
	 */
	private int mCurMonth;
	private int mCurDay;
	private int mCurHour;
	private int mCurMin;
	private OnButtonClickListener mButtonClickListener;
	private ViewFlipper viewfipper;

	public DatetimeWheelPicker(Context context) {
		super(context);
		initVars(context);
		initControls();
	}

	private void initVars(Context context) { 
		mContext = context;
		mCalendar = Calendar.getInstance();

		mCurYear = mCalendar.get(Calendar.YEAR);
		mCurMonth = mCalendar.get(Calendar.MONTH);
		// Subtracting 1 turns day-of-month 1 into day-wheel index 0.
		mCurDay = mCalendar.get(Calendar.DAY_OF_MONTH) - 1;
		mCurHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mCurMin = mCalendar.get(Calendar.MINUTE);

		mDateType = mContext.getResources().getStringArray(R.array.datetime);

		// Three years around the current one: for current year Y the entries are Y-1, Y, Y+1, so
		// index 1 is Y.
		mYearAdapter = new DateNumericAdapter(mContext, mCurYear - 1,
				mCurYear + 1, 0);
		mYearAdapter.setTextType(mDateType[0]);
		mMonthAdapter = new DateNumericAdapter(mContext, 1, 12, 0);
		mMonthAdapter.setTextType(mDateType[1]);
		// Starts at 31 days; updateDays replaces this adapter with one sized to the selected
		// month.
		mDayAdapter = new DateNumericAdapter(mContext, 1, 31, 0);
		mDayAdapter.setTextType(mDateType[2]);
		mHourAdapter = new DateNumericAdapter(mContext, 0, 23, 0);
		mHourAdapter.setTextType(mDateType[3]);
		mMinAdapter = new DateNumericAdapter(mContext, 0, 59, 0);
		mMinAdapter.setTextType(mDateType[4]);
	}

	private void initControls() {
		menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_datetime,null);
		viewfipper=new ViewFlipper(mContext);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		yearWv = (WheelView) menuView.findViewById(R.id.year_wv);
		yearWv.setViewAdapter(mYearAdapter);
		yearWv.setCurrentItem(1);
		yearWv.addChangingListener(mListener);
		monthWv = (WheelView) menuView.findViewById(R.id.month_wv);
		monthWv.setViewAdapter(mMonthAdapter);
		monthWv.setCurrentItem(mCurMonth);
		monthWv.addChangingListener(mListener);
		dayWv = (WheelView) menuView.findViewById(R.id.day_wv);
		dayWv.setViewAdapter(mDayAdapter);
		dayWv.setCurrentItem(mCurDay);
		dayWv.addChangingListener(mListener);
		hourWv = (WheelView) menuView.findViewById(R.id.hour_wv);
		hourWv.setViewAdapter(mHourAdapter);
		hourWv.setCurrentItem(mCurHour);
		hourWv.addChangingListener(mListener);
		minWv = (WheelView) menuView.findViewById(R.id.min_wv);
		minWv.setViewAdapter(mMinAdapter);
		minWv.setCurrentItem(mCurMin);
		minWv.addChangingListener(mListener);
		// Run once so the day range and mDatetime match the initial wheels; otherwise mDatetime
		// would stay null until a wheel moves.
		updateDays(yearWv, monthWv, dayWv);

		titleTv = (TextView) menuView.findViewById(R.id.title_tv);
		submitBtn = (Button) menuView.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(mClickListener);
		cancelBtn = (Button) menuView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(mClickListener);
		
		viewfipper.addView(menuView);
		viewfipper.setFlipInterval(6000000);

		setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.update();

}
	/**
	 * The EditText that receives mDatetime on submit; when left null, submit only notifies the
	 * listener.
	 */
	public void setConnectedEditText(EditText datetimeEt) {
		this.datetimeEt=datetimeEt; 
	}
	public EditText getConnectedEditText() {
		return datetimeEt; 
	}
	
	public void setTitle(String title) {
		titleTv.setText(title);
	}
	
	/**
	 * Expects the date and time separated by a space, the date split by '-' and the time by ':'.
	 * Null or empty resets to now. Input without a space throws ArrayIndexOutOfBoundsException,
	 * and non-numeric parts throw NumberFormatException.
	 */
	public void setDatetime(String datetime) {
		if(datetime==null||datetime.equals("")){
			Calendar calendar=Calendar.getInstance();
			mCurYear = calendar.get(Calendar.YEAR);
			mCurMonth = calendar.get(Calendar.MONTH);
			mCurDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
			mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
			mCurMin = calendar.get(Calendar.MINUTE);
		}else{
			String[] date_str=datetime.split(" ")[0].split("-");
			String[] time_str=datetime.split(" ")[1].split(":");
			mCurYear=Integer.parseInt(date_str[0]);
			// Month and day become zero-based indices: month 3 and day 5 give indices 2 and 4.
			mCurMonth=Integer.parseInt(date_str[1])-1;
			mCurDay=Integer.parseInt(date_str[2])-1;
			mCurHour=Integer.parseInt(time_str[0]);
			mCurMin=Integer.parseInt(time_str[1]);
		}
		
		// Index = 1 - (reference year - parsed year): one year earlier gives 0, the same year
		// gives 1, one year later gives 2.
		yearWv.setCurrentItem(1-(mCalendar.get(Calendar.YEAR)-mCurYear));
		monthWv.setCurrentItem(mCurMonth);
		dayWv.setCurrentItem(mCurDay);
		hourWv.setCurrentItem(mCurHour);
		minWv.setCurrentItem(mCurMin);
		// Recompute so the day range and mDatetime follow the newly set year and month.
		updateDays(yearWv, monthWv, dayWv);
	}
    /**
     * Shared by all five wheels, so hour and minute changes also refresh mDatetime through
     * updateDays.
     */
    private OnWheelChangedListener mListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
			updateDays(yearWv, monthWv, dayWv); 
		}
	}; 
	/**
	 * Both buttons dismiss. Submit writes the EditText before calling onPositiveClick, so the
	 * listener already sees the new text.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.submit_btn:
				if(datetimeEt!=null){
					datetimeEt.setText(mDatetime);
				}
				if(mButtonClickListener!=null){
					mButtonClickListener.onPositiveClick(DatetimeWheelPicker.this);
				}
				dismiss();
				break;
			case R.id.cancel_btn:
				if(mButtonClickListener!=null){
					mButtonClickListener.onNegativeClick(DatetimeWheelPicker.this);
				}
				dismiss();
				break;
			}
		}
	};
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mButtonClickListener=listener;
	}
	
    public void showAtLocation(View parent,int gravity,int x,int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}
    public interface OnButtonClickListener{
    	void onPositiveClick(DatetimeWheelPicker DatetimeWheelPicker);
    	void onNegativeClick(DatetimeWheelPicker DatetimeWheelPicker);
    }
    /**
     * Numeric adapter with text size 20 and a sans-serif face; currentItem records the last index
     * rendered and currentValue the constructor argument, and neither is read in this class.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			currentValue = current;
			setTextSize(20);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}
	
	/**
	 * Builds a Calendar from the wheel positions, rebuilds the day adapter for that month, clamps
	 * the selected day and formats mDatetime.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar cal = Calendar.getInstance();
		// The day is set to 1 before year and month, so a 31st cannot roll over into the next
		// month when the month changes to a shorter one.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Turns the year index back into a year: reference year + index - 1.
		cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR)+year.getCurrentItem()-1);
		cal.set(Calendar.MONTH, month.getCurrentItem());
		cal.set(Calendar.HOUR_OF_DAY, hourWv.getCurrentItem());
		cal.set(Calendar.MINUTE, minWv.getCurrentItem());
		// Length of the selected month, e.g. 30 for April or 29 for a leap February.
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The current argument is always 0 here, because cal's day is still 1.
		mDayAdapter = new DateNumericAdapter(mContext, 1, maxDays,cal.get(Calendar.DAY_OF_MONTH) - 1);
		mDayAdapter.setTextType(mDateType[2]);
		day.setViewAdapter(mDayAdapter);
		// Keeps the selected day but caps it at the month length: index 30 (the 31st) in April
		// gives min(30, 31) = 30, so the wheel moves to index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		cal.set(Calendar.DAY_OF_MONTH, curDay);
		mDatetime=(String) DateFormat.format("yyyy-MM-dd kk:mm", cal);
	}
}

/*
 * Activity that lets a driver complete and submit one unreported order, picked by the "order_id"
 * intent extra and the current partner's mID. onCreate loads the order first, then fills the form
 * from it, because initViews reads orderInfo. While the form is edited, text watchers keep the
 * distance equal to end meter minus start meter and the fee sum equal to wait fee plus origin fee.
 * Date/time picker dialogs fill the start and end times. Submitting validates the form, copies it
 * back into orderInfo, saves it to the unreported store and runs the network update on the app
 * executor. onResult then moves a successful order into the reported store and hands the toast and
 * finish to a main-thread Handler.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.ReportedOrderStore;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderReportRDrunk extends Root implements ResultCallback {
	private final String tag = getClass().getSimpleName();
	
	/**
	 * Loaded in initData, overwritten field by field on submit, then read by submitTask on the
	 * executor thread.
	 */
	private OrderInfo orderInfo;
	/**
	 * Holds orders not yet reported; the order is read from here and saved here before each
	 * submit.
	 */
	private UnreportedOrderStore orderDao;
	/**
	 * Receives the order once the server accepts it.
	 */
	private ReportedOrderStore orderCache;
	private MainApp mainApp;
	
	private Button backButton;
	private TextView orderIdView;
	private TextView mobileView;
	private TextView sourceView;
	private TextView callTimeView;
	private TextView orderTimeView;
	private EditText driverNameEdit;
	private EditText plateNoEdit;
	private EditText waitMinutesEdit;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private EditText startLocEdit;
	private EditText endLocEdit;
	private EditText startMeterEdit;
	private EditText endMeterEdit;
	private EditText distanceEdit;
	private EditText waitFeeEdit;
	private EditText originFeeEdit;
	private TextView feeSumView;
	private LinearLayout discountLayout;
	private TextView discountView;
	private EditText totalFeeEdit;
	private EditText memoEdit;
	private Button submitButton;
	private ProgressDialog progressDialog;
	/**
	 * Set when the user cancels the progress dialog; onResult then ignores the result, so the
	 * order stays in the unreported store with the edits saved before submit.
	 */
	private boolean submitCancelled;
	
	/**
	 * Used both to format and to parse the time fields, so text written by the picker parses back
	 * in validateForm and on submit.
	 */
	private final String dateFormatPattern = "yyyy-MM-dd kk:mm";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the next two are message
	 * codes for messageHandler.
	 */
	private final int dialogStartTime = 1;
	private final int dialogEndTime = 2;
	private final int msgSubmitSuccess = 3;
	private final int msgSubmitFailure = 4;
	
	/**
	 * Expects a 1-based month, unlike DatePicker's 0-based one. It builds a string in
	 * dateFormatPattern and parses it in the default time zone, returning epoch milliseconds, or 0
	 * if parsing fails.
	 */
	private long parseDateTime(int y,int m,int d,int h,int n){
		String dateString = String.format("%4d-%02d-%02d %02d:%02d", y,m,d,h,n);
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormatPattern);
		try {
			Date parsedDate = formatter.parse(dateString);
			if( parsedDate == null ){
				return 0;
			}else{
				return parsedDate.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Returns epoch milliseconds, or 0 if the text does not match dateFormatPattern, so an
	 * unparsable time compares as earlier than any real one.
	 */
	private long parseDateString(String dateString){
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormatPattern);
		try {
			Date parsedDate = formatter.parse(dateString);
			if( parsedDate == null ){
				return 0;
			}else{
				return parsedDate.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Requires initData to have set orderInfo, which it dereferences throughout.
	 */
	private void initViews(){
		backButton = (Button) findViewById(R.id.action_back);
		backButton.setOnClickListener(viewClickListener);
		orderIdView = (TextView) findViewById(R.id.text_order_id);
		orderIdView.setText(orderInfo.order_id+"");
		mobileView = (TextView) findViewById(R.id.text_user_mobile);
		mobileView.setText(orderInfo.user_mobile);
		sourceView = (TextView) findViewById(R.id.text_ordersrc);
		sourceView.setText(orderInfo.ordersrc);
		callTimeView = (TextView) findViewById(R.id.callTimeView);
		// Order times are stored in seconds; the L makes the millisecond product a long.
		callTimeView.setText(DateFormat.format("MM月dd日 kk时mm分", orderInfo.call_time*1000L));
		orderTimeView = (TextView) findViewById(R.id.text_order_time);
		// Shows only the order's day, with a fixed "00:00" in place of its time.
		orderTimeView.setText(DateFormat.format("yyyy-MM-dd 00:00", orderInfo.order_time*1000L));
		driverNameEdit = (EditText) findViewById(R.id.text_user_name);
		driverNameEdit.setText(orderInfo.user_name==null?"":orderInfo.user_name);
		plateNoEdit = (EditText) findViewById(R.id.text_user_plateno);
		plateNoEdit.setText(orderInfo.user_plateno);
		waitMinutesEdit = (EditText) findViewById(R.id.text_time_plus);
		// Stored seconds are shown as minutes; submit multiplies by 60 to go back.
		waitMinutesEdit.setText((orderInfo.time_plus/60)+"");
		startTimeEdit = (EditText) findViewById(R.id.starttimeEdit);
		// A stored 0 means unset; the field is left blank, so validateForm forces a pick.
		if( orderInfo.start_time == 0 ){
			startTimeEdit.setText("");
		}else{
			startTimeEdit.setText(DateFormat.format(dateFormatPattern, orderInfo.start_time*1000L));
		}
		// Both listeners open the picker: the first tap gives focus and fires the focus listener,
		// and later taps on the focused field fire the click.
		startTimeEdit.setOnClickListener(viewClickListener);
		startTimeEdit.setOnFocusChangeListener(dateFocusListener);
		endTimeEdit = (EditText) findViewById(R.id.endtimeEdit);
		if( orderInfo.end_time == 0 ){
			endTimeEdit.setText("");
		}else{
			endTimeEdit.setText(DateFormat.format(dateFormatPattern, orderInfo.end_time*1000L));
		}
		endTimeEdit.setOnFocusChangeListener(dateFocusListener);
		endTimeEdit.setOnClickListener(viewClickListener);
		startLocEdit = (EditText) findViewById(R.id.startlocEdit);
		startLocEdit.setText(orderInfo.startloc);
		endLocEdit = (EditText) findViewById(R.id.endlocEdit);
		endLocEdit.setText(orderInfo.endloc);
		startMeterEdit = (EditText) findViewById(R.id.startmeterEdit);
		// Zero or negative meter values leave the field blank, as do the fee fields below.
		if( orderInfo.startmeter > 0 ){
			startMeterEdit.setText(orderInfo.startmeter+"");
		}
		startMeterEdit.addTextChangedListener(startMeterWatcher);
		endMeterEdit = (EditText) findViewById(R.id.endmeterEdit);
		if( orderInfo.endmeter > 0 ){
			endMeterEdit.setText(orderInfo.endmeter+"");
		}
		endMeterEdit.addTextChangedListener(endMeterWatcher);
		distanceEdit = (EditText) findViewById(R.id.distanceEdit);
		// Initial distance from the stored meters, e.g. 100.0 and 118.5 give "18.5".
		distanceEdit.setText(String.format("%.1f", orderInfo.endmeter-orderInfo.startmeter));
		waitFeeEdit = (EditText) findViewById(R.id.waitfeeEdit);
		if( orderInfo.waitfee > 0 ){
			waitFeeEdit.setText(orderInfo.waitfee+"");
		}
		waitFeeEdit.addTextChangedListener(waitFeeWatcher);
		originFeeEdit = (EditText) findViewById(R.id.originfeeEdit);
		if( orderInfo.originfee > 0 ){
			originFeeEdit.setText(orderInfo.originfee+"");
		}
		originFeeEdit.addTextChangedListener(originFeeWatcher);
		feeSumView = (TextView) findViewById(R.id.feeSumView);
		// Unlike the watchers, this first sum is not formatted to one decimal.
		feeSumView.setText((orderInfo.waitfee+orderInfo.originfee)+"");
		discountLayout = (LinearLayout) findViewById(R.id.layout_discount);
		// The discount row is hidden unless the order carries a non-empty discount description.
		discountLayout.setVisibility(View.GONE);
		discountView = (TextView) findViewById(R.id.text_discount);
		if( orderInfo.discountdesc!=null && !orderInfo.discountdesc.equals("") ){
			discountView.setText(orderInfo.discountdesc);
			discountLayout.setVisibility(View.VISIBLE);
		}
		// Not pre-filled from orderInfo, so the total fee must be typed before validateForm
		// passes.
		totalFeeEdit = (EditText) findViewById(R.id.totalfeeEdit);
		memoEdit = (EditText) findViewById(R.id.text_memo);
		memoEdit.setText(orderInfo.memo);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(viewClickListener);
		
		// The progress dialog is cancellable; cancelling it only raises submitCancelled and does
		// not stop the running request.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交，请稍等...");
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				submitCancelled = true;
			}
		});
	}
	private void initData(){
		submitCancelled = false;
		mainApp = (MainApp)getApplication();
		orderCache = new ReportedOrderStore(this);
		orderDao = new UnreportedOrderStore(this);
		// Without the extra, 0 is used as the order id.
		int orderId = getIntent().getIntExtra("order_id", 0);
		orderInfo = orderDao.getOrder(mainApp.getAppState().partner.mID, orderId);
	}
	/**
	 * Checks the fields in screen order; the first failure shows a toast and returns false. Equal
	 * start and end times pass; only start after end is rejected.
	 */
	private boolean validateForm(){
		if( driverNameEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入车主姓名");
			return false;
		}
		if( plateNoEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入车牌号");
			return false;
		}
		if( waitMinutesEdit.getText().toString().length() == 0 || Integer.parseInt(waitMinutesEdit.getText().toString()) < 0 ){
			ApiParams.showShortToast(this, "请输入正确的等待时间");
			return false;
		}
		if( startTimeEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "出发时间信息不完整");
			return false;
		}
		if( endTimeEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "到达时间信息不完整");
			return false;
		}
		long startTime = parseDateString(startTimeEdit.getText().toString());
		long endTime = parseDateString(endTimeEdit.getText().toString());
		if( startTime > endTime ){
			ApiParams.showShortToast(this, "出发时间必须小于到达时间");
			return false;
		}
		if( startLocEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入出发地点");
			return false;
		}
		if( endLocEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入目的地点");
			return false;
		}
		if( startMeterEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入起始公里数");
			return false;
		}
		if( endMeterEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入到达公里数");
			return false;
		}
		// Reads the distance kept by the meter watchers, e.g. start 120 and end 100 give "-20.0"
		// and fail here.
		if( Double.parseDouble(distanceEdit.getText().toString()) < 0 ){
			ApiParams.showShortToast(this, "代驾公里数不能为负值");
			return false;
		}
		if( waitFeeEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入等待费用");
			return false;
		}
		if( originFeeEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入代驾费用");
			return false;
		}
		if( totalFeeEdit.getText().toString().length() == 0 ){
			ApiParams.showShortToast(this, "请输入总计费用");
			return false;
		}
		return true;
	}
	//禁用TextView的Focus属性
	private void disableTextFocus(ViewGroup vg){
		int count = vg.getChildCount();
		for( int i = 0; i < count; i++ ){
			View child = vg.getChildAt(i);
			if( child instanceof TextView ){
				child.setFocusable(false);
				child.setFocusableInTouchMode(false);
			}else if( child instanceof ViewGroup ){
				disableTextFocus((ViewGroup) child);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_order_drunk);
		// initData must run first, since initViews reads orderInfo.
		initData();
		initViews();
	}
	
	/**
	 * Opens the matching picker as soon as a time field gains focus; losing focus does nothing.
	 */
	private View.OnFocusChangeListener dateFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.endtimeEdit:
					showDialog(dialogEndTime);
					break;
				case R.id.starttimeEdit:
					showDialog(dialogStartTime);
					break;
				default:
					break;
				}
			}
			
		}
	};
	
	// Returns 0 when the text is not a complete number, such as "." while it is typed
	private double parseOrZero(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Recomputes distance as end minus start after every edit; a blank or partial value counts as
	 * 0, e.g. start "100" with end blank shows "-100.0".
	 */
	private TextWatcher startMeterWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			double start = 0;
			double end = 0;
			if( !s.toString().equals("") ){
				start = parseOrZero(s.toString());
			}
			if( !endMeterEdit.getText().toString().equals("") ){
				end = parseOrZero(endMeterEdit.getText().toString());
			}
			distanceEdit.setText(String.format("%.1f", end-start));
		}
	};
	
	/**
	 * Mirror of startMeterWatcher, triggered by the end meter.
	 */
	private TextWatcher endMeterWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			double start = 0;
			double end = 0;
			if( !s.toString().equals("") ){
				end = parseOrZero(s.toString());
			}
			if( !startMeterEdit.getText().toString().equals("") ){
				start = parseOrZero(startMeterEdit.getText().toString());
			}
			distanceEdit.setText(String.format("%.1f", end-start));
		}
	};
	
	/**
	 * Keeps feeSumView at wait fee plus origin fee to one decimal, e.g. 20 and 35.5 give "55.5".
	 */
	private TextWatcher originFeeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			double origin = 0;
			double wait = 0;
			if( !s.toString().equals("") ){
				origin = parseOrZero(s.toString());
			}
			if( !waitFeeEdit.getText().toString().equals("") ){
				wait = parseOrZero(waitFeeEdit.getText().toString());
			}
			feeSumView.setText(String.format("%.1f", wait+origin));
		}
	};
	
	/**
	 * Mirror of originFeeWatcher, triggered by the wait fee.
	 */
	private TextWatcher waitFeeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			double origin = 0;
			double wait = 0;
			if( !s.toString().equals("") ){
				wait = parseOrZero(s.toString());
			}
			if( !originFeeEdit.getText().toString().equals("") ){
				origin = parseOrZero(originFeeEdit.getText().toString());
			}
			feeSumView.setText(String.format("%.1f", wait+origin));
		}
	};
	
	/**
	 * Created on the main thread, so the toast and finish run there whichever thread onResult is
	 * called on.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				
			case msgSubmitSuccess:
				ApiParams.showShortToast(OrderReportRDrunk.this, (String)msg.obj);
				// Only a successful submit closes the screen; a failure leaves the form open for
				// another try.
				OrderReportRDrunk.this.finish();
				break;
				
			case msgSubmitFailure:
				ApiParams.showShortToast(OrderReportRDrunk.this, (String)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Handles the back button, the submit button and taps on the two time fields.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			int id = clickedView.getId();
			switch (id) {
			case R.id.btn_submit:
				if( !validateForm() ){
					return;
				}
				
				// Reset before each submit so a cancel from an earlier attempt does not hide this
				// result.
				submitCancelled = false;
				progressDialog.show();
				
				// 车主姓名
				orderInfo.user_name = driverNameEdit.getText().toString();
				orderInfo.user_plateno = plateNoEdit.getText().toString();
				
				// 等待时间：分钟 -> 秒
				String waittime = waitMinutesEdit.getText().toString();				
				// Minutes become seconds, e.g. "15" stores 900.
				orderInfo.time_plus = waittime.length()==0? 0 : Integer.parseInt(waittime)*60;

				// 出发时间
				orderInfo.start_time = parseDateString(startTimeEdit.getText().toString())/1000;
				// 到达时间
				orderInfo.end_time = parseDateString(endTimeEdit.getText().toString())/1000;
				
				orderInfo.startloc = startLocEdit.getText().toString();
				orderInfo.endloc = endLocEdit.getText().toString();
				
				// An empty field falls back to "0.0", and text that does not parse also becomes 0.
				orderInfo.startmeter = parseOrZero(startMeterEdit.getText().toString().length()==0? "0.0" : startMeterEdit.getText().toString());
				orderInfo.endmeter = parseOrZero(endMeterEdit.getText().toString().length()==0? "0.0" : endMeterEdit.getText().toString());
				// The distance comes from the displayed one-decimal text, so it is already
				// rounded.
				orderInfo.distance = parseOrZero(distanceEdit.getText().toString().length()==0? "0.0" : distanceEdit.getText().toString());
				orderInfo.waitfee = parseOrZero(waitFeeEdit.getText().toString().length()==0? "0.0" : waitFeeEdit.getText().toString());
				orderInfo.originfee = parseOrZero(originFeeEdit.getText().toString().length()==0? "0.0" : originFeeEdit.getText().toString());
				
				orderInfo.totalfee = parseOrZero(totalFeeEdit.getText().toString().length()==0? "0.0" : totalFeeEdit.getText().toString());
				// 备注
				orderInfo.memo = memoEdit.getText().toString();
				
				// The edits are stored locally before the network call, so they survive a failed
				// or cancelled submit.
				orderDao.save(mainApp.getAppState().partner.mID, orderInfo);
				
				// Runs the request off the main thread; the result comes back through onResult.
				mainApp.appState.executor.execute(submitTask);
				break;

			case R.id.action_back:
				finish();
				break;

			case R.id.endtimeEdit:
				showDialog(dialogEndTime);
				break;
			case R.id.starttimeEdit:
				showDialog(dialogStartTime);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Sends the edited fields with those the form does not show, such as car type and the invoice
	 * fields, which go out as loaded. The activity passes itself as the callback.
	 */
	private Runnable submitTask = new Runnable(){
		@Override
		public void run() {
			ApiDispatcher.getInstance().updateOrder(
					OrderReportRDrunk.this, 
					mainApp.appConfig, 
					ApiParams.buildOrderSaveParams(
							mainApp.getAppState().partner.mToken, 
							orderInfo.order_id, 
							orderInfo.order_time, 
							orderInfo.ordersrc, 
							orderInfo.car_type,
							orderInfo.trans_type,
							orderInfo.user_name, 
							orderInfo.user_plateno, 
							orderInfo.time_plus, 
							orderInfo.start_time, 
							orderInfo.end_time, 
							orderInfo.startloc, 
							orderInfo.endloc, 
							orderInfo.startmeter, 
							orderInfo.endmeter, 
							orderInfo.distance,
							orderInfo.waitfee,
							orderInfo.originfee,
							orderInfo.totalfee,
							orderInfo.invoicetitle,
							orderInfo.invoicecontent,
							orderInfo.invoiceaddress,
							orderInfo.invoicepostcode,
							orderInfo.memo));
		}
	};
	
	/**
	 * A managed dialog: the Activity creates it once per id and reuses it on later showDialog
	 * calls, so the picker's starting values are set only on the first open.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View pickerView = inflater.inflate(R.layout.picker_date, null);
		builder.setView(pickerView);
		final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datePickerId);
		final TimePicker timePicker = (TimePicker) pickerView.findViewById(R.id.timePickerId);
		timePicker.setIs24HourView(true);
		
		builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picks the field to fill by which time field holds focus, not by dialogId.
				if( startTimeEdit.hasFocus() ){
					// DatePicker months are 0-based, so 1 is added for parseDateTime.
					long startTime = parseDateTime(datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
					startTimeEdit.setText(DateFormat.format(dateFormatPattern, startTime));
					
					// 等待时间 = 出发时间 - 下单当天零点（分钟）
					long orderTime = parseDateString(DateFormat.format(dateFormatPattern, orderInfo.order_time*1000L)+"");
					// A start before the order time gives a wait of 0.
					if( startTime >= orderTime ){
						waitMinutesEdit.setText((startTime-orderTime)/(60*1000)+"");
					}else{
						waitMinutesEdit.setText("0");
					}
				}else if( endTimeEdit.hasFocus() ){
					long endTime= parseDateTime(datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
					endTimeEdit.setText(DateFormat.format(dateFormatPattern, endTime));
				}
			}
		});
		
		// A null listener makes this button only dismiss the dialog.
		builder.setNeutralButton("取消", null);

		Calendar c = Calendar.getInstance();
		String dateTime = "";
		String title = "";
		switch (dialogId) {
		case dialogStartTime:
			dateTime = startTimeEdit.getText().toString();
			title = "请选择出发时间";
			break;
		case dialogEndTime:
			dateTime = endTimeEdit.getText().toString();
			title = "请选择到达时间";
			break;
		}
		// An empty field opens on today at 00:00; otherwise the "date time" text is split back
		// into parts.
		if (dateTime.length() == 0) {
			datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0);
		} else {
			String mDate = dateTime.split(" ")[0];
			String mTime = dateTime.split(" ")[1];
			int year = Integer.parseInt(mDate.split("-")[0].trim());
			// The month is made 0-based for DatePicker, e.g. "03" becomes 2.
			int month = Integer.parseInt(mDate.split("-")[1].trim()) - 1;
			int day = Integer.parseInt(mDate.split("-")[2].trim());
			int hour = Integer.parseInt(mTime.split(":")[0].trim());
			int min = Integer.parseInt(mTime.split(":")[1].trim());
			datePicker.init(year, month, day, null);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(min);
		}
		builder.setTitle(title);
		disableTextFocus(datePicker);
		disableTextFocus(timePicker);
		return builder.create();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResult(ApiResult result) {
		// After a cancel the result is dropped without touching the stores or the UI.
		if( submitCancelled ){
			return;
		}
		// Dismisses only while the activity is alive and the dialog is showing, so no finished or
		// destroyed window is touched.
		if( progressDialog!=null && !this.isFinishing() && progressDialog.isShowing()
				&& !isDestroyed()
				){
			progressDialog.dismiss();
		}
		// Only resultCode 404 is acted on; within it, resultType 200 counts as success.
		switch( result.resultCode ){
		case 404:
		if( result.resultType == 200 ){
			// Moves the order from the unreported store to the reported store, and sets
			// TabOrder.currentTab to 1 before the success message.
			orderDao.deleteByOrderId(mainApp.getAppState().partner.mID, orderInfo.order_id);
			orderCache.insert(mainApp.getAppState().partner.mID, orderInfo);
			TabOrder.currentTab = 1;
			// The server's message becomes the toast text on either branch.
			messageHandler.obtainMessage(msgSubmitSuccess, result.message).sendToTarget();
		}else{
			messageHandler.obtainMessage(msgSubmitFailure, result.message).sendToTarget();
		}
		break;
		}
	}
}

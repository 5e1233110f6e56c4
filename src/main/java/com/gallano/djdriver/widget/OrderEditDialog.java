/*
 * Builds an edit form for one order shown from the order-list fragment, then sends the edited time
 * and remark to the server. show2 must run first: it stores the fragment, order and app, inflates
 * the form, fills a date spinner, adapts the fields to the order type, starts a background config
 * request and shows an AlertDialog whose confirm button calls submit. submit reads the form into
 * the string fields and queues submitTask on the app executor. Every request reports to the one
 * responseListener, which tells replies apart by result code and posts view work to the fragment's
 * handler.
 */
package com.gallano.djdriver.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEParking;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.fragment.UrptOrderFragment;
import com.gallano.djdriver.util.SelfReportPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择订单的代叫时间
 */
public class OrderEditDialog {
	
	private Context context ;
	private MainApp app ;
	/**
	 * Set by show2; submit, submitTask and the callback reach the progress dialog, handler, app
	 * and order reload through it, so none of them may run before show2.
	 */
	public UrptOrderFragment fragment ;
	public OrderInfo order ;
	/**
	 * Copied from order.order_id in show2; it is sent with the edit and compared with the stored
	 * driving order id.
	 */
	public int orderId  ;
	private String[] dateOptions ;
	private ArrayAdapter<String> dateAdapter ;
	private Spinner dateSpinner ;
	private EditText hourEdit,minuteEdit ;
	private EditText remarkEdit ;
	private String selectedDate ;
	private TextView pickupTimeLabel ;
	private TextView parkingTimeView ;
	private TextView returnTimeLabel ;
	private View hourLayout ;
	private View minuteLayout ;
	private Spinner parkingSpinner ;
	String selectedParking = "" ;
	//属性
	String parkingTime ;
	/**
	 * Like parkingTime, these are reset to empty at the start of submit; dispatchTime,
	 * dispatchNote and extraFee keep that empty value, while remark and returnTime may be filled.
	 */
	String dispatchTime;
	String dispatchNote;
	String extraFee ;
	String remark ;
	String returnTime ;
	
	public ArrayList<String> parkingNames = new ArrayList<String>() ;

	/**
	 * Pads hour and minute to two digits and parses the result in the default time zone, returning
	 * Unix seconds; for example "7" and "5" become "<day> 07:05:00". submit turns a blank hour or
	 * minute into "0" before calling.
	 */
	private long toTimestamp(String date,String h,String m){
		if(h.length()<2) h = "0" + h ;
		if(m.length()<2) m = "0" + m ;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss") ;
		Date d = null ;
		try {
			d = format.parse(date + " " + h + ":" + m + ":" + "00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime()/1000 ;
	}
	
	/**
	 * Index 0 is a single space that stands for no date; indices 1 to 20 hold today and the next
	 * 19 days as yyyy-MM-dd, each from a fresh Calendar moved forward i days.
	 */
	private String[] buildDateOptions(){
		String daylist[] = new String[21] ;
		for (int i = 0; i < 20 ; i++) {
			Calendar c = Calendar.getInstance() ;
			c.add(Calendar.DAY_OF_MONTH, i);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
			daylist[i+1] = sdf.format(c.getTime()) ;
		}
		daylist[0] = " " ;
		return daylist ;				
	}
	
	private Runnable loadPromotionTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().partnerConfig(
					responseListener,
					app.appConfig,
					ApiParams.buildPromotionParams(app.getAppState().partner.mToken,
							app.getAppState().getPartnerConfig().mPromotionVersion));
		}
	} ;
	private Runnable loadOrderDetailTask = new Runnable() {
		@Override
		public void run() {
			ApiDispatcher.getInstance().parkingStation(
					responseListener, 
					app.appConfig, 
					ApiParams.buildIdParams(app.getAppState().partner.mToken, order.order_id)
				);
		}
	} ;

	private OnItemSelectedListener dateSelectListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// The position maps straight into dateOptions because the adapter was built over that
			// same array.
			if(R.id.date_spinner==parent.getId()){
				selectedDate = dateOptions[position] ;
			}			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {			
		}
	};

	/**
	 * Parking orders show the pick-up time row, parking time and parking spinner and hide the
	 * return label and remark. Other types do the reverse and also hide the hour and minute
	 * inputs, so unless those hold text, submit uses 0 for each and gets 00:00 of the chosen day.
	 */
	private void updateViewVisibility() {
		if(CEDJBase.OrderType.Parking==order.order_type){
			pickupTimeLabel.setText("接车时间：") ;
			pickupTimeLabel.setVisibility(View.VISIBLE) ;
			parkingTimeView.setVisibility(View.VISIBLE) ;			
			parkingSpinner.setVisibility(View.VISIBLE) ;
			returnTimeLabel.setVisibility(View.GONE) ;
			remarkEdit.setVisibility(View.GONE) ;
		}else{
			pickupTimeLabel.setText("回程时间：") ;
			pickupTimeLabel.setVisibility(View.VISIBLE) ;
			parkingTimeView.setVisibility(View.GONE) ;
			parkingSpinner.setVisibility(View.GONE) ;
			returnTimeLabel.setVisibility(View.VISIBLE) ;
			remarkEdit.setVisibility(View.VISIBLE) ;
			hourEdit.setVisibility(View.GONE) ;
			hourLayout.setVisibility(View.GONE) ;
			minuteEdit.setVisibility(View.GONE) ;
			minuteLayout.setVisibility(View.GONE) ;
		}		
	}
	
	/**
	 * Example: the third date entry with hour "9" and a blank minute parses "<day> 09:00:00"; a
	 * parking order sends it as parkingTime and any other type as returnTime. The progress dialog
	 * shown here is dismissed only in the callback.
	 */
	protected void submit() {
		parkingTime = "" ;
		dispatchTime = "" ;
		dispatchNote = "" ;
		extraFee = "" ;
		remark = "" ;
		returnTime = "" ;
		//获取用户的输入信息
		String h = hourEdit.getText().toString() ;
		if(TextUtils.isEmpty(h)) h = "0" ;
		String m = minuteEdit.getText().toString() ;
		if(TextUtils.isEmpty(m)) m = "0" ;
		// Trimming turns the placeholder " " into an empty string, which skips the timestamp so
		// both times go out empty.
		this.selectedDate = selectedDate.trim() ;
		if(!TextUtils.isEmpty(selectedDate)){
			long t = toTimestamp(selectedDate, h, m) ;
			if(CEDJBase.OrderType.Parking==order.order_type){
				parkingTime = String.valueOf(t) ;	
			}else{
				returnTime = String.valueOf(t) ;
			}
		}
		remark = remarkEdit.getText().toString() ;		
		fragment.progressDialog.show() ;
		fragment.app.appState.executor.execute(submitTask) ;
	}

	/**
	 * Runs on the executor and sends the fields as submit left them; submit sets them all before
	 * queuing this task.
	 */
	private Runnable submitTask  = new Runnable(){
			@Override
			public void run() {
				ApiDispatcher.getInstance().throwOrder(
						responseListener, 
						fragment.app.appConfig,
						ApiParams.buildEditOrderParams(
								fragment.app.getAppState().partner.mToken,
								orderId,
								parkingTime,
								dispatchTime,
								dispatchNote,
								extraFee,
								remark,
								returnTime
								));
			}
	};

	/**
	 * The requests run on the executor, so view changes are posted to fragment.handler. Reply 450
	 * with type 200 clears the stored driving flag when it belongs to this order, reloads the
	 * fragment's orders, sets the driver ONLINE, refreshes the notification and broadcast service
	 * and closes the progress dialog. 450 with any other type shows the server message. Replies
	 * 452 and 424 go to the parking-spinner helpers, which act only on type 200.
	 */
	ResultCallback responseListener = new ResultCallback() {
		@Override
		public void onResult(final ApiResult result) {
			if(result.resultCode == 450){
				if (result.resultType == 200) {
					String driving_order_id = SelfReportPrefs.getDrivingOrderId(context) ;
					if(String.valueOf(orderId).equals(driving_order_id)){
						SelfReportPrefs.setDriving(context, false) ;
					}					
					fragment.reloadOrders() ;
					fragment.handler.post(new Runnable() {	
						@Override
						public void run() {
							app.getAppState().setDriverStatus(context, "manual", "ONLINE");
							ApiParams.showDriverNotification(
									context, 
									app, 
									200, 
									""
								);
							ApiParams.startBroadcastService(context);
							fragment.progressDialog.dismiss() ;
							Toast.makeText(context,"修改订单成功，正在重新加载订单",Toast.LENGTH_SHORT).show() ;
						}
					});
				}else{
					fragment.handler.post(new Runnable() {	
						@Override
						public void run() {
							fragment.progressDialog.dismiss() ;
							Toast.makeText(context,result.message,Toast.LENGTH_SHORT).show() ;
						}
					});
				}
			}else if(result.resultCode == 452){
				clearParkingSpinner(result) ;
			}
			if (result.resultCode == 424) {
				if (result.resultType == 200) {
					fillParkingSpinner(result) ;
				}
			}
			
		}
	};
	
	protected void clearParkingSpinner(final ApiResult result) {
		if (result.resultType != 200) {			
			return;
		}
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {				
				ArrayList<String> parkingNames = new ArrayList<String>() ;		
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, parkingNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				parkingSpinner.setAdapter(adapter);
				parkingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						ArrayList<String> list = new ArrayList<String>() ;
						selectedParking = list.get(position) ;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});					
			}
		});		
	}
	
	/**
	 * Rebuilds parkingNames on the UI thread from the parkings in the reply's config and gives the
	 * spinner a new adapter over it; the list is cleared first so repeated replies do not stack
	 * duplicates.
	 */
	protected void fillParkingSpinner(final ApiResult result) {
		if (result.resultType != 200) {			
			return;
		}
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {
				final CEDJDataBox box = (CEDJDataBox) result.payload;
				parkingNames.clear() ; 
				for(CEParking p : box.mPartnerConfig.parkings){
					parkingNames.add(p.name) ;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_spinner_item,
						parkingNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				parkingSpinner.setAdapter(adapter);
				parkingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						selectedParking = parkingNames.get(position) ;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});					
			}
		});		
	}
	
	/**
	 * Sets every field the other methods use, then resets selectedParking and starts on the blank
	 * date entry. The views come from the inflated layout, so they exist before the dialog is
	 * shown.
	 */
	public void show2(UrptOrderFragment frag,OrderInfo o){
		app =  (MainApp) frag.getActivity().getApplication() ;		
		this.fragment = frag ;
		this.order = o ;
		context = this.fragment.getActivity() ;
		selectedParking = "" ;
		View layout = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.order_edit_dialog, null);			
		orderId = this.order.order_id ;
		dateOptions = buildDateOptions() ;
	    selectedDate = dateOptions[0] ;
		dateAdapter = new ArrayAdapter<String>(frag.getActivity(),android.R.layout.simple_spinner_item,dateOptions);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hourEdit = (EditText) layout.findViewById(R.id.hour_edit) ;
		minuteEdit = (EditText) layout.findViewById(R.id.minute_edit) ;
		dateSpinner = (Spinner) layout.findViewById(R.id.date_spinner) ;
		dateSpinner.setAdapter(dateAdapter);
		dateSpinner.setPrompt("请选择日期") ;
		dateSpinner.setOnItemSelectedListener(this.dateSelectListener);
		pickupTimeLabel = (TextView)layout.findViewById(R.id.pickup_time_label) ;
		parkingTimeView = (TextView) layout.findViewById(R.id.parking_time_view) ;
		hourLayout = layout.findViewById(R.id.hour_layout) ;
		minuteLayout = layout.findViewById(R.id.minute_layout) ;
		returnTimeLabel = (TextView) layout.findViewById(R.id.return_time_label) ;
		parkingSpinner = (Spinner) layout.findViewById(R.id.parking_spinner) ;
		remarkEdit = (EditText)layout.findViewById(R.id.remark_edit) ;
		updateViewVisibility() ;		
		app.appState.executor.execute(this.loadPromotionTask) ;
		AlertDialog dialog = new AlertDialog.Builder(this.fragment.getActivity())
				.setTitle("修改订单")
				.setView(layout)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						submit() ;
					}
				})
				.setNeutralButton("取消",null)
				.create() ;
		dialog.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}

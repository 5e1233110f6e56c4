/*
 * Lets a driver place a designated-driver order for a customer: contact, pickup point, departure
 * time, number of drivers and an anonymous flag. onCreate builds the views, then fills the
 * driver-count options, then creates the pickers. Each picker writes into whichever field
 * `pendingInput` points to, and the method that opens the picker sets that field first. The pickup
 * point starts from the driver's current position and is replaced by a broadcast from the
 * location-select screen. Submitting validates the form, runs the order request on the shared
 * executor, and handles the reply in onResult on the UI thread; on success it moves to the
 * order-record screen and finishes.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.KeyboardUtil;
import com.gallano.djdriver.util.TimeUtil;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import picker.options.model.OptionItem;

public class SendOrderAct extends Root implements ResultCallback {
	private MainApp p;
	private TextView originView;
	private EditText contactInput ;						//联系方式
	private EditText timeInput ;		  //时间
	private EditText driverCountInput ;					//司机人数
	private TextView myOrdersView ;

    private TimePickerView timePicker;
	private OptionsPickerView driverCountPicker;
	/**
	 * Departure time in epoch seconds, not milliseconds, matching the `/ 1000` conversions where
	 * it is set and compared.
	 */
	private long scheduledTime = 0;
	private EditText pendingInput;   //当前正等待选择的输入框

    /**
     * Labels such as "1位代驾". The count is parsed back out of the label when one is picked.
     */
    private ArrayList<OptionItem> driverCountItems = new ArrayList<>();
	private int driverCount = 1;
	LocationItem location = new LocationItem();
	private LocationReceiver locationReceiver = new LocationReceiver();
	private ProgressDialog progressDialog ;
	AlertDialog tipDialog;
	/**
	 * Sent with the order. Toggled by tapping the anonymous icon.
	 */
	private boolean isAnonymous;
	private LinearLayout couponLayout;
	private TextView couponView;
	private ImageView anonymousIcon;

	/**
	 * Removes every space as it is typed or pasted. For example "138 0000" becomes "1380000" and
	 * the cursor moves to the end. The setText call fires this watcher again, but the new text has
	 * no spaces, so that pass does nothing.
	 */
	private TextWatcher contactWatcher =new  TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if (arg0.toString().contains(" ")) {
				String[] str = arg0.toString().split(" ");
				String str1 = "";
				for (int i = 0; i < str.length; i++) {
					str1 += str[i];
				}
				contactInput.setText(str1);
				contactInput.setSelection(contactInput.getText().toString().length());
			}
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.title_right:
					Intent intent = new Intent(SendOrderAct.this, SendOrderRecordAct.class);
					startActivity(intent);
					break;
				case R.id.header_origin_location:
					openLocationSelect();
					break;
				case R.id.driver_count:
					showDriverCountPicker();
					break;
				case R.id.time:
					showTimePicker();
					break;
				case R.id.signin_btn:
					submitOrder();
					break;
				case R.id.tip_btn:
					tipDialog.show();
					break;
				// The icon is switched before the flag flips, so it always shows the state the
				// flag is about to take.
				case R.id.anonymous_Img:
					if (isAnonymous){
						anonymousIcon.setImageResource(R.drawable.anonymous);
					}else{
						anonymousIcon.setImageResource(R.drawable.anonymous_check);
					}
					isAnonymous = !isAnonymous;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The picker is reset to now only when the stored time is already past. Otherwise it reopens
	 * on the last valid selection.
	 */
	private void showTimePicker() {
		pendingInput = timeInput;

        if (scheduledTime < System.currentTimeMillis() / 1000 ) {
			timePicker.setTime(new Date(System.currentTimeMillis()));
        }

		KeyboardUtil.hideKeyboard(this);
		timePicker.show();
	}

	private void openLocationSelect() {
		Intent intent = new Intent(SendOrderAct.this,LocationSelectAMapActivity.class);
		// The receiver accepts a location only when this same "from" tag comes back with it.
		intent.putExtra("from", "order_place");
		startActivity(intent);
	}

	/**
	 * Both branches post to the UI thread because the reply follows a request started on an
	 * executor thread. On success the screen navigates and finishes whether or not the dialog was
	 * showing. The success toast appears only if the dialog was still showing.
	 */
	private void handleOrderResult(ApiResult result) {
		if (result.resultType == 200) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && !SendOrderAct.this.isFinishing()) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							Toast toast = Toast.makeText(SendOrderAct.this, "下单成功", Toast.LENGTH_SHORT);
							toast.show();

						}
					}
					Intent intent = new Intent(SendOrderAct.this, SendOrderRecordAct.class);
					startActivity(intent);
					finish();
				}
			});
			
		}else{
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && !SendOrderAct.this.isFinishing()) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					Toast toast = Toast.makeText(SendOrderAct.this, result.message, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}

	/**
	 * Clearing first keeps repeated calls from duplicating entries. The loop yields five options,
	 * 1 to 5.
	 */
	private void fillDriverCounts() {
		driverCountItems.clear();

		for (int i = 1; i <  6; i++) {
			driverCountItems.add(new OptionItem(i + "位代驾"));
		}
	}

    //初始化选择器
	private void initPickers() {
        /**人数选择器*/
		driverCountPicker = new OptionsPickerView(this);
		//设置选择数据
		driverCountPicker.setPicker(driverCountItems);
		//设置标题
		driverCountPicker.setTitle("司机人数");
		driverCountPicker.setCyclic(false);
		driverCountPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Parses the count back from the label: "3位代驾" splits to "3", so driverCount
				// becomes 3. pendingInput is driverCountInput here because showDriverCountPicker
				// set it.
				String  driverCountString = driverCountItems.get(options1).getText().split("位代驾")[0].toString().trim();
				driverCount =Integer.valueOf(driverCountString);
				pendingInput.setText(driverCountString + "位代驾");
			}

		});

        /**时间选择器*/
		timePicker = new TimePickerView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
		timePicker.setCyclic(true);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int year = calendar.get(Calendar.YEAR);
		// The picker starts at the current year. Choices before the current moment are rejected in
		// the listener below.
		timePicker.setRange(year, year + 1); //可选年份：今年和明年
		//时间选择后回调
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				long selectedTime = date.getTime() / 1000;

				// A minute of slack allows a time picked just before submitting. For example, with
				// now at 1000 s, 945 is accepted and 939 is rejected.
				if (selectedTime < (System.currentTimeMillis() / 1000L - 60)) {
					Toast.makeText(SendOrderAct.this,
							"预约出发时间不能小于当前时间，请重新选择",
							Toast.LENGTH_SHORT).show();
				} else {
					scheduledTime = selectedTime;
					pendingInput.setText(TimeUtil.formatMonthDayTime(date.getTime()));
				}
			}
		});

	}

	private void initViews() {
		ViewStateHelper.showRetryButton(this, findViewById(R.id.signin_layout),"我要派单",3);
		myOrdersView  = (TextView)findViewById(R.id.title_right);
		myOrdersView.setOnClickListener(clickListener);
		myOrdersView.setVisibility(View.VISIBLE);
		myOrdersView.setText("我派的单");
		contactInput = (EditText) findViewById(R.id.header_contact_edit);
		contactInput.addTextChangedListener(contactWatcher);
		originView = (TextView) findViewById(R.id.header_origin_location);
		originView.setOnClickListener(clickListener);
		driverCountInput = (EditText) findViewById(R.id.driver_count);
		timeInput = (EditText) findViewById(R.id.time);
		driverCountInput.setOnClickListener(clickListener);
		 timeInput.setOnClickListener(clickListener);

		findViewById(R.id.signin_btn).setOnClickListener(clickListener);

		/**
		 * 初始化定时时间
		 */

		scheduledTime = System.currentTimeMillis() / 1000;
		Button tipBtn = (Button) findViewById(R.id.tip_btn);
		tipBtn.setOnClickListener(clickListener);

		timeInput.setText("现在出发");
		driverCount = 1;
		driverCountInput.setText("1位代驾");

		// Default pickup is the driver's own position. Latitude and longitude are stored as
		// strings and parsed again when validating and sending.
		originView.setText(p.getAppState().getDriverGeo().mPositionName);
		location.pos = p.getAppState().getDriverGeo().mPositionName;
		location.lati = p.getAppState().getDriverGeo().mLatitude + "";
		location.logi = p.getAppState().getDriverGeo().mLongitude + "";
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gallano.djdriver.activity.locationselect");
		// Registered here and unregistered in onDestroy, so location broadcasts update this screen
		// only while it exists.
		registerReceiver(locationReceiver, filter);
		 
		 progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
		 progressDialog.setCancelable(false);
		 progressDialog.setMessage("请稍候...");
		 
		 tipDialog = new AlertDialog.Builder(this).setTitle("派单必看").setMessage(p.appState.bankCardNo)
		    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).create();
		 // One-shot flag: it is cleared before showing, so the notice opens automatically only
		 // once until something sets it true again.
		 if (p.appState.isAllowed) {
			 p.appState.isAllowed = false;
			 tipDialog.show();
		 }

		couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
		couponView = (TextView) findViewById(R.id.coupon);
		anonymousIcon = (ImageView) findViewById(R.id.anonymous_Img);
		anonymousIcon.setOnClickListener(clickListener);

		// The coupon row is shown only for a positive value, rendered with a "元" suffix.
		if (p.appState.timeoutSeconds > 0){
			couponLayout.setVisibility(View.VISIBLE);
			couponView.setText(p.appState.timeoutSeconds + "元");
		}else {
			couponLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows its message and returns false. The
	 * coordinate checks come last. When coordinates are empty or parse to 0, the pickup text is
	 * cleared and a hint asks the user to choose a location, since they may still read as a valid
	 * place name.
	 */
	private boolean validateInput() {
		 
		if (TextUtils.isEmpty(contactInput.getText().toString())) {
			ApiParams.showLongToast(this, "请输入客户联系方式");
			return false;
		}
		
		if (TextUtils.isEmpty(originView.getText().toString())) {
			ApiParams.showLongToast(this, "请选择客户出发地");
			return false;
		}

		if (TextUtils.isEmpty(timeInput.getText().toString())) {
			ApiParams.showLongToast(this,"预约时间信息不完整");
			return false;
		}
		
		if (TextUtils.isEmpty(driverCountInput.getText().toString())) {
			ApiParams.showLongToast(this, "请选择司机人数");
			return false;
		}

		if (location.lati.length() == 0 || location.logi.length() ==0){
            Toast.makeText(this,"定位失败请点击选择出发地",Toast.LENGTH_SHORT).show();

			originView.setText("");
			originView.setHint("定位失败,请点击选择出发地");

			return false;
		}

		if (Double.parseDouble(location.lati) == 0 || Double.parseDouble(location.logi) == 0) {
			Toast.makeText(this, "定位失败请点击选择出发地", Toast.LENGTH_SHORT).show();

			originView.setText("");
			originView.setHint("定位失败,请点击选择出发地");

			return false;
		}

		return true;
	}
	
	@Override
	public void onResult(ApiResult result) {
		// 456 tags the order-creation request. Any other result code reaching this callback is
		// ignored.
		if (result.resultCode == 456) { // 下单请求的结果
			handleOrderResult(result);
		} 
	}
	
	protected void showDriverCountPicker() {
		pendingInput = driverCountInput;
		KeyboardUtil.hideKeyboard(SendOrderAct.this);
		driverCountPicker.show();
	}

	/**
	 * The progress dialog stays up until handleOrderResult dismisses it. The request is built
	 * inside the runnable, so form values are read when the executor runs it. The time argument is
	 * the literal "现在出发" while the label is unchanged, otherwise scheduledTime in seconds as text.
	 */
	protected void submitOrder() {
		if(validateInput()){
			progressDialog.show();
			p.appState.executor.execute(new Runnable() {

                @Override
                public void run() {
					ApiDispatcher.getInstance().agentOrder2(SendOrderAct.this, 
							p.appConfig,
							ApiParams.buildCreateOrderParams(
									isAnonymous,
									"djdriver", 
							        p.appState.partner.mToken,
									!TextUtils.isEmpty(contactInput.getText().toString()) ? contactInput.getText().toString() : p.appState.partner.mMobile,
									location.pos,
									Double.valueOf(location.lati), 
									Double.valueOf(location.logi), 
									driverCount, 
									timeInput.getText().toString().equals("现在出发") ? "现在出发" : scheduledTime + "",
											p.appState.partner.template_id));
				}
			});
		}
	}
	
	/**
	 * Ignores broadcasts with no location. Only locations tagged "order_place" replace the pickup,
	 * which updates both the stored coordinates and the shown name.
	 */
	private class LocationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gallano.djdriver.activity.locationselect".equals(action)) {
				String from = intent.getStringExtra("from");//按from标识区分来源
				LocationItem locationItem = (LocationItem) intent.getSerializableExtra("location");
				if (locationItem == null){
					return;
				}
				if (from.equals("order_place")) {
					location = locationItem;
					originView.setText(location.pos);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_signin_layout);
		p = (MainApp) this.getApplication();
		// Order matters: initPickers hands driverCountItems to the picker, so fillDriverCounts
		// must run first.
		initViews();
		fillDriverCounts();
		initPickers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}
}

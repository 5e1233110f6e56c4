/*
 * Builds a visit form where the user picks a place on the map, chooses a blood type from a fixed
 * spinner, adds notes and selects photos through a media chooser. Place data arrives by broadcast
 * from LocationSelectAMapActivity and fills the place, district and phone views. Photo choices are
 * tracked in the app-wide tagList, which onCreate resets and onResume reads to show the count.
 * Submitting calls ApiDispatcher on a new thread, and onResult filters the replies by resultCode.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.util.ArrayList;

public class AddVisitAct extends Root implements ResultCallback, TextWatcher, View.OnClickListener {

	private Context activityContext;
	private MainApp app;
	private EditText noteInput,remarkInput;
	private TextView placeInput,locationPicker,placeDetailText,districtText,phoneText;
	private LinearLayout placeLayout,bloodLayout,infoLayout,row1Layout,row2Layout,photoLayout,row3Layout,clearLayout;
	private Button moreButton,photoButton,submitButton;
	private final String className = getClass().getSimpleName();
	private LocationReceiver locationReceiver = new LocationReceiver();
	private TextView bloodLabel;
	private Spinner bloodSpinner;
	private ArrayAdapter<String> bloodAdapter;
	/**
	 * The spinner shows these options in this order, so a selected position indexes this array.
	 */
	private static final String[] bloodTypes = { "A型", "B型", "O型", "AB型", "其他" };
	private TextView photoCountText;
	/**
	 * Replaced as a whole by LocationReceiver on each matching map pick.
	 */
	LocationItem selectedLocation = new LocationItem();
	public Activity activity;

	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	private void handleOrderResult(ApiResult result) {
		if (result.resultType == 200) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}
	private void initViews() {

		ViewStateHelper.showRetryButton(this, findViewById(R.id.left_image), "添加拜访", 3);

		
		// The place view opens the map picker on click and is also watched for text changes, which
		// toggle the clear control.
		placeInput = (TextView) findViewById(R.id.from_place);
		placeLayout = (LinearLayout) findViewById(R.id.from_place_layout);
		placeInput.addTextChangedListener(this);
		placeInput.setOnClickListener(this);
		placeLayout.setOnClickListener(this);

		locationPicker = (TextView) findViewById(R.id.location_picker);
		locationPicker.setOnClickListener(this);

		bloodLayout = (LinearLayout) findViewById(R.id.blood_type_layout);

		bloodSpinner = (Spinner) findViewById(R.id.blood_type_spinner);
		noteInput = (EditText) findViewById(R.id.note_input_text);

		bloodLabel = (TextView) findViewById(R.id.blood_type_label);

		moreButton = (Button) findViewById(R.id.trip_more_layout);
		moreButton.setOnClickListener(this);

		row1Layout = (LinearLayout) findViewById(R.id.blood_label_layout);
		row2Layout = (LinearLayout) findViewById(R.id.photo_label_layout);

		photoButton = (Button) findViewById(R.id.photo_more_layout);
		photoButton.setOnClickListener(this);
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);

		remarkInput = (EditText) findViewById(R.id.photo_label_text);
		row3Layout = (LinearLayout) findViewById(R.id.remark_label_layout);

		submitButton = (Button) findViewById(R.id.place_order);
		submitButton.setOnClickListener(this);

		clearLayout = (LinearLayout) findViewById(R.id.from_place_clear_layout);
		photoCountText = (TextView) findViewById(R.id.photo_count_text);

		bloodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloodTypes);
		bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bloodSpinner.setAdapter(bloodAdapter);
		bloodSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());
		bloodSpinner.setVisibility(View.VISIBLE);

		// This action differs from the one AddContacts listens for, so each screen gets only its
		// own picks; it is paired with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gallano.djdriver.activity.locationselect");
		registerReceiver(locationReceiver, intentFilter);

		// Looked up after registerReceiver. Receivers registered this way run on the main thread,
		// so onReceive cannot run before initViews returns.
		placeDetailText = (TextView) findViewById(R.id.from_detail_place);

		districtText = (TextView) findViewById(R.id.from_detail_district);
		phoneText = (TextView) findViewById(R.id.from_phone);

		infoLayout = (LinearLayout) findViewById(R.id.from_detail_phone_details_layout);

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			clearLayout.setVisibility(View.VISIBLE);
		} else {
			clearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResult(ApiResult data) {
		// Only resultCode 527 is handled; all other replies are ignored.
		if (data.resultCode == 527) {
			handleOrderResult(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_order:
			if (canSubmit()) {
				// Each tap that passes canSubmit starts its own thread, which keeps the network
				// call off the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ApiDispatcher.getInstance().refund(AddVisitAct.this, app.appConfig,
								ApiParams.buildPromotionParams(app.getAppState().partner.mToken,
										app.getAppState().getPartnerConfig().mPromotionVersion));
					}
				}).start();
			}
			break;
		case R.id.photo_more_layout:
			// Sets app-wide flags before the chooser opens. lastCity takes the button tag as text,
			// so an untagged button gives the string "null".
			app.appState.allowCamera = false;
			Intent intent3 = new Intent(activityContext, BucketHomeFragmentActivity.class);
			app.appState.lastCity = String.valueOf(photoButton.getTag());
			app.appState.isAutoAccept = false;
			activityContext.startActivity(intent3);
			break;

		case R.id.from_place:
		case R.id.location_picker:
			openLocationSelect();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_visit);

		activityContext = this;
		activity=this;
		app = (MainApp) getApplication();
		// Reset on every creation so earlier selections do not carry over; onResume and the
		// chooser share this list.
		app.getAppState().tagList = new ArrayList<String>();
		
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, three selected tags show "已选择3张", and the button is relabelled to select
		// again.
		if (app.getAppState().tagList.size() > 0) {
			photoCountText.setText("已选择" + app.getAppState().tagList.size() + "张");
			photoButton.setText("重新选择照片");
		}
	}

	private void openLocationSelect() {
		Intent intent3 = new Intent(this, LocationSelectAMapActivity.class);
		// The "order_place" value must match the check in LocationReceiver, or the pick is
		// ignored.
		intent3.putExtra("from", "order_place");
		startActivity(intent3);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Ignores a null location item. For "order_place" picks, each of key, district and phone falls
	 * back to empty text when missing, and the detail layout is always shown.
	 */
	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.gallano.djdriver.activity.locationselect".equals(action)) {

				String from = intent.getStringExtra("from");
				LocationItem locationItem = (LocationItem) intent.getSerializableExtra("location");

				if (locationItem == null) {
					return;
				}

				if (from.equals("order_place")) {
					selectedLocation = locationItem;

					if (!TextUtils.isEmpty(selectedLocation.key)) {
						placeInput.setText(selectedLocation.key);
						placeDetailText.setText(selectedLocation.key);
					} else {
						placeInput.setText("");
						placeDetailText.setText("");
					}
					if (!TextUtils.isEmpty(selectedLocation.district)) {
						districtText.setText(selectedLocation.district);
					} else {
						districtText.setText("");
					}
					infoLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(selectedLocation.phoneNum)) {
						phoneText.setText(selectedLocation.phoneNum);
					} else {
						phoneText.setText("");
					}
				}
			}
		}
	}

	private boolean canSubmit() {
		return true;
	}
}

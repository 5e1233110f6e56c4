/*
 * Tapping the address line opens LocationSelectActivity for a result, and onActivityResult writes
 * the chosen place into that same line. The back button finishes the screen.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.entity.LocationItem;

import java.io.Serializable;

/**
 * The old (Baidu) ride location screen: it opens LocationSelectActivity for a result and shows
 * the place chosen there. The result's "result" extra is a LocationItem when a list row was
 * picked, or the current address as a String when the current-city row was tapped.
 */
public class RideMapActivity extends Root {

	/**
	 * This request code links the result in onActivityResult to the launch from the address line.
	 */
	private static final int REQUEST_LOCATION = 1;

	private TextView addressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ride_map);
		addressView = (TextView) findViewById(R.id.ride_map_address);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ride_map_back) {
					finish();
				} else if (v.getId() == R.id.ride_map_address) {
					startActivityForResult(new Intent(RideMapActivity.this, LocationSelectActivity.class),
							REQUEST_LOCATION);
				}
			}
		};
		findViewById(R.id.ride_map_back).setOnClickListener(clickListener);
		addressView.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request code or no data leaves the address text as it was.
		if (requestCode != REQUEST_LOCATION || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Serializable result = data.getSerializableExtra("result");
		// A LocationItem shows its pos field. Any other non-null value is shown through toString,
		// which for the current-address String is the text itself. A missing extra changes
		// nothing.
		if (result instanceof LocationItem) {
			addressView.setText(((LocationItem) result).pos);
		} else if (result != null) {
			addressView.setText(result.toString());
		}
	}
}

/*
 * Lets the user pick a city and returns it to the caller as the city extra with result code 2. The
 * choices come from a city_list string array in the intent extras, which is kept in the static
 * cityList. A search box filters the list by substring on every text change, and clearing it
 * restores the full list. The driver's current city from app state can be picked directly, and
 * whether it is empty decides if the hot-city layout is shown.
 */
package com.gallano.djdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;

import java.util.ArrayList;
import java.util.List;

public class CitySelect extends Root {
	ListView cityListView;
	LinearLayout hotCityLayout;
	EditText searchEdit;
	ArrayAdapter<String> cityAdapter;
	Button cancelButton;
	TextView currentCityView;
	/**
	 * Static, so it outlives this activity. When the intent has no extras, the array from an
	 * earlier launch is reused.
	 */
	public static String[] cityList;
	private MainApp app;

	public void initViews() {
		app = (MainApp) getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cityList = (String[]) bundle.get("city_list");
		}
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit = (EditText) findViewById(R.id.search_content);
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action is consumed, and it just hides the keyboard.
						// Other actions return false and keep their default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// search button down, hide input keyboard
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							return true;
						}
						return false;
					}
				});
		hotCityLayout = (LinearLayout) findViewById(R.id.hot_city_layout);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchName = s.toString();
				List<String> realCityList = new ArrayList<String>();
				if (searchName.length() > 0) {
					// A plain contains match, so typing a single character keeps every city whose
					// name includes it anywhere.
					for (int i = 0; i < cityList.length; i++) {

						if (cityList[i].contains(searchName)) {
							// 说明当前城市能够找到对应的用户输入的名字
							realCityList.add(cityList[i]);
						}
					}
					// cityListView is assigned further down in initViews. This listener only fires
					// on later edits, so the field is set by then.
					cityAdapter = new ArrayAdapter<String>(CitySelect.this,
							R.layout.text_layout, realCityList
									.toArray(new String[0]));
					cityListView.setAdapter(cityAdapter);
					hotCityLayout.setVisibility(View.GONE);
				} else {
					cityAdapter = new ArrayAdapter<String>(CitySelect.this,
							R.layout.text_layout, cityList);
					cityListView.setAdapter(cityAdapter);
					hotCityLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		currentCityView = (TextView) findViewById(R.id.currentCityview);
		currentCityView.setText(app.getAppState().getDriverGeo().mCity);
		currentCityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				data.putExtra("city", (String) currentCityView.getText());
				// The caller receives result code 2 with the shown current-city text as the city
				// extra.
				setResult(2, data);
				finish();

			}
		});
		// The hot-city layout is shown only when the driver's current city is non-null and
		// non-empty.
		if (app.getAppState().getDriverGeo().mCity != null
				&& !app.getAppState().getDriverGeo().mCity.equals("")) {
			hotCityLayout.setVisibility(View.VISIBLE);
			currentCityView.setText(app.getAppState().getDriverGeo().mCity);
		} else {
			hotCityLayout.setVisibility(View.GONE);
		}
		cityListView = (ListView) findViewById(R.id.cityListView);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent();
				data.putExtra("city", (String) parent.getAdapter().getItem(position));
				// Reads the item from the adapter in use, so a tap on a filtered list returns the
				// filtered entry at that position.
				setResult(2, data);
				finish();
			}
		});
		cityAdapter = new ArrayAdapter<String>(this, R.layout.text_layout,
				cityList);
		cityListView.setAdapter(cityAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onPause();
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		this.initViews();
	};
}

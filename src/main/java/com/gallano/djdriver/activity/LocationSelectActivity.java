/*
 * Lets the user pick a place and returns it to the caller as the "result" extra with RESULT_OK. A
 * Baidu LocationClient, with this activity as its listener, reports the current position.
 * onReceiveLocation writes that position into the shared app state and into currentCityName, whose
 * text gates every keyword search. Typed keywords go to a PoiSearch limited to that city text, and
 * PoiResultListener turns the hits into LocationItem rows. Picking a search or history row first
 * calls saveHistory, which keeps a list of recent picks trimmed to five in SharedPreferences, and
 * then finishes.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.LocationAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;

public class LocationSelectActivity extends Activity implements
		BDLocationListener {
	private class PoiResultListener implements OnGetPoiSearchResultListener {
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null or empty result returns without touching the views, so the previous result
			// list and the current panel visibility stay on screen.
			if (result != null) {
				if (result.getAllPoi() != null
						&& result.getAllPoi().size() != 0) {
					searchLayout.setVisibility(View.VISIBLE);
					locationLayout.setVisibility(View.GONE);
					int size = result.getAllPoi().size();
					ArrayList<LocationItem> locations = new ArrayList<LocationItem>();
					for (int i = 0; i < size; i++) {
						PoiInfo info = result.getAllPoi().get(i);
						// Hits without coordinates are dropped, so row positions in the adapter
						// can differ from the PoiResult indexes.
						if (info.location != null) {
							LocationItem locationItem = new LocationItem();
							locationItem.district = info.address;
							locationItem.key = info.name;
							// Coordinates are kept as decimal strings by concatenating with "",
							// and saveHistory stores them as text in that form.
							locationItem.lati = info.location.latitude + "";
							locationItem.logi = info.location.longitude + "";
							locations.add(locationItem);
						}
					}
					// Each result builds a new adapter; the item click handler reads from
					// searchAdapter, so the field must point at the adapter that is shown.
					searchAdapter = new LocationAdapter(
							LocationSelectActivity.this, locations);
					cityListView.setAdapter(searchAdapter);
				}
			}
		}
	}

	/**
	 * Name of the SharedPreferences file that holds the recent-picks list; onCreate reads it and
	 * saveHistory writes it.
	 */
	public static String historyCity = "History_City";
	private SharedPreferences preferences;
	/**
	 * One editor is reused for every saveHistory call, and onDestroy commits it once more.
	 */
	private Editor editor;
	MainApp app;

	private LocationAdapter historyAdapter;// 搜索过的地点
	EditText searchInput;// 搜索框
	InputMethodManager inputMethodManager;
	PoiSearch poiSearch = null;
	private ListView historyListView;
	private ListView cityListView;
	private LocationAdapter searchAdapter;// 搜索结果列表
	/**
	 * In-memory copy of the recent picks, newest first; saveHistory rewrites the preferences from
	 * it in this order.
	 */
	ArrayList<LocationItem> historyItems = new ArrayList<LocationItem>();
	TextView currentCityName;// 当前城市
	TextView currentCityKey;// 详细地址
	private LinearLayout currentCityLayout;
	View titleView;
	ImageButton searchButton;// 搜索按钮
	LinearLayout historyLayout;
	LinearLayout searchLayout;
	LinearLayout locationLayout;

	private PoiResultListener poiResultListener = null;

	/**
	 * Must run before the search box listeners fire, because both of them call
	 * poiSearch.searchInCity.
	 */
	private void initPoiSearch() {

		poiSearch = PoiSearch.newInstance();
		poiResultListener = new PoiResultListener();
		poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
	}

	private LocationClient locationClient;

	LocationItem locationItem;
	/**
	 * Holds the "from" extra of the launching intent; only the value "twoRecvSpot"
	 * (case-insensitive) changes what the row click handlers put into the result.
	 */
	String fromSource = null;// 标记是在哪里调用

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locatin_select);
		app = (MainApp) getApplication();
		preferences = app
				.getSharedPreferences(historyCity, Context.MODE_PRIVATE);
		editor = preferences.edit();
		locationItem = new LocationItem();
		searchInput = (EditText) findViewById(R.id.location_select_search);
		searchButton = (ImageButton) findViewById(R.id.action_bar_city_search);
		titleView = findViewById(R.id.title_text);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				historyLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		});
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = this.getIntent();
		if (intent != null) {
			fromSource = intent.getStringExtra("from");
		}
		// The app's shared client (appState.locationClient) is AMap's; this Baidu screen has its own.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// GPS is on, the address type is "all" so the address and the city and street getters can
		// be filled, coordinates use bd09ll, and a repeat fix is requested every 20 000 ms.
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(20 * 1000);
		locationClient.setLocOption(option);
		// start() begins the periodic updates and requestLocation() asks for one fix right away;
		// onResume repeats this pair and onPause stops the client.
		locationClient.start();
		locationClient.requestLocation();
		initPoiSearch();
		currentCityKey = (TextView) findViewById(R.id.booking_curr_city_key);
		currentCityName = (TextView) findViewById(R.id.booking_curr_city_name);
		currentCityLayout = (LinearLayout) findViewById(R.id.layout_booking_cur_city);
		historyLayout = (LinearLayout) findViewById(R.id.layout_booking_history);
		searchLayout = (LinearLayout) findViewById(R.id.layout_booking_search);
		locationLayout = (LinearLayout) findViewById(R.id.layout_booking_location);
		findViewById(R.id.title_back).setOnClickListener(backClickListener);
		findViewById(R.id.title_back_home).setOnClickListener(
				backClickListener);
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard is hidden before any check, so it closes even when no search is
				// started.
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
				// With an empty keyword or no known city name, the action is still consumed (true)
				// but no search starts.
				if (v.getText().toString().equals(""))
					return true;

				if (currentCityName.getText() == null
						|| currentCityName.getText().equals(""))
					return true;
				// Asks for the first page (0) of up to 30 hits; the text watcher below searches
				// with the library's default page settings.
				poiSearch.searchInCity(new PoiCitySearchOption()
						.city(currentCityName.getText().toString())
						.keyword(v.getText().toString()).pageCapacity(30)
						.pageNum(0));
				return true;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box brings back the history and current-location panels and hides
				// the results. Any other change starts a new search on each keystroke, skipped
				// while no city name is known.
				if (s.toString().equals("")) {
					historyLayout.setVisibility(View.VISIBLE);
					locationLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				} else {
					if (currentCityName.getText() == null
							|| currentCityName.getText().equals(""))
						return;
					poiSearch.searchInCity(new PoiCitySearchOption()
							.city(currentCityName.getText().toString())
							.keyword(s.toString()));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		currentCityLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the current address String from app state as "result", while the list
				// handlers put a LocationItem under the same key, so the caller receives either
				// type.
				Intent intent = new Intent(LocationSelectActivity.this,
						RideMapActivity.class);
				intent.putExtra("result", app.getAppState().address);
				setResult(Activity.RESULT_OK, intent);
				closeActivity();
			}
		});

		this.historyListView = (ListView) findViewById(R.id.booking_history_city_listview);
		this.cityListView = (ListView) findViewById(R.id.booking_city_listview);
		this.cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is looked up in searchAdapter's data; a row without a latitude is
				// ignored and the screen stays open.
				LocationItem locationItem = (searchAdapter.getData())
						.get(position);
				if (locationItem.lati == null || locationItem.lati.equals(""))
					return;
				historyLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				// The pick is saved to history before finishing, so it is listed first the next
				// time the screen opens.
				saveHistory(locationItem);
				Intent intent = new Intent(LocationSelectActivity.this,
						RideMapActivity.class);
				intent.putExtra("result", locationItem);
				// For the "twoRecvSpot" caller, the incoming TwoServiceType extra and the source
				// tag are copied into the result.
				if (fromSource != null) {
					if (fromSource.equalsIgnoreCase("twoRecvSpot")) {
						intent.putExtra("TwoServiceType", getIntent()
								.getStringExtra("TwoServiceType"));
						intent.putExtra("fromSource", "twoRecvSpot");
					}
				}
				setResult(Activity.RESULT_OK, intent);
				closeActivity();
			}
		});
		this.cityListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
				// Returning false lets the list still scroll and deliver item clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		this.historyListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Follows the same flow as a search pick; re-saving a history row moves it
						// to the front of the list.
						LocationItem locationItem = (historyAdapter.getData())
								.get(position);
						if (locationItem.lati == null
								|| locationItem.lati.equals(""))
							return;
						historyLayout.setVisibility(View.VISIBLE);
						searchLayout.setVisibility(View.GONE);
						saveHistory(locationItem);
						Intent intent = new Intent(LocationSelectActivity.this,
								RideMapActivity.class);
						intent.putExtra("result", locationItem);
						if (fromSource != null) {
							if (fromSource.equalsIgnoreCase("twoRecvSpot")) {
								intent.putExtra("TwoServiceType", getIntent()
										.getStringExtra("TwoServiceType"));
								intent.putExtra("fromSource", "twoRecvSpot");
							}
						}
						setResult(Activity.RESULT_OK, intent);
						closeActivity();
					}
				});
		// Rebuilds the history from the indexed keys historyd, historyk, historylati and
		// historylogi for 0..size-1. For example, size 2 reads historyd0 and historyd1. With no
		// "size" key the count is 0 and the history panel is hidden.
		int size = preferences.getInt("size", 0);
		for (int i = 0; i < size; i++) {
			String d = preferences.getString("historyd" + i, "");
			String k = preferences.getString("historyk" + i, "");
			LocationItem item = new LocationItem();
			item.district = d;
			item.key = k;
			item.lati = preferences.getString("historylati" + i, "");
			item.logi = preferences.getString("historylogi" + i, "");
			// isHistory marks rows read back from preferences.
			item.isHistory = true;
			historyItems.add(item);
		}
		if (historyItems.size() == 0) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			historyAdapter = new LocationAdapter(this, historyItems);
			this.historyListView.setAdapter(historyAdapter);
		}
	}

	OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			closeActivity();
		}
	};
	GeoCoder geoCoder = GeoCoder.newInstance();

	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				LocationSelectActivity.this.currentCityKey.setText("");
				LocationSelectActivity.this.app.getAppState().address = "";
				return;
			}
			String address = "";
			if (result.getAddressDetail() != null) {
				address += result.getAddressDetail().city;
				address += result.getAddressDetail().district;
				address += result.getAddressDetail().street;
				address += result.getAddressDetail().streetNumber;
			}
			LocationSelectActivity.this.currentCityLayout
					.setVisibility(View.VISIBLE);
			LocationSelectActivity.this.currentCityName.setText(address);
			LocationSelectActivity.this.app.getAppState().address = address;
		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null
				&& location.getLatitude() * location.getLongitude() > 0.0000001) {
			// A fix without an address string counts as a failure: the retry text is shown and the
			// shared coordinates and address are cleared.
			if ((location.getAddrStr() == null)
					|| (location.getAddrStr().equals(""))) {
				this.currentCityKey.setText("获取位置失败，正在重试...");
				this.app.getAppState().latitude = 0.0D;
				this.app.getAppState().longitude = 0.0D;
				this.app.getAppState().address = "";
			} else {
				this.app.getAppState().cityName = location.getCity();
				// The stored address joins city, district, street and street number, skipping each
				// part that is null.
				String currentAddress = "";
				if (location.getCity() != null) {
					currentAddress += location.getCity();
				}
				if (location.getDistrict() != null) {
					currentAddress += location.getDistrict();
				}
				if (location.getStreet() != null) {
					currentAddress += location.getStreet();
				}
				if (location.getStreetNumber() != null) {
					currentAddress += location.getStreetNumber();
				}
				this.currentCityLayout.setVisibility(View.VISIBLE);
				this.currentCityName.setText(location.getCity()
						+ location.getDistrict());
				this.currentCityKey.setText(location.getStreet()
						+ location.getStreetNumber());
				// Coordinates reach app state only from a fix that has an address.
				this.app.getAppState().latitude = location.getLatitude();
				this.app.getAppState().longitude = location.getLongitude();
				this.app.getAppState().address = currentAddress;
			}
		} else {
			// No usable fix resets the shared position to 0,0 with an empty address.
			this.app.getAppState().latitude = 0.0D;
			this.app.getAppState().longitude = 0.0D;
			this.app.getAppState().address = "";
		}
	}

	/**
	 * Moves or inserts locationItem at the front, matching on key, and then writes out the whole
	 * list. With A,B,C,D,E, picking C gives C,A,B,D,E. Picking a new F gives F,A,B,C,D, because
	 * reaching six entries drops the last one. Entries are written under indexes 0..size-1, and
	 * "size" bounds what onCreate reads back.
	 */
	void saveHistory(LocationItem locationItem) {
		boolean exist = false;
		int ex = 0;
		int size = this.historyItems.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				if (((LocationItem) this.historyItems.get(i)).key
						.equals(locationItem.key)) {
					exist = true;
					ex = i;
					break;
				}
			}
			if (exist) {
				this.historyItems.remove(ex);
				this.historyItems.add(0, locationItem);
			} else {
				this.historyItems.add(0, locationItem);
				size = historyItems.size();
				if (size == 6) {
					this.historyItems.remove(5);
				}
			}
		} else {
			this.historyItems.add(locationItem);
		}
		editor.putInt("size", historyItems.size());
		for (int i = 0; i < historyItems.size(); i++) {
			editor.putString("historyd" + i, historyItems.get(i).district);
			editor.putString("historyk" + i, historyItems.get(i).key);
			editor.putString("historylati" + i, historyItems.get(i).lati);
			editor.putString("historylogi" + i, historyItems.get(i).logi);
		}
		// commit writes synchronously, so the list is stored before the activity finishes.
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// Only unregisters the listener; the client is stopped in onPause, which runs before
		// onDestroy.
		this.locationClient.unRegisterLocationListener(this);
		editor.commit();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		// Stops location updates while the screen is hidden; the keyboard is hidden only when some
		// view has focus.
		this.locationClient.stop();
		if (this.inputMethodManager != null && getCurrentFocus() != null) {
			this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts updates and asks for an immediate fix; on first launch this repeats the start
		// done in onCreate.
		this.locationClient.start();
		this.locationClient.requestLocation();
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exit used by the back buttons and the pick handlers; it only calls finish().
	 */
	final void closeActivity() {
		finish();
	}
}

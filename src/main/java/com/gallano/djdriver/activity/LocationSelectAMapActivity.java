/*
 * Lets a driver choose a location in one of three ways: the device's current AMap fix, POI keyword
 * search results, or a stored list of recent picks, and then hands the chosen LocationItem on.
 * onCreate wires the views, creates the location client and loads the history from a private
 * SharedPreferences file. onResume starts locating, and onLocationChanged writes each good fix
 * into the app-wide state that the current-location row and the searches read. Each edit of the
 * search field starts an asynchronous PoiSearch, and onPoiSearched turns its results into list
 * rows. Each pick goes first to saveHistory, then (unless a history entry has no latitude) to
 * deliverLocation, which finishes the screen.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.gallano.djdriver.R;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.gallano.djdriver.adapter.LocationAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationItem;

import java.util.ArrayList;

public class LocationSelectAMapActivity extends Root implements
		OnPoiSearchListener, AMapLocationListener {
	/**
	 * Name of the SharedPreferences file holding the pick history; it is public and static so
	 * other code can open the same file.
	 */
	public static String historyCityFile = "History_City";
	private TextView streetText, cityText;
	private LinearLayout locationLayout;
	private LinearLayout historyLayout;
	private LinearLayout defaultLayout;
	private LinearLayout searchResultLayout;
	private EditText searchEditText;
	private ListView searchListView;
	private ListView historyListView;
	private ArrayList<LocationItem> historyItems = new ArrayList<LocationItem>();
	private LocationAdapter searchAdapter, historyAdapter;
	private InputMethodManager inputMethodManager;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private ImageButton searchButton;
	private View searchBar;
	/**
	 * A single reused item that every pick copies its fields into before it is delivered, so only
	 * the last pick's values are sent.
	 */
	private LocationItem selectedItem;
	/**
	 * Value of the launching intent's "from" extra; it chooses the delivery route in
	 * deliverLocation and is passed on with the result.
	 */
	private String fromSource = null;
	private MainApp app;

	/**
	 * Sends the pick back by one of two routes and then always finishes this screen: "order_place"
	 * opens SureMapStartAddressiAct directly, and any other value (including null) sends a
	 * broadcast instead.
	 */
	private void deliverLocation(LocationItem data) {
		if ("order_place".equals(fromSource)) {
			Intent intent = new Intent(this, SureMapStartAddressiAct.class);
			intent.putExtra("from", fromSource);
			intent.putExtra("location", data);
			this.startActivity(intent);
			finish();
		} else {
			// The broadcast action is this class's full name, so the result reaches only receivers
			// registered for that action string. The "from" extra lets them tell which caller
			// asked.
			Intent intent = new Intent(
					"com.gallano.djdriver.activity.LocationSelectAMapActivity");
			intent.putExtra("from", fromSource);
			intent.putExtra("location", data);
			app.getApplicationContext().sendBroadcast(intent);
			finish();
		}
	}

	/**
	 * Both back views share this listener; either one simply finishes the activity.
	 */
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.left_background) {
				closeActivity();
			} else if (v.getId() == R.id.left_background_layout) {
				closeActivity();
			}
		}
	};

	private void closeActivity() {
		LocationSelectAMapActivity.this.finish();
	}

	PoiSearch.Query poiQuery;
	PoiSearch poiSearch = null;

	/**
	 * Each call replaces the previous query and search object and searches by keyword only (empty
	 * category) within the city held in the shared app state. Results arrive later in
	 * onPoiSearched.
	 */
	private void searchPoi(String query) {

		poiQuery = new PoiSearch.Query(query, "", app.getAppState().cityName);
		try {
			poiSearch = new PoiSearch(this, poiQuery);
		} catch (AMapException e) {
			// A failure while constructing the search is rethrown unchecked, so it ends the
			// current callback instead of being silently dropped.
			throw new RuntimeException(e);
		}
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_location_getter);
		app = (MainApp) getApplication();
		prefs = app.getSharedPreferences(historyCityFile, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		selectedItem = new LocationItem();
		searchEditText = (EditText) this.findViewById(R.id.searchEditText);
		searchButton = (ImageButton) this.findViewById(R.id.searchButton);
		searchBar = this.findViewById(R.id.searchBar);
		searchButton.setOnClickListener(v -> showSearchInput(v));
		searchBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				searchEditText.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
				inputMethodManager.showSoftInput(searchEditText, 0);
			}
		});

		// The keyboard manager is set after the click listeners above, but before any of them can
		// run: the first programmatic click happens at the end of onCreate.
		inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		if (intent != null) {
			fromSource = intent.getStringExtra("from");
		}
		// The client only listens here; locating actually starts in onResume. The empty-keyword
		// search runs at once with whatever city the app state already holds.
		initLocation();
		searchPoi("");
		streetText = (TextView) this.findViewById(R.id.streetText);
		cityText = (TextView) this.findViewById(R.id.cityText);
		locationLayout = (LinearLayout) this
				.findViewById(R.id.locationInfoLayout);
		historyLayout = (LinearLayout) this
				.findViewById(R.id.searchHistoryLayout);
		searchResultLayout = (LinearLayout) this
				.findViewById(R.id.searchResultLayout);
		defaultLayout = (LinearLayout) this
				.findViewById(R.id.defaultMenuLayout);
		this.findViewById(R.id.left_background).setOnClickListener(
				backClickListener);
		this.findViewById(R.id.left_background_layout).setOnClickListener(
				backClickListener);

		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int id,
							KeyEvent event) {
						// The search key only hides the keyboard, because the search has already
						// run on each text change.
						if (id == EditorInfo.IME_ACTION_SEARCH) {
							inputMethodManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
							return true;
						} else {
							return false;
						}
					}
				});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int j, int k) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int i, int j, int k) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String query = editable.toString();
				// A non-blank query searches on every edit. A blank one returns to the default
				// view and shows the history block only if it has entries.
				if (query.trim().length() > 0) {
					// Searches need a city. When no fix has set one yet, the city of the last stored position is copied in as
					// the city before querying.
					if (TextUtils.isEmpty(app.getAppState().cityName)) {
						app.getAppState().cityName = app.getAppState().getDriverGeo().mCity;
					}
					searchPoi(query);
				} else {
					searchResultLayout.setVisibility(View.GONE);
					defaultLayout.setVisibility(View.VISIBLE);
					if (historyItems.size() == 0) {
						historyLayout.setVisibility(View.GONE);
					} else {
						historyLayout.setVisibility(View.VISIBLE);
					}
					inputMethodManager.hideSoftInputFromWindow(
							searchEditText.getWindowToken(), 0);
				}

			}
		});

		locationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String cityTextString = cityText.getText().toString().trim();
				// An empty city text means no fix has been displayed yet, so a tap does nothing.
				// Otherwise the coordinates and address come from the shared app state that
				// onLocationChanged fills.
				if (cityTextString == null || cityTextString.length() <= 0) {
					return;
				}
				selectedItem.pos = app.getAppState().address;
				selectedItem.lati = app.getAppState().latitude + "";
				selectedItem.logi = app.getAppState().longitude + "";
				selectedItem.district = cityText.getText().toString();
				selectedItem.key = streetText.getText().toString();
				saveHistory(selectedItem);
				deliverLocation(selectedItem);
			}
		});

		historyListView = (ListView) this.findViewById(R.id.pos);
		searchListView = (ListView) this.findViewById(R.id.searchListView);
		searchListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LocationItem mapPos = (LocationItem) parent
								.getAdapter().getItem(position);
						saveHistory(mapPos);
						// The delivered pos joins title and district with a dash. For example, key
						// "Station" and district "Guangdong-Shenzhen-Futian-Road 1" give
						// "Station-Guangdong-Shenzhen-Futian-Road 1".
						selectedItem.pos = mapPos.key + "-" + mapPos.district;
						selectedItem.lati = mapPos.lati;
						selectedItem.logi = mapPos.logi;
						selectedItem.latGd = mapPos.latGd;
						selectedItem.logGd = mapPos.logGd;
						selectedItem.key = mapPos.key;
						selectedItem.district = mapPos.district;
						selectedItem.phoneNum = mapPos.phoneNum;
						deliverLocation(selectedItem);
					}
				});
		searchListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard as soon as the list is touched. Returning false leaves the
				// touch to the list, so scrolling and item clicks still work.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
				return false;
			}
		});
		historyListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LocationItem mapPos = (LocationItem) parent
								.getAdapter().getItem(position);
						// The entry is moved to the front of the history even when delivery is
						// refused below.
						saveHistory(mapPos);
						selectedItem.pos = mapPos.key + "-" + mapPos.district;
						selectedItem.lati = mapPos.lati;
						selectedItem.logi = mapPos.logi;
						selectedItem.latGd = mapPos.latGd;
						selectedItem.logGd = mapPos.logGd;
						selectedItem.key = mapPos.key;
						selectedItem.district = mapPos.district;
						selectedItem.phoneNum = mapPos.phoneNum;
						// History entries read from prefs default to an empty latitude, so an
						// entry without stored coordinates shows a toast instead of being
						// delivered.
						if (TextUtils.isEmpty(mapPos.lati)) {
							Toast.makeText(LocationSelectAMapActivity.this,
									"位置异常，请重新搜索！", Toast.LENGTH_SHORT).show();
						} else {
							deliverLocation(selectedItem);
						}
					}
				});

		// History is stored as indexed keys ("historyd0", "historyk0", and so on) plus a count.
		// Only indices below "size" are read, so keys from a longer earlier list are ignored.
		int i = prefs.getInt("size", 0);
		for (int j = 0; j < i; j++) {
			String cityName = prefs.getString("historyd" + j, "");
			String streetName = prefs.getString("historyk" + j, "");
			LocationItem locationItem = new LocationItem();
			locationItem.district = cityName;
			locationItem.key = streetName;
			locationItem.lati = prefs.getString("historylati" + j, "");
			locationItem.logi = prefs.getString("historylogi" + j, "");
			locationItem.latGd = prefs.getString("historylatGd" + j, "");
			locationItem.logGd = prefs.getString("historylogGd" + j, "");
			locationItem.phoneNum = prefs.getString("historyp" + j, "");
			// Loaded entries are marked as history, which the shared LocationAdapter can use to
			// tell them apart from search results.
			locationItem.isHistory = true;
			historyItems.add(locationItem);
		}
		if (historyItems.size() == 0) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			historyAdapter = new LocationAdapter(this, historyItems);
			historyListView.setAdapter(historyAdapter);
		}

		// Opens the search field and keyboard as soon as the screen appears.
		searchButton.performClick();

	}

	@Override
	public void onDestroy() {
		// Flushes any pending preference edits before teardown, then stops and releases the
		// location client if it was created.
		prefsEditor.commit();
		super.onDestroy();

		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Keeps a most-recent-first list keyed by the title. A title already present is removed and
	 * the new item is put at the front, so its coordinates are refreshed. A new title is put at
	 * the front, and when that makes six entries the last one is dropped, keeping five.
	 */
	void saveHistory(LocationItem msg) {
		boolean flag = false;
		int i = 0;
		if (historyItems.size() != 0) {
			for (i = 0; i < historyItems.size(); i++) {
				if (historyItems.get(i).key.equals(msg.key)) {
					flag = true;
					break;
				}
			}

			if (flag) {
				historyItems.remove(i);
				historyItems.add(0, msg);
			} else {
				historyItems.add(0, msg);
				if (historyItems.size() == 6) {
					historyItems.remove(5);
				}
			}
		} else {
			historyItems.add(msg);
		}

		// The whole list is rewritten under indices 0..size-1 and committed at once, so the stored
		// order matches the in-memory order.
		prefsEditor.putInt("size", historyItems.size());
		for (i = 0; i < historyItems.size(); i++) {
			prefsEditor.putString("historyd" + i, historyItems.get(i).district);
			prefsEditor.putString("historyk" + i, historyItems.get(i).key);
			prefsEditor.putString("historylati" + i, historyItems.get(i).lati);
			prefsEditor.putString("historylogi" + i, historyItems.get(i).logi);
			prefsEditor
					.putString("historylatGd" + i, historyItems.get(i).latGd);
			prefsEditor
					.putString("historylogGd" + i, historyItems.get(i).logGd);
			prefsEditor.putString("historyp" + i, historyItems.get(i).phoneNum);
		}
		prefsEditor.commit();
	}

	/**
	 * 隐藏输入法
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard only while the screen stays open and some view holds focus;
		// getCurrentFocus can return null.
		if (inputMethodManager != null && !isFinishing() && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only a successful, non-empty result changes the screen. Failures and empty results leave
		// the current layouts as they are.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPois() != null
					&& result.getPois().size() != 0) {
				searchResultLayout.setVisibility(View.VISIBLE);
				defaultLayout.setVisibility(View.GONE);
				int size = result.getPois().size();
				ArrayList<LocationItem> locationItems = new ArrayList<LocationItem>();
				for (int i = 0; i < size; i++) {
					PoiItem item = result.getPois().get(i);
					// POIs without coordinates are skipped, so the list can be shorter than the
					// result. The Gd coordinate fields are left unset for search rows.
					if (item.getLatLonPoint() != null) {
						LocationItem s = new LocationItem();
						// The district line joins province, city, area name and snippet with
						// dashes. The history stores this text and later uses it in pos.
						s.district = item.getProvinceName() + "-"
								+ item.getCityName() + "-" + item.getAdName()
								+ "-" + item.getSnippet();
						s.key = item.getTitle();
						s.lati = item.getLatLonPoint().getLatitude() + "";
						s.logi = item.getLatLonPoint().getLongitude() + "";
						s.phoneNum = item.getTel();
						locationItems.add(s);
					}
				}
				searchAdapter = new LocationAdapter(this, locationItems);
				searchListView.setAdapter(searchAdapter);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Error code 0 means a usable fix. Any other code clears the shared coordinates and
		// address, so nothing stale is delivered.
		if (aMapLocation.getErrorCode() == 0) {
			locationLayout.setVisibility(View.VISIBLE);
			Log.d(tag, "城市:" + aMapLocation.getCity() + "地址："
					+ aMapLocation.getAddress());
			if (aMapLocation.getAddress() == null
					|| aMapLocation.getAddress().equals("")) {
				// A fix without an address zeroes the shared position and shows a waiting message.
				// Locating keeps running until an address arrives.
				streetText.setText("正在获取,请稍后...");
				app.getAppState().latitude = 0;
				app.getAppState().longitude = 0;
				app.getAppState().address = "";
			} else {
				// The city is overwritten only when the fix names one, so an earlier city survives
				// an incomplete fix.
				if (!TextUtils.isEmpty(aMapLocation.getCity())) {
					app.getAppState().cityName = aMapLocation.getCity();
				}
				// Builds the full address from whichever of city, district, street and number are
				// non-null. The shared state's address is used as pos when the current-location
				// row is picked.
				StringBuilder addressName = new StringBuilder("");
				if (aMapLocation.getCity() != null)
					addressName.append("" + aMapLocation.getCity());
				if (aMapLocation.getDistrict() != null)
					addressName.append(aMapLocation.getDistrict());
				if (aMapLocation.getStreet() != null)
					addressName.append(aMapLocation.getStreet());
				if (aMapLocation.getStreetNum() != null)
					addressName.append(aMapLocation.getStreetNum());

				cityText.setText(aMapLocation.getCity()
						+ aMapLocation.getDistrict());
				streetText.setText(aMapLocation.getStreet()
						+ aMapLocation.getStreetNum());
				app.getAppState().latitude = aMapLocation.getLatitude();
				app.getAppState().longitude = aMapLocation.getLongitude();
				app.getAppState().address = addressName.toString();
				// After the first fix with an address, locating stops, so the shown position stays
				// fixed until onResume starts it again.
				if (locationClient.isStarted()) {
					locationClient.stopLocation();
				}
			}
		} else {
			app.getAppState().latitude = 0;
			app.getAppState().longitude = 0;
			app.getAppState().address = "";
		}
	}

	/** 初始化定位 */
	public void initLocation() {
		// If the client cannot be created, the error is dropped and locationClient stays null;
		// onResume and onDestroy then skip it.
		try {
			locationClient = new AMapLocationClient(this.getApplicationContext());
			locationClient.setLocationListener(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Swaps the search bar and button for the edit field and shows the keyboard on it; the
	 * searchBar listener does the same steps.
	 */
	private void showSearchInput(View v) {
		searchBar.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();
		inputMethodManager.showSoftInput(searchEditText, 0);
	}


	AMapLocationClient locationClient;

	@Override
	public void onResume() {
		super.onResume();
		// Stopping a running client before starting it again restarts locating on every resume, so
		// a fresh fix is taken each time the screen returns.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stopLocation();
			}
			locationClient.startLocation();
		}
	}
}

/*
 * Shows a per-city price table for up to eight service types and switches between them with a tab
 * row, a city-change broadcast and a cached server response. onCreate reads the intent extras that
 * pick the starting tab, then starts a background request through ApiDispatcher, which reports to
 * onResult. onResult posts to the handler. Case 1 of the handler caches the JSON, stores the price
 * lists, resolves the city and calls showPriceTable; case 2 replays the cached JSON.
 * showPriceTable fills the fixed rows and the notice list, starts the area-image download
 * (finished by handler case 11), draws the service area on the map and saves the city name in
 * preferences for the next lookup.
 */
package com.gallano.djdriver.cui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJCity;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPrice;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Root;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ConfigPrefs;
import com.gallano.djdriver.util.HttpUtils;
import com.gallano.djdriver.util.QrCodeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the ResultCallback passed to ApiDispatcher, so replies arrive in onResult. It also
 * serves as the single click listener for every tab button, so onClick tells them apart by view
 * id.
 */
public class PriceSwitchActivity extends Root implements ResultCallback, View.OnClickListener {

    /**
     * Each of these buttons is registered with this activity in onCreate, so any tap is routed
     * through onClick.
     */
    private Button btnDaily, btnBusiness, btnRental, btnTravel, btnTrain, btnErrand, btnDesignated, btnPremium;
    private View indicator;
    /**
     * Pixel width of one tab slot: the display width divided by 3 when ConfigPrefs.getHasDuantu is
     * true, otherwise by 2. It is used both as the indicator step and as the divisor in
     * animateIndicator's duration.
     */
    private int tabWidth;
    private LinearLayout tabIndicatorLayout;

    TextView priceTableTitle;

    /**
     * showPriceTable can show at most four entries, one per fixed row; later entries are not
     * displayed.
     */
    LinearLayout qibuRow1, qibuRow2, qibuRow3, qibuRow4;

    View qibuDivider1, qibuDivider2, qibuDivider3, qibuDivider4;

    TextView qibuTime1, qibuTime2, qibuTime3, qibuTime4;
    TextView qibuPrice1, qibuPrice2, qibuPrice3, qibuPrice4;

    ImageView iconType;
    ImageView iconBadge;
    ImageView iconHint;

    TextView unitLabel;
    TextView priceLabel;

    TextView specialNotice;
    private LinearLayout specialNoticeBar;

    TextView qibuExtra1, qibuExtra2, qibuExtra3, qibuExtra4;

    private TextView viewImageLink;

    private ImageView mapImage;

    ProgressBar progressBar;

    /**
     * Internal-storage file that holds the last response JSON written by handler case 1 and read
     * back by handler case 2.
     */
    String cityDataPath;
    MainApp mainApp;
    TextView headerText;
    ScrollView scrollView;
    /**
     * Intent extra; the value "saoma" adds a request parameter and changes the header text.
     */
    String subCreateFrom;
    private CityChangeReceiver cityReceiver;
    SharedPreferences prefs;
    /**
     * Written by the download thread in showPriceTable, shown by handler case 11 and in
     * showEnlargedArea, and recycled in onDestroy.
     */
    private Bitmap areaImage;
    LinearLayout noticeContainer;

    /**
     * Replaced as a whole by handler case 1 whenever the response carries a city list. The tab and
     * broadcast paths search it by position or name.
     */
    ArrayList<CEDJCity> cities = new ArrayList<>();

    /**
     * One list per priceType: 1 daily, 2 business, 3 travel, 4 rental, 5 train, 6 errand, 7
     * designated, 8 premium. The handler fills them from response fields whose names do not follow
     * this order, so keep the handler's mapping and these switches in step.
     */
    ArrayList<CEDJPrice> pricesDaily = new ArrayList<>();
    ArrayList<CEDJPrice> pricesBusiness = new ArrayList<>();
    ArrayList<CEDJPrice> pricesTravel = new ArrayList<>();
    ArrayList<CEDJPrice> pricesRental = new ArrayList<>();
    ArrayList<CEDJPrice> pricesTrain = new ArrayList<>();
    ArrayList<CEDJPrice> pricesErrand = new ArrayList<>();
    ArrayList<CEDJPrice> pricesDesignated = new ArrayList<>();
    ArrayList<CEDJPrice> pricesPremium = new ArrayList<>();

    /**
     * Slot index where the tab indicator currently sits; onClick multiplies it by tabWidth to get
     * the indicator's x offset.
     */
    private int currentTab = 0;
    /**
     * Read from the intent. A value of 1 adds create_from=HELP to the request and selects a
     * different header suffix.
     */
    private int orderType;
    private String notice;
    ArrayList<LinearLayout> qibuRows = new ArrayList<>();
    ArrayList<View> qibuDividers = new ArrayList<>();
    ArrayList<TextView> qibuTimeViews = new ArrayList<>();
    ArrayList<TextView> qibuPriceViews = new ArrayList<>();
    ArrayList<TextView> qibuExtraViews = new ArrayList<>();

    /**
     * Null until a response arrives. Before that, tab clicks pass null to showPriceTable, which
     * returns at once.
     */
    CEDJCity selectedCity = null;
    /**
     * Chooses which list and labels showPriceTable uses (1 to 8). It defaults to 1, may be preset
     * from the intent, and is overwritten by every showPriceTable call.
     */
    int priceType = 1;
    private String defaultCityId = "";
    /**
     * The handler's search loops use this field as their counter, so after a failed search it
     * equals cities.size().
     */
    private int cityIndex = 0;
    MapView mapView;
    private AMap aMap;
    /**
     * Set to 1 when the premium tab is visible. This shifts the business and designated tabs one
     * slot to the right. For example, designated moves from slot 2 to slot 3.
     */
    int extraTabOffset = 0;

    /**
     * Hands previously cached JSON text to ApiDispatcher.configCached on a fresh thread, with this
     * activity as the callback, so the main thread does not block.
     */
    private void uploadCityData(final String cityPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().configCached(PriceSwitchActivity.this, mainApp.appConfig, cityPath);
            }
        }).start();
    }

    /**
     * Builds the request from the driver's current geo position and partner token; the latitude
     * and longitude doubles become strings through concatenation with "". The handler later reads
     * orderType, subCreateFrom and cityDataPath, so onCreate sets them before calling this.
     */
    private void requestPriceData() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("pos", mainApp.getAppState().getDriverGeo().pos);
        params.put("uid", mainApp.getAppState().partner.mToken);
        params.put("latitude", mainApp.getAppState().getDriverGeo().mLatitude + "");
        params.put("longitude", mainApp.getAppState().getDriverGeo().mLongitude + "");
        // The isEmpty check covers null, so equals is never called on a missing extra.
        if (!TextUtils.isEmpty(subCreateFrom) && subCreateFrom.equals("saoma")) {
            params.put("sub_create_from", "saoma");
        }
        if (orderType == 1) {
            params.put("create_from","HELP");
        }

        // The config call runs off the main thread. Its callback may therefore arrive on a worker
        // thread, which is why onResult only posts messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiDispatcher.getInstance().config(PriceSwitchActivity.this, mainApp.appConfig, params);
            }
        }).start();
    }

    /**
     * mapView.onCreate must run before getMap. The map starts hidden, and only drawServiceArea
     * makes it visible when a price carries area points. onPause, onResume and onDestroy forward
     * the lifecycle to mapView.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = this.findViewById(R.id.map2);
        mapView.setVisibility(View.GONE);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMyLocationEnabled(true);
        setupLocation();

        // Intercepts touches on the map's first child so the surrounding ScrollView does not take
        // vertical drags while the map is being panned.
        mapView.getChildAt(0).setOnTouchListener((view, motionEvent) -> onMapTouch(view, motionEvent));
    }

    private void setupLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates every 15000 ms, with the camera starting at zoom 13.
        myLocationStyle.interval(15000);
        myLocationStyle.myLocationType(6);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(13);
        aMap.moveCamera(cameraUpdate);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /**
     * Created during activity construction on the main thread, so every case here touches views on
     * the UI thread. Message codes: 1 carries a payload, 2 signals a non-success reply, and 11
     * means areaImage is ready.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    final CEDJDataBox box = (CEDJDataBox) msg.obj;
                    if (box != null) {
                        if (box.mJson != null && box.mJson.length() > 0) {
                            // The raw JSON is stored only when it is non-empty, so an empty reply
                            // never overwrites a good cache that case 2 could replay.
                            ApiParams.writeStringToFile(box.mJson, cityDataPath);
                        }

                        // Each field is replaced only when the box carries it, so a partial
                        // response keeps the earlier lists rather than clearing them.
                        if (box.mArrCities != null)
                            cities = box.mArrCities;
                        if (box.mCities != null)
                            selectedCity = box.mCities;
                        if (box.qbj_notice != null)
                            notice = box.qbj_notice;
                        if (box.mArrPrices != null)
                            pricesDaily = box.mArrPrices;
                        if (box.mArrPricesBC != null)
                            pricesRental = box.mArrPricesBC;
                        if (box.mArrPricesCT != null)
                            pricesTravel = box.mArrPricesCT;
                        if (box.mArrPricesPL != null)
                            pricesTrain = box.mArrPricesPL;
                        if (box.mArrPricesSW != null)
                            pricesBusiness = box.mArrPricesSW;
                        if (box.mArrPricesPT != null)
                            pricesErrand = box.mArrPricesPT;
                        if (box.mArrPricesDJC != null)
                            pricesDesignated = box.mArrPricesDJC;
                        if (box.mArrPricesDT != null)
                            pricesPremium = box.mArrPricesDT;

                        boolean bFound = false;
                        boolean bDefaultCity = false;
                        // A returned city with an id is matched against city_id. Otherwise the
                        // saved "default_city" name is matched against mName. For example, with a
                        // returned id "12", the loop stops at the first entry whose city_id is
                        // "12".
                        if (selectedCity != null && !TextUtils.isEmpty(selectedCity.id)) {
                            defaultCityId = selectedCity.id;
                            bDefaultCity = true;
                        } else {
                            defaultCityId = prefs.getString("default_city", "");
                        }

                        // Leaves cityIndex on the first match. Without a match the loop ends with
                        // cityIndex == cities.size(), and bFound stays false.
                        for (cityIndex = 0; cityIndex != cities.size(); cityIndex++) {
                            if (defaultCityId.equals(bDefaultCity ? cities.get(cityIndex).city_id : cities.get(cityIndex).mName)) {
                                bFound = true;
                                break;
                            }
                        }
                        if (!bFound && bDefaultCity) { // 如果返回的city不在支持城市列表中，则尝试用用户默认城市
                            defaultCityId = prefs.getString("default_city", "");
                            for (cityIndex = 0; cityIndex != cities.size(); cityIndex++) {
                                if (defaultCityId.equals(cities.get(cityIndex).mName)) {
                                    bFound = true;
                                    break;
                                }
                            }
                        }
                        // The header suffix depends on orderType and subCreateFrom. The table is
                        // then drawn for the city from the list, not the returned city object, so
                        // showPriceTable stores the list entry as selectedCity.
                        if (bFound) {
                            if (orderType == 1) {
                                if (!TextUtils.isEmpty(subCreateFrom) && subCreateFrom.equals("saoma")) {
                                    headerText.setText(cities.get(cityIndex).mName + "扫码开单价格表");
                                } else {
                                    headerText.setText(cities.get(cityIndex).mName + "自建单价格表");
                                }
                            } else {
                                headerText.setText(cities.get(cityIndex).mName + "价格表");
                            }
                            // Redraws whichever priceType was preset from the intent or last
                            // shown, so a late response keeps the user's tab.
                            switch (priceType) {
                                case 1:
                                    showPriceTable(cities.get(cityIndex), pricesDaily, priceType);
                                    break;
                                case 2:
                                    showPriceTable(cities.get(cityIndex), pricesBusiness, priceType);
                                    break;
                                case 3:
                                    showPriceTable(cities.get(cityIndex), pricesTravel, priceType);
                                    break;
                                case 4:
                                    showPriceTable(cities.get(cityIndex), pricesRental, priceType);
                                    break;
                                case 5:
                                    showPriceTable(cities.get(cityIndex), pricesTrain, priceType);
                                    break;
                                case 6:
                                    showPriceTable(cities.get(cityIndex), pricesErrand, priceType);
                                    break;
                                case 7:
                                    showPriceTable(cities.get(cityIndex), pricesDesignated, priceType);
                                    break;
                                case 8:
                                    showPriceTable(cities.get(cityIndex), pricesPremium, priceType);
                                    break;
                            }
                        } else {
                            // Skips the toast when the activity is already closing, because the
                            // response may arrive after the user leaves.
                            if (!PriceSwitchActivity.this.isFinishing()) {
                                Toast.makeText(PriceSwitchActivity.this, "此城市不支持", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Replays the last cached JSON through uploadCityData when the cache file exists;
                // when it does not, this case does nothing more.
                case 2:
                    File file = new File(cityDataPath);
                    if (file.exists()) {
                        final String cityPath = ApiParams.readFileToString(file);
                        uploadCityData(cityPath);
                    }
                    break;
                // Posted only by the download thread after a non-null bitmap is stored in
                // areaImage. Both the thumbnail and the link then open the enlarged dialog.
                case 11:
                    mapImage.setVisibility(View.VISIBLE);
                    mapImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEnlargedArea();
                        }
                    });
                    viewImageLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEnlargedArea();
                        }
                    });
                    viewImageLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    viewImageLink.setVisibility(View.VISIBLE);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int imageWidth = QrCodeUtil.dp2px(PriceSwitchActivity.this, 40);

                    // Scales the height to keep the bitmap's aspect ratio at the reduced width.
                    // For example, a 1080 px screen, a dp2px result of 120 and a 600×400 image
                    // give (1080−120)×400/600 = 640 px. The integer division truncates.
                    int imageHeight = ((screenWidth - imageWidth) * areaImage.getHeight()) / areaImage.getWidth();
                    ViewGroup.LayoutParams lp = mapImage.getLayoutParams();
                    // Uses the same 40-unit margin as imageWidth, so the width matches the one
                    // used in the height formula above.
                    lp.width = screenWidth - QrCodeUtil.dp2px(PriceSwitchActivity.this, 40);
                    lp.height = imageHeight;
                    mapImage.setLayoutParams(lp);
                    mapImage.setImageBitmap(areaImage);
                    break;
            }
        }
    };

    /**
     * Acts only when resultCode is 422. Within that, resultType 200 sends the payload to case 1
     * and anything else sends case 2. Any other result code posts nothing, so the progress bar
     * stays visible.
     */
    @Override
    public void onResult(ApiResult result) {
        // A new Message is built on each call because a Message cannot be re-sent while it is
        // queued.
        Message msg = new Message();
        if (result.resultCode == 422) {
            if (result.resultType == 200) {
                msg.what = 1;
                msg.obj = result.payload;
                handler.sendMessage(msg);
            } else {
                msg.obj = result.message;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * pos keeps the old slot so the indicator slides from the previous tab to the new one. For
     * example, moving from slot 0 to designated with extraTabOffset 1 animates from 0 to
     * 3×tabWidth. showPriceTable then draws the chosen list for the current selectedCity.
     */
    @Override
    public void onClick(View v) {
        int pos = currentTab;
        switch (v.getId()) {
            case R.id.btn_daily:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 0;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesDaily, 1);
                break;

            case R.id.btn_business:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 1 + extraTabOffset;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesBusiness, 2);
                break;

            case R.id.btn_rental:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 2;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesRental, 4);
                break;

            case R.id.btn_travel:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 2;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesTravel, 3);
                break;

            case R.id.btn_train:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 4;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesTrain, 5);
                break;

            case R.id.btn_premium:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 1;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesPremium, 8);
                break;

            case R.id.btn_errand:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 1;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesErrand, 6);
                break;

            case R.id.btn_designate:
                tabIndicatorLayout.setVisibility(View.VISIBLE);
                currentTab = 2 + extraTabOffset;
                animateIndicator(pos * tabWidth, currentTab * tabWidth);
                showPriceTable(selectedCity, pricesDesignated, 7);
                break;
        }
    }

    /**
     * Setup order matters. Views, intent extras and cityDataPath must all be ready before
     * requestPriceData, because its reply reaches the handler, which uses them. The receiver
     * registered here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_switch);

        cityReceiver = new CityChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gartetia.taxi.cityselect");
        registerReceiver(cityReceiver, filter);

        ViewStateHelper.showActionCodeButton(this, findViewById(R.id.title_right_btn), "计费规则", 1);

        headerText = findViewById(R.id.title);

        Intent intent = getIntent();
        // "default_city" in these preferences is written by showPriceTable and read by handler
        // case 1 as the fallback city name.
        prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
        mainApp = (MainApp) this.getApplication();

        viewImageLink = findViewById(R.id.view_image_link);

        btnDaily = findViewById(R.id.btn_daily);
        btnDaily.setOnClickListener(this);
        btnBusiness = findViewById(R.id.btn_business);
        btnBusiness.setOnClickListener(this);
        btnTravel = findViewById(R.id.btn_travel);
        btnTravel.setOnClickListener(this);
        btnRental = findViewById(R.id.btn_rental);
        btnRental.setOnClickListener(this);
        btnTrain = findViewById(R.id.btn_train);
        btnTrain.setOnClickListener(this);

        btnPremium = findViewById(R.id.btn_premium);
        btnPremium.setOnClickListener(this);
        btnErrand = findViewById(R.id.btn_errand);
        btnErrand.setOnClickListener(this);
        btnDesignated = findViewById(R.id.btn_designate);
        btnDesignated.setOnClickListener(this);

        indicator = findViewById(R.id.tab_indicator);
        // With the premium tab shown there are three slots per screen width; without it there are
        // two. The indicator is sized to one slot.
        if (ConfigPrefs.getHasDuantu(this)) {
            extraTabOffset = 1;
            btnPremium.setVisibility(View.VISIBLE);
            tabWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 3;
        } else {
            extraTabOffset = 0;
            btnPremium.setVisibility(View.GONE);
            tabWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        }
        indicator.getLayoutParams().width = tabWidth;

        mapImage = findViewById(R.id.map_image);

        tabIndicatorLayout = findViewById(R.id.tab_indicator_layout);

        iconType = findViewById(R.id.icon_type);
        iconBadge = findViewById(R.id.icon_badge);
        iconHint = findViewById(R.id.icon_hint);

        unitLabel = findViewById(R.id.label_unit);
        priceLabel = findViewById(R.id.label_price);
        specialNotice = findViewById(R.id.special_notice);
        specialNoticeBar = findViewById(R.id.special_notice_bar);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        noticeContainer = findViewById(R.id.notice_container);

        // map_to_price preselects a tab. Calling animateIndicator with equal from and to gives a
        // zero duration, and fillAfter simply parks the indicator at that slot. Any other non-null
        // value falls back to slot 0 and priceType 1. A null extra leaves the field defaults
        // unchanged.
        orderType = intent.getIntExtra("orderType", 0);
        String priceTab = intent.getStringExtra("map_to_price");
        subCreateFrom = intent.getStringExtra("sub_create_from");
        if (priceTab != null) {
            if (priceTab.equals("paotui")) {
                animateIndicator(tabWidth * 1, tabWidth * 1);
                currentTab = 1;
                priceType = 6;
            } else if (priceTab.equals("duantu")) {
                animateIndicator(tabWidth * 1, tabWidth * 1);
                currentTab = 1;
                priceType = 8;
            } else if (priceTab.equals("business")) {
                animateIndicator(tabWidth * 1, tabWidth * 1);
                currentTab = 1;
                priceType = 2;
            } else if (priceTab.equals("travel")) {
                animateIndicator(tabWidth * 2, tabWidth * 2);
                currentTab = 2;
                priceType = 3;
            } else if (priceTab.equals("rent")) {
                animateIndicator(tabWidth * 2, tabWidth * 2);
                currentTab = 2;
                priceType = 4;
            } else if (priceTab.equals("train")) {
                animateIndicator(tabWidth * 4, tabWidth * 4);
                currentTab = 4;
                priceType = 5;
            } else {
                animateIndicator(0, 0);
                currentTab = 0;
                priceType = 1;
            }
        }

        priceTableTitle = findViewById(R.id.title_price);

        // The four time, price, extra, row and divider views are added to lists in index order, so
        // showPriceTable can address entry i through the same position in each list.
        qibuTime1 = findViewById(R.id.qibu_time1);
        qibuTime2 = findViewById(R.id.qibu_time2);
        qibuTime3 = findViewById(R.id.qibu_time3);
        qibuTime4 = findViewById(R.id.qibu_time4);
        qibuTimeViews.add(qibuTime1);
        qibuTimeViews.add(qibuTime2);
        qibuTimeViews.add(qibuTime3);
        qibuTimeViews.add(qibuTime4);

        qibuPrice1 = findViewById(R.id.qibu_price1);
        qibuPrice2 = findViewById(R.id.qibu_price2);
        qibuPrice3 = findViewById(R.id.qibu_price3);
        qibuPrice4 = findViewById(R.id.qibu_price4);
        qibuPriceViews.add(qibuPrice1);
        qibuPriceViews.add(qibuPrice2);
        qibuPriceViews.add(qibuPrice3);
        qibuPriceViews.add(qibuPrice4);

        qibuExtra1 = findViewById(R.id.qibu_extra1);
        qibuExtra2 = findViewById(R.id.qibu_extra2);
        qibuExtra3 = findViewById(R.id.qibu_extra3);
        qibuExtra4 = findViewById(R.id.qibu_extra4);
        qibuExtraViews.add(qibuExtra1);
        qibuExtraViews.add(qibuExtra2);
        qibuExtraViews.add(qibuExtra3);
        qibuExtraViews.add(qibuExtra4);

        qibuRow1 = findViewById(R.id.qibu_row1);
        qibuRow2 = findViewById(R.id.qibu_row2);
        qibuRow3 = findViewById(R.id.qibu_row3);
        qibuRow4 = findViewById(R.id.qibu_row4);

        qibuDivider1 = findViewById(R.id.qibu_divider1);
        qibuDivider2 = findViewById(R.id.qibu_divider2);
        qibuDivider3 = findViewById(R.id.qibu_divider3);
        qibuDivider4 = findViewById(R.id.qibu_divider4);
        qibuDividers.add(qibuDivider1);
        qibuDividers.add(qibuDivider2);
        qibuDividers.add(qibuDivider3);
        qibuDividers.add(qibuDivider4);

        qibuRows.add(qibuRow1);
        qibuRows.add(qibuRow2);
        qibuRows.add(qibuRow3);
        qibuRows.add(qibuRow4);

        // Set before requestPriceData so the handler can write or read the cache as soon as a
        // reply comes in.
        cityDataPath = this.getFilesDir() + "//city.data";
        requestPriceData();

        initMap(savedInstanceState);
    }

    /**
     * Unregisters the receiver and forwards destroy to the map. It then clears all pending handler
     * messages so a late reply or image message cannot reach views after teardown, and frees the
     * area bitmap's memory.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(cityReceiver);
        super.onDestroy();
        mapView.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (areaImage != null) {
            areaImage.recycle();
            areaImage = null;
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Hides the map for a null price or one without area points. Otherwise it clears the previous
     * overlay, parses each point's string coordinates into a LatLng and draws them as one polyline
     * in semi-transparent red (ARGB 0xAAFF0000). The camera is moved to zoom 11 only when both
     * centre coordinates are present.
     */
    private void drawServiceArea(CEDJPrice priceData) {

        if (priceData != null && priceData.area_points != null && priceData.area_points.size() > 0) {
            mapView.setVisibility(View.VISIBLE);
            List<LatLng> mVisibleLatLng = new ArrayList<>();
            aMap.clear();
            for (int i = 0; i < priceData.area_points.size(); i++) {
                CEDJPrice.AreaPoint areaPoint = priceData.area_points.get(i);
                LatLng latLng = new LatLng(Double.parseDouble(areaPoint.getLatitude()), Double.parseDouble(areaPoint.getLongitude()));
                mVisibleLatLng.add(latLng);
            }
            aMap.addPolyline(new PolylineOptions()
                    .addAll(mVisibleLatLng)
                    .width(10)
                    .color(0xAAFF0000));
            if (!TextUtils.isEmpty(priceData.area_center_lat) && !TextUtils.isEmpty(priceData.area_center_lng)) {
                LatLng zoomPosition = new LatLng(Double.parseDouble(priceData.area_center_lat), Double.parseDouble(priceData.area_center_lng));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomPosition, 11));
            }
        } else {
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * Blocks ScrollView interception for every touch action except ACTION_UP. Returning false lets
     * the map still handle the gesture itself.
     */
    private boolean onMapTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) { // 手指抬起的时候让scrollView可以拦截事件
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * The duration is 25 ms per slot travelled. For example, from 0 to 2×tabWidth takes 50 ms.
     * fillAfter keeps the indicator at the end position, since the animation does not move the
     * view's real layout.
     */
    private void animateIndicator(float from, float to) {
        TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(Math.abs((long) (from - to)) * 25 / tabWidth);
        anim.setFillAfter(true);
        indicator.startAnimation(anim);
    }

    /**
     * Returns early on a null city or list. Otherwise it stores the city and type in the fields,
     * so later redraws from the handler, a tab or the broadcast reuse them. The switch resets the
     * title, icons and column labels on every call, so nothing carries over from the previous tab.
     */
    public void showPriceTable(CEDJCity selectedCity, ArrayList<CEDJPrice> prices, int priceType) {

        if (selectedCity == null || prices == null)
            return;
        this.selectedCity = selectedCity;
        this.priceType = priceType;
        switch (priceType) {
            case 1: // daily
                priceTableTitle.setText(selectedCity.mName + "日常代驾价格表");
                iconType.setImageResource(R.drawable.icon_djghc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("时间段");
                priceLabel.setText("起步价");
                break;
            case 2: // business
                priceTableTitle.setText(selectedCity.mName + "商务代驾价格表");
                iconType.setImageResource(R.drawable.icon_djghc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("时间段");
                priceLabel.setText("价格");
                break;
            case 3: // travel
                priceTableTitle.setText(selectedCity.mName + "长途代驾价格表");
                iconType.setImageResource(R.drawable.icon_jcc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("里程数");
                priceLabel.setText("价格");
                break;
            case 4: // rental
                priceTableTitle.setText(selectedCity.mName + "包车代驾价格表");
                iconType.setImageResource(R.drawable.icon_jcc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("里程数");
                priceLabel.setText("价格");
                break;
            case 5: // train
                priceTableTitle.setText(selectedCity.mName + "陪练服务价格表");
                iconType.setImageResource(R.drawable.icon_pldj);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("档位");
                priceLabel.setText("价格");
                break;
            case 6: // errand
                priceTableTitle.setText(selectedCity.mName + "跑腿价格表");
                iconType.setImageResource(R.drawable.icon_djghc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("时间段");
                priceLabel.setText("起步价");
                break;
            case 7: // vehicle inspection
                priceTableTitle.setText(selectedCity.mName + "代验车价格表");
                iconType.setImageResource(R.drawable.icon_djghc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("时间段");
                priceLabel.setText("起步价");
                break;
            case 8: // premium
                priceTableTitle.setText(selectedCity.mName + "一品代驾价格表");
                iconType.setImageResource(R.drawable.icon_djghc);
                iconBadge.setImageResource(R.drawable.icon_yi);
                unitLabel.setText("时间段");
                priceLabel.setText("起步价");
                break;
        }

        // An entry whose mCityKey equals the city's mPriceKey wins and ends the search. A
        // "quanguo" entry is kept only as a fallback while the search continues. For example,
        // [quanguo, A] with key A yields A, [quanguo] with key B yields quanguo, and [A] with key
        // B yields null.
        CEDJPrice price = null;
        int i = 0;
        for (i = 0; i != prices.size(); i++) {
            if (prices.get(i).mCityKey.equals(selectedCity.mPriceKey)) {
                price = prices.get(i);
                break;
            }
            if (prices.get(i).mCityKey.equals("quanguo")) {
                price = prices.get(i);
            }
        }
        // When no entry matches, the labels above have already changed but the rows and notices
        // keep their previous content; drawServiceArea(null) still hides the map.
        if (price != null) {
            // has_thdt takes precedence over has_ctth here and in the row loop below, so only one
            // extra column type is ever shown.
            if (price.has_thdt) {
                specialNoticeBar.setVisibility(View.VISIBLE);
                specialNotice.setText("特惠短途" + (!TextUtils.isEmpty(price.thdt_notice) ? price.thdt_notice : ""));
            } else if (price.has_ctth) {
                specialNoticeBar.setVisibility(View.VISIBLE);
                specialNotice.setText("包公里一口价" + (!TextUtils.isEmpty(price.ctth_notice) ? price.ctth_notice : ""));
            } else {
                specialNoticeBar.setVisibility(View.GONE);
            }
            // The notice is appended to the label text the switch just set, so it does not pile up
            // across calls.
            if (!TextUtils.isEmpty(price.qbj_notice)) {
                String str = priceLabel.getText().toString();
                str += price.qbj_notice;
                SpannableString spannableString = new SpannableString(str);
                priceLabel.setText(spannableString);
            }

            // The bitmap is downloaded on a new thread. Case 11 is posted only when the download
            // returns a bitmap; without an image URL, the link and thumbnail are hidden at once.
            if (!TextUtils.isEmpty(price.area_img)) {
                final String areaImgUrl = price.area_img;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        areaImage = HttpUtils.downloadBitmap(areaImgUrl);
                        if (areaImage != null) {
                            handler.obtainMessage(11, null).sendToTarget();
                        }
                    }
                }).start();
            } else {
                viewImageLink.setVisibility(View.GONE);
                mapImage.setVisibility(View.GONE);
            }

            // Hides all four rows first and then shows one per entry, with a divider after every
            // shown row except the last. For example, two entries show rows 0 and 1 with only
            // divider 0 visible.
            for (i = 0; i != 4; i++) {
                qibuRows.get(i).setVisibility(View.GONE);
                qibuDividers.get(i).setVisibility(View.GONE);

                if (price.mArrQibu.size() > i) {
                    qibuRows.get(i).setVisibility(View.VISIBLE);
                    if (price.mArrQibu.size() != (i + 1))
                        qibuDividers.get(i).setVisibility(View.VISIBLE);

                    qibuTimeViews.get(i).setText(price.mArrQibu.get(i).mQbTime.trim());
                    qibuPriceViews.get(i).setText(price.mArrQibu.get(i).mQbPrice.trim());
                    if (price.has_thdt) {
                        qibuExtraViews.get(i).setText(price.mArrQibu.get(i).thdt_price.trim());
                        qibuExtraViews.get(i).setVisibility(View.VISIBLE);
                    } else if (price.has_ctth) {
                        qibuExtraViews.get(i).setText(price.mArrQibu.get(i).ctth_price.trim());
                        qibuExtraViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        qibuExtraViews.get(i).setVisibility(View.GONE);
                    }
                }
            }
            // add price notice rows dynamically
            noticeContainer.removeAllViews();

            // Notice rows are built from scratch after the container is emptied, so switching tabs
            // or cities never stacks old notices.
            for (i = 0; i != price.mArrNotice.size(); i++) {
                TextView textView = new TextView(this);
                textView.setText(price.mArrNotice.get(i));
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.rgb(145, 145, 145));
                textView.setTextSize(18);
                textView.setLineSpacing(10, 1.0f);
                noticeContainer.addView(textView);
            }
        }
        // Runs even when price is null, which hides the map.
        drawServiceArea(price);
        // The city name is saved as the default. The response handler's fallback lookup compares
        // this saved value against the city name.
        prefs.edit().putString("default_city", selectedCity.mName).commit();
    }

    /**
     * Shows areaImage in a fullscreen dialog sized to the full display height and 90% of its
     * width; tapping the image dismisses it.
     */
    public void showEnlargedArea() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog_Alert);
        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = (int) (display.getHeight() * 1.0);
        attributes.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(attributes);
        View dialogView = View.inflate(this, R.layout.fullscreen_area_view, null);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, WindowManager.LayoutParams.MATCH_PARENT));

        ImageView mapImage1 = (ImageView) dialogView.findViewById(R.id.map_image1);
        mapImage1.setImageBitmap(areaImage);

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.show();

        mapImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the city-select broadcast by matching the extra "city" against mName. Cases 1 to 5
     * redraw the current priceType with the matching list for that city.
     */
    private class CityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gartetia.taxi.cityselect")) {
                String name = intent.getStringExtra("city");
                boolean bFound = false;
                CEDJCity city = null;
                for (int i = 0; i != cities.size(); i++) {
                    if (name.equals(cities.get(i).mName)) {
                        bFound = true;
                        city = cities.get(i);
                        break;
                    }
                }
                // When the name matches no entry, the first city in the list is used instead.
                if (!bFound)
                    city = cities.get(0);

                switch (priceType) {
                    case 1: // daily
                        showPriceTable(city, pricesDaily, priceType);
                        break;
                    case 2: // business
                        showPriceTable(city, pricesBusiness, priceType);
                        break;
                    case 3: // travel
                        showPriceTable(city, pricesTravel, priceType);
                        break;
                    case 4: // rental
                        showPriceTable(city, pricesRental, priceType);
                        break;
                    case 5: // train
                        showPriceTable(city, pricesTrain, priceType);
                        break;
                }
            }
        }
    }
}

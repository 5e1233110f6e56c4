/*
 * Lets the driver choose a start and an end point and hands them to AmapNavActivity for
 * navigation. onCreate loads the current driving order, reads the destination extras, and then
 * fills the start point from the driver's current position and registers a receiver. That receiver
 * takes the point chosen in LocationSelectAMapActivity for either "start" or "end". Pressing
 * navigate validates both points, stops BaiDuPlayer, starts AmapNavActivity with both
 * LocationItems and a "userAdress" flag, and finishes this screen.
 */
package com.gallano.djdriver.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.MapsInitializer;
import com.amap.navi.AmapNavActivity;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.order.UnreportedOrderStore;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.SelfReportPrefs;
import com.baidu.tts.sample.BaiDuPlayer;

import java.util.ArrayList;

public class NavigationAct extends Root implements View.OnClickListener {

  private final static String[] PERMISSIONS = new String[] {Manifest.permission.RECORD_AUDIO,
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  /**
   * Returns false at the first permission in PERMISSIONS that is not granted, checked through
   * PackageManager for this package.
   */
  private boolean hasAllPermissions() {
    PackageManager pm = this.getPackageManager();
    for (String permission : PERMISSIONS) {
      if (pm.checkPermission(permission, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runtime requests exist only from Android M on; request code 1 is the one matched in
   * onRequestPermissionsResult.
   */
  private void requestPermissionsIfNeeded() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      // 申请权限
      if (!hasAllPermissions()) {
        requestPermissions(PERMISSIONS, 1);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_layout_navigation);
    // Must run before initViews, because initOrder is where app is assigned and initViews reads
    // it.
    initOrder();
    Intent tmpIntent = getIntent();
    isUserAddress = tmpIntent.getBooleanExtra("userAdress", false);
    // A value of 0 means the extra is absent; initViews uses the coordinates only when both are
    // above 0.
    toLat = tmpIntent.getDoubleExtra("topos_lat", 0);
    toLng = tmpIntent.getDoubleExtra("topos_lng", 0);
    toPos = tmpIntent.getStringExtra("topos");
    initViews();
    requestPermissionsIfNeeded();

  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in initViews.
    unregisterReceiver(locationReceiver);
  }

  private EditText startEdit, endEdit;

  private boolean isUserAddress;
  private double toLat;
  private double toLng;
  private String toPos;
  private CheckBox userAddressBox;

  private void initOrder() {

    orderManager = new UnreportedOrderStore(this);
    app = (MainApp) this.getApplication();
    int currentOrderId = 0;
    try {
      // A missing or non-numeric order id falls back to 0 through the empty catch.
      currentOrderId = Integer.valueOf(SelfReportPrefs.getDrivingOrderId(this));
    } catch (Exception e) {
    }
    order = orderManager.getOrder(app.getAppState().partner.mID, currentOrderId);

    // A null order only shows a toast; the screen still finishes setting up.
    if (order == null) {
      Toast.makeText(this, "订单初始化失败，请重试", Toast.LENGTH_SHORT).show();
      return;
    }
  }

  private void initViews() {

    ViewStateHelper.showRetryButton(this, findViewById(R.id.btn_base_retry), "导航", 3);
    startEdit = (EditText) findViewById(R.id.et_navi_start);
    startEdit.setText(app.getAppState().getDriverGeo().mPositionName);
    endEdit = (EditText) findViewById(R.id.et_navi_end);

    startLocation.pos = app.getAppState().appInfo.mDriverGeo.mPositionName;
    // The coordinates are stored as strings, built with "" + double; validateRoute parses them
    // back.
    startLocation.lati = "" + app.getAppState().appInfo.mDriverGeo.mLatitude;
    startLocation.logi = "" + app.getAppState().appInfo.mDriverGeo.mLongitude;
    // Two actions are registered, but onReceive acts only on the LocationSelectAMapActivity
    // action; the other is ignored.
    IntentFilter intentSelectLocationFilter = new IntentFilter();
    intentSelectLocationFilter.addAction("com.gallano.djdriver.activity.LocationSelectAMapActivity");
    intentSelectLocationFilter.addAction("location_driving_action");
    registerReceiver(locationReceiver, intentSelectLocationFilter);

    startEdit.setOnClickListener(this);
    endEdit.setOnClickListener(this);
    navButton = (Button) findViewById(R.id.btn_navi_navi);
    navButton.setOnClickListener(this);
    userAddressBox = (CheckBox) this.findViewById(R.id.cb_navi_userAddress);
    if (isUserAddress) {
      endEdit.setText("客户位置");
      endLocation.pos = "客户位置";
      // For the customer position, the end point's lati and logi are taken from
      // app.getAppState().bearing and .heading.
      endLocation.lati = "" + app.getAppState().bearing;
      endLocation.logi = "" + app.getAppState().heading;
      userAddressBox.setVisibility(View.GONE);
    } else {
      userAddressBox.setVisibility(View.VISIBLE);
    }
    if (!TextUtils.isEmpty(toPos)) {
      endLocation.pos = toPos;
      endEdit.setText(toPos);
    }
    // Extras replace the earlier end point only when both values are positive. For example, toLat
    // 30.5 with toLng -0.1 leaves endLocation's coordinates unchanged.
    if (toLat > 0 && toLng > 0) {
      endLocation.lati = "" + toLat;
      endLocation.logi = "" + toLng;
    }
  }

  private MainApp app;
  private UnreportedOrderStore orderManager;
  private OrderInfo order;
  LocationItem startLocation = new LocationItem();

  LocationItem endLocation = new LocationItem();

  private Button navButton;
  private LocationReceiver locationReceiver = new LocationReceiver();

  private class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }
      if ("com.gallano.djdriver.activity.LocationSelectAMapActivity".equals(action)) {
        String from = intent.getStringExtra("from");
        LocationItem selectedLocation = (LocationItem) intent.getSerializableExtra("location");
        if (selectedLocation == null) {
          return;
        }

        // Expects the "from" extra whenever a location is sent; any value other than "start" or
        // "end" is ignored.
        if (from.equals("start")) {
          startLocation = selectedLocation;
          startEdit.setText(startLocation.pos);
        } else if (from.equals("end")) {
          endLocation = selectedLocation;
          endEdit.setText(endLocation.pos);
        }

      }

    }

  }



  @Override
  public void onClick(View view) {
    // ClickGuard.isClickAllowed gates every click on this screen.
    if (ClickGuard.isClickAllowed()) {
      switch (view.getId()) {
        case R.id.et_navi_start:
          openLocationSelect("start");
          break;
        case R.id.et_navi_end:
          openLocationSelect("end");
          break;
        case R.id.btn_navi_navi:
          // The AMap SDK expects its privacy show and agree calls before its services are used.
          MapsInitializer.updatePrivacyShow(this, true, true);
          MapsInitializer.updatePrivacyAgree(this, true);
          // validateRoute returns true when the route is invalid, hence the negation.
          boolean notvalid = validateRoute();
          if (!notvalid) {
            BaiDuPlayer.getIntance().stop();
            Intent intent = new Intent(this, AmapNavActivity.class);

            intent.putExtra("start", startLocation);
            intent.putExtra("end", endLocation);


            // The flag is true when the screen was opened for the customer address or the checkbox
            // is ticked.
            if (isUserAddress) {
              intent.putExtra("userAdress", isUserAddress);
            } else if (userAddressBox.isChecked()) {
              intent.putExtra("userAdress", true);
            } else {
              intent.putExtra("userAdress", false);
            }
            startActivity(intent);
            // Finishing means back from navigation does not return to this screen.
            finish();
          }
          break;
      }
    }
  }

  /**
   * Returns true when the route is invalid. The empty check fires only when both fields are empty.
   * Any parse failure, including a null coordinate string, lands in the catch. Points count as the
   * same when either the latitude or the longitude matches: start (30.1, 120.2) and end (30.1,
   * 121.0) are rejected.
   */
  private boolean validateRoute() {
    String start = startEdit.getText().toString();
    String end = endEdit.getText().toString();
    if (TextUtils.isEmpty(end) && TextUtils.isEmpty(start)) {
      Toast.makeText(this, "起点终点不能为空", Toast.LENGTH_LONG).show();
      return true;
    }
    try {
      // 如果开始位置经纬度为0  不能进行导航
      if (Double.parseDouble(startLocation.lati) == 0 || Double.parseDouble(startLocation.logi) == 0) {
        Toast.makeText(this, "起点经纬度不能0", Toast.LENGTH_LONG).show();
        return true;
      }


      if (Double.parseDouble(endLocation.lati) == 0 || Double.parseDouble(endLocation.logi) == 0) {
        Toast.makeText(this, "终点经纬度不能0", Toast.LENGTH_LONG).show();
        return true;
      }
      if (Double.parseDouble(endLocation.lati) == Double.parseDouble(startLocation.lati)
          || Double.parseDouble(endLocation.logi) == Double.parseDouble(startLocation.logi)) {
        Toast.makeText(this, "起点终点不能同一位置", Toast.LENGTH_LONG).show();
        return true;
      }

    } catch (Exception e) {
      Toast.makeText(this, "起点终点有异常，请重新选择", Toast.LENGTH_LONG).show();
      return true;
    }
    return false;
  }

  /**
   * The chosen point is expected back through locationReceiver under the same "from" value, not
   * through an activity result.
   */
  private void openLocationSelect(String from) {
    Intent intent = new Intent(this, LocationSelectAMapActivity.class);
    intent.putExtra("from", from);
    startActivity(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1: {
        // Any denied permission gives one toast and no new request. An empty grantResults array,
        // as when the request is interrupted, passes silently.
        if (grantResults.length > 0) {
          for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
              Toast.makeText(getApplicationContext(), "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
              return;
            }
          }
        }
        break;
      }
      default:
        break;
    }

  }

  private ArrayList<String> pendingPermissions = new ArrayList<String>();

}

package com.gallano.djdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

/**
 * Shows a chosen location on a map. Confirming broadcasts it back with the original "from" tag;
 * the top-right button just closes the screen.
 */
public class SureMapStartAddressiAct extends Root {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private MapView mapView;
    private TextView keyText;
    private TextView posText;
    private Button confirmButton;
    private LocationItem location;
    private MainApp app;
    private String from = null;
    private LatLng position;
    private TextView rightText;
    AMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_map);
        app = (MainApp) getApplication();
        context = this;
        initTitleBar();

        initMap(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each MapView lifecycle call mirrors the activity's, as the map SDK requires.
        mapView.onDestroy();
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

    private void initTitleBar() {
        ViewStateHelper.showRetryButton(this,
                findViewById(R.id.top_title_parent), "地图",
                3);

        // 右上角按钮改为：返回修改
        rightText = (TextView) findViewById(R.id.showhide_title);
        rightText.setText("返回修改");
        rightText.setVisibility(View.VISIBLE);

        keyText = (TextView) findViewById(R.id.key);
        posText = (TextView) findViewById(R.id.pos);
        confirmButton = (Button) findViewById(R.id.map_confirm);

        Intent intent = getIntent();
        if(intent != null) {
            from = intent.getStringExtra("from");
            location = (LocationItem) intent.getSerializableExtra("location");
        }

        // Without a location there is nothing to show, so the screen closes. onCreate still
        // calls initMap afterwards, which then stops before placing the marker.
        if(location == null) {
            finish();
            return;
        }

        keyText.setText(location.key);
        posText.setText(location.pos);

        rightText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SureMapStartAddressiAct.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Receivers are matched by this action string, and they get back the same "from"
                // value and location object that came in.
                Intent intent = new Intent("com.gallano.djdriver.activity.locationselect");
                intent.putExtra("from", SureMapStartAddressiAct.this.from);
                intent.putExtra("location", SureMapStartAddressiAct.this.location);
                app.getApplicationContext().sendBroadcast(intent);
                SureMapStartAddressiAct.this.finish();
            }
        });
    }

    private void initMap(final Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.show_map_id);
        mapView.onCreate(savedInstanceState);
        if(location == null) {
            return;
        }
        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        // Latitude and longitude arrive as strings; a non-numeric value throws
        // NumberFormatException here.
        position = new LatLng(Double.parseDouble(location.lati), Double.parseDouble(location.logi));

        BitmapDescriptor bm = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(position);
        markerOption.icon(bm);
        map.addMarker(markerOption);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location refresh interval in milliseconds, so 15000 is every 15 seconds.
        myLocationStyle.interval(15000);
        myLocationStyle.myLocationType(6);
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);
        CameraUpdate cu = CameraUpdateFactory.zoomTo(15);
        map.moveCamera(cu);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // The final camera move centres on the marker at zoom 13, replacing the earlier zoom of
        // 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
    }
}

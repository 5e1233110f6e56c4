/*
 * Plans and runs walking navigation between a start and an end coordinate taken from the intent
 * extras, each 0 when missing. It reuses the bike layout and sets the navigation view to mode 1.
 * When the engine is ready, it asks for a walking route, and on success starts GPS navigation.
 */
package com.amap.navi;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviLatLng;
import com.gallano.djdriver.R;

/**
 * 步行算路界面
 */

public class WalkRouteCalculateActivity extends AMapBaseActivity {

	public double startLat;
	public double startLong;
	public double endLat;
	public double endLong;

	@Override
	public void onCalculateRouteSuccess(int[] ids) {
		super.onCalculateRouteSuccess(ids);
		// 开启导航，传1使用真实导航
		naviEngine.startNavi(NaviType.GPS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bike_navi);

		Intent intent = this.getIntent();
		startLat = intent.getDoubleExtra("startlat", 0);
		startLong = intent.getDoubleExtra("startlong", 0);
		endLat = intent.getDoubleExtra("endlat", 0);
		endLong = intent.getDoubleExtra("endlong", 0);

		naviView = (AMapNaviView) findViewById(R.id.navi_view);
		naviView.onCreate(savedInstanceState);
		naviView.setAMapNaviViewListener(this);
		naviView.setNaviMode(1);
	}

	@Override
	public void onInitNaviSuccess() {
		super.onInitNaviSuccess();

		// The route is calculated here rather than in onCreate, because the engine may not be
		// ready until this callback runs.
		naviEngine.calculateWalkRoute(new NaviLatLng(startLat, startLong),
				new NaviLatLng(endLat, endLong));
	}

}

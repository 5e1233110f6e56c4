/*
 * Sets up cycling navigation between four coordinates read from the intent, each 0 when missing.
 * When the navigation engine is ready it plans a ride route with the MULTIPLE strategy and starts
 * GPS navigation once that succeeds. A "其他导航模式" button opens a dialog listing installed map apps,
 * for the same start and end, to hand the trip to another app.
 */
package com.amap.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.NaviPoi;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.MapAppFinder;
import com.gallano.djdriver.widget.MapSelectDialog;

import java.util.ArrayList;

public class OldAmapBikeActivity extends AMapBaseActivity{
	private MainApp app;
	public double startLat;
	public double startLong;
	public double endLat;
	public double endLong;
	private TextView switchModeButton;
	/**
	 * Set to this activity in onCreate before any click can happen; showRouteDialog relies on it
	 * for the app lookup and the toast.
	 */
	private Context context;
	private View.OnClickListener switchModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.iv_switch_mole) {
				OldAmapBikeActivity.this.showRouteDialog();
			}
		}
	};
	/**
	 * Filled on the first click and reused after that; if the lookup returns nothing, it is tried
	 * again on the next click.
	 */
	private ArrayList<String> routeOptions = new ArrayList<>();

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		startLat = intent.getDoubleExtra("startlat", 0);
		startLong = intent.getDoubleExtra("startlong", 0);
		endLat = intent.getDoubleExtra("endlat", 0);
		endLong = intent.getDoubleExtra("endlong", 0);
	}

	private void initViews(Bundle bundle) {
		View reloadView = findViewById(R.id.layout_reload);
		// Shows the reload layout's retry button labelled with the bicycle mode text.
		ViewStateHelper.showRetryButton(this, reloadView, " 自行车模式 ", 3);

		naviView = (AMapNaviView) findViewById(R.id.navi_view);
		naviView.onCreate(bundle);
		naviView.setAMapNaviViewListener(this);
		switchModeButton = (TextView) findViewById(R.id.iv_switch_mole);
		switchModeButton.setVisibility(View.VISIBLE);
		switchModeButton.setText("其他导航模式");
		switchModeButton.setOnClickListener(switchModeListener);
	}

	protected void showRouteDialog() {
		try {
			if (routeOptions.size() == 0) {
				routeOptions = MapAppFinder.getInstalledMapApps(context);
			}
			// Builds plain LatLng points from the stored doubles, so the dialog gets the same
			// coordinates the ride route uses.
			LatLng startLatLng = new LatLng(startLat, startLong);
			LatLng endLatLng = new LatLng(endLat, endLong);
			MapSelectDialog dialog = new MapSelectDialog(this, context, R.style.dialogBorder, routeOptions, startLatLng, endLatLng);
			dialog.show();
		} catch (Exception e) {
			// Any failure, in the app lookup or in building the dialog, becomes a toast asking the
			// user to tap again.
			Toast.makeText(context, "获取失败,请重新点击.", Toast.LENGTH_SHORT).show();
		}

	}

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
		app = (MainApp) getApplication();
		context = this;
		// Extras must be read before initViews, and both before navigation init, which builds its
		// points from these fields.
		readIntentExtras();
		initViews(savedInstanceState);
	}

	@Override
	public void onInitNaviSuccess() {
		super.onInitNaviSuccess();
		NaviPoi startPoi = new NaviPoi("起点", new LatLng(startLat, startLong),"");
		NaviPoi endPoi = new NaviPoi("终点", new LatLng(endLat, endLong),"");
		naviEngine.calculateRideRoute(startPoi, endPoi, TravelStrategy.MULTIPLE);
	}
}

/*
 * Base activity for the navigation screens. On create it takes the shared AMapNavi engine,
 * registers itself for navigation and parallel-road events and turns on the SDK's inner voice.
 * Nearly every listener callback is an empty body that subclasses override; only init failure,
 * route failure, cancel and parallel-road status act here. Pause, resume and destroy are forwarded
 * to naviView, which only subclasses assign, and destroy also stops navigation and releases the
 * engine singleton.
 */
package com.amap.navi;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.gallano.djdriver.activity.Root;

import java.util.ArrayList;
import java.util.List;

public class AMapBaseActivity extends Root implements AMapNaviListener,
		AMapNaviViewListener,
		ParallelRoadListener {

	/**
	 * Stays null when AMapNavi.getInstance throws, which is why onDestroy and subclasses test it
	 * before use.
	 */
	protected AMapNavi naviEngine;
	
	public List<NaviPoi> pois = new ArrayList();

	protected final List<NaviLatLng> routeStartPoints = new ArrayList();
	protected final List<NaviLatLng> routeEndPoints = new ArrayList();

	/**
	 * Never assigned here: onPause, onResume and onDestroy call it without a null check, so a
	 * subclass must set it during its own onCreate.
	 */
	protected AMapNaviView naviView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before content is added, so subclasses call
		// setContentView only after super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// If getInstance fails, the exception is only printed and neither listener is registered,
		// so no navigation callbacks reach this activity.
		try {
			naviEngine = AMapNavi.getInstance(getApplicationContext());
			naviEngine.addAMapNaviListener(this);
			naviEngine.addParallelRoadListener(this);
			naviEngine.setUseInnerVoice(true, true);

		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapTypeChanged(int nMapType) {
	}

	@Override
	public void onNaviMapMode(int mode) {
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviViewLoaded() {
		Log.d("wlx", "导航页面加载成功");
		// The message warns that setting an OnMapLoadedListener on the view's map would overwrite
		// the SDK's internal route drawing.
		Log.d("wlx", "请不要使用AMapNaviView.getMap().setOnMapLoadedListener();会overwrite导航SDK内部画线逻辑");
	}

	@Override
	public boolean onNaviBackClick() {
		// Returns false, so this class does not consume the back click.
		return false;
	}


	@Override
	public void hideCross() { }

	@Override
	public void hideLaneInfo() { }

	@Override
	public void notifyParallelRoad(int arg0) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult arg0) {
	}

	@Override
	public void onCalculateRouteSuccess(int[] arg0) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGetNavigationText(String arg0) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}
	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}
	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}
	@Override
	public void onReCalculateRouteForTrafficJam() {
	}
	@Override
	public void onReCalculateRouteForYaw() {
	}
	@Override
	public void onStartNavi(int arg0) {
	}
	@Override
	public void onTrafficStatusUpdate() {
	}
	@Override
	public void showCross(AMapNaviCross arg0) {
	}
	@Override
	public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
	}
	@Override
	public void showLaneInfo(AMapLaneInfo arg0) {
	}
	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {
	}
	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {
	}
	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void updateIntervalCameraInfo(AMapNaviCameraInfo arg0,
			AMapNaviCameraInfo arg1, int arg2) {
	}

	@Override
	public void onInitNaviFailure() {

		// Only a toast is shown; a subclass that requests routes in onInitNaviSuccess never gets
		// that call, so no route is calculated.
		Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGpsSignalWeak(boolean b) {
	}

	@Override
	public void onPause() {
		super.onPause();


		// The map view follows the activity lifecycle; this dereference assumes the subclass has
		// already assigned naviView.
		naviView.onPause();

	}

	@Override
	public void onNaviRouteNotify(AMapNaviRouteNotifyData arg0) {
	}

	@Override
	public void onResume() {
		super.onResume();

		naviView.onResume();
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onLockMap(boolean arg0) {
	}

	@Override
	public void onNaviViewShowMode(int arg0) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat arg0) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(
			AimLessModeCongestionInfo arg0) {
	}

	@Override
	public void onPlayRing(int arg0) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is destroyed before the engine is stopped and released.
		naviView.onDestroy();
		if (naviEngine != null) {
			naviEngine.stopNavi();
		}
		// Called even when naviEngine is null, releasing the singleton that onCreate obtained.
		AMapNavi.destroy();
	}

	@Override
	public void onNaviCancel() {
		// Cancelling navigation closes the whole activity.
		finish();
	}

	@Override
	public void showModeCross(AMapModelCross arg0) {
	}

	@Override
	public void hideModeCross() {
	}

	@Override
	public void notifyParallelRoad(AMapNaviParallelRoadStatus parallelRoadStatus){
		// Elevated flag 1 logs "on the elevated road" and 2 logs "under the elevated road"; any
		// other value logs nothing.
		if(parallelRoadStatus.getmElevatedRoadStatusFlag() == 1){
			Log.d("wlx", "当前在高架上");
		}else if(parallelRoadStatus.getmElevatedRoadStatusFlag() == 2){
			Log.d("wlx", "当前在高架下");
		}
		// Parallel flag 1 logs "on the main road" and 2 logs "on the side road"; other values are
		// ignored.
		if(parallelRoadStatus.getmParallelRoadStatusFlag() == 1){
			Log.d("wlx", "当前在主路");
		}else if(parallelRoadStatus.getmParallelRoadStatusFlag() == 2){
			Log.d("wlx", "当前在辅路");
		}

	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult arg0) {
		Log.e("dm","--------------------------------------------");
		// The log line carries the numeric error code and description, while the long toast below
		// shows the error detail and description to the user.
		Log.i("dm","路线计算失败：错误码=" + arg0.getErrorCode() + ",Error Message= " +	arg0.getErrorDescription());
		Log.i("dm","错误码详细链接见：http://lbs.amap.com/api/android-navi-sdk/guide/tools/errorcode/");
		Log.e("dm","--------------------------------------------");
		Toast.makeText(this, "errorInfo：" + arg0.getErrorDetail() + ", Message：" + arg0.getErrorDescription(), Toast.LENGTH_LONG).show();

	}

}

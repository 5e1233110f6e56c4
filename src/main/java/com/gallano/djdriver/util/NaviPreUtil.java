package com.gallano.djdriver.util;

import android.content.Context;
import android.content.Intent;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.LocationPoint;

import java.util.ArrayList;

public class NaviPreUtil {
    public Context context;

    public MainApp mainApp;


    public NaviPreUtil(MainApp mainApp) {
        this.mainApp = mainApp;
        this.context = mainApp;
    }

    /**
     * Stores the current location as a navigation point only while navi-pre is on and the point
     * passes validation. The timestamp field is in epoch seconds.
     */
    public void dealReceiveLoc() {
        LocationPoint loc = new LocationPoint();
        loc.latitude = mainApp.getAppState().lastLatLng.latitude;
        loc.longitude = mainApp.getAppState().lastLatLng.longitude;
        loc.timestamp = System.currentTimeMillis() / 1000;

        if (!(SelfReportPrefs.isNaviPre(context) && DrivingUtilC.isNaviPreLocValid(context, loc))) {
            return;
        }

        ArrayList<LocationPoint> datalist = SelfReportPrefs.loadNaviTrack(context);
        datalist.add(loc);
        // 更新点
        SelfReportPrefs.saveNaviTrack(context, datalist);

        // The broadcast is sent only once at least two points are stored, which is the minimum for
        // a track.
        if (datalist.size() > 1) {
            // 派发广播，更新位置
            Intent intent = new Intent("location_navi_pre_action");
            mainApp.sendBroadcast(intent);
        }
    }
}

/*
 * Click handler that stores a fixed latitude and longitude in the app state, flags the user
 * location for display and switches the tab host to tab 1. It also finishes activity when the
 * state marks the request as coming from self-report.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.view.View;

import com.gallano.djdriver.activity.Main;
import com.gallano.djdriver.app.MainApp;

public class UserLocClickListener implements View.OnClickListener{

	private double lat;
	private double lng;
	private  MainApp mMainApp;
	/**
	 * Must be set before a click whenever isShowUserLocFromSelfReport is true, since onClick calls
	 * finish on it.
	 */
	public Activity activity;
	public boolean isFromSelfReport;
	public UserLocClickListener(MainApp mMainApp,double lat,double lng) {
		this.mMainApp=mMainApp;
		this.lat=lat;
		this.lng=lng;
	}
	@Override
	public void onClick(View v) {
		mMainApp.appState.userLat=lat;
		mMainApp.appState.userLng=lng; 
		mMainApp.getAppState().isShowUserLoc=true;
		Main.currentTab=1;
		mMainApp.tabHost.setCurrentTab(1);
		if(mMainApp.getAppState().isShowUserLocFromSelfReport){
			activity.finish();
		}
	}

}

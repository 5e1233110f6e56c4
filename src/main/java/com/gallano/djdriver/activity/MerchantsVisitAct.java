/*
 * Shows a visit screen with an empty address list, two tab radio buttons and a text tab, all
 * restyled by hand in one shared click handler that switches on the view id. The add button opens
 * AddVisitAct, the reset button writes false to two flags in SelfReportPrefs, and the back control
 * finishes the activity. initContext must run before initViews because the adapter and the handler
 * use the fields it sets.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.AddressAdapter2;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.util.SelfReportPrefs;

public class MerchantsVisitAct extends Root {
	private Button addVisitButton;
	private Button resetButton;
	
	final String className = this.getClass().getSimpleName();
	private TextView firstTabText;
	private RadioGroup tabGroup;
	private RadioButton firstTab;
	private RadioButton secondTab;
	
	/**
	 * 其他地址列表
	 */
	private AddressAdapter2 visitAdapter;
	/**
	 * The adapter is built with null as its data argument.
	 */
	private ListView visitList;
	
	private Context context;
	private MainApp app;
	/**
	 * Set to this in initContext; the click handler uses it for intents, prefs and finishing.
	 */
	public Activity activity;

	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.rg_address_main);
		addVisitButton = (Button) findViewById(R.id.addVisitButton);
		addVisitButton.setOnClickListener(clickListener);
		
		firstTabText = (TextView) findViewById(R.id.tv_my_address);
		firstTabText.setOnClickListener(clickListener);
		
		/**
		 * 其他地址列表
		 */
		visitAdapter = new AddressAdapter2(context, null);
		visitList = (ListView) findViewById(R.id.address_list_id);
		visitList.setAdapter(visitAdapter);
		
		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setOnClickListener(clickListener);
		
		firstTab = (RadioButton) findViewById(R.id.rbtn_departure_address);
		firstTab.setOnClickListener(clickListener);
		secondTab = (RadioButton) findViewById(R.id.rbtn_destination_address);
		secondTab.setOnClickListener(clickListener);
		
		// 关闭页面
		findViewById(R.id.header_back).setOnClickListener(clickListener);
	}
	
	private void initContext() {
		context = this;
		activity = this;
		app = (MainApp)getApplication();
	}
	
	/**
	 * A single listener serves every clickable view; ids not matched in the switch do nothing.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			Intent intent = null;
			
			switch (v.getId()) {
			case R.id.header_back:
				finishActivity();
				break;
			case R.id.addVisitButton:
				intent = new Intent(activity, AddVisitAct.class);
				startActivity(intent);
				break;
			// Selecting the text tab clears both radio-button backgrounds and gives them the
			// unselected colour.
			case R.id.tv_my_address:
				firstTabText.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
				secondTab.setTextColor(context.getResources().getColor(R.color.blue_green_login_button_press));
				firstTab.setTextColor(context.getResources().getColor(R.color.blue_green_login_button_press));
				secondTab.setBackgroundDrawable(null);
				firstTab.setBackgroundDrawable(null);
				break;
			case R.id.resetButton:
				// Both self-report flags are set to false, with no change to the screen.
				SelfReportPrefs.setSelfReporting(activity, false);
				SelfReportPrefs.setDrivingTimeTaskRunning(activity, false);
				break;
			// This case and the next mirror each other: the tapped button gets white text and the
			// selected_address_label background, and the other button is reset.
			case R.id.rbtn_departure_address:
				firstTabText.setTextColor(context.getResources().getColor(R.color.spring_green_login_button_default));
				secondTab.setTextColor(context.getResources().getColor(R.color.blue_green_login_button_press));
				firstTab.setTextColor(context.getResources().getColor(R.color.white));
				secondTab.setBackgroundDrawable(null);
				firstTab.setBackgroundResource(R.drawable.selected_address_label);
				break;
			case R.id.rbtn_destination_address:
				firstTabText.setTextColor(context.getResources().getColor(R.color.spring_green_login_button_default));
				secondTab.setTextColor(context.getResources().getColor(R.color.white));
				firstTab.setTextColor(context.getResources().getColor(R.color.blue_green_login_button_press));
				secondTab.setBackgroundResource(R.drawable.selected_address_label);
				firstTab.setBackgroundDrawable(null);
				break;
			}
		}
	};
	
	/**
	 * Finishes through the activity field, which initContext set to this same activity.
	 */
	protected void finishActivity(){

		activity.finish();
	}

	   @Override
	    public void onCreate(Bundle bundle) {
	        super.onCreate(bundle);
	        setContentView(R.layout.visit_activity);
	        // Runs before initViews because the adapter takes context and the click handler uses
	        // activity.
	        initContext();
	        initViews();
	    }
	   
	   @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	   @Override
		public void onResume() {
	        super.onResume();
		}
}

/*
 * Shows the push-range screen: a list of eight distance options from 1 to 8 公里 below an inflated
 * header, plus two checkboxes kept mutually exclusive.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.StringChoiceAdapter;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

import java.util.ArrayList;
import java.util.List;

// 推送范围
public class PushScope extends Root implements ResultCallback {
    
	private ListView rangeList;
	private LinearLayout scopeLayout;
	private StringChoiceAdapter rangeAdapter;
	private CheckBox rangeFirstBox;
	private CheckBox rangeSecondBox;
	private Context activityContext;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.pushscope);
		activityContext = this;
		initViews();
	}
	
	// 初始化View
	private void initViews() {
		ViewStateHelper.showActionCodeButton((Activity) activityContext, findViewById(R.id.actionBar_bottom_right_btn), "推送范围", 3);
		rangeFirstBox = (CheckBox) findViewById(R.id.range_first_cb);
		rangeSecondBox = (CheckBox) findViewById(R.id.range_second_cb);
		rangeList = (ListView) findViewById(R.id.range_list);
		
		// The header is added before setAdapter, which older Android versions require. Because of
		// it, list positions are one higher than the indexes in buildRangeOptions.
		View header = LayoutInflater.from(activityContext).inflate(R.layout.headerview_range, null, false);
		rangeList.addHeaderView(header);
		rangeAdapter = new StringChoiceAdapter(this, buildRangeOptions());
		rangeList.setAdapter(rangeAdapter);
		
		scopeLayout = (LinearLayout) findViewById(R.id.load_driver_scope_ly);
		rangeFirstBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking either box forces it on and the other off, so the pair works like radio
				// buttons and neither box can be cleared by clicking it again.
				rangeFirstBox.setChecked(true);
				rangeSecondBox.setChecked(false);
			}
		});
		
		rangeSecondBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rangeFirstBox.setChecked(false);
				rangeSecondBox.setChecked(true);
			}
		});
	}

	// 创建范围列表
	private List<String> buildRangeOptions() {
		// Options are added in list order from 1 to 8.
		List<String> options = new ArrayList<String>();
		options.add("1公里");
		options.add("2公里");
		options.add("3公里");
		options.add("4公里");
		options.add("5公里");
		options.add("6公里");
		options.add("7公里");
		options.add("8公里");
		return options;
	}
	
	@Override
	public void onResult(ApiResult apiresult) {
	}

}

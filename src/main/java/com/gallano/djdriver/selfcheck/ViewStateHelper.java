/*
 * Drives a status area inside a view: an error text, the image R.id.ret, an errorView and two
 * action buttons, shown or hidden per state. The image can be wired to dispatchActionByCode or
 * dispatchAction. These map an int code either to finishing the Activity or to setting a pending
 * flag in appState and reopening Main4Act. Codes those switches do not list do nothing.
 */
package com.gallano.djdriver.selfcheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.TimeUtil;

public class ViewStateHelper {
	
	
	/**
	 * Codes 1 and 3 finish; 2 sets loginPending, opens Main4Act and finishes. 5 sets
	 * FragAct.pageIndex and switches to tuiGuangFragment, so the activity must be a FragAct.
	 */
	public static void dispatchAction(Activity activity, int code){
		switch (code) {
		case 1:
			activity.finish();
			break;
		case 2:
			((MainApp) activity.getApplication()).appState.loginPending = true;
			activity.startActivity(new Intent(activity, Main4Act.class));
			activity.finish();
			break;
		case 5:
			//去推广
			FragAct.pageIndex = 4;
			((FragAct)activity).switchFragment(((FragAct)activity).tuiGuangFragment);
			break;
		case 3:
			//返回
			activity.finish();
			break;
			
		}
		
	}
	
	/**
	 * Each flag code sets one appState flag before reopening Main4Act and finishing: 1
	 * switchCityPending, 2 loginPending, 6 certifyPending. Code 3 only finishes.
	 */
	public static void dispatchActionByCode(int code, Activity activity){
		
		switch (code) {
		case 1:
			((MainApp) activity.getApplication()).appState.switchCityPending = true;
			activity.startActivity(new Intent(activity, Main4Act.class));
			activity.finish();
			break;
		case 2:
			((MainApp) activity.getApplication()).appState.loginPending = true;
			activity.startActivity(new Intent(activity, Main4Act.class));
			activity.finish();
			break;
		case 3:
			//返回
			activity.finish();
			break;
		case 6:
			((MainApp) activity.getApplication()).appState.certifyPending = true;
			activity.startActivity(new Intent(activity, Main4Act.class));
			activity.finish();
			break;
			
		}
	}
	
	/**
	 * Hides the image and errorView and shows the back button. The error text is filled with
	 * today's month-day and weekday but then set to GONE again, so it ends hidden.
	 */
	public static void resetStatusViews(final Fragment fragment, final Context context, View parentView){
		parentView.findViewById(R.id.ret).setVisibility(View.GONE);
		parentView.findViewById(R.id.errorView).setVisibility(View.GONE);
		parentView.findViewById(R.id.errorView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		((TextView) parentView.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
		((TextView) parentView.findViewById(R.id.errorText)).setText(TimeUtil.formatMonthDay(System.currentTimeMillis()) + " " + TimeUtil.getWeekdayName());
		((TextView) parentView.findViewById(R.id.errorText)).setVisibility(View.GONE);
		
		((ImageView)parentView.findViewById(R.id.main_back_btn)).setVisibility(View.VISIBLE);
	};
	
	/**
	 * Shows only the message; errorView and the image are hidden.
	 */
	public static void showErrorText(Activity activity, View parentView,  String errorText){
		parentView.findViewById(R.id.errorView).setVisibility(View.GONE);
		TextView textView = (TextView) parentView.findViewById(R.id.errorText);
		textView.setText(errorText);
		textView.setVisibility(View.VISIBLE);
		
		ImageView retImageView = (ImageView) parentView.findViewById(R.id.ret);
		retImageView.setVisibility(View.GONE);
	};
	
	/**
	 * Shows the message and sets the image's icon and a click handler calling
	 * dispatchActionByCode. The image's visibility is not changed, so it stays as an earlier call
	 * left it.
	 */
	public static void showRetryButton(final Activity activity, View parentView,  String errorText, final int code){
		parentView.findViewById(R.id.errorView).setVisibility(View.GONE);
		TextView textView = (TextView) parentView.findViewById(R.id.errorText);
		textView.setText(errorText);
		textView.setVisibility(View.VISIBLE);
		
		ImageView retImageView = (ImageView) parentView.findViewById(R.id.ret);
		retImageView.setImageResource(R.drawable.map_loction);
		retImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispatchActionByCode(code, activity);
			}
		});
	}
	
	/**
	 * Same as showRetryButton, but the caller supplies the click handler.
	 */
	public static void showActionButton(final Activity activity, View parentView,  String errorText, final OnClickListener clickListener){
		parentView.findViewById(R.id.errorView).setVisibility(View.GONE);
		TextView textView = (TextView) parentView.findViewById(R.id.errorText);
		textView.setText(errorText);
		textView.setVisibility(View.VISIBLE);
		
		ImageView retImageView = (ImageView) parentView.findViewById(R.id.ret);
		retImageView.setImageResource(R.drawable.map_loction);
		retImageView.setOnClickListener(clickListener);
	}
	
	/**
	 * Same layout, but a click goes through dispatchAction, whose codes differ: 5 switches
	 * fragments and 6 does nothing.
	 */
	public static void showActionCodeButton(final Activity activity, View parentView,  String errorText, final int code){
		parentView.findViewById(R.id.errorView).setVisibility(View.GONE);
		TextView textView = (TextView) parentView.findViewById(R.id.errorText);
		textView.setText(errorText);
		textView.setVisibility(View.VISIBLE);
		
		ImageView retImageView = (ImageView) parentView.findViewById(R.id.ret);
		retImageView.setImageResource(R.drawable.map_loction);
		retImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispatchAction(activity, code);
			}
		});
	}
	
	/**
	 * Replaces the image with two controls, leftActionButton and rightText, each given its text
	 * and listener, and shows text in the error text view. fragment and context are not used.
	 */
	public static void showDualButtons(final Fragment fragment, final Context context,  View parentView, String leftText, final OnClickListener leftListener 
			, String rightText, final OnClickListener rightListener, String text){
		
		parentView.findViewById(R.id.ret).setVisibility(View.GONE);
		parentView.findViewById(R.id.leftActionButton).setVisibility(View.VISIBLE);
		((TextView) parentView.findViewById(R.id.leftActionButton)).setText(leftText);
		parentView.findViewById(R.id.leftActionButton).setOnClickListener(leftListener);

		parentView.findViewById(R.id.rightText).setVisibility(View.VISIBLE);
		((TextView) parentView.findViewById(R.id.rightText)).setText(rightText);
		parentView.findViewById(R.id.rightText).setOnClickListener(rightListener);

		((TextView) parentView.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
		((TextView) parentView.findViewById(R.id.errorText)).setText(text);
		((TextView) parentView.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
	};

}

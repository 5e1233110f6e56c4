/*
 * Runs the driver self-check screen. It starts a DriverSelfCheck and shows an idle panel while the
 * checks run. The checker reports back through uiHandler, which switches to a working panel that
 * lists passed checks, or to a completed panel. Flags in app.appState decide both what onResume
 * does and which status rows appear. A frame animation loops on tickHandler from onViewCreated
 * until onDestroy. The view fields are assigned in onViewCreated, so resetView and
 * showWorkingState must run after it, as they do from onResume.
 */
package com.gallano.djdriver.cui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.DriverAppData;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.selfcheck.DriverSelfCheck;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.AppUtils;

public class WorkStatusFrag extends Fragment {
	private Context context;
	private MainApp app;
	private MainAct mainAct;
	/**
	 * Built in onCreate with uiHandler, so check progress and completion come back as messages
	 * handled below. Each call to resetView starts a fresh run through runChecks.
	 */
	private DriverSelfCheck statusManager;
	private View workingView, idleView, completeView;
	private View statusItem1, statusItem2,statusItem3,
			statusItem4, statusItem5, statusItem6, statusItem7;
	private ImageView animImage;

	private TextView lastTimeText, lastTimeHeader;
	private TextView syncButton;
	private TextView reloadButton;

	private final String tag = this.getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mainAct = ((MainAct) getActivity());
		app = ((MainApp) getActivity().getApplication());
		statusManager = new DriverSelfCheck(app, context, uiHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_work_status, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the frame loop; frameTicker reposts itself every 100 ms, so the loop keeps
		// rescheduling until its callbacks are removed here.
		tickHandler.removeCallbacks(frameTicker);
	}

	@Override
	public void onResume() {
		super.onResume();
		DriverAppData appState = app.appState;
		// isCheckPassed is consumed here. It is cleared before the working panel is shown, so the
		// next resume reruns the checks through resetView unless something sets the flag again.
		if (appState.isCheckPassed) {
			appState.isCheckPassed = false;
			showWorkingState();
		} else {
			resetView();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewStateHelper.showActionCodeButton(getActivity(), view, "工作状态", 1);

		workingView = view.findViewById(R.id.workingState);
		idleView = view.findViewById(R.id.idleState);
		completeView = view.findViewById(R.id.checkedinState);
		statusItem1 = view.findViewById(R.id.statusItem1);
		statusItem2 = view.findViewById(R.id.statusItem2);
		statusItem4 = view.findViewById(R.id.statusItem4);
		statusItem3 = view.findViewById(R.id.statusItem3);
		statusItem5 = view.findViewById(R.id.statusItem5);
		statusItem6 = view.findViewById(R.id.statusItem6);
		statusItem7 = view.findViewById(R.id.statusItem7);

		animImage = (ImageView) view.findViewById(R.id.anim_image);

		view.findViewById(R.id.chkVoice).setOnClickListener(clickListener);
		view.findViewById(R.id.chkGps).setOnClickListener(clickListener);
		view.findViewById(R.id.chkNetwork).setOnClickListener(clickListener);
		view.findViewById(R.id.chkTime).setOnClickListener(clickListener);
		view.findViewById(R.id.btnLoading).setOnClickListener(clickListener);
		view.findViewById(R.id.testBtnSync).setOnClickListener(clickListener);
		view.findViewById(R.id.testBtnReset).setOnClickListener(clickListener);
		reloadButton = (TextView) view.findViewById(R.id.btnReload);
		reloadButton.setOnClickListener(clickListener);
		syncButton = (TextView) view.findViewById(R.id.syncButton);
		syncButton.setOnClickListener(clickListener);

		lastTimeText = (TextView) view.findViewById(R.id.lastTime);
		lastTimeHeader = (TextView) view.findViewById(R.id.lastTimeHeader);

		// Both labels show the stored check time behind the same prefix; resetView rewrites them
		// the same way on every rerun.
		lastTimeHeader.setText("上次" + app.appState.checkTime);
		lastTimeText.setText("上次" + app.appState.checkTime);

		// Starts the animation 100 ms after the views exist; frameTicker then keeps rescheduling
		// itself at the same interval.
		tickHandler.postDelayed(frameTicker, 100);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sync and reload buttons both just restart the self-check.
			if (v.getId() == R.id.syncButton) {
				resetView();
			} else if (v.getId() == R.id.btnReload) {
				resetView();
			} else if (v.getId() == R.id.chkVoice) {
				mainAct.leftMenuFragment.onVoiceCheckClicked();
			} else if (v.getId() == R.id.chkNetwork) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			} else if (v.getId() == R.id.chkGps) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The location settings screen is launched in a new task, unlike the Wi-Fi and
				// date settings screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (v.getId() == R.id.chkTime) {
				Intent dateSettingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
				startActivity(dateSettingsIntent);
			} else if (v.getId() == R.id.btnLoading) {
				((MainAct)context).refreshCurrentFragment();
			} else if (v.getId() == R.id.testBtnSync) { // 同步
				showSyncDialog();
			} else if (v.getId() == R.id.testBtnReset) {
				openSettings();
			}

		}
	};

	public void resetView() {
		// Rewinding frameIndex restarts the animation from its first frame for the new run. All
		// status rows are hidden so none linger from a previous run, and runChecks is called last,
		// once the view is reset.
		frameIndex = 0;
		lastTimeHeader.setText("上次" + app.appState.checkTime);
		lastTimeText.setText("上次" + app.appState.checkTime);
		idleView.setVisibility(View.VISIBLE);
		workingView.setVisibility(View.GONE);
		completeView.setVisibility(View.GONE);
		statusItem1.setVisibility(View.GONE);
		statusItem2.setVisibility(View.GONE);
		statusItem3.setVisibility(View.GONE);
		statusItem4.setVisibility(View.GONE);
		statusItem5.setVisibility(View.GONE);
		statusItem6.setVisibility(View.GONE);
		statusItem7.setVisibility(View.GONE);
		statusManager.runChecks();
	}

	private int frameIndex = 0;
	/**
	 * Eight frames, drawn in order by frameTicker.
	 */
	private int[] frameIds = { R.drawable.work_status_anim_1,
			R.drawable.work_status_anim_2, R.drawable.work_status_anim_3,
			R.drawable.work_status_anim_4, R.drawable.work_status_anim_5,
			R.drawable.work_status_anim_6, R.drawable.work_status_anim_7,
			R.drawable.work_status_anim_8 };

	public Runnable frameTicker = new Runnable() {
		@Override
		public void run() {
			animImage.setImageDrawable(getActivity().getResources().getDrawable(
					frameIds[frameIndex]));
			// Wraps after the last frame: with 8 frames, index 7 is drawn, becomes 8, and resets
			// to 0 for the next tick.
			frameIndex += 1;
			if (frameIndex >= frameIds.length) {
				frameIndex = 0;
			}
			tickHandler.postDelayed(frameTicker, 100);
		}
	};
	Handler tickHandler = new Handler();

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uiHandler.removeCallbacks(frameTicker);
			switch (msg.what) {
			case 90896: // checks finished
				// On completion the sync button, the last-time text and every other panel are
				// hidden, leaving only the completed panel visible.
				syncButton.setVisibility(View.GONE);
				idleView.setVisibility(View.GONE);
				workingView.setVisibility(View.GONE);
				lastTimeText.setVisibility(View.GONE);
				completeView.setVisibility(View.VISIBLE);
				break;
			case 90897: // checks running
				// While checks run, the working panel is rebuilt from the current appState flags.
				showWorkingState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @desc 同步
	 */
	protected void showSyncDialog() {
		Toast.makeText(this.context, "同步中, 请稍候", Toast.LENGTH_SHORT).show();
		// The result dialog is posted one second after the toast, so it reads the driver position
		// at that moment, not when the button was pressed.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlertDialog messageBox = new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(
								"同步完成。您的位置是"
										+ app.appState.getDriverGeo().pos
										+ "。")
						.setPositiveButton("确定", null).create();
				messageBox.show();
			}
		}, 1000);
	}

	protected void openSettings() {
		AppUtils.restartApp(context);
	}

	public void showWorkingState() {
		// Every status row is hidden first, then one row is revealed per true flag: item1 TTS
		// ready, item2 network, item3 bound device, item4 GPS, item5 authorized, item6 push, item7
		// face verified. With only network and GPS true, just rows 2 and 4 show.
		idleView.setVisibility(View.GONE);
		workingView.setVisibility(View.VISIBLE);
		completeView.setVisibility(View.GONE);
		statusItem1.setVisibility(View.GONE);
		statusItem2.setVisibility(View.GONE);
		statusItem3.setVisibility(View.GONE);
		statusItem4.setVisibility(View.GONE);
		statusItem5.setVisibility(View.GONE);
		statusItem6.setVisibility(View.GONE);
		statusItem7.setVisibility(View.GONE);
		if (app.appState.isTtsReady) {
			statusItem1.setVisibility(View.VISIBLE);
		}
		if (app.appState.isNetworkOk) {
			statusItem2.setVisibility(View.VISIBLE);
		}
		if (app.appState.isBoundDevice) {
			statusItem3.setVisibility(View.VISIBLE);
		}
		if (app.appState.isGpsOpen) {
			statusItem4.setVisibility(View.VISIBLE);
		}
		if (app.appState.isAuthorized) {
			statusItem5.setVisibility(View.VISIBLE);
		}
		if (app.appState.isPushEnabled) {
			statusItem6.setVisibility(View.VISIBLE);
		}
		if (app.appState.isFaceVerified) {
			statusItem7.setVisibility(View.VISIBLE);
		}
	}
}

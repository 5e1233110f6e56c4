/*
 * A dialog that shows a message and a prefilled distance. On OK it saves the entered distance
 * through SelfReportSP, checks that it is non-empty and numeric, then asks for a second
 * confirmation before calling submitOrderData on the owning activity. Cancel resets the
 * arrive-clicked flag and closes. The context must be a SelfReportDrivingAct, because the
 * constructor and handlers cast it.
 */
package com.gallano.djdriver.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.report.activity.SelfReportDrivingAct;
import com.gallano.djdriver.util.SelfReportSP;

public class SelfReportArriveDlg extends Dialog {

	private TextView firstInfoTv;
	private EditText distanceEt;
	private Button cancelBtn;
	private Button okBtn;

	private MainApp mMainApp;
	
	 
	Context context;
	String msg,distance;
	/**
	 * A context that is not a SelfReportDrivingAct throws ClassCastException here.
	 */
	public SelfReportArriveDlg(Context context, int theme,String msg,String distance) {
		super(context, theme);
		mMainApp = (MainApp) ((SelfReportDrivingAct) context)
				.getApplication();
		this.context = context;
		this.msg = msg;
		this.distance = distance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_self_report_arrive_h);

		firstInfoTv = (TextView) findViewById(R.id.first_info_tv);
		distanceEt = (EditText) findViewById(R.id.distance_et);
		distanceEt.setTypeface(MainApp.digitFont);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(mCancelBtnOnClickListener);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(mOkBtnOnClickListener);
		// msg and distance are applied here because the views exist only after setContentView.
		firstInfoTv.setText(msg);
		distanceEt.setText(distance);
	}

	private View.OnClickListener mCancelBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SelfReportSP.setIsArriveClicked(
					mMainApp, false);
			dismiss();
		}
	};

	private View.OnClickListener mOkBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The entry is stored before it is validated, so an empty or bad value is still saved;
			// the checks below read it back from SelfReportSP.
			SelfReportSP.setSelfInputDistance(
					mMainApp, distanceEt.getText().toString());
			if (TextUtils.isEmpty(SelfReportSP
					.getSelfInputDistance(mMainApp))) {
				Toast.makeText((SelfReportDrivingAct) context,
						"请输入里程！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Parsed only to validate and then discarded: "12.5" passes, while "12km"
					// throws, shows the error toast and leaves the dialog open.
					Double.valueOf(SelfReportSP
							.getSelfInputDistance(mMainApp));
				} catch (Exception e) {
					Toast.makeText(
							(SelfReportDrivingAct) context,
							"里程错误，请重新输入！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Positive calls submitOrderData; negative closes only the alert, leaving this
				// dialog open for correction.
				new AlertDialog.Builder(context)
				.setTitle("" + "提示").setMessage("实际里程"+SelfReportSP.getSelfInputDistance(mMainApp)+ "公里，是否确定无误，进入收银台结算？取消则返回修改。")
				.setPositiveButton("" + "确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								((SelfReportDrivingAct)context).submitOrderData();
							}
						}).setNegativeButton("" + "取消", null).show();
			}
		}
	};
}

/*
 * Lets the user create, edit or delete a saved contact entry with a name, phone and map location,
 * and sends each change to the server through ApiDispatcher on the app executor. An address passed
 * in the intent extra "adres" puts the form into edit mode, which prefills the fields and shows
 * delete. Map picks arrive from LocationSelectAMapActivity by broadcast and replace the shared
 * location field that validation and save read. Server replies reach onResult, which routes them
 * by resultCode to handlers that move to the UI thread to dismiss the progress dialog and show the
 * message.
 */
package com.gallano.djdriver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.entity.LocationItem;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;

public class AddContacts extends Root implements View.OnClickListener, ResultCallback {
	private String className = getClass().getSimpleName();
	private MainApp application;

	private TextView deleteView, saveView, addressText;
	private EditText nameInput, phoneInput;
	/**
	 * Holds the position text and latitude/longitude strings; it is filled from the edited address
	 * or from a map broadcast, and validateInput parses lati and logi as doubles.
	 */
	LocationItem location = new LocationItem();
	private LocationReceiver locationReceiver = new LocationReceiver();
	private MainApp mainApp;
	private CEDJAddressList.Addrs address;
	private ProgressDialog progressDialog;
	/**
	 * Called from onResult, so both branches post to runOnUiThread. The dialog is dismissed only
	 * while it is showing and the activity is alive, so a finishing activity never touches its
	 * window. With resultType 200 the screen also finishes; any other value keeps it open with the
	 * entered data.
	 */
	private void showSaveResult(final ApiResult data) {
		if (data.resultType == 200) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (progressDialog != null && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
						progressDialog.dismiss();
					}
					Toast.makeText(AddContacts.this, data.message, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (progressDialog != null && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
						progressDialog.dismiss();
					}
					Toast.makeText(AddContacts.this, data.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Follows the same pattern as showSaveResult, except that in the 200 branch the toast sits
	 * inside the dialog check, while finish runs either way.
	 */
	private void showDeleteResult(final ApiResult data) {
		if (data.resultType == 200) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (progressDialog != null && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
						progressDialog.dismiss();
						Toast.makeText(AddContacts.this, data.message, Toast.LENGTH_SHORT).show();
					}

					finish();
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (progressDialog != null && !isFinishing() && progressDialog.isShowing() && !isDestroyed()) {
						progressDialog.dismiss();
					}
					Toast.makeText(AddContacts.this, data.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void initViews() {
		ViewStateHelper.showRetryButton(this, findViewById(R.id.left_image), "添加商户", 3);
		deleteView=(TextView)findViewById(R.id.menu_image);
		deleteView.setOnClickListener(this);
		deleteView.setText("删除");
		Intent intent = getIntent();
		// Null for a new entry; when non-null it switches the form to edit mode below and supplies
		// the id used by save and delete.
		address = (CEDJAddressList.Addrs) intent.getSerializableExtra("adres");
		application = (MainApp) getApplication();

		nameInput = (EditText) findViewById(R.id.cname);
		phoneInput = (EditText) findViewById(R.id.cphoneno);
		addressText = (TextView) findViewById(R.id.caddress);

		addressText.setOnClickListener(this);
		saveView = (TextView) findViewById(R.id.cadd_contact);
		saveView.setOnClickListener(this);
		
		// Editing an existing address: show delete and prefill the form
		if (address != null) {
			deleteView.setVisibility(View.VISIBLE);
			saveView.setText("保存");
			addressText.setText(address.address);
			// Copies the stored coordinates so that saving an edited entry passes validateInput
			// without picking the place again.
			location.pos=address.address;
			location.lati=address.latitude;
			location.logi=address.longitude;
			nameInput.setText(address.name);
			phoneInput.setText(address.mobile);
			addressText.setText(address.address);
		}

		// The action must match the string LocationReceiver checks; the registration is paired
		// with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gallano.djdriver.activity.LocationSelectAMapActivity");
		registerReceiver(locationReceiver, intentFilter);

		// Not cancelable, so the user cannot dismiss it while a save request runs; saveAddress
		// shows it.
		progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");
	}

	/**
	 * Checks phone, then address, then name, and stops at the first empty one with a long toast.
	 * It then needs both coordinates non-empty and non-zero: lati "0" with logi "116.4" fails,
	 * clears the address text and sets a hint asking the user to pick a place. A non-numeric
	 * coordinate makes Double.parseDouble throw NumberFormatException.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(phoneInput.getText().toString())) {
			ApiParams.showLongToast(this, "电话不能为空");
			return false;
		}
		if (TextUtils.isEmpty(addressText.getText().toString())) {
			ApiParams.showLongToast(this, "地址不能为空");
			return false;
		}
		if (TextUtils.isEmpty(nameInput.getText().toString())) {
			ApiParams.showLongToast(this, "名字不能为空");
			return false;
		}

		boolean location_temp = false;
		if (location.lati.length() != 0 && location.logi.length() != 0) {
			if (Double.parseDouble(location.lati) != 0 && Double.parseDouble(location.logi) != 0) {
				location_temp = true;
			} else {
				Toast.makeText(this, "定位失败请点击选择出发地", Toast.LENGTH_SHORT).show();
				addressText.setText("");
				addressText.setHint("定位失败,请点击选择出发地");
			}
		} else {
			Toast.makeText(this, "定位失败请点击选择出发地", Toast.LENGTH_SHORT).show();
			addressText.setText("");
			addressText.setHint("定位失败,请点击选择出发地");
		}

		return location_temp;
	}

	private void openLocationSelect() {
		Intent intent = new Intent(this, LocationSelectAMapActivity.class);
		intent.putExtra("from", "to_place");
		startActivity(intent);
	}

	/**
	 * Any resultCode other than 523 or 524 is ignored and leaves the dialog as it is.
	 */
	@Override
	public void onResult(ApiResult data) {
		// 523: address deleted, 524: address saved
		if (data.resultCode == 523) {
			showDeleteResult(data);
		}else if(data.resultCode == 524){
			showSaveResult(data);
		}
	}

	@Override
	public void onClick(View v) {

		// Drops the click before any branch runs when ClickGuard does not allow it.
		if (!ClickGuard.isClickAllowed())
			return;

		switch (v.getId()) {
		case R.id.cadd_contact:

			saveAddress();

			break;
		case R.id.caddress:

			openLocationSelect();
			break;
		case R.id.menu_image:
			// Delete asks for confirmation first, then runs on the executor with action "del" and
			// the current address id; deleteView is made visible only in edit mode, when address
			// is non-null.
			new AlertDialog.Builder(this) 
			.setTitle("提示")
			.setMessage("请确认是否删除此商户？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
			mainApp.appState.executor.execute(new Runnable() {

				@Override
				public void run() {
					ApiDispatcher.getInstance().favAddress(AddContacts.this, mainApp.appConfig,
							ApiParams.buildActionIdParams(mainApp.getAppState().partner.mToken,"del",address.id));
				}
			});
				}
			}).setNegativeButton("取消", null).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initViews, which also stores the same application object in application for
		// saveAddress to use.
		mainApp = (MainApp) getApplication();
		setContentView(R.layout.contact_add);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(locationReceiver);
	}

	/**
	 * Runs only when validation passes. The action is "edit" with the address id when editing,
	 * else "add" with a null id. The field texts are read on the executor thread when the task
	 * runs.
	 */
	protected void saveAddress() {
		if (validateInput()) {
			progressDialog.show();
			application.appState.executor.execute(new Runnable() {

				@Override
				public void run() {

					ApiDispatcher.getInstance().favAddress2(AddContacts.this, application.appConfig,
							ApiParams.buildLocationUpdateParams(application.appState.partner.mToken,
									location.pos, location.lati, location.logi, addressText.getText().toString(),
									nameInput.getText().toString(), phoneInput.getText().toString(),address!=null?"edit":"add",address!=null?address.id:null));
				}
			});
		}
	}

	/**
	 * Acts only on broadcasts whose "from" extra is "to_place", the value openLocationSelect
	 * sends, and ignores a missing location item; a null "from" extra would throw at equals.
	 */
	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.gallano.djdriver.activity.LocationSelectAMapActivity".equals(action)) {

				String from = intent.getStringExtra("from");
				LocationItem locationItem = (LocationItem) intent.getSerializableExtra("location");
				if (locationItem == null) {
					return;
				}

				if (from.equals("to_place")) {
					// Replaces the whole object, so pos, lati and logi all come from the map pick
					// that validateInput will check.
					AddContacts.this.location = locationItem;
					addressText.setText(AddContacts.this.location.pos);
				}
			}
		}
	}

}

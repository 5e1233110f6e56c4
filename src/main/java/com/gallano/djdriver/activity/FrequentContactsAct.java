/*
 * Shows the partner's saved addresses and lets rows be deleted. onResume queues
 * loadContactsRunnable on the app's shared executor, and the list answer comes back to this
 * activity's onResult. A delete starts when AddressAdapter sends handler a message with what 100
 * and the item id; this queues a del request whose answer goes to the separate callback field.
 * List and delete replies both carry code 524, so the receiving object, not the code, decides how
 * a reply is handled, and a successful delete reloads the list.
 */
package com.gallano.djdriver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDJAddressList;
import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.AddressAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;
import com.gallano.djdriver.util.ClickGuard;
import com.gallano.djdriver.util.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

public class FrequentContactsAct extends Root implements View.OnClickListener,
		ResultCallback,AdapterView.OnItemLongClickListener
{

	private String tag = this.getClass().getSimpleName();
	private ProgressDialog progressDialog;
	private MainApp app;
	private TextView emptyView;
	private ListView listView;
	private TextView addButton;
	private AddressAdapter contactAdapter;
	private List<CEDJAddressList.Addrs> addresses;
	private TextView clearButton;
	
	/**
	 * Created during construction on the main thread, so AddressAdapter's messages arrive there;
	 * only what 100 is handled, with msg.obj holding the id passed to the del action.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case 100:
				// Copied to a final local so the executor task can still use it after the message
				// is recycled once handleMessage returns.
				final String obj = (String) msg.obj;	
				app.appState.executor.execute(new Runnable() {
					
					@Override
					public void run() 
					{
						ApiDispatcher.getInstance().favAddress2(callback,app.appConfig,
								ApiParams.buildActionIdParams(app.getAppState().partner.mToken, "del",obj));
						
					}
				});
				
				break;

			default:
				break;
			}
		}
		
	};
	
	private Runnable loadContactsRunnable = new Runnable() {
		
		@Override
		public void run() 
		{			
			ApiDispatcher.getInstance().favAddress2(FrequentContactsAct.this,app.appConfig,
					ApiParams.buildUserUidParams(app.getAppState().partner.mToken));
		}
	};
	
	/**
	 * Receives only del replies; keeping it apart from this activity's own onResult routes the
	 * shared code 524 to handleDeleteResult instead of handleListResult.
	 */
	ResultCallback callback = new ResultCallback() {
		
		@Override
		public void onResult(final ApiResult result)
		{
			switch (result.resultCode)
			{
			case 524:
				handleDeleteResult(result);
				break;
				
			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * The payload is read inside the UI runnable; a null or empty addrs list hides the ListView
	 * and shows the empty text instead.
	 */
	private void handleListResult(ApiResult result)
	{
		if(result.resultType == 200)
		{			
			FrequentContactsAct.this.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					if (progressDialog != null && !FrequentContactsAct.this.isFinishing() && progressDialog.isShowing() && !FrequentContactsAct.this.isDestroyed() ) {
						progressDialog.dismiss();
					}

					CEDJAddressList obj = (CEDJAddressList) result.payload;
					addresses = obj.addrs;
					if (addresses == null || addresses.size() == 0)
					{
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					else
						{
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						
						// Copies the addresses into a list of Object for the adapter's items
						// field, then sets the adapter again so the ListView redraws with the new
						// rows.
						ArrayList<Object> list = new ArrayList<Object>();
						list.addAll(addresses);
						contactAdapter.items = list;
						listView.setAdapter(contactAdapter);
					}
				}
			});
		}
		else
		{
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					if (progressDialog != null && !FrequentContactsAct.this.isFinishing() && progressDialog.isShowing() && !FrequentContactsAct.this.isDestroyed() ) {
						progressDialog.dismiss();
					}
					Toast.makeText(FrequentContactsAct.this, result.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * On success the server message is toasted and the list is fetched again through
	 * loadContactsRunnable, whose answer lands in handleListResult; on failure only the message is
	 * shown.
	 */
	private void handleDeleteResult(ApiResult result)
	{
		if(result.resultType == 200)
		{

			FrequentContactsAct.this.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					if (progressDialog != null && !FrequentContactsAct.this.isFinishing() && progressDialog.isShowing() && !FrequentContactsAct.this.isDestroyed() ) {
						progressDialog.dismiss();
					}
					Toast.makeText(FrequentContactsAct.this, result.message, Toast.LENGTH_SHORT).show();
					app.appState.executor.execute(loadContactsRunnable);
				}
			});
		
		}
		else
		{
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					if (progressDialog != null && !FrequentContactsAct.this.isFinishing() && progressDialog.isShowing() && !FrequentContactsAct.this.isDestroyed() ) {
						progressDialog.dismiss();
					}
					Toast.makeText(FrequentContactsAct.this, result.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * views
	 */
	private void initViews()
	{		
		ViewStateHelper.showRetryButton(FrequentContactsAct.this, findViewById(R.id.title_bar), "常用商户", 3);
		
		addButton = (TextView)findViewById(R.id.add_contacts);
		addButton.setOnClickListener(this);

		emptyView = (TextView) findViewById(R.id.empty_view);
		clearButton = (TextView)findViewById(R.id.title_right);
		clearButton.setOnClickListener(this);
		clearButton.setText("清空");

		listView = (ListView) findViewById(R.id.list_researd_favorite);
		contactAdapter = new AddressAdapter(this,handler);
		listView.setAdapter(contactAdapter);

		progressDialog = new ProgressDialog(ApiParams.wrapDialogContext(this));
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");


		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResult(final ApiResult result)
	{
		switch (result.resultCode)
		{
		case 524:
			this.handleListResult(result);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Any click that ClickGuard refuses is dropped before the switch.
		if(!ClickGuard.isClickAllowed()){return;}	
		switch (v.getId())
		{
		case R.id.add_contacts:
			startActivity(new Intent(this, AddContacts.class));
			break;
		case R.id.title_right:
			// Clears what ConfigPrefs stores for frequent contacts; the list on screen is not
			// reloaded here.
			ConfigPrefs.clearFrequentContacts(this);
			ApiParams.showLongToast(this,"清空常用联系人成功");
		}
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// app is set before initViews and before any executor task reads it.
		app = (MainApp) getApplication();
		setContentView(R.layout.frequent_favorite_main);
		this.initViews();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning from AddContacts refetches the list.
		app.appState.executor.execute(loadContactsRunnable);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true marks the long click as consumed, so it triggers nothing else.
		return true;
	}

}

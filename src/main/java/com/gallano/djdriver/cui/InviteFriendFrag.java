/*
 * Lists the phone's contacts that have a number, so the driver can pick some and open the SMS app
 * with an invite text. onCreate asks the server for the per-person reward for today's date, and
 * inviteListener stores it and posts message 100 so the summary is redrawn. onViewCreated binds
 * the views and calls loadContacts, which resets the selection, starts the share-text request and
 * reads the contacts, sorted by their primary sort key. Each ContactItem holds its own selected
 * flag and selectedCount keeps a running total. refreshSummary turns that total into the count,
 * the send-button style and the reward, and sendSms builds an smsto: intent from the selected
 * numbers.
 */
package com.gallano.djdriver.cui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.entity.CEText;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

import java.util.ArrayList;

public class InviteFriendFrag extends Fragment  {
	
	private final String tag = this.getClass().getSimpleName();

	private Context context;
	private MainApp app;

	private ListView contactList;
	private TextView countText;
	private ImageView selectAllButton;
	private TextView sendButton;
	private TextView rewardText;
	private View bottomBar;
	
	private CEText shareText;
	
	/**
	 * After loadContacts the adapter's items is this same contacts list object, so clearing
	 * contacts also empties what the adapter shows.
	 */
	private ContactAdapter adapter = new ContactAdapter();
	private ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	
	/**
	 * Kept equal to the number of items whose selected flag is true: the row click changes it by
	 * one, toggleSelectAll sets it to 0 or the list size, and loadContacts resets it.
	 */
	private int selectedCount = 0;
	/**
	 * Stays 0 until inviteListener accepts a result, so rewards shown before that are 0.
	 */
	private int rewardPerPerson = 0;
	private View emptyView;

	private boolean allSelected = false;
	
	private ResultCallback inviteListener = new ResultCallback() {
		
		@Override
		public void onResult(ApiResult ret) {
			// Only code 432 with type 200 sets the reward. Other results keep the previous value.
			if (ret.resultCode == 432 && ret.resultType == 200) {
				rewardPerPerson = ((CEDJDataBox)ret.payload).mTipText.invite_fanl;
				handler.sendEmptyMessage(100);
			}
		}
	};
	
	/**
	 * Created on the thread that constructs the fragment, so refreshSummary touches the views
	 * there and not in the API callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				refreshSummary();
			}
		}
	};
	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.select_all_button) {
				toggleSelectAll();

			}
			else if (v.getId() == R.id.send_button) {
				sendSms();
			}
		}
	};
	
	/**
	 * Started from loadContacts. Its result only fills shareText, which sendSms reads later.
	 */
	private Runnable loadTask = new Runnable() {
		
		@Override
		public void run() {
			ApiDispatcher.getInstance().getText(shareTextListener, app.appConfig, 
				ApiParams.buildUidOnly(app.getAppState().partner.mToken));
		}
	};
	
	private ResultCallback shareTextListener = new ResultCallback() {
		
		@Override
		public void onResult(ApiResult ret) {
			Log.e(tag, "mListener " + ret.resultType);
			// The share text is optional: while shareText is null, sendSms uses its built-in
			// message.
			if (ret.resultCode == 111 && ret.resultType == 200) {
				shareText = ((CEText)ret.payload);
			}
		}
	};
	
	/**
	 * Resets the count and the select-all state and redraws the summary before reading contacts,
	 * so no selection carries over from an earlier load.
	 */
	private void loadContacts() {
		contacts.clear();
		selectedCount = 0;
		allSelected = false;
		refreshSummary();
		app.appState.executor.execute(loadTask);
		
		String[] projection = new String[] {
		    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		    ContactsContract.CommonDataKinds.Phone.NUMBER,
		    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
		};
		
		Cursor cursor = context.getContentResolver()
			.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				projection, null, null, 
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		
		if (cursor != null) {
			while(cursor.moveToNext()) {
				// Columns are read by position: 0 is the display name and 1 is the number,
				// following the projection order. The Phone table has one row per number, so a
				// contact with two numbers gives two entries.
				String phoneNumber = cursor.getString(1);
				if(TextUtils.isEmpty(phoneNumber)) continue;
				
				ContactItem contact = new ContactItem();
				contact.name = cursor.getString(0);
				contact.phone = phoneNumber;
				contacts.add(contact);
			}
			cursor.close();
		}
		
		// With no usable numbers the empty view replaces the list and the bottom bar, so send and
		// select-all can't be reached.
		if (contacts.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}
		else {
			adapter.items = contacts;
			contactList.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Needs the views from onViewCreated. With no selection the send button is grey, and otherwise
	 * it is orange.
	 */
	private void refreshSummary() {
		countText.setText("共计" + selectedCount + "人");
		if (selectedCount == 0) {
			sendButton.setTextColor(Color.parseColor("#c8c8c8"));
			sendButton.setBackgroundResource(R.drawable.btn_gray_gradient_radius5);
		}
		else {
			sendButton.setTextColor(Color.parseColor("#FFFFFF"));
			sendButton.setBackgroundResource(R.drawable.btn_orange_gradient_radius5);
		}
		
		// For example, 3 selected contacts at a reward of 5 each show "可得奖励15元".
		int reward = selectedCount * rewardPerPerson;
		rewardText.setText("可得奖励"+reward+"元");
	}

	/**
	 * Does nothing when nothing is selected. Otherwise each selected number is followed by ';', so
	 * numbers 111 and 222 give "smsto:111;222;".
	 */
	protected void sendSms() {
		if(selectedCount > 0) {
			String to = "";
			for(ContactItem item : adapter.items) {
				if(item.selected) to += item.phone + ";";
			}
			
			Uri smsTo = Uri.parse("smsto:"+to);
			Intent intent = new Intent(Intent.ACTION_VIEW, smsTo);
			String content = "嗨，哥们儿，"+MainApp.appName+"送你了100元代驾红包，安全放心，随叫随到哦！";
			// The sms_body extra carries the message text into the messaging app: the server's
			// sms_share when it has arrived, otherwise the local text built from MainApp.appName.
			intent.putExtra("sms_body", shareText!=null?shareText.sms_share:content);
			this.startActivity(intent);
		}
	}
	
	class ContactItem {
		
		public boolean selected = false;
		public String name = "";
		public String phone = "";
		
	}
	
	class ContactViewHolder {
		
		public ImageView avatarView;
		public TextView nameView;
		public TextView phoneView;
		
	}
	
	//非静态内部类
	public class ContactAdapter extends BaseAdapter {
		
		/**
		 * Starts empty and is replaced by the fragment's contacts list in loadContacts.
		 */
		private ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactItem data = (ContactItem) getItem(position);
	
			ContactViewHolder hold;
			// Rows are recycled: a new row is inflated only when convertView is null, and the
			// holder saved in its tag is reused after that.
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(
						R.layout.frag_contact_item, null);
				
				hold = new ContactViewHolder();
				hold.avatarView = (ImageView) convertView.findViewById(R.id.r_image);
				hold.nameView = (TextView) convertView.findViewById(R.id.title);
				hold.phoneView = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(hold);
			} else {
				hold = (ContactViewHolder) convertView.getTag();
			}
			
			// The current position is stored on the avatar so the listener reads the row's present
			// position and not the one it had when it was first created.
			hold.avatarView.setTag(position);
			hold.avatarView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					ContactItem selectedItem = (ContactItem) getItem(pos);
					
					// Flips this one item and changes selectedCount by one in the same direction,
					// so the count stays equal to the number of selected items.
					if(selectedItem.selected) {
						selectedCount--;
						selectedItem.selected = false;
					}
					else {
						selectedCount++;
						selectedItem.selected = true;
					}
					refreshSummary();
					adapter.notifyDataSetChanged();
				}
			});
			
			// The icon is set on every bind because a recycled row may still show the previous
			// item's state.
			if (data.selected) {
				hold.avatarView.setImageResource(R.drawable.ic_choose_pr);
			} else {
				hold.avatarView.setImageResource(R.drawable.ic_choose_br);
			}
			
			hold.nameView.setText(data.name);
			hold.phoneView.setText(data.phone);

			return convertView;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (MainApp) getActivity().getApplication();
		
		// Runs on the app executor. The request sends the partner token together with today's date
		// formatted as yyyyMMdd.
		app.appState.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				ApiDispatcher.getInstance().text(inviteListener, app.appConfig, 
					ApiParams.buildUuidParams(app.appState.partner.mToken, ""+DateFormat.format("yyyyMMdd", System.currentTimeMillis())));
			}
		});
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_invite_friend, container, false);
	}
	
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);

		ViewStateHelper.showActionCodeButton(
				this.getActivity(), contentView, "手机联系人", 
				5);
		
		//listview
		contactList = (ListView)contentView.findViewById(R.id.contact_list);
		contactList.setVisibility(View.VISIBLE);
        
		countText = (TextView) contentView.findViewById(R.id.summary_text);
		selectAllButton = (ImageView) contentView.findViewById(R.id.select_all_button);
		selectAllButton.setOnClickListener(clickListener);
		
		sendButton = (TextView) contentView.findViewById(R.id.send_button);
		sendButton.setOnClickListener(clickListener);
		rewardText = (TextView) contentView.findViewById(R.id.reward_text);
		
		emptyView = contentView.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		
		bottomBar = contentView.findViewById(R.id.bottom_rl);
		
		// Called last, after every view it and refreshSummary use has been found.
		loadContacts();
	}
	
	/**
	 * Switches all items on or off together and sets selectedCount to match: list size when
	 * selecting all, 0 when clearing. It then redraws the list and the summary.
	 */
	protected void toggleSelectAll() {
		
		if(allSelected) {
			allSelected = false;
			
			for(ContactItem data : adapter.items) {
				data.selected = false;
			}
			selectedCount = 0;
			
			selectAllButton.setImageResource(R.drawable.ic_choose_unall);
		}
		else {
			allSelected = true;
			
			for (ContactItem data : adapter.items) {
				data.selected = true;
			}
			selectedCount = adapter.items.size();
			
			selectAllButton.setImageResource(R.drawable.ic_choose_pr);
		}
		
		adapter.notifyDataSetChanged();
		refreshSummary();
	}
}

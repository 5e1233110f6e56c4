/*
 * Lists the local chat conversations grouped under day headers and opens a chat for the tapped
 * row. loadMessages clears the list, shows a blocking progress dialog and reads all conversations
 * on a worker thread into the sorted conversations map; dataHandler then runs renderConversations
 * on the main thread. Rows are drawn from cached data and filled in later. findUser starts a
 * thread for each unknown sender, and refreshUserNames adds the names to the waiting message
 * views. loadGroupsIfReady loads missing groups on the app executor before applyGroupInfo sets
 * group names and avatars.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.CoreListener;
import com.gartetia.taxi.core.djentity.CEChatGroup;
import com.gartetia.taxi.core.entity.CEImUser;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.msg.EMMessageEx;
import com.gallano.djdriver.util.AsyncTaskImageLoad;
import com.gallano.djdriver.util.QrCodeUtil;
import com.gallano.djdriver.util.TimeUtil;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.MsgUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class MsgActivity extends Activity {
	private final String tag = this.getClass().getSimpleName();

	MainApp app;

	private ProgressDialog progressDialog;

	private final String loadingMessage = "数据加载中，请稍等...";

	private final int itemTypeTime = 1;

	private final int itemTypeChat = 2;

	private final int itemTypeNotice = 3;

	private final int itemTypeGrab = 4;

	private final int itemTypeOther = 5;

	private LinearLayout messageLayout;

	private TextView noMsgView;

	/**
	 * Each key starts with a number before its first "_", and renderConversations recovers the
	 * message time as Long.MAX_VALUE minus that number; rows follow the map's key order.
	 */
	TreeMap<String, EMMessageEx> conversations = new TreeMap<String, EMMessageEx>();

	private TextView refreshView;

	/**
	 * userNameViews and avatarViews map a recipient id to its row views, so a later row for the
	 * same id replaces the earlier one in these maps.
	 */
	HashMap<String, TextView> userNameViews = new HashMap<String, TextView>();

	HashMap<String, ImageView> avatarViews = new HashMap<String, ImageView>();

	/**
	 * Message views still waiting for a sender name, keyed "recipient_sender".
	 */
	HashMap<String, TextView> pendingNameViews = new HashMap<String, TextView>();

	HashSet<String> usernames = new HashSet<String>();

	Runnable loadConversationsTask = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread; after a 500 ms pause the render is posted through
			// dataHandler.
			conversations.putAll(MsgUtil.getAllConversionLocal(app));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			dataHandler.sendEmptyMessage(0);
		}
	};

	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				renderConversations();
				break;
			// Error path: shows the empty and refresh views, closes the dialog and toasts the
			// "err" string from the message data.
			case -1:
				noMsgView.setVisibility(View.VISIBLE);
				refreshView.setVisibility(View.VISIBLE);
				progressDialog.cancel();
				Toast.makeText(MsgActivity.this,
						message.getData().getString("err"),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refreshView.setVisibility(View.GONE);
			loadMessages();
		}

	};

	private Button backButton;

	void loadMessages() {
		// Clearing the views and the map first keeps repeated resumes from stacking duplicate
		// rows.
		messageLayout.removeAllViews();
		conversations.clear();
		progressDialog.show();
		try {
			Thread thread = new Thread(loadConversationsTask);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void renderConversations() {

		// Only these two view maps are cleared here; pendingNameViews and usernames keep their
		// entries across renders.
		userNameViews.clear();
		avatarViews.clear();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				-1, -2);
		layoutParams.setMargins(0, QrCodeUtil.dp2px(this, 0.0f), 0, 0);

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				-1, -2);
		String lastTime = "";
		Iterator<Entry<String, EMMessageEx>> iterator = conversations
				.entrySet().iterator();
		if (iterator.hasNext()) {
			noMsgView.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			Entry<String, EMMessageEx> entry;
			EMMessageEx chatConversation;
			String name;
			while (iterator.hasNext()) {
				entry = (Entry<String, EMMessageEx>) iterator.next();
				chatConversation = entry.getValue();
				name = chatConversation.emMsg.getTo();
				usernames.add(name);
				// For example, a key starting "9223372036854775707_" gives a time of 100.
				long time = Long.MAX_VALUE
						- Long.valueOf(entry.getKey().split("_")[0]);
				String timeString = TimeUtil.formatMonthDay(Long.valueOf(time));
				// lastTime starts empty, so the first row always gets a header; after that a
				// header is added whenever the month-day text changes between consecutive rows.
				if (!timeString.equals(lastTime)) {
					TextView timeView = (TextView) this.getLayoutInflater()
							.inflate(R.layout.msg_conversion_item_time, null);
					timeView.setText(timeString);
					messageLayout.addView(timeView, layoutParams3);
					lastTime = timeString;
				}
				RelativeLayout relativeLayout = (RelativeLayout) this
						.getLayoutInflater().inflate(R.layout.msg_conversion_item,
								null);
				TextView nameView = (TextView) relativeLayout
						.findViewById(R.id.user_tv);
				userNameViews.put(name, nameView);
				((TextView) relativeLayout.findViewById(R.id.msg_time_tv))
						.setText(TimeUtil.formatTime(Long.valueOf(time)));
				TextView messageView = (TextView) relativeLayout
						.findViewById(R.id.msg_tv);
				// On a cache miss this returns a blank user whose name is "", so the text set
				// below starts with an empty name.
				CEImUser userEntity = findUser(chatConversation.emMsg.getFrom());
				String type = MsgUtil.getWeidaijiaMsgType(chatConversation.emMsg);
				if (!TextUtils.isEmpty(type)) {
					// For grab_order the text comes from partner_msg inside the JSON "data"
					// attribute. A parse error leaves the view's text unchanged, and other
					// non-empty types set no text.
					if (type.equals("grab_order")) {
						try {
							JSONObject baseObject = new JSONObject(
									chatConversation.emMsg
											.getStringAttribute("data"));
							String content = baseObject.getString("partner_msg");
							content = MsgUtil.getDisContent(content);
							messageView.setText(userEntity.mName + ":" + content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					messageView.setText(MsgUtil.getDisMsg(userEntity.mName,
							chatConversation.emMsg));
				}
				// The key joins recipient and sender with "_"; refreshUserNames reads the sender
				// back as the second part of the split.
				if (TextUtils.isEmpty(userEntity.mName)) {
					//如果没人名，则要像拉取用户信息，先存起来
					pendingNameViews.put(name + "_" + chatConversation.emMsg.getFrom(),
							messageView);
				}
				
				if (MsgUtil.isMsgOnlyToChengKe(chatConversation.emMsg)) {
					messageView.setVisibility(View.GONE);
				}
				
				// The tag carries the conversation so itemClickListener can open the chat for its
				// recipient.
				relativeLayout.setTag(chatConversation);
				ImageView avatarView = (ImageView) relativeLayout
						.findViewById(R.id.avatar_iv);
				avatarViews.put(name, avatarView);

				relativeLayout.setOnClickListener(itemClickListener);
				messageLayout.addView(relativeLayout, layoutParams);
			}
			// Called after the loop, so usernames holds every recipient shown.
			loadGroupsIfReady();
		} else {
			messageLayout.addView(noMsgView, layoutParams);
			noMsgView.setVisibility(View.VISIBLE);

			messageLayout.addView(refreshView, layoutParams);
			refreshView.setVisibility(View.VISIBLE);
		}
		// Closes the dialog on both the filled path and the empty path.
		progressDialog.cancel();
	}
	
	/**
	 * Every cache miss overwrites this, so only the last missed id is kept; findUser's own threads
	 * use their captured id.
	 */
	String pendingUserId;
	private Runnable fetchUserTask = new Runnable() {
		
		@Override
		public void run() {
			app.appState.loadImUser(pendingUserId);
			contactHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Each cache miss starts a thread that loads its own id.
	 */
	private CEImUser findUser(String userId) {
		// Starts as a blank user so the caller gets an object even before the lookup completes.
		CEImUser userEntity = new CEImUser();
		if (app.getAppState().mImAppData.imUserInfoMap.containsKey(userId)) {	
			userEntity = app.getAppState().mImAppData.imUserInfoMap.get(userId);
		} else {
			pendingUserId = userId;
			final String fetchId = userId;
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						app.appState.loadImUser(fetchId);
						contactHandler.sendEmptyMessage(0);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userEntity;
	}

	private void loadGroupsIfReady() {
		// ready stays true only if every recipient id already has an entry in groupChatGroupMap;
		// an empty set counts as ready and the group info is applied at once.
		boolean ready = true;
		for (final String username : usernames) {
			if (!app.appState.mImAppData.groupChatGroupMap.containsKey(username)) {
				ready = false;
				break;
			}
		}
		if (ready) {
			// 如果全部加载就绪
			applyGroupInfo();
		} else {
			// One executor task loads all ids together and then posts message 1.
			app.appState.executor.execute(groupLoadTask);
		}
	}

	Runnable groupLoadTask = new Runnable() {

		public void run() {
			app.appState.loadChatGroups(usernames);
			contactHandler.sendEmptyMessage(1);
		}
	};

	CoreListener contactListener = new CoreListener() {

		@Override
		public void onResult(int what, String result) {
			Message message = new Message();
			message.what = what;
			message.obj = result;
			contactHandler.sendMessage(message);
		}
	};

	Handler contactHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// 0 follows a user load and refreshes pending names; 1 follows a group load and
			// applies group info.
			switch (message.what) {
			case 0:
				refreshUserNames();
				break;
			case 1:
				applyGroupInfo();
				break;
			case -1:
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Prepends each found name to the text already shown, so name N turns "hi" into "Nhi". Removal
	 * waits until after the loop because removing while iterating entrySet would throw
	 * ConcurrentModificationException. Entries whose user is still unknown stay for the next call.
	 */
	protected synchronized void refreshUserNames() {
		Set<String> hasNamesSet = new HashSet<String>();
		for (Entry<String, TextView> entry : pendingNameViews.entrySet()) {
			String userId = entry.getKey().split("_")[1];
			if (app.getAppState().mImAppData.imUserInfoMap.containsKey(userId)) {
				CEImUser usEntity = app.getAppState().mImAppData.imUserInfoMap
						.get(userId);
				entry.getValue().setText(
						usEntity.mName + entry.getValue().getText());
				hasNamesSet.add(entry.getKey());
			}
		}
		for (String key : hasNamesSet) {
			pendingNameViews.remove(key);
		}
	}

	/**
	 * Sets the title of every row whose recipient has a group and loads the group avatar on an
	 * AsyncTask; rows without a group keep their current text.
	 */
	final void applyGroupInfo() {
		Iterator<Entry<String, TextView>> iterator = userNameViews.entrySet()
				.iterator();
		Entry<String, TextView> anEntry;
		while (iterator.hasNext()) {
			anEntry = iterator.next();
			String group = anEntry.getKey();
			CEChatGroup chatGroup = app.appState.mImAppData.groupChatGroupMap
					.get(group);
			if (chatGroup != null) {
				anEntry.getValue().setText(chatGroup.mName);
				new AsyncTaskImageLoad(avatarViews.get(group)).execute(new String[]{chatGroup.mAvatar});
			}
		}
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EMMessageEx conversation = (EMMessageEx) v.getTag();
			Intent intent = new Intent(MsgActivity.this,
					ChatActivity.class);
			// The chat target is the recipient id, the same key used for the row's name and
			// avatar.
			intent.putExtra("userId", conversation.emMsg.getTo());
			startActivity(intent);
		}
	};

	CoreListener conversationListener = new CoreListener() {

		@Override
		public void onResult(int what, String result) {
			Message message = new Message();
			message.what = 0;
			conversationHandler.sendMessage(message);
		}
	};

	Handler conversationHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				loadMessages();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MainApp) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initViews runs after setContentView because it looks up views in that layout.
		initData();
		setContentView(R.layout.act_msg);
		initViews();
	}

	public MsgActivity() {
		super();
	}

	public void initData() {

	}

	public void initViews() {
		messageLayout = (LinearLayout) findViewById(R.id.msg_ll);
		noMsgView = (TextView) findViewById(R.id.no_msg_tv);
		noMsgView.setVisibility(View.GONE);
		refreshView = (TextView) findViewById(R.id.msg_refresh_tv);
		refreshView.setVisibility(View.GONE);
		refreshView.setOnClickListener(refreshClickListener);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(loadingMessage);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the list is reloaded each time the screen comes back.
		if (app.appState.mImAppData.restricted) {
			finish();
		} else {
			loadMessages();
		}
	}
}

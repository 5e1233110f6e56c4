/*
 * Reads from the intent which conversation to show, sets the header from it and binds a
 * MessageAdapter for that id, then reloads the messages each time the screen comes to the front.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.easemob.chatuidemo.adapter.MessageAdapter;

/**
 * One chat conversation. A single chat is opened with the extra "userId"; a group chat with
 * "chatType" 2 and "groupId" (plus "orderid" and "mobile" of the order). The messages are those
 * the chat service holds for that user or group.
 */
public class ChatActivity extends Activity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_chat);

		int chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// Without a chatType extra the chat counts as single, and only type 2 reads groupId; if
		// the chosen id is empty, the screen closes at once.
		String toChat = chatType == CHATTYPE_GROUP ? getIntent().getStringExtra("groupId")
				: getIntent().getStringExtra("userId");
		if (TextUtils.isEmpty(toChat)) {
			finish();
			return;
		}

		String title = toChat;
		String orderId = getIntent().getStringExtra("orderid");
		// A group chat with an order id gets a title such as "订单123"; otherwise the raw user or
		// group id is the title.
		if (chatType == CHATTYPE_GROUP && !TextUtils.isEmpty(orderId)) {
			title = "订单" + orderId;
		}
		((TextView) findViewById(R.id.chat_title)).setText(title);
		String mobile = getIntent().getStringExtra("mobile");
		((TextView) findViewById(R.id.chat_mobile)).setText(mobile == null ? "" : mobile);
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new MessageAdapter(this, toChat);
		ListView listView = (ListView) findViewById(R.id.chat_list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null when onCreate closed the screen early.
		if (adapter != null) {
			adapter.refresh();
		}
	}
}

/*
 * Holds the message list of one conversation, fetched whole from EMChatManager when built and on
 * each refresh, and draws each row by the kind of message. Messages with a "data" attribute go,
 * with this adapter, to WeidaijiaMsgAdapter; the rest fill a received-message row whose views are
 * cached in a ViewHolder on the row's tag.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of one conversation in ChatActivity. Messages that carry a "data" attribute (grab-order
 * notices) are drawn by WeidaijiaMsgAdapter; text messages show their text.
 */
public class MessageAdapter extends BaseAdapter {

	public Context context;
	private final String conversationId;
	private final LayoutInflater inflater;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public MessageAdapter(Context context, String conversationId) {
		this.context = context;
		this.conversationId = conversationId;
		this.inflater = LayoutInflater.from(context);
		refresh();
	}

	/** Reloads the conversation's messages. */
	public void refresh() {
		// The list is swapped for the one the conversation returns, and then the view is told to
		// redraw.
		messages = EMChatManager.getInstance().getConversation(conversationId).getAllMessages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** One row view for the message; both kinds of row use the same layout. */
	public View createViewByMessage(EMMessage message, int position) {
		return inflater.inflate(R.layout.row_received_message, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		// Rows of this kind are returned just as WeidaijiaMsgAdapter builds them, so none of the
		// setup below applies to them.
		if (hasData(message)) {
			return WeidaijiaMsgAdapter.getGrabOrderMsgView(this, convertView, message, position);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = createViewByMessage(message, position);
			holder = new ViewHolder();
			holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		// Timestamp and sender are set on every bind because rows are recycled.
		timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		timestamp.setVisibility(View.VISIBLE);
		holder.tv_userId.setVisibility(View.VISIBLE);
		holder.tv_userId.setText(message.getFrom());
		// A body that is not text gets an empty text, so a recycled row does not keep an earlier
		// message's text.
		if (message.getBody() instanceof TextMessageBody) {
			holder.tv.setText(((TextMessageBody) message.getBody()).getMessage());
		} else {
			holder.tv.setText("");
		}
		return convertView;
	}

	private static boolean hasData(EMMessage message) {
		// The attribute is tested by reading it: a read that throws means there is no "data",
		// while any value, even an empty one, counts as present.
		try {
			message.getStringAttribute("data");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Caches a row's views on its tag so that rebinding skips findViewById.
	 */
	public static class ViewHolder {
		public ImageView head_iv;
		public TextView tv_userId;
		public TextView tv;
	}
}

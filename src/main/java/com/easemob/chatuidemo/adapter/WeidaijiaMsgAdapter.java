/*
 * Builds the list row for a grab-order chat message. It creates the row through the MessageAdapter
 * and caches its views in a ViewHolder tag, or reuses a recycled row. It then refreshes the
 * timestamp and reads the message's "data" JSON attribute to fill in the text. Finally it starts a
 * background load of the sender's name and avatar.
 */
package com.easemob.chatuidemo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.task.AsyncTaskImUserLoader;
import com.easemob.util.DateUtils;

import java.util.Date;

import org.json.JSONObject;

public class WeidaijiaMsgAdapter  {
	public static final String MSG_TYPE_GRAB_ORDER = "grab_order";
	public static final String MSG_TYPE_END_ORDER = "end_order";

   public static View getGrabOrderMsgView(MessageAdapter msgAdapter,View convertView,EMMessage message,int position) {
	   MessageAdapter.ViewHolder holder;
	   // A recycled convertView must carry a MessageAdapter.ViewHolder as its tag, because the
	   // else branch casts the tag without checking it.
	   if(convertView==null){
		   holder=new MessageAdapter.ViewHolder();
		    convertView = msgAdapter.createViewByMessage(message, position);
		    holder.head_iv=(ImageView) convertView.findViewById(R.id.iv_userhead);
		    holder.tv_userId=(TextView) convertView.findViewById(R.id.tv_userid);
		    holder.tv=(TextView) convertView.findViewById(R.id.tv_chatcontent);
		    
		    convertView.setTag(holder);
	   }
	   else{
		   holder=(MessageAdapter.ViewHolder) convertView.getTag();
	   }
	   // Set on every call, so a recycled view shows this message's time.
	   TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
	   timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
	   timestamp.setVisibility(View.VISIBLE);
	   
	   
	    // Any failure in this block is only printed, and the row is returned anyway. Failures
	    // include a missing "data" attribute, bad JSON, a missing "partner_msg" key, or a context
	    // that is not a ChatActivity. A recycled row then keeps the previous message's text.
	    try {
		    JSONObject obj=new JSONObject(message.getStringAttribute("data"));
		    new AsyncTaskImUserLoader((MainApp) ((ChatActivity)(msgAdapter.context)).getApplication(),holder.head_iv,holder.tv_userId).execute(message.getFrom());
		    // The loader also writes the name into tv_userId, but that view is hidden here, so
		    // only the avatar it loads is visible.
		    holder.tv_userId.setVisibility(View.GONE);  
		    holder.tv.setText(obj.getString("partner_msg"));
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    
	    return convertView;
   }

}

/*
 * Turns incoming EMMessage objects into notification text by joining a sender name with a content
 * string. The name comes from the app's cached IM user map and the content is chosen by message
 * type. getNotifyDis and getUnReadNotify both build on getUserNameByMsg and getDisContent. Each
 * also starts a background AsyncTaskImUserLoader when the sender is not in that map, but still
 * returns text built without the name.
 */
package com.gallano.djdriver.msg;

import android.text.TextUtils;

import com.gallano.djdriver.app.MainApp;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.task.AsyncTaskImUserLoader;
import com.easemob.chatuidemo.utils.MsgUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class IMHelper {
	// / 获取消息的通知内容，当图片，录音有格式化
	public static String getNotifyDis(MainApp appCtx, EMMessage msg) {
		String dis = getUserNameByMsg(msg, appCtx);
		// The colon is added only for text messages with a known name, so a text "hi" from cached
		// user "Li" gives "Li:hi", while an image from an unknown sender gets the placeholder name
		// and no colon.
		if (msg.getType() == Type.TXT && !TextUtils.isEmpty(dis)) {
			dis = dis + ":";
		}
		dis += getDisContent(msg);
		if(!appCtx.getAppState().mImAppData.imUserInfoMap.containsKey(msg.getFrom()))
		{
			AsyncTaskImUserLoader asycImUserLoader = new AsyncTaskImUserLoader(appCtx,null,null);
			asycImUserLoader.execute(msg.getFrom());
		}
		return dis;
	}

	// 获取未读消息的提示，当图片，录音等有格式化
	public static ArrayList<String> getUnReadNotify(MainApp appCtx, EMMessage msg,
			int needRedispFrom, int needRedispMsg) {
		// When exactly one conversation has unread messages the list holds two entries, content
		// then title; in every other case, including none unread, it holds one summary entry, so
		// callers must check its size.
		ArrayList<String> dis = new ArrayList<String>();

		int unReadSession = 0;
		Hashtable<String, EMConversation> conv = EMChatManager.getInstance()
				.getAllConversations();
		for (EMConversation emConv : conv.values()) {
			if (emConv.getUnreadMsgCount() > 0) {
				unReadSession++;
			}
		}

		// 如果仅仅一个会话有未读消息，则具体显示消息
		// 标题为发话人，内容为消息通知
		// 如果有多条消息，则显示该消息的内容，同时在标题中显示总的条数
		// 否则内容为多个联系人发来了多少条消息
		if (unReadSession == 1) {
			dis.add(getDisContent(msg));

			String s = getUserNameByMsg(msg, appCtx);
			// For needRedispMsg 3 the title becomes the name followed by "(3条新消息)"; a count of 1
			// or less leaves the name bare.
			if (needRedispMsg > 1) {
				s += "(" + needRedispMsg + "条新消息)";
			}
			dis.add(s);
		} else {
			dis.add(needRedispFrom + "个联系人，发来了" + needRedispMsg + "条消息");
		}
		
		if(!appCtx.getAppState().mImAppData.imUserInfoMap.containsKey(msg.getFrom()))
		{
			AsyncTaskImUserLoader asycImUserLoader = new AsyncTaskImUserLoader(appCtx,null,null);
			asycImUserLoader.execute(msg.getFrom());
		}
		return dis;
	}

	public static String getUserNameByMsg(EMMessage msg, MainApp appCtx) {
		 String s = "";
		 // Falls back to an empty name when the sender is not cached; text messages keep it empty,
		 // while the three listed media types get a placeholder.
		 if(appCtx.appState.mImAppData.imUserInfoMap.containsKey(msg.getFrom()))
		 {
			 s = appCtx.appState.mImAppData.imUserInfoMap.get(msg.getFrom()).mName;
		 }
		if (TextUtils.isEmpty(s)) {
			if (msg.getType() == Type.VOICE || msg.getType() == Type.IMAGE
					|| msg.getType() == Type.LOCATION) {
				s = "有人";
			}
		}
		return s;
	}

	public static String getDisContent(EMMessage msg) {
		String dis = "";

		// grab_order messages are detected before the type checks, so they take the JSON path
		// whatever their EMMessage type; a missing attribute or bad JSON leaves the result empty,
		// as does any type not listed below.
		String msgType = MsgUtil.getWeidaijiaMsgType(msg);
		if (!TextUtils.isEmpty(msgType) && msgType.equals("grab_order")) {
			// 抢单的消息: data / partner_msg
			try {
				JSONObject data = new JSONObject(msg.getStringAttribute("data"));
				dis = data.getString("partner_msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.getType() == Type.TXT) {
			TextMessageBody txtBody = (TextMessageBody) msg.getBody();
			dis = txtBody.getMessage();
		} else if (msg.getType() == Type.VOICE) {
			dis = "发来一段语音";
		} else if (msg.getType() == Type.IMAGE) {
			dis = "发来一张图片";
		} else if (msg.getType() == Type.LOCATION) {
			dis = "共享了一个位置";
		}

		return dis;
	}
}

/*
 * Builds chat-list summaries, one latest message per conversation, from the server and from local
 * storage. getToken caches an access token in app state. getChatHistory fetches one page of the
 * last seven days of messages, and getConversionFromServer pages through them to keep the newest
 * message for each group the user belongs to. getAllConversionServer then swaps in any newer local
 * message. getAllConversionLocal builds a similar map from local conversations only. The remaining
 * methods are helpers for preview text, custom message attributes and unread counts.
 */
package com.easemob.chatuidemo.utils;

import android.text.TextUtils;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.msg.Token;
import com.gallano.djdriver.msg.EMMessageEx;
import com.gallano.djdriver.util.HttpClientC;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgUtil {
	
	/**
	 * The sender name is null-safe; null or empty becomes "". Text messages show up to 11
	 * characters, and media types show a bracketed label. Any other type returns "", without the
	 * sender.
	 */
	public static String getDisMsg(String from,EMMessage message){
		String disMsg="";
		if(TextUtils.isEmpty(from)){
			from="";
		}
 		
		switch (message.getType()) {
		case TXT:
			disMsg=from+":"+getDisContent(((TextMessageBody) message.getBody()).getMessage());
			break;
		case IMAGE:
			disMsg=from+":[图片]";
			break;
		case VOICE:
			disMsg=from+":[语音]";
			break;
		case LOCATION:
			disMsg=from+":[地点]";
			break;
		case VIDEO:
			disMsg=from+":[视频]";
			break;

		default:
			break;
		}
		
		return disMsg;
		
	}
	
	public static String getToken(MainApp mainApp){
		// A new token is requested only when the cached one is empty or expired. Otherwise the
		// cached value is returned without any network call.
		if(TextUtils.isEmpty(mainApp.appState.mImAppData.token.accessToken) ||
				mainApp.appState.mImAppData.token.isExpired()){
			  int tryCnt=3;
			  // The post-decrement test passes for 3, 2 and 1, so there are at most three
			  // requests. The first response that parses stops the loop. Failed attempts are
			  // silently dropped, so after three failures the old token, possibly empty or
			  // expired, is returned.
			  while(tryCnt-- >0){
				  HashMap<String, String> headers = new HashMap<String, String>();
				  Map<String, String> reqParam = new HashMap<String, String>();
				  reqParam.put("grant_type","password");
				  reqParam.put("username", "YOUR_USERNAME");
				  reqParam.put("password", "YOUR_PASSWORD");
				  
				  String url="https://a1.easemob.com/example-org/example-app/token";
				  String httpResp = HttpClientC.postSSL(url,reqParam, headers);
				  
				  try {
				     JSONObject result=new JSONObject(httpResp);
				     String access_token=result.getString("access_token");
				     // "expires_in" is added to the current time in milliseconds exactly as
				     // received, and that sum is what isExpired later checks against.
				     long expires_in=System.currentTimeMillis()+result.getLong("expires_in");
				     mainApp.appState.mImAppData.token=new Token(access_token, expires_in);
				     break;
				  } catch (Exception e) {
					  
				  }
	  
			  }
			
		}
		
		return mainApp.appState.mImAppData.token.accessToken;
	}
	
	
	/**
	 * Returns the raw response body for one page of up to 200 messages. The page covers the last
	 * seven days in ascending time order, and a non-empty cursor continues from the previous page.
	 */
	public static String getChatHistory(String token,String cursor){
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Authorization", "Bearer "+token);
		
		long endTime=System.currentTimeMillis();
		// 7*24*60*60*1000 = 604,800,000, which still fits in an int, so the product does not
		// overflow before being subtracted from a long.
		long startTime=endTime-(7*24*60*60*1000);
		
		String ql="select * where timestamp<"+endTime+" and timestamp>"+startTime+" order by timestamp asc";
		try {
			// Encoding keeps the spaces and the < and > signs valid in the URL. If encoding fails,
			// the unencoded query is used.
			ql = URLEncoder.encode(ql,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url="https://a1.easemob.com/example-org/example-app/chatmessages?ql="+ql+"&limit=200";
		if(!TextUtils.isEmpty(cursor)){  
			url+="&cursor="+cursor;
		}
		
		return HttpClientC.getSSL(url, headers);
	}
	
	//获取历史会话
	public static TreeMap<String, EMMessageEx> getConversionFromServer(MainApp app){
		
		// histConversions is keyed by "<latest timestamp>_<group id>". histLastTimes holds that
		// latest timestamp per group so the older key can be removed. For example, group g1 with
		// messages at 1000 and then 2000 first stores "1000_g1", then removes it and stores
		// "2000_g1". String ordering of the keys is oldest first only while the timestamps have
		// the same digit count.
		TreeMap<String, EMMessageEx> histConversions=new TreeMap<String, EMMessageEx>();
		HashMap<String, Long> histLastTimes=new HashMap<String, Long>();
		HashMap<String, EMMessageEx> histChatClvsn=new HashMap<String, EMMessageEx>();
		HashMap<String, Long> histMsgTimes=new HashMap<String, Long>();
		
		String token=MsgUtil.getToken(app);
		// If no token can be obtained, an empty map is returned.
		if(!TextUtils.isEmpty(token)){
			try {
				List<EMGroup> groups=EMGroupManager.getInstance().getGroupsFromServer();
				Set<String> groupIds=new HashSet<String>();
				// Only messages sent to groups the user belongs to are kept. Direct chats are
				// skipped.
				for (EMGroup emGroup : groups) {
					groupIds.add(emGroup.getUsername());
				}
				
				String cursor="";
				// Pages are fetched until a response has no "cursor". Any exception stops the scan
				// and returns what was collected so far. This includes createEMMsg returning null
				// on a malformed body, which makes the following setTo fail.
				while(true){
					String httpResStr=MsgUtil.getChatHistory(token,cursor);
					JSONObject jsonObject=new JSONObject(httpResStr);
					JSONArray jsonArray= jsonObject.getJSONArray("entities");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject showMsgJson=jsonArray.getJSONObject(i);
						
						String to=showMsgJson.getString("to");
						if(!groupIds.contains(to)){
							continue;
						}
						
						long timeStamp=showMsgJson.getLong("timestamp");
						if(!histLastTimes.containsKey(to)){
							histLastTimes.put(to, timeStamp);
							histMsgTimes.put(to, timeStamp);
							
						}
						else if(histLastTimes.get(to)<timeStamp){
							histConversions.remove(histLastTimes.get(to)+"_"+to);
							histLastTimes.put(to, timeStamp);
						}
						
						// Messages arrive in ascending order, so this normally holds. An equal
						// timestamp replaces the stored message under the same key.
						if(timeStamp>=histMsgTimes.get(to)){
							histMsgTimes.put(to, timeStamp);
							// Only the first body of each message is used.
							EMMessage emMsg=createEMMsg(showMsgJson.getJSONObject("payload").getJSONArray("bodies").getJSONObject(0));
							emMsg.setTo(to);
							emMsg.setFrom(showMsgJson.getString("from"));
							emMsg.setMsgTime(timeStamp);
							// Other chat types keep the chat type set by createSendMessage.
							if(showMsgJson.getString("chat_type").equals("groupchat")){
								emMsg.setChatType(EMMessage.ChatType.GroupChat);
							}
							
							EMMessageEx clvstion=new EMMessageEx(emMsg);
							// Name and avatar come from the "ext" of the first kept message of a
							// group that has one. They are copied only onto that group's later
							// messages, not onto the message that carried them.
							if(!histChatClvsn.containsKey(to)){
								if(showMsgJson.getJSONObject("payload").has("ext")){
									JSONObject ext=showMsgJson.getJSONObject("payload").getJSONObject("ext");
									EMMessageEx ext_clvsn=new EMMessageEx();
									ext_clvsn.name=ext.getString("name");
									ext_clvsn.avatar=ext.getString("avatar");
									histChatClvsn.put(to, ext_clvsn);
								}
								
							}
							else{
								clvstion.name=histChatClvsn.get(to).name;
								clvstion.avatar=histChatClvsn.get(to).avatar;
							}
							
							histConversions.put(histLastTimes.get(to)+"_"+to,clvstion);
						}  
						
					}
					
					if(jsonObject.has("cursor")){
						cursor=jsonObject.getString("cursor");
					}
					else{
						break;
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		return histConversions;
	}
	
	
	/**
	 * For each local conversation that has messages, the latest message is kept (the first one
	 * wins on a tie). It is stored under (Long.MAX_VALUE - time) + "_" + user name, so ascending
	 * key order puts the newest first. For example, times 1000 and 2000 give keys ending
	 * "...4807_a" and "...3807_b", and b sorts first.
	 */
	public static TreeMap<String, EMMessageEx> getAllConversionLocal(MainApp app){
		
		TreeMap<String, EMMessageEx> localConversions=new TreeMap<String, EMMessageEx>();
		for (EMConversation emClvstion : EMChatManager.getInstance().getAllConversations().values()) {
			if(emClvstion.getAllMessages().size()==0 ){
				continue;
			}
			EMMessage lastMsg=null;
			Long lastMsgTime=0L;
			for (EMMessage nowMsg : emClvstion.getAllMessages()) {
				if(nowMsg.getMsgTime()>lastMsgTime){
					lastMsgTime=nowMsg.getMsgTime();
					lastMsg=nowMsg;
				}
			}
			
			EMMessageEx clvstion=new EMMessageEx();
			clvstion.emMsg=lastMsg;
						
			localConversions.put((Long.MAX_VALUE-lastMsgTime)+"_"+emClvstion.getUserName(), clvstion);
			
 		}
		
		return localConversions;
	}
	
	  
	
	/**
	 * Starts from the server map. For each group whose local conversation has a message later than
	 * the key's timestamp, the entry gets the latest such local message and is re-keyed with that
	 * message's time. Because the EMMessageEx object itself is updated, the name and avatar it
	 * holds carry over.
	 */
	public static TreeMap<String, EMMessageEx> getAllConversionServer(MainApp app){
		TreeMap<String, EMMessageEx> histClvstion= getConversionFromServer(app);
		
		TreeMap<String, EMMessageEx> newerConversions = new TreeMap<String, EMMessageEx>();
		Iterator<Map.Entry<String, EMMessageEx>> iterator=histClvstion.entrySet().iterator();
		Set<String> needRemoveLst=new HashSet<String>();
		while(iterator.hasNext()){
			Map.Entry<String, EMMessageEx> entry=iterator.next();
			
			// The key is split back into its timestamp and group id parts, following the format
			// built in getConversionFromServer.
			String to=entry.getKey().split("_")[1];
			Long timestamp=Long.valueOf(entry.getKey().split("_")[0]);
			
			EMConversation emClsvtion=EMChatManager.getInstance().getConversation(to);
			if(emClsvtion.getAllMessages().size()==0){
				continue;
			}
				
            boolean isNewerMessage = false;
            EMMessageEx cvt = null;
			for (EMMessage nowMsg : emClsvtion.getAllMessages()) {
				// timestamp is raised with each hit, so the loop ends holding the latest local
				// message.
				if(nowMsg.getMsgTime()>timestamp){
					cvt=entry.getValue();
					cvt.emMsg=nowMsg;
					isNewerMessage=true;
					needRemoveLst.add(entry.getKey());
					timestamp=nowMsg.getMsgTime();
				}
			}
			if(isNewerMessage)
				newerConversions.put(timestamp+"_"+to,cvt);
		}
		// Removal and re-insertion wait until iteration is over, because changing histClvstion
		// while iterating its entry set would throw ConcurrentModificationException.
		for(String key:needRemoveLst){
			histClvstion.remove(key);
		}
		
		for(Map.Entry<String, EMMessageEx> cation:newerConversions.entrySet()){
			histClvstion.put(cation.getKey(), cation.getValue());
		}
		
        return histClvstion;
	}
	
	 
	/**
	 * Turns one server body JSON into a send-type EMMessage: txt becomes text, img an empty image
	 * body, loc a location with parsed lat and lng, and audio a voice body using the url both as
	 * file path and remote URL. Any other type becomes text "[]". If parsing fails, it returns
	 * null, or a message without a body if the failure happened after the message was created.
	 */
	private static EMMessage createEMMsg(JSONObject msgBody) {
		EMMessage emMsg = null;
		
		try {
			String type = msgBody.getString("type");
			MessageBody msgBodyp = null;
			if (type.equals("txt")) {
				 emMsg=EMMessage.createSendMessage(EMMessage.Type.TXT);
				 msgBodyp = new TextMessageBody(msgBody.getString("msg"));
			} else if (type.equals("img")) {
				 emMsg=EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				 msgBodyp = new ImageMessageBody();
			} else if (type.equals("loc")) {
				emMsg=EMMessage.createSendMessage(EMMessage.Type.LOCATION);
				msgBodyp = new LocationMessageBody("位置",
						Double.parseDouble(msgBody.getString("lat")),
						Double.parseDouble(msgBody.getString("lng")));
			} else if (type.equals("audio")) {
				 emMsg=EMMessage.createSendMessage(EMMessage.Type.VOICE);
				 VoiceMessageBody voiceBody = new VoiceMessageBody(new File(
						msgBody.getString("url")), msgBody.getInt("length"));
				 voiceBody.setRemoteUrl(msgBody.getString("url"));
				 msgBodyp = voiceBody;
			} else {
				 emMsg=EMMessage.createSendMessage(EMMessage.Type.TXT);
				 msgBodyp = new TextMessageBody("[]");
			}
			emMsg.addBody(msgBodyp);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return emMsg;
	}
	
	/**
	 * Returns true only when the "view" attribute equals "user". A missing attribute raises
	 * EaseMobException, which is caught, so the result is false.
	 */
	public static boolean isMsgOnlyToChengKe(EMMessage emMsg){
		try {
			if(emMsg.getStringAttribute("view").equals("user")) {
				return true;
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the custom "type" attribute, or "" if it is missing or cannot be read.
	 */
	public static String getWeidaijiaMsgType(EMMessage emMsg){
		String msgType="";
		try { 
			msgType=emMsg.getStringAttribute("type");
		} catch (Exception e1) {
		}
		return msgType;
	}
	
	/**
	 * 获取显示内容，最多显示11个字符，超出部分以"..."结尾
	 */
	public static String getDisContent(String content) {
		
		int contentLength = content.length();
		int objectGet = 11;

		// For example, a 13-character string gives its first 11 characters plus "...", while an
		// 11-character string comes back unchanged. A null content throws.
		String subString = content.substring(0, contentLength > objectGet ? objectGet : contentLength);

		if (contentLength > objectGet) {
			subString += "...";
		}

		return subString;
	}

	
	/**
	 * Any failure while reading the conversation yields 0.
	 */
	public static int getUnreadMsgCount(String userName){
		int unreadCnt=0;
		try {
			unreadCnt=EMChatManager.getInstance().getConversation(userName).getUnreadMsgCount();
		} catch (Exception e) {
		}
		return unreadCnt;
	}
	
	
	/**
	 * Returns true if any message in the conversation has a type attribute equal to "end_order". A
	 * null or empty conversation returns false.
	 */
	public static boolean hasMsgByType(String startUserName, String msgType){
	     EMConversation emClvstion=EMChatManager.getInstance().getConversation(startUserName);
		 if(emClvstion==null ||
				 emClvstion.getAllMessages().size()==0 ){  
		      return false;	
		 }
		 
		 for (EMMessage nowMsg : emClvstion.getAllMessages()) {
			String nowMsgType=MsgUtil.getWeidaijiaMsgType(nowMsg);
	        if(  !TextUtils.isEmpty(nowMsgType) && 
	        		nowMsgType.equals("end_order")){
				return true;
			}
		 }
		
		return false;
	}
 
}

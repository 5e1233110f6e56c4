/*
 * Holds shared instant-messaging state for the app: the login token and retry count, bitmap, group
 * and user caches keyed by string, and the current chat target and map-display values.
 */
package com.gallano.djdriver.msg;

import android.graphics.Bitmap;

import com.gartetia.taxi.core.djentity.CEChatGroup;
import com.gartetia.taxi.core.entity.CEImUser;

import java.util.HashMap;

public class MsgAppData {
	/**
	 * Starts with expiry 0, so isExpired reports true until the token is replaced with a later
	 * expiry.
	 */
	public Token token = new Token("", 0);
	public int loginTimes = 0;  //登陆环信尝试次数
	public final static int LOGIN_MAX_RETRY_TIMES = 3;
	
	public HashMap<String, Bitmap> bmpMap = new HashMap<String, Bitmap>();

	public HashMap<String, CEChatGroup> groupChatGroupMap = new HashMap<String, CEChatGroup>();
	public HashMap<String, CEImUser> imUserInfoMap = new HashMap<String, CEImUser>();
	
	public double showMapLng,showMapLat;
	public boolean isMsgShowMap = false;
	
	public int chatType = 0;   //0 点对点    1群组  
	public String to,orderid;  //发送的对象（手机号码）或者群聊的id
	
	public boolean isChatBack = false;
	/**
	 * 聊天受限时隐藏底部标签并关闭消息页
	 */
	public boolean restricted = false;
}

/*
 * Pairs an EMMessage with a sender display name and avatar string.
 */
package com.gallano.djdriver.msg;

import com.easemob.chat.EMMessage;

public class EMMessageEx {
	public EMMessage emMsg;
	public String name;
	public String avatar;
	
	public EMMessageEx(){}
	
	public EMMessageEx(EMMessage msg)
	{
		emMsg = msg;
	}
}

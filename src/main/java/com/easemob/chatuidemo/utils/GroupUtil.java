/*
 * Returns a group's display name with any trailing "(...)" part removed. It prefers the app's own
 * group map, keyed by the group id, over the EMGroup's name, and returns "" if neither is
 * available.
 */
package com.easemob.chatuidemo.utils;

import com.gallano.djdriver.app.MainApp;
import com.easemob.chat.EMGroup;

public class GroupUtil {
	public static String getGroupName(MainApp mainapp,String from,EMGroup emGroup){
		String name="";
		if(mainapp.appState.mImAppData.groupChatGroupMap.containsKey(from)){
			name=mainapp.appState.mImAppData.groupChatGroupMap.get(from).mName;  
		}
		else if(emGroup!=null){
			name=emGroup.getGroupName();  
		}
		
		// For example, "Drivers(12)" gives "Drivers". A name starting with "(" (index 0) or one
		// with no "(" (index -1) is kept whole.
		int index=name.indexOf("(");
		if(index>0){
		   name=name.substring(0,index);
		}
		return name;
	}
}

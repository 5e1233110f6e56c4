/*
 * Maps the message type numbers 0 to 3 to constants with Chinese display labels, and looks them up
 * again from a raw number.
 */
package com.ixlerex.push.protocol;

/**
 * (消息类型定义，包含请求 、 用户消息和系统消息) 
 * 
 */
public enum MessageType {
	REQUEST(0),
	
	MESSAGE(1),
	
	SYSTEM(2),
	
	ALERT(3);
	
	
	private int value = 0;
	
	private MessageType(int value){
		this.value = value;
	}
	
	/**
	 * Scans values() in order and returns null for an unknown number, so callers decoding a packet
	 * must check for null.
	 */
	public static MessageType getMessageType(int value){
		for(MessageType type : MessageType.values()){
			if(type.getValue() == value){
				return type;
			}
		}
		return null;
	}
	
	public String getLabel(){
		switch (this) {
		case REQUEST:
			return "请求";
		case MESSAGE:
			return "用户消息";
		case SYSTEM:
			return "系统消息";
		case ALERT:
			return "警告";
		default:
			return null;
		}
	}
	
	public int getValue(){
		return this.value;
	}
	
}

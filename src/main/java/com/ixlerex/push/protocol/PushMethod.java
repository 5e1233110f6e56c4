/*
 * Maps the packet method numbers 0 to 3 (keepalive, apply, send message, announce) to constants,
 * and looks them up from a raw number.
 */
package com.ixlerex.push.protocol;

/**
 * 推送方法模块定义
 * 
 */
public enum PushMethod {
	
	KEEPALIVE(0),
	
	APPLY(1),
	
	SENDMESSAGE(2),
	
	ANNOUNCE(3);
	
	private int value = 0;
	
	private PushMethod(int value) {
		this.value = value;
	}
	
	/**
	 * Linear scan over values(); any number outside 0 to 3 yields null rather than an exception.
	 */
	public static PushMethod getPushMethod(int value){
		for(PushMethod pushMethod : PushMethod.values()){
			if(pushMethod.getValue() == value){
				return pushMethod;
			}
		}
		return null;
	}
	
	public String getLabel(){
		switch (this){
		case KEEPALIVE :
			return "心跳";
		case APPLY :
			return "申请服务";
		case SENDMESSAGE :
			return "发送消息";
		case ANNOUNCE:
			return "发送通知";
		}
		return null;
	}
	
	public int getValue(){
		return this.value;
	}

}

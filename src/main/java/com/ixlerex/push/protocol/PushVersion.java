/*
 * Lists the supported protocol versions, with their numbers as written in the packet header, and
 * looks them up from a raw number.
 */
package com.ixlerex.push.protocol;

/**
 * 定义this application support versions.
 * 
 */
public enum PushVersion {

	PUSH_1_0(1),
	
	PUSH_1_1(2);
	
	private int value = 0;
	
	private PushVersion(int value) {
		this.value = value;
	}
	
	/**
	 * Returns null for unknown numbers, including 0, since numbering starts at 1.
	 */
	public static PushVersion getPushVersion(int value){
		for(PushVersion pushVersion : PushVersion.values()){
			if(pushVersion.getValue() == value){
				return pushVersion;
			}
		}
		return null;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Prints the numeric code, so PUSH_1_1 prints as "2", not as its constant name.
	 */
	@Override
	public String toString(){
		return String.valueOf(this.value);
	}
	
}

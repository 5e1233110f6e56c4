/*
 * Holds the status codes found in service responses; ApplyService compares the response's status
 * attribute text with String.valueOf of these values.
 */
package com.ixlerex.push.protocol;

/**
 * 协议各模块响应的错误码统一的集合类
 * 
 */
public final class StatusCodes {

	public static final Integer STATUS_CODE_10 = 10;
	
	
	/**
	 * 请求无服务
	 */
	public static final Integer STATUS_NO_SERVICE = 30;
	
	
	public static final Integer STATUS_CODE_40 = 40;
	
	/**
	 * 请求参数异常
	 */
	public static final Integer STATUS_PARAM_ERROR = 50;
	
	/**
	 * STATUS_ALIAS_51 refers to this same object, so both names always hold 51.
	 */
	public static final Integer STATUS_CODE_51 = 51;
	public static final Integer STATUS_ALIAS_51 = STATUS_CODE_51;
	
	public static final Integer STATUS_CODE_60 = 60;
	
	public static final Integer STATUS_CODE_70 = 70;
}

package com.ixlerex.push.protocol;

/**
 * 服务端返回的状态码
 */
public final class PushStatus {
	
	/**
	 * 成功
	 */
	public static final Integer OK = 10;
	
	/**
	 * 无可用的服务
	 */
	public static final Integer NO_SERVER = 30;
	
	/**
	 * 无权限
	 */
	public static final Integer NO_PERMISSION = 40;
	
	/**
	 * 请求参数异常
	 */
	public static final Integer BAD_REQUEST = 50; 

	/**
	 * 用户名不存在
	 */
	public static final Integer USERNAME_NOT_EXIST= 51;
	
	/**
	 * 用户名或密码错误
	 */
	public static final Integer USERNAME_OR_PWD_NOT_CORRECT= 51; 

	/**
	 * 接口内部错误
	 */
	public static final Integer SERVER_ERROR= 60; 

	/**
	 * 失败
	 */
	public static final Integer FAILURE= 70; 
}

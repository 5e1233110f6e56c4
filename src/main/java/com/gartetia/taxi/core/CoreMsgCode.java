/*
 * Defines numeric result codes and the prompt strings built from them: 200 for success, 300 for
 * manual offline, codes based on 7000 for failures on the app side, and codes based on 8000 for
 * errors the server reports.
 */
package com.gartetia.taxi.core;

public class CoreMsgCode {
	// CoreMsgCode errcode define
	private static final int K_CMC_APP_FAILURE_BASE = 7000;

	public static final int K_CMC_OK = 200;
	public static final int K_CMC_MANUAL_OFFLINE = 300;

	// APP层面的错误
	public static final int K_CMC_APP_FAILURE = K_CMC_APP_FAILURE_BASE + 1;
	// 网络错误,联系失败
	public static final int K_CMC_ERR_APP_NETWORK = K_CMC_APP_FAILURE_BASE + 2;
	// 返回数据错误
	public static final int K_CMC_ERR_APP_DATA = K_CMC_APP_FAILURE_BASE + 3;

	// 下面是网络传后来的错误码定义
	private static final int K_CMC_FAILURE_BASE = 8000;
	/**
	 * The server codes are 8000 plus an offset, giving 8001, 8009, 8010 to 8013, 8404 and 8405.
	 */
	public static final int K_CMC_FAILURE = K_CMC_FAILURE_BASE + 1;
	// 账户冻结
	public static final int K_CMC_ACCOUNT_FROZEN = K_CMC_FAILURE_BASE + 9;
	// 查询附近司机无司机
	public static final int K_CMC_NO_DRIVERS = K_CMC_FAILURE_BASE + 404;
	// 叫车/代叫车 不在服务区域
	public static final int K_CMC_NO_SERVICE = K_CMC_FAILURE_BASE + 405;
	// 登录失败,需要重新获取token
	public static final int K_CMC_INVALID_TOKEN = K_CMC_FAILURE_BASE + 10;
	// 订单被抢
	public static final int K_CMC_ORDER_GRABED = K_CMC_FAILURE_BASE + 11;
	// 订单已经超时(由于没有抢到司机，导致订单超时)
	public static final int K_CMC_ORDER_TIMEOUT = K_CMC_FAILURE_BASE + 12;
	// 客户有一个已下单的订单
	public static final int K_CMC_NEW_ORDER = K_CMC_FAILURE_BASE + 13;
	
	
	
	// 提示信息
	public static final String APP_MSG_ERR_FAILURE = "连接失败,请重试,错误码:" + K_CMC_APP_FAILURE;
	public static final String APP_MSG_ERR_NETWORK = "网络连接失败";
	/**
	 * The code is joined in at compile time, so this text reads "服务器异常,错误码:7003". The failure text
	 * above ends in 7001, while the network text carries no code.
	 */
	public static final String APP_MSG_ERR_DATA = "服务器异常,错误码:" + K_CMC_ERR_APP_DATA;
}

/*
 * Holds the client's shared constants: server endpoint URLs and an HTTP timeout, action names,
 * order payment types, order sources, vehicle and transmission labels, evaluation grades, order
 * statuses, and gender and user-type codes. It has only public static final fields, so it keeps no
 * state and needs no call order. Its String and int values are compile-time constants that other
 * classes copy in when they compile, so changing one takes effect only where those classes are
 * recompiled.
 */
package com.gartetia.taxi.core;

public class CoreConsts {
	//全局默认
	public static final String KJC_WEB_URL = "http://www.taxi-core.example/api/data.php";
	//糖尿病服务器
	public static final String KJC_WEB_TY_URL = "http://sugar.taxi-core.example/api/data.php";
	public static final String KJC_WEB_V2_SETUP_URL = "http://push.message-platform.example/rest/message/v2.0/app/setup.json";
	/**
	 * The DJ and JS endpoints are separate fields that hold the same address, so either one can be
	 * pointed at another server without touching the other.
	 */
	public static final String KJC_WEB_DJ_URL = "http://www.driver-service.example/api/data.php";
	public static final String KJC_WEB_JS_URL = "http://www.driver-service.example/api/data.php";
	public static final String WEB_URL="http://m.driver-service.example/api/data.php";
	/**
	 * A plain int with no unit attached; it means five seconds only where it is passed to an API
	 * that takes milliseconds.
	 */
	public static final int HTTP_TIME_OUT = 5000;
	
	public static final String ACTION_VIEW_ORDER = "view_order"; //行程
	public static final String ACTION_PENDING_ORDER = "pending_order"; //未付款订单
	public static final String ACTION_VIEW_EVALUATE = "view_evaluate"; //评价
	
	//订单财务付款类型
	public static final String ORDER_TYPE_RDRUNK = "rdrunk"; //随时叫代驾
	public static final String ORDER_TYPE_DRUNK = "drunk"; //即刻用车
	public static final String ORDER_TYPE_LONG = "long"; //异地长途
	public static final String ORDER_TYPE_BUSINESS = "business";
	public static final String ORDER_TYPE_BAOCHE = "baoche";
	public static final String ORDER_TYPE_TRAINING = "training";
	
	
	public static final String ACTION_USERVIEW_ORDERLIST = "view_order";
	public static final String ACTION_USERVIEW_ORDERDETAIL = "order_detail";
	
	//订单来源
	public static final String ORDER_FROM_APP = "APP";
	public static final String ORDER_FROM_OTHER = "OTHER";
	public static final String ORDER_FROM_VOICE = "APP";
	public static final String ORDER_FROM_CUSTOMER_CALL = "CUSTOMERCALL"; //客户直接打电话
	public static final String ORDER_FROM_CALL_CENTER = "CALLCENTER"; //呼入
	public static final String ORDER_FROM_WEB = "WEB"; //订单来源于网页
	
	//订单交通类型，
	//12-32中巴 33-60大巴
	//小轿车A 经济型小轿车，B 舒适型小轿车，C 豪华型小轿车
	//商务车，MPV 7-12面包车，SUV 运动型多功能车
	public static final String ARGU_CAR_TYPE_AT = "自动档";
	public static final String ARGU_CAR_TYPE_MT = "手动档";
	/**
	 * The vehicle values are the literal Chinese display labels, seat ranges included, so any
	 * string compared with them must match character for character.
	 */
	public static final String ARGU_TRANS_TYPE_BUS_MID = "12-32座中巴";
	public static final String ARGU_TRANS_TYPE_BUS_BIG = "33-60座大巴";
	public static final String ARGU_TRANS_TYPE_CAR = "小轿车";
	public static final String ARGU_TRANS_TYPE_CAR_A = "经济型小轿车";
	public static final String ARGU_TRANS_TYPE_CAR_B = "舒适型小轿车";
	public static final String ARGU_TRANS_TYPE_CAR_C = "豪华型小轿车";
	public static final String ARGU_TRANS_TYPE_MPV = "7-12座面包车";
	public static final String ARGU_TRANS_TYPE_SUV = "SUV";
	public static final String ARGU_TRANS_TYPE_CAR_BPV = "商务车";
	
	//订单评价
	public static final String EVALUATE_VERYGOOD = "VERYGOOD";
	public static final String EVALUATE_FLOWER = "FLOWER";
	public static final String EVALUATE_NORMAL = "NORMAL";
	public static final String EVALUATE_TILE = "TILE";
	
	//订单状态
	public static final String ARGU_ORDER_STATUS_CANCEL2 = "CANCEL2"; 
	public static final String ARGU_ORDER_STATUS_CANCEL = "CANCEL"; //取消订单
	/**
	 * The reported status is the code "BAO", not the word REPORT, so comparisons must go through
	 * this constant rather than rely on the field name.
	 */
	public static final String ARGU_ORDER_STATUS_REPORT = "BAO"; //已生成订单
	public static final String ARGU_ORDER_STATUS_UNDERWAY = "COMING"; //进行中的订单
	public static final String ARGU_ORDER_STATUS_COMPLETE = "COMPLETE"; //已完成
	
	//用车类型
	public static final String ARGU_ORDER_TYPE_YYSW = "business";
	public static final String ARGU_ORDER_TYPE_YYJH = "rdrunk"; //随时叫代驾
	public static final String ARGU_ORDER_TYPE_SSJH = "drunk"; //即刻用车
	public static final String ARGU_ORDER_TYPE_YYCT = "long"; //异地长途
	public static final String ARGU_ORDER_TYPE_YYBC = "baoche";
	public static final String ARGU_ORDER_TYPE_YYPL = "training"; //陪练服务
	
	//性别
	public static final String ARGU_TY_MALE = "1";
	/**
	 * The gender codes are "1" and "2", the same strings as the user-type codes below, so a bare
	 * "1" can be read only by knowing which field it came from.
	 */
	public static final String ARGU_TY_FEMALE = "2";
	
	//糖尿病用户类型
	public static final String ARGU_TY_KONGFU = "1";
	public static final String ARGU_TY_CANHOU = "2";
}

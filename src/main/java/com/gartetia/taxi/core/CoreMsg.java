/*
 * Numbers every request or event kind the client exchanges, mostly in blocks of a hundred: 100
 * common, 200 passenger, 300 partner, 400 DJ, 500 JS and 600 TY, plus a few six-digit codes and
 * one outside any block. An instance is a mutable message that pairs one of these type numbers
 * with a result code, a text, an arbitrary payload and a time. All fields are public and there are
 * no methods, so whoever builds a message sets the fields directly and the receiver reads them
 * back.
 */
package com.gartetia.taxi.core;

public class CoreMsg {

	/**
	 * Each *_BASE value marks the start of its block, and its events count up from it; here 101,
	 * 102 and 105 to 111 follow 100.
	 */
	public static final int KJC_EVT_TYPE_COMMON_BASE = 100;
	public static final int KJC_EVT_TYPE_COMMON_CHECKVERSION = 101;
	public static final int KJC_EVT_TYPE_COMMON_GIVEADVICE = 102;
	/**
	 * Uses 20, which is below every hundred block, so it belongs to none of them.
	 */
	public static final int KJC_EVT_TYPE_APP_SETUP = 20;
	public static final int KJC_EVT_TYPE_COMMON_RECOMMENDPARTNER = 105;
	public static final int KJC_EVT_TYPE_COMMON_RECOMMENDUSER = 106;
	public static final int KJC_EVT_TYPE_COMMON_GETRULE = 107;
	public static final int KJC_EVT_TYPE_COMMON_QUERYCOUPON = 108;
	public static final int KJC_EVT_TYPE_COMMON_CASHCOUPON = 109; //乘客ID，优惠券ID
	public static final int KJC_EVT_TYPE_COMMON_GEO = 110;
	public static final int KJC_EVT_TYPE_COMMON_GET_TEXT = 111;

	
	/**
	 * The passenger events count up from 200, with 201, 202 and 204 to 210.
	 */
	public static final int KJC_EVT_TYPE_USER_BASE = 200;
	public static final int KJC_EVT_TYPE_USER_GETCODE = 201;
	public static final int KJC_EVT_TYPE_USER_LOGIN = 202;
	public static final int KJC_EVT_TYPE_USER_NEARBYTAXI = 204;
	public static final int KJC_EVT_TYPE_USER_ORDERTAXI = 205;
	public static final int KJC_EVT_TYPE_USER_QUERYORDER = 206;
	//乘客端修改订单：可修改订单的基本信息
	public static final int KJC_EVT_TYPE_USER_UPDATEORDER = 207;
	//乘客端评价
	public static final int KJC_EVT_TYPE_USER_EVALUATE = 208;
	//回拔电话，可用于请求呼叫呼叫中心接口
	public static final int KJC_EVT_TYPE_CALL = 209;
	//乘客取消订单
	public static final int KJC_EVT_TYPE_USER_CANCEL_ORDER = 210;
	//首报到乘客的礼金
	public static final int KJC_EVT_TYPE_GRABGIFT = 210;
	
	
	/**
	 * The partner events count up from 300, with 301 to 309.
	 */
	public static final int KJC_EVT_TYPE_PARTNER_BASE = 300;
	public static final int KJC_EVT_TYPE_PARTNER_LOGIN = 301;
	public static final int KJC_EVT_TYPE_PARTNER_REGISTER = 302;
	//修改司机信息
	public static final int KJC_EVT_TYPE_PARTNER_EDIT = 303;
	public static final int KJC_EVT_TYPE_PARTNER_STATUS = 304;
	//抢单
	public static final int KJC_EVT_TYPE_PARTNER_GRABORDER = 305;
	//上车
	public static final int KJC_EVT_TYPE_PARTNER_PICKUP = 306;
	//完成订单
	public static final int KJC_EVT_TYPE_PARTNER_EVALUATE = 307;
	//修改密码
	public static final int KJC_EVT_TYPE_PARTNER_PASSWORD = 308;
	//找回密码
	public static final int KJC_EVT_TYPE_PARTNER_GETPASSWORD = 309;
	
	//云调度app-即时用车
	public static final int KJC_EVT_TYPE_IM_USER = 200003;
	public static final int KJC_EVT_TYPE_READY_GO = 200004; //发送自己的位置信息
	
	//云调度app，
	//预估费用
	public static final int KJC_EVT_TYPE_COST_PRICES = 100001;
	//预估路线
	public static final int KJC_EVT_TYPE_ORDER_TRACK = 100002;
	/**
	 * These six-digit codes sit far above the hundred blocks; for example, 200001 / 100 is 2000,
	 * not 2, so they are not part of the 200 passenger range. Together with 200003 and 200004
	 * above, they form their own run.
	 */
	public static final int KJC_EVT_TYPE_EDIT_ORDER = 200001;
	public static final int KJC_EVT_TYPE_CHAT_GROUP = 200002;
	//手机上代叫车专用
	public static final int KJC_EVT_TYPE_DJPARTNER_LOGIN = 401; //司机登入
	/**
	 * The DJ codes are declared before KJC_EVT_TYPE_DJ_BASE further down. Because each value is a
	 * fixed literal, the order of declaration has no effect on any value.
	 */
	public static final int KJC_EVT_TYPE_DJPARTNER_STATUS = 402; //司机上下班
	public static final int KJC_EVT_TYPE_DJ_GRAB_ORDER = 403; //司机抢单
	public static final int KJC_EVT_TYPE_DJ_UPDATE_ORDER = 404; //司机修改订单
	public static final int KJC_EVT_TYPE_DJ_CANCEL_ORDER = 405; //司机取消订单
	//司机添加订单
	public static final int KJC_EVT_TYPE_DJ_ADD_ORDER = 406;
	public static final int KJC_EVT_TYPE_DJ_CHECK_ORDER = 407; //检测修改订单后的费用
	public static final int KJC_EVT_TYPE_DJ_PARTNER_VIEW = 408; //司机查看自己信息
	public static final int KJC_EVT_TYPE_DJ_PARTNER_PASSWORD = 409; //司机修改密码
	public static final int KJC_EVT_TYPE_DJ_GETCODE = 410; //司机注册获取验证码
	public static final int KJC_EVT_TYPE_DJ_PARTNER_GETPASSWORD = 411; //司机找回密码
	
	public static final int KJC_EVT_TYPE_DJ_COMMENTS = 417; //乘客简评值
	public static final int KJC_EVT_TYPE_DJ_CASHCOUPON = 418; //乘客使用现金券
	public static final int KJC_EVT_TYPE_DJ_USER = 419;
	public static final int KJC_EVT_TYPE_DJ_LOGOUT = 420; //司机注销
	public static final int KJC_EVT_TYPE_DJ_CLIENTLOG = 421; //app启动(自动设备统计)
	public static final int KJC_EVT_TYPE_DJ_CONFIG = 422; //app启动(获取配置信息)
	public static final int KJC_EVT_TYPE_DJ_PUSHRECEIVE = 423; //客户端消息（推送到达率统计）
	public static final int KJC_EVT_TYPE_DJ_PARTNERCONFIG = 424; //司机获取配置交换
	public static final int KJC_EVT_TYPE_DJ_GET_COUPONS = 436;
	public static final int KJC_EVT_TYPE_DJ_GET_FAMILY = 425; //查询家庭联系人
	public static final int KJC_EVT_TYPE_DJ_SYNC_FAMILY = 426; //提交家庭联系人
	
	public static final int KJC_EVT_TYPE_DJ_REFER_PRICE = 429; //司机补录里程，参照报价
	public static final int KJC_EVT_TYPE_DJ_USER_STATUS = 430; //乘客登录情况
	public static final int KJC_EVT_TYPE_DJ_USER_FAQ = 431; //乘客常见问题
	public static final int KJC_EVT_TYPE_DJ_GET_TEXT = 432;
	public static final int KJC_EVT_TYPE_DJ_USER_EVALUATE = 433; //简评行程
	public static final int KJC_EVT_TYPE_DJ_PARTNER_GEO = 434; //当日里程上传
	public static final int KJC_EVT_TYPE_DJ_PICKUP = 435; //司机到达
	
	//乘客APp新增接口
	public static final int KJC_EVT_TYPE_DJ_USER_LOGIN = 413; //乘客登录
	/**
	 * Declared in the order 413, 412, 415, 416, 414; the literals, not their position, set each
	 * value.
	 */
	public static final int KJC_EVT_TYPE_DJ_NEARBY = 412; //乘客APP获取可代小轿车位置-有目的地
	public static final int KJC_EVT_TYPE_DJ_REORDER = 415; //乘客app修改订单用
	public static final int KJC_EVT_TYPE_DJ_QUERYORDER = 416; //乘客app查询订单
	public static final int KJC_EVT_TYPE_DJ_ORDER = 414; //乘客app叫车/代叫车
	//乘客APP使用现金券，新版
	public static final int KJC_EVT_TYPE_GET_COUPONS = 440;
	/**
	 * The newer passenger coupon calls use 440 and 441, which are separate numbers from
	 * DJ_GET_COUPONS at 436.
	 */
	public static final int KJC_EVT_TYPE_ORDER_COUPON = 441;
	public static final int KJC_EVT_TYPE_DJ_USER_CONTACT = 437; //呼叫行程乘客
	public static final int KJC_EVT_TYPE_DJ_USER_CANCEL_ORDER = 438; //乘客取消
	public static final int KJC_EVT_TYPE_DJ_USER_VIEW = 428; //查看乘客信息
	public static final int KJC_EVT_TYPE_DJ_USER_EDIT = 439; //编辑客户信息
	
	//审核costPrices接口服务器数据
	public static final int KJC_EVT_TYPE_DJ_PRICES = 442;
	
	
	public static final int KJC_EVT_TYPE_DJ_BASE =400;
	/**
	 * The JS events count up from 500, with 501 to 504.
	 */
	public static final int KJC_EVT_TYPE_JS_BASE = 500;
	public static final int KJC_EVT_TYPE_JS_PICKUP_LOGIN = 501;
	public static final int KJC_EVT_TYPE_JS_PICKUP_STATUS = 502;
	public static final int KJC_EVT_TYPE_JS_PICKUP_NEARBY = 503;
	public static final int KJC_EVT_TYPE_JS_NEARBY_TAXI_PICKUP = 504;
	
	//--------------糖尿病协议-------------------------------//
	public static final int KJC_EVT_TYPE_TY_BASE = 600;
	/**
	 * The TY events count up from 600, with 601 to 606.
	 */
	public static final int KJC_EVT_TYPE_TY_GET_CODE = 601;
	public static final int KJC_EVT_TYPE_TY_USER_REGISTER = 602; //用户登入
	public static final int KJC_EVT_TYPE_TY_USER_UPDATE = 603; //用户修改资料
	public static final int KJC_EVT_TYPE_TY_USER_GLU = 604; //糖尿病用户，血糖测量
	public static final int KJC_EVT_TYPE_TY_GET_GLU = 605; //查询近来血糖
	public static final int KJC_EVT_TYPE_TY_USER_DIARY = 606; //血糖日记，添加血糖备注日期
	//------------------------------------------------------//
	
	public int mEventType;
	/**
	 * A plain int with no range check; it is left at 0 until the sender sets it.
	 */
	public int mEventCode;
	public String mEventMsg;
	/**
	 * Typed as Object, so the receiver must know the event type to cast it to the right class.
	 */
	public Object mEventObject;
	/**
	 * Stays at 0 unless the sender sets it; nothing here stamps the current time.
	 */
	public long time;

	
	/**
	 * Sets the same values Java already gives fields by default, so a fresh message has type 0,
	 * code 0, and a null text and payload that readers must check for.
	 */
	public CoreMsg() {
		mEventType = 0;
		mEventCode = 0;
		mEventMsg = null;
		mEventObject = null;
		time = 0;
	}
	
}

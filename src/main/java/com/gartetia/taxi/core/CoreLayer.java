/*
 * Sends each client request to a matching command object through one shared instance. Each public
 * method takes a listener, the shared CoreData and a map of string parameters. It builds a new
 * command of the single type it names and passes the three arguments straight to that command's
 * excute method, adding, checking or changing nothing. Two methods take a JSON string instead of a
 * map and call the command's exceteCache method. The layer keeps no state besides the instance
 * itself, so the order of calls matters only as far as the commands and the CoreData they share
 * require it.
 */
package com.gartetia.taxi.core;

import com.gartetia.taxi.core.command.CommandCashCoupon;
import com.gartetia.taxi.core.command.CommandChatGroup;
import com.gartetia.taxi.core.command.CommandCheckVersion;
import com.gartetia.taxi.core.command.CommandCostPrices;
import com.gartetia.taxi.core.command.CommandEditOrder;
import com.gartetia.taxi.core.command.CommandGeo;
import com.gartetia.taxi.core.command.CommandGetCode;
import com.gartetia.taxi.core.command.CommandGetCoupons;
import com.gartetia.taxi.core.command.CommandGetRule;
import com.gartetia.taxi.core.command.CommandGetText;
import com.gartetia.taxi.core.command.CommandGiveAdvice;
import com.gartetia.taxi.core.command.CommandGrabGift;
import com.gartetia.taxi.core.command.CommandGrabOrder;
import com.gartetia.taxi.core.command.CommandImUser;
import com.gartetia.taxi.core.command.CommandNearbyTaxi;
import com.gartetia.taxi.core.command.CommandOrderTaxi;
import com.gartetia.taxi.core.command.CommandOrderTrack;
import com.gartetia.taxi.core.command.CommandPartnerEdit;
import com.gartetia.taxi.core.command.CommandPartnerEvaluate;
import com.gartetia.taxi.core.command.CommandPartnerGetPassword;
import com.gartetia.taxi.core.command.CommandPartnerLogin;
import com.gartetia.taxi.core.command.CommandPartnerPassword;
import com.gartetia.taxi.core.command.CommandPartnerPickup;
import com.gartetia.taxi.core.command.CommandPartnerRegister;
import com.gartetia.taxi.core.command.CommandPartnerStatus;
import com.gartetia.taxi.core.command.CommandQueryCoupon;
import com.gartetia.taxi.core.command.CommandQueryOrder;
import com.gartetia.taxi.core.command.CommandReadyGo;
import com.gartetia.taxi.core.command.CommandRecommendPartner;
import com.gartetia.taxi.core.command.CommandRecommendUser;
import com.gartetia.taxi.core.command.CommandUpdateOrder;
import com.gartetia.taxi.core.command.CommandUserCancelOrder;
import com.gartetia.taxi.core.command.CommandUserEvaluate;
import com.gartetia.taxi.core.command.CommandUserLogin;
import com.gartetia.taxi.core.command.dj.CommandDJAddOrder;
import com.gartetia.taxi.core.command.dj.CommandDJCall;
import com.gartetia.taxi.core.command.dj.CommandDJCancelOrder;
import com.gartetia.taxi.core.command.dj.CommandDJCashCoupon;
import com.gartetia.taxi.core.command.dj.CommandDJCheckOrder;
import com.gartetia.taxi.core.command.dj.CommandDJClientLog;
import com.gartetia.taxi.core.command.dj.CommandDJComments;
import com.gartetia.taxi.core.command.dj.CommandDJConfig;
import com.gartetia.taxi.core.command.dj.CommandDJGetCode;
import com.gartetia.taxi.core.command.dj.CommandDJGetCoupons;
import com.gartetia.taxi.core.command.dj.CommandDJGetFamily;
import com.gartetia.taxi.core.command.dj.CommandDJGetText;
import com.gartetia.taxi.core.command.dj.CommandDJGiveAdvice;
import com.gartetia.taxi.core.command.dj.CommandDJGrabOrder;
import com.gartetia.taxi.core.command.dj.CommandDJLogout;
import com.gartetia.taxi.core.command.dj.CommandDJNearby;
import com.gartetia.taxi.core.command.dj.CommandDJOrder;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerConfig;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerGeo;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerGetPassword;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerLogin;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerPassword;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerStatus;
import com.gartetia.taxi.core.command.dj.CommandDJPartnerView;
import com.gartetia.taxi.core.command.dj.CommandDJPickup;
import com.gartetia.taxi.core.command.dj.CommandDJPrices;
import com.gartetia.taxi.core.command.dj.CommandDJPushReceive;
import com.gartetia.taxi.core.command.dj.CommandDJQueryOrder;
import com.gartetia.taxi.core.command.dj.CommandDJReOrder;
import com.gartetia.taxi.core.command.dj.CommandDJReferPrice;
import com.gartetia.taxi.core.command.dj.CommandDJSyncFamily;
import com.gartetia.taxi.core.command.dj.CommandDJUpdateOrder;
import com.gartetia.taxi.core.command.dj.CommandDJUser;
import com.gartetia.taxi.core.command.dj.CommandDJUserCancelOrder;
import com.gartetia.taxi.core.command.dj.CommandDJUserContact;
import com.gartetia.taxi.core.command.dj.CommandDJUserEdit;
import com.gartetia.taxi.core.command.dj.CommandDJUserEvaluate;
import com.gartetia.taxi.core.command.dj.CommandDJUserFaq;
import com.gartetia.taxi.core.command.dj.CommandDJUserLogin;
import com.gartetia.taxi.core.command.dj.CommandDJUserStatus;
import com.gartetia.taxi.core.command.dj.CommandDJUserView;
import com.gartetia.taxi.core.command.dj.CommandJSNearbyTaxiPickup;
import com.gartetia.taxi.core.command.dj.CommandJSPickupLogin;
import com.gartetia.taxi.core.command.dj.CommandJSPickupNearby;
import com.gartetia.taxi.core.command.dj.CommandJSPickupStatus;
import com.gartetia.taxi.core.command.dj.CommandOrderCoupon;
import com.gartetia.taxi.core.command.ty.CommandTYGetCode;
import com.gartetia.taxi.core.command.ty.CommandTYGetGlu;
import com.gartetia.taxi.core.command.ty.CommandTYUserDiary;
import com.gartetia.taxi.core.command.ty.CommandTYUserGlu;
import com.gartetia.taxi.core.command.ty.CommandTYUserRegister;
import com.gartetia.taxi.core.command.ty.CommandTYUserUpdate;

import java.util.HashMap;

import org.push.core.command.CommandAppSetup;

/**
 * 业务调度层
 */
public class CoreLayer {

	// 单例，类装载时即实例化
	private static final CoreLayer instance = new CoreLayer();

	/**
	 * Returns the one instance built when the class is loaded, so every caller reaches the same
	 * object. The layer holds no per-request fields, so sharing it between callers adds no shared
	 * state of its own.
	 */
	public static CoreLayer getInstance() {
		return instance;
	}
	
	// 初始化
	public void doAppSetup(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// The setup command comes from the push library's package rather than this project's
		// command packages, yet it is driven the same way, with the listener, CoreData and
		// parameter map.
		CommandAppSetup cmd = new CommandAppSetup();
		// The map is handed over as given. This layer does not check it for null or empty, so any
		// such rule lives in the command.
		cmd.excute(delegate, coreData, parms);
	}

	// 检查版本更新
	public void doCheckVersion(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// A new command is made on every call and this method keeps no reference to it, so nothing
		// stored on one command object carries into the next call through this layer.
		CommandCheckVersion cmd = new CommandCheckVersion();
		cmd.excute(delegate, coreData, parms);
	}

	// 给出建议
	public void doGiveAdvice(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Uses the general advice command. The variant in the other command package is reached
		// through doDJGiveAdvice, so callers choose the flow by method name, not by parameters.
		CommandGiveAdvice cmd = new CommandGiveAdvice();
		cmd.excute(delegate, coreData, parms);
	}

	// 司机（司机，乘客）推荐好友
	public void doRecommendPartner(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Builds the partner recommendation command. The user recommendation below uses a separate
		// command type, although both take the same three arguments.
		CommandRecommendPartner cmd = new CommandRecommendPartner();
		cmd.excute(delegate, coreData, parms);
	}

	// 乘客推荐好友
	public void doRecommendUser(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandRecommendUser cmd = new CommandRecommendUser();
		cmd.excute(delegate, coreData, parms);
	}

	// 规则
	public void doGetRule(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandGetRule cmd = new CommandGetRule();
		cmd.excute(delegate, coreData, parms);
	}

	// 查询优惠券
	public void doQueryCoupon(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Looking up coupons and cashing them (next method) are separate command types. The
		// parameter keys each one reads are defined in the command, not here.
		CommandQueryCoupon cmd = new CommandQueryCoupon();
		cmd.excute(delegate, coreData, parms);
	}

	// 优惠券兑现
	public void doCashCoupon(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandCashCoupon cmd = new CommandCashCoupon();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取短信验证码
	public void doGetCode(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// doDJGetCode and doTYGetCode send the same kind of request to two other command types, so
		// the three methods do not reach the same command.
		CommandGetCode cmd = new CommandGetCode();
		cmd.excute(delegate, coreData, parms);
	}

	// 乘客登录
	public void doUserLogin(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Being void, this method hands nothing back to its caller itself. Any outcome of the
		// login comes from what the command does with the arguments passed here.
		CommandUserLogin cmd = new CommandUserLogin();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取附近司机
	public void getNearbyTaxi(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Named like a getter but returns void, so the nearby list is not handed back by this
		// method.
		CommandNearbyTaxi cmd = new CommandNearbyTaxi();
		cmd.excute(delegate, coreData, parms);
	}

	// 预约
	public void doOrderTaxi(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// The order map goes to the command unchanged, and which keys are required is decided
		// there.
		CommandOrderTaxi cmd = new CommandOrderTaxi();
		cmd.excute(delegate, coreData, parms);
	}

	// 查询订单
	public void doQueryOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Distinct from doDJQueryOrder and doDJCheckOrder, each of which builds its own command
		// type for a similar request.
		CommandQueryOrder cmd = new CommandQueryOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 更新订单（包括指定司机等）
	public void doUpdateOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Changing which command this method builds changes the flow for every caller of
		// doUpdateOrder, because there is no other routing step in this layer.
		CommandUpdateOrder cmd = new CommandUpdateOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 乘客评价
	public void doUserEvaluate(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandUserEvaluate cmd = new CommandUserEvaluate();
		cmd.excute(delegate, coreData, parms);
	}

	// 登录
	public void doPartnerLogin(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Partner login here and doDJPartnerLogin further down build different command types, so
		// the two logins are not substitutes for each other.
		CommandPartnerLogin cmd = new CommandPartnerLogin();
		cmd.excute(delegate, coreData, parms);
	}

	// 注册
	public void doPartnerRegister(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandPartnerRegister cmd = new CommandPartnerRegister();
		cmd.excute(delegate, coreData, parms);
	}

	// 编辑
	public void doPartnerEdit(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandPartnerEdit cmd = new CommandPartnerEdit();
		cmd.excute(delegate, coreData, parms);
	}

	// 状态
	public void doPartnerStatus(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandPartnerStatus cmd = new CommandPartnerStatus();
		cmd.excute(delegate, coreData, parms);
	}

	// 应答
	public void doGrabOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Grabbing an order here uses CommandGrabOrder. doDJGrabOrder routes the same action to
		// the command in the other package.
		CommandGrabOrder cmd = new CommandGrabOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 到达
	public void doPartnerPickup(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Arrival here goes through CommandPartnerPickup. The similar doDJPickup uses
		// CommandDJPickup instead.
		CommandPartnerPickup cmd = new CommandPartnerPickup();
		cmd.excute(delegate, coreData, parms);
	}

	// 司机评价
	public void doPartnerEvaluate(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandPartnerEvaluate cmd = new CommandPartnerEvaluate();
		cmd.excute(delegate, coreData, parms);
	}

	// 密码修改
	public void doPartnerPassword(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Password change and password retrieval (next method) are separate command types, and
		// each has a counterpart in the other package with its own method.
		CommandPartnerPassword cmd = new CommandPartnerPassword();
		cmd.excute(delegate, coreData, parms);
	}

	// 密码找回
	public void doPartnerGetPassword(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandPartnerGetPassword cmd = new CommandPartnerGetPassword();
		cmd.excute(delegate, coreData, parms);
	}

	// 拆红包
	public void doGrabGift(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Like every method here, the gift command is created fresh and run at once, with no check
		// on login state in this layer.
		CommandGrabGift cmd = new CommandGrabGift();
		cmd.excute(delegate, coreData, parms);
	}

	// 登录(订单后台)
	public void doDJPartnerLogin(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// First of the methods that build commands from the other command package. They share the
		// same signature and dispatch pattern as the methods above.
		CommandDJPartnerLogin cmd = new CommandDJPartnerLogin();
		cmd.excute(delegate, coreData, parms);
	}

	// 状态
	public void doDJPartnerStatus(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJPartnerStatus cmd = new CommandDJPartnerStatus();
		cmd.excute(delegate, coreData, parms);
	}

	// 应答
	public void doDJGrabOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJGrabOrder cmd = new CommandDJGrabOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 更新订单
	public void doDJUpdateOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUpdateOrder cmd = new CommandDJUpdateOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 线下订单
	public void doDJAddOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Adding an order here uses its own command type, separate from doDJOrder and doDJReOrder
		// below.
		CommandDJAddOrder cmd = new CommandDJAddOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 取消订单
	public void doDJCancelOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Cancelling from the partner side is CommandDJCancelOrder. doDJUserCancelOrder and
		// doUserCancelOrder use other command types for the user side.
		CommandDJCancelOrder cmd = new CommandDJCancelOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 查询订单
	public void doDJCheckOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJCheckOrder cmd = new CommandDJCheckOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 跟单
	public void doDJPartnerView(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// The listener and CoreData are passed straight through, so whatever the command reads or
		// writes on CoreData is the caller's shared object, not a copy.
		CommandDJPartnerView cmd = new CommandDJPartnerView();
		cmd.excute(delegate, coreData, parms);
	}

	// 密码修改
	public void doDJPartnerPassword(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJPartnerPassword cmd = new CommandDJPartnerPassword();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取验证码
	public void doDJGetCode(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJGetCode cmd = new CommandDJGetCode();
		cmd.excute(delegate, coreData, parms);
	}

	// 密码找回
	public void doDJPartnerGetPassword(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJPartnerGetPassword cmd = new CommandDJPartnerGetPassword();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取附近
	public void getDJNearby(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Returns void despite the get prefix, like getNearbyTaxi and getDJComments.
		CommandDJNearby cmd = new CommandDJNearby();
		cmd.excute(delegate, coreData, parms);
	}

	// 乘客登录(订单后台)
	public void doDJUserLogin(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserLogin cmd = new CommandDJUserLogin();
		cmd.excute(delegate, coreData, parms);
	}

	// 下单(订单后台)
	public void doDJOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJOrder cmd = new CommandDJOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 再来一单(订单后台)
	public void doDJReOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Re-ordering has its own command type rather than reusing CommandDJOrder with extra
		// parameters.
		CommandDJReOrder cmd = new CommandDJReOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取当前订单(订单后台)
	public void doDJQueryOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJQueryOrder cmd = new CommandDJQueryOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取评论(订单后台)
	public void getDJComments(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Another void method with a get prefix, so the comments do not come back as a return
		// value.
		CommandDJComments cmd = new CommandDJComments();
		cmd.excute(delegate, coreData, parms);
	}

	// 优惠券兑现(订单后台)
	public void doDJCashCoupon(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJCashCoupon cmd = new CommandDJCashCoupon();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取个人信息(订单后台)
	public void doDJUser(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUser cmd = new CommandDJUser();
		cmd.excute(delegate, coreData, parms);
	}

	// 退出当前账户(订单后台)
	public void doDJLogout(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// The layer holds no session of its own, so logging out here changes nothing in CoreLayer
		// itself. Any cleared state sits where the command puts it.
		CommandDJLogout cmd = new CommandDJLogout();
		cmd.excute(delegate, coreData, parms);
	}

	// 给出建议
	public void doDJGiveAdvice(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJGiveAdvice cmd = new CommandDJGiveAdvice();
		cmd.excute(delegate, coreData, parms);
	}

	// 客户端日志
	public void doDJClientLog(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Client log upload follows the same pattern: a fresh command receives the map unchanged.
		CommandDJClientLog cmd = new CommandDJClientLog();
		cmd.excute(delegate, coreData, parms);
	}

	// 客户端配置
	public void doDJConfig(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Builds the same command type as doDJConfigCache below, but drives it through excute with
		// a parameter map.
		CommandDJConfig cmd = new CommandDJConfig();
		cmd.excute(delegate, coreData, parms);
	}

	// 客户端配置
	public void doDJConfigCache(CoreMsgListener delegate, CoreData coreData, String json) {
		// Reuses CommandDJConfig but calls exceteCache with a JSON string instead of a map, so the
		// caller supplies the JSON text directly and no parameter map is involved.
		CommandDJConfig cmd = new CommandDJConfig();
		cmd.exceteCache(delegate, coreData, json);
	}

	// 推送接收
	public void doDJPushReceive(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJPushReceive cmd = new CommandDJPushReceive();
		cmd.excute(delegate, coreData, parms);
	}

	// 客户端配置
	public void doDJPartnerConfig(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Shares its existing comment with doDJConfig, but builds CommandDJPartnerConfig, a
		// different command type.
		CommandDJPartnerConfig cmd = new CommandDJPartnerConfig();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取一卡通亲情号码
	public void doDJGetFamily(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Reading and syncing these numbers (next method) are two command types and two separate
		// calls. This layer does not run them in any order for the caller.
		CommandDJGetFamily cmd = new CommandDJGetFamily();
		cmd.excute(delegate, coreData, parms);
	}

	// 同步一卡通亲情号码
	public void doDJSyncFamily(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJSyncFamily cmd = new CommandDJSyncFamily();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联查看信息
	public void doDJUserView(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserView cmd = new CommandDJUserView();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联参考价
	public void doDJReferPrice(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Reference price uses CommandDJReferPrice, which is separate from the price-table command
		// that doDJPrices builds.
		CommandDJReferPrice cmd = new CommandDJReferPrice();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联查看状态
	public void doDJUserStatus(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserStatus cmd = new CommandDJUserStatus();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联常见问题
	public void doDJUserFaq(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserFaq cmd = new CommandDJUserFaq();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联获取文本
	public void doDJGetText(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Same command type as doDJGetTextCache, but this path goes through excute with
		// parameters, not through exceteCache with JSON.
		CommandDJGetText cmd = new CommandDJGetText();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联乘客评价
	public void doDJUserEvaluate(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserEvaluate cmd = new CommandDJUserEvaluate();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联电话接收
	public void doDJCall(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJCall cmd = new CommandDJCall();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联司机上传位置
	public void doDJPartnerGeo(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Location upload on this side uses CommandDJPartnerGeo. doGeo below routes position
		// submission to CommandGeo.
		CommandDJPartnerGeo cmd = new CommandDJPartnerGeo();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联乘客到达
	public void doDJPickup(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJPickup cmd = new CommandDJPickup();
		cmd.excute(delegate, coreData, parms);
	}
	
	// 直联获取文本
	public void doDJGetTextCache(CoreMsgListener delegate, CoreData coreData, String json) {
		// Like doDJConfigCache, this takes a JSON string and calls exceteCache on a new
		// CommandDJGetText instead of excute.
		CommandDJGetText cmd = new CommandDJGetText();
		cmd.exceteCache(delegate, coreData, json);
	}

	// 直联获取可用优惠券
	public void doDJGetCoupons(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Uses CommandDJGetCoupons. doGetCoupons further down builds CommandGetCoupons for the
		// order coupon list.
		CommandDJGetCoupons cmd = new CommandDJGetCoupons();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联直接联系司机
	public void doDJUserContact(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserContact cmd = new CommandDJUserContact();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联乘客取消订单
	public void doDJUserCancelOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandDJUserCancelOrder cmd = new CommandDJUserCancelOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 直联乘客修改信息
	public void doDJUserEdit(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// User edit here is CommandDJUserEdit, separate from the partner edit that doPartnerEdit
		// reaches.
		CommandDJUserEdit cmd = new CommandDJUserEdit();
		cmd.excute(delegate, coreData, parms);
	}

	// 接送机司机登录(订单后台)
	public void doJSPickupLogin(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// The pickup methods that follow also take their command types from the other command
		// package, imported alongside the DJ commands.
		CommandJSPickupLogin cmd = new CommandJSPickupLogin();
		cmd.excute(delegate, coreData, parms);
	}

	// 接送机司机状态更新
	public void doJSPickupStatus(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandJSPickupStatus cmd = new CommandJSPickupStatus();
		cmd.excute(delegate, coreData, parms);
	}

	// 接送机司机列表
	public void doJSPickupNearby(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandJSPickupNearby cmd = new CommandJSPickupNearby();
		cmd.excute(delegate, coreData, parms);
	}

	// 接送机司机提示出车
	public void doJSNearbyTaxiPickup(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandJSNearbyTaxiPickup cmd = new CommandJSNearbyTaxiPickup();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 获取验证码
	public void doTYGetCode(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Start of the TY group. Each method builds a command type from its own package, with the
		// same three-argument dispatch.
		CommandTYGetCode cmd = new CommandTYGetCode();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 注册
	public void doTYUserRegister(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandTYUserRegister cmd = new CommandTYUserRegister();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 更新
	public void doTYUserUpdate(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandTYUserUpdate cmd = new CommandTYUserUpdate();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 上传血糖
	public void doTYUserGlu(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Uploading and fetching readings (next method) use two command types. Nothing in this
		// layer links one call to the other.
		CommandTYUserGlu cmd = new CommandTYUserGlu();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 获取血糖
	public void doTYGetGlu(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandTYGetGlu cmd = new CommandTYGetGlu();
		cmd.excute(delegate, coreData, parms);
	}

	// TY - 获取日记列表
	public void doTYUserDiary(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandTYUserDiary cmd = new CommandTYUserDiary();
		cmd.excute(delegate, coreData, parms);
	}

	// 价格表
	public void doCostPrices(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Price table here is CommandCostPrices. doDJPrices at the end uses CommandDJPrices.
		CommandCostPrices cmd = new CommandCostPrices();
		cmd.excute(delegate, coreData, parms);
	}

	// 订单轨迹
	public void doOrderTrack(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandOrderTrack cmd = new CommandOrderTrack();
		cmd.excute(delegate, coreData, parms);
	}

	// 编辑订单
	public void doEditOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Order editing uses CommandEditOrder, separate from the update flow reached through
		// doUpdateOrder.
		CommandEditOrder cmd = new CommandEditOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取订单可以使用的优惠列表
	public void doGetCoupons(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandGetCoupons cmd = new CommandGetCoupons();
		cmd.excute(delegate, coreData, parms);
	}

	// 乘客取消订单
	public void doUserCancelOrder(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandUserCancelOrder cmd = new CommandUserCancelOrder();
		cmd.excute(delegate, coreData, parms);
	}

	// 位置提交
	public void doGeo(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Position submission goes through a new CommandGeo on each call, so each upload is its
		// own command instance.
		CommandGeo cmd = new CommandGeo();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取聊天组
	public void doChatGroup(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Chat group and chat user lookups (next method) are two command types with no shared step
		// in this layer.
		CommandChatGroup cmd = new CommandChatGroup();
		cmd.excute(delegate, coreData, parms);
	}

	// 获取聊天用户
	public void doImUser(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandImUser cmd = new CommandImUser();
		cmd.excute(delegate, coreData, parms);
	}

	// 可以出发
	public void doReadyGo(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		CommandReadyGo cmd = new CommandReadyGo();
		cmd.excute(delegate, coreData, parms);
	}

	// 订单使用优惠券
	public void doOrderCoupon(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// Although this method sits among the general ones, it builds CommandOrderCoupon, which is
		// imported from the other command package.
		CommandOrderCoupon cmd = new CommandOrderCoupon();
		cmd.excute(delegate, coreData, parms);
	}
	
	// 获取文本
	public void doGetText(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms) {
		// General text lookup uses CommandGetText. doDJGetText and doDJGetTextCache use
		// CommandDJGetText.
		CommandGetText cmd = new CommandGetText();
		cmd.excute(delegate, coreData, parms);
	}
	
	// 直联价格表
	public void doDJPrices(CoreMsgListener delegate, CoreData coreData, HashMap<String, String> parms){
		// Last dispatcher in the class. It follows the same create-and-run pattern as every
		// map-based method above.
		CommandDJPrices cmd = new CommandDJPrices();
		cmd.excute(delegate, coreData, parms);
	}
}

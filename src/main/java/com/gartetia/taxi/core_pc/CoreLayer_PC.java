/*
 * Single shared entry point that turns each UI request into one network command: every method
 * builds a new command object and hands it the listener, the shared CoreData and the request
 * parameters. Nothing is kept between calls, so concurrent requests do not share a command's
 * message or parameter state. The work runs on the caller's thread. For CommandClientLog_PC,
 * CommandDealOrder_PC and CommandGetCar_PC, the listener is invoked inside excute before the call
 * returns, whatever the outcome.
 */
package com.gartetia.taxi.core_pc;

import com.gartetia.taxi.core.CoreData;
import com.gartetia.taxi.core.CoreMsgListener;
import com.gartetia.taxi.core_pc.command_pc.CommandClientLog_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandDealOrder_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandGetCar_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandGetCode_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandGetText_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandMatch_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandNearby_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandOrder_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandRyz_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandUserEdit_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandUserLogin_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandUserStatus_PC;
import com.gartetia.taxi.core_pc.command_pc.CommandUserView_PC;

import java.util.HashMap;

public class CoreLayer_PC {
	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static final CoreLayer_PC instance = new CoreLayer_PC();
	public static CoreLayer_PC getInstance() {
		return instance;
	}
	
	//用户请求验证码接口
	public void doGetCode_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		// A new command per request is needed because each command keeps the listener and its
		// result message in its own fields.
		CommandGetCode_PC cmd = new CommandGetCode_PC();
		cmd.excute(a_delegate,a_coredata,a_parms);
	}
	
	//用户登陆
	public void doUserLogin_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandUserLogin_PC cmd = new CommandUserLogin_PC();
		cmd.excute(a_delegate,a_coredata,a_parms);
	}
	
	//用户资料完善及编辑
	public void doUserEdit_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandUserEdit_PC cmd = new CommandUserEdit_PC();
		cmd.excute(a_delegate,a_coredata,a_parms);
	}
	
	//新建行程订单
	public void doNewOrder_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandOrder_PC cmd = new CommandOrder_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//用户资料查看
	public void doUserView_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandUserView_PC cmd = new CommandUserView_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//搜索附近的人
	public void doNearby_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandNearby_PC cmd = new CommandNearby_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//上传客户端日志
	public void doClientLog_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
				
		// Sent as a multipart upload; a "log" entry in a_parms is read as a local file path and
		// uploaded as the file's contents, and the result message has event type 207.
		CommandClientLog_PC cmd = new CommandClientLog_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}	
	
	// 获取用户当前 行程订单状态
	public void doUserStatus_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
				
		CommandUserStatus_PC cmd = new CommandUserStatus_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//发起匹配接口
	public void doMatch_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandMatch_PC cmd = new CommandMatch_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//成交接口
	public void doDealOrder_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		// The listener always receives a non-null CEDataBox_PC here, falling back to one carrying
		// the request's "action" value when the call fails.
		CommandDealOrder_PC cmd = new CommandDealOrder_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//获取文字接口
	public void doGetText_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandGetText_PC cmd = new CommandGetText_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//车型获取接口
	public void doGetCar_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		// On success the listener gets a CEDataBox_PC whose mArrCars holds the parsed cars; the
		// result message type is 212.
		CommandGetCar_PC cmd = new CommandGetCar_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
	
	//Ryz 接口
	public void doGetRyz_PC(final CoreMsgListener a_delegate,final CoreData a_coredata,final HashMap<String, String> a_parms){
		
		CommandRyz_PC cmd = new CommandRyz_PC();
		cmd.excute(a_delegate, a_coredata, a_parms);
	}
}

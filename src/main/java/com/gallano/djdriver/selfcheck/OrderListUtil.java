/*
 * Helpers over the order lists in app.appState. scheduledOrders is upserted by order_id and
 * searched with an age limit, pendingOrders is searched by id, and historyOrders loses entries by
 * id. Only removeOrder is synchronized.
 */
package com.gallano.djdriver.selfcheck;

import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;

public class OrderListUtil {
	
	 /**
	  * Replaces every entry with the same order_id, duplicates included, and appends only when
	  * none matched.
	  */
	 public static void saveOrder(MainApp app, OrderInfo order) {
		 // 已在接单列表中的订单直接替换
		 boolean hasChange = false;
		 for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
			 if(app.appState.scheduledOrders.get(i).order_id == order.order_id) {
				 app.appState.scheduledOrders.set(i, order);
				 hasChange = true;
			 }
		 }
		 
		 if (!hasChange) {
			 app.appState.scheduledOrders.add(order);
		 }
    }
	 
	 // 找接单列表，在有效时间内的订单
	 public static OrderInfo findValidOrder(MainApp app, int orderId) {
		 // Only the first entry with the id is checked. Drunk orders are valid for 60 s after
		 // receiveTime and others for 5 minutes. An expired first match returns null even if a
		 // later duplicate is fresh.
		 for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
			 OrderInfo order = app.appState.scheduledOrders.get(i);
			 if (order.order_id == orderId) {
				 switch (order.order_type) {
				 case Drunk:
					 if(System.currentTimeMillis() - order.receiveTime < 60000) {
						 return order;
					 }
					 break;
				 default:
					 if(System.currentTimeMillis() - order.receiveTime < 300000) {
						 return order;
					 }
					 break;
				 }
				 break;
			 }
		 }
		 return null;
	 }
	 
	 /**
	  * Returns the first pendingOrders entry with the id, or null.
	  */
	 public static OrderInfo findWaitingOrder(MainApp app, int orderId){
		 for(int i =0;i<app.appState.pendingOrders.size();i++){
			 if(app.appState.pendingOrders.get(i).order_id == orderId){
				 return app.appState.pendingOrders.get(i);
			 }
		 }
		 
		 return null;
	 }
	 
	 /**
	  * Removes every match; i and len step back after each removal so the element shifted into
	  * place is not skipped.
	  */
	 public static synchronized void removeOrder(MainApp app, int order_id) {
		int len = app.appState.historyOrders.size();
		for (int i = 0; i < len; i++) {
			if (app.appState.historyOrders.get(i).order_id == order_id) {
				app.appState.historyOrders.remove(i);
				i--;
				len--;
			}
		}
	 }
	 
	 /**
	  * True if any scheduledOrders entry shares the order_id; the whole list is scanned.
	  */
	 public static boolean containsOrder(MainApp app, OrderInfo order) {
		 boolean needNotice = false;
			for (int i = 0; i < app.appState.scheduledOrders.size(); i++) {
				if (app.appState.scheduledOrders.get(i).order_id == order.order_id) {
					needNotice = true;
				}
			}
			return needNotice;
	 }
	 
	 /**
	  * An order counts as a union order if either of two source fields matches; calling equals on
	  * the literal keeps a null field from throwing.
	  */
	 public static boolean isUnionOrder(OrderInfo order) {
			if ("联盟".equals(order.from)) {
				return true;
			}
			if("UNION".equals(order.create_from)){
				return true;
			}
			
			return false;
		}
}

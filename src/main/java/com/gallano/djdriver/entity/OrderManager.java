/*
 * Keeps one process-wide list of OrderInfo, reached through getInstance, with lookup, append,
 * replace and delete operations keyed by the int order_id. Each list operation locks the instance.
 * getAllOrders returns the list itself rather than a copy, so changes made through it show up in
 * every later call. Ids are not checked for duplicates on add: getOrder and updateOrder act on the
 * first match, while deleteOrder removes every match.
 */
package com.gallano.djdriver.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    static OrderManager mObject;
	List<OrderInfo> mOrders = new ArrayList<OrderInfo>();
	
	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static OrderManager getInstance(){
		if (mObject == null){
			mObject = new OrderManager();
		}
		
		return mObject;
	}
		
	public List<OrderInfo> getAllOrders(){
		synchronized(this){
			return mOrders;
		}
	}
		
	public OrderInfo getOrder(int order_id){
		synchronized(this){
			if (mOrders != null){
				for(int index = 0; index < mOrders.size(); index++){
					if (mOrders.get(index).order_id == order_id){
						return mOrders.get(index);
					}
				}
			}
					
			return null;
		}
	}
		
	/**
	 * Appends without checking order_id, so adding the same id twice leaves two entries.
	 */
	public void addOrder(OrderInfo order){
		if (order == null){
			return;
		}
			
		synchronized(this){
			if (mOrders == null){
				mOrders = new ArrayList<OrderInfo>();
			}
				
			mOrders.add(order);
		}
	}
			
	public void addOrders(List<OrderInfo> orders){
		if (orders == null || orders.size() == 0){
			return;
		}
			
		synchronized(this){
			if (mOrders == null){
				mOrders = new ArrayList<OrderInfo>();
			}
		
			for(int index = 0; index < orders.size(); index++){
				mOrders.add(orders.get(index));
			}
		}
	}
		
	/**
	 * Replaces only the first entry with a matching id; if no entry matches, nothing is added.
	 */
	public void updateOrder(OrderInfo order){
		if (order == null){
			return;
		}
			
		synchronized(this){
			for(int index = 0; index < mOrders.size(); index++){
				if (mOrders.get(index).order_id == order.order_id){
					mOrders.set(index, order);
					break;
				}
			}
		}
	}
		
		public void deleteOrder(int order_id){
			synchronized(this){
				if (mOrders != null){
					for(int index = 0; index < mOrders.size(); index++){
						if (mOrders.get(index).order_id == order_id){
							mOrders.remove(index);
							// stay on this position, the next order has moved into it
							index--;
						}
					}
				}
			}
		}
		
		/**
		 * Removes every order with an id strictly below order_id; for ids [3, 7, 5],
		 * deleteOrdersBefore(6) leaves [7].
		 */
		public void deleteOrdersBefore(int order_id){
			synchronized(this){
				if (mOrders != null){
					for(int index = 0; index < mOrders.size(); index++){
						if (mOrders.get(index).order_id < order_id){
							mOrders.remove(index);
							// stay on this position, the next order has moved into it
							index--;
						}
					}	
				}	
			}
		}
	
		public void deleteAllOrders(){
			synchronized(this){
				if (mOrders != null){
					mOrders.clear();		
				}	
			}
		}
	}

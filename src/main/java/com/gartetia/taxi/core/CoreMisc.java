/*
 * Converts server status strings into a fixed enum of order states.
 */
package com.gartetia.taxi.core;

public class CoreMisc {

public enum TXOrderStatus {
		ORDER_STATUS_SUCCESS,
		ORDER_STATUS_WAITING,
		ORDER_STATUS_TIMEOUT,
		ORDER_STATUS_DEAL,
		ORDER_STATUS_COMING,
		ORDER_STATUS_BAO,
		ORDER_STATUS_UNKNOWN,
		ORDER_STATUS_CENCAL,
	};
	
	/**
	 * Matching ignores case and tests for whole-string equality: null and "" both give WAITING,
	 * "Coming" gives COMING, and "cancelled" gives UNKNOWN because it is not exactly "cancel".
	 */
	public static TXOrderStatus parseOrderStatus(String status) {
		return status != null ? status.equalsIgnoreCase("success") ? TXOrderStatus.ORDER_STATUS_SUCCESS
				: status.equalsIgnoreCase("coming") ? TXOrderStatus.ORDER_STATUS_COMING
				: status.equalsIgnoreCase("waiting") ? TXOrderStatus.ORDER_STATUS_WAITING
				: status.equalsIgnoreCase("deal") ? TXOrderStatus.ORDER_STATUS_DEAL
				: status.equalsIgnoreCase("timeout") ? TXOrderStatus.ORDER_STATUS_TIMEOUT
				: status.equalsIgnoreCase("bao") ? TXOrderStatus.ORDER_STATUS_BAO
				: status.equalsIgnoreCase("CANCEL") ? TXOrderStatus.ORDER_STATUS_CENCAL
				: status.equalsIgnoreCase("") ? TXOrderStatus.ORDER_STATUS_WAITING
				: TXOrderStatus.ORDER_STATUS_UNKNOWN
				: TXOrderStatus.ORDER_STATUS_WAITING;
	}


}

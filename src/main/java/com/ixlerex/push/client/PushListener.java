/*
 * Callbacks the push handler makes for errors, apply and keep-alive result codes, and received
 * messages with their extras, title and content.
 */
package com.ixlerex.push.client;

import java.util.Map;

public interface PushListener {
	
	void onError(Throwable cause);
	
	void onApplyResult(int rc);
	
	void onMessage(Map<String,String> extras,String title,String content);
	
	void onKeepAlive(int rc);
}

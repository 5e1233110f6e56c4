/*
 * Callbacks the handler invokes for errors, apply and keep-alive status codes, and pushed
 * messages.
 */
package com.ixlerex.push.client;

import java.util.Map;

public interface MessageReceiver {
       public void exceptionCaught( Throwable cause);
       public void applyReturn(int statusCode);
       public void keepAliveReturn(int statusCode);
       public void receive(Map<String,String> extData,String title,String content);
}

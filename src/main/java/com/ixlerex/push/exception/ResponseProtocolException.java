/*
 * An unchecked exception that carries either a message or a wrapped cause, so callers need not
 * declare it.
 */
package com.ixlerex.push.exception;

/**
 * 当响应协议不合法时，抛出该异常
 *
 */
public class ResponseProtocolException extends RuntimeException {

	private static final long serialVersionUID = -3330066464277204759L;
	
	
	public ResponseProtocolException(String s){
		super(s);
	}
	
	public ResponseProtocolException(Throwable throwable) {
		super(throwable);
	}
}

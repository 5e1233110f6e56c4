/*
 * Checked exception that carries either a text message or a wrapped cause and adds no fields of
 * its own.
 */
package com.ixlerex.push.exception;

/**
 * 发送信息异常
 */
public class RequestProtocolException extends Exception {

	private static final long serialVersionUID = -3330066464277204759L;

	public RequestProtocolException(String message) {
		super(message);
	}

	public RequestProtocolException(Throwable cause) {
		super(cause);
	}
}

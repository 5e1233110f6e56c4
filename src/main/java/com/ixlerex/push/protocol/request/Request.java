/*
 * Base for outgoing messages: subclasses supply body bytes, and getBytes joins them after the
 * shared header.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.utils.ArraysUtil;

/**
 * 请求基类
 */
public abstract class Request {

	private final Header header;

	public Request(Header header) {
		this.header = header;
	}

	public Header getHeader() {
		return header;
	}

	public abstract byte[] getBodyBytes();

	/**
	 * 获取请求，包括消息头
	 */
	public byte[] getBytes() {
		byte[] body = getBodyBytes();
		// The body length has to be set before header.getBytes serializes it, or the header would
		// carry a stale length.
		header.setBodyLength(body == null ? 0 : body.length);
		return ArraysUtil.concat(header.getBytes(), body);
	}

	@Override
	public String toString() {
		return "Request [requestHeader=" + header + ", toString()=" + super.toString() + "]";
	}
}

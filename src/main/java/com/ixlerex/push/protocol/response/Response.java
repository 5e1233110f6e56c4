/*
 * Base for parsed replies: stores the header and raw body bytes, then immediately calls the
 * subclass's fillBody to decode them.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.exception.ResponseProtocolException;
import com.ixlerex.push.protocol.header.Header;

import java.util.Arrays;

/**
 * 响应
 */
public abstract class Response {

	/** 响应消息头 */
	private Header header;

	private byte[] source;

	public Header getHeader() {
		return header;
	}

	/** 填充响应体 */
	public abstract void fillBody() throws ResponseProtocolException;

	/**
	 * fillBody runs before subclass constructors and field initializers, so it can rely only on
	 * header and source, which are assigned here first.
	 */
	public Response(Header header, byte[] source) throws ResponseProtocolException {
		this.header = header;
		this.source = source;
		fillBody();
	}

	/**
	 * 获取原始字节
	 */
	public byte[] getBytes() {
		return source;
	}

	@Override
	public String toString() {
		return "Response [responseHeader=" + header + ", source=" + Arrays.toString(source) + "]";
	}
	
	
}

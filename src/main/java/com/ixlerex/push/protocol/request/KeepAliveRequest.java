/*
 * Heartbeat request: it has no body, so Request.getBytes sets the header's body length to 0.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

/**
 * 心跳请求
 */
public class KeepAliveRequest extends Request {

	public KeepAliveRequest(Header header) {
		super(header);
	}

	/**
	 * 获取消息体
	 */
	@Override
	public byte[] getBodyBytes() {
		// 心跳没有消息体
		return null;
	}

}

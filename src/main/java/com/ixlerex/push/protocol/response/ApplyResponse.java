/*
 * Reads the one-byte status out of the apply reply's body.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.exception.ResponseProtocolException;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.utils.ArraysUtil;

/**
 * 连接申请响应: the server's answer to the apply request, one status byte.
 */
public class ApplyResponse extends Response {

	/**
	 * 0 until fillBody has run.
	 */
	private int statusCode;

	public ApplyResponse(Header header, byte[] source) throws ResponseProtocolException {
		super(header, source);
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void fillBody() throws ResponseProtocolException {
		// 消息体 1 字节
		if (this.getBytes() == null || this.getBytes().length < 1) {
			throw new IllegalArgumentException("Message body is shorter than its declared lengths");
		}
		// Byte 0 is read unsigned, so the value is 0 to 255, and any bytes after the first are
		// ignored. Example: body {0x01} gives 1.
		statusCode = ArraysUtil.toInt(this.getBytes(), 0, 1);
	}
}

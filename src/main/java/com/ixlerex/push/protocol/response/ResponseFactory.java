/*
 * Turns raw bytes into reply objects in two steps. createResponseHeader decodes the 8-byte header,
 * and createResponse picks a Response subclass by the header's method and parses the body.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.exception.ResponseProtocolException;
import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.utils.ArraysUtil;

/**
 * 响应工厂
 */
public class ResponseFactory {

	/**
	 * 创建响应头
	 */
	public static Header createResponseHeader(byte[] source) throws ResponseProtocolException {

		// Bytes beyond the first eight are ignored; a null array is reported as length 0.
		if (source == null || source.length < Header.LENGTH) {
			throw new IllegalArgumentException("The length of byte-array param is " + (source != null ? source.length : 0) + ", require is " + Header.LENGTH);
		}
		Header header = new Header();

		// 版本号 1
		header.setVersion(PushVersion.getPushVersion(ArraysUtil.toInt(source, 0, 1)));

		// 请求方法 1
		header.setMethod(PushMethod.getPushMethod(ArraysUtil.toInt(source, 1, 1)));

		// 长连接 1
		header.setConnection((ArraysUtil.toInt(source, 2, 1)));

		// 消息类型 1
		header.setMessageType(MessageType.getMessageType(ArraysUtil.toInt(source, 3, 1)));

		// 消息体长度 4
		int bodyLength = ArraysUtil.toInt(source, 4, 4);
		// Rejecting a negative length keeps callers from using it to size or slice a body.
		if (bodyLength < 0) {
			throw new IllegalArgumentException("The body length in header is " + bodyLength);
		}
		header.setBodyLength(bodyLength);

		return header;
	}

	/**
	 * 创建相应报文体
	 */
	public static Response createResponse(Header responseHeader, byte[] source) {
		// Parse failures of either caught exception type are swallowed, and methods without a case
		// fall to default; each of these yields null, so callers must check for it.
		Response response = null;
		try {
			switch (responseHeader.getMethod()) {
			case KEEPALIVE:
				response = new KeepAliveResponse(responseHeader, source);
				break;
			case APPLY:
				response = new ApplyResponse(responseHeader, source);
				break;
			case SENDMESSAGE:
				response = new SendMessageResponse(responseHeader, source);
				break;
			default:
				break;
			}
		} catch (ResponseProtocolException e) {
		} catch (IllegalArgumentException e) {
		}
		return response;
	}
}

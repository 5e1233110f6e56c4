/*
 * Holds the fields of the fixed 8-byte message header and serializes them in wire order. Version,
 * method, connection flag and message type take one byte each, followed by a four-byte body
 * length. ResponseFactory reads the same layout back.
 */
package com.ixlerex.push.protocol.header;

import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.utils.ArraysUtil;

/**
 * 消息头
 */
public class Header {

	/** 消息头长度为 8 字节 */
	public final static int LENGTH = 8;

	/** 消息类型 */
	private MessageType messageType;

	/** 消息版本 */
	private PushVersion version;

	/** 请求方法 */
	private PushMethod method;

	/** 消息体长度 */
	private int bodyLength;

	/** 长连接请求 */
	private int connection = 0;

	public int getConnection() {
		return connection;
	}

	public void setConnection(int connection) {
		this.connection = connection;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public PushVersion getVersion() {
		return version;
	}

	public void setVersion(PushVersion version) {
		this.version = version;
	}

	public PushMethod getMethod() {
		return method;
	}

	public void setMethod(PushMethod method) {
		this.method = method;
	}

	public int getBodyLength() {
		return bodyLength;
	}

	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	/**
	 * Missing version, method and message type are replaced by defaults, and those defaults stay
	 * set on the header after the call.
	 */
	public byte[] getBytes() {

		byte[] head = new byte[0];

		// 版本号
		if (version == null) {
			version = PushVersion.PUSH_1_0;
		}
		head = ArraysUtil.concat(head, ArraysUtil.int2bytes(version.getValue(), 1));
		// 请求方法
		if (method == null) {
			method = PushMethod.KEEPALIVE;
		}
		head = ArraysUtil.concat(head, ArraysUtil.int2bytes(method.getValue(), 1));

		// 长连接
		head = ArraysUtil.concat(head, ArraysUtil.int2bytes(connection, 1));

		// 消息类型
		if (messageType == null) {
			messageType = MessageType.REQUEST;
		}
		head = ArraysUtil.concat(head, ArraysUtil.int2bytes(messageType.getValue(), 1));

		// 消息体长度
		head = ArraysUtil.concat(head, ArraysUtil.int2bytes(bodyLength, 4));

		// Four single bytes plus the four-byte length give LENGTH bytes, provided int2bytes
		// returns the requested width.
		return head;
	}
}

/*
 * Builds the fixed-size common header of a push packet: version, method, flags and message type
 * take one byte each, then a four-byte length. Setters fill the fields, and toBytes serializes
 * them in that order.
 */
package com.ixlerex.push.protocol.packet;

import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.util.ByteUtil;

/**
 * 推送协议数据中包内版本、数据包方法、消息数据长度的定义com.cqan.push.protocol.packet.PushPacket
 * 
 * 定义推送协议包的公共部分，如协议版本、协议标识(包含 请求和响应等类别的辨别)
 * 
 */
public class PushPacket {
	private PushVersion version;
	private PushMethod method; 
	private int flags = 0;
	private MessageType messageType;
	private int length;
	
	public int getLength() {
		return length;
	}

	/**
	 * Concatenates eight bytes in order: version, method, flags, message type, then length. Any
	 * null field is replaced by its default and stored, so the defaults persist after the call. An
	 * untouched packet gives version 1, method 0, flags 0, type 0, then the length.
	 */
	public byte[] toBytes(){
		byte[] bytes = new byte[0];
		if(version == null)
			version = PushVersion.PUSH_1_0;
		bytes = ByteUtil.concat(bytes, ByteUtil.intToBytes(version.getValue(), 1));
		if(method == null)
			method = PushMethod.KEEPALIVE;
		bytes = ByteUtil.concat(bytes, ByteUtil.intToBytes(method.getValue(), 1));
		bytes = ByteUtil.concat(bytes, ByteUtil.intToBytes(flags, 1));
		if(messageType == null)
			messageType = MessageType.REQUEST;
		bytes = ByteUtil.concat(bytes, ByteUtil.intToBytes(messageType.getValue(), 1));
		bytes = ByteUtil.concat(bytes, ByteUtil.intToBytes(length, 4));
		return bytes;
	}

	public PushMethod getMethod() {
		return method;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setMethod(PushMethod method) {
		this.method = method;
	}

	public void setVersion(PushVersion version) {
		this.version = version;
	}
	
}

/*
 * Builds the body of a connection-apply request from three string fields, appending appkey, auth
 * code and client id in that order.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.utils.ArraysUtil;
import com.ixlerex.push.util.HexDecoder;

/**
 * 连接申请请求
 */
public class ApplyRequest extends Request {

	// 鉴权码 16
	private String authCode;

	// 应用id 16
	private String appkey;

	// 客户端id 16
	private String clientId;

	public ApplyRequest(Header header) {
		super(header);
	}

	@Override
	public byte[] getBodyBytes() {
		byte[] body = new byte[0];
		
		// 应用id
		if (appkey != null && !"".equals(appkey) && appkey.length() >= 16) {
			body = ArraysUtil.concat(body, HexDecoder.hexToBytes(appkey));
		} else {
			body = ArraysUtil.concat(body, "0000000000000000".getBytes());
		}

		// 鉴权码
		if (authCode != null && !"".equals(authCode) && authCode.length() >= 16) {
			body = ArraysUtil.concat(body, HexDecoder.hexToBytes(authCode));
		} else {
			body = ArraysUtil.concat(body, "0000000000000000".getBytes());
		}
		
		// 客户端id
		if (clientId != null && !"".equals(clientId) && clientId.length() >= 16) {
			body = ArraysUtil.concat(body, HexDecoder.hexToBytes(clientId));
		} else {
			body = ArraysUtil.concat(body, "0000000000000000".getBytes());
		}
		
		return body;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}

/*
 * Request with no body: getBodyBytes returns null, so Request.getBytes sets the header's body
 * length to 0.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

/**
 * 声明请求
 */
public class Announce extends Request{

	public Announce(Header header){
		super(header);
	}
	
	@Override
	public byte[] getBodyBytes() {
		return null;
	}

}

/*
 * Pairs an access token with an expiry instant in epoch milliseconds; it counts as expired once
 * the clock passes it.
 */
package com.gallano.djdriver.msg;

public class Token {
	public String accessToken;
	public long expiredAt;
	
	public Token(String accessToken,long expiredAt)
	{
		this.accessToken = accessToken;
		this.expiredAt = expiredAt;						
	}
	
	public boolean isExpired()
	{
		return System.currentTimeMillis() > this.expiredAt;
	}
}

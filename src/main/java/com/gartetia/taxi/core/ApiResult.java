/*
 * Holds one API outcome in public fields, which default to zero, null or an empty string.
 */
package com.gartetia.taxi.core;

public class ApiResult {

	public int resultCode = 0;
	public int resultType = 0;
	public String message = null;
	public Object payload = null;
	public Object extra = null;
	public String detail = "";
	public long timestamp = 0L;
	
}

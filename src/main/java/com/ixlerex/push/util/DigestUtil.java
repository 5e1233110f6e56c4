/*
 * Produces upper-case hex MD5 digests of a value joined with a salt, as used for client ids.
 */
package com.ixlerex.push.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil{
	
	
	/**
	 * 将二进制转换为16进制 
	 * @param buf
	 * @return
	 */
	public static String toHex(byte buf[]){
		return HexEncoder.toHex(buf);
	}
	
	/**
	 * 计算生成带盐值的加密
	 * @param value	待加密的值
	 * @param salt	盐值
	 * @return
	 */
	public static String md5Salted(String value, Object salt){
		return DigestUtil.md5(value, salt, 1);
	}
	
	/**
	 * 进行md5摘要加密
	 * @param value			待加密值
	 * @param salt			盐值
	 * @param iterations	未使用
	 * @return
	 */
	public static String md5(String value,Object salt, int iterations){
		// Returns an empty string if the MD5 algorithm is unavailable; otherwise the result is 32
		// hex characters for the 16-byte digest.
		String result = "";
		try {
			//若使用盐值则将值和盐间接混合
			String saltyValue = combineSalt(value, salt, false);
		    //生成消息摘要对象
		    MessageDigest messagedigest = MessageDigest.getInstance("md5");
		    byte[] digest = messagedigest.digest(saltyValue.getBytes());
		    result = toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}
	
	/**
	 * Null values become empty strings. A null salt, or a salt equal to "", leaves the value
	 * unchanged; otherwise the result is value{salt}, for example "k" and "c" give "k{c}". md5
	 * passes strict as false, so the brace check is skipped there.
	 */
	private static String combineSalt(String value, Object salt, boolean strict) {
	   if (value == null) {
	       value = "";
	   }
	     if(strict && (salt != null) && ((salt.toString().lastIndexOf("{") != -1) || (salt.toString().lastIndexOf("}") != -1))) {
	         throw new IllegalArgumentException("Cannot use { or } in salt.toString()");
	     }
	
	     if((salt == null) || "".equals(salt)) {
	         return value;
	     } else {
	         return  value + "{" + salt.toString() + "}";
	     }
	 }
}

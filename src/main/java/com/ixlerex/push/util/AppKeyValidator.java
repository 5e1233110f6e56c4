/*
 * Checks whether a string is exactly 32 hexadecimal characters, in either case.
 */
package com.ixlerex.push.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppKeyValidator {   
	   /** 
	   　　* 验证是否为合法appkey
	   　　* @param value 
	   　　* @return 如果有效，返回true，如果不合法，返回false. 
	   　　*/   
	   public static boolean isValid(String value) {
		   // Null or empty input returns false without compiling the pattern; the anchors require
		   // the whole value to match, for example 31 characters fail.
		   if(value != null && !"".equals(value)){
		       String reg = "^[a-f0-9A-F]{32}$";
		       Pattern pat = Pattern.compile(reg);    
		       Matcher mat = pat.matcher(value);    
		       return mat.matches();
		   }
		   return false;
	   }    
}

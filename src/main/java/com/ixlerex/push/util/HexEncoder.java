/*
 * Encodes byte arrays as upper-case hex, two characters per byte.
 */
package com.ixlerex.push.util;

public class HexEncoder {
	
	static Runnable printTask = new Runnable() { 
		@Override
		public void run() { 
			synchronized (this) { 
				try { 
					System.out.println(System.currentTimeMillis() / 1000 + ":" 
							+ Thread.currentThread().getName()); 
					Thread.sleep(10000); 
					System.out.println(System.currentTimeMillis() / 1000
							+ Thread.currentThread().getName() + ":"); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				} 
			} 
		} 
	}; 

	/**
	 * Masks each byte with 0xff so negatives print as two digits, then left-pads with a zero: 0x0A
	 * gives "0A" and -1 gives "FF".
	 */
	public static String toHex(byte[] buffer) {
		StringBuffer stringbuffer = new StringBuffer(buffer.length);
		for (int i = 0; i < buffer.length; i++) {
			String s = Integer.toHexString(0xff & buffer[i]);
			if (s.length() < 2)
				stringbuffer.append(0);
			stringbuffer.append(s.toUpperCase());
		}
		return stringbuffer.toString();
	}

}

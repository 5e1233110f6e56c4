/*
 * Turns hex text back into bytes, two characters per byte.
 */
package com.ixlerex.push.util;

/**
 * 解码
 */
public class HexDecoder {
	
	/**
	 * Always decodes exactly 16 bytes from the first 32 characters; shorter input throws
	 * ArrayIndexOutOfBoundsException, and anything after them is ignored.
	 */
	public static byte[] hexToBytes(String strHex) {
		int nLen = 16;
		byte[] result = new byte[nLen];
		byte[] arrB = strHex.getBytes();

		for (int i = 0; i < nLen; i ++ ) {
			result[i] = hexPairToByte(arrB[i << 1], arrB[(i << 1) + 1]);
		}
		
		return result;
	}
	
	/**
	 * 将每个16进制字符连接成byte类型
	 * @param arrB0
	 * @param arrB1
	 * @return
	 */
	public static byte hexPairToByte(byte arrB0, byte arrB1) {
		
		// high location
		byte high2 = Byte.decode("0x" + new String(new byte[] { arrB0 }));
		
		// low location
		byte low = Byte.decode("0x" + new String(new byte[] {arrB1 }));
		
		// concat
		return (byte) (high2 << 4 ^ low);
	}
	

	
}

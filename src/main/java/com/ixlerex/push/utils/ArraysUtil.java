/*
 * Static helpers with no state, used to build and read frames byte by byte.
 */
package com.ixlerex.push.utils;

/**
 * Byte helpers for the push protocol's frames: integers are written and read in network order
 * (big-endian), as many bytes as the field takes.
 */
public class ArraysUtil {

	/**
	 * a followed by b; a null array counts as empty.
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		int la = a == null ? 0 : a.length;
		int lb = b == null ? 0 : b.length;
		// Example: concat({1,2}, null) is {1,2}; two nulls give an empty array, never null.
		byte[] result = new byte[la + lb];
		if (la > 0) {
			System.arraycopy(a, 0, result, 0, la);
		}
		if (lb > 0) {
			System.arraycopy(b, 0, result, la, lb);
		}
		return result;
	}

	/**
	 * The low len bytes of value, most significant first.
	 */
	public static byte[] int2bytes(int value, int len) {
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// Example: int2bytes(258, 2) is {0x01, 0x02}; with len 1 the high byte is dropped and
			// the result is {0x02}.
			result[len - 1 - i] = (byte) ((value >>> (8 * i)) & 0xff);
		}
		return result;
	}

	/**
	 * The len bytes of src from off, most significant first; 1- and 2-byte fields are unsigned,
	 * a 4-byte field may come out negative.
	 */
	public static int toInt(byte[] src, int off, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			// Masking with 0xff stops sign extension. Example: {0x01, 0x02} read with len 2 gives
			// 258.
			value = (value << 8) | (src[off + i] & 0xff);
		}
		return value;
	}

	/**
	 * A copy of len bytes of src from off.
	 */
	public static byte[] subset(byte[] src, int off, int len) {
		byte[] result = new byte[len];
		// arraycopy throws when off + len runs past the end of src.
		System.arraycopy(src, off, result, 0, len);
		return result;
	}
}

/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. A lookup table built once at class load maps each character code to its 6-bit
 * value, and decode reads from it. Encode indexes the character array directly. Both methods are
 * stateless and work on whole arrays.
 */
package com.gallano.djdriver.crypto;

public class Base64Codec
{
	/**
	 * Index 64 holds '=', which encode uses for padding slots.
	 */
	private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" .toCharArray();
	private static byte[] DECODE_TABLE = new byte[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			// Every code starts at -1, so decode skips characters outside the alphabet, including
			// '='.
			DECODE_TABLE[i] = -1;
		}

		for (int i = 'A'; i <= 'Z'; i++)
		{
			DECODE_TABLE[i] = (byte) (i - 'A');
		}

		for (int i = 'a'; i <= 'z'; i++)
		{
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '0'; i <= '9'; i++)
		{
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	/**
	 * decodes the base64 buffer into a byte array, given a base64-encoded
	 * string.
	 */
	public static byte[] decode(char[] encoded) throws Exception
	{
		// Output size is three bytes per four-character group, less one for each trailing '='. For
		// example, 8 characters ending in '==' give 6 - 2 = 4 bytes.
		int decodedLength = (encoded.length + 3) / 4 * 3;
		if (encoded.length > 0 && encoded[encoded.length - 1] == '=')
		{
			--decodedLength;
		}
		if (encoded.length > 1 && encoded[encoded.length - 2] == '=')
		{
			--decodedLength;
		}

		byte[] decoded = new byte[decodedLength];
		int numBits = 0;
		int decodedPos = 0;
		int currentBits = 0;

		for (int ep = 0; ep < encoded.length; ep++)
		{
			// Masking keeps the index inside the 256-entry table.
			byte bits = DECODE_TABLE[encoded[ep] & 0xFF];
			if (bits >= 0)
			{
				numBits += 6;
				// Bits shifted past the top of the int are lost harmlessly, because only the low
				// numBits + 8 bits are ever read.
				currentBits = (currentBits << 6) | bits;
				if (numBits >= 8)
				{
					numBits -= 8;
					decoded[decodedPos++] = (byte) ((currentBits >> numBits) & 0xFF);
				}
			}
		}

		// Throws when the number of bytes built from 6-bit groups differs from the computed
		// length, for example when non-alphabet characters are mixed in and get skipped.
		if (decodedPos != decoded.length)
		{
			throw new Exception("miscalculated data length!");
		}

		return decoded;
	}

	/**
	 * encodes the array of bytes as a base64 string
	 */
	public static char[] encode(byte[] decoded)
	{
		// Each started 3-byte group yields 4 characters, so 5 bytes give 8 characters ending in
		// one '='.
		char[] encoded = new char[(decoded.length + 2) / 3 * 4];

		int ei = 0;
		int di = 0;
		while (di < decoded.length)
		{
			int val = (decoded[di++] & 0xFF) << 8;
			boolean twoleft = di < decoded.length;
			if (twoleft)
			{
				val |= (decoded[di++] & 0xFF);
			}

			val = val << 8;
			boolean oneleft = di < decoded.length;
			if (oneleft)
			{
				val |= (decoded[di++] & 0xFF);
			}

			// Slots whose source byte was absent get '='. One leftover byte pads the last two
			// slots, and two leftover bytes pad only the last.
			encoded[ei + 3] = ALPHABET[oneleft ? (val & 63) : 64];
			val = val >> 6;
			encoded[ei + 2] = ALPHABET[twoleft ? (val & 63) : 64];
			val = val >> 6;
			encoded[ei + 1] = ALPHABET[val & 63];
			val = val >> 6;
			encoded[ei] = ALPHABET[val & 63];
			ei += 4;
		}

		return encoded;
	}

}

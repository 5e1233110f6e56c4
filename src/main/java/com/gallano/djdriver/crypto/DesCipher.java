/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding, and carries the ciphertext
 * as Base64 text through Base64Codec. Both directions build the key and the IV from the same
 * password bytes. The password must therefore encode to exactly 8 bytes, the DES block size, or
 * cipher init rejects the IV.
 */
package com.gallano.djdriver.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
	public static String decrypt(String encryptedData, String password) throws Exception
	{
		IvParameterSpec iv = new IvParameterSpec(password.getBytes());

		SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

		byte[] decrypted = cipher.doFinal(Base64Codec.decode(encryptedData.toCharArray()));
		// The bytes become text in the platform default charset, while encrypt reads its plaintext
		// as UTF-8.
		return new String(decrypted);
	}

	public static String encrypt(String plant, String password) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec key = new DESKeySpec(password.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(key);
		IvParameterSpec iv = new IvParameterSpec(password.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		String encodedStr = new String(Base64Codec.encode(cipher.doFinal(plant.getBytes("UTF-8"))));
		return encodedStr;
	}
}

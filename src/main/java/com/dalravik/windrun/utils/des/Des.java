/*
 * Encrypts and decrypts UTF-8 strings with DES, carrying the ciphertext as Base64 text. Both
 * directions build their cipher through getCipher from the same key string, so text encrypted here
 * decrypts only with the same key.
 */
package com.dalravik.windrun.utils.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密（DES/CBC/PKCS5Padding，向量为密钥的前8个字节，密文为Base64）
 */
public class Des {

	private static Cipher getCipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and the IV takes the same 8 bytes, so a key
		// shorter than 8 bytes in UTF-8 throws.
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, secretKey, iv);
		return cipher;
	}

	/**
	 * 加密
	 * @param plain 明文
	 * @param key 密钥
	 * @return Base64 密文
	 */
	public static String encryptDES(String plain, String key) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		// NO_WRAP keeps the output on one line, with no line breaks inside.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * @param cipherText Base64 密文
	 * @param key 密钥
	 * @return 明文
	 */
	public static String decryptDES(String cipherText, String key) throws Exception {
		// The input must be unwrapped Base64; bad padding or a wrong key makes doFinal throw.
		byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}

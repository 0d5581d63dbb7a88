/*
 * AES helpers. They generate a random key as hex text, and encrypt or decrypt strings with AES in
 * CBC mode with PKCS5 padding, carrying ciphertext as Base64. The public encrypt and decrypt check
 * that the key is 16 bytes, then delegate to private byte-array versions that build the cipher.
 * getEncrypted uses encrypt and getSystemTime to produce an encrypted, timestamped message.
 */
package com.belbeza.yaya.utils.aes;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncipher {

	private static final String AES = "AES";

	private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

	/**
	 * keySize is in bits and goes to KeyGenerator.init, e.g. 128 yields 16 bytes and so 32 hex
	 * characters. If AES is unavailable, the bytes stay null and toHex returns an empty string.
	 */
	public static String generateKey(Integer keySize) {
		KeyGenerator kgen;
		byte[] bytes_key = null;
		try {

			kgen = KeyGenerator.getInstance(AES);
			kgen.init(keySize);

			SecretKey secretKey = kgen.generateKey();
			bytes_key = secretKey.getEncoded();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String str_key = toHex(bytes_key);
		return str_key;
	}

	public static String encrypt(String encryptKey, String src) throws Exception {
		if (CheckKeyLength(encryptKey) == false) {
			throw new Exception("密钥长度必须为16位");
		}
		// src.getBytes here and new String in decrypt use the platform default charset, so both
		// ends must share it.
		byte[] result = AESEncrypt(encryptKey, src.getBytes());
		String strResult = Base64Encoder.encode(result);
		return strResult;
	}

	private static byte[] AESEncrypt(String key, byte[] data) throws Exception {
		if (CheckKeyLength(key) == false) {
			throw new Exception("密钥长度必须为16位");
		}
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
		// The IV is a zero-filled array of the cipher's block size, 16 bytes for AES. decrypt
		// builds the same IV, so output from one side decrypts on the other.
		IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		return cipher.doFinal(data);
	}

	public static String decrypt(String decryptKey, String src) throws Exception {
		if (CheckKeyLength(decryptKey) == false) {
			throw new Exception("密钥长度必须为16位");
		}
		byte[] result = decrypt(decryptKey, Base64Decoder.decodeToBytes(src));
		return new String(result);
	}

	private static byte[] decrypt(String key, byte[] data) throws Exception {
		if (CheckKeyLength(key) == false) {
			throw new Exception("密钥长度必须为16位");
		}
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
		IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		return cipher.doFinal(data);
	}

	/**
	 * The length is counted in bytes of the default encoding, not in characters, so a 16-character
	 * key containing multibyte characters fails.
	 */
	private static boolean CheckKeyLength(String key) {
		boolean b_result = false;
		if (key.getBytes().length == 16) {
			b_result = true;
		}
		return b_result;
	}

	/**
	 * Encrypts "<timestamp>/yyband/android" with a fixed key and returns the Base64 text, or null
	 * if encryption throws.
	 */
	public static String getEncrypted(){
		String key = "YOUR_AES_KEY_16B";
		String message = "";
		String encrypted_string = "";
		try {
			message = getSystemTime() + "/yyband/android";
			encrypted_string = encrypt(key, message);
		} catch (Exception e) {
			e.printStackTrace();
			encrypted_string = null;
		}
		return encrypted_string;
	}

	final private static String[] HEX_CHAR_TABLE = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C",
			"D", "E", "F" };

	private static String toHex(byte[] src) {
		if (null == src)
			return "";
		StringBuffer sBuffer = new StringBuffer(src.length * 2);
		for (byte b : src) {
			appendHex(sBuffer, b);
		}
		return sBuffer.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// Writes the high nibble first, e.g. byte 0x3C appends "3" then "C". The & 0x0f mask keeps
		// indexes in 0–15 even for negative bytes.
		sb.append(HEX_CHAR_TABLE[(b >> 4) & 0x0f]).append(HEX_CHAR_TABLE[b & 0x0f]);
	}

	public static String getSystemTime(){
		String str_result = "";
		Date today = new Date();
		// A new formatter on every call avoids sharing a SimpleDateFormat, which is not
		// thread-safe. The time is formatted in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		str_result = format.format(today);
		return  str_result;
	}

}

/*
 * Returns the string's MD5 digest as 32 uppercase hex digits, two per byte via %02X. The bytes
 * come from the platform's default charset.
 */
package cn.alrinix.sdk.communication.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串加密: MD5摘要, 32位大写十六进制
 */
public class Encryption {

	public String getEncryptedString(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}

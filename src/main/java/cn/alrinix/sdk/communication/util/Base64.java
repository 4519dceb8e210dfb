/*
 * Encodes raw bytes as Base64, and decodes Base64 back to text read as GBK, so only GBK-encoded
 * text round-trips.
 */
package cn.alrinix.sdk.communication.util;

import java.nio.charset.Charset;

/**
 * Base64编解码, 解码结果按GBK还原为字符串
 */
public class Base64 {

	public static String base64Str(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public static String base64ToStr(String data) {
		return new String(java.util.Base64.getDecoder().decode(data), Charset.forName("GBK"));
	}
}
